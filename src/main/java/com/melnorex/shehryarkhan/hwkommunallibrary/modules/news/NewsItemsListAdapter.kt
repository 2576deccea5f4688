/*
 * Adapter that lists news entries in a RecyclerView, where each null entry in the list becomes a
 * loading row with a spinner. On construction it attaches a scroll listener that calls the
 * ILoadMore callback once the user nears the end. It then sets isLoading, which blocks further
 * calls until setLoaded is invoked. Binding fills in date, title, teaser text and a nested Flexbox
 * category list, and loads the teaser image with Picasso. Colours and background come from the
 * microsite entity when one was passed, otherwise from GlobalApplication or resource values.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.RoundedTransformation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.news_item.view.*

class NewsItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val newsObject: List<NewsItems?>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mainConfig = MainConfig()
    private val config=AppConfig()
    // Used for turning the entry's datum into display text and for converting dp values to pixels
    // during binding.
    private val helper = HelperDate()

    //recyclerview adapter need view itemType options, change between items and loader
    val VIEW_ITEMTYPE = 0
    // getItemViewType returns this for null entries, and onCreateViewHolder inflates
    // loading_layout for any type other than VIEW_ITEMTYPE.
    val VIEW_LOADINGTYPE = 1

    // Callback installed through setLoadMore; while it is null, scrolling near the end still sets
    // isLoading but requests nothing.
    internal var loadMore: ILoadMore? = null

    // Set to true when a load is triggered and reset only by setLoaded, so the caller must call
    // setLoaded after appending items or no later load can fire.
    internal var isLoading: Boolean = false
    // Number of positions from the end at which loading starts: with 20 items and position 15 the
    // last fully visible, 20 <= 15 + 5 triggers.
    internal var visibleThreshold = 5
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0


    init {
        // The RecyclerView must already have a LinearLayoutManager (or subclass) set before this
        // adapter is built, otherwise this cast throws.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled", "loadMore")
                totalItemCount = linearLayoutManager.itemCount
                // This is RecyclerView.NO_POSITION (-1) when no row is fully visible, so the check
                // becomes totalItemCount <= 4 and short lists trigger at once.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Runs on every scroll callback, but the isLoading gate lets only the first
                // crossing of the threshold through until setLoaded.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) loadMore!!.onLoadMore(lastVisibleItem)
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    // Must be called by whoever handles onLoadMore once new data is in place, re-arming the scroll
    // trigger.
    fun setLoaded() {
        isLoading = false
    }

    // Registers the listener that the scroll listener in init calls with the last fully visible
    // position.
    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    // Includes null placeholder entries, which render as loading rows.
    override fun getItemCount(): Int {
        return newsObject.size
    }

    // Item rows inflate news_item with a CustomViewHolder; every other type inflates
    // loading_layout with a LoadingViewHolder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEMTYPE) {
            val view = LayoutInflater.from(activity).inflate(R.layout.news_item, parent, false)
            holder = CustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            holder = LoadingViewHolder(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // A null slot in the list is how a loading row is requested; the list must not be empty at
        // a bound position.
        return if (newsObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    // Item rows are fully reconfigured on every bind because recycled views keep sizes, padding
    // and visibility from the entry they showed before. Loading rows only get a tinted
    // indeterminate spinner.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CustomViewHolder) {

            val dateTime: String
            val newsInnerItem = newsObject[position]
            // The entry at an item position is never null here, because null entries get the
            // loading type; datum 0 means no date.
            val datum = newsObject[position]!!.datum
            dateTime = helper.getDateTime(datum.toLong()).toString()

            // The date and calendar icon are shown only when datum is non-zero and the
            // newsCellDateAndIconHidden string resource is not "true".
            if (activity.getString(R.string.newsCellDateAndIconHidden) != "true" && datum != 0) {
                holder.view.findViewById<TextView>(R.id.news_items_date_textView).visibility =
                    View.VISIBLE
                holder.view.findViewById<TextView>(R.id.news_items_date_textView).text =
                    dateTime

                // Icon size is 15dp by 15dp with an 8dp top margin; these are restored explicitly
                // because the hidden branch below shrinks them to zero.
                holder.view.news_calendar_icon_image.layoutParams.height =
                    helper.dpsToPixels(activity, 15)
                holder.view.news_calendar_icon_image.layoutParams.width =
                    helper.dpsToPixels(activity, 15)
                val marginParams =
                    holder.view.news_calendar_icon_image.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.topMargin = helper.dpsToPixels(activity, 8)
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).layoutParams =
                    marginParams
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).visibility =
                    View.VISIBLE
            } else {

                holder.view.findViewById<TextView>(R.id.news_items_date_textView).text =
                    ""
                holder.view.findViewById<TextView>(R.id.news_items_date_textView).visibility =
                    View.GONE
                holder.view.findViewById<TextView>(R.id.news_items_date_textView).requestLayout()

                // Hiding zeroes the icon size and sets a -3dp top margin, pulling the content
                // below it upward instead of leaving a gap.
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).layoutParams.height = 0
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).layoutParams.width = 0
                val marginParams =
                    holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).layoutParams as ViewGroup.MarginLayoutParams
                marginParams.topMargin = helper.dpsToPixels(activity, -3)
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).layoutParams =
                    marginParams
                holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).visibility =
                    View.GONE
            }

            holder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).requestLayout()
            holder.view.findViewById<TextView>(R.id.news_items_title_textView).text=newsInnerItem!!.bezeichnung

            // setPadding takes raw pixels, so these offsets are not density-scaled: an empty title
            // gets -30px top padding to collapse its space, a non-empty one 20px.
            if (newsInnerItem.bezeichnung.isEmpty()) {
                holder.view.news_items_title_textView.text = ""
                holder.view.news_items_title_textView.setPadding(0, -30, 0, 0)
                holder.view.news_items_title_textView.setIncludeFontPadding(false)
            } else {
                holder.view.news_items_title_textView.text =
                    newsInnerItem.bezeichnung
                holder.view.news_items_title_textView.setPadding(0, 20, 0, 0)
                holder.view.news_items_title_textView.setIncludeFontPadding(false)
            }

            // getting subtitle
            if (newsInnerItem.teasertext.isEmpty()) {
                // Same collapsing rule for the teaser text: empty gives -30px top padding without
                // font padding, non-empty 17px with font padding.
                holder.view.news_items_details_textView.text = ""
                holder.view.news_items_details_textView.setPadding(0, -30, 0, 0)
                holder.view.news_items_details_textView.setIncludeFontPadding(false)
            } else {
                holder.view.news_items_details_textView.text =
                    newsInnerItem.teasertext
                holder.view.news_items_details_textView.setPadding(0, 17, 0, 0)
                holder.view.news_items_details_textView.setIncludeFontPadding(true)
            }

            // Applied on every bind, whichever date branch ran.
            holder.view.news_items_date_textView.setPadding(0, -5, 0, 0)
            holder.view.news_items_date_textView.setIncludeFontPadding(true)

            //category recyclerView
            // Nested list of the entry's categories, given 25px top padding as space below the
            // title.
            val categoryRecyclerView = holder.view.news_item_category_recyclerView
            // add space from bottom of title text
            categoryRecyclerView.setPadding(0, 25, 0, 0)
            // A fresh manager is built on each bind, wrapping category chips into left-aligned
            // rows that stretch to the row height.
            val layoutManager = FlexboxLayoutManager(holder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH

            Timber.logMessage("TimberOut", "Picasso newsInnerItem.newsCategorye" + newsInnerItem.kategorien.size)

            //updated microsite values
             if (dashboardMicrositeItem !=null)
             {
                 dashboardMicrositeItem=dashboardMicrositeItem
                 Timber.logMessage("MicrositeItemFD","loading: "+dashboardMicrositeItem!!.categoryLabelTextColor+" "+javaClass.name)
                 // With a microsite entity the category adapter also receives it, presumably for
                 // label colours; otherwise only dashboardItem is passed.
                 val newsCategoryAdapter = NewsCategoryItemAdapter(newsInnerItem.kategorien, dashboardItem, dashboardMicrositeItem)
                 categoryRecyclerView.adapter = newsCategoryAdapter
             }
             else
             {
                 // If microsite object is null, updated bundle values might be null as well, and use strings.xml values
                 Timber.logMessage("MicrositeItemNull","categoryLabelTextColor: "+GlobalApplication.categoryLabelTextColorLayout)
                 val newsCategoryAdapter = NewsCategoryItemAdapter(newsInnerItem.kategorien, dashboardItem)
                 categoryRecyclerView.adapter = newsCategoryAdapter
             }

            // Set after the adapter, replacing any manager left from a previous bind of this
            // recycled view.
            categoryRecyclerView.layoutManager = layoutManager

            // holder is smart-cast to CustomViewHolder here because of the enclosing is-check.
            val imageView = holder.view.news_items_topImage
            val hideCornersImageView = holder.view.news_item_hide_corners_imageView

            val backgroundImage=holder.view.news_item_background_image
            backgroundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            //check for microsite layout
            if(dashboardMicrositeItem!=null)
            {
                dashboardMicrositeItem=dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD"," "+javaClass.name)

                //check for empty string
                if(dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails==""))
                {
                    // backgroundImageNameOnlyDetails must be non-null whenever a microsite entity
                    // is present, because of the !! above; when it is empty the background image
                    // view is left unchanged.
                    Timber.logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+javaClass.name)
                }else{
                    // A non-empty microsite background name, or no microsite at all, sets the
                    // dummy_empty drawable here.
                    backgroundImage.setImageResource(R.drawable.dummy_empty)
                }
            }else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)
                backgroundImage.setImageResource(R.drawable.dummy_empty)
            }


            // set image corner
            imageView.clipToOutline = true

            // load image if bundle data exists
            if (newsInnerItem.teaserbild.isEmpty()) {

                // Of these three calls, the transparent colour set last is what the view ends up
                // showing.
                imageView.setImageResource(R.drawable.one_dash)

                imageView.setImageResource(0)

                imageView.setImageResource(android.R.color.transparent)

                // Without a teaser image, both the image and the corner-covering view collapse to
                // height 0, and the calendar icon sits 55px below the corner view.
                imageView.layoutParams.height = 0
                imageView.requestLayout()

                hideCornersImageView.layoutParams.height = 0
                hideCornersImageView.requestLayout()

                // Cloning copies the layout's current constraints, so only the icon's top link
                // changes; nothing takes effect until applyTo.
                val constraintSet = ConstraintSet()
                constraintSet.clone(holder.view.news_items_constrain_layout)
                constraintSet.connect(
                    R.id.news_calendar_icon_image,
                    ConstraintSet.TOP,
                    R.id.news_item_hide_corners_imageView,
                    ConstraintSet.BOTTOM,
                    55
                )
                constraintSet.applyTo(holder.view.news_items_constrain_layout)

            } else {

                // With a teaser image, the image is 550px tall, the corner view 30px and the icon
                // 28px below it, all raw pixels.
                imageView.layoutParams.height = 550
                imageView.requestLayout()

                hideCornersImageView.layoutParams.height = 30
                hideCornersImageView.requestLayout()

                val constraintSet = ConstraintSet()
                constraintSet.clone(holder.view.news_items_constrain_layout)
                constraintSet.connect(
                    R.id.news_calendar_icon_image,
                    ConstraintSet.TOP,
                    R.id.news_item_hide_corners_imageView,
                    ConstraintSet.BOTTOM,
                    28
                )
                constraintSet.applyTo(holder.view.news_items_constrain_layout)


                // try the offline cache first, fall back to a network load
                Picasso.get().load(newsInnerItem.teaserbild)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .transform(RoundedTransformation(10, 0, true, true))
                        .into(imageView, object : com.squareup.picasso.Callback {
                            // Nothing more to do once the cached image is shown.
                            override fun onSuccess() {}

                            // Reached when the image is not in Picasso's cache; the second request
                            // may use the network, applies the same rounded transformation and
                            // shows one_dash if it also fails.
                            override fun onError(e: Exception) {

                                Timber.logMessage("TimberOut", "Picasso Could not fetch image")
                                Picasso.get().load(newsInnerItem.teaserbild).transform(
                                    RoundedTransformation(10, 0,
                                            true, true))
                                        .error(R.drawable.one_dash)
                                        .into(imageView, object : com.squareup.picasso.Callback {

                                            override fun onSuccess() {

                                            }

                                            override fun onError(e: Exception) {

                                                // A failed network load only logs; the error
                                                // drawable was already set by the request.
                                                Timber.logMessage("TimberOut", "Picasso Could not fetch image")

                                            }
                                        })
                            }
                        })
            }
        } else if (holder is LoadingViewHolder) {

            val loadingViewHolder = holder
            // Loading rows carry no data, so binding only styles the spinner.
            loadingViewHolder.progressBar.setIndeterminate(true)

            //updated microsite values
            if (dashboardMicrositeItem !=null)
            {
                dashboardMicrositeItem=dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD",dashboardMicrositeItem!!.progressBarTintColor+"   "+javaClass.name)
                // Color.parseColor throws IllegalArgumentException on a malformed string, so
                // progressBarTintColor must be a valid colour such as "#RRGGBB".
                DrawableCompat.setTint(loadingViewHolder.progressBar.indeterminateDrawable,Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            }
            else
            {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
                // Fallback tint from GlobalApplication; SRC_IN keeps the drawable's shape and
                // replaces its colour.
                loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)
            }

        }
    }

    // Resolves a resource of the given type by name in the app's own package, falling back to
    // dummy_empty when the name is unknown or the lookup throws.
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            // getIdentifier returns 0 when no resource of that name and type exists.
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return id
            }
            Timber.logMessage("NotFound", "getIdFromRes")
            return R.drawable.dummy_empty
        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            return R.drawable.dummy_empty
        }

    }

}
