/*
 * Shows a scrolling list of company entries, each with its name, an optional address row, an
 * optional distance row and a wrapping list of category chips; null entries in the list are shown
 * as loading spinners instead. The constructor attaches a pagination listener to the outer
 * LockableNestedScrollView, which calls ILoadMore.onLoadMore when the end of the list comes near
 * and then sets isLoading so it does not fire again until setLoaded is called. Distances use
 * userLatLng, which getUserLocationStatus fills from SharedPreference when both location
 * permissions are granted, falling back to the coordinates held in GlobalApplication. Colours come
 * from the microsite item when one is given, otherwise from GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.NestedScrollForPagination
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.util.regex.Pattern

/**
 * The RecyclerView must already have a LinearLayoutManager, because init casts it, and the cast
 * throws otherwise. A null entry in firmenObject stands for a loading row.
 */
class FirmenItemsListAdapter(
    scrollView: LockableNestedScrollView,
    recyclerView: RecyclerView,
    activity: Activity,
    firmenObject: List<FirmenItemsEntity?>,
    dashboardItem: DashboardEntity? = null,
    dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var activity: Activity = activity
    /**
     * Holds the caller's list itself, not a copy, so rows added or removed by the caller show up
     * here once the adapter is notified.
     */
    private val firmenObject: List<FirmenItemsEntity?> = firmenObject

    /**
     * Set to true once the pagination threshold is reached, even when no loadMore listener is set,
     * and cleared only by setLoaded; while it is true, scrolling never requests more items.
     */
    internal var isLoading = false
    /**
     * Both values are rewritten on each scroll event, so they only reflect the last scroll.
     */
    internal var lastVisibleItem = 0
    internal var totalItemCount = 0
    internal var loadMore: ILoadMore? = null
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * onBindViewHolder overwrites this from GlobalApplication.userLocationFlag, so the value
     * passed to setLocationFlag only decides whether userLatLng is cleared or reloaded.
     */
    internal var isLocationFlag: Boolean = false
    private var userLocationFlag: Boolean = false

    private var sharedPreference:SharedPreference

    /**
     * The microsite and dashboard items are stored before the listener is attached, so a bind
     * caused by an early load can already see the colours.
     */
    init {
        this.dashboardItem=dashboardItem
        this.dashboardMicrositeItem=dashboardMicrositeItem

        // The layout manager is captured once here; if the RecyclerView later gets another layout
        // manager, the scroll listener keeps reading this one.
        val linearLayoutManager = recyclerView.getLayoutManager() as LinearLayoutManager

        sharedPreference = SharedPreference(activity)

        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                Timber.logMessage("TimberOut", "onScroll jnvjrf")

                // The count includes the null loading rows, so an appended spinner raises the
                // total.
                totalItemCount = linearLayoutManager.getItemCount();
                Timber.logMessage(
                    "onScrolled",
                    "totalItemCount: $totalItemCount"
                )
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Example: with 20 items, the last completely visible row at 15 and
                // visibleThreshold 5, 20 <= 15 + 5 holds and a load starts. When no row is
                // completely visible, the position is -1, so a list of 4 or fewer rows also
                // triggers.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        Timber.logMessage("onScrolled", "loadMoreCalled")
                        loadMore!!.onLoadMore(lastVisibleItem);
                    }
                    // Set outside the listener check, so without a listener pagination stops after
                    // the first trigger until setLoaded is called.
                    isLoading = true
                }
            }
        });

    }

    /**
     * Only these two values are returned by getItemViewType, and onCreateViewHolder treats
     * anything other than VIEW_ITEMTYPE as a loading row.
     */
    private var VIEW_ITEMTYPE = 0
    private val VIEW_LOADINGTYPE = 1
    /**
     * Number of rows before the end at which the next page is requested; it is read on every
     * scroll, so a change takes effect immediately.
     */
    internal var visibleThreshold = 5

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * Must be called once a requested page has been handled; otherwise no further onLoadMore calls
     * happen.
     */
    fun setLoaded() {
        isLoading = false
    }


    //LOCATION
    companion object
    {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    }

    private var distance: String = ""

    /**
     * An empty string means "use GlobalApplication's coordinates"; otherwise the first two decimal
     * numbers in it are read as latitude and longitude.
     */
    private var userLatLng: String = ""

    /**
     * Turning the flag off clears the stored location; turning it on reloads it from preferences
     * and permissions.
     */
    fun setLocationFlag(`value`: Boolean)
    {
        isLocationFlag = `value`
        if (!isLocationFlag) {
            userLatLng = ""
        } else {
            getUserLocationStatus()
        }
    }

    /**
     * Sets userLatLng from the "USER_LOCATION" preference only when that entry and the
     * USER_LOCATION_FLAG entry both exist and both fine and coarse location are granted. A denied
     * permission clears it. If either preference is missing, userLatLng keeps whatever value it
     * had.
     */
    fun getUserLocationStatus()
    {
        Timber.logMessage("TimberOut", "getUserLocationStatus called")

        if(sharedPreference.getValueString("USER_LOCATION")!=null && sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!=null)
        {
            Timber.logMessage("TimberOut", "getValueString called ")

            // the stored location is only used when both location permissions are granted
            if (ContextCompat.checkSelfPermission(
                    activity,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "FINE_LOCATION: called ")

                if (ContextCompat.checkSelfPermission(
                        activity,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "COURSE_LOCATION: called granted")
                    // Both entries were checked for null in the outer condition before these
                    // reads.
                    var userLoc: String =sharedPreference.getValueString("USER_LOCATION")!!
                    // The flag's value is only logged; it plays no part in whether the location is
                    // used.
                    var userLocationFLag: String =sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                    Timber.logMessage("TimberOut", "sharedPreference flag " + userLocationFLag)

                    Timber.logMessage("TimberOut", "sharedPreference location " + userLoc)

                    userLatLng = userLoc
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
        }
        else
        {
            Timber.logMessage("TimberOut", "getValueString called else 45")
        }

        Timber.logMessage("TimberOut", "getValueString called else 57")
    }



    /**
     * Loading placeholders count as items, so the size includes spinner rows.
     */
    override fun getItemCount(): Int {
        return firmenObject.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEMTYPE) {
            return FirmenCustomViewHolder(
                LayoutInflater.from(activity)
                    .inflate(
                        R.layout.firmen_item,
                        parent, false
                    )
            )
        } else {
            return FirmenLoadingViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            )
        }
    }

    /**
     * Null entries become spinner rows, so the item binder only ever sees non-null entries through
     * an item holder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (firmenObject.get(position) == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FirmenCustomViewHolder) {
            val firmenInnerItem = firmenObject.get(position)

            // The non-null assertion holds because item holders are only used for positions whose
            // entry is non-null.
            var name: String = firmenInnerItem!!.bezeichnung
            var street: String = firmenInnerItem!!.strasse
            var plz: String = firmenInnerItem!!.plz
            var city: String = firmenInnerItem!!.ort
            var lat: String = firmenInnerItem!!.lat
            var lng: String = firmenInnerItem!!.lng

            var titleTextView=holder.view.findViewById<TextView>(R.id.firmen_item_title_textView)
            var locationTextView=holder.view.findViewById<TextView>(R.id.firmen_item_location_textView)
            var distanceTextView=holder.view.findViewById<TextView>(R.id.firmen_item_distance_textView)
            var locationLayout=holder.view.findViewById<LinearLayout>(R.id.firmen_item_location_linearLayout)
            var distanceLayout=holder.view.findViewById<LinearLayout>(R.id.firmen_item_distance_linearLayout)
            var locationImageView=holder.view.findViewById<ImageView>(R.id.firmen_item_map_pin_imageView)
            var distanceImageView=holder.view.findViewById<ImageView>(R.id.firmen_item_distance_imageView)


            // Both branches set the same text, so an empty name simply leaves an empty title.
            if (name.length > 0) {
                titleTextView.text  = name

            } else {
                titleTextView.text  = name

            }

            // Holders are recycled, so each branch sets height, visibility and layout again
            // instead of relying on the previous bind. When street, postcode and city are all
            // empty, the address row is hidden and collapsed.
            if (street.length==0 && plz.length==0 && city.length==0) {
                Timber.logMessage("fetchEmpty", "ItemKickoutNoMore5678")

                locationTextView.text = ""
                locationImageView.layoutParams.height=0
                locationImageView.requestLayout()
                locationImageView.visibility=View.GONE
                locationLayout.layoutParams.height=-10
                locationLayout.requestLayout()
                locationLayout.visibility= View.GONE
            } else {

                // Restores WRAP_CONTENT and visibility in case this holder was collapsed by an
                // earlier bind of an entry without an address.
                locationLayout.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
                locationLayout.requestLayout()
                locationLayout.visibility=View.VISIBLE
                var properAddress = config.addressProperString(street,plz,city);

                locationTextView.text = properAddress
                locationTextView.requestLayout()
                // Pin icon height is 15 dp, converted to pixels for this device by the helper.
                locationImageView.layoutParams.height=helper.dpsToPixels(activity,15)
                locationImageView.requestLayout()
                locationImageView.visibility=View.VISIBLE


            }

            // Only the latitude string decides whether a distance row is shown.
            if (lat.length==0) {
                distanceTextView.text = ""
                distanceTextView.requestLayout()
                distanceImageView.layoutParams.height=0
                distanceImageView.requestLayout()
                distanceImageView.visibility=View.GONE
                distanceLayout.layoutParams.height=-10
                distanceLayout.requestLayout()
                distanceLayout.visibility= View.GONE
            } else {


                // GlobalApplication.userLocationFlag must be set before binding, because the
                // non-null assertion throws if it is null.
                isLocationFlag= GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    distanceTextView.text = ""
                    distanceTextView.requestLayout()
                    distanceImageView.layoutParams.height=0
                    distanceImageView.requestLayout()
                    distanceImageView.visibility=View.GONE
                    distanceLayout.layoutParams.height=-10
                    distanceLayout.requestLayout()
                    distanceLayout.visibility= View.GONE
                } else {

                    Timber.logMessage("TimberOut", "userLatLngww   " + userLatLng)

                    val userLatitude: Double
                    val userLongitude: Double
                    // Without a stored location string, GlobalApplication.userLatitude and
                    // userLongitude must both be non-null.
                    if(userLatLng.length==0)
                    {
                        userLatitude = GlobalApplication.userLatitude!!
                        userLongitude = GlobalApplication.userLongitude!!
                    }
                    else
                    {
                        var result: ArrayList<String> = ArrayList()
                        // The pattern matches signed numbers that contain a dot, e.g.
                        // "(48.1371,11.5754)" yields ["48.1371", "11.5754"]; whole numbers without
                        // a dot are not matched, and at least two matches are needed for the reads
                        // below.
                        val listMatcher =
                            Pattern.compile("-?\\d+\\.\\d*").matcher(userLatLng)
                        while (listMatcher.find()) {
                            val matched = listMatcher.group(0)
                            if (matched != null) {
                                Timber.logMessage("TimberOut", matched)
                            }
                            val coordinate = listMatcher.group(0)
                            result.add(coordinate)
                        }

                        // The first match is taken as latitude and the second as longitude; any
                        // further matches are ignored.
                        userLatitude= result.get(0).toDouble()
                        userLongitude= result.get(1).toDouble()
                    }


                    var userlatLng: LatLng =
                        LatLng(userLatitude, userLongitude)

                    // The company coordinates come from the entry's strings and must parse as
                    // Double.
                    var firmenLatLng: LatLng =
                        LatLng(lat!!.toDouble(), lng!!.toDouble())

                    Timber.logMessage("TimberOut","userlatitude   " + userLatitude)
                    Timber.logMessage("TimberOut","userlatitude   " + userLongitude)

                    Timber.logMessage("TimberOut","firmen latitude   " + lat!!.toDouble())
                    Timber.logMessage("TimberOut","firmen latitude   " + lng!!.toDouble())

                    distanceLayout.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
                    distanceLayout.requestLayout()
                    distanceLayout.visibility=View.VISIBLE
                    // The helper's result is shown followed by " entfernt".
                    var distanceBetweenTwoLocations = helper.getDistanceBetween(userlatLng, firmenLatLng)

                    distanceTextView.text = "$distanceBetweenTwoLocations entfernt"
                    distanceTextView.requestLayout()
                    distanceImageView.layoutParams.height=helper.dpsToPixels(activity,15)
                    distanceImageView.requestLayout()
                    distanceImageView.visibility=View.VISIBLE
                }
            }


            // Every bind builds a new FlexboxLayoutManager, so the category chips wrap into rows
            // from left to right and stretch to the row height; the 25 px top padding is in raw
            // pixels, not dp.
            var recyclerView= holder.view.findViewById<RecyclerView>(R.id.firmen_item_category_recyclerView)
            recyclerView.setPadding(0,25,0,0)
            var flexboxLayoutManager = FlexboxLayoutManager(holder.view.context)
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            flexboxLayoutManager.alignItems = AlignItems.STRETCH
            Timber.logMessage(
                "TimberOut",
                "Picasso firmenInnerItem.category" + firmenInnerItem.kategorienEntity.size
            )

            // With a microsite item, the category adapter also receives it for its colours;
            // otherwise it gets only the dashboard item, and GlobalApplication's label colour is
            // logged.
            if(dashboardMicrositeItem!=null)
            {
                this.dashboardMicrositeItem=dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "loading: "+this.dashboardMicrositeItem!!.categoryLabelTextColor+" "+this.javaClass.name)
                var firmenCategoryItemAdapter =
                    FirmenCategoryItemAdapter(firmenInnerItem.kategorienEntity,dashboardItem,dashboardMicrositeItem)
                recyclerView.adapter = firmenCategoryItemAdapter
            }
            else
            {
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: "+GlobalApplication.categoryLabelTextColorLayout)
                var firmenCategoryItemAdapter =
                    FirmenCategoryItemAdapter(firmenInnerItem.kategorienEntity,dashboardItem)
                recyclerView.adapter = firmenCategoryItemAdapter
            }

            // The layout manager is set after the adapter; each bind replaces both the adapter and
            // the layout manager of the nested list.
            recyclerView.layoutManager= flexboxLayoutManager


        } else if (holder is FirmenLoadingViewHolder) {
            // Loading rows show an indeterminate spinner tinted from the microsite colour when
            // available.
            holder.progressBar.isIndeterminate = true

            if (dashboardMicrositeItem != null) {

                this.dashboardMicrositeItem=dashboardMicrositeItem
                Timber.logMessage("dashboardMicrositeItem is Micro loading", dashboardMicrositeItem!!.progressBarTintColor+"   "+this.javaClass.name)

                val progressDrawableSpinner: Drawable = holder.progressBar.getIndeterminateDrawable();
                // progressBarTintColor must be a string Color.parseColor accepts, such as
                // "#RRGGBB", or the bind throws.
                DrawableCompat.setTint(progressDrawableSpinner, Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            }
            else
            {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null loading: "+this.javaClass.name)
                // Without a microsite item, GlobalApplication's colour is applied as a SRC_IN
                // colour filter on the spinner drawable.
                holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)
            }
        }
    }

}
