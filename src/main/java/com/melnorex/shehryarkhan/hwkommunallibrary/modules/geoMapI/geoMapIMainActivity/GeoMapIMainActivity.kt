/*
 * Shows a map of markers loaded as JSON for one dashboard entry, with clustering, a map-type
 * dialog, a filter screen and a find-me button. onCreate reads the dashboard entities from the
 * intent to choose baseUrl, the toolbar title and the tint colour. initView then wires the views,
 * requests the map asynchronously and starts two OkHttp fetches, one for markers and one for
 * filter values. Marker responses refill geoMapIMarkerItems and markerList on the UI thread and
 * are clustered once onMapReady has created the ClusterManager. Filter changes arrive through a
 * NotificationCenter receiver that refetches markers and shows or hides the active-filter bar,
 * while location results are stored in SharedPreference and GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem.GeoMapIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem.GeoMapIClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map requested in initMap, and the
 * dialog listener so that the three map-type choices come back as onStandardClicked,
 * onSatelliteClicked and onGroundsClicked.
 */
class GeoMapIMainActivity : BaseActivityOrientation(), OnMapReadyCallback,MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener  {
    /**
     * Progress overlay. progressLoadingView replaces this reference each time it runs. It is
     * dismissed in the notify block of jsonFetchMarkerItems or by the No button of an error
     * dialog.
     */
    private var hud: KProgressHUD? = null
    private val mainConfig = MainConfig()
    internal val config = AppConfig()
    /**
     * Null until onMapReady runs. jsonFetchMarkerItems checks it to decide whether markers can be
     * drawn at once or must wait for onMapReady.
     */
    private var mClusterManager: ClusterManager<GeoMapIClusterItem>? = null
    /**
     * Set only in onMapReady. The map-type callbacks, setUpClusterManager and the location code
     * use it with !!, so they depend on the map being ready.
     */
    private var mMap:GoogleMap?=null
    private val helper= HelperDate()
    private var filterActiveTitle: TextView? = null
    private var mapTypeMenuIconImageView: ImageView? = null
    private var mapUserLocationIconImageView:ImageView? = null
    private var clearFilterMode: Button? = null
    private var activeFilterModeLayoutMain: RelativeLayout? = null
    private lateinit var sharedPreference: SharedPreference
    private lateinit var searchIconImageView: ImageButton
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Gate for getMyLocation, which does nothing while this is false. It is set to true by
     * getLocationPermission, by onResume after a return from settings, and by
     * onRequestPermissionsResult.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Shared by both fetches. Connect and write time out after 10 s and reads after 30 s, and
     * connection failures are retried.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val newRequest = chain.request().newBuilder()
            // header() replaces any header with the same name, so the X-App-Version that the
            // request builders also add ends up with a single value.
            newRequest.header("X-App-Version",MainConfig().appFrameVersion)
            chain.proceed(newRequest.build())
        }
        .build()
    /**
     * Required entity from the DASHBOARD_ITEM extra. It supplies baseUrl when it is not a
     * microsite, the fallback title and the fallback tint, and it is handed to the renderer and to
     * the filter screen.
     */
    private  var dashboardItem: DashboardEntity?=null
    /**
     * Set only when the DASHBOARD_MICROSITE_ITEM extra is present. It decides where the title is
     * taken from and is passed to the cluster renderer.
     */
    private  var dashboardMicrositeItem: MicrositelayoutEntity?=null
    /**
     * Optional submodule from DASHBOARD_SUB_SINGLE_ITEM. When present, its url and tint take
     * priority over the dashboard item.
     */
    private  var dashboardSubSingleItem: SubmodulesEntity?=null
    /**
     * Root from which config builds the marker URL and the filter URL. It stays empty if the
     * dashboard item is a microsite and no submodule extra arrives.
     */
    var baseUrl = ""
    private var navigationTitle: String? = ""
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * True while the shown markers come from a filtered URL. The receiver sets it and the clear
     * button resets it. The Yes button of both error dialogs retries only while it is false.
     */
    private var filterState = false
    /**
     * Set by the receiver when the filter screen reports an inactive state. onResume then
     * refetches the unfiltered markers and clears it.
     */
    private var resetOccurred = false
    /**
     * One of STANDARD, SATELLITE or GROUNDS. It is passed to MapViewTypeCustomDialog.newInstance
     * each time the dialog opens.
     */
    private  var selectedTypeMapView = STANDARD

    /**
     * Items from the latest marker response, replaced as a whole on each fetch. addClusters builds
     * the cluster items from this list.
     */
    var geoMapIMarkerItems = mutableListOf<GeoMapIItemsEntity>()
    /**
     * Filter values from the filter endpoint. New ones are appended, never cleared, and the list
     * is sent as Serializable to GeoMapIFilterActivity.
     */
    var geoMapIFilterSelectedValueItems = mutableListOf<GeoMapIFilterSelectedDataModel>()
    /**
     * Positions of items that have data. They are used only for camera bounds, both after a fetch
     * and when the user's location is shown.
     */
    private val markerList = mutableListOf<MarkerOptions>()

    /**
     * Attached to the empty-result snackbar and only logs when it is shown and dismissed.
     */
    internal class NoMoreItemsSnackbarCallback : Snackbar.Callback() {

        override fun onShown(sb: Snackbar?) {
            super.onShown(sb)
            Timber.logMessage("TimberOut", "SnackBar Shown")
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            Timber.logMessage("SnackBar", event.toString())
        }
    }
    /**
     * Records the choice so that the next dialog receives it, then sets the map type. mMap!!
     * throws if the map is not ready yet.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    /**
     * SATELLITE is shown as MAP_TYPE_HYBRID, which is satellite imagery with labels.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Looks up the dialog by the tag "dialog" that initView uses to show it, and dismisses it 50
     * ms later. If the dialog is already gone the lookup returns null and nothing happens.
     * Handler() binds to the Looper of the calling thread.
     */
    private fun dismissMapTypeDialog(){
        val handler = Handler()
        handler.postDelayed({
            val dialog = supportFragmentManager!!.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
            if (dialog != null) {
                dialog.dismiss()
            }
        }, 50)
    }
    /**
     * GROUNDS is shown as MAP_TYPE_TERRAIN.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }


    /**
     * Attached to the never-ask-again snackbar in onRequestPermissionsResult. It only logs.
     */
    private class  PermissionSnackbarCallback : Snackbar.Callback() {

        override fun onShown(sb: Snackbar?) {
            super.onShown(sb)
            Timber.logMessage("TimberOut", "SnackBar Shown")
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            Timber.logMessage("SnackBar", event.toString())
        }
    }
    /**
     * Set when the user taps the snackbar action that opens the app settings. onResume consumes it
     * once and re-checks both location permissions.
     */
    private var goToSettingsFlag = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_main_activity)

        // Registered before any fetch starts so that filter results from GeoMapIFilterActivity
        // reach this activity. onDestroy removes it.
        NotificationCenter.addObserver(this, NotificationType.GeoMapIFilterUrlPass, geoMapIFilterResponseReceiver)

        // The DASHBOARD_ITEM extra is a precondition. If it is missing, the cast of null to
        // DashboardEntity throws and the activity cannot start.
        val dashboardItemExtra = this.intent!!.extras!!.get("DASHBOARD_ITEM")
        var mDashboardItem = dashboardItemExtra as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", baseUrl +" "+javaClass.name)

        dashboardItem = mDashboardItem
        // For a microsite, baseUrl is left empty here and must come from the submodule extra
        // below. A null microsite flag throws through !!.
        if(dashboardItem!!.microsite!!){
            Timber.logMessage("baseUrl must be from Submodule"  , javaClass.name)
        }else{
            baseUrl=  dashboardItem!!.url.toString()
        }
        // If this extra is present, its url overrides baseUrl whatever the microsite flag says.
        val dashboardSubSingleItemExtra = this.intent!!.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM")

        if(dashboardSubSingleItemExtra!=null){
            var mDashboardSubSingleItem = dashboardSubSingleItemExtra as SubmodulesEntity
            dashboardSubSingleItem = mDashboardSubSingleItem
            baseUrl = dashboardSubSingleItem!!.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}"+javaClass.name)

        }else{
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" +javaClass.name)

        }
        // The title source depends on the microsite extra. With the extra and a submodule, the
        // submodule's navTitle is used. With the extra but no submodule, navigationTitle stays "".
        // Without the extra, the dashboard item's navTitle is used.
        val dashboardMicrositeItemExtra = this.intent!!.extras!!.get("DASHBOARD_MICROSITE_ITEM")
        if(dashboardMicrositeItemExtra!=null){
            var mDashboardMicrositeItem = dashboardMicrositeItemExtra as MicrositelayoutEntity
            dashboardMicrositeItem = mDashboardMicrositeItem
            if(dashboardSubSingleItem!=null){
                navigationTitle =   dashboardSubSingleItem!!.navTitle
                baseUrl = dashboardSubSingleItem!!.url.toString()
            }
            Timber.logMessage("MicrositeItemFD" , "${dashboardMicrositeItem!!.title}${javaClass.name}")

        }else{
            navigationTitle =   dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+javaClass.name)

        }
        Timber.logMessage("baseUrl",baseUrl  +" "+javaClass.name)


        // Must be set before initView wires the clear button, and before onDestroy uses it.
        sharedPreference = SharedPreference(this)
        // This first HUD covers the initial marker fetch and is dismissed in its notify block.
        progressLoadingView()

        // Must come after all entities are read, because tintString depends on them. Must come
        // before initView, because initView and toolBarView parse this colour.
        GlobalApplication.geomapOneTintColor = tintString()
        initView()
    }


    /**
     * Binds the views, tints them, sets up the toolbar and the map, attaches the button listeners
     * and starts the first two fetches. Ends with the filter bar collapsed.
     */
    private fun initView() {
        filterActiveTitle = findViewById(R.id.geo_map_i_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.geo_map_i_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.geo_map_i_filter_active_mode_relativeLayout)

        mapTypeMenuIconImageView = findViewById(R.id.geo_map_i_map_type_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_i_map_find_me_button_imageView)
        mainCoordinatorLayout = findViewById(R.id.geo_map_i_main_top_coordinator_layout)

        searchIconImageView = findViewById(R.id.geo_map_i_toolbar_search_imageView)

        // Color.parseColor throws IllegalArgumentException when the tint string is not a colour it
        // can parse.
        activeFilterModeLayoutMain!!.setBackgroundColor(Color.parseColor(GlobalApplication.geomapOneTintColor))
        clearFilterMode!!.setBackgroundColor(Color.parseColor(GlobalApplication.geomapOneTintColor))
        // Search stays grey and disabled until jsonFetchGeoMapIFilterItems has filter values to
        // pass to the filter screen.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false

        // Created here because the lateinit field is read in getMyLocation. Priority and intervals
        // are set only when live updates are needed.
        mLocationRequest= LocationRequest()


        // Must follow the findViewById of searchIconImageView, because toolBarView attaches the
        // search click listener to it.
        toolBarView()
        // The map arrives asynchronously, so onMapReady and the first marker response can come in
        // either order. Both orders end with the markers drawn.
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView!!.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
        mapTypeMenuIconImageView!!.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")

            // Receives its titles and window position from mainConfig and the current choice from
            // selectedTypeMapView. The tag "dialog" is the one dismissMapTypeDialog looks up.
            val dialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle,
                     mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX,mainConfig.windowPositionY)
                    // Exceptions from show are caught and logged, so a failed show leaves the
                    // screen as it was.
                    try {
                        dialog.show(supportFragmentManager, "dialog")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.logMessage("e", "${Unit}")
                    }
        }
        mapUserLocationIconImageView!!.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
        mapUserLocationIconImageView!!.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")

            // Starts the permission check, which leads to getMyLocation or to the explanatory
            // dialog.
            getLocationPermission()
        }
        // Returns to the unfiltered map. It shows the HUD, collapses the bar, removes the stored
        // filter model and search text, resets the flags and refetches the base marker URL.
        clearFilterMode!!.setOnClickListener {
            Timber.logMessage("TimberOut", "geoMapI clearFilterMode")
            // The click listener already runs on the UI thread, so runOnUiThread runs this block
            // at once, before the flags below change.
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            clearFilterArray()
            sharedPreference.removeValue("GEOMAPI_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            resetOccurred = false
            // jsonFetchMarkerItems enqueues its own call and posts its UI work through
            // runOnUiThread, so it can be started from here.
            DoAsync {
                jsonFetchMarkerItems(config.geoMapIMarkersUrl(baseUrl))
            }
        }

        // Initial load with the unfiltered URL. The filter fetch enables the search button once it
        // succeeds.
        jsonFetchMarkerItems(config.geoMapIMarkersUrl(baseUrl))
        jsonFetchGeoMapIFilterItems()
        filterModeViewHide()
    }


    /**
     * Picks the tint by priority: the submodule's subTintcolor, then the dashboard item's
     * tintcolor, then AppConfig's default. For example, with a submodule present, its colour wins
     * even when the dashboard item has its own.
     */
    private fun tintString():String{
        return if(dashboardSubSingleItem!=null){ dashboardSubSingleItem!!.subTintcolor.toString() }else if(dashboardItem!=null){ dashboardItem!!.tintcolor.toString() }else{ AppConfig().defaultTintColorHex }

    }
    /**
     * Installs the toolbar as the action bar with an up arrow, black title and subtitle text,
     * navigationTitle as the title and a tinted navigation icon. It also attaches the search
     * listener.
     */
    private fun toolBarView() {
        val toolbar = findViewById<Toolbar>(R.id.geo_map_i_toolbar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        if (actionbar!=null){
            setSupportActionBar(toolbar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener {  onBackPressed() }
        setSupportActionBar(toolbar)
        val actionbar1 = supportActionBar
        if (actionbar1 != null) {
            setSupportActionBar(toolbar)
            actionbar1.setDisplayHomeAsUpEnabled(true)
            actionbar1.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionbar1.title = navigationTitle
            // Takes child index 1 of the toolbar as the title TextView. The cast throws if that
            // child is not a TextView. textSize = 18f is in sp.
            val mTitleTextView = toolbar.getChildAt(1) as TextView
            mTitleTextView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {  onBackPressed() }
        val drawable =toolbar.navigationIcon
        // SRC_ATOP keeps the icon's shape and paints it in the tint colour.
        drawable?.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor), PorterDuff.Mode.SRC_ATOP)

        // This uses startActivity, not a result request. This activity learns of filter changes
        // only through geoMapIFilterResponseReceiver.
        searchIconImageView.setOnClickListener {
            runOnUiThread {
                val intent = Intent(this@GeoMapIMainActivity, GeoMapIFilterActivity::class.java)
                // mutableListOf returns an ArrayList, which is why this cast to Serializable
                // succeeds.
                intent.putExtra(GEOMAPI_FILTER_ITEMS, geoMapIFilterSelectedValueItems as Serializable)
                intent.putExtra(GEOMAPI_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
                intent.putExtra(GEOMAPI_FILTER_BASE_URL, baseUrl)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
            }
        }
    }
    private fun locationSavedTrue(latLng:String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true
        val latlngArray= helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latlngArray!![0].toDouble()
        GlobalApplication.userLongitude = latlngArray[1].toDouble()
    }
    /**
     * Marks the location as unknown. It stores an empty string and the flag "false", and zeroes
     * the global coordinates.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Fetches and parses a marker list from url, then replaces the stored items on the UI thread.
     * It draws clusters and fits the camera if the map is ready, or shows a snackbar when no item
     * has a position. The group is entered once here. It is left only in the successful-parse
     * branch, and its notify block dismisses hud.
     */
    internal fun jsonFetchMarkerItems(url: String) {

        Timber.logMessage("jsonFetchMarker log", "$url ")
        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        val builder = Request.Builder()
        val request = builder.addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()
        try {
            // OkHttp runs onFailure and onResponse on its own background thread, not the main
            // thread.
            client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        Timber.logMessage("TimberOut", "failed")
                        // Network failure offers a retry. Yes refetches the unfiltered URL, and
                        // only while no filter is active.
                        showInternetErrorDialog()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body can be read only once. A null body ends the callback without a
                        // dialog.
                        val jsonString = response.body?.string() ?: return
                        val gson = GsonBuilder().create()
                        try {
                            // A body that starts with "<" is treated as a server error page and is
                            // not parsed.
                            if(jsonString.startsWith("<")) {
                                config.showCustomDialogForServerError(this@GeoMapIMainActivity)
                            }
                            else {
                                // Gson returns null for an empty body, which ends the callback
                                // here.
                                val categoryDataModel =
                                    gson.fromJson(jsonString, GeoMapIDataModel::class.java)
                                    ?: return

                                // Both lists are cleared first, so each fetch replaces the
                                // previous markers; for example, a filtered result replaces the
                                // full set. OkHttp runs this callback off the main thread, so
                                // the lists, the map, the cluster manager and the views are
                                // touched only inside runOnUiThread.
                                runOnUiThread {
                                this@GeoMapIMainActivity.geoMapIMarkerItems.clear()
                                markerList.clear()
                                for (i in 0 until categoryDataModel.itemsEntity.size) {
                                    this@GeoMapIMainActivity.geoMapIMarkerItems.add(
                                        categoryDataModel.itemsEntity[i]
                                    )
                                    Timber.logMessage("TimberOut", "geoMapI location    "
                                            + this@GeoMapIMainActivity.geoMapIMarkerItems.size)
                                    Timber.logMessage(
                                        "TimberOut",
                                        "markers    " + this@GeoMapIMainActivity.geoMapIMarkerItems[i].bezeichnung
                                    )
                                    // Only items with data get a marker position, taken from the
                                    // first entry of coordsEntity. Items without data are logged
                                    // and kept in geoMapIMarkerItems.
                                    categoryDataModel.itemsEntity[i].data?.let {
                                        Timber.logMessage("error", "success in geoMaoI")
                                        markerList.add(
                                            MarkerOptions().position(
                                                LatLng(
                                                    it.coordsEntity[0].lat,
                                                    it.coordsEntity[0].lng
                                                )
                                            ).title(categoryDataModel.itemsEntity[i].bezeichnung)
                                        )
                                    } ?: Timber.logMessage("error", "no data in geoMaoI")
                                }
                                    // Needs mMap and mClusterManager, which are set only in
                                    // onMapReady; until then onMapReady draws the stored items.
                                    if (mClusterManager == null) return@runOnUiThread
                                    // Rebuilds the renderer and the cluster items from the
                                    // refreshed geoMapIMarkerItems.
                                    setUpClusterManager()
                                    // Fits all marker positions.
                                    // mainConfig.defaultMapPinsZoomLevel is passed as the padding
                                    // in pixels of newLatLngBounds. If no item had data, a
                                    // snackbar is shown instead and the camera stays where it is.
                                    if (markerList.isNotEmpty()) {
                                        val builder = LatLngBounds.Builder()
                                        for (marker in markerList) {
                                            builder.include(marker.position)
                                        }
                                        val bounds = builder.build()
                                        val cu = CameraUpdateFactory.newLatLngBounds(
                                            bounds,
                                            mainConfig.defaultMapPinsZoomLevel
                                        )
                                        mMap!!.moveCamera(cu)
                                    }else{
                                        noMoreItemsSnackBar()
                                    }
                                }
                                // Runs right after the UI block is posted, without waiting for it
                                // to finish.
                                dispatchGroup.leave()
                            }
                        }   catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: java.lang.IllegalStateException){
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }catch (e: JsonSyntaxException){
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }
                    }
                })
        }catch (e: java.lang.IllegalStateException){
        }
        // Registers the HUD dismissal with the group. hud!! requires progressLoadingView to have
        // run at least once before this point.
        dispatchGroup.notify {
            hud!!.dismiss()
        }
    }
    /**
     * jsonFetchGeoMapIFilterItems()   fetches the filter items for the current base url
     * */
    private fun jsonFetchGeoMapIFilterItems() {
        // Built from the baseUrl chosen in onCreate, so the filter values always belong to the
        // unfiltered entry.
        val filterUrl= config.geoMapIFilterUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchGeoMapIFilterItems  "+filterUrl)

        val builder = Request.Builder()
        val request = builder.addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(filterUrl)
            .build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {   e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorForFilterDialog()
                }

                override fun onResponse(call: Call, response: Response) {
                    val jsonString = response.body?.string() ?: return
                    val gson = GsonBuilder().create()
                    try {
                        if(jsonString.startsWith("<")) {
                            config.showCustomDialogForServerError(this@GeoMapIMainActivity)
                        }
                        else {
                            // Each item adds one entry made of its bezeichnung and id. Nothing is
                            // cleared first, so every successful call appends its entries again.
                            val categoryDataModel = gson.fromJson(jsonString, GeoMapIFilterDataModel::class.java) ?: return
                            for(i in 0 until categoryDataModel.items.size) {
                                geoMapIFilterSelectedValueItems.add(
                                    GeoMapIFilterSelectedDataModel(
                                        categoryDataModel.items[i].bezeichnung, categoryDataModel.items[i].id
                                    )
                                )
                                Timber.logMessage("TimberOut", "config.geoMapIFilterItems"+categoryDataModel.items[i].bezeichnung)
                            }
                            // The search button is tinted and enabled only after parsing succeeds,
                            // so the filter screen always receives the fetched values.
                            runOnUiThread {
                                Timber.logMessage("TimberOut", "config.geoMapIFilterSelectedValueItems ${geoMapIFilterSelectedValueItems.size}")
                                searchIconImageView.setColorFilter( Color.parseColor(GlobalApplication.geomapOneTintColor))
                                searchIconImageView.isEnabled = true
                            }


                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }catch (e: java.lang.IllegalStateException){
                        e.printStackTrace()
                        showInternetErrorForFilterDialog()
                    }catch (e: JsonSyntaxException){
                        e.printStackTrace()
                        showInternetErrorForFilterDialog()
                    }
                }
            })
    }


    /**
     * Creates and shows a new cancellable spinner with a 50% dim and stores it in hud. This must
     * run on the UI thread.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this@GeoMapIMainActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }
        /**
         * Collapses the active-filter bar: empty title, a zero-height clear button, a new bar
         * height and visibility GONE. Each change is followed by requestLayout so that the new
         * sizes take effect.
         */
        private fun filterModeViewHide(){
            filterActiveTitle!!.text = ""
            filterActiveTitle!!.requestLayout()

            clearFilterMode!!.layoutParams.height = 0
            clearFilterMode!!.requestLayout()
            activeFilterModeLayoutMain!!.layoutParams.height = -10
            activeFilterModeLayoutMain!!.requestLayout()
            activeFilterModeLayoutMain!!.visibility =  RelativeLayout.GONE
        }
    /**
     * Expands the bar with mainConfig's title. The heights 95 and 120 are raw pixels. The clear
     * button turns transparent here, although initView gave it the tint colour.
     */
    private fun filterModeViewShow(){
        filterActiveTitle!!.text = mainConfig.filterActiveTitle
        filterActiveTitle!!.requestLayout()

        clearFilterMode!!.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode!!.layoutParams.height = 95
        clearFilterMode!!.requestLayout()
        activeFilterModeLayoutMain!!.layoutParams.height = 120
        activeFilterModeLayoutMain!!.requestLayout()
        activeFilterModeLayoutMain!!.visibility =  RelativeLayout.VISIBLE
    }
    /**
     * Last filter URL received from the filter screen. The clear button resets it to "".
     */
    private var filterUrlIn:String = ""

    /**
     * Handles filter results. All three string extras must be present, because the casts of null
     * to String throw. The final filterState depends only on whether the marker URL differs from
     * the unfiltered one. The incoming active-state extra only sets resetOccurred when it is
     * false.
     */
    private val geoMapIFilterResponseReceiver: BroadcastReceiver = object :  BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString: String = intent.getStringExtra("GEOMAPI_FILTER_URL_PASS") as String
            val markerUrlString: String = intent.getStringExtra("GEOMAPI_FILTER_MARKER_URL_PASS") as String
            val filterActiveState: String = intent.getStringExtra("GEOMAPI_FILTER_ACTIVE_STATE") as String
            // toBoolean gives true only for "true" in any letter case. Any other text, such as
            // "1", gives false.
            filterState = filterActiveState.toBoolean()

            Timber.logMessage("TimberOut", "urlString     $urlString")
            Timber.logMessage("markerUrlString", "markerUrlString  $markerUrlString")
            Timber.logMessage("TimberOut", "filterActiveState     ${filterActiveState.toBoolean()}")
            // An inactive state makes onResume refetch the unfiltered markers.
            if(filterState){
                Timber.logMessage("filterState is true ", "check why true ")
            }else{
                Timber.logMessage("filterState is false ", "check why false ")
                resetOccurred = true
            }
            // An example: a marker URL equal to geoMapIMarkersUrl(baseUrl) with the state "false"
            // gives filterState false, resetOccurred true and a hidden bar. A different URL with
            // any state fetches that URL and gives filterState true, resetOccurred false and a
            // visible bar.
            if(markerUrlString == config.geoMapIMarkersUrl(baseUrl)){
                Timber.logMessage("urlString is same ", "no changes occured ")
                filterState =  false
            }else{
                Timber.logMessage("urlString is not same ", "something changed")
                filterUrlIn = urlString
                progressLoadingView()
                filterState =  true
                resetOccurred = false

                DoAsync({
                    jsonFetchMarkerItems(markerUrlString)
                })
            }

            // The bar always follows the final filterState, whichever branch ran.
            if(filterState){
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }
        }
    }
    /**
     * Offers a retry after the filter fetch fails. Yes refetches the filter values only while no
     * filter is active, and No dismisses the HUD. The dialog uses the tag "yesNoAlert".
     */
    private fun showInternetErrorForFilterDialog(){
        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", "${Unit}")
        }
        // The listener is attached after show, so the dialog already exists when its buttons call
        // back.
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{

            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if(!filterState) {
                    jsonFetchGeoMapIFilterItems()
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    /**
     * Offers a retry after the marker fetch fails. While a filter is active, Yes does nothing.
     * Otherwise it refetches the unfiltered marker URL. No dismisses the HUD.
     */
    private fun showInternetErrorDialog(){
        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", "${Unit}")
        }
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{

            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if(!filterState) {
                    val markerUrlStringYesNo: String =  config.geoMapIMarkersUrl(baseUrl)
                    jsonFetchMarkerItems(markerUrlStringYesNo)
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    /**
     * Tells the user that the fetch returned no positions. The action text is empty and the
     * message is limited to one line.
     */
    private fun noMoreItemsSnackBar(){
        val snackbar = Snackbar.make(mainCoordinatorLayout, mainConfig.noMarkersMapSnackBarMessage, Snackbar.LENGTH_LONG)
            .setAction("") {
            }
        val snackbarView = snackbar.getView()
        val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    /**
     * Assigned in initView. getMyLocation sets its priority and intervals only before it asks for
     * live updates.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Does nothing unless mLocationPermissionsGranted is true. It enables the my-location layer
     * and asks for the last known location. A location is saved and framed together with all
     * markers. With no location and location services off, it shows config's dialog. With services
     * on, it asks for high-accuracy updates for about 10 s. A SecurityException ends it without
     * action.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location:Task<Location> = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true
                // Passing the activity makes the listener run on the main thread and only while
                // the activity is started.
                location.addOnCompleteListener (this@GeoMapIMainActivity){ task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentlocation: Location = task.result!!
                        val curLatLng = LatLng(currentlocation.latitude, currentlocation.longitude)
                        val curLatLngString = "$curLatLng"
                        locationSavedTrue(curLatLngString)
                        val builder = LatLngBounds.Builder()
                        builder.include(curLatLng)
                        if (markerList.isNotEmpty()) {
                            for (marker in markerList) {
                                builder.include(marker.position)
                            }
                        }
                        val bounds = builder.build()
                        // The bounds always contain the user's point and may contain the markers.
                        // The 50 is padding in pixels.
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(cu)

                    }else{
                        if(!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("eeee", "unable to get current location")
                        }else{
                            // Updates about every 8 s, and no more often than every 6 s. Each
                            // result reaches onLocationChanged through mLocationCallback.
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000
                            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
                            val locationSettingsRequest = builder.build()
                            val settingsClient: SettingsClient =  LocationServices.getSettingsClient(this)
                            settingsClient.checkLocationSettings(locationSettingsRequest)
                            // The complete listener runs on the main thread, so myLooper is the
                            // main Looper here and the callbacks arrive there.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback , Looper.myLooper()!!)
                            Timber.logMessage("result()"," $mLocationPermissionsGranted")
                            // Removes the updates after 10000 ms. Within that window every update
                            // saves the location again and moves the camera.
                            val handler = Handler()
                            handler.postDelayed({
                                stopLocationUpdates()
                            }, 10000)
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Forwards the latest location of each batch to onLocationChanged.
     */
    private val mLocationCallback =
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Timber.logMessage("onLocationResult()"," ${locationResult.lastLocation}")
                locationResult.lastLocation
               onLocationChanged(locationResult.lastLocation)
            }
        }
    /**
     * Also called from onDestroy, so updates started by getMyLocation do not outlive the activity.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback )
    }

    /**
     * Does the same as the success branch of getMyLocation. It saves the location, then animates
     * to bounds around it and every marker. With an empty markerList, the bounds hold the user's
     * point alone.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()"," $location")
        val curLatLng = LatLng(location.latitude, location.longitude)
        val curLatLngString = "$curLatLng"
        locationSavedTrue(curLatLngString)

        val builder = LatLngBounds.Builder()
        builder.include(curLatLng)
        if (markerList.isNotEmpty()) {
            for (marker in markerList) {
                builder.include(marker.position)
            }
        }
        val bounds = builder.build()
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
        mMap!!.animateCamera(cu)
    }
    /**
     * Explains why location is needed before asking. Yes requests both permissions with
     * LOCATION_PERMISSION_REQUEST_CODE, and the answer arrives in onRequestPermissionsResult. No
     * leaves everything as it is.
     */
    private fun showCustomDialogForLocation(){
        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle,mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,mainConfig.locationServicesActionTitleTwo,2 )
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", "${Unit}")
        }
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                ActivityCompat.requestPermissions(this@GeoMapIMainActivity, arrayOf(FINE_LOCATION, COURSE_LOCATION),LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }



    /**
     * If the layout has no SupportMapFragment with this id, getMapAsync is never called, so
     * onMapReady never runs and mMap stays null.
     */
    private fun initMap(){
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.geo_map_i_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }
    /**
     * Keeps the map, moves to mainConfig's default centre and zoom, and hides the built-in
     * location button and compass. It reserves 100 px of bottom padding and creates the
     * ClusterManager. If markers arrived before the map, they are drawn now.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear()
        val defaultLat= mainConfig.defaultLatitude
        val defaultLng=mainConfig.defaultLongitude
        val defaultLocation= LatLng(defaultLat, defaultLng)
        Timber.logMessage("defaultLatitude",mainConfig.defaultLatitude.toString() )
        Timber.logMessage("defaultLongitude",mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)
        googleMap.clear()
        mClusterManager= ClusterManager(this@GeoMapIMainActivity,googleMap)
        if (geoMapIMarkerItems.isNotEmpty()) setUpClusterManager()
    }
    /**
     * Requires both mMap and mClusterManager. A fresh renderer is created on each call with the
     * dashboard entities. The map's camera-idle and marker-click events go to the cluster manager,
     * and cluster() recomputes the clusters.
     */
    private fun setUpClusterManager() {
        mClusterManager!!.renderer = GeoMapIClusterRenderer(this, mMap!!, mClusterManager!!,dashboardItem,dashboardMicrositeItem,dashboardSubSingleItem)
        addClusters()
        mMap?.let {
            it.setOnCameraIdleListener(mClusterManager)
            it.setOnMarkerClickListener(mClusterManager)
        }
        mClusterManager!!.cluster()
    }
    /**
     * Rebuilds the cluster items from geoMapIMarkerItems after clearing the old ones. An item is
     * skipped if it has no category or no data. For example, of three items where one has no
     * category and one has null data, only one cluster item is added.
     */
    private fun addClusters() {

        mClusterManager!!.clearItems()
        for (geoMapIItemsCounter in geoMapIMarkerItems) {
            if (geoMapIItemsCounter.kategorienEntity.isNotEmpty()) {
                // popup url and icon are packed into one string, separated by "ÄÜ"
                val icon = geoMapIItemsCounter.urlPopUp +"ÄÜ"+ geoMapIItemsCounter.kategorienEntity[0].icon
                geoMapIItemsCounter.data?.let {
                    Timber.logMessage("error", "success in geoMaoI")
                    // Uses the first coordinate as the position, and the packed popup-and-icon
                    // string as the third argument.
                    val offsetItem =  GeoMapIClusterItem(geoMapIItemsCounter.bezeichnung,LatLng(it.coordsEntity[0].lat, it.coordsEntity[0].lng),icon)
                    mClusterManager!!.addItem(offsetItem)
                }?:Timber.logMessage("error", "no data in geoMaoI")
            }else{
                Timber.logMessage("error", "Marker Kategories is empty geoMaoI")
            }
        }
    }
    /**
     * Both fine and coarse location must be granted. If either is missing, the explanatory dialog
     * is shown instead of asking the system directly.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            }else{
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        }else{
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * Runs three independent checks. First, the global settings flag is consumed and, when
     * location is available, triggers getMyLocation after 900 ms. Second, a pending reset
     * refetches the unfiltered markers. Third, a return from app settings re-checks the
     * permissions. settingForLocationFlag!! throws if the global flag was never set.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, geoMapI")
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()"," ${GlobalApplication.settingForLocationFlag}")
            GlobalApplication.settingForLocationFlag = false
            if(config.canGetLocation(this)){
                Timber.logMessage("canGetLocation()"," ${GlobalApplication.settingForLocationFlag}")
                val handler = Handler()
                handler.postDelayed({
                    getMyLocation()

                }, 900)
            }
        }
        if(resetOccurred){
            resetOccurred = false
            progressLoadingView()
            DoAsync({
                val markerUrlStringYesNo: String =  config.geoMapIMarkersUrl(baseUrl)
                jsonFetchMarkerItems(markerUrlStringYesNo)
            })
        }
        // If the user returns from settings with either permission still missing, the location is
        // stored as unknown.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                }else{
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            }else{
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }
    }
    /**
     * LOCATION_PERMISSION_REQUEST_CODE ties the request in showCustomDialogForLocation to the
     * branch in onRequestPermissionsResult. STANDARD, SATELLITE and GROUNDS are the values
     * selectedTypeMapView holds.
     */
    companion object {
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val GEOMAPI_FILTER_ITEMS = "GEOMAPI_FILTER_ITEMS"
        const val GEOMAPI_FILTER_BASE_URL = "GEOMAPI_FILTER_BASE_URL"
        const val GEOMAPI_ITEM = "GEOMAPI_ITEM"
        const val GEOMAPI_FILTER_DASHBOARD_ITEM = "GEOMAPI_FILTER_DASHBOARD_ITEM"
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val  GROUNDS= "GROUNDS"
    }

    /**
     * Removes the saved filter model from the default SharedPreferences. apply() writes in the
     * background, and the in-memory change is visible at once.
     */
    private  fun clearFilterArray(){
        val mEditor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(this.baseContext).edit()
        mEditor.remove("GEOMAPI_FILTER_MODEL_ITEMS")
        mEditor.apply()
    }

    /**
     * Clears the stored filter model and search text so that the next visit starts unfiltered. It
     * also unregisters the receiver and stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "geoMapI main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("GEOMAPI_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, geoMapIFilterResponseReceiver)
        sharedPreference.removeValue("GEOMAPI_SEARCH_TEXT")
        stopLocationUpdates()
    }

    /**
     * Only grantResults[0] decides, which is the result for FINE_LOCATION since it is first in the
     * requested array. On a denial, each permission is classified. A rationale-eligible permission
     * and a denied permission without rationale both mark the location unknown. Only the second
     * case counts as never-ask-again and shows a snackbar linking to the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                // An empty grantResults, as when the request is interrupted, leaves the flag false
                // and does nothing else.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                        runOnUiThread {
                            val handler = Handler()
                            handler.postDelayed({
                            }, 700)
                        }
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")

                        if(!mLocationPermissionsGranted) {
                            var  somePermissionsForeverDenied = false
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()

                                } else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    Timber.logMessage("TimberOut", "allowed  $permission")

                                } else {
                                    Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                    locationSavedFalse()
                                    somePermissionsForeverDenied = true
                                }
                            }
                            if(somePermissionsForeverDenied){
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // The action sets goToSettingsFlag before leaving, so onResume
                                // re-checks the permissions when the user comes back.
                                val snackbar = Snackbar.make(mainCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG).setAction(mainConfig.snackbarLocationBtnTitle) {
                                    goToSettingsFlag = true
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // The "package:" URI points the settings screen to this app's
                                    // details page.
                                    val uri = Uri.parse("package:" + this.packageName)
                                    intent.data = uri
                                    // NEW_TASK starts settings in its own task, and
                                    // EXCLUDE_FROM_RECENTS keeps that task out of the recents
                                    // list.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    this@GeoMapIMainActivity.startActivity(intent)                                }
                                val snackbarView = snackbar.getView()
                                val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                // The line limit comes from mainConfig, unlike the fixed single
                                // line of noMoreItemsSnackBar.
                                textView.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(PermissionSnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }
            }
        }
    }

}
