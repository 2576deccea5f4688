/*
 * Runs a company list screen that pairs a clustered map of markers with a paged list, both loaded
 * from URLs built from a base URL read out of the launching intent. onCreate resolves that URL and
 * the title. initView wires the views and starts the fetches for the first page, the markers and
 * the filter choices over one OkHttp client. The loading HUD closes only when both the list flag
 * and the marker flag are set. Clusters are built by whichever comes second, map readiness or
 * marker arrival. A filter screen reports back through a NotificationCenter receiver, which moves
 * paging and markers to the filter URL until the filter is cleared.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.Manifest
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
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
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap.FirmenLocationDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap.FirmenMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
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
 * Implements ILoadMore so this screen can be registered as the adapter's load-more listener,
 * OnMapReadyCallback for the map fragment, and the map-type dialog listener for the three map
 * styles. In the callbacks shown here, items from network responses are added to firmenItems and
 * to the marker lists inside runOnUiThread blocks.
 */
class FirmenlisteMainActivity :  BaseActivityOrientation(),
    ILoadMore, OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Shared by every request on this screen: 10 seconds to connect or write, 30 seconds to read,
     * and a retry on connection failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val original = chain.request()
            // header() replaces any value already set. Each request below also adds X-App-Version,
            // but one value is sent, taken from a fresh MainConfig.
            val requestBuilder = original.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(requestBuilder.build())
        }.build()

    /**
     * Offset of the first page. Every full reload (onCreate, doRefresh, error retry) starts here,
     * while onLoadMore uses the current row count instead.
     */
    private var limitStart = 0
    /**
     * Page size sent with each list request. Example: the first call asks for start 0, amount 10;
     * after 10 rows a load-more asks for start 10, amount 10.
     */
    private var limitAmount = 10

    /**
     * Holds only the most recently created HUD. progressLoadingView replaces it on each call, so
     * every dismiss call here reaches that latest one.
     */
    private var hud: KProgressHUD? = null
    /**
     * Stays empty when the dashboard item is a microsite and no submodule extra arrives. Every
     * list, marker and filter URL on this screen is built from it.
     */
    var baseUrl = ""

    /**
     * Created anew by fetchJson on each successful first-page load. Code that may run before that
     * checks isInitialized, and notify calls elsewhere are wrapped in try blocks.
     */
    lateinit var adapter: FirmenItemsListAdapter

    lateinit var firmenRecyclerView: RecyclerView

    private lateinit var mainCoordinatorLayout: CoordinatorLayout

    lateinit var scrollView: LockableNestedScrollView

    private lateinit var filterActiveTitle: TextView

    private lateinit var clearFilterMode: Button

    private lateinit var activeFilterModeLayoutMain: RelativeLayout

    private lateinit var recyclerViewLinearLayoutMain: LinearLayout

    lateinit var noItemsFetchedTextView: TextView

    private lateinit var searchIconImageView: ImageButton

    private lateinit var sharedPreference : SharedPreference

    /**
     * True while a filter from the filter screen is applied. It makes load-more page through
     * filterUrlIn and makes pull-to-refresh only hide its spinner. It also blocks the no-filter
     * retries in both error dialogs.
     */
    private var filterState: Boolean = false

    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var mRandom: Random
    private lateinit var mHandler: Handler

    private var navigationTitle: String = ""

    /**
     * Rows shown by the adapter. A null entry is the loading row that onLoadMore appends at the
     * end.
     */
    var firmenItems: MutableList<FirmenItemsEntity?> = mutableListOf()
    /**
     * Marker records of the last marker response; addClusters turns them into cluster items.
     */
    var firmenMarkerItems: MutableList<FirmenMarkerItemsEntity?> = mutableListOf()
    /**
     * Filter choices appended by jsonFetchFirmenFilterItems and handed to the filter screen when
     * the search icon is tapped.
     */
    var firmenFilterSelectedValueItems: MutableList<FirmenFilterSelectedDataModel> = mutableListOf()

    private lateinit var curveView: ArcView
    var actionBarSize = 0
    private lateinit var firmenMapCurveView: View
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var additionalOffset: Int = 0
    /**
     * False while the map has its normal height. The full-screen button flips it on each tap.
     */
    private var doubleTap = false
    /**
     * Positions from the last marker response. They are used to fit the camera around all markers,
     * and around the user's location together with them.
     */
    private val markerList: MutableList<MarkerOptions> = ArrayList()
    /**
     * Stays null until onMapReady. Marker responses that arrive earlier only fill the lists and
     * leave cluster setup to onMapReady.
     */
    private var mClusterManager: ClusterManager<FirmenClusterItem>? = null
    var mMap: GoogleMap? = null
    private var dashboardItem : DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    /**
     * Set when the permission snackbar sends the user to the app settings screen. On return,
     * onResume rechecks both location permissions once and clears it.
     */
    private var goToSettingsFlag = false

    /**
     * Last filter URL received from the filter screen. onLoadMore pages through it while
     * filterState is true, and clearing the filter empties it.
     */
    private var filterUrlIn = ""

    /**
     * Set when the filter screen reports an inactive filter with an unchanged URL. onResume then
     * reloads the list and markers once, and doRefresh's notify block clears it again.
     */
    private var resetOccured = false

    /**
     * Passed to the map-type dialog so it can mark the current choice. The three dialog callbacks
     * update it.
     */
    private var selectedTypeMapView = STANDARD

    /**
     * Set only after both fine and coarse location are found granted, or after the first grant
     * result comes back granted. getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mLastLocation: Location? = null
    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Together with the marker flag, it gates dismissLoadingView. fetchJson, fetchJsonForFilter
     * and doRefresh clear it before their requests, and fetchJson sets it after parsing.
     */
    var itemsJsonFetchCompletionFlag = false

    /**
     * Cleared at the start of each marker fetch and set once its response has been parsed and the
     * UI update posted.
     */
    private var markersJsonFetchCompletionFlag = false
    /**
     * Reset to false whenever the list is reloaded from its first page, on refresh or on clearing
     * the filter.
     */
    var noMoreItemsOnceSnack = false

    /**
     * Receives the live fixes requested in getMyLocation. onLocationChanged stops the updates, so
     * one fix is used per request.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " "+ locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    companion object{
        /**
         * Passed with the permission request and matched in onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

        /**
         * Intent extra keys shared with the filter screen and the detail screen.
         */
        const val FIRMEN_FILTER_DASHBOARD_ITEM = "FIRMEN_FILTER_DASHBOARD_ITEM"
        const val FIRMEN_FILTER_ITEMS = "FIRMEN_FILTER_ITEMS"
        const val FIRMEN_FILTER_BASE_URL = "FIRMEN_FILTER_BASE_URL"
        const val FIRMEN_ITEM = "FIRMEN_ITEM"

        /**
         * Values of selectedTypeMapView. The dialog callbacks map them to the normal, hybrid and
         * terrain map types.
         */
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }

    /**
     * Order matters here. The extras must be read first, because tintString, initView and
     * toolBarView use the dashboard items, base URL and title. The tint is stored in
     * GlobalApplication before initView parses it into colors. The first page request is sent
     * before the swipe layout is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmenliste_main_activity)

        // Registered here and removed in onDestroy. The receiver gets the list URL, marker URL and
        // active state sent by the filter screen.
        NotificationCenter.addObserver(this, NotificationType.FirmenFilterUrlPass, firmenFilterResponseReceiver)

        // The launching intent must carry DASHBOARD_ITEM. If it is missing or of another type,
        // this cast throws and the screen does not start.
        val dashboardItemInit = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity

        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this.javaClass.name}")

        dashboardItem = dashboardItemInit
        // A microsite dashboard item gives no URL of its own. Example: a non-microsite item
        // without a submodule uses its own url, and any submodule extra below replaces baseUrl
        // with the submodule's url.
        if ( dashboardItemInit.microsite ){
            Timber.logMessage("baseUrl must be from Submodule", this.javaClass.name)
        } else {
            baseUrl = dashboardItemInit.url.toString()
        }

        val dashboardSubSingleItemInit = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")
        if (dashboardSubSingleItemInit != null) {
            val dashboardSubSingleItem = dashboardSubSingleItemInit as SubmodulesEntity
            this.dashboardSubSingleItem = dashboardSubSingleItem
            baseUrl = dashboardSubSingleItem.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem.navTitle + this.javaClass.name)
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + this.javaClass.name)
        }

        val dashboardMicrositeItemInit = intent.extras?.get("DASHBOARD_MICROSITE_ITEM")
        if (dashboardMicrositeItemInit != null) {
            val dashboardMicrositeItem = dashboardMicrositeItemInit as MicrositelayoutEntity
            this.dashboardMicrositeItem = dashboardMicrositeItem

            // With a microsite extra, the title comes from the submodule, or stays empty if there
            // is none. Without a microsite extra, it is the dashboard item's navTitle.
            if (dashboardSubSingleItem != null){
                navigationTitle = dashboardSubSingleItem?.navTitle!!
                baseUrl = dashboardSubSingleItem!!.url.toString()
            }
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem.title + this.javaClass.name)
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
        }

        Timber.logMessage("baseUrl", "$baseUrl ${this.javaClass.name}")

        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = Handler()
        // Must run after the extras are parsed, because the tint is picked from the submodule
        // first, then from the dashboard item.
        GlobalApplication.firmenTintColor = tintString()

        // Reads the theme's action bar height in pixels. -1 is the fallback if the attribute is
        // missing.
        val styledAttributes = this.theme.obtainStyledAttributes(
            intArrayOf(android.R.attr.actionBarSize)
        )
        actionBarSize = styledAttributes.getDimensionPixelSize(0, -1)
        styledAttributes.recycle()

        additionalOffset = helper.dpsToPixels(this, 390)

        // The HUD opens before any fetch. It is closed by dismissLoadingView once both list and
        // markers are in, by the filter fetch's timer, or by the error dialogs' no button.
        progressLoadingView()
        initView()
        // First page: start 0, amount 10. fetchJson appends to firmenItems, which is empty at this
        // point.
        fetchJson(config.firmenUrl(baseUrl, limitStart, limitAmount))

        swipeToRefreshLayout = findViewById(R.id.firmen_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // With no filter, a pull reloads the first page and the markers. With a filter active,
        // nothing is reloaded and the spinner is hidden after 1.5 seconds.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState){
                doRefresh()
                DoAsync(refreshTask(this))
            }else{
                val runnable = Runnable {
                    swipeToRefreshLayout.isRefreshing = false
                }
                Handler().postDelayed(runnable, 1500)
            }
        }

        // Taps are caught by a touch listener on the RecyclerView, which reports adapter
        // positions.
        firmenRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, firmenRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                override fun onItemLongClick(view: View, position: Int) {
                    print("wvdveveerv")
                }

                // The position indexes firmenItems directly, so a null loading row ends the click
                // without opening the detail screen.
                override fun onItemClick(view: View, position: Int) {
                    Timber.logMessage("toast reform", position.toString() + ". item clicked.")
                    val intent = Intent(this@FirmenlisteMainActivity, FirmenSingleItemDetailsActivity::class.java)
                    val itemMain = firmenItems[position] ?: return
                    intent.putExtra(FIRMEN_ITEM, itemMain as Serializable)

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }

                    // The dashboard item is always passed. Submodule and microsite items are
                    // passed only when present, matching the extras this screen reads itself.
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " " + this.javaClass.name)
                    }

                    startActivity(intent)
                    // Logs only; it has no effect on the navigation above.
                    when (position) {
                        0 -> {
                        }
                        1 -> {
                            val buttonName = firmenItems[position]
                            val buttonNameString = buttonName?.bezeichnung?:""
                            Timber.logMessage(
                                "TimberOut",
                                "Number too lowwdqw$buttonNameString"
                            )
                        }
                        2 -> Timber.logMessage("TimberOut", "Number too low")
                        3 -> Timber.logMessage("TimberOut", "Number correct")
                        4 -> Timber.logMessage(
                            "TimberOut",
                            "Number too high, but acceptable"
                        )
                        else -> Timber.logMessage("TimberOut", "Number too high")
                    }
                }
            })
        )
    }

    /**
     * Binds views and starts map and marker loading. It reads dashboardMicrositeItem and
     * GlobalApplication.firmenTintColor, so it has to run after onCreate has set them.
     */
    private fun initView(){
        firmenRecyclerView = findViewById(R.id.firmen_RecyclerView)
        filterActiveTitle = findViewById(R.id.firmen_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.firmen_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.firmen_main_no_data_item_textView)
        activeFilterModeLayoutMain = findViewById(R.id.firmen_filter_active_mode_relativeLayout)
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the stored
        // tint must be a valid color string.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.firmenTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.firmenTintColor))
        val transparentMapView = findViewById<View>(R.id.firmen_map_transparent_view)
        scrollView = findViewById(R.id.firmen_nestedScrollView)
        firmenMapCurveView = findViewById(R.id.firmen_curve_view)
        mapMainRelativeLayout = findViewById(R.id.firmen_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.firmen_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.firmen_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.firmen_map_find_me_button_imageView)
        firmenRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        mainCoordinatorLayout = findViewById(R.id.firmen_main_top_coordinator_layout)
        recyclerViewLinearLayoutMain = findViewById(R.id.firmen_major_LinearLayout)

        // The background color comes from the microsite's list color when a microsite extra was
        // given, otherwise from the app-wide layout color. The same color is applied to all four
        // containers.
        if (dashboardMicrositeItem != null){
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.listViewBackgroundColor))
            firmenRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.listViewBackgroundColor))
            firmenMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.listViewBackgroundColor))
            recyclerViewLinearLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.listViewBackgroundColor))
        }else {
            Timber.logMessage("microsite is null", " " + this.javaClass.name)
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            firmenRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            firmenMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            recyclerViewLinearLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        }

        // The search icon starts gray and disabled. jsonFetchFirmenFilterItems tints and enables
        // it once filter choices have loaded, so the filter screen cannot open before they exist.
        searchIconImageView= findViewById(R.id.firmen_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false

        firmenRecyclerView.isNestedScrollingEnabled = false
        mLocationRequest = LocationRequest()
        curveView = findViewById(R.id.firmen_map_curveView)
        // The microsite value is cast to Boolean, so a microsite item must carry a non-null
        // curveViewTopFlag.
        val curveViewFlag = if (dashboardMicrositeItem != null) {
            dashboardMicrositeItem?.curveViewTopFlag as Boolean
        } else {
            GlobalApplication.curveViewTopFlagLayout
        }

        // With the curve shown, it gets 40 dp of height. Without it, the curve collapses to 0 and
        // the list gets 15 dp of top padding instead.
        if (curveViewFlag) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
            firmenRecyclerView.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
        }

        // toolBarView starts the filter-choice fetch, mapViewHeight sizes the map, and initMap
        // asks for the map asynchronously. onMapReady may therefore run before or after the marker
        // fetch started next.
        toolBarView()
        displayScreenSize()
        mapViewHeight()
        initMap()
        DoAsync {
            val url = config.firmenMarkersUrl(baseUrl)
            jsonFetchMarkerItems(url)
        }
        // Created after the marker fetch is queued. getMyLocation and stopLocationUpdates
        // dereference it with !!, so they rely on initView having run.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapTypeMenuIconImageView tapped")
            // The dialog's choice comes back through onStandardClicked, onSatelliteClicked or
            // onGroundsClicked. The tag "dialog" is what dismissMapTypeDialog looks up.
            val mapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle,mainConfig.mapTypeSatelliteTitle,mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView, mainConfig.windowPositionX,mainConfig.windowPositionY)
            try {
                val ft = supportFragmentManager
                mapViewTypeCustomDialog.show(ft, "dialog")
            }catch (e:Exception){
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
        // Toggles the map between its normal height and full screen
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapFullScreenIconImageView tapped")
            // Restore branch: back to the configured height, with the 100 px bottom map padding
            // from onMapReady and 25 dp of scroll padding. Both branches dereference mMap with !!,
            // so the button relies on the map being ready.
            if (doubleTap) {
                mapViewHeight()
                doubleTap = false
                mMap!!.setPadding(0, 0, 0, 100)
                scrollView.setPadding(0, 0, 0, helper.dpsToPixels(this@FirmenlisteMainActivity, 25))
                scrollView.requestLayout()
            } else {
                // Full-screen branch: swipe refresh and scrolling are turned off so drags reach
                // the map. Example: on a 1920 px tall display, the map container becomes 1800 px
                // and the map view 1920 px, with 300 px of bottom padding.
                runOnUiThread {
                    val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                    swipeToRefreshLayout.isEnabled = false
                    scrollView.setPadding(0, 0,0, 0)
                    scrollView.requestLayout()
                    mMap!!.setPadding(0, 0, 0, 300)
                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(
                        this@FirmenlisteMainActivity,
                        screenHeight - 120
                    )
                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120
                    mapMainRelativeLayout.requestLayout()
                    // New RelativeLayout params give the container full width and a height of
                    // screenHeight minus 120 pixels.
                    val relativeParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        screenHeight - 120
                    )
                    mapMainRelativeLayout.layoutParams = relativeParams
                    mapMainRelativeLayout.requestLayout()
                    val mapFragment = supportFragmentManager
                        .findFragmentById(R.id.firmen_map) as SupportMapFragment?
                    val mapParams = mapFragment!!.view!!.layoutParams
                    mapParams.height = screenHeight
                    mapFragment.view!!.layoutParams = mapParams
                    scrollView.setScrollingEnabled(false)
                }
                doubleTap = true
            }
        }

        // Starts the location flow: a permission check, then getMyLocation, which fits the camera
        // around the user and the markers.
        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapUserLocationIconImageView tapped")
            getLocationPermission()
        }

        // Rows are separated by the item_divider_shape drawable; the non-null assertion requires
        // that resource to load.
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val shapeDrawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        divider.setDrawable(shapeDrawable!!)
        firmenRecyclerView.addItemDecoration(divider)

        // The transparent view lies over the map. Its listener keeps the nested scroll view from
        // taking over map drags.
        transparentMapView.setOnTouchListener(transparentMapTouchListener())

        // Clearing happens in this order: show the HUD and hide the filter bar, drop the stored
        // filter choices and search text, and leave filter mode. Then the first page reloads after
        // doRefresh's 2-second delay, and all markers reload.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "firmen clearFilterMode")
            noMoreItemsOnceSnack = false
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            clearFilterArray()
            sharedPreference.removeValue("FIRMEN_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
            DoAsync(clearFilterTask(this))
        }

        // Initial state: the filter bar is hidden and there is no empty-list message.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }

    /**
     * Priority is the submodule tint, then the dashboard tint, then the app default. Example: with
     * both a submodule and a dashboard item present, subTintcolor wins.
     */
    private fun tintString(): String {
        val tintColor : String

        if (dashboardSubSingleItem != null) {
            tintColor = dashboardSubSingleItem!!.subTintcolor.toString()
        } else if (dashboardItem != null) {
            tintColor = dashboardItem!!.tintcolor.toString()
        } else {
            tintColor = AppConfig().defaultTintColorHex
        }

        return tintColor
    }

    /**
     * Runs when the filter screen posts FirmenFilterUrlPass. It decides whether the filter changed
     * and, if so, reloads the list and markers from the filter URLs.
     */
    private val firmenFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // All three extras must be present, because a missing one makes the String cast throw
            // inside onReceive.
            val urlString = intent.getStringExtra("FIRMEN_FILTER_URL_PASS") as String
            val markerUrlString = intent.getStringExtra("FIRMEN_FILTER_MARKER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("FIRMEN_FILTER_ACTIVE_STATE") as String
            // The active state arrives as text, so only "true" in any letter case turns the filter
            // on here.
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("TimberOut", "urlString     " + urlString)
            Timber.logMessage("markerUrlString", "markerUrlString  " + markerUrlString)
            Timber.logMessage("TimberOut", "unlimitedUrl     " + config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("TimberOut", "filterActiveState     "+ filterActiveState.toBoolean())
            if (filterState){
                Timber.logMessage("filterState is true ","check why true ")
            }else {
                Timber.logMessage("filterState is false ","check why false ")
                resetOccured = true
            }

            // A URL equal to the unfiltered one means nothing changed, so the filter counts as off
            // whatever the active state said. Otherwise the list reloads from the filter URL at
            // start 0, amount 10, and the markers reload from the filter's marker URL.
            if (urlString == config.firmenUrl(baseUrl)){
                Timber.logMessage("urlString is same ","no changes occured ")
                filterState = false
            }else {
                Timber.logMessage("urlString is not same ","something changed")
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                resetOccured = false
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))
                DoAsync(onReceiveTask(this@FirmenlisteMainActivity, markerUrlString))
            }

            // The filter bar follows the final value of filterState.
            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }
        }
    }

    /**
     * Installs the toolbar as the action bar, sets the title and tints the up arrow. It also wires
     * the search icon and starts the filter-choice fetch. It needs navigationTitle and the tint to
     * be set already.
     */
    private fun toolBarView() {
        val toolbar: Toolbar = findViewById(R.id.firmen_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
            // Relies on the toolbar's child at index 1 being a TextView; otherwise this cast
            // throws.
            val textViewTitle = toolbar.getChildAt(1) as TextView
            textViewTitle.textSize = 18f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The tint is applied only when the toolbar has a navigation icon.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null)
            upArrow.setColorFilter(
                Color.parseColor(GlobalApplication.firmenTintColor),
                PorterDuff.Mode.SRC_ATOP
            )

        // Hands the filter screen the current choices, the dashboard item and the base URL. Its
        // result comes back through firmenFilterResponseReceiver, not through an activity result.
        searchIconImageView.setOnClickListener {
            val intent = Intent(this, FirmenFilterActivity::class.java)
            intent.putExtra(FIRMEN_FILTER_ITEMS, firmenFilterSelectedValueItems as Serializable)
            intent.putExtra(FIRMEN_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(FIRMEN_FILTER_BASE_URL, baseUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
        jsonFetchFirmenFilterItems()
    }

    /**
     * Stores the display size in pixels; the full-screen map height is derived from screenHeight.
     */
    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  " + screenHeight)
        Timber.logMessage("TimberOut", "screenWidth  " + screenWidth)
    }

    /**
     * Loads marker records from a URL, rebuilds firmenMarkerItems and markerList on the UI thread,
     * and updates clusters and the camera once the map is ready. Start, refresh, reset and clear
     * call it with the base marker URL; a received filter calls it with the filter's marker URL.
     * The group is entered once and left only on the parsed-success path.
     */
    fun jsonFetchMarkerItems(url: String){
        Timber.logMessage("jsonFetch33 log", "$url ")
        val group = DispatchGroup()
        // Cleared first so the HUD stays open until this fetch has parsed its response.
        markersJsonFetchCompletionFlag = false
        group.enter()

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    gson?.let {
                        try {
                            // A body starting with "<" is taken as a server error page rather than
                            // JSON, and shows the server error dialog.
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(this@FirmenlisteMainActivity)
                            }else{
                                val locationItemsFirmenModel =
                                    gson.fromJson(body, FirmenLocationDataModel::class.java) ?: return
                                // The marker lists, the map and the cluster work are touched
                                // only on the UI thread.
                                runOnUiThread {
                                    // Both lists are cleared before refilling, so each response
                                    // replaces the earlier markers instead of adding to them.
                                    firmenMarkerItems.clear()
                                    markerList.clear()
                                    for (i in locationItemsFirmenModel.itemsEntity.indices) {
                                        firmenMarkerItems.add(locationItemsFirmenModel.itemsEntity[i])
                                        Timber.logMessage(
                                            "TimberOut",
                                            "firmen location    " + firmenMarkerItems.size
                                        )
                                        Timber.logMessage(
                                            "TimberOut",
                                            "markers    " + firmenMarkerItems[i]!!.bezeichnung
                                        )
                                        val locationLatitude = firmenMarkerItems[i]!!.lat.toDouble()
                                        val locationLongitude = firmenMarkerItems[i]!!.lng.toDouble()
                                        val latLng = LatLng(locationLatitude, locationLongitude)
                                        val markerOptions =
                                            MarkerOptions().position(latLng).title(
                                                firmenMarkerItems[i]!!.bezeichnung
                                            )
                                        markerList.add(markerOptions)
                                    }
                                    // If the map is not ready yet, onMapReady sets up the clusters.
                                    if (mClusterManager == null || mMap == null) return@runOnUiThread
                                    setUpClusterManager()
                                    if (markerList.isNotEmpty()){
                                        // Fits the camera only when the configured map height is
                                        // above 1. The second argument of newLatLngBounds is
                                        // padding in pixels around the bounds. Example: markers in
                                        // two towns give bounds that span both, and the camera
                                        // zooms until both fit inside that padding.
                                        if(mainConfig.firmenMapViewHeight > 1) {
                                            val builder = LatLngBounds.builder()
                                            for (item in markerList) {
                                                builder.include(item.position)
                                            }
                                            val bounds = builder.build()
                                            val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(
                                                bounds,
                                                mainConfig.defaultMapPinsZoomLevel
                                            )
                                            mMap!!.moveCamera(cu)
                                        }
                                    }
                                }
                                // Set once the UI update has been posted, not once it has run.
                                // dismissLoadingView still needs the list flag too.
                                markersJsonFetchCompletionFlag = true
                                group.leave()
                            }
                        } catch (e: JSONException) {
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
        })

        // Registered after the request is queued. Its block calls dismissLoadingView, which closes
        // the HUD only when both flags are set.
        group.notify {
            dismissLoadingView()
        }
    }

    /**
     * Loads a list page, appends its items to firmenItems, then builds a new adapter over the
     * whole list and attaches it. Callers clear the list first when they want a fresh first page.
     * The load-more and refresh paths use their own callbacks instead.
     */
    private fun fetchJson(url: String) {
        itemsJsonFetchCompletionFlag = false

        Logger.getLogger(FirmenlisteMainActivity::class.java.name).warning(url)

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    gson?.let {
                        try {
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(this@FirmenlisteMainActivity)
                            }else{
                                val firmenItemsModel = gson.fromJson(body, FirmenDataModel::class.java) ?: return
                                runOnUiThread {
                                    for (i in firmenItemsModel.itemsEntity.indices) {
                                        firmenItems.add(firmenItemsModel.itemsEntity[i])
                                        Timber.logMessage("TimberOut", "ejniu    " + firmenItems.size)
                                        Timber.logMessage("TimberOut", "items in    " + firmenItems[i]!!.bezeichnung)
                                    }
                                    // For a microsite dashboard item, the microsite layout is
                                    // passed to the adapter as well.
                                    if (dashboardItem!!.microsite){
                                        adapter = FirmenItemsListAdapter(scrollView, firmenRecyclerView, this@FirmenlisteMainActivity, firmenItems, dashboardItem, dashboardMicrositeItem)
                                    }else{
                                        adapter = FirmenItemsListAdapter(scrollView, firmenRecyclerView, this@FirmenlisteMainActivity, firmenItems, dashboardItem)
                                    }
                                    firmenRecyclerView.adapter = adapter
                                    adapter.setLoadMore(this@FirmenlisteMainActivity)
                                    adapter.getUserLocationStatus()

                                }
                                // Set on the network thread right after the UI block is posted.
                                // dismissLoadingView closes the HUD only if the marker flag is
                                // already set too.
                                itemsJsonFetchCompletionFlag = true
                                dismissLoadingView()
                            }
                        } catch (e: JSONException) {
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
        })
    }

    /**
     * Adds a loading row, then after 1.5 seconds asks for the page that starts at the current row
     * count. Example: with 10 rows, the null makes 11 entries and row 10 is inserted. After the
     * delay, index is 10, so the request asks for start 10, amount 10. The loading row at index 10
     * is removed right after the request is queued. The response callback receives the count from
     * before the loading row.
     */
    override fun onLoadMore(position: Int) {
        Timber.logMessage("TimberOut", "onLoadMore  " + firmenItems.size)
        var urlWithJsonFileName = ""
        // Lists of three rows or fewer never page further.
        if (firmenItems.size > 3) {
            Timber.logMessage("TimberOut", "onLoadMore  " + filterState)
            val beforeCount = firmenItems.size
            // A null entry shows the loading row until the next page arrives
            firmenItems.add(null)
            // Posted to the RecyclerView, so the insert notification runs from its message queue
            // rather than inside the call that triggered onLoadMore.
            firmenRecyclerView.post {
                try {
                    adapter.notifyItemInserted(firmenItems.size - 1)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            Handler().postDelayed({
                val index = firmenItems.size - 1
                val nextLimit = limitAmount

                Timber.logMessage("index itemsLoadMore", "$index")
                Timber.logMessage("TimberOut", "onLoadMore  $filterState")
                // Paging follows the active mode: the base list URL without a filter, the stored
                // filter URL with one.
                urlWithJsonFileName =   if (!filterState){
                    config.firmenUrl(baseUrl, index, limitAmount)
                }else{
                    config.unlimitedUrl(filterUrlIn, index, limitAmount)
                }
                Logger.getLogger(this.javaClass.name).warning("beforeCount" + beforeCount)
                Logger.getLogger(this.javaClass.name).warning(urlWithJsonFileName)
                val request = Request.Builder()
                    .addHeader("X-App-Version", MainConfig().appFrameVersion)
                    .url(urlWithJsonFileName).build()
                client.newCall(request).enqueue(FirmenlisteMainActivityOnLoadMoreCallback(this, beforeCount))
                // Removes the last entry, the loading row added above, and notifies its old index.
                if (firmenItems.size != 0) {
                    try {
                        firmenItems.removeAt(firmenItems.size - 1)
                        adapter.notifyItemRemoved(firmenItems.size)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }, 1500)

        } else {
            Timber.logMessage("toast reform", "less than 10")
        }
    }

    /**
     * Animates the scroll view from its current scrollY to targetY over duration milliseconds,
     * scrolling on each animation frame; x stays at 0.
     */
    fun slowScrollTo(
        scrollView: LockableNestedScrollView,
        targetY: Int,
        duration: Long
    ) {
        val animator = ValueAnimator.ofInt(scrollView.scrollY, targetY)
        animator.duration = duration
        animator.addUpdateListener { valueAnimator -> scrollView.scrollTo(0, valueAnimator.animatedValue as Int) }
        animator.start()
    }

    /**
     * Replaces the list with the first page of a filter URL. The rows are cleared and removed from
     * the adapter at once, the request is queued, and the results are inserted from position 0.
     * The HUD closes 2 seconds after the call, whether or not the response has arrived.
     */
    private fun fetchJsonForFilter(url: String) {
        Timber.logMessage("fetchJsonForFilter", "fetchJsonForFilter ")
        try {
            itemsJsonFetchCompletionFlag = false
            var beforeCount = firmenItems.size
            firmenItems.clear()
            try {
                // Before fetchJson has built an adapter, the lateinit access throws. The catch
                // lets the clear and the request go on.
                adapter.notifyItemRangeRemoved(0, beforeCount)
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Reset to 0 because the list is now empty, and the response lambda reads this
            // variable. Example: 7 filtered results are announced as inserted starting at position
            // 0.
            beforeCount = 0
            Logger.getLogger(this.javaClass.name).warning(url)
            val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url).build()
            client.newCall(request).enqueue(object : Callback{
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body?.string()
                    body?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                if (body.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@FirmenlisteMainActivity)
                                }else{
                                    val firmenItemsModelFilter = gson.fromJson(body, FirmenDataModel::class.java) ?: return
                                    runOnUiThread {
                                        for (i in firmenItemsModelFilter.itemsEntity.indices) {
                                            firmenItems.add(firmenItemsModelFilter.itemsEntity[i])
                                        }
                                        // Adapter errors are caught here, so the empty-state view
                                        // below still updates.
                                        try {
                                            adapter.notifyItemRangeInserted(beforeCount, firmenItems.size)
                                            adapter.setLoaded()
                                        }catch (e:Exception){
                                            e.printStackTrace()
                                        }
                                        val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                                        // An empty filter result shows the no-items text and turns
                                        // off pull-to-refresh. Any result restores both.
                                        if (firmenItemsModelFilter.itemsEntity.isEmpty()) {
                                            swipeToRefreshLayout.isEnabled = false
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            swipeToRefreshLayout.isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                }

                            } catch (e: JSONException) {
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

                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                }
            })
            val activity = this
            // Dismisses the HUD directly and once more through runOnUiThread, 2 seconds after the
            // request was queued.
            val runnable = Runnable {
                if (hud != null) {
                    hud!!.dismiss()
                }
                activity.runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                }
            }
            val handler = Handler()
            handler.postDelayed(runnable, 2000)
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", e.toString())
        }
    }

    /**
     * Saves the user's location and flag to preferences and to GlobalApplication, and tells the
     * adapter if it exists. latLng is the text of LatLng.toString. userLocationReturn must split
     * it into at least two parts, latitude first, each readable as a double.
     */
    private fun locationSavedTrue(latLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        // Old values are removed before the new ones are saved.
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        if (::adapter.isInitialized) adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION",latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG,"true")
        GlobalApplication.userLocationFlag = true
        val userLocationReturn = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = userLocationReturn!![0].toDouble()
        GlobalApplication.userLongitude = userLocationReturn[1].toDouble()

    }

    /**
     * Records that no location is available: an empty stored location, the flag false, and 0.0
     * coordinates in GlobalApplication.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        if (::adapter.isInitialized) adapter.setLocationFlag(false)
        sharedPreference.save("USER_LOCATION","")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG,"false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Reloads the first page after a 2-second delay. Without an adapter, it falls back to
     * fetchJson. Otherwise it clears the rows, notifies their removal and sends the request to
     * FirmenlisteMainActivityDoRefreshCallback, which is given the group. The notify block clears
     * resetOccured and tries to close the HUD.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh called ", "changes occured ")
        noMoreItemsOnceSnack = false
        val group = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        group.enter()
        mHandler.postDelayed({
            val beforeCount = firmenItems.size
            firmenItems.clear()
            // No adapter means no first page was shown yet, so fetchJson builds one. The group is
            // left here because no callback receives it.
            if (!::adapter.isInitialized) {
                group.leave()
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.firmenUrl(baseUrl, limitStart, limitAmount))
                return@postDelayed
            }
            try {
                adapter.notifyItemRangeRemoved(0, beforeCount)
            }catch (e:Exception){
                Timber.logMessage("Exception", "$e")
                // A failed removal notification ends the refresh without sending the request.
                return@postDelayed
            }

            val url = config.firmenUrl(baseUrl, limitStart, limitAmount)
            Logger.getLogger(this@FirmenlisteMainActivity.javaClass.name).warning(url)
            val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url).build()
            client.newCall(request).enqueue(FirmenlisteMainActivityDoRefreshCallback(this@FirmenlisteMainActivity, group))
        }, 2000)
        group.notify {
            Timber.logMessage("TimberOut", "notify ")
            resetOccured = false
            dismissLoadingView()
        }
    }

    /**
     * Loads the filter choices for baseUrl, appends one label/id pair per item to
     * firmenFilterSelectedValueItems, then enables the search icon. The list is not cleared here,
     * so each successful call, including a retry from the filter error dialog, adds the choices
     * again.
     */
    private fun jsonFetchFirmenFilterItems(){
        val urlString = config.firmenFilterUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchFirmenFilterItems  $urlString")
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(urlString).build()
        client.newCall(request).enqueue(object : Callback{
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    gson?.let {
                        try {
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(this@FirmenlisteMainActivity)
                            }else{
                                val firmenFilterItemsModel = gson.fromJson(body, FirmenFilterDataModel::class.java) ?: return
                                // Items are added on the network thread; only the icon change is
                                // posted to the UI thread.
                                for (i in firmenFilterItemsModel.items.indices) {
                                    firmenFilterSelectedValueItems.add(
                                        FirmenFilterSelectedDataModel(
                                            firmenFilterItemsModel.items[i].bezeichnung,
                                            firmenFilterItemsModel.items[i].id
                                        )
                                    )
                                    Timber.logMessage(
                                        "TimberOut",
                                        "config.firmenFilterItems" + firmenFilterItemsModel.items[i].bezeichnung
                                    )
                                }
                                runOnUiThread {
                                    Timber.logMessage("TimberOut", "config.firmenFilterSelectedValueItems " + firmenFilterSelectedValueItems.size)
                                    searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
                                    searchIconImageView.isEnabled = true
                                }
                            }
                        } catch (e: JSONException) {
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

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                // Failures here use the filter-specific dialog, whose retry only reruns this
                // fetch.
                showInternetErrorForFilterDialog()
            }
        })
    }

    /**
     * Removes the stored filter choices from the default shared preferences. It runs when the
     * filter is cleared and on destroy.
     */
    private fun clearFilterArray(){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = sharedPreferences.edit()
        editor.remove("FIRMEN_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    // Reloads all markers (after a refresh or a cleared filter)
    private fun refreshTask(activity: FirmenlisteMainActivity): () -> Unit = {
        activity.jsonFetchMarkerItems(config.firmenMarkersUrl(baseUrl))
    }

    /**
     * Clearing the filter reloads the same unfiltered markers as a refresh does.
     */
    private fun clearFilterTask(activity: FirmenlisteMainActivity): () -> Unit = refreshTask(activity)

    // Loads the markers of the filter the filter screen sent
    private fun onReceiveTask(activity: FirmenlisteMainActivity, markerUrl: String): () -> Unit = {
        activity.jsonFetchMarkerItems(markerUrl)
    }

    // While a finger is on the map, the scroll view leaves the gesture to the map
    private fun transparentMapTouchListener() = View.OnTouchListener { _, event ->
        when (event.action) {
            // Down and move ask the scroll view not to intercept and return false, so the event
            // still reaches the map beneath. Up releases the scroll view again and consumes the
            // event.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                scrollView.requestDisallowInterceptTouchEvent(true)
                false
            }
            MotionEvent.ACTION_UP -> {
                scrollView.requestDisallowInterceptTouchEvent(false)
                true
            }
            else -> true
        }
    }

    /**
     * Handles three return cases in turn: back from the system location setting, a filter reset
     * reported by the filter screen, and back from the app settings screen opened by the
     * permission snackbar.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, firmen")
        // settingForLocationFlag must be non-null here. Example: if location services are now on,
        // the location is fetched after 900 ms, and the list is refreshed 900 ms later, 1.8
        // seconds after resume.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)){
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)

                val runnable = Runnable {
                    getMyLocation()
                    val runnable = Runnable {
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        doRefresh()
                    }
                    Handler().postDelayed(runnable, 900)
                }
                Handler().postDelayed(runnable, 900)
            }
        }

        // Reloads the list and markers with the HUD shown.
        if(resetOccured){
            resetOccured = false
            progressLoadingView()
            doRefresh()
            DoAsync {
                val url = config.firmenMarkersUrl(baseUrl)
                jsonFetchMarkerItems(url)
            }
        }

        if(goToSettingsFlag){
            goToSettingsFlag = false
            // Fine and coarse location must both be granted. If either is missing, the stored
            // location is cleared.
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                    val activity = this
                    val runnable = Runnable {
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        activity.doRefresh()
                    }
                    // The 700 ms delay gives getMyLocation's last-location lookup time before the
                    // adapter flag is set and the list reloads.
                    Handler().postDelayed(runnable, 700)
                }

                else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            }else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    /**
     * Closes the HUD only when both the list fetch and the marker fetch are done. Example: if the
     * list is done and markers are still pending, nothing happens; the marker fetch's notify calls
     * this again later and closes it.
     */
    private fun dismissLoadingView() {
        if(itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag){
            Timber.logMessage("TimberOut", "dismissLoadingView")
            if(hud != null){
                hud!!.dismiss()
            }
        }else Timber.logMessage("TimberOut", "dismissLoadingView else")
    }

    /**
     * Each call creates and shows a new HUD and replaces the reference. The user can cancel it.
     */
    private fun progressLoadingView(){
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Collapses the filter bar and its clear button, then hides the bar.
     */
    private fun filterModeViewHide(){
        filterActiveTitle.text =""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * Shows the bar with the configured title. Heights are raw pixels: 95 for the button and 120
     * for the bar.
     */
    private fun filterModeViewShow(){
        filterActiveTitle.text =mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    /**
     * Retry refetches the filter choices only when no filter is active. No closes the HUD.
     */
    private fun showInternetErrorForFilterDialog(){
        val customAlertDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,2)
        try{
            val ft = supportFragmentManager
            customAlertDialog.show(ft, "yesNoAlert")
        }catch (e:Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        customAlertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState) {
                    jsonFetchFirmenFilterItems()
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Shared error dialog for failures and parse errors of the list and marker fetches. Retry
     * clears the rows, then reloads the first page and all markers, but only without an active
     * filter. No closes the HUD and the refresh spinner.
     */
    fun showInternetErrorDialog(){
        val customAlertDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,2)
        try{
            val ft = supportFragmentManager
            customAlertDialog.show(ft, "yesNoAlert")
        }catch (e:Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        customAlertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState){
                    firmenItems.clear()
                    if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    val url = config.firmenUrl(baseUrl, limitStart, limitAmount)
                    fetchJson(url)
                    jsonFetchMarkerItems(config.firmenMarkersUrl(baseUrl))
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                    swipeToRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    /**
     * Shows a one-line snackbar with an empty action label.
     * FirmenlisteMainActivityNoMoreItemsSnackBarCallback receives its events.
     */
    fun noMoreItemsSnackBar(){
        val snackBar = Snackbar.make(
            mainCoordinatorLayout,
            mainConfig.noMoreItemSnackBarMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction("") {
            }
        val snackBarView = snackBar.view
        val mTextView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        mTextView.maxLines = 1
        snackBar.setCallback(FirmenlisteMainActivityNoMoreItemsSnackBarCallback())
        snackBar.show()
    }

    /**
     * Handles a live fix. It stops updates so only this fix is used, saves it, and animates the
     * camera to bounds holding the user and every marker, with 50 px of padding. Example: a user
     * in one town and two markers elsewhere give bounds that cover all three. It needs mMap to be
     * set.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        stopLocationUpdates()
        val currentLatLng = LatLng(location.latitude, location.longitude)
        val currentLatLngString = currentLatLng.toString()
        locationSavedTrue(currentLatLngString)
        val builder = LatLngBounds.builder()
        builder.include(currentLatLng)
        if (markerList.isNotEmpty()) {
            for (item in markerList) {
                builder.include(item.position)
            }
        }
        val bounds = builder.build()
        val padding = 50
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        mMap!!.animateCamera(cu)
    }

    /**
     * Asks for the last known location first. A found location is saved and framed with the
     * markers, as in onLocationChanged. With location services off, no location shows the location
     * dialog. With them on, it requests high-accuracy updates every 8 seconds, 6 at the fastest,
     * on the current looper; the first fix arrives through mLocationCallback.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location : Task<Location> = mFusedLocationProviderClient!!.lastLocation
                // Turns on the map's own location layer. This needs location permission, and a
                // SecurityException falls to the outer catch.
                mMap!!.isMyLocationEnabled = true

                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) { //if current location is found
                        Timber.logMessage("task()", " $mLocationPermissionsGranted")
                        val currentLocation = task.result!!
                        val currentLatLng = LatLng(currentLocation.latitude, currentLocation.longitude)
                        val currentLatLngString = currentLatLng.toString()
                        locationSavedTrue(currentLatLngString)
                        val builder = LatLngBounds.builder()
                        builder.include(currentLatLng)
                        if (markerList.isNotEmpty()) {
                            for (item in markerList) {
                                builder.include(item.position)
                            }
                        }
                        val bounds = builder.build()
                        val padding = 50
                        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,padding)
                        mMap!!.animateCamera(cu)

                    } else {
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "Unable to get current location ")
                        } else {
                            run {
                                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest.interval = 8000
                                mLocationRequest.fastestInterval = 6000
                                val builder = LocationSettingsRequest.Builder()
                                builder.addLocationRequest(mLocationRequest)
                                val locationSettingsRequest = builder.build()
                                val settingsClient = LocationServices.getSettingsClient(this)
                                // The settings check's result is not awaited; updates are
                                // requested right after it.
                                settingsClient.checkLocationSettings(locationSettingsRequest)
                                mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper()!!)
                            }
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")
                        }
                    }
                }
            } else
                Timber.logMessage("mLoca3sGranted", "mLocationPermissionsGranted = false")
        } catch (e: SecurityException) {
        }
    }

    /**
     * Needs the fused client created in initView.
     */
    private fun stopLocationUpdates(){
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each map-type choice sets the map type, keeps it for the next dialog, and closes the dialog
     * 50 ms later.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Finds the dialog by the tag it was shown with and dismisses it after a 50 ms delay.
     */
    private fun dismissMapTypeDialog(){
        val runnable = Runnable {
            val menuDialog: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (menuDialog != null) {
                (menuDialog as MapViewTypeCustomDialog).dismiss()
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable,50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * Restores the normal map height from the configured dp value, on both the container and the
     * map fragment's view. It re-enables scrolling and pull-to-refresh, undoing the full-screen
     * branch. The map fragment's view must exist.
     */
    private fun mapViewHeight(){
        runOnUiThread {
            val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
            swipeToRefreshLayout.isEnabled = true
            mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.firmenMapViewHeight)
            mapMainRelativeLayout.requestLayout()
            val relativeParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.dpsToPixels(this, mainConfig.firmenMapViewHeight))
            mapMainRelativeLayout.layoutParams = relativeParams
            mapMainRelativeLayout.requestLayout()
            val mapFragment = supportFragmentManager.findFragmentById(R.id.firmen_map) as SupportMapFragment?
            val mapParams = mapFragment!!.view!!.layoutParams
            mapParams.height = helper.dpsToPixels(this, mainConfig.firmenMapViewHeight)
            mapFragment.view!!.layoutParams = mapParams
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * Requests the map asynchronously. Without the fragment, onMapReady never runs and mMap stays
     * null.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFragment: SupportMapFragment? = supportFragmentManager.findFragmentById(R.id.firmen_map) as SupportMapFragment? // getting SupportMapFragment defined in xml
        if (mapFragment != null)
            mapFragment.getMapAsync(this)
    }

    /**
     * Centers on the configured default position and zoom, hides the built-in my-location and
     * compass buttons, sets 100 px of bottom padding, and creates the cluster manager. If markers
     * have already arrived, clusters are built here. Otherwise the marker fetch builds them once
     * it finds the manager.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap

        googleMap.clear()

        val cameraPosition = LatLng(mainConfig.defaultLatitude,mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude","${mainConfig.defaultLatitude}")
        Timber.logMessage("defaultLongitude","${mainConfig.defaultLongitude}")
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        mMap!!.setPadding(0, 0, 0, 100)

        googleMap.clear()
        mClusterManager = ClusterManager(this, googleMap)
        if (firmenMarkerItems.isNotEmpty()) {
            setUpClusterManager()
        }
    }

    /**
     * Installs a new renderer, reloads all cluster items, routes camera-idle and marker-click
     * events to the manager, and reclusters. mClusterManager and mMap must both be set.
     */
    private fun setUpClusterManager(){
        mClusterManager!!.renderer = FirmenClusterRenderer(this, mMap!!, mClusterManager!!,
            dashboardItem, dashboardMicrositeItem,
            dashboardSubSingleItem)

        addClusters()

        // The manager regroups markers each time the camera stops moving.
        mMap!!.setOnCameraIdleListener(mClusterManager)

        mMap!!.setOnMarkerClickListener(mClusterManager)

        mClusterManager!!.cluster()
    }

    /**
     * Clears existing items first, so each call mirrors firmenMarkerItems exactly. lat and lng
     * must be numeric text.
     */
    private fun addClusters(){
        mClusterManager!!.clearItems()

        firmenMarkerItems.forEach {
            val markerTitle = it!!.bezeichnung
            val locationLatitude = it.lat.toDouble()
            val locationLongitude = it.lng.toDouble()
            val latLng = LatLng(locationLatitude, locationLongitude)
            val urlPopUp = it.urlPopUp

            val firmenClusterItem =
                FirmenClusterItem(markerTitle, latLng, urlPopUp)

            mClusterManager!!.addItem(firmenClusterItem)
        }
    }

    private fun setClusterManagerClickListener(){
        mClusterManager!!.setOnClusterClickListener { cluster ->
            Timber.logMessage("TimberOut","setClusterManagerClickListener")
            val items = cluster.items
            val titles = ArrayList<String?>()
            for (i in items) {
                titles.add((i as FirmenClusterItem).markerTitle)
            }

            mMap!!.animateCamera(
                CameraUpdateFactory.newLatLng(cluster.position)
                ,FirmenlisteMainActivitySetClusterManagerClickListenerCallback(this)
            )

            true
        }
    }

    private fun createMarker(latitude: Double, longitude: Double): Marker? {
        return mMap!!.addMarker(
            MarkerOptions()
                .position(
                    LatLng(
                        latitude,
                        longitude
                    )
                )
                .title("")
                .snippet("")
                .icon(
                    BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_AZURE
                    )
                )
        )
    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        )
    }

    /**
     * Goes straight to getMyLocation only when fine and coarse location are both granted. If
     * either is missing, the explanation dialog asks first.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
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
     * Yes requests both permissions with LOCATION_PERMISSION_REQUEST_CODE, and the answer arrives
     * in onRequestPermissionsResult. No does nothing.
     */
    private fun showCustomDialogForLocation() {
        val customAlertDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,2)
        try {
            val ft = supportFragmentManager
            customAlertDialog.show(ft, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        customAlertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val perms = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                ActivityCompat.requestPermissions(
                    this@FirmenlisteMainActivity,
                    perms,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Removes the stored filter choices and search text, unregisters the filter receiver and stops
     * location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "firmen main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("FIRMEN_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, firmenFilterResponseReceiver)
        sharedPreference.removeValue("FIRMEN_SEARCH_TEXT")
        stopLocationUpdates()
    }

    /**
     * Only grantResults[0], for fine location as first requested, decides the outcome. If granted,
     * the location is fetched, and 700 ms later the adapter flag is set and the list refreshed. If
     * denied, the stored location is cleared. If a permission is still denied and has no
     * rationale, a snackbar offers the app settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                        val activity = this
                        runOnUiThread {
                            val runnable = Runnable {
                                if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                activity.doRefresh()
                            }
                            Handler().postDelayed(runnable, 700)
                        }
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var isSomePermissionsForeverDenied = false
                            for (permission in permissions) {
                                // No rationale while still not granted is read as permanently
                                // denied. A rationale means a plain denial.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut", "allowed  $permission" )
                                    } else {
                                        Timber.logMessage("TimberOut", "set to never ask again  $permission" )
                                        isSomePermissionsForeverDenied = true
                                        locationSavedFalse()
                                    }
                                } else {
                                    Timber.logMessage("TimberOut", "denied  $permission" )
                                    locationSavedFalse()
                                }
                            }
                            if (isSomePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                val activity = this

                                val snackBar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(mainConfig.snackbarLocationBtnTitle) {
                                        // goToSettingsFlag makes onResume recheck the permissions
                                        // when the user comes back from settings.
                                        goToSettingsFlag = true
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // The package URI opens this app's own details page in the
                                        // system settings.
                                        intent.data = Uri.parse("package:" + activity.packageName)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        startActivity(intent)
                                    }
                                val snackBarView = snackBar.view
                                val mTextView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                mTextView.setMaxLines(mainConfig.maxLinesSnackBar)
                                snackBar.setCallback(FirmenlisteMainActivityOnRequestPermissionsResultCallback())
                                snackBar.show()
                            }
                        }
                    }
                }
            }
        }
    }


}
