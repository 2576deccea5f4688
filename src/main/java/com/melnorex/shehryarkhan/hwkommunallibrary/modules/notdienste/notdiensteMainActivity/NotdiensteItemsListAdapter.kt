/*
 * Binds a list of NotdiensteItemsEntity entries to a RecyclerView: each non-null entry shows its
 * title, address, times, an optional distance from the user and a day-group header, and each null
 * entry shows a loading row. The constructor puts a scroll listener on the enclosing
 * LockableNestedScrollView, which calls ILoadMore when the user nears the end. isLoading then
 * stays true until the caller calls setLoaded. The day headers ("Heute", "Morgen", "Ab") rely on
 * three flags that binding clears, so setDateFlags must run before the list is bound again from
 * its start. The user position comes from SharedPreference through getUserLocationStatus or from
 * GlobalApplication. Distance is shown only when an item has a latitude and
 * GlobalApplication.userLocationFlag is true.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.NestedScrollForPagination
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 *
 * @className : NotdiensteItemsListAdapter
 * @desc : this class help to display notdienste data into a scrollable recyclerView
 * */
class NotdiensteItemsListAdapter(
    scrollView: LockableNestedScrollView,
    recyclerView: RecyclerView,
    activity: Activity,
    notdiensteObject: List<NotdiensteItemsEntity?>,
    dashboardItem: DashboardEntity? = null
        ,
    dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Kept so binds can inflate views and convert dp to pixels. It is set once in init and
     * dereferenced with !! afterwards.
     */
    private var activity: Activity? = null
    /**
     * View type for real entries; getItemViewType returns it for every non-null list entry.
     */
    private var VIEW_ITEMTYPE = 0
    /**
     * View type for placeholder rows, returned for every null entry in the list.
     */
    private val VIEW_LOADINGTYPE = 1
    /**
     * Refreshed on each scroll from the layout manager, together with totalItemCount, and compared
     * in the load-more check in init.
     */
    internal var lastVisibleItem = 0
    internal var totalItemCount = 0
    /**
     * Rows from the end at which loading starts. With 20 items and row 15 the last fully visible
     * one, 20 <= 15 + 5 holds and onLoadMore fires.
     */
    internal var visibleThreshold = 5
    /**
     * Set true after a load-more trigger and reset only by setLoaded. The caller must call
     * setLoaded once new data is in, or no further loads fire.
     */
    internal var isLoading = false
    internal var loadMore: ILoadMore? = null
    /**
     * The adapter reads this list directly. getItemCount follows its size, and each null entry
     * becomes a loading row.
     */
    private val notdiensteObject : List<NotdiensteItemsEntity?>
    private var dashboardItem: DashboardEntity?
    private var dashboardMicrositeItem: MicrositelayoutEntity?
    private var mainConfig: MainConfig
    private val config: AppConfig
    private val helper: HelperDate
    private var userLocationFlag = false
    private var distance = ""
    /**
     * Raw stored location text. When it is non-empty, onBindViewHolder parses its first two
     * decimal numbers as the user's latitude and longitude; when it is empty, the global
     * coordinates are used.
     */
    private var userLatLng = ""
    private val removed: MutableList<NotdiensteItemsEntity>
    /**
     * Each flag stays true until the first item of its day group is bound, which shows the header
     * and clears the flag. Later binds in the same group show only a 16 dp spacer.
     */
    private var todayFlag = true
    private var tomorrowFlag = true
    private var dayAfterFlag = true
    private var sharedPreference: SharedPreference? = null
    /**
     * Item width as inflated, captured in onCreateViewHolder. Shown items get it back after a
     * recycled view was collapsed to zero width.
     */
    private var itemWidth = RecyclerView.LayoutParams.MATCH_PARENT
    /**
     * Re-enables the scroll trigger; without this call the check in init never fires again.
     */
    fun setLoaded() {
        isLoading = false
    }

    /**
     * The flags persist across binds, so a header lands on whichever item of its group is bound
     * first. Call this before rebinding from the top so the first items get their headers again.
     */
    fun setDateFlags() {
        todayFlag = true
        tomorrowFlag = true
        dayAfterFlag = true
    }

    /**
     * The callback is optional; with none set, a scroll past the threshold still sets isLoading.
     */
    fun setLoadMore(iLoadMore: ILoadMore) {
        loadMore = iLoadMore
    }

    /**
     * Passing false clears the stored location text, so distance uses the GlobalApplication
     * coordinates. Passing true re-reads the stored values, which may overwrite isLocationFlag
     * with the stored flag.
     */
    fun setLocationFlag(value: Boolean) {
        isLocationFlag = value
        if (isLocationFlag == false) {
            userLatLng = ""
        } else {
            getUserLocationStatus()
        }
    }

    /**
     * Overwritten from GlobalApplication.userLocationFlag on each bind of an item with a latitude,
     * so that global value decides whether distance is shown.
     */
    internal var isLocationFlag = false

    /**
     * reads the stored user location and location flag if the location permissions are granted
     */
    fun getUserLocationStatus() {
        Timber.logMessage("TimberOut", "getUserLocationStatus called")
        // Both stored strings must exist; otherwise userLatLng and isLocationFlag keep their
        // current values.
        if (sharedPreference!!.getValueString("USER_LOCATION") != null && sharedPreference!!.getValueString(
                AppConfig.USER_LOCATION_FLAG
            ) != null
        ) {
            Timber.logMessage("TimberOut", "getValueString called ")
            // Fine and coarse permissions must both be granted. If either is missing, the stored
            // location is ignored and userLatLng is cleared.
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                Timber.logMessage("TimberOut", "FINE_LOCATION: called ")

                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    Timber.logMessage("TimberOut", "COURSE_LOCATION: called granted")

                    // Both values were checked for null above before being read again here with
                    // !!.
                    val location: String = sharedPreference!!.getValueString("USER_LOCATION")!!
                    val locationFlag =
                        sharedPreference!!.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                    Timber.logMessage("TimberOut", "sharedPreference flag $locationFlag")
                    Timber.logMessage("TimberOut", "sharedPreference location $location")
                    userLatLng = location
                    // parseBoolean yields true only for "true" in any letter case; any other
                    // stored text makes the flag false.
                    isLocationFlag = java.lang.Boolean.parseBoolean(locationFlag)
                    Timber.logMessage("TimberOut", "getValueString called else 15")
                } else {
                    Timber.logMessage("TimberOut", "getValueString called else 21")
                    userLatLng = ""
                }
                Timber.logMessage("TimberOut", "getValueString called else 32")
            } else {
                Timber.logMessage("TimberOut", "getValueString called else 34")
                userLatLng = ""
            }
            Timber.logMessage("TimberOut", "getValueString called else 44")
        } else {
            Timber.logMessage("TimberOut", "getValueString called else 45")
        }
        Timber.logMessage("TimberOut", "getValueString called else 57")
    }

    override fun getItemCount(): Int {
        // Placeholder rows count too, since null entries are part of the list.
        return notdiensteObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEMTYPE) {
            val view = LayoutInflater.from(activity).inflate(
                R.layout.notdienste_item,
                parent, false
            )
            // The view is inflated against parent without attaching, so it carries the layout
            // params from the layout file, and their width is kept for later restoring.
            itemWidth = view.layoutParams.width
            NotdiensteCustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(
                R.layout.loading_layout,
                parent, false
            )
            NotdiensteLoadingViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry marks a placeholder row.
        return if (notdiensteObject[position] == null) {
            VIEW_LOADINGTYPE
        } else VIEW_ITEMTYPE
    }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {



            if (holder is NotdiensteCustomViewHolder) {
                // Not null here, because this holder type is only created for the view type of
                // non-null entries.
                val item = notdiensteObject[position]!!
                val title: String = item.bezeichnung
                val street: String = item.strasse
                val plz: String = item.plz
                val city: String = item.ort
                val latitude: String = item.lat
                val longitude: String = item.lng
                val timestampFrom: Long = item.von
                val timestampTill: Long = item.bis
                val customViewHolder = holder
                val notdiensteItemTitleTextView: TextView = customViewHolder.view.findViewById(R.id.notdienste_item_title_textView)
                val notdiensteItemLocationTextView: TextView = customViewHolder.view.findViewById(R.id.notdienste_item_location_textView)
                val notdiensteItemDistanceTextView: TextView = customViewHolder.view.findViewById(R.id.notdienste_item_distance_textView)
                val notdiensteItemTimeTextView: TextView = customViewHolder.view.findViewById(R.id.notdienste_item_time_textView)
                val notdiensteItemMainConstraintLayout: ConstraintLayout = customViewHolder.view.findViewById(R.id.notdienste_item_main_top_constraintLayout)
                val notdiensteItemLocationLinearLayout: LinearLayout = customViewHolder.view.findViewById(R.id.notdienste_item_location_linearLayout)
                val notdiensteItemDistanceLinearLayout: LinearLayout = customViewHolder.view.findViewById(R.id.notdienste_item_distance_linearLayout)
                val notdiensteItemMapPinImageView: ImageView = customViewHolder.view.findViewById(R.id.notdienste_item_map_pin_imageView)
                val notdiensteItemTimeImageView: ImageView = customViewHolder.view.findViewById(R.id.notdienste_item_time_imageView)
                val notdiensteItemTimeLinearLayout: LinearLayout = customViewHolder.view.findViewById(R.id.notdienste_item_time_linearLayout)
                val notdiensteItemHeaderTextView: TextView = customViewHolder.view.findViewById(R.id.notdienste_item_header_textView)

                if (dashboardMicrositeItem != null) {
                // The microsite color takes precedence over the global list section color. The hex
                // passes through ColorConfig before Color.parseColor.
                notdiensteItemHeaderTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
                } else {
                    notdiensteItemHeaderTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(
                        GlobalApplication.listSectionTextColorLayout
                    )))
                }
                val notdiensteItemDistanceImageView: ImageView = customViewHolder.view.findViewById(R.id.notdienste_item_distance_imageView)
                val layoutParams =  holder.itemView.layoutParams
                // Item views in a RecyclerView carry RecyclerView.LayoutParams, so this cast lets
                // the bind resize the row.
                val params = layoutParams as RecyclerView.LayoutParams

                val fromTimestamp: Long = timestampFrom.toLong()
                val tillTimestamp: Long = timestampTill.toLong()

                // An item whose end timestamp HelperDate.isYesterday reports as yesterday is
                // collapsed to zero size in the else branch. It is not removed from the list, so
                // counts and positions stay the same.
                if (helper.isYesterday(tillTimestamp) == false){
                    Timber.logMessage("ShownDates", "From: ${helper.convertTimestampToDateTime(fromTimestamp)} - Till: ${helper.convertTimestampToDateTime(tillTimestamp)}")

                    // A recycled view may have been collapsed by an earlier bind, so its size
                    // and visibility must be restored here.
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                    params.width = itemWidth
                    holder.itemView.visibility = View.VISIBLE;
                    holder.itemView.requestLayout()

                    // Timestamps are in seconds, so 1700000000 becomes 1700000000000 ms for Date.
                    val from = Date(fromTimestamp * 1000)
                    val till = Date(tillTimestamp * 1000)

                    val currentDate = Calendar.getInstance()
                    val dateFormattedCurrent = Calendar.getInstance()
                    // Dates are formatted as month/day/year strings and turned back into values by
                    // getStringToTimestampFormat, so the comparisons below match only the calendar
                    // day, not the time. The dotted format is used only for display.
                    val formatterDate = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                    val formatterDateDotted = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                    val dateTodayString = formatterDate.format(currentDate.time)
                    val dateToday = helper.getStringToTimestampFormat(dateTodayString)

                    // currentDate now points to tomorrow; the tomorrow header below formats this
                    // same instance for its date.
                    currentDate.add(Calendar.DATE, 1)
                    val dateTomorrowString = formatterDate.format(currentDate.time)
                    val dateTomorrow = helper.getStringToTimestampFormat(dateTomorrowString)

                    val dateFrom =  formatterDate.format(from)
                    val dateTimestampFrom = helper.getStringToTimestampFormat(dateFrom)


                    val dateTill =  formatterDate.format(till)
                    val dateTimestampTill = helper.getStringToTimestampFormat(dateTill)

                    // Today's group takes every item that starts or ends today, so an item that
                    // started yesterday and ends today lands here as well.
                    if (dateToday == dateTimestampFrom || dateToday == dateTimestampTill) {
                        Timber.logMessage("I am equal", from.toString())
                        if (todayFlag) {
                            // dateFormattedCurrent is never moved, so it still shows today's date.
                            notdiensteItemHeaderTextView.text = "Heute (${helper.getOnlyDaySpell(dateToday!!)}, ${formatterDateDotted.format(dateFormattedCurrent.time)})"
                            todayFlag = false
                            notdiensteItemHeaderTextView.getLayoutParams().height =  RecyclerView.LayoutParams.WRAP_CONTENT
                            notdiensteItemHeaderTextView.requestLayout()
                        } else {
                            notdiensteItemHeaderTextView.text = ""
                            // Items after the first in a group get a blank 16 dp gap in place of
                            // the header.
                            notdiensteItemHeaderTextView.getLayoutParams().height =  helper.dpsToPixels(activity!!, 16)
                            notdiensteItemHeaderTextView.requestLayout()
                        }

                    } else if (dateTomorrow == dateTimestampFrom) {
                        Timber.logMessage("I am tomorrow", from.toString())
                        if (tomorrowFlag) {
                            notdiensteItemHeaderTextView.text = "Morgen (${helper.getOnlyDaySpell(dateTomorrow!!)}, ${formatterDateDotted.format(currentDate.time)})"
                            tomorrowFlag = false
                            notdiensteItemHeaderTextView.getLayoutParams().height =  RecyclerView.LayoutParams.WRAP_CONTENT
                            notdiensteItemHeaderTextView.setPadding(helper.dpsToPixels(activity!!, 6), helper.dpsToPixels(activity!!, 16), 0, helper.dpsToPixels(activity!!, 16))
                            notdiensteItemHeaderTextView.requestLayout()
                        } else {
                            notdiensteItemHeaderTextView.text = ""
                            notdiensteItemHeaderTextView.getLayoutParams().height =  helper.dpsToPixels(activity!!, 16)
                            notdiensteItemHeaderTextView.setPadding(0, 0, 0, 0)
                            notdiensteItemHeaderTextView.requestLayout()
                        }

                    } else {
                        // The second add moves currentDate from tomorrow to the day after. Every
                        // remaining item, whatever its dates, goes into this last group, whose
                        // header names that day.
                        currentDate.add(Calendar.DATE, 1)
                        val dateDayAfterTomorrowString = formatterDate.format(currentDate.time)
                        val dateDayAfterTomorrow = helper.getStringToTimestampFormat(dateDayAfterTomorrowString)


                        if (dayAfterFlag) {
                            notdiensteItemHeaderTextView.text = "Ab (${helper.getOnlyDaySpell(dateDayAfterTomorrow!!)}, ${formatterDateDotted.format(currentDate.time)})"
                            dayAfterFlag = false
                            notdiensteItemHeaderTextView.getLayoutParams().height =  RecyclerView.LayoutParams.WRAP_CONTENT
                            notdiensteItemHeaderTextView.setPadding(helper.dpsToPixels(activity!!, 6), helper.dpsToPixels(activity!!, 16), 0, helper.dpsToPixels(activity!!, 16))
                            notdiensteItemHeaderTextView.requestLayout()
                        } else {
                            notdiensteItemHeaderTextView.text = ""
                            notdiensteItemHeaderTextView.getLayoutParams().height =  helper.dpsToPixels(activity!!, 16)
                            notdiensteItemHeaderTextView.setPadding(0, 0, 0, 0)
                            notdiensteItemHeaderTextView.requestLayout()
                        }
                    }

                } else {
                    Timber.logMessage("HiddenDates", "From: ${helper.convertTimestampToDateTime(fromTimestamp)} - Till: ${helper.convertTimestampToDateTime(tillTimestamp)}")

                    // Hidden rows keep their position, so pagination counts still include them.
                    holder.itemView.visibility = View.GONE;
                    params.height = 0;
                    params.width = 0
                    holder.itemView.requestLayout();
                }




                if (title.length > 0) {
                    notdiensteItemTitleTextView.text = title
                } else {
                    notdiensteItemTitleTextView.text = title
                }
                // Street goes on the first line, postal code and city on the second.
                notdiensteItemLocationTextView.text = street + " " + "\n" + plz + " " + city
                // An empty latitude means no coordinates, so the distance row is hidden whatever
                // the location flag says.
                if (latitude.length == 0) {
                    notdiensteItemDistanceTextView.text = ""
                    notdiensteItemDistanceTextView.requestLayout()
                    notdiensteItemDistanceImageView.getLayoutParams().height = 0
                    notdiensteItemDistanceImageView.requestLayout()
                    notdiensteItemDistanceImageView.visibility = View.GONE
                    notdiensteItemDistanceLinearLayout.getLayoutParams().height = -10
                    notdiensteItemDistanceLinearLayout.requestLayout()
                    notdiensteItemDistanceLinearLayout.visibility = View.GONE
                } else {
                    // !! throws if the global flag was never set.
                    isLocationFlag = GlobalApplication.userLocationFlag!!
                    if (isLocationFlag == false) {
                        notdiensteItemDistanceTextView.text = ""
                        notdiensteItemDistanceTextView.requestLayout()
                        notdiensteItemDistanceImageView.getLayoutParams().height = 0
                        notdiensteItemDistanceImageView.requestLayout()
                        notdiensteItemDistanceImageView.visibility = View.GONE
                        notdiensteItemDistanceLinearLayout.getLayoutParams().height = -10
                        notdiensteItemDistanceLinearLayout.requestLayout()
                        notdiensteItemDistanceLinearLayout.visibility = View.GONE
                    } else {
                        Timber.logMessage("TimberOut", "userLatLngww   $userLatLng")

                        val userlatitude: Double
                        val userlongitude: Double


                        // An empty userLatLng, cleared by setLocationFlag(false) or a missing
                        // permission, falls back to the global coordinates, which must then be
                        // non-null.
                        if(userLatLng.length == 0){
                            userlatitude = GlobalApplication.userLatitude!!
                            userlongitude = GlobalApplication.userLongitude!!
                        } else{
                            // extracts the decimal numbers (latitude, longitude) from the stored location string
                            val results = ArrayList<String>()
                            // The pattern matches numbers that contain a dot. A string
                            // like "lat/lng: (48.13,11.58)" yields 48.13 and 11.58. A leading minus
                            // sign is kept, and fewer than two matches makes results[1]
                            // throw.
                            val pattern = Pattern.compile("-?\\d+\\.\\d*")
                            val matcher = pattern.matcher(userLatLng)
                            while (matcher.find()) {
                                val match = matcher.group(0)
                                if (match != null) {
                                    Timber.logMessage("TimberOut", match)
                                }
                                val coordinate = matcher.group(0)
                                results.add(coordinate)
                            }

                            // The first match becomes latitude and the second longitude; any
                            // further matches are ignored.
                            userlatitude = results[0].toDouble()
                            userlongitude = results[1].toDouble()
                        }


                        val userCurrentLatlng = LatLng(userlatitude, userlongitude)

                        // Item coordinates are strings, and a non-numeric value throws
                        // NumberFormatException here.
                        val notdienstelatlng = LatLng(latitude.toDouble(), longitude.toDouble())

                        Timber.logMessage("TimberOut", "userlatitude   $userlatitude")
                        Timber.logMessage("TimberOut", "userlatitude   $userlongitude")
                        Timber.logMessage("TimberOut", "notdienste latitude   ${latitude.toDouble()}")
                        Timber.logMessage("TimberOut", "notdienste latitude   ${longitude.toDouble()}")

                        notdiensteItemDistanceLinearLayout.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT
                        notdiensteItemDistanceLinearLayout.requestLayout()
                        notdiensteItemDistanceLinearLayout.visibility = View.VISIBLE
                        // The distance value from HelperDate is shown through its toString with "
                        // entfernt" appended.
                        notdiensteItemDistanceTextView.text = helper.getDistanceBetween(
                            userCurrentLatlng,
                            notdienstelatlng
                        ).toString() + " entfernt"
                        notdiensteItemDistanceTextView.requestLayout()
                        // 15 dp restores the icon height that hiding set to 0 on an earlier bind
                        // of this view.
                        notdiensteItemDistanceImageView.getLayoutParams().height = helper.dpsToPixels(activity!!, 15)
                        notdiensteItemDistanceImageView.requestLayout()
                        notdiensteItemDistanceImageView.visibility = View.VISIBLE
                    }
                }
                // Start and end times come from HelperDate.getDate24HTime, each on its own line.
                notdiensteItemTimeTextView.text = "Von: ${helper.getDate24HTime(fromTimestamp)} Uhr \nBis: ${helper.getDate24HTime(tillTimestamp)} Uhr"
            } else if (holder is NotdiensteLoadingViewHolder) {
                val loadingViewHolder = holder

                // The spinner is tinted with the global progress color on every bind.
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                loadingViewHolder.progressBar.isIndeterminate = true
                loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(
                    Color.parseColor(
                        GlobalApplication.progressBarTintColorLayout
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        }

    /**
     * Runs after the property initializers above. It assigns the constructor arguments to fields
     * declared without a value and creates the helpers.
     */
    init {
        this.activity = activity
        this.notdiensteObject = notdiensteObject
        this.dashboardItem = dashboardItem
        this.dashboardMicrositeItem = dashboardMicrositeItem
        removed = ArrayList()
        mainConfig = MainConfig()
        config = AppConfig()
        helper = HelperDate()
        val layoutManager = recyclerView.layoutManager
        // Throws if the RecyclerView has no layout manager or one that is not a
        // LinearLayoutManager, so set it before creating the adapter.
        val linearLayoutManager = layoutManager as LinearLayoutManager
        // getUserLocationStatus dereferences this with !!, which relies on it being created here.
        sharedPreference  = SharedPreference(this.activity!!)

        // The listener sits on the enclosing scroll view, not on the RecyclerView, while the item
        // counts still come from the RecyclerView's layout manager.
        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                Timber.logMessage("TimberOut", "onScroll jnvjrf")

                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // isLoading is set even when no callback is registered, which blocks later
                // triggers until setLoaded.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        Timber.logMessage("TimberOut", "i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    isLoading = true
                }
            }
        })
    }

    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        /**
         * Permission names passed to checkSelfPermission in getUserLocationStatus.
         */
        const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    }
}
