/*
 * Shows calendar entries in a RecyclerView, where a null entry in the list stands for a loading
 * row with a progress bar. The constructor adds a scroll listener to the RecyclerView's
 * LinearLayoutManager. Once the last fully visible position comes within visibleThreshold of the
 * item count, the listener calls ILoadMore.onLoadMore and sets isLoading. The caller must call
 * setLoaded after new items arrive, or no further load is requested. getItemViewType picks the row
 * type by nullness, and onBindViewHolder fills the entry's text, date and nested category list.
 * Colours come from the microsite entity when one is given, otherwise from GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * The RecyclerView must already have a LinearLayoutManager when this adapter is built, because
 * init casts its layoutManager. The list is held by reference, so the caller's later changes to
 * the backing list show through getItemCount and binding.
 */
class CalendarItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity : Activity,
    private val calendarObject: List<CalendarItems?>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem :MicrositelayoutEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Refreshed on every onScrolled call from findLastCompletelyVisibleItemPosition.
     */
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    /**
     * With 20 items, a load fires once the last fully visible position reaches 15, since 20 <= 15
     * + 5.
     */
    internal var visibleThreshold = 5
    /**
     * Blocks repeated load requests while one is pending, and is cleared only by setLoaded.
     */
    internal var isLoading: Boolean = false
    internal var loadMore: ILoadMore? = null
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    init {
        // The cast throws if the layout manager is missing or is not a LinearLayoutManager.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled", "dx: $dx dy: $dy")
                totalItemCount = linearLayoutManager.itemCount
                // This is -1 when no row is fully visible, so a list of four or fewer items passes
                // the check below at once.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Example: totalItemCount 12 and lastVisibleItem 7 give 12 <= 12, so a load starts
                // unless one is already pending.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null)
                        loadMore!!.onLoadMore(lastVisibleItem)
                    // Set even when loadMore is null, so scrolling stops asking until setLoaded is
                    // called.
                    isLoading = true
                }
            }
        })
    }

    /**
     * These must match the values getItemViewType returns and onCreateViewHolder tests.
     */
    val VIEW_ITEMTYPE = 0
    val VIEW_LOADINGTYPE = 1
    /**
     * Call after the requested items are added to the list, so the next scroll near the end can
     * trigger another load.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        loadMore = iLoadMore
    }

    /**
     * The count includes null placeholders, so each loading row takes one position.
     */
    override fun getItemCount(): Int {
        return calendarObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_ITEMTYPE gets the loading layout.
        return if (viewType == VIEW_ITEMTYPE) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.calendar_item, parent, false)
            return CalendarCustomViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            return CalendarLoadingViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to the loading row, and every non-null entry maps to a calendar row.
        return if (calendarObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE

    }


    /**
     * Views are found with findViewById on every bind. Each branch below sets both the shown and
     * the hidden state, because holders are recycled and would otherwise keep the previous entry's
     * values.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CalendarCustomViewHolder) {
            // Not null here, because getItemViewType gives this holder type only to non-null
            // entries.
            val calendarInnerItem = calendarObject[position]!!

            val calendarItemTitle = calendarInnerItem.bezeichnung
            val calendarItemLocation = calendarInnerItem.veranstaltungsort
            val calendarItemCity = calendarInnerItem.veranstalter
            val calendarItemStartingDate = calendarInnerItem.startDatum
            val calendarItemStreet = calendarInnerItem.strasse
            val calendarItemStreetNo = calendarInnerItem.hausnummer
            val calendarItemPostCode = calendarInnerItem.plz
            val calendarItemOrt = calendarInnerItem.ort

            val newsTitle = holder.view.findViewById<TextView>(R.id.calendar_item_title_textView)
            val locationLinearLayout =
                holder.view.findViewById<LinearLayout>(R.id.calendar_item_location_linearLayout)
            val locationTextView =
                holder.view.findViewById<TextView>(R.id.calendar_item_location_textView)
            val mapPinImageView =
                holder.view.findViewById<ImageView>(R.id.calendar_item_map_pin_imageView)
            val cityLinearLayout =
                holder.view.findViewById<LinearLayout>(R.id.calendar_item_city_linearLayout)
            val cityTextView = holder.view.findViewById<TextView>(R.id.calendar_item_city_textView)
            val personImageView =
                holder.view.findViewById<ImageView>(R.id.calendar_item_person_imageView)
            val alphabetDay =
                holder.view.findViewById<TextView>(R.id.calendar_item_alphabet_day_textView)
            val date = holder.view.findViewById<TextView>(R.id.calendar_item_day_textView)
            val month = holder.view.findViewById<TextView>(R.id.calendar_item_month_textView)

            if (calendarItemTitle.isNotEmpty())
                newsTitle.text = calendarItemTitle
            else
                newsTitle.text = ""

            // The location row is shown only when veranstaltungsort is non-empty, and its height
            // goes back to WRAP_CONTENT to undo the collapse done in the else branch for a
            // recycled row.
            if (calendarItemLocation.isNotEmpty()) {
                locationLinearLayout.visibility = View.VISIBLE
                locationLinearLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                locationLinearLayout.requestLayout()
                // If plz or ort is present, the text spans three lines: location, street plus
                // number, then postcode plus ort. Otherwise the parts are joined by spaces on one
                // line, so location "A", street "B", number "1" with empty postcode and ort gives
                // "A B 1" followed by two spaces.
                if (calendarItemPostCode.isNotEmpty() || calendarItemOrt.isNotEmpty()) {
                    locationTextView.text = calendarItemLocation + "\n" + calendarItemStreet + " " + calendarItemStreetNo + "\n" + calendarItemPostCode + " " + calendarItemOrt
                }else{
                    locationTextView.text = calendarItemLocation + " " + calendarItemStreet + " " + calendarItemStreetNo + " " + calendarItemPostCode + " " + calendarItemOrt
                }
                locationTextView.requestLayout()
                // The pin icon is 15 dp, converted to pixels by HelperDate.
                mapPinImageView.layoutParams.height = helper.dpsToPixels(activity, 15)
                mapPinImageView.requestLayout()
                mapPinImageView.visibility = View.VISIBLE
            } else {
                // Clears the text, shrinks the icon to zero height and hides the whole row, so no
                // stale location stays on a recycled view.
                locationTextView.text = ""
                locationTextView.requestLayout()
                mapPinImageView.layoutParams.height = 0
                mapPinImageView.requestLayout()
                mapPinImageView.visibility = View.GONE
                locationLinearLayout.layoutParams.height = -10
                locationLinearLayout.requestLayout()
                locationLinearLayout.visibility = View.GONE
            }

            // Same show-or-collapse pattern as the location row, driven by the veranstalter field.
            if (calendarItemCity.isNotEmpty()) {
                cityLinearLayout.visibility = View.VISIBLE
                cityLinearLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                cityLinearLayout.requestLayout()

                cityTextView.text = calendarItemCity
                cityTextView.requestLayout()
                personImageView.layoutParams.height = helper.dpsToPixels(activity, 15)
                personImageView.requestLayout()
                personImageView.visibility = View.VISIBLE
            } else {
                cityTextView.text = ""
                cityTextView.requestLayout()
                personImageView.layoutParams.height = 0
                personImageView.requestLayout()
                personImageView.visibility = View.GONE
                cityLinearLayout.layoutParams.height = -10
                cityLinearLayout.requestLayout()
                cityLinearLayout.visibility = View.GONE
            }

            // The only check is that the value's string form is not empty. After that it is turned
            // into a Long, which HelperDate formats into weekday, day and month text.
            if (calendarItemStartingDate.toString().isNotEmpty()) {
                val startingDate = calendarItemStartingDate.toLong()
                helper.getDayOfWeek(startingDate.toLong())
                Timber.logMessage(
                    "TimberOut",
                    "helper.getDatePrefix(startingDate.toLong()) " + position + "     " + helper.getMonthPrefix(
                        startingDate.toLong()
                    )
                )
                alphabetDay.text = helper.getDayOfWeek(startingDate.toLong())
                // Color.parseColor throws IllegalArgumentException if calendarTintColor is not a
                // colour string it can parse.
                alphabetDay.setTextColor(Color.parseColor(GlobalApplication.calendarTintColor))
                date.text = helper.getDatePrefix(startingDate.toLong())
                month.text = helper.getMonthPrefix(startingDate.toLong())
            }

            // Initialize recyclerView category
            val categoryRecyclerView =
                holder.view.findViewById<RecyclerView>(R.id.calendar_item_category_recyclerView)
            // The top padding of 25 is in pixels, not dp.
            categoryRecyclerView.setPadding(0, 25, 0, 0)
            // A new Flexbox manager is made on each bind, laying category items left to right and
            // wrapping them into more rows when they overflow.
            val layoutManager = FlexboxLayoutManager(holder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH
            Timber.logMessage("TimberOut", "Picasso calendarInnerItem.category" + calendarInnerItem.kategorien.size)
            // With a microsite entity, the category adapter also gets it; otherwise only
            // dashboardItem is passed.
            if(dashboardMicrositeItem!=null) {
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "loading: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${this.javaClass.name}")
                categoryRecyclerView.adapter = CalendarCategoryItemAdapter(calendarInnerItem.kategorien, dashboardItem, dashboardMicrositeItem)
            }else{
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
                categoryRecyclerView.adapter = CalendarCategoryItemAdapter(calendarInnerItem.kategorien, dashboardItem)
            }
            categoryRecyclerView.layoutManager = layoutManager
        } else if (holder is CalendarLoadingViewHolder) {
            val loadingViewHolder = holder as CalendarLoadingViewHolder
            // The loading row always spins indeterminately. Its tint comes from the microsite
            // entity's progressBarTintColor if there is one, else from GlobalApplication, and
            // either string must be parseable by Color.parseColor.
            loadingViewHolder.progressBar.isIndeterminate = true
            if(dashboardMicrositeItem!=null) {
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "loading: ${dashboardMicrositeItem!!.progressBarTintColor}   ${this.javaClass.name}")
                DrawableCompat.setTint(loadingViewHolder.progressBar.indeterminateDrawable,Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null loading: ${this.javaClass.name}")
                loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout),PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
