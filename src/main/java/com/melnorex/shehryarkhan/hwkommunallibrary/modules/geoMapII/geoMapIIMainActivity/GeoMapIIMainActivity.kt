/*
 * Shows a map screen that loads marker items from a server, draws them through a cluster manager,
 * lets the user filter them, switch the map type and zoom to their own position. onCreate picks
 * baseUrl, title and tint from the dashboard entities in the intent, then initView wires the views
 * and starts two OkHttp fetches, one for markers and one for filter options. Marker responses
 * refill geoMapIIMarkerItems and markerList on the UI thread and, once onMapReady has made the
 * cluster manager, setUpClusterManager draws them and the camera fits their bounds. The filter
 * screen answers through a broadcast receiver registered with NotificationCenter, and filterState,
 * filterUrlIn and resetOccurred carry its result into the error dialogs and onResume. Location
 * runs through a permission check, then a last known fix or a short run of updates, and each fix
 * is saved to shared preferences and GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem.GeoMapIIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem.GeoMapIIClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.io.Serializable
import java.util.Scanner
import java.util.concurrent.TimeUnit

/**
 * Activity for the map screen. It gets map-ready and map-click callbacks from the Maps SDK and
 * standard, satellite and grounds choices from MapViewTypeCustomDialog.
 */
class GeoMapIIMainActivity: BaseActivityOrientation(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * One client serves both fetches: 10 s connect and write timeouts, 30 s read timeout, and
     * retries after connection failures. The interceptor sets X-App-Version on every request.
     * header() replaces any earlier value, so the addHeader calls in the request builders still
     * leave a single header value.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val requestBuilder = chain.request().newBuilder()
            requestBuilder.header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(requestBuilder.build())
        }
        .build()
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Each call to progressLoadingView stores a new HUD here. Later dismiss calls, from
     * dispatchGroup.notify or an error dialog's No button, act on whichever HUD is stored at that
     * moment.
     */
    private var hud: KProgressHUD? = null
    /**
     * Becomes true only after both the fine and the coarse permission check pass. getMyLocation
     * does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Set when the user taps the snackbar action that opens the app's system settings. On the next
     * onResume it is cleared and the location permissions are checked again.
     */
    private var goToSettingsFlag = false
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var searchIconImageView: ImageButton
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Stays null until onMapReady. Most map calls below use !!, so they must run after the map is
     * ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Comes from the dashboard item, or from the submodule item when there is one. AppConfig
     * builds the marker URL and the filter URL from it.
     */
    var baseUrl = ""
    private var navigationTitle =""
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Created with defaults in initView. getMyLocation sets its priority and intervals just before
     * requesting updates.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Holds one of STANDARD, SATELLITE or GROUNDS. The map type dialog gets it so it can mark the
     * current choice.
     */
    private var selectedTypeMapView: String = STANDARD
    /**
     * The items from the last marker response. It is cleared and refilled on the UI thread, and
     * addClusters turns each entry into a cluster item.
     */
    var geoMapIIMarkerItems: MutableList<GeoMapIIItemsEntity> = ArrayList()
    private lateinit var sharedPreference: SharedPreference
    /**
     * Name and id pairs from the filter response. jsonFetchGeoMapIIFilterItems appends to this
     * list without clearing it, and the search button passes it to the filter activity.
     */
    var geoMapIIFilterSelectedValueItems : MutableList<GeoMapIIFilterSelectedDataModel> = ArrayList()
    /**
     * Created only in onMapReady. The marker callback checks it for null to decide whether the map
     * can be drawn yet.
     */
    private var mClusterManager: ClusterManager<GeoMapIIClusterItem>? = null
    private var circle: Circle? = null
    private var polygon: Polygon? = null
    private var rectangle: Polygon? = null
    /**
     * Filled by drawCircleofGivenCordinates. That method's map click listener reads it afterwards.
     */
    lateinit var latLngArray: Array<LatLng>
    /**
     * True while a marker URL other than the default one is in use. Both error dialogs retry on
     * Yes only when this is false.
     */
    private var filterState: Boolean = false
    /**
     * Built in step with geoMapIIMarkerItems. It is never added to the map and serves only to
     * compute camera bounds for the marker fetch and the location fixes.
     */
    private val markerList: MutableList<MarkerOptions> = ArrayList()
    /**
     * The last filter URL received from the filter screen. Clearing the filter resets it to empty.
     */
    private var filterUrlIn: String = ""

    /**
     * Maps color names to hex strings. colorHashMap fills it in initView, before any marker
     * response can reach addClusters.
     */
    private val colorMap = HashMap<String, String>()
    /**
     * Rectangles drawn by drawRectangleofGivenCordinates. That method's click listener tests each
     * of them.
     */
    private val polygons = mutableListOf<Polygon>()

    /**
     * Set when the filter screen reports an inactive filter and the default URL is not chosen.
     * onResume then clears it and reloads the default markers.
     */
    private var resetOccurred = false

    /**
     * Handles the filter screen's result. All three extras are required, because the casts to
     * String throw on a missing extra. toBoolean gives true only for "true" in any letter case.
     * Example: active state "false" with a new marker URL first sets resetOccurred, then the else
     * branch clears it, starts the fetch and shows the banner, because filterState ends up true.
     */
    private val geoMapIIFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("GEOMAPII_FILTER_URL_PASS") as String
            val markerUrlString = intent.getStringExtra("GEOMAPII_FILTER_MARKER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("GEOMAPII_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()

            Timber.logMessage("TimberOut", "urlString     $urlString")
            Timber.logMessage("markerUrlString", "markerUrlString  $markerUrlString")
            Timber.logMessage("TimberOut", "filterActiveState     ${filterActiveState.toBoolean()}")
            if (filterState){
                Timber.logMessage("filterState is true ", "check why true ")
            }else{
                Timber.logMessage("filterState is false ", "check why false ")
                // This value survives only if the URL check below takes the same-URL branch.
                resetOccurred = true
            }

            // Matching the default marker URL means there is nothing to filter, so filterState is
            // forced back to false no matter what the active state said.
            if (markerUrlString == config.geoMapIIMarkersUrl(baseUrl)){
                    Timber.logMessage("urlString is same ", "no changes occured ")
                filterState =false
            }else{
                Timber.logMessage("urlString is not same ", "something changed")
                // The HUD is shown before the async task starts, and resetOccurred is cleared so
                // onResume does not load the default markers over the filtered ones.
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                resetOccurred = false
                DoAsync {
                    filterResponseTask(this@GeoMapIIMainActivity, markerUrlString)
                }
            }

            // The banner follows the final filterState, not the raw extra.
            if (filterState){
                filterModeViewShow()
            } else{
                filterModeViewHide()
            }

        }
    }

    /**
     * The order matters here. The receiver is registered first so no filter result is missed. The
     * tint is stored globally before initView parses it. The HUD is shown before the first marker
     * fetch, which dismisses it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_main_activity)
        NotificationCenter.addObserver(this, NotificationType.GeoMapIIFilterUrlPass, geoMapIIFilterResponseReceiver)

        // DASHBOARD_ITEM is required. The non-null cast throws if the extra is missing or null.
        val tempDashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${javaClass.name}")
        this.dashboardItem = tempDashboardItem
        // For a microsite item, baseUrl stays empty unless a submodule item supplies one below.
        if(tempDashboardItem.microsite){
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        }else{
            this.baseUrl = "${tempDashboardItem.url}"
        }

        val tempDashboardSubItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity? ?: null
        // When a submodule item is present, its URL overrides the one from the dashboard item.
        if(tempDashboardSubItem != null){
            this.dashboardSubSingleItem = tempDashboardSubItem
            this.baseUrl = "${tempDashboardSubItem.url}"
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${tempDashboardSubItem.navTitle}${javaClass.name}")
        }else{
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${javaClass.name}")
        }

        val tempDashboardMicroSiteItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity? ?: null
        // With a microsite item but no submodule item, navigationTitle stays "" and the toolbar
        // shows an empty title.
        if(tempDashboardMicroSiteItem != null){
            this.dashboardMicrositeItem = tempDashboardMicroSiteItem
            if (tempDashboardSubItem!=null){
                this.navigationTitle = tempDashboardSubItem!!.navTitle
                this.baseUrl = "${tempDashboardSubItem!!.url}"
                }
            Timber.logMessage("MicrositeItemFD", "${tempDashboardMicroSiteItem!!.title}${javaClass.name}")
        }else{
            // Reached only without a microsite item. dashboardItem was assigned from the required
            // extra above.
            this.navigationTitle = this!!.dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
        }
        Timber.logMessage("baseUrl", "$baseUrl ${javaClass.name}")

        sharedPreference = SharedPreference(this)

        progressLoadingView()

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
        // initView parses this value straight away.
        GlobalApplication.geomapTwoTintColor = tintString()
        initView()
    }

    /**
     * initMap is asynchronous, so onMapReady may run before or after the marker response. Both
     * orders work: the response returns early without a cluster manager, and onMapReady draws any
     * items it finds already stored. colorHashMap runs before either of them.
     */
    private fun initView() {
        filterActiveTitle = findViewById(R.id.geo_map_ii_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.geo_map_ii_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.geo_map_ii_filter_active_mode_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.geo_map_ii_map_type_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_ii_map_find_me_button_imageView)
        mainCoordinatorLayout = findViewById(R.id.geo_map_ii_main_top_coordinator_layout)
        searchIconImageView  = findViewById(R.id.geo_map_ii_toolbar_search_imageView)


        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))

        // The search button stays gray and disabled until the filter fetch has filled
        // geoMapIIFilterSelectedValueItems. The filter activity therefore never opens with a
        // half-built list.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false

        mLocationRequest = LocationRequest()
        toolBarView()
        colorHashMap()
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")

            // The dialog gets its titles and window position from MainConfig, plus the current
            // selection. The "dialog" tag is the one dismissMapTypeDialog looks for.
            val mapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle ,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY)
            // Any exception from show is caught and logged, so the screen stays open.
            try {
                mapViewTypeCustomDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception){
                Timber.logMessage("e", "${e.printStackTrace()}")
            }
        }

        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            // The location button always goes through the permission check. getMyLocation runs
            // only once both permissions are granted.
            getLocationPermission()
        }

        // The state is reset before clearFilterTask runs. If that task then reaches the error
        // dialog, its Yes branch sees filterState false and reloads the default markers.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "geoMapII clearFilterMode")

            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            // Removes the stored filter model from default SharedPreferences. The search text is
            // removed from the app's own SharedPreference store.
            clearFilterArray()
            sharedPreference.removeValue("GEOMAPII_SEARCH_TEXT")
            filterState =false
            filterUrlIn =""
            resetOccurred = false
            DoAsync {
                clearFilterTask(this)
            }
        }

        // The first load uses the default marker URL built from baseUrl. The banner starts hidden
        // because no filter is active yet.
        jsonFetchMarkerItems(config.geoMapIIMarkersUrl(baseUrl))
        jsonFetchGeoMapIIFilterItems()
        filterModeViewHide()
    }

    /**
     * Priority order: the submodule tint, then the dashboard tint, then AppConfig's default hex.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem!=null){
            "${dashboardSubSingleItem!!.subTintcolor}"
        }else if (dashboardItem!=null){
            "${dashboardItem!!.tintcolor}"
        }else{
            AppConfig().defaultTintColorHex
        }
    }


    /**
     * Sets the toolbar as the action bar, turns on the up arrow, colors the title black at 18 and
     * tints the up arrow. It also wires the search button that opens the filter screen.
     */
    private fun toolBarView() {
        val toolbar = findViewById<View>(R.id.geo_map_ii_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val actionBars = supportActionBar
        if (actionBars != null) {
            setSupportActionBar(toolbar) //it my be repetative
            actionBars.setDisplayHomeAsUpEnabled(true)
            actionBars.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBars.title = navigationTitle
            // Expects the toolbar's child at index 1 to be the title TextView. Any other view type
            // there makes this cast throw ClassCastException.
            val textView = toolbar.getChildAt(1) as TextView
            textView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        //Back button color
        val upArrow: Drawable? = toolbar.navigationIcon
        if (upArrow != null) {
            // UP arrow
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // Wired here but disabled until the filter fetch succeeds.
        searchIconImageView.setOnClickListener {
            runOnUiThread {
                val geoMapIIFilterActivity = Intent(this, GeoMapIIFilterActivity::class.java)
                // The list goes in as a Serializable extra, together with the dashboard item and
                // baseUrl. The filter screen needs baseUrl to build its own URLs.
                geoMapIIFilterActivity.putExtra(GEOMAPII_FILTER_ITEMS, geoMapIIFilterSelectedValueItems as Serializable)
                geoMapIIFilterActivity.putExtra(GEOMAPII_FILTER_DASHBOARD_ITEM, dashboardItem  as Serializable)
                geoMapIIFilterActivity.putExtra(GEOMAPII_FILTER_BASE_URL, baseUrl)
                startActivity(geoMapIIFilterActivity)
                // Slides the filter screen up while this screen stays in place.
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
            }
        }
    }

    /**
     * addClusters matches names exactly. Example: "green" gives "#008000", while "Green" or any
     * unknown name gives no hex at all.
     */
    private fun colorHashMap() {
        colorMap["blue"]  = "#0000FF"
        colorMap["blue-dark"]  = "#00008B"
        colorMap["cyan"]  = "#00FFFF"
        colorMap["red"]  = "#FF0000"
        colorMap["yellow"]  = "#FFFF00"
        colorMap["orange"]  = "#FFA500"
        colorMap["orange-dark"]  = "#FF4500"
        colorMap["green-dark"]  = "#006400"
        colorMap["green"]  = "#008000"
        colorMap["green-light"]  = "#98FB98"
        colorMap["purple"]  = "#800080"
        colorMap["violet"]  = "#4B0082"
        colorMap["pink"]  = "#FFC0CB"
        colorMap["black"]  = "#000000"
        colorMap["white"]  = "#FFFFFF"
    }

    /**
     * The location arrives in LatLng.toString form. helper.userLocationReturn must return at least
     * two parts that parse as doubles; a null result throws at the !!. The old keys are removed
     * before saving, and the flag is written last.
     */
    private fun locationSavedTrue(location:String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", location)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true

        val latLong = helper.userLocationReturn(location)
        val latitude = latLong!![0]
        val longitude = latLong[1]
        GlobalApplication.userLatitude = latitude.toDouble()
        GlobalApplication.userLongitude = longitude.toDouble()
    }

    /**
     * Clears the stored location to "" and the flag to "false". The global coordinates are reset
     * to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false

        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * Up navigation in the action bar behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Loads markers from markerUrl and redraws them. The dispatch group is entered once and left
     * only after a parsed, non-HTML response; its notify then dismisses the HUD. Example: a
     * response with 3 items clears both lists, adds 3 entries to each and, once the map is ready,
     * fits the camera to those 3 positions. An empty item list shows the no-markers snackbar
     * instead.
     */
    fun jsonFetchMarkerItems(markerUrl: String) {
        Timber.logMessage("jsonFetchMarker log", "$markerUrl ")
        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()

        val request= Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(markerUrl)
            .build()
        try {
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {

                    // OkHttp runs this callback on a background thread. The body is read here
                    // once, as a whole string.
                    val body = response.body
                    if (body != null) {
                        val jsonString = body.string()
                        if (jsonString != null) {
                            val gson = GsonBuilder().create()

                            if (gson != null) {
                                try {
                                    // A body that starts with "<" is taken as a server error page
                                    // rather than JSON.
                                    if (jsonString.startsWith("<")) {
                                        config.showCustomDialogForServerError(this@GeoMapIIMainActivity)
                                    } else {
                                        // A null parse result returns without leave(), so this
                                        // call never reaches the notify dismiss.
                                        val jsonItems = gson.fromJson(jsonString, GeoMapIIDataModel::class.java) ?: return


                                        // Both lists are cleared before refilling, so a filtered
                                        // or repeated fetch replaces the previous markers instead
                                        // of appending to them. OkHttp runs this callback off
                                        // the main thread, so the lists and the map are touched
                                        // only inside runOnUiThread.
                                        runOnUiThread {
                                        geoMapIIMarkerItems.clear()
                                        markerList.clear()
                                        var i=0
                                        while (i < jsonItems.itemsEntity.count()) {
                                            // Store each marker item in the list
                                            geoMapIIMarkerItems.add(jsonItems.itemsEntity[i])
                                            Timber.logMessage("TimberOut", "geoMapI location    ${geoMapIIMarkerItems.size}")
                                            Timber.logMessage("TimberOut", "markers    ${geoMapIIMarkerItems[i].bezeichnung}")
                                            // i is raised before the coordinate reads, so i-1
                                            // below means the item just added. Example: the first
                                            // pass adds item 0, i becomes 1, and the coordinates
                                            // come from index 0. Each item needs at least one
                                            // coordsEntity, or the index read throws.
                                            i++


                                            val latitude = geoMapIIMarkerItems[i-1].data.coordsEntity[0].lat
                                            val longitude = geoMapIIMarkerItems[i-1].data.coordsEntity[0].lng

                                            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
                                            val markerOptions =
                                                MarkerOptions().position(latLng).title(geoMapIIMarkerItems[i - 1].bezeichnung)
                                            markerList.add(markerOptions)
                                        }
                                            // mClusterManager is set only in onMapReady; until
                                            // then onMapReady draws the stored items.
                                            if (mClusterManager == null) return@runOnUiThread
                                            // Installs the renderer again and rebuilds the cluster
                                            // items from the refreshed geoMapIIMarkerItems.
                                            setUpClusterManager()
                                            if (markerList.isNotEmpty()) {
                                                val builder = LatLngBounds.builder()

                                                for (marker in markerList) {
                                                    builder.include(marker.position)
                                                }


                                                val bounds = builder.build()
                                                // The second argument of newLatLngBounds is padding
                                                // in pixels around the bounds.
                                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, mainConfig.defaultMapPinsZoomLevel)

                                                mMap!!.moveCamera(cu)
                                            } else {
                                                noMoreItemsSnackBar()
                                            }
                                        }


                                        // Runs right after the UI block is posted, not after that
                                        // block has finished.
                                        dispatchGroup.leave()

                                    }

                                } catch (e: JSONException) {
                                    // A JSONException is only logged. Gson's JsonSyntaxException
                                    // and an IllegalStateException both open the retry dialog.
                                    e.printStackTrace()
                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                    showInternetErrorDialog()
                                } catch (e: JsonSyntaxException) {
                                    e.printStackTrace()
                                    showInternetErrorDialog()
                                }

                            }
                        }
                    }
                }

                // Network failures open the retry dialog. That dialog reloads only the default
                // URL, and only when no filter is active.
                override fun onFailure(call:Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                }
            })
        } catch (e: IllegalStateException) {

        }
        // The block runs once every enter has been matched by a leave. A HUD must exist by then;
        // progressLoadingView in onCreate creates the first one.
        dispatchGroup.notify {
            hud!!.dismiss()


        }
    }

    /**
     * Loads the filter options from baseUrl. Each item adds one name and id pair to
     * geoMapIIFilterSelectedValueItems, on the OkHttp thread. Only after that loop does the UI
     * thread tint and enable the search button. HTML bodies show the server error dialog, and
     * parse failures show the filter retry dialog.
     */
    private fun jsonFetchGeoMapIIFilterItems() {

        val urlString: String = config.geoMapIIFilterUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchGeoMapIFilterItems  $urlString")
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(urlString)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body =response.body

                if (body != null) {
                    val jsonString = body.string()
                    if (jsonString != null) {

                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {

                                if (jsonString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@GeoMapIIMainActivity)
                                } else {

                                    // A null parse result returns, and the search button stays
                                    // disabled.
                                    val geoMapIIFilterDataModel =
                                        gson.fromJson(jsonString, GeoMapIIFilterDataModel::class.java)
                                            ?: return

                                    var i=0
                                    while (i < geoMapIIFilterDataModel.itemsEntity.count()) {

                                        geoMapIIFilterSelectedValueItems.add(
                                            GeoMapIIFilterSelectedDataModel(
                                                geoMapIIFilterDataModel.itemsEntity[i].bezeichnung,
                                                geoMapIIFilterDataModel.itemsEntity[i].id)
                                        )
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.geoMapIFilterItems" + geoMapIIFilterDataModel.itemsEntity[i].bezeichnung
                                        )
                                        i++
                                    }

                                    // View changes must run on the main thread. The list is
                                    // complete before this block is posted.
                                    runOnUiThread {
                                        Timber.logMessage("TimberOut", "config.geoMapIFilterSelectedValueItems ${geoMapIIFilterSelectedValueItems.size}")
                                        searchIconImageView.setColorFilter(
                                            Color.parseColor(GlobalApplication.geomapTwoTintColor)
                                        )
                                        searchIconImageView.isEnabled = true
                                    }

                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                showInternetErrorForFilterDialog()
                            } catch (e: JsonSyntaxException) {
                                e.printStackTrace()
                                showInternetErrorForFilterDialog()
                            }
                        }

                    }
                }

            }

            override fun onFailure(call:Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorForFilterDialog()
            }
        })


    }



    /**
     * Shows a cancellable spinner that dims the screen by half, and replaces the stored HUD
     * reference.
     */
    private fun progressLoadingView() {
        this.hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show()
    }

    /**
     * Empties the title and sets the button height to 0 before hiding the banner. The banner
     * layout gets the fixed value -10 and is then set to GONE.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()

        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()

        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * Heights are layout params in pixels: 95 for the button and 120 for the banner. The button
     * turns transparent, replacing the tint set in initView.
     */
    private fun filterModeViewShow(){

        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()

        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()

        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    /**
     * Shows a two-button retry dialog for the filter fetch. The listener is attached after show,
     * so it is in place before the user can tap. Yes fetches the options again only when no filter
     * is active. No just dismisses the current HUD.
     */
    private fun showInternetErrorForFilterDialog() {
        val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception){
            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState){

                    // The earlier entries stay in the list, and this fetch appends the new
                    // response after them.
                    jsonFetchGeoMapIIFilterItems()
                }

            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")

                runOnUiThread {
                    this@GeoMapIIMainActivity.hud?.dismiss()
                }
            }

        })
    }

    /**
     * Shows the retry dialog for the marker fetch. Yes reloads the default marker URL only when
     * filterState is false; with an active filter, Yes does nothing here. No dismisses the current
     * HUD.
     */
    private fun showInternetErrorDialog() {
        val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception){
            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState){

                    val markerUrlString: String = config.geoMapIIMarkersUrl(baseUrl)
                    jsonFetchMarkerItems(markerUrlString)

                }

            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")

                runOnUiThread {
                    this@GeoMapIIMainActivity.hud?.dismiss()
                }
            }

        })
    }

    /**
     * Tells the user the response held no markers. The message is limited to one line and the
     * action label is empty.
     */
    private fun noMoreItemsSnackBar() {
        val snackbar = Snackbar.make(mainCoordinatorLayout, mainConfig.noMarkersMapSnackBarMessage,
            Snackbar.LENGTH_LONG).setAction("") {}
        val sbView = snackbar.view
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = 1
        snackbar.setCallback(object : Snackbar.Callback() {})
        snackbar.show()

    }


    /**
     * Handles each fix from the update callback. It saves the position, then builds bounds from
     * the user's point plus every marker in markerList, and animates the camera with 50 px
     * padding. With no markers, the bounds hold only the user's point.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " " + location)

            val latitude = location.latitude
            val longitude = location.longitude
            val mylatLng = LatLng(latitude, longitude)
            locationSavedTrue(mylatLng.toString())
            val builder = LatLngBounds.builder()
            builder.include(mylatLng)
            if (markerList.isNotEmpty()){
                for (marker in markerList) {
                    builder.include(marker.position)
                }
            }
            val bounds = builder.build()
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)

            mMap!!.animateCamera(cu)

    }

    /**
     * Needs mLocationPermissionsGranted and a ready map, because it uses mMap!!. It first asks for
     * the last known location. When there is none, it either shows the location-services dialog or
     * starts high-accuracy updates that stop after 10000 ms. A SecurityException from the location
     * calls is swallowed.
     */
    private fun getMyLocation() {

            try {
                if (mLocationPermissionsGranted) {

                    val location = mFusedLocationProviderClient!!.lastLocation
                    // Turns on the blue my-location dot. The built-in my-location button was
                    // switched off in onMapReady.
                    mMap!!.isMyLocationEnabled = true

                    location.addOnCompleteListener(this) { task ->
                        if (task.isSuccessful && task.result != null) {

                            val latitude = task.result!!.latitude
                            val longitude = task.result!!.longitude
                            val mylatLng = LatLng(latitude, longitude)
                            locationSavedTrue(mylatLng.toString())
                            val builder = LatLngBounds.builder()
                            builder.include(mylatLng)
                            if (markerList.isNotEmpty()){
                                for (marker in markerList) {
                                    builder.include(marker.position)
                                }
                            }
                            val bounds = builder.build()
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)

                            mMap!!.animateCamera(cu)

                        } else {
                            // canGetLocation false means location services are off, so the user
                            // gets a dialog instead of an update request.
                            if (!config.canGetLocation(this)) {
                                config.showCustomDialogForInnerLocation((this@GeoMapIIMainActivity))
                                Timber.logMessage("toast reform", "unable to get current location")

                            } else {
                                // Updates every 8000 ms, never faster than 6000 ms. The 10000 ms
                                // stop below leaves room for just over one regular interval.
                                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest.interval = 8000.toLong()
                                mLocationRequest.fastestInterval = 6000 .toLong()

                                val builder = LocationSettingsRequest.Builder()
                                builder.addLocationRequest(mLocationRequest)
                                val locationSettingsRequest = builder.build()

                                val settingsClient: SettingsClient = LocationServices.getSettingsClient(this)
                                // Starts a settings check whose result is never read. Updates are
                                // requested whatever that check finds.
                                settingsClient.checkLocationSettings(locationSettingsRequest)

                                mFusedLocationProviderClient!!.requestLocationUpdates(
                                    mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()!!
                                )
                                Timber.logMessage("result()", " " + mLocationPermissionsGranted)
                                val handler = Handler()
                                // Each run posts its own stop. Removing the same callback more
                                // than once is harmless for the fused client.
                                val r = Runnable { stopLocationUpdates() }
                                handler.postDelayed(r, 10000)
                            }
                        }
                    }
                }
            } catch (e: SecurityException) {

            }

    }

    /**
     * Needs the fused client created in initView. onDestroy also calls it.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Sends the latest location of each result into onLocationChanged.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * STANDARD is shown with MAP_TYPE_NORMAL.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    /**
     * SATELLITE uses the hybrid type, which adds road and place labels on top of the imagery.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }


    /**
     * Waits 50 ms, then dismisses the fragment shown under the "dialog" tag. The nullable cast
     * gives null when no such fragment exists, and then nothing happens.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        handler.postDelayed(
            {
            val frag = supportFragmentManager.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
            frag?.dismiss()
            },50)
    }

    /**
     * GROUNDS is shown with the terrain type.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * getMapAsync calls onMapReady later on the main thread. With no fragment under that id, the
     * map never loads.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFragment = supportFragmentManager.findFragmentById(R.id.geo_map_ii_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * Moves the camera to the configured default position and zoom, hides the compass and
     * my-location buttons, and adds 100 px of bottom padding. Then it creates the cluster manager.
     * Items that arrived before the map was ready are drawn at once.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap

        // Clear any old marker
        googleMap.clear()

        val zoomLevel = mainConfig.defaultMapZoomLevel
        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", "${mainConfig.defaultLatitude}")
        Timber.logMessage("defaultLongitude", "${mainConfig.defaultLongitude}")
        // defaultMapZoomLevel is nullable; a null value throws at the !!.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel!!))

        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0,0,0,100)
        googleMap.clear()
        // The manager is bound to this map. The marker callback checks for it before drawing.
        mClusterManager = ClusterManager(this, googleMap)
        if (geoMapIIMarkerItems.isNotEmpty()) setUpClusterManager()
    }

    /**
     * Reads point1 and point2 from the line object in the raw JSON and draws a blue polygon
     * through them. The second moveCamera, to point1 at zoom 8.5, replaces the framing of the
     * bounds just before it.
     */
    private fun drawLinesofTwoCordinates() {
        val markerCoordinates1 =
            readMarkerCoordinateFromRawResource(R.raw.new_json_file, "point1")
        val markerCoordinates2 =
            readMarkerCoordinateFromRawResource(R.raw.new_json_file, "point2")

        val polygonOptions = PolygonOptions()
            .add(markerCoordinates1)
            .add(markerCoordinates2)
            .strokeWidth(10F)
            .strokeColor(Color.BLUE)
            .fillColor(-0x7fffff01)

        polygon = mMap!!.addPolygon(polygonOptions)

        val builder = LatLngBounds.Builder()
        for (point in polygonOptions.points) {
            builder.include(point)
        }
        val bounds = builder.build()

        mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerCoordinates1!!, 8.5f))






    }
    /**
     * The "\\A" delimiter makes the whole resource a single token. The expected shape is line,
     * then markerName, then latitude and longitude. Any exception, including a missing key,
     * returns null.
     */
    private fun readMarkerCoordinateFromRawResource(resId: Int, markerName: String): LatLng? {
        try {
            val inputStream = resources.openRawResource(resId)
            val scanner = Scanner(inputStream).useDelimiter("\\A")
            val jsonString = if (scanner.hasNext()) scanner.next() else ""
            val json = JSONObject(jsonString)
            val line = json.getJSONObject("line")
            val marker = line.getJSONObject(markerName)
            val latitude = marker.getDouble("latitude")
            val longitude = marker.getDouble("longitude")
            return LatLng(latitude, longitude)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    /**
     * Fits bounds around all circle coordinates and draws a circle from their center to the
     * southwest corner. Example: points at (0,0) and (0,0.02) put the center at (0,0.01), giving a
     * radius of about 1113 m. It needs at least one coordinate, because LatLngBounds.Builder.build
     * throws IllegalStateException when nothing was included.
     */
    private fun drawCircleofGivenCordinates (){
        try {

            val circleOptions = CircleOptions()
            latLngArray = readCoordinatesFromRawResource(R.raw.new_json_file)
            val builder = LatLngBounds.Builder()
            for (latLng in latLngArray) {
                builder.include(latLng)
            }
            val bounds = builder.build()
            val center = bounds.center
            // distanceBetween writes the distance in meters into results[0].
            val results = FloatArray(1)
            Location.distanceBetween(
                center.latitude, center.longitude,
                bounds.southwest.latitude, bounds.southwest.longitude, results
            )
                val radius = results[0].toDouble()
            circleOptions
                .center(center)
                .radius(radius)
                .strokeWidth(2f)
                .strokeColor(Color.BLACK)
                .fillColor(0x30FF0000)
                circle = mMap?.addCircle(circleOptions)
        }catch (e: NullPointerException){
            Toast.makeText(this, "image is null", Toast.LENGTH_SHORT).show()
        }
        // Replaces any earlier map click listener, since GoogleMap keeps only one. The toast
        // appears once, for the first coordinate within 7400 m of the tap.
        mMap!!.setOnMapClickListener { point ->
            for (center in latLngArray) {
                if (SphericalUtil.computeDistanceBetween(point, center) <= 7400.0) {
                    Toast.makeText(this, "New York Circle Clicked", Toast.LENGTH_SHORT).show()
                    return@setOnMapClickListener
                }
            }
            }
        }
    /**
     * Reads four corners from the rectangle object, draws them as one polygon and keeps it in
     * polygons. The click listener then shows a toast when a tap lands inside any stored polygon.
     * A JSONException is logged, and the listener is installed either way.
     */
    private fun drawRectangleofGivenCordinates() {
        try {
        val jsonString = loadJSONFromRawResource(R.raw.new_json_file)
        val jsonObject = JSONObject(jsonString)

        val corner1JsonObject = jsonObject.getJSONObject("rectangle").getJSONObject("corner1")
        val latLng1 = getLatLngFromJsonObject(corner1JsonObject)

        val corner2JsonObject = jsonObject.getJSONObject("rectangle").getJSONObject("corner2")
        val latLng2 = getLatLngFromJsonObject(corner2JsonObject)

        val corner3JsonObject = jsonObject.getJSONObject("rectangle").getJSONObject("corner3")
        val latLng3 = getLatLngFromJsonObject(corner3JsonObject)

        val corner4JsonObject = jsonObject.getJSONObject("rectangle").getJSONObject("corner4")
        val latLng4 = getLatLngFromJsonObject(corner4JsonObject)


        val polygonOptions = PolygonOptions()
            .add(latLng1, latLng2, latLng3, latLng4)
            .strokeWidth(10F)
            .strokeColor(Color.BLUE)
            .fillColor(-0x7fffff01)

        rectangle = mMap!!.addPolygon(polygonOptions)

        polygons.add(rectangle!!)

        // The midpoint of corners 1 and 3, which lie on opposite corners when listed in order
        // around the shape.
        val centerLat = (latLng1.latitude + latLng3.latitude) / 2
        val centerLng = (latLng1.longitude + latLng3.longitude) / 2
        val centerLatLng = LatLng(centerLat, centerLng)

        }catch (e : JSONException) {
            e.printStackTrace()
    }

        mMap!!.setOnMapClickListener { tappedPoint ->
            for (polygon in polygons) {
                if (isPointInPolygon(tappedPoint, polygon)) {
                    Toast.makeText(applicationContext, "Rectangle Clicked!", Toast.LENGTH_SHORT).show()
                    break
                }
            }
        }

    }
    /**
     * Even-odd ray casting that treats latitude and longitude as flat coordinates. Every edge that
     * straddles the tap's latitude, with its crossing east of the tap, flips the result. Example:
     * a square (0,0),(0,2),(2,2),(2,0) with a tap at (1,1). Only the edge from (2,2) to (0,2)
     * crosses east of the tap, so the result is true.
     */
    private fun isPointInPolygon(tap: LatLng, polygon: Polygon): Boolean {
        val vertices = polygon.points
        val count = vertices.size
        var isInside = false

        var j = count - 1
        for (i in 0 until count) {
            // The division runs only when the two latitudes differ, so its denominator is never
            // zero.
            if ((vertices[i].latitude > tap.latitude) != (vertices[j].latitude > tap.latitude) &&
                tap.longitude < (vertices[j].longitude - vertices[i].longitude) * (tap.latitude - vertices[i].latitude) /
                (vertices[j].latitude - vertices[i].latitude) + vertices[i].longitude
            ) {
                isInside = !isInside
            }
            j = i
        }

        return isInside
    }
    /**
     * getDouble throws JSONException when a key is missing or not numeric.
     */
    private fun getLatLngFromJsonObject(jsonObject: JSONObject): LatLng {
        val latitude = jsonObject.getDouble("latitude")
        val longitude = jsonObject.getDouble("longitude")
        return LatLng(latitude, longitude)
    }
    /**
     * Returns null when opening or reading throws, and "" for an empty resource.
     */
    private fun loadJSONFromRawResource(resId: Int): String? {
        var jsonString: String? = null
        try {
            val inputStream = resources.openRawResource(resId)
            val scanner = Scanner(inputStream).useDelimiter("\\A")
            jsonString = if (scanner.hasNext()) scanner.next() else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonString

    }

    /**
     * Shows a short toast with a fixed text.
     */
    override fun onMapClick(point: LatLng) {
        Toast.makeText(this, "stepasbhh", Toast.LENGTH_SHORT).show()
    }
    /**
     * Reads circle.coordinates into LatLng values. On a JSONException, the points read before the
     * failure are kept and returned.
     */
    private fun readCoordinatesFromRawResource(resId: Int): Array<LatLng> {
        val coordinatesList = ArrayList<LatLng>()

        try {
            val inputStream = resources.openRawResource(resId)
            val scanner = Scanner(inputStream).useDelimiter("\\A")
            val jsonString = if (scanner.hasNext()) scanner.next() else ""

            val jsonObject = JSONObject(jsonString)
            val circleObject = jsonObject.getJSONObject("circle")
            val coordinatesArray: JSONArray = circleObject.getJSONArray("coordinates")

            for (i in 0 until coordinatesArray.length()) {
                val coordinateObject = coordinatesArray.getJSONObject(i)
                val latitude = coordinateObject.getDouble("latitude")
                val longitude = coordinateObject.getDouble("longitude")
                val coordinate = LatLng(latitude, longitude)
                coordinatesList.add(coordinate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return coordinatesList.toTypedArray()
    }
    /**
     * Needs both mMap and mClusterManager, which onMapReady sets. The renderer gets all three
     * dashboard entities. Camera-idle and marker-click events go to the manager so it can regroup
     * and handle taps. cluster() recomputes the groups after the items are replaced.
     */
    private fun setUpClusterManager() {

        mClusterManager!!.renderer = GeoMapIIClusterRenderer(
            this,
            mMap!!,
            mClusterManager!!,
            dashboardItem,
            dashboardMicrositeItem,
            dashboardSubSingleItem
        )
        addClusters()
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()
    }


    /**
     * Replaces every cluster item with one per entry in geoMapIIMarkerItems. Dashes in the icon
     * name become underscores, so "parking-lot" becomes "parking_lot". The color name becomes hex,
     * or "" when it is unknown. The snippet packs the popup URL, icon and hex together, joined by
     * a fixed separator.
     */
    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (marker in geoMapIIMarkerItems) {
            var tempIcon = marker.icon.icon
            Timber.logMessage("tempIconMainActivityuGeoMap2", tempIcon)
            if (tempIcon.contains("-")) {
                Timber.logMessage("TimberOut", "tempIcon.contains")
                tempIcon    =   tempIcon.replace("-", "_")
            }
            // getting color
            val color = marker.icon.farbe

            // Look up the hex value for the marker's color name
            var colorHex = ""
            for ((key, value) in colorMap) {
                if (key==color){
                    Timber.logMessage("colorHex", value)
                    colorHex = value
                }
            }
            val snippetIcon = marker.urlPopUp + "\u00c4\u00dc" + tempIcon + "\u00c4\u00dc" + colorHex
            val clusterItem = GeoMapIIClusterItem(marker.bezeichnung,
                LatLng(marker.data.coordsEntity[0].lat, marker.data.coordsEntity[0].lng),
                snippetIcon)

            mClusterManager!!.addItem(clusterItem)
        }
    }

    /**
     * Both fine and coarse location must be granted before getMyLocation runs. Otherwise the
     * explanation dialog opens, and only its Yes button requests the permissions.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * Explains why location is needed. Yes requests both permissions under
     * LOCATION_PERMISSION_REQUEST_CODE, and the answer arrives in onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo, 2)
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception){
            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val permissions = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                ActivityCompat.requestPermissions(this@GeoMapIIMainActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)


            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }

        })
    }

    /**
     * Only grantResults[0], the fine permission, decides the outcome. When it is granted, the
     * location lookup runs. Otherwise the saved location is cleared and each permission is checked
     * again. A permission that is not granted and has no rationale to show counts as permanently
     * denied, and the snackbar then offers to open the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {

                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true

                        getMyLocation()

                        runOnUiThread {
                            Handler().postDelayed({
                            }, 700)
                        }
                    } else {

                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var someForeverDenied = false
                            for (permission in permissions) {
                                // A rationale is shown when the user denied the permission without
                                // blocking further requests.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    // user rejected the permission
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                        // Permission is permanently denied.
                                        someForeverDenied = true
                                        Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                        locationSavedFalse()
                                    } else {
                                        Timber.logMessage("TimberOut", "allowed  $permission")
                                    }
                                }
                            }
                            if (someForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // will navigate to the application's settings screen for the user to enable the permission manually
                                val snackbar = Snackbar.make(mainCoordinatorLayout, mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG).setAction(mainConfig.snackbarLocationBtnTitle
                                ) {
                                    // onResume checks this flag after the settings screen closes
                                    // and tests the permissions again.
                                    goToSettingsFlag = true
                                    val i = Intent()
                                    i.action = Intent.ACTION_VIEW
                                    // This second assignment replaces ACTION_VIEW, so the intent
                                    // opens this package's app details screen.
                                    i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    i.data = Uri.parse("package:$packageName")
                                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    startActivity(i)
                                }
                                val sbView = snackbar.view
                                val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                textView.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(object : Snackbar.Callback() {})
                                snackbar.show()
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Runs three independent checks. The global settings flag, which must not be null, triggers a
     * location lookup after 900 ms if services are on. resetOccurred reloads the default markers
     * under a new HUD. goToSettingsFlag tests the permissions again after a visit to the settings
     * screen.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, geoMapII")

        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                    Handler().postDelayed({ getMyLocation() }, 900)
            }
        }

        if (resetOccurred){
            resetOccurred = false
            progressLoadingView()
            DoAsync {
                val markerUrlString: String = config.geoMapIIMarkersUrl(baseUrl)
                jsonFetchMarkerItems(markerUrlString)
            }
        }

        if (goToSettingsFlag) {

            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()


                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }


    }


    /**
     * apply writes the removal asynchronously.
     */
    private fun clearFilterArray() {
        val settings = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = settings.edit()
        editor.remove("GEOMAPII_FILTER_MODEL_ITEMS")
        editor.apply()

    }

    /**
     * The saved filter model and search text are removed, so the next visit starts unfiltered.
     * Unregistering the receiver stops later broadcasts from reaching this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "geoMapII main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("GEOMAPII_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, geoMapIIFilterResponseReceiver)
        sharedPreference.removeValue("GEOMAPII_SEARCH_TEXT")
            stopLocationUpdates()
    }

    /**
     * The permission names, the request code matched in onRequestPermissionsResult, the intent
     * extra keys for the filter screen and the map type values kept in selectedTypeMapView.
     */
    companion object {
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234

        const val GEOMAPII_ITEM = "GEOMAPII_ITEM"
        const val GEOMAPII_FILTER_ITEMS = "GEOMAPII_FILTER_ITEMS"
        /**
         * The filter screen must read this extra through the constant, because the string value is
         * spelled differently from the constant name.
         */
        const val GEOMAPII_FILTER_DASHBOARD_ITEM = "GEOMAPI_FILTER_DASHBOARD_ITEM"
        const val GEOMAPII_FILTER_BASE_URL = "GEOMAPII_FILTER_BASE_URL"

        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }
}
