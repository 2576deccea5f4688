/*
 * Shows a list of entries fetched from a paged URL, together with a Google map that clusters
 * markers fetched from a second URL, and lets the user locate themselves on that map. onCreate
 * reads the intent extras to choose baseUrl, the title and the tint. It then shows a progress HUD,
 * and initView wires the views and starts the marker fetch while the first page of items is
 * requested. The two fetches run independently and each sets a completion flag; the HUD closes
 * only when both flags are true, so whichever fetch finishes second closes it. The map and the
 * marker data can arrive in either order, and whichever comes second sets up the ClusterManager.
 * Location handling checks permissions, then uses the last known fix or starts continuous updates,
 * and stores the result in shared preferences and GlobalApplication.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.helperNotdienste.CustomDividerItemDecoration
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem.NotdiensteClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem.NotdiensteClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel.NotdiensteLocationDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel.NotdiensteMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.SnackBarShowCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Acts as the list adapter's load-more listener, receives the map asynchronously through
 * onMapReady, and handles the three choices of the map type dialog.
 */
class NotdiensteMainActivity : BaseActivityOrientation(), ILoadMore, OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener{

    private val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val helper = HelperDate()
    /**
     * When this is present, its url and subTintcolor take precedence over those of the dashboard
     * item.
     */
    private var dashboardSubSingleItem : SubmodulesEntity? = null
    /**
     * Assigned in onCreate with the no-argument Handler constructor, so it posts to the main
     * looper; doRefresh uses it for its delayed reload.
     */
    private lateinit var mHandler: Handler
    /**
     * A single client is shared by every fetch in this activity. Connect and write time out after
     * 10 seconds and read after 30, and a failed connection is retried once by OkHttp before the
     * callback's onFailure runs.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val originalRequest = chain.request().newBuilder()
            // header() replaces any value of that name already set, so the X-App-Version header
            // that each request builder also adds ends up as one value rather than two.
            originalRequest.header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(originalRequest.build())
        }
        .build()
    /**
     * Both paging values are passed to notdiensteUrl on every item fetch. Nothing in this class
     * changes them, so each fetch and refresh asks for the same window, starting at 0 with 40
     * items.
     */
    private var limitAmount: Int = 40
    private var limitStart: Int = 0
    /**
     * Starts empty. onCreate sets it from the dashboard item unless that item is a microsite, and
     * a sub item's url always overrides it; with a microsite and no sub item it stays empty.
     */
    var baseUrl: String = ""
    private var navigationTitle: String = ""
    /**
     * The adapter is built on this same list instance, so it must only be changed on the UI
     * thread, followed by the matching adapter notification. Row clicks index straight into it by
     * adapter position.
     */
    var notdiensteItems: MutableList<NotdiensteItemsEntity> = arrayListOf()
    /**
     * Holds one slot per marker entity in the last response: the entity itself if it falls on
     * today's date, otherwise null. The nulls keep each index equal to the index in the response,
     * and addClusters skips them.
     */
    var notdiensteMarkerItems: MutableList<NotdiensteMarkerItemsEntity?> = arrayListOf()
    private lateinit var sharedPreference: SharedPreference
    lateinit var swipeToRefreshLayout : SwipeRefreshLayout
    lateinit var adapter : NotdiensteItemsListAdapter
    private lateinit var mainCoordinatorLayout: androidx.coordinatorlayout.widget.CoordinatorLayout
    private lateinit var recyclerViewLinearLayoutMain: LinearLayout
    private lateinit var filterActiveTitle : TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var noItemsFetchedTextView: TextView
    /**
     * This flag and the next one are cleared when their fetch starts and set when it succeeds.
     * dismissLoadingView needs both to be true, so neither fetch alone can close the HUD.
     */
    @JvmField var itemsJsonFetchCompletionFlag: Boolean = false
    private var markersJsonFetchCompletionFlag: Boolean = false
    /**
     * Created in initView. getMyLocation configures it just before requesting updates, and
     * onResume reuses it to register again.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * False while the map is at its normal height and true while it is expanded; each tap on the
     * full-screen icon toggles it.
     */
    private var doubleTap: Boolean = false
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var mMap: GoogleMap
    /**
     * Filled in pixels by displayScreenSize and read only when the map is expanded.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var curveView: ArcView
    private lateinit var notdiensteMapCurveView: View
    /**
     * Shown once in onCreate. dismissLoadingView and the error dialog's No button close it; it is
     * also cancellable by the user.
     */
    private var hud: KProgressHUD? = null
    /**
     * While true, pull to refresh only stops the spinner and the error dialog's Yes does not
     * refetch. Nothing in this class sets it to true.
     */
    private var filterState: Boolean = false
    /**
     * Holds only the markers for today's entries. It is used to fit the camera, both after a
     * marker fetch and when the user's location is shown.
     */
    private val markerList: MutableList<MarkerOptions> = ArrayList()
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    /**
     * getMyLocation does nothing until this is true; it is set after both location permissions are
     * confirmed.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Set when the user opens the app settings from the denied-permission snackbar; onResume then
     * checks the permissions again once and clears it.
     */
    private var goToSettingsFlag = false
    /**
     * Passed to the map type dialog so it can mark the current choice; the three dialog callbacks
     * update it.
     */
    private var selectedTypeMapView : String? = STANDARD
    /**
     * Continuous updates land here once requestLocationUpdates has been called in getMyLocation.
     * They arrive while the activity is resumed; onPause removes this callback and onResume adds
     * it back.
     */
    private var locationUpdatesRequested = false
    /**
     * Each batch of updates is passed on as its last location, so onLocationChanged saves it and
     * moves the camera the same way as a one-off fix does.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)
            onLocationChanged(locationResult.lastLocation)
        }
    }
    private lateinit var notdiensteRecyclerView: androidx.recyclerview.widget.RecyclerView
    /**
     * Assigned only in onMapReady, so its isInitialized check doubles as the "map is ready" test
     * in jsonFetchMarkerItems.
     */
    private lateinit var mClusterManager: ClusterManager<NotdiensteClusterItem>
    private lateinit var mRandom: Random
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    /**
     * The order of steps matters here. The extras must be read before tintString and initView,
     * because initView parses GlobalApplication.notdiensteTintColor and uses the microsite item.
     * The HUD must exist before either fetch can try to dismiss it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notdienste_main_activity)
        // The DASHBOARD_ITEM extra is required: without it the cast to a non-null DashboardEntity
        // throws and the activity fails to start.
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", baseUrl + " " + javaClass.name)
        // For a microsite dashboard item, the URL is expected to come from the submodule extra
        // read next.
        if (dashboardItem!!.microsite){
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        }else{
            baseUrl = dashboardItem!!.url.toString()
        }

        // A sub item always replaces baseUrl, whatever the microsite flag says.
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.also { item ->
            dashboardSubSingleItem = item as SubmodulesEntity
            baseUrl = dashboardSubSingleItem!!.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}" + javaClass.name)
        } ?: run {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }

        // With a microsite extra, the title comes from the sub item and stays empty if there is
        // none. Without a microsite extra, the title comes from the dashboard item.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.also { item ->
            dashboardMicrositeItem = item as MicrositelayoutEntity
            if (dashboardSubSingleItem != null){
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = dashboardSubSingleItem!!.url.toString()
            }

            Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeItem!!.title}" + javaClass.name)
        } ?: run {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
        }

        Timber.logMessage("baseUrl", baseUrl + " " + javaClass.name)

        // Stored globally so that the other parts of this module that read notdiensteTintColor use
        // the same colour.
        GlobalApplication.notdiensteTintColor = tintString()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        progressLoadingView()
        initView()
        // Requests the first page; fetchJson appends the results to notdiensteItems and then
        // creates the adapter.
        fetchJson(config.notdiensteUrl(baseUrl,this!!.limitStart,this!!.limitAmount))

        swipeToRefreshLayout = findViewById(R.id.notdienste_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // Without a filter, the items are reloaded by doRefresh and the markers in the background.
        // With a filter, nothing is fetched and the spinner is stopped after 1.5 seconds so it
        // does not spin forever.
        swipeToRefreshLayout.setOnRefreshListener {
            if(!this.filterState){
                doRefresh()
                DoAsync {
                    onCreateRefreshTask(this)
                }
            }
            else{
                Handler().postDelayed({
                    swipeToRefreshLayout.isRefreshing = false
                }, 1500)
            }

        }

        // Opens the detail screen for the tapped row. This relies on adapter positions matching
        // notdiensteItems indices, so the adapter must not insert extra rows.
        notdiensteRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this, notdiensteRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                Timber.logMessage("toast reform", "eeee " + position +" clicked")
                val intent = Intent(this@NotdiensteMainActivity, NotdiensteSingleItemDetailsActivity::class.java)
                // The entity is passed as Serializable, along with the same dashboard, sub item
                // and microsite extras this activity received, so the detail screen can resolve
                // its colours and URLs the same way.
                intent.putExtra(NOTDIENSTE_ITEM, notdiensteItems[position] as Serializable)
                if (dashboardSubSingleItem != null) {
                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                }
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                if (dashboardMicrositeItem != null) {
                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                }else{
                    Timber.logMessage("microsite is null", " " + javaClass.name)
                }
                startActivity(intent)

                // The position switch only writes log lines and has no effect on navigation.
                when (position) {
                    0 -> {}
                    1 -> Timber.logMessage("TimberOut", "Number too lowwdqw" + "${notdiensteItems[position]?.bezeichnung ?: ""}")
                    2 -> Timber.logMessage("TimberOut", "Number too low")
                    3 -> Timber.logMessage("TimberOut", "Number correct")
                    4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                    else -> Timber.logMessage("TimberOut", "Number too high")
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))
    }

    /**
     * Binds the views and applies the tint and background colours. It then sizes the map, starts
     * loading the map and the markers, and wires the map buttons. It must run after onCreate has
     * read the extras and set the tint.
     */
    private fun initView() {
        notdiensteRecyclerView = findViewById(R.id.notdienste_RecyclerView)
        filterActiveTitle =  findViewById(R.id.notdienste_filter_active_mode_title_textView)
        clearFilterMode =  findViewById(R.id.notdienste_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.notdienste_main_no_data_item_textView)
        val mapTransparentView : View = findViewById(R.id.notdienste_map_transparent_view)
        activeFilterModeLayoutMain = findViewById(R.id.notdienste_filter_active_mode_relativeLayout)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // tint from the extras must be a colour string such as "#RRGGBB".
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.notdiensteTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.notdiensteTintColor))
        scrollView = findViewById(R.id.notdienste_nestedScrollView)
        notdiensteMapCurveView = findViewById(R.id.notdienste_curve_view)
        mapMainRelativeLayout = findViewById(R.id.notdienste_map_main_relativeLayout)
        mapTypeMenuIconImageView  = findViewById(R.id.notdienste_map_type_button_imageView)
        mapFullScreenIconImageView  = findViewById(R.id.notdienste_map_full_button_imageView)
        mapUserLocationIconImageView  = findViewById(R.id.notdienste_map_find_me_button_imageView)

        // The RecyclerView gets the news module's custom LinearLayoutManager.
        notdiensteRecyclerView.layoutManager = com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager(
            this
        )
        mainCoordinatorLayout = findViewById(R.id.notdienste_main_top_coordinator_layout)
        recyclerViewLinearLayoutMain = findViewById(R.id.notdienste_major_LinearLayout)

        //microsite
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            notdiensteRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            notdiensteMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            recyclerViewLinearLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        } else {
            Timber.logMessage("microsite is null", " " + javaClass.name)
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            notdiensteRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            notdiensteMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            recyclerViewLinearLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        }
        // With nested scrolling off, the NestedScrollView scrolls the map and the list as one
        // page.
        notdiensteRecyclerView.setNestedScrollingEnabled(false)
        mLocationRequest = LocationRequest()

        //microsite
        curveView = findViewById(R.id.notdienste_map_curveView)
        // The microsite's curve flag wins over the global one. Either flag must be non-null,
        // because the next line unwraps it.
        val curveViewTopFlag = when {
            dashboardMicrositeItem != null -> dashboardMicrositeItem!!.curveViewTopFlag
            else -> GlobalApplication.curveViewTopFlagLayout
        }
        // When the flag is set, the curve is 40 dp tall. Otherwise it collapses to 0 and the list
        // gets 15 dp of top padding instead.
        if (curveViewTopFlag!!) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        }else {
            curveView.layoutParams.height = 0
            notdiensteRecyclerView.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
        }

        // displayScreenSize must run before the map can be expanded, since expansion reads
        // screenHeight. mapViewHeight sets the normal height before the map fragment starts
        // loading.
        toolBarView()
        displayScreenSize()
        mapViewHeight()
        initMap()
        // Runs in the background. jsonFetchMarkerItems enqueues its own request, so only building
        // the request happens on the background thread.
        DoAsync {
            jsonFetchMarkerItems(config.notdiensteMarkersUrl(baseUrl))
        }

        // Assigned here in onCreate, so the stopLocationUpdates call in onPause can rely on it
        // being set.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        // Opens the map type dialog under the tag "dialog", which dismissMapTypeDialog later looks
        // up. If show throws, the exception is only logged.
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val fm = supportFragmentManager
            val mapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX,mainConfig.windowPositionY)
            try {
                mapViewTypeCustomDialog.show(fm, "dialog")
            } catch (e : Exception) {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        // Toggles between the normal and the expanded map. Expanding disables pull to refresh and
        // locks the scroll view, so drags move the map rather than the page; collapsing through
        // mapViewHeight undoes both.
        mapFullScreenIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            if (doubleTap)
            {
                mapViewHeight()
                doubleTap = false
                mMap.setPadding(0, 50, 0, 100)
                scrollView.setPadding(0, 0, 0, helper.dpsToPixels(this, 25))
                scrollView.requestLayout()

            }
            else
            {
                runOnUiThread {
                    findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer).isEnabled = false
                    scrollView.setPadding(0, 0, 0, 0)
                    scrollView.requestLayout()
                    mMap.setPadding(0, 50, 0, 200)
                    // Expanded sizing, for example on a 1920 px tall screen: the container becomes
                    // 1800 px tall and the map fragment's view becomes 1920 px.
                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(this, screenHeight - 120)
                    mapMainRelativeLayout.layoutParams.height = (screenHeight - 120)
                    mapMainRelativeLayout.requestLayout()
                    var params =
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            screenHeight - 120
                        )
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()

                    val mapFragment = supportFragmentManager
                        .findFragmentById(R.id.notdienste_map) as SupportMapFragment?
                    var mapFrag = mapFragment?.view!!.layoutParams
                    mapFrag.height = screenHeight
                    mapFragment.view!!.layoutParams = mapFrag
                    scrollView.setScrollingEnabled(false)
                }
                doubleTap = true
            }
        }

        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        // Each tap checks both location permissions again; if they are granted, the tap centres
        // the map on the user and the markers.
        mapUserLocationIconImageView.setOnClickListener{
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            getLocationPermission()
        }

        val itemDecoration = CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL )
        notdiensteRecyclerView.addItemDecoration(itemDecoration)
        // The transparent view lies over the map and receives its touches; the listener stops the
        // scroll view from taking over drags meant for the map.
        mapTransparentView.setOnTouchListener(initViewTouchListener())
        // The filter bar starts collapsed, and the "no items" text stays hidden until a fetch
        // returns an empty list.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }

    /**
     * Picks the tint in this order: the sub item's colour, then the dashboard item's, then the app
     * default. For example, with a sub item present, its subTintcolor is used even when the
     * dashboard item has a tintcolor of its own.
     */
    private fun tintString(): String{

        return when {
            dashboardSubSingleItem != null -> {
                dashboardSubSingleItem!!.subTintcolor.toString()
            }
            dashboardItem != null -> dashboardItem!!.tintcolor.toString()
            else -> AppConfig().defaultTintColorHex

        }
    }

    /**
     * Makes the toolbar the action bar, with an up button that calls onBackPressed, and sets the
     * title to navigationTitle in black at 18 sp. The up arrow is tinted with the module colour.
     */
    private fun toolBarView() {

        val mActionBarToolbar : Toolbar = findViewById(R.id.notdienste_toolbar)
        setSupportActionBar(mActionBarToolbar)
        supportActionBar?.also {
            setSupportActionBar(mActionBarToolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        mActionBarToolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(mActionBarToolbar)
        supportActionBar?.also {
            setSupportActionBar(mActionBarToolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            mActionBarToolbar.setTitleTextColor(Color.BLACK)
            mActionBarToolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
            // Relies on the toolbar's first child being its title TextView once a title is set;
            // any other view there makes this cast throw.
            val textView = mActionBarToolbar.getChildAt(0) as TextView
            textView.textSize = 18F
        }
        mActionBarToolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = mActionBarToolbar.navigationIcon
        (upArrow)?.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Stores the default display's size in pixels; only the expanded map layout reads it.
     */
    private fun displayScreenSize() {

        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")
    }

    /**
     * Fetches the markers and keeps only those whose "von" start falls on today's date. It then
     * rebuilds markerList, sets up the clusters if the map is ready, and fits the camera to the
     * markers. Only the path that parses successfully sets the completion flag and leaves the
     * group.
     */
    internal fun jsonFetchMarkerItems(url: String) {

        Timber.logMessage("jsonFetchMarker log", "$url ")

        val jsonFetchMarkerDispatchGroup = DispatchGroup()
        // Cleared first so the HUD cannot be dismissed by the item fetch alone while these markers
        // are still loading.
        markersJsonFetchCompletionFlag = false
        jsonFetchMarkerDispatchGroup.enter()
        var request: Request =
            Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
            override fun onResponse(call: Call, response: Response) {
                val bodyString = response.body?.string()
                var mGson: Gson?
                if (bodyString == null) {

                } else {
                    mGson = GsonBuilder().create()
                    if (mGson == null) {

                    }
                    else {
                        try {
                            // A body that starts with "<" is taken to be an HTML page rather than
                            // JSON and shows the server error dialog.
                            if (!bodyString.startsWith("<")) {
                                var dashboardData: NotdiensteLocationDataModel? =mGson.fromJson(bodyString, NotdiensteLocationDataModel::class.java)
                                    dashboardData?.let { data ->
                                        notdiensteMarkerItems.clear()
                                        markerList.clear()
                                        // Today is formatted as "MM/dd/yyyy" and converted back to
                                        // a timestamp, so the comparison below is by calendar day
                                        // in the device's time zone, not by exact time.
                                        val calendar = Calendar.getInstance()
                                        val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                        val compareIfMatchingYear = helper.getStringToTimestampFormat(simpleDateFormat.format(calendar.time))
                                        for (i in 0 until data.itemsEntity.size) {
                                            // "von" is in seconds, so it is multiplied by 1000 for
                                            // Date. For example, von = 86400 gives 86,400,000 ms,
                                            // which is 2 January 1970 UTC; that entry is kept only
                                            // if its formatted day equals today's.
                                            val getYearTimesStamp = (data.itemsEntity[i]!!.von.toLong()) * 1000
                                            val getYearDate = Date(getYearTimesStamp)
                                            val checkIfMatchingYear = helper.getStringToTimestampFormat(simpleDateFormat.format(
                                                getYearDate))
                                            if (compareIfMatchingYear == checkIfMatchingYear){
                                                // Because the list was cleared first and each pass
                                                // adds exactly one slot, notdiensteMarkerItems[i] on
                                                // the next lines is the entity just added.
                                                notdiensteMarkerItems.add(data.itemsEntity[i]!!)
                                                Timber.logMessage("TimberOut", "notdienste location    " + (notdiensteMarkerItems.size))
                                                Timber.logMessage("TimberOut", "markers    " + notdiensteMarkerItems[i]!!.bezeichnung)
                                                val location = LatLng(notdiensteMarkerItems[i]!!.lat.toDouble(), notdiensteMarkerItems[i]!!.lng.toDouble())
                                                val marker = MarkerOptions().position(location).title(notdiensteMarkerItems[i]!!.bezeichnung)
                                                markerList.add(marker)
                                            }else{
                                                // The null placeholder keeps the index alignment for
                                                // the entries that follow.
                                                notdiensteMarkerItems.add(null)
                                            }
                                        }
                                        // Cluster and camera calls touch the GoogleMap, which must
                                        // only be used on the main thread.
                                        runOnUiThread {
                                            // setUpClusterManager uses mClusterManager and mMap,
                                            // which are both assigned in onMapReady. If the map
                                            // is not ready yet, onMapReady sets up the clusters.
                                            if (!this@NotdiensteMainActivity::mClusterManager.isInitialized) return@runOnUiThread
                                            setUpClusterManager()
                                            // LatLngBounds.Builder.build throws when no points are
                                            // included, so the camera is moved only when at least
                                            // one marker exists. The second argument of
                                            // newLatLngBounds is the padding in pixels.
                                            if (markerList.isNotEmpty()){
                                            val builder = LatLngBounds.Builder()
                                                for (marker in markerList){
                                                    builder.include(marker.position)
                                                }
                                            val bounds = builder.build()
                                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, mainConfig.defaultMapPinsZoomLevel)
                                            mMap.moveCamera(cu)
                                        }
                                        }
                                        // The flag is set and the group left when the UI block is
                                        // posted, not when it has run.
                                        markersJsonFetchCompletionFlag = true
                                        jsonFetchMarkerDispatchGroup.leave()
                                    }
                            } else {
                                config.showCustomDialogForServerError(this@NotdiensteMainActivity)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                        catch (e: com.google.gson.JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        // dismissLoadingView checks both flags itself, so this notification closes the HUD only if
        // the item fetch has already finished.
        jsonFetchMarkerDispatchGroup.notify { dismissLoadingView() }
    }

    /**
     * Fetches one page of items and appends it to notdiensteItems on the UI thread. It then builds
     * a fresh adapter through fetchJsonOnResponseTask and tries to dismiss the HUD. Callers that
     * reload must clear the list first, because this only appends.
     */
    private fun fetchJson(url: String) {


        val jsonFetchDispatchGroup = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        // The URL is logged through java.util.logging at warning level.
        Logger.getLogger(javaClass.name).warning(url)
        jsonFetchDispatchGroup.enter()
        var request: Request =
            Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
            override fun onResponse(call: Call, response: Response) {
                val bodyString = response.body?.string()
                var mGson: Gson?
                if (bodyString == null) {

                } else {
                    mGson = GsonBuilder().create()
                    if (mGson == null) {

                    }
                    else {
                        try {
                            if (!bodyString.startsWith("<")) {
                                var dashboardData: NotdiensteDataModel? =mGson.fromJson(bodyString, NotdiensteDataModel::class.java)

                                if (dashboardData != null) {
                                    // The list is changed on the UI thread, before the adapter
                                    // block that notify posts after it.
                                    runOnUiThread {
                                        for (i in 0 until dashboardData.itemsEntity.size) {
                                            Timber.logMessage("TimberOut", "otdiensteFeed    " + dashboardData.itemsEntity.size)
                                            notdiensteItems.add(dashboardData.itemsEntity[i]!!)
                                            Timber.logMessage("TimberOut", "isYesterday    " + notdiensteItems.size)
                                            // Indexing by `i` points at the item just appended only
                                            // when notdiensteItems was empty before this fetch.
                                            // doRefresh and the retry clear it first for that reason.
                                            Timber.logMessage("TimberOut", "items in    " + notdiensteItems[i].bezeichnung)
                                        }
                                    }

                                    jsonFetchDispatchGroup.leave()
                                    // fetchJsonOnResponseTask is called here only to build the
                                    // lambda; the adapter is created when notify runs it.
                                    jsonFetchDispatchGroup.notify (
                                         fetchJsonOnResponseTask(this@NotdiensteMainActivity)
                                     )
                                    itemsJsonFetchCompletionFlag = true
                                    // Whichever fetch finishes second closes the HUD. For example,
                                    // if the markers finished first, their dismiss attempt found
                                    // this flag false and did nothing, so this call is the one
                                    // that closes it.
                                    dismissLoadingView()

                                }

                            } else {
                                config.showCustomDialogForServerError(this@NotdiensteMainActivity)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                        catch (e: com.google.gson.JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

    }

    /**
     * Sorts notdiensteItems in place by distance to the user, but only while
     * GlobalApplication.userLocationFlag is true; that flag must be non-null. The user's latitude
     * and longitude must also be set whenever two items end up compared by distance.
     */
    internal fun sortingWithDistance(){
                val sortByDistance = GlobalApplication.userLocationFlag!!
                if (sortByDistance) {
                            // This comparator orders by distance to the user when both
                            // items fall in the same day bucket: both today, both tomorrow, or
                            // both on neither day. Every other pair compares as 0, so relative
                            // order between buckets comes from the list as fetched.
                            Collections.sort(notdiensteItems, object : Comparator<NotdiensteItemsEntity> {
                                override fun compare(lhs: NotdiensteItemsEntity, rhs: NotdiensteItemsEntity): Int {
                                    Timber.logMessage("test", "compare")
                                    // Only the left item is checked with isYesterday. If it is
                                    // yesterday, the pair falls through to 0 without comparing
                                    // dates or distances.
                                    if (!helper.isYesterday(lhs.von)) {
                                        Timber.logMessage("isYesterday", "compare")
                                        val lhsStart =  Date(lhs.von * 1000L)
                                        val rhsStart =  Date(rhs.von * 1000L)
                                        val calendar = Calendar.getInstance()
                                        val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                        val today: String =  simpleDateFormat.format(calendar.time)

                                        val compareOne = helper.getStringToTimestampFormat(today)
                                        // Moving the same calendar forward one day gives
                                        // tomorrow's date string, which is converted the same way
                                        // as today's.
                                        calendar.add(Calendar.DATE, 1)
                                        val tomorrow: String = simpleDateFormat.format(calendar.time)
                                        val compareTwo = helper.getStringToTimestampFormat(tomorrow)
                                        val simpleFirstDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                        val firstDateFormat = helper.getStringToTimestampFormat(simpleFirstDateFormat.format(
                                            lhsStart))
                                        val simpleSecondDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                        val secondDateFormat = helper.getStringToTimestampFormat(simpleSecondDateFormat.format(
                                            rhsStart))

                                        if (((compareOne == firstDateFormat) && (compareOne == secondDateFormat))) {
                                            val userLocation = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                                            val lhsLocation =  LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                                            val rhsLocation = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                                            // Distances come from
                                            // helper.getDistanceBetweenReDouble, must be non-null,
                                            // and are ordered with Double.compareTo, so the nearer
                                            // item sorts first.
                                            val distanceToLHS: Double? = helper.getDistanceBetweenReDouble(userLocation, lhsLocation)
                                            val distanceToRHS: Double? = helper.getDistanceBetweenReDouble(userLocation, rhsLocation)

                                            if ((compareOne == firstDateFormat) && (compareOne == secondDateFormat) && (compareTwo != secondDateFormat)){
                                                return distanceToLHS!!.compareTo(distanceToRHS!!)
                                            }

                                        }
                                        if (((compareTwo == firstDateFormat) && (compareTwo == secondDateFormat))) {
                                            val userLocation = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                                            val lhsLocation =  LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                                            val rhsLocation = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                                            val distanceToLHS: Double? = helper.getDistanceBetweenReDouble(userLocation, lhsLocation)
                                            val distanceToRHS: Double? = helper.getDistanceBetweenReDouble(userLocation, rhsLocation)

                                            if ((compareTwo == firstDateFormat) && (compareTwo == secondDateFormat) && (compareOne != secondDateFormat)){
                                                return distanceToLHS!!.compareTo(distanceToRHS!!)
                                            }

                                        }
                                        if (((compareOne != firstDateFormat) && (compareTwo != firstDateFormat))) {
                                            val userLocation = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                                            val lhsLocation =  LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                                            val rhsLocation = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                                            val distanceToLHS: Double? = helper.getDistanceBetweenReDouble(userLocation, lhsLocation)
                                            val distanceToRHS: Double? = helper.getDistanceBetweenReDouble(userLocation, rhsLocation)

                                            if ((compareOne != firstDateFormat) && (compareTwo != firstDateFormat) && ((compareOne != secondDateFormat) && (compareTwo != secondDateFormat))) {
                                                return distanceToLHS!!.compareTo(distanceToRHS!!)
                                            }
                                        }
                                    }

                                    return 0
                                }
                        })
                }else{
                    Timber.logMessage("test", "testelse")
                }
    }

    /**
     * Only logs the list size; no further page is requested.
     */
    override fun onLoadMore(position: Int) {
        Timber.logMessage("TimberOut", "onLoadMore  " + notdiensteItems.size)
    }

    /**
     * Saves the location in the string form of LatLng.toString, sets the location flag in
     * preferences, the adapter and GlobalApplication, and stores the coordinates globally.
     * helper.userLocationReturn must return latitude at index 0 and longitude at index 1.
     */
    private fun locationSavedTrue(latLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        // The old values are removed before the new ones are saved, so the stored location and its
        // flag are replaced together.
        this.sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        this.sharedPreference.removeValue("USER_LOCATION")
        // adapter is lateinit; before the first page has come it is not assigned yet.
        if (::adapter.isInitialized) this.adapter.setLocationFlag(true)
        this.sharedPreference.save("USER_LOCATION",latLng)
        this.sharedPreference.save(AppConfig.USER_LOCATION_FLAG,"true")
        GlobalApplication.userLocationFlag = true
        val splitLatLng = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = splitLatLng!![0].toDouble()
        GlobalApplication.userLongitude= splitLatLng[1].toDouble()
    }

    /**
     * Reverses locationSavedTrue: it saves an empty location and "false", tells the adapter, and
     * sets both global coordinates to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        if (::adapter.isInitialized) this.adapter.setLocationFlag(false)
        this.sharedPreference.save("USER_LOCATION","")
        this.sharedPreference.save(AppConfig.USER_LOCATION_FLAG,"false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * After a two-second delay it clears the list, tells the adapter how many rows went, and
     * requests the first page again. The group entered here is left by doRefreshCallback, and its
     * notify tries to dismiss the HUD.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh called ", "changes occured ")
        val refreshDispatchGroup = DispatchGroup()
        // Cleared so that a marker fetch finishing during the refresh cannot close the HUD early.
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        refreshDispatchGroup.enter()
        mHandler.postDelayed({
                // The size is read before clear so the removal can be reported; for example, 12
                // rows give notifyItemRangeRemoved(0, 12).
                val dashboardItemsSize = notdiensteItems.size
                notdiensteItems.clear()
                // If the adapter is not created yet, the first page is loaded as at the start.
                if (!::adapter.isInitialized) {
                    refreshDispatchGroup.leave()
                    swipeToRefreshLayout.isRefreshing = false
                    fetchJson(config.notdiensteUrl(baseUrl,limitStart,limitAmount))
                    return@postDelayed
                }
                try {
                    adapter.notifyItemRangeRemoved(0, dashboardItemsSize)
                } catch (exception: java.lang.Exception){
                    Timber.logMessage("Exception", exception.toString())
                    return@postDelayed
                }
                val url = config.notdiensteUrl(baseUrl,limitStart,limitAmount)
                Logger.getLogger(javaClass.name).warning(url)
                var request: Request =
                    Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion)
                        .url(url)
                        .build()
                // doRefreshCallback adds the new items into the list that was just emptied and
                // leaves the group on each of its exits.
                client.newCall(request).enqueue(doRefreshCallback(this,refreshDispatchGroup))
            }, 2000)
        refreshDispatchGroup.notify {
            Timber.logMessage("TimberOut", "notify ")
            dismissLoadingView() }
    }

    /**
     * Called at the end of several fetch paths; it closes the HUD only once both the items flag
     * and the markers flag are true, so an earlier call does nothing.
     */
    private fun dismissLoadingView() {
        if(itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag) {
            Timber.logMessage("TimberOut", "dismissLoadingView")
            if (hud != null) {
                hud?.dismiss()
            }
        }else{
            Timber.logMessage("TimberOut", "dismissLoadingView else")
        }
    }

    /**
     * Shows a cancellable spinning HUD that dims the screen behind it by half.
     */
    private fun progressLoadingView() {
            hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()

    }

    /**
     * Clears and collapses the filter bar's title, button and container, then hides the container.
     */
    private fun filterModeViewHide(){
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()//title
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()//cancel button
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()//main layout
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * This can be called from OkHttp background threads. If showing the dialog throws, the
     * exception is only logged.
     */
    internal fun showInternetErrorDialog(){
        val alert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e : Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Yes re-runs both fetches unless a filter is active. fetchJson appends to
                // notdiensteItems, so the list is cleared first.
                if(!filterState){
                    notdiensteItems.clear()
                    // The adapter is told the list is empty before the refetch, so it does not
                    // bind rows for positions that no longer exist; fetchJson then replaces the
                    // adapter.
                    if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    fetchJson(config.notdiensteUrl(baseUrl,limitStart,limitAmount))
                    jsonFetchMarkerItems(config.notdiensteMarkersUrl(baseUrl))
                }

            }
            //No
            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                // Stops both indicators on the UI thread, since this dialog may have been opened
                // from a network thread.
                runOnUiThread {
                    hud?.dismiss()
                    swipeToRefreshLayout.isRefreshing = false
                }

            }
        })
    }

    // Reloads the markers after a pull to refresh
    private fun onCreateRefreshTask(activity: NotdiensteMainActivity) {
        // Uses the activity's current baseUrl, so a refresh loads the markers for the same source
        // as the first load.
        activity.jsonFetchMarkerItems(config.notdiensteMarkersUrl(activity.baseUrl))
    }

    // Shows the fetched duties: builds the list's adapter on the UI thread
    private fun fetchJsonOnResponseTask(activity: NotdiensteMainActivity): () -> Unit = {
        activity.runOnUiThread {
            // Each successful fetchJson replaces the adapter with a new one built on the same
            // notdiensteItems list and the same dashboard and microsite items.
            adapter = NotdiensteItemsListAdapter(scrollView, notdiensteRecyclerView, activity, notdiensteItems, dashboardItem, dashboardMicrositeItem)
            notdiensteRecyclerView.adapter = adapter
            adapter.setLoadMore(activity)
            adapter.getUserLocationStatus()
            // The "no items" text is shown only when the fetch returned no entries.
            noItemsFetchedTextView.visibility = if (notdiensteItems.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // Takes the refreshed duties into the list; leaves the group once they are shown
    private fun doRefreshCallback(activity: NotdiensteMainActivity, dispatchGroup: DispatchGroup) = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
            Timber.logMessage("TimberOut", "failed")
            showInternetErrorDialog()
            dispatchGroup.leave()
        }
        override fun onResponse(call: Call, response: Response) {
            // Every exit from this callback leaves the group exactly once: a null body, an HTML
            // body, a null parse, the two caught exceptions, or the end of the UI block.
            val bodyString = response.body?.string() ?: return dispatchGroup.leave()
            try {
                if (bodyString.startsWith("<")) {
                    config.showCustomDialogForServerError(activity)
                    return dispatchGroup.leave()
                }
                // Gson returns null for an empty body, which is treated like a missing body.
                val dashboardData = GsonBuilder().create().fromJson(bodyString, NotdiensteDataModel::class.java) ?: return dispatchGroup.leave()
                runOnUiThread {
                    // The items are added to the list that doRefresh emptied, so their indices
                    // start again at 0.
                    dashboardData.itemsEntity.forEach { notdiensteItems.add(it!!) }
                    // The rows bind again from the top, so each day group shows its header again
                    adapter.setDateFlags()
                    // Because the list was empty before, the whole new content is reported as one
                    // insertion starting at 0.
                    adapter.notifyItemRangeInserted(0, notdiensteItems.size)
                    adapter.setLoaded()
                    swipeToRefreshLayout.isRefreshing = false
                    noItemsFetchedTextView.visibility = if (notdiensteItems.isEmpty()) View.VISIBLE else View.GONE
                    // The flag is set and the group left only after the rows are on screen, so the
                    // HUD closes after the list is visible.
                    itemsJsonFetchCompletionFlag = true
                    dispatchGroup.leave()
                }
            } catch (e: IllegalStateException) {
                showInternetErrorDialog()
                e.printStackTrace()
                dispatchGroup.leave()
            } catch (e: com.google.gson.JsonSyntaxException) {
                showInternetErrorDialog()
                e.printStackTrace()
                dispatchGroup.leave()
            }
        }
    }

    // While a finger is on the map, the scroll view leaves the gesture to the map
    private fun initViewTouchListener() = View.OnTouchListener { v, event ->
        when (event.action) {
            // Returns false so the map still receives the down and move events after the parent is
            // asked not to intercept them.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                v.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            // On lift, the parent may intercept again and the event counts as handled; any other
            // action is consumed without changing interception.
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
                true
            }
            else -> true
        }
    }

    /**
     * Shows the "no more items" message on one line for a long duration, with an empty action.
     */
    private fun noMoreItemsSnackBar(){
        val mSnackbar = Snackbar.make(
                mainCoordinatorLayout,
                mainConfig.noMoreItemSnackBarMessage,
                Snackbar.LENGTH_LONG)
                .setAction("") {
                }
        val snackbarView = mSnackbar.view
        val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = 1
        mSnackbar.setCallback(SnackBarShowCallback())
        mSnackbar.show()
    }

    /**
     * Saves the fix and then animates the camera to a box holding the user and every marker, with
     * 50 px padding. For example, the user plus three markers gives bounds around four points. The
     * map must already be ready.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " " + location)
        // New location has now been determined
            val myLocation = LatLng(location.latitude, location.longitude)
            val latLng = myLocation.toString()
            locationSavedTrue(latLng)
            val builder = LatLngBounds.Builder()
            builder.include(myLocation)
            if (!markerList.isNullOrEmpty()){
                for (marker in markerList){
                    builder.include(marker.position)
                }
            }
            val bounds = builder.build()
            val padding = 50 // offset from edges of the map in pixels
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            mMap.animateCamera(cu)
    }

    /**
     * Does nothing until permission has been granted. It turns on the map's location dot, then
     * uses the last known fix if there is one. Otherwise it shows a dialog when location is off,
     * or starts high-accuracy updates.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val locationResult = mFusedLocationProviderClient.lastLocation
                mMap.setMyLocationEnabled(true)
                locationResult.addOnCompleteListener(this) {

                    // A null result means there is no last known fix yet; only that case falls
                    // through to the branch that requests updates.
                    if (it.isSuccessful && it.result != null) {
                        val myLocation = LatLng(it.result!!.latitude, it.result!!.longitude)
                        val latLng = myLocation.toString()
                        locationSavedTrue(latLng)
                        val builder = LatLngBounds.Builder()
                        builder.include(myLocation)
                        if (!markerList.isNullOrEmpty()){
                        for (marker in markerList){
                            builder.include(marker.position)
                        }
                    }
                        val bounds = builder.build()
                        val padding = 50 // offset from edges of the map in pixels
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                        mMap.animateCamera(cu)
                    }
                    else {
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "nable to get current location")
                        }
                        else {
                            // Updates are requested every 8 seconds, but accepted as often as
                            // every 6 seconds.
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest)
                            val locationSettingsRequest = builder.build()
                            val settingsClient = LocationServices.getSettingsClient(this)
                            val task = settingsClient.checkLocationSettings(locationSettingsRequest)
                            // The completion listener is tied to this activity and runs on the
                            // main thread, so myLooper here is the main looper.
                            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper()!!);
                            // Recorded so onResume registers the callback again after onPause has
                            // removed it.
                            locationUpdatesRequested = true
                            Timber.logMessage("result()", " " + mLocationPermissionsGranted)
                        }
                    }
                }
            } else{
                Timber.logMessage("mPermissionsGranted", "mLocationPermissionsGranted = false")
            }

        } catch (e: SecurityException) {
        }
    }

    /**
     * Called from both onPause and onDestroy; it removes the callback registered in getMyLocation
     * or onResume.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each map type callback records the choice for the next time the dialog opens, switches the
     * map, and closes the dialog after a short delay.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        (mMap).setMapType(GoogleMap.MAP_TYPE_NORMAL)
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        // The satellite choice uses the hybrid type, which shows satellite imagery with labels.
        selectedTypeMapView = NotdiensteMainActivity.SATELLITE
        (mMap).setMapType(GoogleMap.MAP_TYPE_HYBRID)
        dismissMapTypeDialog()
    }

    /**
     * Finds the dialog by the "dialog" tag it was shown with, and dismisses it if it is still
     * attached.
     */
    private fun dismissMapTypeDialog(){
        Handler().postDelayed({
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                val df =  prev as MapViewTypeCustomDialog
                df.dismiss()
            }
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        // The grounds choice uses the terrain map type.
        selectedTypeMapView = NotdiensteMainActivity.GROUNDS
        (mMap).setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        dismissMapTypeDialog()
    }

    /**
     * Restores the normal map height from mainConfig.mapViewHeight in dp, for both the container
     * and the fragment's view. It also turns pull to refresh and page scrolling back on, which
     * undoes the expanded state.
     */
    private fun mapViewHeight(){
        runOnUiThread {
            findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer).isEnabled = true
            mapMainRelativeLayout.layoutParams.height =helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapMainRelativeLayout.requestLayout()
            var params =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )
            mapMainRelativeLayout.layoutParams = params
            mapMainRelativeLayout.requestLayout()

            val mapFragment = supportFragmentManager
                .findFragmentById(R.id.notdienste_map) as SupportMapFragment?
            // Set the layout params
            var mapFrag = mapFragment?.view!!.layoutParams
            mapFrag.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapFragment.view!!.layoutParams = mapFrag
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * The map loads asynchronously; onMapReady receives it later. If the fragment is missing,
     * onMapReady is never called and mMap stays unassigned.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFragment = supportFragmentManager.findFragmentById(R.id.notdienste_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * Stores the map and moves it to the configured default location and zoom. It hides the
     * built-in location button and compass, which this screen replaces with its own icons, and
     * creates the ClusterManager.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        googleMap.clear()
        val defaultLocation = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)

        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude",mainConfig.defaultLongitude.toString())

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, mainConfig.defaultMapZoomLevel))
        mMap.getUiSettings().isMyLocationButtonEnabled = false
        mMap.getUiSettings().isCompassEnabled = false
        mMap.setPadding(0, 50, 0, 100)
        googleMap.clear()

        mClusterManager = ClusterManager(this, googleMap)
        // This pairs with the isInitialized check in jsonFetchMarkerItems, so whichever of the map
        // and the markers arrives second sets up the clusters. When the markers came first, the
        // camera stays at the default location.
        if (notdiensteMarkerItems.isNotEmpty()) setUpClusterManager()
    }

    /**
     * Runs again on every successful marker fetch once the map is ready, so the renderer and the
     * items are rebuilt each time. The manager becomes the camera-idle and marker-click listener
     * so clusters regroup as the zoom changes.
     */
    private fun setUpClusterManager() {
        mClusterManager.setRenderer(NotdiensteClusterRenderer(this, mMap, mClusterManager , dashboardItem , dashboardMicrositeItem ,dashboardSubSingleItem))
        addClusters()
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.cluster();
    }

    /**
     * Clearing first means repeated setups do not add duplicate items; the null placeholders for
     * entries outside today are skipped.
     */
    private fun addClusters() {
        mClusterManager.clearItems()
        for (item in notdiensteMarkerItems) {
            item?.let{
            val offsetItem = NotdiensteClusterItem(it.bezeichnung, LatLng(it.lat.toDouble(), it.lng.toDouble()), it.urlPopUp)
            mClusterManager.addItem(offsetItem)
            }
        }
    }

    /**
     * Both fine and coarse permission must already be granted before the location is fetched; if
     * either is missing, the explanation dialog is shown.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(this.applicationContext,
                FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    COURSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            }
            else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        }
        else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    private fun showCustomDialogForLocation(){
        val alert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo,
            2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e : Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val perms = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                // The permissions are requested in the order fine, then coarse, under the same
                // request code that onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this@NotdiensteMainActivity, perms, LOCATION_PERMISSION_REQUEST_CODE)
            }

            //No
            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Registers for location updates again if they had been requested before onPause removed them.
     * It then handles two returns from elsewhere: location being switched on, and a visit to the
     * app settings.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, notdienste")
        if (locationUpdatesRequested) {
            try {
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper())
            } catch (e: SecurityException) {
            }
        }
        // The flag must be non-null and is cleared at once, so this path runs only once per
        // setting. With location on, the location is fetched after 900 ms and the list refreshed
        // 900 ms later, and doRefresh itself waits another 2000 ms.
        if (GlobalApplication.settingForLocationFlag!!){
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)){
                Handler().postDelayed({
                    getMyLocation()
                    Handler().postDelayed({
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        doRefresh()
                    }, 900)
                }, 900)
            }
        }else{

        }

        Timber.logMessage("canGetLocation()", " " + config.canGetLocation(this))
        // After returning from the app settings, the permissions are checked once more: if both
        // are granted, the location is fetched and the list refreshed; otherwise the saved
        // location is cleared.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                        COURSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()

                    Handler().postDelayed({
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        doRefresh()
                    }, 700)

                }
                else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            }
            else {

                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    /**
     * Location updates stop while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "notdienste main onDestroy")
        stopLocationUpdates()
    }

    /**
     * Handles only this activity's location request. On a grant, it fetches the location and
     * refreshes the list after 700 ms. On a denial, it clears the saved location and, for any
     * permission that can no longer be asked for, offers a way to the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    // Only the first result is checked, which is fine location because of the
                    // request order.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                        runOnUiThread {
                            Handler().postDelayed({
                                if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                doRefresh()
                            }, 700)
                        }
                    }
                    else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")

                        if (!mLocationPermissionsGranted) {
                            var someDenied = false
                            for (permission in permissions) {
                                // When a rationale would be shown, the user denied this time but
                                // can still be asked again.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    //denied
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    // No rationale and not granted means the system will not ask
                                    // again, so the user is offered the settings screen instead.
                                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                        //allowed
                                        Timber.logMessage("TimberOut", "allowed  $permission")
                                    } else {
                                        Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                        locationSavedFalse()
                                        someDenied = true
                                    }
                                }
                            }
                            if (someDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                //Take user to settings
                                val mSnackbar = Snackbar.make(
                                        mainCoordinatorLayout,
                                        mainConfig.snackbarLocationMessage,
                                        Snackbar.LENGTH_LONG)
                                        .setAction(mainConfig.snackbarLocationBtnTitle) {
                                            // Set before leaving so onResume checks the
                                            // permissions again once the user comes back.
                                            goToSettingsFlag = true
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            val uri = Uri.parse("package:" + packageName)
                                            intent.data = uri
                                            // The settings screen opens in its own task, and that
                                            // task is left out of the recent apps list.
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            startActivity(intent)
                                        }
                                val snackbarView = mSnackbar.view
                                val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                textView.maxLines = mainConfig.maxLinesSnackBar
                                mSnackbar.setCallback(SnackBarShowCallback())
                                mSnackbar.show()
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * The request code ties the permission result back to this request. The three map type strings
     * are the values stored in selectedTypeMapView and passed to the dialog.
     */
    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val GROUNDS = "GROUNDS"
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val NOTDIENSTE_ITEM = "NOTDIENSTE_ITEM"

    }

}
