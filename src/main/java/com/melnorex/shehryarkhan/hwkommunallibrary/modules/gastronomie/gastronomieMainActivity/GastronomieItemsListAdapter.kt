/*
 * Shows a scrolling list of gastronomy entries, with a spinner row wherever the backing list holds
 * null, inside a RecyclerView that sits in a LockableNestedScrollView. A listener on the outer
 * scroll view calls the ILoadMore callback once the user nears the end. It then sets isLoading, so
 * the caller must call setLoaded after appending the next page. Each entry shows a title, an
 * address row, a distance row and a flexbox list of categories. The distance uses either a
 * location string read from shared preferences by getUserLocationStatus or coordinates held in
 * GlobalApplication. Colours come from the microsite entity when one is given, otherwise from
 * GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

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
 * The backing list is used by reference, so the caller mutates it (adding or removing null
 * placeholders and items) and notifies the adapter. recyclerView must already have a
 * LinearLayoutManager, because init casts its layoutManager and the cast throws otherwise.
 */
class GastronomieItemsListAdapter(scrollView: LockableNestedScrollView,
                                  recyclerView: RecyclerView,
                                  private var activity: Activity,
                                  private val gastronomieObject: MutableList<GastronomieItemsEntity?>,
                                  private var dashboardItem: DashboardEntity? = null,
                                  private var dashboardMicrositeItem: MicrositelayoutEntity? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type for real entries; getItemViewType returns it for non-null positions and
     * VIEW_LOADINGTYPE (1) for null ones.
     */
    private var VIEW_ITEMTYPE = 0
    /**
     * Guards against repeated load-more calls: set in the scroll listener and cleared only by
     * setLoaded.
     */
    internal var isLoading : Boolean = false
    /**
     * onBindViewHolder overwrites this from GlobalApplication.userLocationFlag whenever it binds
     * an entry with a latitude. A value from setLocationFlag or getUserLocationStatus therefore
     * lasts only until that next bind.
     */
    internal var isLocationFlag: Boolean = false
    internal var lastVisibleItem : Int = 0
    internal var loadMore : ILoadMore? = null
    internal var totalItemCount : Int = 0
    private var userLocationFlag : Boolean = false
    private var mainConfig : MainConfig = MainConfig()
    private var sharedPreference = SharedPreference(context = activity!!)
    private val config = AppConfig()
    private val helper = HelperDate()
    private val VIEW_LOADINGTYPE = 1
    /**
     * Number of rows from the end at which loading starts. With 20 items and the last fully
     * visible position at 15, 20 <= 15 + 5 holds and a load is triggered.
     */
    internal var visibleThreshold = 5
    private var distance = ""
    /**
     * A location string read from shared preferences. Empty means distances use
     * GlobalApplication.userLatitude/userLongitude instead; otherwise onBindViewHolder extracts
     * two decimal numbers from it.
     */
    private var userLatLng : String = ""

    init {
        // The recycler view's own layout manager is queried for counts and positions, but
        // scrolling is observed on the enclosing nested scroll view.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        scrollView!!.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                Timber.logMessage("TimberOut", "onScroll jnvjrf")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // The check fires only when no load is pending and the end of the list is within
                // visibleThreshold rows of the last fully visible position.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        Timber.logMessage("TimberOut", "i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // isLoading becomes true even when no callback is registered, so no further
                    // checks fire until setLoaded is called.
                    isLoading = true
                }
            }
        })
    }

    /**
     * To be called by the load-more handler once the new page is in the list, so the next scroll
     * near the end can trigger again.
     */
    fun setLoaded(){
        isLoading = false
    }

    fun setLoadMore(iLoadMore : ILoadMore){
        this.loadMore = iLoadMore
    }

    /**
     * Passing false clears the stored location string, so later distance rows fall back to
     * GlobalApplication coordinates. Passing true re-reads the stored location through
     * getUserLocationStatus.
     */
    fun setLocationFlag(value : Boolean){
        isLocationFlag = value
        if(!value){
            userLatLng = ""
        }else{
            getUserLocationStatus()
        }
    }

    /**
     * Copies the stored location string and flag only when both preference keys exist and both
     * fine and coarse location permissions are granted. If either permission is missing,
     * userLatLng is cleared. If either key is missing, nothing changes.
     */
    fun getUserLocationStatus(){
        Timber.logMessage("TimberOut", "getUserLocationStatus called")
        if(sharedPreference.getValueString("USER_LOCATION") != null &&
            sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null){
            Timber.logMessage("TimberOut", "getValueString called ")
            if (ContextCompat.checkSelfPermission(activity!!, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "FINE_LOCATION: called ")
                if (ContextCompat.checkSelfPermission(activity!!, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "COURSE_LOCATION: called granted")
                    val getLatLng = sharedPreference.getValueString("USER_LOCATION")!!
                    val getFlag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                    Timber.logMessage("TimberOut", "sharedPreference flag "+getFlag)
                    Timber.logMessage("TimberOut", "sharedPreference location "+getLatLng)
                    userLatLng = getLatLng
                    // String.toBoolean yields true only for "true" (ignoring case); any other
                    // stored value gives false.
                    isLocationFlag = getFlag!!.toBoolean()
                    Timber.logMessage("TimberOut", "getValueString called else 15")
                }else{
                    Timber.logMessage("TimberOut", "getValueString called else 21")
                    userLatLng = ""
                }
                Timber.logMessage("TimberOut", "getValueString called else 32")
            }else{
                Timber.logMessage("TimberOut", "getValueString called else 34")
                userLatLng = ""
            }
            Timber.logMessage("TimberOut", "getValueString called else 44")
        }else{
            Timber.logMessage("TimberOut", "getValueString called else 45")
        }
        Timber.logMessage("TimberOut", "getValueString called else 57")
    }

    /**
     * The count includes null placeholders, each of which is bound as a loading row.
     */
    override fun getItemCount() = gastronomieObject!!.size

    /**
     * Any view type other than VIEW_ITEMTYPE gets the loading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == VIEW_ITEMTYPE){
            val view = LayoutInflater.from(activity).inflate(R.layout.gastronomie_item, parent, false)
            return GastronomieCustomViewHolder(view)
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
        return GastronomieLoadingViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if(gastronomieObject!![position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is GastronomieCustomViewHolder){

            // The cast holds because GastronomieCustomViewHolder is only created for positions
            // whose entry is non-null.
            val gastronomieInnerItem = gastronomieObject!![position] as GastronomieItemsEntity
            val gastronomieInnerItemTitle = gastronomieInnerItem.bezeichnung

            val title : TextView = viewHolder.view.findViewById(R.id.gastronomie_item_title_textView)
            val locationAddress : TextView = viewHolder.view.findViewById(R.id.gastronomie_item_location_textView)
            val distanceAddress : TextView = viewHolder.view.findViewById(R.id.gastronomie_item_distance_textView)
            val locationLayout : LinearLayout = viewHolder.view.findViewById(R.id.gastronomie_item_location_linearLayout)
            val distanceLayout : LinearLayout = viewHolder.view.findViewById(R.id.gastronomie_item_distance_linearLayout)
            val imageViewLocation : ImageView = viewHolder.view.findViewById(R.id.gastronomie_item_map_pin_imageView)
            val imageViewDistance : ImageView = viewHolder.view.findViewById(R.id.gastronomie_item_distance_imageView)

            if (gastronomieInnerItemTitle.isNotEmpty()){
                title.text = gastronomieInnerItemTitle
            }else{
                title.text = gastronomieInnerItemTitle
            }
            // The address row is shown when any of street, postcode or town is non-empty. All
            // three must be non-null, since each is dereferenced with !!.
            if (gastronomieInnerItem.strasse!!.isNotEmpty() || gastronomieInnerItem.plz!!.isNotEmpty()
                || gastronomieInnerItem.ort!!.isNotEmpty()){
                // Height and visibility are set on every bind because recycled holders may still
                // be hidden from an earlier item.
                locationLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                locationLayout.requestLayout()
                locationLayout.visibility = View.VISIBLE
                // The three address parts are combined into one display string by
                // AppConfig.addressProperString.
                locationAddress.text = config.addressProperString(gastronomieInnerItem.strasse!!,
                    gastronomieInnerItem.plz!!, gastronomieInnerItem.ort!!)

                locationAddress.requestLayout()
                // The pin icon gets back its 15 dp height, converted to pixels, because the hidden
                // branch sets it to 0 on this recycled view.
                imageViewLocation.layoutParams.height = helper.dpsToPixels(activity!!,15)
                imageViewLocation.requestLayout()
                imageViewLocation.visibility = View.VISIBLE
            }else{
                Timber.logMessage("fetchEmpty", "ItemKickoutNoMore5678")
                locationAddress.text = ""
                imageViewLocation.layoutParams.height = 0
                imageViewLocation.requestLayout()
                imageViewLocation.visibility = View.GONE
                locationLayout.layoutParams.height = -10
                locationLayout.requestLayout()
                locationLayout.visibility = View.GONE
            }
            // An entry without a latitude never shows a distance, whatever the location flag. lat
            // must be non-null here.
            if (gastronomieInnerItem.lat!!.isEmpty()){
                distanceAddress.text = ""
                distanceAddress.requestLayout()
                imageViewDistance.layoutParams.height = 0
                imageViewDistance.requestLayout()
                imageViewDistance.visibility = View.GONE
                distanceLayout.layoutParams.height = -10
                distanceLayout.requestLayout()
                distanceLayout.visibility = View.GONE
            }else{
                // The app-wide flag decides per bind whether distances are shown.
                // GlobalApplication.userLocationFlag must be non-null at this point.
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if(!isLocationFlag){
                    distanceAddress.text = ""
                    distanceAddress.requestLayout()
                    imageViewDistance.layoutParams.height = 0
                    imageViewDistance.requestLayout()
                    imageViewDistance.visibility = View.GONE
                    distanceLayout.layoutParams.height = -10
                    distanceLayout.requestLayout()
                    distanceLayout.visibility = View.GONE
                }else{
                    Timber.logMessage("TimberOut", "userLatLngww   "+userLatLng)
                    val lat : Double
                    val lng : Double
                    // With no stored location string, both GlobalApplication coordinates must be
                    // non-null.
                    if(userLatLng.isEmpty()){
                        lat = GlobalApplication.userLatitude!!
                        lng = GlobalApplication.userLongitude!!
                    }else{
                        // Extract latitude and longitude from the stored location string
                        var spLatLng : ArrayList<String> = arrayListOf()
                        // Collects every run of digits containing a dot, in order. "lat/lng:
                        // (48.1,11.5)" gives 48.1 then 11.5. Numbers without a dot are not
                        // matched, and a leading minus sign is kept as part of the match.
                        val pattern = Pattern.compile("-?\\d+\\.\\d*")
                        val matcher = pattern.matcher(userLatLng)
                        while (matcher.find()){
                            val match = matcher.group(0)
                            if(match!=null){
                                Timber.logMessage("TimberOut", match)
                            }
                            spLatLng.add(matcher.group(0))
                        }
                        // The first matched number is taken as latitude and the second as
                        // longitude. A string with fewer than two dotted numbers leaves spLatLng
                        // too short and indexing throws.
                        lat = spLatLng[0].toDouble()
                        lng = spLatLng[1].toDouble()
                    }
                    val userLatLng = LatLng(lat, lng)
                    val gastronomieLatLng = LatLng(gastronomieInnerItem.lat!!.toDouble(), gastronomieInnerItem.lng!!.toDouble())

                    Timber.logMessage("TimberOut", "userlatitude   "+lat)
                    Timber.logMessage("TimberOut", "userlatitude   "+lng)
                    Timber.logMessage("TimberOut", "gastronomie latitude   "+gastronomieInnerItem.lat!!.toDouble())
                    Timber.logMessage("TimberOut", "gastronomie latitude   "+gastronomieInnerItem.lng!!.toDouble())
                    distanceLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    distanceLayout.requestLayout()
                    distanceLayout.visibility = View.VISIBLE
                    // The shown text is whatever getDistanceBetween returns, turned into a string,
                    // followed by " entfernt".
                    distanceAddress.text = helper.getDistanceBetween(userLatLng,gastronomieLatLng).toString()+" entfernt"
                    distanceAddress.requestLayout()
                    imageViewDistance.layoutParams.height = helper.dpsToPixels(activity!!,15)
                    imageViewDistance.requestLayout()
                    imageViewDistance.visibility = View.VISIBLE
                }
            }
            // Each bind creates a new FlexboxLayoutManager and category adapter for the nested
            // list. Categories wrap onto extra rows, start at the left and stretch to the row
            // height.
            val categoryRecyclerView: RecyclerView = viewHolder.view.findViewById(R.id.gastronomie_item_category_recyclerView)
            // The top padding is 25 raw pixels, not dp, so it looks different on different screen
            // densities.
            categoryRecyclerView.setPadding(0,25,0,0)
            val lManager = FlexboxLayoutManager(viewHolder.view.context)
            lManager.flexWrap = FlexWrap.WRAP
            lManager.flexDirection = FlexDirection.ROW
            lManager.justifyContent = JustifyContent.FLEX_START
            lManager.alignItems = AlignItems.STRETCH
            Timber.logMessage("TimberOut", "Picasso gastronomieInnerItem.category"+ gastronomieInnerItem.kategorienEntity!!.size)
            // When a microsite entity is present, it is passed to the category adapter as well as
            // the dashboard item. Otherwise the two-argument constructor is used.
            if(dashboardMicrositeItem!=null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "loading: "+dashboardMicrositeItem!!.categoryLabelTextColor+" "+javaClass.name)
                categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieInnerItem.kategorienEntity!!, dashboardItem, dashboardMicrositeItem)
            }else{
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
                categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieInnerItem.kategorienEntity!!, dashboardItem)
            }
            categoryRecyclerView.layoutManager = lManager
        }
        else if(viewHolder is GastronomieLoadingViewHolder){
            // Loading rows only show an indeterminate spinner whose colour depends on the
            // microsite entity.
            val progressBar = (viewHolder as GastronomieLoadingViewHolder).progressBar
            progressBar.isIndeterminate = true
            if(dashboardMicrositeItem!=null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("dashboardMicrositeItem is Micro loading", dashboardMicrositeItem!!.progressBarTintColor+"   "+javaClass.name)
                // The tint string must be a colour Color.parseColor accepts, such as "#RRGGBB";
                // otherwise it throws IllegalArgumentException.
                DrawableCompat.setTint(progressBar.indeterminateDrawable, Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null loading: "+javaClass.name)
                // Without a microsite entity, the global tint colour is applied as an SRC_IN
                // colour filter on the spinner drawable.
                progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout),PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * The two permission names are what getUserLocationStatus checks. The request code is a public
     * constant that callers can use.
     */
    companion object{
        const val COURSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION
        const val FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
        const val LOCATION_PERMISSION_REQUEST_CODE = 1234
    }

}
