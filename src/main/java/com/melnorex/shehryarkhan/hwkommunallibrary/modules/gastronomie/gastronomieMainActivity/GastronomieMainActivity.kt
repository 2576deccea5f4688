/*
 * Shows a list of gastronomy entries above a clustered Google map, both filled from JSON that
 * OkHttp fetches in the background and Gson parses, with results applied on the UI thread.
 * onCreate reads the dashboard, submodule and microsite extras to settle the base URL, title and
 * colours, then initView wires the views, the map, the marker fetch and the buttons before the
 * first list page is requested. Paging runs through onLoadMore, pull-to-refresh and resets through
 * doRefresh, and a filter result arrives through a NotificationCenter broadcast that switches the
 * list and markers to filtered URLs while filterState is true. dismissLoadingView closes the
 * loading HUD once both the item and the marker completion flags are set. The location button
 * checks permissions, reads or requests a fix, stores it in shared preferences and global
 * application state, and fits the camera around the user and the markers.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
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
import android.view.View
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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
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
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication.Companion.gastronomieTintColor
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem.GastronomieClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem.GastronomieClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel.GastronomieLocationDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel.GastronomieMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import org.json.JSONException

/**
 * Serves as ILoadMore for the adapter's paging callback (registered in fetchJson), as
 * OnMapReadyCallback for the map fragment (registered in initMap), and as the click listener of
 * the map type dialog.
 */
class GastronomieMainActivity : BaseActivityOrientation(), ILoadMore, OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    private val mainConfig = MainConfig()
    private var hud: KProgressHUD? = null
    private var mMap: GoogleMap? = null
    /**
     * True while a filter from the filter screen is applied. It sends onLoadMore to filterUrlIn,
     * makes pull-to-refresh only stop its spinner, and keeps the error dialog's Yes from reloading
     * the unfiltered list.
     */
    private var filterState = false
    /**
     * Set by the filter receiver only when the filter screen reports an inactive filter and the
     * URL equals the unfiltered one; onResume then reloads list and markers and clears it, and
     * doRefresh's notify block clears it too.
     */
    private var resetOccured = false
    /**
     * Page size for every list request. limitStart stays 0 and is the offset of the first page;
     * later pages take their offset from the list size in onLoadMore.
     */
    private var limitAmount = 10
    private var limitStart = 0
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var gastronomieMapCurveView: View
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var curveView: ArcView
    /**
     * Set in onCreate to 390 dp converted to pixels by helper.dpsToPixels.
     */
    var additionalOffset = 0
    /**
     * Filled by displayScreenSize in pixels; the full-screen map toggle sizes the map from
     * screenHeight.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Set when the user opens the app settings from the never-ask-again snackbar; onResume
     * consumes it and checks both location permissions again.
     */
    private var goToSettingsFlag = false
    private lateinit var mHandler: Handler
    private lateinit var sharedPreference: SharedPreference
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    lateinit var scrollView: LockableNestedScrollView
    /**
     * Created in initView and configured in getMyLocation just before location updates are
     * requested with it.
     */
    internal lateinit var mLocationRequest: LocationRequest
    private lateinit var searchIconImageView: ImageButton
    var actionBarSize = 0
    var baseUrl = ""
    /**
     * Reset to false whenever the list is refreshed through doRefresh or the filter is cleared.
     */
    var noMoreItemsOnceSnack = false
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerViewLinearLayoutMain: LinearLayout
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * State of the full-screen map button: false while the map has its configured height, true
     * while it is enlarged.
     */
    private var doubleTap = false
    lateinit var gastronomieRecyclerView: RecyclerView
    /**
     * The two completion flags gate dismissLoadingView. Each fetch clears its own flag before it
     * starts and sets it after a parsed response, so the HUD waits for both.
     */
    var itemsJsonFetchCompletionFlag = false
    private var markersJsonFetchCompletionFlag = false
    lateinit var adapter: GastronomieItemsListAdapter
    private var navigationTitle = ""
    lateinit var noItemsFetchedTextView: TextView
    /**
     * URL of the active filter, kept so onLoadMore can request further filtered pages through
     * config.unlimitedUrl.
     */
    private var filterUrlIn = ""
    /**
     * One of STANDARD, SATELLITE or GROUNDS; passed to the map type dialog as the current choice
     * and updated by its click callbacks.
     */
    private var selectedTypeMapView: String = STANDARD
    /**
     * Backing list of the adapter. A null entry is the temporary loading row that onLoadMore
     * appends and later removes.
     */
    var gastronomieItems: MutableList<GastronomieItemsEntity?> = mutableListOf()
    var gastronomieMarkerItems: MutableList<GastronomieMarkerItemsEntity?> = mutableListOf()
    /**
     * Filter options loaded by jsonFetchGastronomieFilterItems and handed to the filter screen
     * when the search icon is tapped.
     */
    var gastronomieFilterSelectedValueItems: MutableList<GastronomieFilterSelectedDataModel?> =
        mutableListOf()
    /**
     * MarkerOptions built from the marker response. They are used only to compute camera bounds;
     * the visible markers come from the cluster manager.
     */
    private val markerList: MutableList<MarkerOptions> = mutableListOf()
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private lateinit var mRandom: Random
    /**
     * Created in onMapReady. While it is null, the marker fetch skips clustering and leaves that
     * to onMapReady.
     */
    private var mClusterManager: ClusterManager<GastronomieClusterItem>? = null
    /**
     * getMyLocation does nothing unless this is true. It is set after both permissions are found
     * granted or when the permission result grants the first entry.
     */
    private var mLocationPermissionsGranted = false

    /**
     * Intent extra keys shared with the filter and detail screens, the request code matched in
     * onRequestPermissionsResult, and the three values of selectedTypeMapView.
     */
    companion object {
        private const val COURSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val GASTRONOMIE_ITEM = "GASTRONOMIE_ITEM"
        const val GASTRONOMIE_FILTER_ITEMS = "GASTRONOMIE_FILTER_ITEMS"
        const val GASTRONOMIE_FILTER_DASHBOARD_ITEM = "GASTRONOMIE_FILTER_DASHBOARD_ITEM"
        const val GASTRONOMIE_FILTER_BASE_URL = "GASTRONOMIE_FILTER_BASE_URL"
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }

    /**
     * One client serves every request of this screen: 10 s connect and write timeouts, a 30 s read
     * timeout, and retry on connection failure.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val requestBuilder = chain.request().newBuilder()
            // header replaces any value already set under this name, so the X-App-Version that
            // each request builder adds is sent once, with this value.
            requestBuilder.header(
                "X-App-Version",
                MainConfig().appFrameVersion
            )
            chain.proceed(requestBuilder.build())
        }
        .build()
    /**
     * Reads the launch extras, builds the views, map and marker fetch, loads the first list page,
     * then wires pull-to-refresh and item taps. The extras must be read first because titles,
     * colours and URLs depend on them.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gastronomie_main_activity)
        // The filter receiver is registered before any request starts and removed again in
        // onDestroy.
        NotificationCenter.addObserver(
            this,
            NotificationType.GastronomieFilterUrlPass,
            gastronomieFilterResponseReceiver
        )
        val acceptingDashboardItemIntent =
            intent
        // The intent must carry DASHBOARD_ITEM: the cast to a non-null DashboardEntity throws if
        // the extra is missing.
        val dashboardItemData =
            acceptingDashboardItemIntent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${javaClass.name}")
        dashboardItem = dashboardItemData
        // For a microsite dashboard item the base URL is not taken from the item; only the
        // submodule extra below can set it.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        } else {
            baseUrl = "${dashboardItem!!.url}"
        }
        val acceptingDashboardSubModuleIntent =
            intent
        // extras must be non-null here. A submodule extra overrides the base URL in every case, so
        // its URL wins over the dashboard item's.
        if (acceptingDashboardSubModuleIntent.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            val dashboardSubModuleData = acceptingDashboardSubModuleIntent.extras!!
                .getSerializable("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
            dashboardSubSingleItem = dashboardSubModuleData
            baseUrl = "${dashboardSubSingleItem!!.url}"
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:" + dashboardSubModuleData!!.navTitle + javaClass.name
            )
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }
        val acceptingMicrositeIntent = intent
        // With a microsite extra, the title and base URL come from the submodule when one exists;
        // without a microsite, the title comes from the dashboard item.
        if (acceptingMicrositeIntent.extras!!.get("DASHBOARD_MICROSITE_ITEM") != null) {
            val micrositeData =
                acceptingMicrositeIntent.extras!!.getSerializable("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?
            dashboardMicrositeItem = micrositeData

            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = "${dashboardSubSingleItem!!.url}"
            }
            Timber.logMessage(
                "MicrositeItemFD",
                dashboardMicrositeItem!!.title + javaClass.name
            )
        } else {
            if (dashboardItem != null) {
                navigationTitle = dashboardItem!!.navTitle
            }
            Timber.logMessage(
                "MicrositeItemNull",
                "dashboardMicrositeItem is null: " + javaClass.name
            )
        }
        Timber.logMessage("baseUrl", "$baseUrl ${javaClass.name}")
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        // The tint must be set before initView, which parses it with Color.parseColor for several
        // views.
        gastronomieTintColor = tintString()
        // Resolves the theme's action bar height in pixels; getDimensionPixelSize yields -1 if the
        // attribute is missing, and the typed array is recycled after the single read.
        val styledAttributes = this.theme.obtainStyledAttributes(
            intArrayOf(android.R.attr.actionBarSize)
        )
        actionBarSize = styledAttributes.getDimensionPixelSize(0, -1)
        styledAttributes.recycle()
        additionalOffset = helper.dpsToPixels(this, 390)
        // The HUD is shown before any request, and dismissLoadingView closes it once both the list
        // and the marker fetch have completed.
        progressLoadingView()
        initView()
        // First page: offset limitStart (0) and page size limitAmount (10) on the unfiltered base
        // URL.
        fetchJson(config.gastronomieUrl(baseUrl, limitStart, limitAmount))
        swipeToRefreshLayout = findViewById(R.id.gastronomie_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // Without a filter, pull-to-refresh reloads the first page through doRefresh and also runs
        // OnCreateRefreshTask. With a filter active it only hides the spinner after 1.5 s, leaving
        // the filtered list as it is.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                doRefresh()
                DoAsync(OnCreateRefreshTask(this@GastronomieMainActivity))
            } else {
                val handler = Handler()
                handler.postDelayed({ swipeToRefreshLayout.isRefreshing = false }, 1500)
            }
        }
        gastronomieRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this,
                gastronomieRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Timber.logMessage("toast reform", "$position. item clicked.")

                        val intent = Intent(this@GastronomieMainActivity,
                            GastronomieSingleItemDetailsActivity::class.java)
                        // A null loading row or an item that is not Serializable ends the tap here
                        // and nothing opens.
                        intent.putExtra(GASTRONOMIE_ITEM, gastronomieItems[position] as? Serializable ?: return)
                        // The detail screen gets the tapped item, the dashboard item and, when
                        // present, the submodule and microsite items, the same extras this screen
                        // reads in onCreate.
                        if (dashboardSubSingleItem != null) {
                            intent.putExtra(
                                "DASHBOARD_SUB_SINGLE_ITEM",
                                dashboardSubSingleItem as Serializable
                            )
                        }
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        if (dashboardMicrositeItem != null) {
                            intent.putExtra(
                                "DASHBOARD_MICROSITE_ITEM",
                                dashboardMicrositeItem as Serializable
                            )
                        } else {
                            Timber.logMessage("microsite is null", " " + javaClass.name)
                        }
                        startActivity(intent)
                        // The branch on the position only writes log lines; the detail screen has
                        // already been started.
                        when (position) {
                            0 -> {}
                            1 -> {
                                val itemTitle =
                                    gastronomieItems[position]?.bezeichnung ?: ""
                                Timber.logMessage("TimberOut",
                                    "Number too lowwdqw$itemTitle")
                            }
                            2 -> Timber.logMessage("TimberOut", "Number too low")
                            3 -> Timber.logMessage("TimberOut", "Number correct")
                            4 -> Timber.logMessage("TimberOut",
                                "Number too high, but acceptable")
                            else -> Timber.logMessage("TimberOut", "Number too high")
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                }))
    }

    /**
     * Forwards the last location of each update batch to onLocationChanged.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " ${locationResult.lastLocation}")
            val location = locationResult.lastLocation
            onLocationChanged(location)
        }
    }

    /**
     * Binds views, applies colours and the curve height, builds the toolbar, sizes and starts the
     * map, starts the marker fetch and wires the map, location and clear-filter buttons. It
     * depends on the extras and the tint already set in onCreate.
     */
    private fun initView() {
        gastronomieRecyclerView = findViewById(R.id.gastronomie_RecyclerView)
        filterActiveTitle = findViewById(R.id.gastronomie_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.gastronomie_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.gastronomie_main_no_data_item_textView)
        activeFilterModeLayoutMain =
            findViewById(R.id.gastronomie_filter_active_mode_relativeLayout)
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(gastronomieTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(gastronomieTintColor))
        val gastronomieMapTransparentView =
            findViewById<View>(R.id.gastronomie_map_transparent_view)
        scrollView =
            findViewById(R.id.gastronomie_nestedScrollView)
        gastronomieMapCurveView = findViewById(R.id.gastronomie_curve_view)
        mapMainRelativeLayout =
            findViewById(R.id.gastronomie_map_main_relativeLayout)
        mapTypeMenuIconImageView =
            findViewById(R.id.gastronomie_map_type_button_imageView)
        mapFullScreenIconImageView =
            findViewById(R.id.gastronomie_map_full_button_imageView)
        mapUserLocationIconImageView =
            findViewById(R.id.gastronomie_map_find_me_button_imageView)
        gastronomieRecyclerView.layoutManager =
            NewsCustomLinearLayoutManager(this)
        mainCoordinatorLayout =
            findViewById(R.id.gastronomie_main_top_coordinator_layout)
        recyclerViewLinearLayoutMain =
            findViewById(R.id.gastronomie_major_LinearLayout)

        // Backgrounds come from the microsite item when present, otherwise from the global layout
        // colour; Color.parseColor throws on a string it cannot parse.
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            gastronomieRecyclerView.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            gastronomieMapCurveView.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            recyclerViewLinearLayoutMain.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        } else {
            Timber.logMessage("microsite is null", " " + javaClass.name)
            mainCoordinatorLayout.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            gastronomieRecyclerView.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            gastronomieMapCurveView.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            recyclerViewLinearLayoutMain.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        }
        // The search icon stays grey and disabled until jsonFetchGastronomieFilterItems has loaded
        // the filter options.
        searchIconImageView = findViewById(R.id.gastronomie_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        gastronomieRecyclerView.isNestedScrollingEnabled = false
        mLocationRequest = LocationRequest()
        curveView =
            findViewById(R.id.gastronomie_map_curveView)
        // The curve flag from the microsite item, or the global one, chooses between a 40 dp curve
        // and no curve with 15 dp of top padding on the list.
        val curveViewTopFlag =
            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem!!.curveViewTopFlag
            } else {
                GlobalApplication.curveViewTopFlagLayout
            }
        if (curveViewTopFlag) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
            gastronomieRecyclerView.setPadding(0,
                helper.dpsToPixels(this, 15),
                0,
                0)
        }
        // toolBarView sets the listener on searchIconImageView and mapViewHeight uses
        // mapMainRelativeLayout and scrollView, so these calls must follow the bindings above.
        toolBarView()
        displayScreenSize()
        mapViewHeight()
        initMap()
        // The marker URL is built from baseUrl, which onCreate has settled by now. The response
        // may arrive before or after onMapReady; in either order the markers end up clustered, but
        // the camera is fitted to them only when they arrive after the map.
        DoAsync {
            val locationUrl = config.gastronomieMarkersUrl(baseUrl)
            jsonFetchMarkerItems(locationUrl)
        }
        mFusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setColorFilter(
            Color.parseColor(gastronomieTintColor))
        // Opens the map type dialog with the current selection. It is shown under the tag
        // "dialog", which dismissMapTypeDialog looks up to close it.
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val mapViewTypeDialog =
                MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX,
                    mainConfig.windowPositionY)
            try {
                mapViewTypeDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
        }
        mapFullScreenIconImageView.setColorFilter(
            Color.parseColor(gastronomieTintColor))
        // Toggles the map between its configured height and nearly full screen, keyed on
        // doubleTap.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            // Restore: mapViewHeight returns the map to its configured height and turns
            // pull-to-refresh and scrolling back on, the map gets 100 px bottom padding again and
            // the scroll view 25 dp bottom padding.
            if (doubleTap) {
                mapViewHeight()
                doubleTap = false
                mMap!!.setPadding(0, 0, 0, 100)
                scrollView.setPadding(0,
                    0,
                    0,
                    helper.dpsToPixels(this, 25))

                scrollView.requestLayout()
            } else {
                // Enlarge: pull-to-refresh and outer scrolling are turned off. For a 2000 px tall
                // screen, the map container ends at 1880 px, the map fragment's view at 2000 px,
                // and the map gets 300 px bottom padding.
                runOnUiThread {
                    val swipeToRefreshLayout =
                        findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
                    swipeToRefreshLayout.isEnabled = false
                    scrollView.setPadding(0, 0, 0, 0)
                    scrollView.requestLayout()
                    mMap!!.setPadding(0, 0, 0, 300)
                    mapMainRelativeLayout.layoutParams.height =
                        helper.pixelsToDps(
                            this@GastronomieMainActivity,
                            screenHeight - 120
                        )

                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120
                    mapMainRelativeLayout.requestLayout()
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenHeight - 120)
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()
                    val mapFragment =
                        supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment?
                    val paramsForMapView = mapFragment?.view!!.layoutParams
                    paramsForMapView.height = screenHeight
                    mapFragment.view!!.layoutParams = paramsForMapView
                    scrollView.setScrollingEnabled(false)
                }
                doubleTap = true
            }
        }
        mapUserLocationIconImageView.setColorFilter(
            Color.parseColor(gastronomieTintColor))
        // Starts the permission check, which leads either to getMyLocation or to the permission
        // dialog.
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            getLocationPermission()
        }

        // Rows are separated by the item_divider_shape drawable, which must exist because it is
        // dereferenced with !!.
        val itemDecorator =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val divider =
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        itemDecorator.setDrawable(divider!!)
        gastronomieRecyclerView.addItemDecoration(itemDecorator)
        // The transparent view laid over the map handles its touches through
        // TransparentMapTouchListener.
        gastronomieMapTransparentView.setOnTouchListener(TransparentMapTouchListener())
        // Clearing the filter shows the HUD and hides the filter bar on the UI thread, removes the
        // stored filter selection and search text, drops filterState and filterUrlIn, then reloads
        // the unfiltered list through doRefresh and runs ClearFilterTask.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("gastronomie", "clearFilterMode")
            noMoreItemsOnceSnack = false
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            clearFilterArray()
            sharedPreference.removeValue("GASTRONOMIE_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
            DoAsync(ClearFilterTask(this@GastronomieMainActivity))
        }
        // The filter bar and the empty-list text start hidden.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }

    /**
     * Picks the tint hex string: the submodule's subTintcolor first, then the dashboard item's
     * tintcolor, then the app default. A launch with both a submodule and a dashboard item uses
     * the submodule colour.
     */
    private fun tintString(): String {
        var tintColor: String
        tintColor = if (dashboardSubSingleItem != null) {
            "${dashboardSubSingleItem!!.subTintcolor}"
        } else if (dashboardItem != null) {
            "${dashboardItem!!.tintcolor}"
        } else {
            AppConfig().defaultTintColorHex
        }
        return tintColor
    }

    /**
     * Installs the toolbar as action bar with an up arrow tinted in the module colour and
     * navigationTitle in black, and wires the search icon to open the filter screen. It ends by
     * fetching the filter options that enable that icon.
     */
    private fun toolBarView() {
        val toolbar =
            findViewById<Toolbar>(R.id.gastronomie_toolbar)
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
            // The title view is read as the toolbar's second child, so the cast depends on the
            // toolbar's child order; its size is set to 18 sp.
            val textView = toolbar.getChildAt(1) as TextView
            textView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val upArrow =
            toolbar.navigationIcon
        if (upArrow != null) {
            val mMode = PorterDuff.Mode.SRC_ATOP
            upArrow.setColorFilter(Color.parseColor(gastronomieTintColor), mMode)
        }
        // The filter screen receives the loaded filter options, the dashboard item and the base
        // URL, and slides up over this screen.
        searchIconImageView.setOnClickListener {
            val gastronomieFilterIntent = Intent(this,
                GastronomieFilterActivity::class.java)
            gastronomieFilterIntent.putExtra(GASTRONOMIE_FILTER_ITEMS, gastronomieFilterSelectedValueItems as Serializable)
            gastronomieFilterIntent.putExtra(GASTRONOMIE_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            gastronomieFilterIntent.putExtra(GASTRONOMIE_FILTER_BASE_URL, baseUrl)
            startActivity(gastronomieFilterIntent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        jsonFetchGastronomieFilterItems()
    }

    /**
     * Up behaves like back, and the event is reported as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Stores the full display size in pixels for the full-screen map toggle.
     */
    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")
    }

    /**
     * Loads the markers from the given URL, rebuilds gastronomieMarkerItems and markerList on the
     * UI thread, clusters and fits the camera when the map is ready, and sets the marker
     * completion flag. A body starting with "<" is treated as a server error page and shows the
     * server error dialog instead of being parsed.
     */
    fun jsonFetchMarkerItems(string: String) {
        Timber.logMessage("jsonFetchMarker log", "$string ")
        val dispatchGroup = DispatchGroup()
        markersJsonFetchCompletionFlag = false
        // leave is called only after a parsed response; a failed request, an HTML body or a parse
        // error shows a dialog and never calls leave.
        dispatchGroup.enter()
        val request =
            okhttp3.Request.Builder().addHeader("X-App-Version",
                MainConfig().appFrameVersion).url(string).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // A null body skips all handling: no dialog, no flag and no leave.
                val body = response.body?.string()
                if (body != null) {
                    val gson = GsonBuilder().create()
                    try {
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@GastronomieMainActivity)
                        } else {
                            // A body of JSON null makes fromJson return null, and the callback
                            // ends without setting the flag.
                            val jsonModel =
                                gson.fromJson(body, GastronomieLocationDataModel::class.java) ?: return
                            // The marker lists, the map and the cluster work are touched only
                            // on the UI thread.
                            runOnUiThread {
                                gastronomieMarkerItems.clear()
                                markerList.clear()
                                // Both marker lists are cleared first, so each response replaces
                                // the previous markers instead of adding to them.
                                for (i in jsonModel.itemsEntity.indices) {
                                    gastronomieMarkerItems.add(jsonModel.itemsEntity[i])
                                    Timber.logMessage("TimberOut",
                                        "gastronomie location    " + gastronomieMarkerItems.size)
                                    Timber.logMessage("TimberOut",
                                        "markers    " + gastronomieMarkerItems[i]!!.bezeichnung)
                                    val markerPosition =
                                        LatLng(gastronomieMarkerItems[i]!!.lat.toDouble(),
                                            gastronomieMarkerItems[i]!!.lng.toDouble())
                                    val locations = MarkerOptions()
                                        .position(markerPosition)
                                        .title(gastronomieMarkerItems[i]!!.bezeichnung)
                                    markerList.add(locations)
                                }
                                // setUpClusterManager needs mMap and mClusterManager, which
                                // onMapReady creates. If the map is not ready yet, onMapReady sets
                                // up the clusters instead.
                                if (mClusterManager == null || mMap == null) return@runOnUiThread
                                setUpClusterManager()
                                // With at least one marker, the camera moves to fit them all,
                                // passing mainConfig.defaultMapPinsZoomLevel as the pixel padding
                                // argument of newLatLngBounds; a single marker gives bounds of one
                                // point.
                                if (markerList.isNotEmpty()) {
                                    val gastronomieLatLngBound = LatLngBounds.builder()
                                    for (m in markerList) {
                                        gastronomieLatLngBound.include(m.position)
                                    }
                                    val bound = gastronomieLatLngBound.build()
                                    val update =
                                        CameraUpdateFactory.newLatLngBounds(bound,
                                            mainConfig.defaultMapPinsZoomLevel)
                                    mMap!!.moveCamera(update)

                                }
                            }
                            // The flag is set as soon as the UI work is posted, which can be
                            // before that work has run.
                            markersJsonFetchCompletionFlag = true
                            dispatchGroup.leave()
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
        })
        // Registers dismissLoadingView as the group's completion action.
        dispatchGroup.notify {
            dismissLoadingView()
        }
    }

    /**
     * Fetches one unfiltered page and appends it to gastronomieItems on the UI thread, then
     * creates a new adapter over the whole list, attaches it, registers this screen for load-more
     * callbacks and asks the adapter for the user location status. Callers that restart from the
     * first page clear the list first, as the error dialog's Yes and doRefresh do.
     */
    private fun fetchJson(url: String) {
        Timber.logMessage("gastFuncti", "fetchJsonCalled")
        itemsJsonFetchCompletionFlag = false
        Timber.logMessage("gastroFetch", "IMAUR: $url")
        val request =
            okhttp3.Request.Builder().addHeader("X-App-Version",
                MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val body: String? = response.body?.string()
                if (body != null) {
                    val gson = GsonBuilder().create()

                    try {
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@GastronomieMainActivity)
                        } else {
                            val jsonModel: GastronomieDataModel =
                                gson.fromJson(body, GastronomieDataModel::class.java) ?: return

                            runOnUiThread {
                                for (i in jsonModel.itemsEntity.indices) {
                                    gastronomieItems.add(jsonModel.itemsEntity[i])
                                    Timber.logMessage("TimberOut", "ejniu    " + gastronomieItems.size)
                                    Timber.logMessage("TimberOut",
                                        "items in    " + gastronomieItems[i]!!.bezeichnung)
                                }
                                // Microsite launches also pass the microsite item to the adapter.
                                if (dashboardItem!!.microsite) {
                                    adapter = GastronomieItemsListAdapter(
                                        scrollView,
                                        gastronomieRecyclerView,
                                        this@GastronomieMainActivity,
                                        gastronomieItems,
                                        dashboardItem!!,
                                        dashboardMicrositeItem)
                                } else {
                                    adapter = GastronomieItemsListAdapter(
                                        scrollView,
                                        gastronomieRecyclerView,
                                        this@GastronomieMainActivity,
                                        gastronomieItems,
                                        dashboardItem!!)
                                }
                                gastronomieRecyclerView.adapter = adapter
                                adapter.setLoadMore(this@GastronomieMainActivity)

                                adapter.getUserLocationStatus()
                            }
                            // Set right after the UI work is posted; dismissLoadingView closes the
                            // HUD only if the markers have also arrived.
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
        })
    }

    /**
     * Called by the adapter through ILoadMore. With more than three items it appends a null
     * loading row at once and, after 1.5 s, requests limitAmount items starting at the size minus
     * one, which is the size before the loading row. Example: 10 items, row added at index 10,
     * request with offset 10 and size 10, beforeCount 10, then the row at index 10 is removed.
     */
    override fun onLoadMore(position: Int) {
        Timber.logMessage("TimberOut", "onLoadMore  ${gastronomieItems.size}")
        if (gastronomieItems.size > 3) {
            Timber.logMessage("TimberOut", "onLoadMore  $filterState")

            val beforeCount = gastronomieItems.size
            gastronomieItems.add(null)
            // The insert notice is posted to the RecyclerView's queue instead of being sent from
            // inside this callback; an exception there is only logged.
            gastronomieRecyclerView.post {
                try {
                    adapter.notifyItemInserted(gastronomieItems.size - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            Handler().postDelayed({
                val index = gastronomieItems.size - 1
                val loadMore = index + limitAmount
                var url = ""
                Timber.logMessage("TimberOut", "onLoadMore  $filterState")
                // Filtered paging builds on the stored filter URL through config.unlimitedUrl,
                // unfiltered paging on the base URL through config.gastronomieUrl.
                if (!filterState) {
                    url = config.gastronomieUrl(baseUrl, index, limitAmount)
                } else {
                    url = config.unlimitedUrl(filterUrlIn, index, limitAmount)
                }
                Logger.getLogger(javaClass.name).warning("beforeCount$beforeCount")
                Logger.getLogger(javaClass.name).warning(url)
                val request =
                    okhttp3.Request.Builder()
                        .addHeader("X-App-Version",
                            MainConfig().appFrameVersion).url(url).build()
                client.newCall(request)
                    .enqueue(OnLoadMoreCallback(this@GastronomieMainActivity,
                        beforeCount))
                // The placeholder is removed as soon as the request is enqueued, before any
                // response arrives. OnLoadMoreCallback receives beforeCount, the size before the
                // placeholder was added.
                if (gastronomieItems.size != 0) {

                    try {
                        // The removal notice uses the new size, which equals the index of the
                        // removed row.
                        gastronomieItems.removeAt(gastronomieItems.size - 1)
                        adapter.notifyItemRemoved(gastronomieItems.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            },
                1500)
        } else {
            // With three items or fewer, no further page is requested.
            Timber.logMessage("toast reform", "less than 10")
        }
    }

    /**
     * Handles the filter screen's result. All three extras must be present, since each is cast to
     * a non-null String. A URL equal to the unfiltered list URL turns filtering off; any other URL
     * is stored in filterUrlIn, the list is reloaded from it, the filtered markers are fetched
     * through FilterMarkerTask and filtering turns on. The filter bar is then shown or hidden to
     * match filterState.
     */
    private val gastronomieFilterResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val urlString =
                    intent.getStringExtra("GASTRONOMIE_FILTER_URL_PASS") as String
                val markerUrlString =
                    intent.getStringExtra("GASTRONOMIE_FILTER_MARKER_URL_PASS") as String
                val filterActiveState =
                    intent.getStringExtra("GASTRONOMIE_FILTER_ACTIVE_STATE") as String
                // The broadcast's state is applied first, but the URL comparison below overrides
                // it. Example: state "true" with the unfiltered URL ends with filterState false;
                // state "false" with another URL ends with filterState true.
                filterState = filterActiveState.toBoolean()
                Timber.logMessage("TimberOut", "urlString     $urlString")
                Timber.logMessage("markerUrlString", "markerUrlString  $markerUrlString")
                Timber.logMessage("TimberOut",
                    "unlimitedUrl     " + config.unlimitedUrl(urlString,
                        limitStart,
                        limitAmount))
                Timber.logMessage("TimberOut", "filterActiveState     " + filterActiveState.toBoolean())
                if (filterState) {
                    Timber.logMessage("filterState is true ", "check why true ")
                } else {
                    Timber.logMessage("filterState is false ", "check why false ")
                    // Only this case sets resetOccured; when the URL also differs, the other
                    // branch clears it again, so onResume reloads only after an inactive state
                    // with an unchanged URL.
                    resetOccured = true
                }
                if (urlString == config.gastronomieUrl(baseUrl)) {
                    Timber.logMessage("urlString is same ", "no changes occured ")
                    filterState = false

                } else {
                    Timber.logMessage("urlString is not same ", "something changed")
                    filterUrlIn = urlString
                    progressLoadingView()
                    filterState = true
                    resetOccured = false
                    // The filtered list starts at offset limitStart with page size limitAmount.
                    fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))
                    DoAsync(FilterMarkerTask(this@GastronomieMainActivity, markerUrlString))
                }
                if (filterState) {
                    filterModeViewShow()

                } else {
                    filterModeViewHide()

                }
            }
        }

    /**
     * Shows the two-button error dialog. Yes reloads only when no filter is active: it clears the
     * list and refetches the first page and the markers. No closes the HUD and stops the refresh
     * spinner. The listener is attached after show, on the same fragment instance.
     */
    fun showInternetErrorDialog() {
        val yesNoDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2)
        try {
            yesNoDialogFragment.show(supportFragmentManager, "yesNoAlert")

        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState) {
                    gastronomieItems.clear()
                    // The adapter does not exist yet if the first page never loaded, so the notice
                    // is skipped then.
                    if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    val url = config.gastronomieUrl(baseUrl, limitStart, limitAmount)
                    fetchJson(url)

                    jsonFetchMarkerItems(config.gastronomieMarkersUrl(baseUrl))
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                    swipeToRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    /**
     * Same dialog for a failed filter options request. Yes fetches the options again only when no
     * filter is active; No closes the HUD.
     */
    private fun showInternetErrorForFilterDialog() {
        val yesNoDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2)
        try {
            yesNoDialogFragment.show(supportFragmentManager, "yesNoAlert")

        } catch (e: Exception) {
            try {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            } catch (e1: Exception) {
                e1.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
        }
        yesNoDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (!filterState) {
                    jsonFetchGastronomieFilterItems()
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
     * Shows the no-more-items message for a long duration, limited to one text line, with
     * NoMoreItemsSnackBarCallback attached.
     */
    fun noMoreItemsSnackBar() {
        val internetOrServerErrorSnackBar =
            Snackbar.make(mainCoordinatorLayout,
                mainConfig.noMoreItemSnackBarMessage,
                Snackbar.LENGTH_LONG).setAction("") { }
        val snackBarView = internetOrServerErrorSnackBar.view
        val snackBarTextView =
            snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        snackBarTextView.maxLines = 1
        internetOrServerErrorSnackBar.setCallback(NoMoreItemsSnackBarCallback())
        internetOrServerErrorSnackBar.show()
    }

    /**
     * Animates the scroll position from the current scrollY to targetY over duration milliseconds,
     * applying each animated value with scrollTo while x stays 0. Example: from 0 to 600 over 300
     * ms, the view scrolls through rising values until it reaches 600.
     */
    fun slowScrollTo(scrollView: LockableNestedScrollView, targetY: Int, duration: Long) {
        val startY: Int = scrollView.scrollY
        val valueAnimator = ValueAnimator.ofInt(startY, targetY)
        valueAnimator.duration = duration
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            scrollView.scrollTo(0, value)
        }
        valueAnimator.start()
    }

    /**
     * Replaces the list with filter results: clears gastronomieItems and notifies the removal,
     * requests the URL, and inserts the parsed items from position 0. An empty result disables
     * pull-to-refresh and shows the no-items text; a non-empty one does the reverse. The HUD is
     * dismissed after 2 s whether or not the response has arrived.
     */
    private fun fetchJsonForFilter(url: String) {
        Timber.logMessage("fetchJsonForFilter", "fetchJsonForFilter ")
        try {
            itemsJsonFetchCompletionFlag = false
            val beforeCount =
                gastronomieItems.size
            gastronomieItems.clear()
            try {
                // Before fetchJson has created the adapter, reading the lateinit property throws;
                // the catch logs it and the request still goes out.
                adapter.notifyItemRangeRemoved(0, beforeCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Logger.getLogger(javaClass.name).warning(url)
            val request =
                okhttp3.Request.Builder().addHeader("X-App-Version",
                    MainConfig().appFrameVersion).url(url).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(
                    call: Call,
                    response: okhttp3.Response,
                ) {
                    val body = response.body?.string()
                    if (body != null) {
                        val gson = GsonBuilder().create()

                        try {
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(this@GastronomieMainActivity)
                            } else {
                                val jsonModel =
                                    gson.fromJson(body, GastronomieDataModel::class.java) ?: return
                                // Items are appended on the UI thread, then one range insert from
                                // 0 covers them all; for 7 results the notice is
                                // notifyItemRangeInserted(0, 7), followed by setLoaded.
                                runOnUiThread {
                                    for (i in jsonModel.itemsEntity.indices) {
                                        gastronomieItems.add(jsonModel.itemsEntity[i])

                                    }
                                    try {
                                        adapter.notifyItemRangeInserted(0,
                                            gastronomieItems.size)
                                        adapter.setLoaded()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    if (jsonModel.itemsEntity.isEmpty()) {
                                        val swipeToRefreshLayout =
                                            findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
                                        swipeToRefreshLayout.isEnabled =
                                            false
                                        noItemsFetchedTextView.visibility =
                                            View.VISIBLE
                                    } else {
                                        val swipeToRefreshLayout =
                                            findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
                                        swipeToRefreshLayout.isEnabled = true
                                        noItemsFetchedTextView.visibility =
                                            View.GONE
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


                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                }


            })
            val handler = Handler()
            handler.postDelayed({
                hud?.dismiss()
                runOnUiThread {
                    hud?.dismiss()
                }
            },
                2000)
        } catch (e: Exception) {
            // Any exception while starting the request is only logged.
            Timber.logMessage("TimberOut", e.toString())
        }
    }

    /**
     * Saves the user position: replaces USER_LOCATION and the flag in shared preferences, tells
     * the adapter, and sets the global flag and coordinates. latLngString is the string form of a
     * LatLng; helper.userLocationReturn must return at least two entries, the first read as
     * latitude and the second as longitude.
     */
    private fun locationSavedTrue(latLngString: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        if (::adapter.isInitialized) adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION", latLngString)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        val userLatLng = helper.userLocationReturn(latLngString)
        GlobalApplication.userLatitude = userLatLng!![0].toDouble()
        GlobalApplication.userLongitude = userLatLng[1].toDouble()
    }

    /**
     * Clears the saved position: the adapter flag turns off, the stored location and flag are
     * overwritten, and the global coordinates are set to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        if (::adapter.isInitialized) adapter.setLocationFlag(false)
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * Reloads the first unfiltered page after a 2 s delay. The list is cleared inside the delayed
     * block; without an adapter it falls back to fetchJson, otherwise it notifies the removal and
     * hands the request and the group to DoRefreshCallback. The group's completion block clears
     * resetOccured and calls dismissLoadingView.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefreshGastro", "changesOccured")
        noMoreItemsOnceSnack = false
        // The group is entered once; this method leaves it only in the no-adapter branch, and on
        // the other path the group goes to DoRefreshCallback.
        val dispatchGroup = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        dispatchGroup.enter()
        mHandler.postDelayed({
            val beforeCount =
                gastronomieItems.size
            gastronomieItems.clear()
            // If the adapter is not created yet, the first page is loaded as at the start.
            if (!::adapter.isInitialized) {
                dispatchGroup.leave()
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.gastronomieUrl(baseUrl, limitStart, limitAmount))
                return@postDelayed
            }
            try {
                adapter.notifyItemRangeRemoved(0, beforeCount)
            } catch (e: Exception) {
                Timber.logMessage("Exception", e.toString())
                // If the removal notice throws, the refresh stops here without a request and
                // without leaving the group.
                return@postDelayed
            }
            // Always the first page: offset limitStart and size limitAmount on the unfiltered base
            // URL.
            val url = config.gastronomieUrl(baseUrl, limitStart, limitAmount)
            Timber.logMessage("urlDoref", "DoRefresh $url")
            val request =
                okhttp3.Request.Builder().addHeader("X-App-Version",
                    MainConfig().appFrameVersion).url(url).build()
            client.newCall(request)
                .enqueue(DoRefreshCallback(this@GastronomieMainActivity, dispatchGroup))
        },
            2000)
        dispatchGroup.notify {
            Timber.logMessage("TimberOut", "notify ")
            resetOccured = false
            dismissLoadingView()

        }
    }


    /**
     * Loads the filter options for this base URL, appends each as a name and id pair to
     * gastronomieFilterSelectedValueItems, then tints and enables the search icon on the UI
     * thread. The list is not cleared first; each successful call appends.
     */
    private fun jsonFetchGastronomieFilterItems() {
        val url = config.gastronomieFilterUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchGastronomieFilterItems  $url")
        val request =
            okhttp3.Request.Builder().addHeader("X-App-Version",
                MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorForFilterDialog()
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val body = response.body?.string()
                if (body != null) {
                    val gson = GsonBuilder().create()


                    try {
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@GastronomieMainActivity)

                        } else {
                            val jsonModel =
                                gson.fromJson(body, GastronomieFilterDataModel::class.java) ?: return
                            // Each item is cast to GastronomieFilterItems to read its name and id;
                            // this loop runs on the network callback thread.
                            for (i in jsonModel.items.indices) {
                                gastronomieFilterSelectedValueItems.add(
                                    GastronomieFilterSelectedDataModel((jsonModel.items[i] as GastronomieFilterItems).bezeichnung,
                                        (jsonModel.items[i] as GastronomieFilterItems).id))

                                Timber.logMessage("TimberOut",
                                    "config.gastronomieFilterItems" + (jsonModel.items[i] as GastronomieFilterItems).bezeichnung)
                            }
                            runOnUiThread {
                                Timber.logMessage("TimberOut",
                                    "config.gastronomieFilterSelectedValueItems " + gastronomieFilterSelectedValueItems.size)
                                searchIconImageView.setColorFilter(Color.parseColor(gastronomieTintColor))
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
        })

    }

    /**
     * Removes the stored filter selection from the default shared preferences; apply writes it in
     * the background.
     */
    private fun clearFilterArray() {
        val clearGastronomieFilterArray =
            PreferenceManager.getDefaultSharedPreferences(baseContext).edit()
        clearGastronomieFilterArray.remove("GASTRONOMIE_FILTER_MODEL_ITEMS")
        clearGastronomieFilterArray.apply()
    }

    /**
     * Closes the HUD only when both the list and the marker fetch have set their flags; otherwise
     * the HUD stays up for the other fetch to close.
     */
    private fun dismissLoadingView() {
        if (itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag) {
            Timber.logMessage("TimberOut", "dismissLoadingView")
            hud?.dismiss()
        } else {
            Timber.logMessage("TimberOut", "dismissLoadingView else")
        }

    }

    /**
     * Each call creates and shows a new spinning, cancellable HUD and stores it in hud, so later
     * dismiss calls reach only the newest one.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this@GastronomieMainActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Hides the filter bar: clears its title, collapses the button height and sets the bar to
     * GONE.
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
     * Shows the filter bar with the configured title and a transparent button; the heights 95 and
     * 120 are raw pixels, not dp.
     */
    private fun filterModeViewShow() {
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
     * Stops the updates and stores the position as the user location. It then animates the
     * camera to fit the user and every marker with 50 px padding. With no markers, the bounds
     * shrink to the user's point.
     */
    @SuppressLint("MissingPermission")
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        stopLocationUpdates()
        val currentLocationLatLng =
            LatLng(location.latitude, location.longitude)
        // The string form of the LatLng is what locationSavedTrue stores and parses back into the
        // global coordinates.
        val latLngString = currentLocationLatLng.toString()
        locationSavedTrue(latLngString)
        val latlngbound = LatLngBounds.builder()
        latlngbound.include(currentLocationLatLng)
        if (markerList.isNotEmpty()) {
            for (m in markerList) {
                latlngbound.include(m.position)
            }
        }
        val bounds = latlngbound.build()
        val update =
            CameraUpdateFactory.newLatLngBounds(bounds, 50)
        // mMap must already be set by onMapReady when a fix arrives, since it is dereferenced with
        // !!.
        mMap!!.animateCamera(update)
    }

    /**
     * Centres on the user. It first uses the last known location. If none exists and location
     * services are on, it requests high-accuracy updates every 8 s, at most every 6 s, on the
     * current looper. Those updates stop at the first fix, or in onDestroy.
     */
    private fun getMyLocation() {
        Timber.logMessage("getMyLocation", "getMyLocation")
        try {

            Timber.logMessage("getMyLocation ", "try $mLocationPermissionsGranted")
            // Without the permission flag nothing happens beyond a log line.
            if (mLocationPermissionsGranted) {

                Timber.logMessage("mLocationGranted", "if $mLocationPermissionsGranted")
                val location =
                    mFusedLocationProviderClient!!.lastLocation
                // The blue location dot is turned on before the last location resolves; mMap must
                // already be set.
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        Timber.logMessage("addOnCompleteListener", "maddOnCompleteListener")
                        val currentLocation = task.result
                        val currentLocationLatLng = LatLng(currentLocation!!.latitude,
                            currentLocation.longitude)
                        val latLngString = currentLocationLatLng.toString()
                        locationSavedTrue(latLngString)
                        val latlngbound = LatLngBounds.builder()
                        latlngbound.include(currentLocationLatLng)
                        if (markerList.isNotEmpty()) {
                            for (m in markerList) {
                                latlngbound.include(m.position)
                            }
                        }

                        val bounds = latlngbound.build()
                        val update =
                            CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(update)
                    }else {

                            Timber.logMessage("jiiio",
                                "getLastLocation:exception ${task.exception}")
                            Timber.logMessage("addOnCompleteListener", "else")

                            // If config.canGetLocation is false, a dialog about location services
                            // is shown instead of requesting updates.
                            if (!config.canGetLocation(this)) {
                                config.showCustomDialogForInnerLocation(this@GastronomieMainActivity)

                                Timber.logMessage("toast reform",
                                    "Unable to get current location ")
                            } else {

                                val mLocationRequest = mLocationRequest
                                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest.interval = 8000
                                mLocationRequest.fastestInterval = 6000
                                val builder: LocationSettingsRequest.Builder =
                                    LocationSettingsRequest.Builder()
                                        .addLocationRequest(mLocationRequest)
                                val locationSettingsRequest = builder.build()
                                val settingsClient =
                                    LocationServices.getSettingsClient(this@GastronomieMainActivity)
                                settingsClient.checkLocationSettings(locationSettingsRequest)
                                // The first update goes through mLocationCallback to
                                // onLocationChanged, which stops the updates, stores the position
                                // and refits the camera.
                                mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()!!)

                                Timber.logMessage("result()",
                                    " ${mLocationPermissionsGranted.toString()}")
                            }
                    }
                }
            } else {
                Timber.logMessage("mLocionsGranted", "mLocationPermissionsGranted = false")
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Removes mLocationCallback. mFusedLocationProviderClient is set in initView, and this call
     * dereferences it with !!.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each map type callback stores its choice for the next dialog, sets the map type and closes
     * the dialog: standard gives MAP_TYPE_NORMAL, satellite MAP_TYPE_HYBRID and grounds
     * MAP_TYPE_TERRAIN.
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
     * Closes the map type dialog 50 ms later, looking it up by the "dialog" tag used when it was
     * shown; nothing happens if it is already gone.
     */
    private fun dismissMapTypeDialog() {
        val runnable = Runnable {
            val mapTypeCustomDialog =
                supportFragmentManager.findFragmentByTag("dialog")
            if (mapTypeCustomDialog != null) {
                (mapTypeCustomDialog as MapViewTypeCustomDialog).dismiss()
            }
        }
        val handler =
            Handler()
        handler.postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * Sets the map container and the map fragment's view to mainConfig.mapViewHeight in dp, and
     * turns pull-to-refresh and outer scrolling back on. It runs on the UI thread and needs the
     * map fragment's view to exist.
     */
    private fun mapViewHeight() {
        runOnUiThread {
            val swipeToRefreshLayout =
                findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
            swipeToRefreshLayout.isEnabled = true
            mapMainRelativeLayout.layoutParams.height =
                helper.dpsToPixels(this,
                    mainConfig.mapViewHeight)
            mapMainRelativeLayout.requestLayout()

            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                helper.dpsToPixels(this, mainConfig.mapViewHeight))
            mapMainRelativeLayout.layoutParams = params
            mapMainRelativeLayout.requestLayout()
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment?
            val paramsForMapView = mapFragment?.view!!.layoutParams
            paramsForMapView.height = helper.dpsToPixels(this,
                mainConfig.mapViewHeight)
            mapFragment.view!!.layoutParams = paramsForMapView
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * Asks the map fragment for its map; onMapReady runs once it is available. If the fragment is
     * absent, mMap is never set.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFrag =
            supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment?
        mapFrag?.getMapAsync(this)
    }

    /**
     * Starts at the configured default position and zoom. The built-in my-location button is
     * hidden because this screen has its own. The cluster manager is created here and must exist
     * before markers are clustered; markers that arrived before the map are clustered here.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear()
        val location = LatLng(mainConfig.defaultLatitude,
            mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", "${mainConfig.defaultLatitude}")
        Timber.logMessage("defaultLongitude", "${mainConfig.defaultLongitude}")
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
            location, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)
        googleMap.clear()
        // The cluster manager is bound to this map instance and exists from here on, so
        // setUpClusterManager can run from either the map or the marker path.
        mClusterManager = ClusterManager(this@GastronomieMainActivity, googleMap)
        if (gastronomieMarkerItems.isNotEmpty()) {
            setUpClusterManager()
        }

    }

    /**
     * Gives the cluster manager a GastronomieClusterRenderer built with the dashboard, microsite
     * and submodule items, loads every marker item into it, routes the map's camera-idle and
     * marker-click events to it, and clusters. Both mMap and mClusterManager must be set.
     */
    private fun setUpClusterManager() {
        mClusterManager!!.renderer = GastronomieClusterRenderer(this@GastronomieMainActivity,
            mMap!!,
            mClusterManager!!,
            dashboardItem,
            dashboardMicrositeItem,
            dashboardSubSingleItem)

        addClusters()
        // Camera-idle events let the cluster manager regroup the markers after a zoom or pan.
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()

    }

    /**
     * Replaces the cluster items with one GastronomieClusterItem per marker item, carrying its
     * title, position and popup URL. Every entry must be non-null, since each is dereferenced with
     * !!.
     */
    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (markerItems in gastronomieMarkerItems) {
            val markerTitle = markerItems!!.bezeichnung
            val markerLat = markerItems.lat.toDouble()
            val markerLong = markerItems.lng.toDouble()
            val position = LatLng(markerLat, markerLong)
            val popUp = markerItems.urlPopUp
            val offsetItem = GastronomieClusterItem(markerTitle, position, popUp)
            mClusterManager!!.addItem(offsetItem)
        }
    }

    /**
     * Fine location is checked first, then coarse; only with both granted does it set the
     * permission flag and call getMyLocation. Missing either shows the explanation dialog, whose
     * Yes requests both.
     */
    private fun getLocationPermission() {

        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(this.applicationContext,
                FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED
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
     * Yes requests fine and coarse location under LOCATION_PERMISSION_REQUEST_CODE, and the answer
     * arrives in onRequestPermissionsResult; No only logs.
     */
    private fun showCustomDialogForLocation() {
        val yesNoDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2)
        try {
            yesNoDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                ActivityCompat.requestPermissions(this@GastronomieMainActivity,
                    arrayOf(FINE_LOCATION, COURSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Handles three kinds of return to this screen: the global location setting flag was raised,
     * the filter receiver reported a reset, or the user comes back from the app settings opened by
     * the snackbar.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, gastronomie")
        // settingForLocationFlag must be non-null. When it is set and location is available,
        // getMyLocation runs after 900 ms, and the adapter flag and a refresh follow 900 ms later,
        // 1800 ms after resume.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " ${GlobalApplication.settingForLocationFlag}")
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {

                Handler().postDelayed({
                    getMyLocation()
                    Handler().postDelayed({
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        doRefresh()
                    },
                        900)

                },
                    900)
            }
        }
        Timber.logMessage("canGetLocation()", " ${config.canGetLocation(this)}")

        // A reset reported by the filter receiver reloads both the list and the markers behind a
        // new HUD.
        if (resetOccured) {
            resetOccured = false
            progressLoadingView()
            doRefresh()
            DoAsync {
                val locationUrl = config.gastronomieMarkersUrl(baseUrl)
                jsonFetchMarkerItems(locationUrl)
            }


        }
        // After a visit to the app settings both permissions are checked again: both granted leads
        // to a location lookup and a refresh 700 ms later, anything else clears the saved
        // location.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                        COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                    Handler().postDelayed({
                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                        doRefresh()
                    },
                        700)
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
     * Clears the stored filter selection from both preference stores and the saved search text,
     * unregisters the filter receiver and stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "gastronomie main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("GASTRONOMIE_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, gastronomieFilterResponseReceiver)

        sharedPreference.removeValue("GASTRONOMIE_SEARCH_TEXT")
        stopLocationUpdates()
    }

    /**
     * Only the first result, fine location, decides success. On success getMyLocation runs and a
     * refresh follows 700 ms later. On denial the saved location is cleared and each permission is
     * classified; if any is neither granted nor open to a rationale, a snackbar offers the app
     * settings screen.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                        runOnUiThread {
                            Handler().postDelayed({
                                if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                doRefresh()
                            },
                                700)
                        }
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            for (permission in permissions) {
                                when {
                                    // The rationale check is true after an ordinary denial; false
                                    // together with a permission that is not granted is treated as
                                    // never ask again.
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission) -> {
                                        //denied
                                        Timber.logMessage("TimberOut", "denied  $permission")

                                        locationSavedFalse()
                                    }
                                    ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED -> {
                                        //allowed
                                        Timber.logMessage("TimberOut", "allowed  $permission")

                                    }
                                    else -> {
                                        //set to never ask again
                                        Timber.logMessage("TimberOut", "set to never ask again  $permission")

                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                val internetOrServerErrorSnackBar =
                                    Snackbar.make(
                                        mainCoordinatorLayout,
                                        mainConfig.snackbarLocationMessage,
                                        Snackbar.LENGTH_LONG)
                                        .setAction(mainConfig.snackbarLocationBtnTitle) {
                                            // goToSettingsFlag lets onResume check the permissions
                                            // again when the user returns from the settings
                                            // screen.
                                            goToSettingsFlag = true
                                            val intent = Intent().apply {
                                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                data = Uri.parse("package:" + this@GastronomieMainActivity.packageName)
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                            }
                                            startActivity(intent)
                                        }
                                val snackBarView = internetOrServerErrorSnackBar.view
                                val snackBarTextView =
                                    snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                // The message may wrap to mainConfig.maxLinesSnackBar lines.
                                snackBarTextView.maxLines = mainConfig.maxLinesSnackBar
                                internetOrServerErrorSnackBar.setCallback(OnRequestPermissionsResultCallback())
                                internetOrServerErrorSnackBar.show()

                            }
                        }
                    }
                }
                return
            }
        }
    }
}
