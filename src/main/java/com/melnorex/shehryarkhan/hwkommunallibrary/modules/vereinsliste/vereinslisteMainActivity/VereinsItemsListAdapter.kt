/*
 * Shows a list of VereinsItemsEntity rows in a RecyclerView inside a LockableNestedScrollView.
 * Null entries appear as loading spinners, and the other entries appear as cards with a title, an
 * address, an optional distance and a wrapping list of categories. Paging is driven by the outer
 * scroll view: its listener calls the ILoadMore listener and sets isLoading, and the caller must
 * call setLoaded before another request can fire. The distance is measured from a user position,
 * taken either from the string loaded by getUserLocationStatus or from GlobalApplication's
 * coordinates, and is shown only when GlobalApplication's location flag is true. When a microsite
 * layout entity is given, it is passed to each category adapter and tints the spinners; otherwise
 * GlobalApplication's tint color is used.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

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

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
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

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The adapter keeps the list reference it is given and reads its size and items on every call. The
 * recyclerView must already have a LinearLayoutManager, because the init block casts to it and
 * would throw ClassCastException otherwise.
 */
class VereinsItemsListAdapter
(scrollView: LockableNestedScrollView, recyclerView: RecyclerView, private var activity: Activity,
 private val vereinsObject: List<VereinsItemsEntity?>, private var dashboardItem: DashboardEntity? = null,
 private var dashboardMicrositeItem: MicrositelayoutEntity? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type of real rows. getItemViewType returns it for every non-null entry, and
    // onCreateViewHolder treats any other value as a loading row.
    private var VIEW_ITEMTYPE = 0
    private val VIEW_LOADINGTYPE = 1
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    // Blocks repeated load-more requests. The scroll listener sets it to true after firing, and
    // only setLoaded clears it.
    internal var isLoading: Boolean = false
    internal var loadMore : ILoadMore? = null
    // How close, in rows, the last fully visible row must come to the end of the list before more
    // data is requested.
    internal var visibleThreshold= 5
    internal var totalItemCount = 0
    internal var lastVisibleItem = 0
    // Written by setLocationFlag and getUserLocationStatus, and also overwritten with
    // GlobalApplication.userLocationFlag whenever a row with a latitude is bound. So the global
    // flag is what decides whether a distance shows.
    internal var isLocationFlag = false
    private var distance=""
    // Raw stored location text. While it is empty, binding uses GlobalApplication's coordinates
    // instead of parsing it.
    private var userLatLng = ""
    private var userLocationFlag= false
    private var sharedPreference: SharedPreference

    init {
        // Row positions for paging come from this layout manager, even though the scroll events
        // come from the enclosing scroll view.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        sharedPreference = SharedPreference(activity)
        // The listener is attached to the outer scroll view, not to the RecyclerView, so paging
        // reacts to the scroll view's scroll events.
        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() ,
            NestedScrollView.OnScrollChangeListener {
            override fun onScroll() {
                Timber.logMessage("TimberOut","onScroll jnvjrf")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // For example, with 20 items and a threshold of 5, a load fires once the last
                // fully visible position reaches 15, because 20 <= 15 + 5. If no row is fully
                // visible the position is -1, so the check only passes for lists of 4 or fewer
                // items.
                if (!isLoading && totalItemCount <= lastVisibleItem+visibleThreshold){
                    if (loadMore != null) {
                        Timber.logMessage("TimberOut", "i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // This is set even when no listener is registered, so nothing more fires until
                    // setLoaded is called.
                    isLoading = true
                }
            }
        })
    }

    // Whoever handles onLoadMore must call this after the new rows are in, or after the load
    // fails. Otherwise paging stays stopped.
    fun setLoaded(){isLoading = false}

    fun setLoadMore(iLoadMore: ILoadMore){loadMore = iLoadMore}

    // Turning the flag off clears the stored location text, so later binds fall back to
    // GlobalApplication's coordinates. Turning it on reloads the location from preferences, which
    // may also overwrite isLocationFlag with the stored flag.
    fun setLocationFlag(value: Boolean){
        run {
            isLocationFlag = value
            if (!value) {
                userLatLng = ""
            }else{
                getUserLocationStatus()
            }}
    }

    // Copies the saved location and flag into userLatLng and isLocationFlag. If either preference
    // is missing, both fields keep their current values. If either location permission is missing,
    // only userLatLng is cleared.
    fun getUserLocationStatus() {
        Timber.logMessage("TimberOut","getUserLocationStatus called")
        // The stored location is only used when both location and flag were saved and the permissions are granted.
        if(sharedPreference.getValueString("USER_LOCATION") != null &&sharedPreference.getValueString(
                AppConfig.USER_LOCATION_FLAG) != null){
            Timber.logMessage("TimberOut","getValueString called ")
            if(ContextCompat.checkSelfPermission(activity,Companion.FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                Timber.logMessage("TimberOut","FINE_LOCATION: called ")
                if (ContextCompat.checkSelfPermission(activity,Companion.COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut","COURSE_LOCATION: called granted")
                    val mLocation = sharedPreference.getValueString("USER_LOCATION")
                    val mLocationFlag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)
                    Timber.logMessage("TimberOut","sharedPreference flag $mLocationFlag")
                    Timber.logMessage("TimberOut","sharedPreference location $mLocation")
                    // Both values were checked for null at the top, so these assertions rely on
                    // preferences not changing in between. String.toBoolean gives true only for
                    // "true", in any letter case.
                    userLatLng = mLocation!!
                    isLocationFlag = mLocationFlag!!.toBoolean()
                    Timber.logMessage("TimberOut","getValueString called else 15")


                }else{
                    Timber.logMessage("TimberOut","getValueString called else 21")
                    userLatLng = ""
                    // TODO Better idea would be to use alert dilaogue here advsing user that his permission is needed.
                }
                Timber.logMessage("TimberOut","getValueString called else 32")
            }else{
                Timber.logMessage("TimberOut","getValueString called else 34")
                userLatLng = ""
            }
            Timber.logMessage("TimberOut","getValueString called else 44")



        }else{
            Timber.logMessage("TimberOut","getValueString called else 45")
        }


        Timber.logMessage("TimberOut","getValueString called else 57")

    }

    // The count includes the null entries that render as loading rows.
    override fun getItemCount(): Int {
        return vereinsObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEMTYPE) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.vereins_item, parent, false)
            return VereinsCustomViewHolder(view)
        }else{
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            return VereinsLoadingViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry is how a loading spinner row is represented in the list.
        return if(vereinsObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VereinsCustomViewHolder){
            // The assertion holds because item holders are created, and therefore bound, only for
            // positions whose entry is non-null.
            val vereinsInnerItem: VereinsItemsEntity = vereinsObject[position]!!
            val title: String = vereinsInnerItem.bezeichnung
            val street: String = vereinsInnerItem.strasse
            val zip: String = vereinsInnerItem.plz
            val city: String = vereinsInnerItem.ort
            // The entity's lat and lng, passed to LatLng in that order further down.
            val latitude: String = vereinsInnerItem.lat
            val longitude: String = vereinsInnerItem.lng
            val title_textView: TextView = holder.view.findViewById(R.id.vereins_item_title_textView)
            val vereins_item_location_textView: TextView = holder.view.findViewById(R.id.vereins_item_location_textView)
            val vereins_item_distance_textView: TextView = holder.view.findViewById(R.id.vereins_item_distance_textView)
            val vereins_item_location_linearLayout: LinearLayout = holder.view.findViewById(R.id.vereins_item_location_linearLayout)
            val vereins_item_distance_linearLayout: LinearLayout = holder.view.findViewById(R.id.vereins_item_distance_linearLayout)
            val vereins_item_map_pin_imageView: ImageView = holder.view.findViewById(R.id.vereins_item_map_pin_imageView)
            val vereins_item_distance_imageView: ImageView = holder.view.findViewById(R.id.vereins_item_distance_imageView)
            title_textView.text = title
            // When street, zip and city are all empty, the address row is hidden. Holders are
            // recycled, so the other branch must restore height, visibility and the 15 dp pin
            // height.
            if(street.length==0 && zip.length==0 && city.length==0){
                Timber.logMessage("fetchEmpty","ItemKickoutNoMore5678")
                vereins_item_location_textView.text=""
                vereins_item_map_pin_imageView.layoutParams.height=0
                vereins_item_map_pin_imageView.requestLayout()
                vereins_item_map_pin_imageView.visibility=View.GONE
                vereins_item_location_linearLayout.layoutParams.height=-10
                vereins_item_location_linearLayout.requestLayout()
                vereins_item_location_linearLayout.visibility=View.GONE
            }else{
                vereins_item_location_linearLayout.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
                vereins_item_location_linearLayout.requestLayout()
                vereins_item_location_linearLayout.visibility=View.VISIBLE
                val addressText = config.addressProperString(
                    street,zip,city
                )
                vereins_item_location_textView.text=addressText
                vereins_item_location_textView.requestLayout()
                vereins_item_map_pin_imageView.layoutParams.height=helper.dpsToPixels(activity,15)
                vereins_item_map_pin_imageView.requestLayout()
                vereins_item_map_pin_imageView.visibility=View.VISIBLE
            }

            if(latitude.length==0){
                vereins_item_distance_textView.text = ""
                vereins_item_distance_textView.requestLayout()
                vereins_item_distance_imageView.layoutParams.height = 0
                vereins_item_distance_imageView.requestLayout()
                vereins_item_distance_imageView.visibility = View.GONE
                vereins_item_distance_linearLayout.layoutParams.height=-10
                vereins_item_distance_linearLayout.requestLayout()
                vereins_item_distance_linearLayout.visibility=View.GONE
            }else {
                // This throws if the global flag is null. Its value replaces whatever
                // setLocationFlag or getUserLocationStatus stored before.
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    vereins_item_distance_textView.text = ""
                    vereins_item_distance_textView.requestLayout()
                    vereins_item_distance_imageView.layoutParams.height = 0
                    vereins_item_distance_imageView.requestLayout()
                    vereins_item_distance_imageView.visibility = View.GONE
                    vereins_item_distance_linearLayout.layoutParams.height=-10
                    vereins_item_distance_linearLayout.requestLayout()
                    vereins_item_distance_linearLayout.visibility=View.GONE
                }else {
                    Timber.logMessage("TimberOut", "userLatLngww   $userLatLng")
                    var userLatitude: Double
                    var userLongitude: Double
                    // With no stored location text, both global coordinates must be non-null, or
                    // the assertions throw.
                    if(userLatLng.length==0) {
                        userLatitude = GlobalApplication.userLatitude!!
                        userLongitude = GlobalApplication.userLongitude!!
                    }else{
                        // The stored location string holds latitude and longitude as its first two decimal numbers.
                        var coordinate: String?
                        val coordinates:ArrayList<String> = ArrayList()
                        // This matches numbers that contain a dot. For example, "lat/lng:
                        // (48.137,11.575)" gives [48.137, 11.575]. A leading minus sign is
                        // part of a match, and integers without a dot are skipped. Fewer than two
                        // matches makes the index access below throw.
                        val latPattern: Pattern = Pattern.compile("-?\\d+\\.\\d*")
                        val locationMatcher: Matcher = latPattern.matcher(userLatLng)
                        while(locationMatcher.find()){
                            coordinate = locationMatcher.group(0)
                            if (coordinate != null) {
                                Timber.logMessage("TimberOut",coordinate)
                            }
                            coordinate = locationMatcher.group(0)
                            coordinates.add(coordinate!!)
                        }
                        userLatitude = coordinates[0].toDouble()
                        userLongitude = coordinates[1].toDouble()

                    }
                    val userPosition = LatLng(userLatitude,userLongitude)
                    // The entity's coordinate strings are parsed here, so a non-numeric value
                    // throws NumberFormatException.
                    val vereinsPosition = LatLng(latitude.toDouble(),longitude.toDouble())
                    Timber.logMessage("TimberOut", "userlatitude   $userLatitude")
                    Timber.logMessage("TimberOut", "userlatitude   $userLongitude")
                    Timber.logMessage("TimberOut", "vereins latitude   ${latitude.toDouble()}")
                    Timber.logMessage("TimberOut", "vereins latitude   ${longitude.toDouble()}")
                    // Recycled holders may have hidden this row earlier, so its height and
                    // visibility are restored before the distance is shown.
                    vereins_item_distance_linearLayout.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
                    vereins_item_distance_linearLayout.requestLayout()
                    vereins_item_distance_linearLayout.visibility=View.VISIBLE
                    // The text is helper.getDistanceBetween's result for the two positions with "
                    // entfernt" appended. The icon then gets its 15 dp height back.
                    var distanceText = helper.getDistanceBetween(userPosition, vereinsPosition)+" entfernt"
                    vereins_item_distance_textView.text = distanceText
                    vereins_item_distance_textView.requestLayout()
                    vereins_item_distance_imageView.layoutParams.height = helper.dpsToPixels(activity, 15)
                    vereins_item_distance_imageView.requestLayout()
                    vereins_item_distance_imageView.visibility = View.VISIBLE
                }
            }

            // The category list is rebuilt on every bind, with a new flexbox layout manager and a
            // new adapter. Rows therefore wrap left to right and never keep state from a recycled
            // holder. The top padding of 25 is in raw pixels, not dp.
            val innerRecyclerView: RecyclerView = holder.view.findViewById(R.id.vereins_item_category_recyclerView)
            innerRecyclerView.setPadding(0,25,0,0)
            val layoutManager = FlexboxLayoutManager(holder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH
            Timber.logMessage("TimberOut", "Picasso vereinsInnerItem.category"+vereinsInnerItem.kategorienEntity.size)

            // With a microsite layout entity, it is handed to the category adapter together with
            // dashboardItem. Without one, the adapter gets only dashboardItem.
            if(dashboardMicrositeItem != null){
                this@VereinsItemsListAdapter.dashboardMicrositeItem = dashboardMicrositeItem!!
                Timber.logMessage("MicrositeItemFD", "loading: ${this@VereinsItemsListAdapter.dashboardMicrositeItem!!.categoryLabelTextColor} ${this::class.java.name}" )
                val vereinsCategoryItemAdapter =
                    VereinsCategoryItemAdapter(vereinsInnerItem.kategorienEntity, dashboardItem= dashboardItem,
                        dashboardMicrositeLayoutItem = this@VereinsItemsListAdapter.dashboardMicrositeItem)
                innerRecyclerView.adapter = vereinsCategoryItemAdapter
            }else{
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}" )
                val vereinsCategoryItemAdapter = VereinsCategoryItemAdapter(vereinsInnerItem.kategorienEntity, dashboardItem= dashboardItem)
                innerRecyclerView.adapter = vereinsCategoryItemAdapter

            }


            innerRecyclerView.layoutManager = layoutManager
        } else if( holder is VereinsLoadingViewHolder) {
            // Loading rows only show an indeterminate spinner. Its color comes from the microsite
            // entity when one is set, otherwise from GlobalApplication.
            holder.progressBar.isIndeterminate=true
            if(dashboardMicrositeItem != null){
                this@VereinsItemsListAdapter.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("dashboardMicrositeItem is Micro loading","${dashboardMicrositeItem!!.progressBarTintColor}   ${this::class.java.name}")
                // Color.parseColor throws IllegalArgumentException if the configured color string
                // cannot be parsed. The same applies to the global color below.
                DrawableCompat.setTint(holder.progressBar.getIndeterminateDrawable(),
                    Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            }else{
                Timber.logMessage("dashboardMicrositeItem is null loading", this::class.java.name)
                // SRC_IN keeps the drawable's shape and replaces its color with the global tint.
                holder.progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)
            }
        }
    }//onBindViewHolder
    // The two permission names are the ones getUserLocationStatus checks. Both must be granted
    // before the stored location is used.
    companion object {
        const val COURSE_LOCATION: String = Manifest.permission.ACCESS_COARSE_LOCATION
        const val FINE_LOCATION: String = Manifest.permission.ACCESS_FINE_LOCATION
        const val LOCATION_PERMISSION_REQUEST_CODE:Int = 1234
    }


}
