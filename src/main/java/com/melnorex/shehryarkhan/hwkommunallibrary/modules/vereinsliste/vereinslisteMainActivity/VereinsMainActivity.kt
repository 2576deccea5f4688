/*
 * Shows Vereins items as a paged list under a Google map with clustered pins, plus a filter
 * screen, map type and full-screen controls, and a button that moves the map to the user. onCreate
 * resolves baseUrl, the title and colours from the dashboard extras. initView then builds the
 * views and starts the marker, filter-option and first-page requests, each sent through the shared
 * OkHttp client and parsed with Gson. Results are applied on the UI thread: vereinsItems feeds
 * VereinsItemsListAdapter, vereinsMarkerItems feeds the ClusterManager made in onMapReady, and the
 * progress HUD closes only when both completion flags are set. Filter choices arrive through
 * vereinsFilterResponseReceiver and set filterState, which picks the paging URL and whether
 * refresh runs, while onResume handles returns from the settings screens.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.Manifest
import android.animation.ValueAnimator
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
import android.util.DisplayMetrics
import android.view.MotionEvent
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.TransparentMapTouchListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem.VereinsClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem.VereinsClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel.VereinsLocationDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel.VereinsMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.util.Objects
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * The adapter calls onLoadMore through ILoadMore when it wants the next page. The map fragment
 * calls onMapReady once the GoogleMap exists. MapViewTypeCustomDialog reports the chosen map type
 * through the three on...Clicked methods.
 */
class VereinsMainActivity : BaseActivityOrientation(), ILoadMore, OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    /**
     * Filled from the intent extras in onCreate. Together they decide baseUrl, the toolbar title
     * and the tint and background colours. They are passed on to the details screen, the filter
     * screen, the list adapter and the cluster renderer.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    /**
     * Used here to convert between dp and pixels and to read the saved user location back into
     * numbers.
     */
    private val helper = HelperDate()
    /**
     * One client serves every request of the screen: 10 s to connect or write and 30 s to read,
     * with retries on connection failure. Its interceptor sets X-App-Version on each outgoing
     * request.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val requestBuilder = chain.request().newBuilder()
                // header() replaces any value already set under that name. Requests that also call
                // addHeader with the same version therefore still go out with a single
                // X-App-Version value.
                requestBuilder.header("X-App-Version", MainConfig().appFrameVersion)
                return chain.proceed(requestBuilder.build())
            }
        })
        .build()

    /**
     * Points at the most recently shown progress HUD. Each progressLoadingView call creates a new
     * one and overwrites this field, and every dismiss in this class goes through it.
     */
    private var hud: KProgressHUD? = null
    /**
     * Assigned in onCreate before any request starts. The user location, the search text and the
     * filter-model key are stored or removed through it.
     */
    private lateinit var sharedPreference: SharedPreference
    /**
     * Set by the snackbar action that opens this app's system settings page. onResume clears it
     * and checks the location permissions again.
     */
    private var goToSettingsFlag: Boolean = false


    /**
     * Page size sent with every list request. Paging uses the current item count as the offset:
     * with 10 items loaded, onLoadMore asks for offset 10 and limit 10.
     */
    private var limitAmount = 10
    /**
     * Offset of the first page. The initial load, refresh, the retry dialog and the first filtered
     * page all start from it.
     */
    private var limitStart = 0
    /**
     * Resolved once in onCreate, from the dashboard item or, when present, from the submodule.
     * List, marker and filter-option URLs are all built from it.
     */
    var baseUrl = ""

    //New Toolbar
    private lateinit var filterActiveTitle: TextView
    private lateinit var searchIconImageView: ImageButton
    private lateinit var activeFilterModeLayoutMain: RelativeLayout

    private var navigationTitle: String = ""

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    lateinit var scrollView: LockableNestedScrollView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Set to false when a list fetch starts and to true once its reply has been parsed.
     * dismissLoadingView needs this flag and markersJsonFetchCompletionFlag both true.
     */
    var itemsJsonFetchCompletionFlag = false
    /**
     * Counterpart of itemsJsonFetchCompletionFlag for the marker request.
     */
    private var markersJsonFetchCompletionFlag = false
    /**
     * Rows of the list, handed to VereinsItemsListAdapter when it is built. A refresh clears it,
     * and the first page is then appended again.
     */
    var vereinsItems: MutableList<VereinsItemsEntity?> = mutableListOf()
    /**
     * Marker entries from the last marker reply. jsonFetchMarkerItems clears and refills it, and
     * addClusters builds one cluster item from each entry.
     */
    var vereinsMarkerItems: MutableList<VereinsMarkerItemsEntity?> = mutableListOf()
    /**
     * Rebuilt by each successful fetchJson. Code that may run before the first page arrives checks
     * ::adapter.isInitialized or catches the exception that a lateinit access throws.
     */
    lateinit var adapter: VereinsItemsListAdapter
    lateinit var vereinsRecyclerView: RecyclerView

    //Filter
    private lateinit var clearFilterMode: Button
    /**
     * Filter options sent to VereinsFilterActivity as a Serializable extra.
     * jsonFetchVereinsFilterItems appends one entry per option, holding its bezeichnung and id.
     */
    var vereinsFilterSelectedValueItems: MutableList<VereinsFilterSelectedDataModel> =
        mutableListOf()
    /**
     * True while the receiver holds a filter URL that differs from the plain list URL. It makes
     * paging use unlimitedUrl instead of vereinsUrl, turns pull-to-refresh into a no-op, and keeps
     * both retry dialogs from reloading.
     */
    private var filterState = false
    /**
     * Set when the filter screen reports an inactive filter. onResume then reloads the list and
     * markers once and clears it. doRefresh's notify block and the changed-URL branch of the
     * receiver also clear it.
     */
    private var resetOccurred = false
    /**
     * Last filter URL from the receiver, without paging parameters. onLoadMore adds offset and
     * limit through unlimitedUrl, and the clear-filter button empties it.
     */
    private var filterUrlIn = ""

    //Map Filter
    private val markerList = mutableListOf<MarkerOptions>()
    private lateinit var recyclerViewLinearLayoutMain: LinearLayout

    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView

    /**
     * False while the map has its configured height and true while it is enlarged. The full-screen
     * button flips it on each tap.
     */
    private var doubleTap = false

    //Map Pin Cluster
    private var mRandom: Random? = null
    /**
     * Created in onCreate. doRefresh posts its delayed reload on it.
     */
    private lateinit var mHandler: Handler
    /**
     * Null until onMapReady. jsonFetchMarkerItems skips clustering while it is null, and
     * onMapReady clusters whatever markers have already arrived.
     */
    private var mClusterManager: ClusterManager<VereinsClusterItem>? = null

    //Map
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Shown only when a filtered fetch returns no items. initView, doRefresh and a non-empty
     * filtered reply hide it.
     */
    lateinit var noItemsFetchedTextView: TextView
    /**
     * Reset to false by doRefresh and by the clear-filter button.
     */
    var noMoreItemsOnceSnack = false
    /**
     * Obtained in initView. getMyLocation and stopLocationUpdates dereference it with !!, so they
     * rely on initView having run.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * True only after both location permissions are confirmed granted, or after the permission
     * request reports its first result as granted. getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    private val mainConfig = MainConfig()

    val config = AppConfig()

    /**
     * Full display size in pixels, set by displayScreenSize. Only the full-screen map uses the
     * height.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private var curveView: ArcView? = null

    /**
     * Height of the theme's action bar in pixels, or -1 if the attribute does not resolve. It is
     * read once in onCreate.
     */
    var actionBarSize = 0
    /**
     * 390 dp converted to pixels in onCreate.
     */
    var additionalOffset = 0

    /**
     * Set in onMapReady. The map type, full-screen and location handlers dereference it with !!,
     * so they rely on the map being ready before they run.
     */
    private var mMap: GoogleMap? = null
    private lateinit var vereinsMapCurveView: View

    /**
     * One of STANDARD, SATELLITE or GROUNDS, updated by the three dialog callbacks. It is passed
     * to MapViewTypeCustomDialog so the dialog opens with the current choice marked.
     */
    private var selectedTypeMapView: String = STANDARD

    /**
     * Order matters here. The receiver is registered first, then the extras fix baseUrl and the
     * title. The tint is stored before initView parses it, and the first page is requested only
     * after initView has built the views its reply fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_main_activity)


        // Registered here and removed in onDestroy. It delivers the URLs chosen on the filter
        // screen.
        NotificationCenter.addObserver(
                this,
                NotificationType.VereinsFilterUrlPass,
                vereinsFilterResponseReceiver
        )


        (intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity).let {
            // DASHBOARD_ITEM is cast without a null check, so the screen cannot start without it.
            // baseUrl is still empty when this line logs it.
            Timber.logMessage("baseUrl Not NUkkl", baseUrl + " " + javaClass.name)
            dashboardItem = it
            // For a microsite entry baseUrl is not set here; it comes only from the
            // DASHBOARD_SUB_SINGLE_ITEM extra below.
            if (it.microsite) {
                Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
            } else baseUrl = it.url.toString()
        }

        // A submodule overrides the dashboard URL. With a dashboard URL A and a submodule URL B,
        // baseUrl ends as B.
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = (it as SubmodulesEntity)
            baseUrl = dashboardSubSingleItem!!.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name)
        } ?: let {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }

        // With a microsite extra, the title comes from the submodule and stays empty if there is
        // none. Without a microsite extra, the title is the dashboard item's navTitle.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity
            dashboardSubSingleItem?.let {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = dashboardSubSingleItem!!.url.toString()
            }
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem!!.title + javaClass.name)
        } ?: let {
            // dashboardItem was set by the first block, whose cast would have thrown otherwise, so
            // !! holds here.
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashboardMicrositeItem is null", javaClass.name)
        }

        Timber.logMessage("baseUrl", baseUrl + " " + javaClass.name)

        sharedPreference = SharedPreference(this)

        mRandom = Random()
        // Handler() binds to the looper of the calling thread, which in onCreate is the main
        // thread. doRefresh's delayed work therefore runs on the main thread.
        mHandler = Handler()

        // The HUD stays up until dismissLoadingView sees both completion flags set, the user
        // cancels it, or the user answers No in the network error dialog.
        progressLoadingView()

        // Stored globally before initView, which parses it with Color.parseColor for the filter
        // bar and the map buttons.
        GlobalApplication.vereinsTintColor = tintString()



        // Reads the theme's actionBarSize attribute. The typed array is recycled right after, as
        // obtainStyledAttributes requires.
        val styledAttributes = this.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        actionBarSize = styledAttributes.getDimensionPixelSize(0, -1)
        styledAttributes.recycle()

        additionalOffset = helper.dpsToPixels(this, 390)

        initView()

        // First page: offset limitStart (0) with limitAmount (10) items. The markers were already
        // requested inside initView.
        val url = config.vereinsUrl(baseUrl, limitStart, limitAmount)

        fetchJson(url)


        // Assigned only after initView has run. The listener below and doRefresh's delayed work
        // use this field.
        swipeToRefreshLayout = findViewById(R.id.vereins_swipeContainer)
        swipeToRefreshLayout.isEnabled = true



        // Outside filter mode, a pull reloads the first page and all markers. In filter mode
        // nothing is fetched, and the spinner is stopped after 1.5 s.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                doRefresh()
                DoAsync {
                    jsonFetchMarkerItems(config.vereinsMarkersUrl(baseUrl))
                }
            } else {
                // A local handler that shadows mHandler. It only turns the spinner off.
                val mHandler = Handler()
                val runnable = Runnable {
                    swipeToRefreshLayout.isRefreshing = false
                }
                mHandler.postDelayed(runnable, 1500)
            }
        }

        // A tap opens VereinsSingleItemDetailsActivity for the tapped row. It passes the item and
        // the dashboard extras this screen was started with.
        this.vereinsRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(
                        this,
                        this.vereinsRecyclerView,
                        object : DashboardRecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                Timber.logMessage("toast reform", "$position. item clicked.")

                                val detailsIntent = Intent(this@VereinsMainActivity, VereinsSingleItemDetailsActivity::class.java)

                                // The position indexes vereinsItems directly, so the list and the
                                // adapter must stay in the same order.
                                // The loading row at the end is a null entry and opens nothing.
                                val intentData = vereinsItems[position] as? java.io.Serializable ?: return

                                detailsIntent.putExtra(
                                        VEREINS_ITEM,
                                        intentData
                                )

                                // Submodule and microsite extras are added only when present.
                                // DASHBOARD_ITEM is always added.
                                dashboardSubSingleItem?.let {
                                    detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as java.io.Serializable)
                                }


                                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem as java.io.Serializable)
                                dashboardMicrositeItem?.let {
                                    detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as java.io.Serializable)
                                }
                                        ?: Timber.logMessage("microsite is null", " " + javaClass.name)




                                startActivity(detailsIntent)

                                when (position) {
                                    0 -> {
                                    }
                                    1 -> {
                                        Timber.logMessage("TimberOut", "Number too lowwdqw${vereinsItems[position]?.bezeichnung ?: ""}")
                                    }
                                    2 -> {
                                        Timber.logMessage("TimberOut", "Number too low")
                                    }

                                    3 -> {
                                        Timber.logMessage("TimberOut", "Number correct")
                                    }

                                    4 -> {
                                        Timber.logMessage("TimberOut", "Number too high, but acceptable")
                                    }

                                    else -> {
                                        Timber.logMessage("TimberOut", "Number too high")
                                    }
                                }
                            }

                            override fun onItemLongClick(view: View, position: Int) {
                                print("wvdveveerv")
                            }
                        }
                )
        )
    }

    /**
     * Binds the views and colours them from the microsite or global settings, then sizes the curve
     * and sets up the toolbar and map. It also starts the marker request and wires the map
     * buttons, divider, map overlay and clear-filter button. It relies on onCreate having set
     * dashboardMicrositeItem and the global tint first.
     */
    private fun initView() {
        vereinsRecyclerView = findViewById(R.id.vereins_RecyclerView)
        filterActiveTitle = findViewById(R.id.vereins_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.vereins_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.vereins_main_no_data_item_textView)
        activeFilterModeLayoutMain =
                findViewById(R.id.vereins_filter_active_mode_relativeLayout)

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the tint
        // string must be a colour such as "#RRGGBB".
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))

        //Map
        val transparentImageView = findViewById<View>(R.id.vereins_map_transparent_view)
        scrollView = findViewById(R.id.vereins_nestedScrollView)
        vereinsMapCurveView = findViewById(R.id.vereins_curve_view)
        mapMainRelativeLayout = findViewById(R.id.vereins_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.vereins_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.vereins_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.vereins_map_find_me_button_imageView)
        vereinsRecyclerView.layoutManager =
                NewsCustomLinearLayoutManager(this)
        searchIconImageView = findViewById(R.id.vereins_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // Grey and disabled until the filter options have loaded. jsonFetchVereinsFilterItems then
        // tints and enables it.
        searchIconImageView.isEnabled = false
        // The list does not scroll on its own. The outer LockableNestedScrollView scrolls map and
        // list together, and the full-screen map switches that scrolling off.
        vereinsRecyclerView.isNestedScrollingEnabled = false





        // Both branches colour the same four views: from the microsite's listViewBackgroundColor
        // in one case, from the global layout colour in the other.
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout =
                    findViewById(R.id.vereins_main_top_coordinator_layout)
            mainCoordinatorLayout.setBackgroundColor(
                    Color.parseColor(
                            dashboardMicrositeItem!!.listViewBackgroundColor
                    )
            )

            vereinsRecyclerView.setBackgroundColor(
                    Color.parseColor(
                            dashboardMicrositeItem!!.listViewBackgroundColor
                    )
            )

            //Map
            vereinsMapCurveView.setBackgroundColor(
                    Color.parseColor(
                            dashboardMicrositeItem!!.listViewBackgroundColor
                    )
            )

            recyclerViewLinearLayoutMain =
                    findViewById(R.id.vereins_major_LinearLayout)
            recyclerViewLinearLayoutMain.setBackgroundColor(
                    Color.parseColor(
                            dashboardMicrositeItem!!.listViewBackgroundColor
                    )
            )


        } else {
            Timber.logMessage("microsite is null", " " + javaClass.name)
            mainCoordinatorLayout =
                    findViewById(R.id.vereins_main_top_coordinator_layout)
            mainCoordinatorLayout.setBackgroundColor(
                    Color.parseColor(
                            GlobalApplication.listViewBackgroundColorLayout
                    )
            )

            vereinsRecyclerView.setBackgroundColor(
                    Color.parseColor(
                            GlobalApplication.listViewBackgroundColorLayout
                    )
            )

            vereinsMapCurveView.setBackgroundColor(
                    Color.parseColor(
                            GlobalApplication.listViewBackgroundColorLayout
                    )
            )

            recyclerViewLinearLayoutMain =
                    findViewById(R.id.vereins_major_LinearLayout)
            recyclerViewLinearLayoutMain.setBackgroundColor(
                    Color.parseColor(
                            GlobalApplication.listViewBackgroundColorLayout
                    )
            )


        }

        curveView = findViewById(R.id.vereins_map_curveView)

        // Uses the microsite's curveViewTopFlag when a microsite is present, otherwise the global
        // flag.
        val showCurveView =
                dashboardMicrositeItem?.let {
                    dashboardMicrositeItem!!.curveViewTopFlag
                }
                        ?: GlobalApplication.curveViewTopFlagLayout

        // The curve is 40 dp tall when shown. When hidden it collapses to 0, and the list gets 15
        // dp of top padding instead.
        if (showCurveView) {
            curveView!!.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView!!.layoutParams.height = 0
            vereinsRecyclerView.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
        }


        // Holds only default values here. getMyLocation sets accuracy and intervals right before
        // the request is used.
        mLocationRequest = LocationRequest()

        toolBarView()

        // The screen size must be known before the full-screen button can size the map.
        // mapViewHeight gives the map its normal height first. initMap only requests the map, so
        // onMapReady runs later.
        displayScreenSize()
        mapViewHeight()
        initMap()

        // The marker request starts before the map is ready. If its reply arrives first,
        // onMapReady clusters the stored markers.
        DoAsync {
            val markersUrlIn = config.vereinsMarkersUrl(baseUrl)
            jsonFetchMarkerItems(markersUrlIn)
        }




        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)



        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // The dialog gets its titles and window position from MainConfig and the current selection
        // from selectedTypeMapView. Its tag "dialog" is the one dismissMapTypeDialog looks up.
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val dialog = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX,
                    mainConfig.windowPositionY
            )
            // If show throws, for example after the activity has saved its state, the exception is
            // logged and no dialog appears.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // Toggles the map between its configured height and nearly the whole screen. Enlarging
        // disables pull-to-refresh, removes the scroll view's bottom padding, gives the map 300 px
        // of bottom padding and locks scrolling. Shrinking restores the height, 100 px of map
        // padding and 25 dp of scroll padding.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            if (doubleTap) {
                // mapViewHeight also re-enables pull-to-refresh and unlocks scrolling.
                mapViewHeight()
                doubleTap = false

                mMap!!.setPadding(0, 0, 0, 100)

                scrollView.setPadding(0, 0, 0, helper.dpsToPixels(this, 25))
                scrollView.requestLayout()
            } else {
                // A click listener already runs on the UI thread, so runOnUiThread runs this block
                // at once and doubleTap is set after it.
                runOnUiThread {
                    val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)

                    swipeContainer.isEnabled = false
                    scrollView.setPadding(0, 0, 0, 0)
                    scrollView.requestLayout()

                    mMap!!.setPadding(0, 0, 0, 300)
                    mapMainRelativeLayout.layoutParams.height =
                            helper.pixelsToDps(this, screenHeight - 120)
                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120
                    mapMainRelativeLayout.requestLayout()


                    // The container gets new layout params of screenHeight - 120 px, which replace
                    // the heights set just before. On a 2000 px screen the container is 1880 px
                    // and the map view inside it is 2000 px.
                    val parms = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - 120)
                    mapMainRelativeLayout.layoutParams = parms
                    mapMainRelativeLayout.requestLayout()


                    //Map
                    val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
                    val params = mapFragment?.view!!.layoutParams
                    params.height = screenHeight
                    mapFragment.view!!.layoutParams = params
                    // Outer scrolling stays off while the map is enlarged; mapViewHeight switches
                    // it back on.
                    scrollView.setScrollingEnabled(false)
                }

                doubleTap = true
            }
        }



        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // Each tap re-checks both permissions. If they are granted, it fetches the location and
        // moves the camera.
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            getLocationPermission()
        }

        // Create a recycler view divider instance
        val dividerItemDecoration =
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Set the drawable from resource file to divider instance
        val drawable: Drawable = ContextCompat.getDrawable(
                this,
                R.drawable.item_divider_shape
        )!!

        dividerItemDecoration.setDrawable(drawable)
        // Add the item decoration to recycler view
        vereinsRecyclerView.addItemDecoration(
                dividerItemDecoration
        )

        // Every touch goes on to the map behind this overlay, as in Gastronomie.
        transparentImageView.setOnTouchListener(TransparentMapTouchListener())




        // Leaves filter mode. It shows the HUD, hides the filter bar, drops the saved filter items
        // and search text, and clears filterUrlIn. It then reloads the first unfiltered page and
        // all markers.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "vereins clearFilterMode")
            noMoreItemsOnceSnack = false
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            clearFilterArray()
            sharedPreference.removeValue("VEREINS_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
            DoAsync {
                jsonFetchMarkerItems(
                        config.vereinsMarkersUrl(baseUrl)
                )
            }
        }

        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }


    /**
     * Picks the tint in this order: the submodule's subTintcolor, else the dashboard item's
     * tintcolor, else the AppConfig default. Each let block returns Unit, which is non-null, so
     * the first entity present ends the elvis chain and the initial "#FFFFFF" is always replaced.
     */
    private fun tintString(): String {
        var dashboardTintColor: String? = "#FFFFFF"
        dashboardSubSingleItem?.let {
            dashboardTintColor = dashboardSubSingleItem!!.subTintcolor.toString()
        }
                ?: dashboardItem?.let {
                    dashboardTintColor = dashboardItem!!.tintcolor.toString()
                }
                ?: let {
                    dashboardTintColor = AppConfig().defaultTintColorHex
                }
        return dashboardTintColor!!
    }

    /**
     * Makes the toolbar the action bar, with an up arrow that calls onBackPressed. It sets the
     * black title from navigationTitle at 18 sp, tints the arrow, wires the search icon to the
     * filter screen and starts the filter-option request.
     */
    private fun toolBarView() {
        val toolbar = findViewById<Toolbar>(R.id.vereins_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })


        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
            // getChildAt(1) is cast to TextView, so the toolbar's second child must be the title
            // view once the title is set; the cast throws otherwise.
            val tv = toolbar.getChildAt(1) as TextView
            tv.textSize = 18f
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // SRC_ATOP makes the arrow take the tint colour while keeping its shape.
        val navigationIcon = toolbar.getNavigationIcon()
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(
                    Color.parseColor(
                            GlobalApplication.vereinsTintColor
                    ), PorterDuff.Mode.SRC_ATOP
            )
        }

        // Sends the current filter options, the dashboard item and baseUrl to
        // VereinsFilterActivity. It is started with startActivity, not for a result; the chosen
        // URLs are handled in vereinsFilterResponseReceiver.
        searchIconImageView.setOnClickListener {
            val filterIntent = Intent(this, VereinsFilterActivity::class.java)
            filterIntent.putExtra(
                    VEREINS_FILTER_ITEMS,
                    vereinsFilterSelectedValueItems as java.io.Serializable
            )
            filterIntent.putExtra(VEREINS_FILTER_DASHBOARD_ITEM, dashboardItem as java.io.Serializable)
            filterIntent.putExtra(VEREINS_FILTER_BASE_URL, baseUrl)
            startActivity(filterIntent)
            // The filter screen slides up while this one stays in place.
            overridePendingTransition(
                    R.anim.slide_up,
                    R.anim.stay
            )
        }


        // Called once per toolbar setup. On success the search icon becomes usable.
        jsonFetchVereinsFilterItems()
    }


    /**
     * Reads the default display's metrics in pixels. The height feeds the full-screen map size.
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
     * Loads the map pins and replaces vereinsMarkerItems and markerList. It then rebuilds the
     * clusters and fits the camera around all pins. OkHttp callbacks run off the main thread, so
     * the lists and view work go through runOnUiThread.
     */
    fun jsonFetchMarkerItems(jsonUrl: String) {
        Timber.logMessage("jsonFetchMarker log", "$jsonUrl ")
        val dispatchGroup = DispatchGroup()
        // Reset so the HUD waits for this reply as well.
        markersJsonFetchCompletionFlag = false
        // The group is entered once here and left only after a reply parses without error.
        // Failures, HTML replies and exceptions never leave it.
        dispatchGroup.enter()
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(jsonUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                // On a network failure the retry dialog opens. Answering Yes requests the list and
                // markers again, but only outside filter mode.
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val myResponse = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        // A reply starting with "<" is taken as an HTML error page and shown as a
                        // server error instead of being parsed.
                        if (myResponse.startsWith("<")) {
                            config.showCustomDialogForServerError(this@VereinsMainActivity)
                        } else {
                            // Gson returns null for an empty body. The method then returns without
                            // touching the lists or the flag.
                            val locationDataModel: VereinsLocationDataModel =
                                    gson.fromJson(
                                            myResponse,
                                            VereinsLocationDataModel::class.java
                                    ) ?: return

                            // From the OkHttp thread, runOnUiThread only posts this block, so the
                            // flag and leave() below may run before the lists are refilled. Both
                            // lists are emptied first, so a reply with no items removes all pins.
                            runOnUiThread {
                                vereinsMarkerItems.clear()
                                markerList.clear()

                                for (i in 0 until locationDataModel.itemsEntity.size) {
                                    vereinsMarkerItems.add(locationDataModel.itemsEntity[i])
                                    Timber.logMessage(
                                            "TimberOut",
                                            "vereins location    " + vereinsMarkerItems.size
                                    )
                                    Timber.logMessage(
                                            "TimberOut",
                                            "markers    " + vereinsMarkerItems[i]!!.bezeichnung
                                    )

                                    val markerLat = vereinsMarkerItems[i]!!.lat.toDouble()
                                    val markerLng = vereinsMarkerItems[i]!!.lng.toDouble()
                                    val latLng = LatLng(markerLat, markerLng)
                                    val markerOptions = MarkerOptions().position(latLng)
                                    val titledMarkerOptions = markerOptions.title(vereinsMarkerItems[i]!!.bezeichnung)
                                    markerList.add(titledMarkerOptions)
                                }

                                // Uses mMap and mClusterManager. Before onMapReady has run, the
                                // pins are clustered by onMapReady itself.
                                if (mClusterManager == null) return@runOnUiThread
                                setUpClusterManager()
                                // The camera is fitted only when there is at least one pin and the
                                // configured map height is above 1. The second argument of
                                // newLatLngBounds is padding in pixels, so defaultMapPinsZoomLevel
                                // serves as that padding.
                                if (
                                        markerList.isNotEmpty() &&
                                        mainConfig.vereinMapViewHeight > 1
                                ) {
                                    val builder = LatLngBounds.Builder()
                                    for (marker: MarkerOptions in markerList) {
                                        builder.include(marker.position)
                                    }
                                    val bounds = builder.build()
                                    val cu = CameraUpdateFactory.newLatLngBounds(
                                            bounds,
                                            mainConfig.defaultMapPinsZoomLevel
                                    )
                                    // moveCamera jumps without animation, unlike the animateCamera
                                    // used for the user location.
                                    mMap!!.moveCamera(cu)
                                }
                            }

                            markersJsonFetchCompletionFlag = true
                            dispatchGroup.leave()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (illegalStateException: IllegalStateException) {
                        showInternetErrorDialog()
                        illegalStateException.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }
            }
        })

        // dismissLoadingView closes the HUD only once the list flag is set too.
        dispatchGroup.notify({ dismissLoadingView() })
    }

    /**
     * Requests one page and appends its items to vereinsItems, then builds a fresh adapter around
     * that list and registers this activity for load-more. Items are appended, not replaced, so
     * callers that reload clear the list first.
     */
    private fun fetchJson(jsonUrl: String) {
        itemsJsonFetchCompletionFlag = false

        Logger.getLogger(javaClass.name).warning(jsonUrl)
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(jsonUrl).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val myResponse = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        if (myResponse.startsWith("<")) {
                            config.showCustomDialogForServerError(this@VereinsMainActivity)
                        } else {
                            val vereinsDataModel: VereinsDataModel =
                                    gson.fromJson(
                                            myResponse,
                                            VereinsDataModel::class.java
                                    ) ?: return
                            // A reply without the "items" key leaves the list null despite its type.
                            if (Objects.isNull(vereinsDataModel.itemsEntity)) return

                            runOnUiThread {
                                for (i in 0 until vereinsDataModel.itemsEntity.size) {
                                    vereinsItems.add(vereinsDataModel.itemsEntity[i])
                                    Timber.logMessage(
                                            "TimberOut",
                                            "ejniu    " + vereinsItems.size
                                    )
                                    Timber.logMessage(
                                            "TimberOut",
                                            "items in    " + vereinsItems[i]!!.bezeichnung
                                    )
                                }
                                // With a microsite dashboard item, the adapter also gets
                                // dashboardMicrositeItem, which is still null if that extra was
                                // missing.
                                if (dashboardItem!!.microsite) {
                                    adapter =
                                            VereinsItemsListAdapter(
                                                    scrollView,
                                                    vereinsRecyclerView,
                                                    this@VereinsMainActivity,
                                                    vereinsItems,
                                                    dashboardItem,
                                                    dashboardMicrositeItem
                                            )
                                } else {
                                    adapter =
                                            VereinsItemsListAdapter(
                                                    scrollView,
                                                    vereinsRecyclerView,
                                                    this@VereinsMainActivity,
                                                    vereinsItems,
                                                    dashboardItem
                                            )
                                }

                                vereinsRecyclerView.adapter = adapter
                                // The adapter calls onLoadMore on this activity when it wants more
                                // rows.
                                adapter.setLoadMore(this@VereinsMainActivity)
                                adapter.getUserLocationStatus()
                            }

                            // dismissLoadingView closes the HUD only if the marker reply has also
                            // been handled.
                            itemsJsonFetchCompletionFlag = true
                            dismissLoadingView()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (illegalStateException: IllegalStateException) {
                        showInternetErrorDialog()
                        illegalStateException.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Loads the next page once more than 3 rows exist. It appends a null loading row, waits 1.5 s,
     * requests limitAmount items starting at the current count, and hands the reply to
     * OnLoadMoreCallback. Example: with 10 rows, the null makes 11, the offset becomes 11 - 1 =
     * 10, and the request asks for offset 10, limit 10.
     */
    override fun onLoadMore(position: Int) {
        Timber.logMessage("TimberOut", "onLoadMore  " + vereinsItems.size)
        var urlWithParams = ""
        // With 3 rows or fewer, nothing is requested.
        if (vereinsItems.size > 3) {
            Timber.logMessage("TimberOut", "onLoadMore  $filterState")
            val beforeCount = vereinsItems.size
            vereinsItems.add(null)
            vereinsRecyclerView.post(Runnable {
                try {
                    // Posted to the RecyclerView so the insert is announced outside the scroll or
                    // layout pass that triggered onLoadMore. An exception here is only logged.
                    adapter.notifyItemInserted(vereinsItems.size - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //add null , so the adapter will check view_type and show progress bar at bottom
            })


            val handler = Handler()
            val runnable = Runnable {
                // Read after the delay. It equals beforeCount as long as only the null row was
                // added in the meantime.
                val indexCheckLoadMore = vereinsItems.size - 1
                val limitAmount = limitAmount
                Timber.logMessage("indexCheckLoadMorew", indexCheckLoadMore.toString())
                Timber.logMessage("TimberOut", "onLoadMore  $filterState")

                // Unfiltered paging continues the base list. In filter mode the same offset and
                // limit are added to filterUrlIn.
                if (!filterState) {
                    urlWithParams =
                            config.vereinsUrl(baseUrl, indexCheckLoadMore, this.limitAmount)
                } else {
                    urlWithParams =
                            config.unlimitedUrl(
                                    filterUrlIn,
                                    indexCheckLoadMore,
                                    this.limitAmount
                            )
                }

                Logger.getLogger(javaClass.name).warning("beforeCount$beforeCount")
                Logger.getLogger(javaClass.name).warning(urlWithParams)


                val pagerequest = Request.Builder()
                        .addHeader("X-App-Version", MainConfig().appFrameVersion).url(urlWithParams).build()
                // OnLoadMoreCallback gets the item count from before the progress row was added.
                client.newCall(pagerequest).enqueue(
                        OnLoadMoreCallback(
                                this@VereinsMainActivity,
                                beforeCount
                        )
                )


                // The request is only queued, so the loading row is removed right away, normally
                // before the next page arrives. removeAt drops the last entry, and
                // notifyItemRemoved gets its old index, which equals the new size.
                if (vereinsItems.size != 0) {
                    try {
                        //remove the progress placeholder from the list
                        vereinsItems.removeAt(vereinsItems.size - 1)
                        adapter.notifyItemRemoved(vereinsItems.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            handler.postDelayed(runnable, 1500)


        } else {
            Timber.logMessage("toast reform", "less than 10")
        }
    }

    /**
     * Animates the scroll view from its current scrollY to targetY over duration milliseconds,
     * keeping x at 0. Example: from scrollY 0 to targetY 600 with duration 300, the view scrolls
     * down 600 px in 300 ms.
     */
    fun slowScrollTo(scrollView: LockableNestedScrollView, targetY: Int, duration: Long) {
        val currentY = scrollView.scrollY

        val animator = ValueAnimator.ofInt(currentY, targetY)
        animator.duration = duration

        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            scrollView.scrollTo(0, animatedValue)
        }

        animator.start()
    }

    /**
     * Replaces the list with the first filtered page. It clears the list at once, requests the
     * URL, inserts the reply from position 0, and shows the no-items text when nothing matched.
     * The HUD is closed by a 2 s timer rather than by the reply.
     */
    private fun fetchJsonForFilter(jsonUrl: String) {
        Timber.logMessage("fetchJsonForFilter", "fetchJsonForFilter ")
        try {

            itemsJsonFetchCompletionFlag = false
            val size = vereinsItems.size
            vereinsItems.clear()
            try {
                // If the adapter has not been built yet, the lateinit access throws
                // UninitializedPropertyAccessException, which this catch logs.
                adapter.notifyItemRangeRemoved(0, size)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Logger.getLogger(javaClass.name).warning(jsonUrl)
            val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(jsonUrl).build()

            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body
                    if (body != null) {
                        val myResponse = body.string()
                        val gson = GsonBuilder().create()
                        try {
                            if (myResponse.startsWith("<")) {
                                config.showCustomDialogForServerError(this@VereinsMainActivity)
                            } else {
                                val vereinsDataModel: VereinsDataModel =
                                        gson.fromJson(
                                                myResponse,
                                                VereinsDataModel::class.java
                                        ) ?: return
                                // A reply without the "items" key leaves the list null despite its
                                // type.
                                if (Objects.isNull(vereinsDataModel.itemsEntity)) return

                                runOnUiThread {
                                    for (i in 0 until vereinsDataModel.itemsEntity.size) {
                                        vereinsItems.add(vereinsDataModel.itemsEntity[i])
                                    }

                                    try {
                                        // Every row is new, so the whole list is announced as
                                        // inserted from position 0 before setLoaded is called on
                                        // the adapter.
                                        adapter.notifyItemRangeInserted(0, vereinsItems.size)
                                        adapter.setLoaded()

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // An empty result shows the no-items text and disables
                                    // pull-to-refresh. Any returned item re-enables it and hides
                                    // the text.
                                    if (vereinsDataModel.itemsEntity.isEmpty()) {
                                        val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                        swipeContainer.isEnabled = false
                                        noItemsFetchedTextView.visibility = View.VISIBLE
                                    } else {
                                        val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                        swipeContainer.isEnabled = true
                                        noItemsFetchedTextView.visibility = View.GONE
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (illegalStateException: IllegalStateException) {
                            showInternetErrorDialog()
                            illegalStateException.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                }
            })



            // Fires after 2 s, whether or not the reply has come.
            val handler = Handler()
            val runnable = Runnable {
                hud?.dismiss()
                runOnUiThread {
                    hud?.dismiss()
                }
            }
            handler.postDelayed(runnable, 2000)
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", e.toString())
        }
    }

    /**
     * Stores the user position as text in preferences with the flag "true", mirrors it in
     * GlobalApplication, and tells the adapter if it exists. jsonData is a LatLng string;
     * helper.userLocationReturn must turn it into latitude at index 0 and longitude at index 1,
     * and !! throws if it returns null.
     */
    private fun locationSavedTrue(jsonData: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        if (::adapter.isInitialized) adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION", jsonData)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        val itemsLatLng = helper.userLocationReturn(jsonData)
        GlobalApplication.userLatitude = itemsLatLng!![0].toDouble()
        GlobalApplication.userLongitude = itemsLatLng[1].toDouble()
    }

    /**
     * The reverse of locationSavedTrue: an empty stored location, the flag "false", and 0.0, 0.0
     * as the global coordinates.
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
     * The toolbar's up arrow behaves like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Reloads the first unfiltered page. It hides the no-items text at once; after 2 s it empties
     * the list, announces the removal and queues the request with DoRefreshCallback. The dispatch
     * group is entered before the delay, and its notify block clears resetOccurred and tries to
     * close the HUD.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh called ", "changes occured ")
        noMoreItemsOnceSnack = false
        val dispatchGroup = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        dispatchGroup.enter()
        // Posted on the main-thread handler, so the list is changed on the UI thread.
        mHandler.postDelayed(
                {

                    val size = vereinsItems.size
                    vereinsItems.clear()
                    // If the adapter does not exist yet, the first page is loaded as at the start.
                    if (!::adapter.isInitialized) {
                        dispatchGroup.leave()
                        swipeToRefreshLayout.isRefreshing = false
                        fetchJson(config.vereinsUrl(baseUrl, limitStart, limitAmount))
                        return@postDelayed
                    }
                    try {
                        // The count taken before clear() is the range announced as removed. If
                        // this throws, the reload is abandoned: the list stays empty and the group
                        // is not left.
                        adapter.notifyItemRangeRemoved(0, size)
                    } catch (e: Exception) {
                        Timber.logMessage("Exception", e.toString())
                        return@postDelayed
                    }

                    // Always the base list URL, whatever filterState is.
                    val jsonUrlIn = config.vereinsUrl(baseUrl, limitStart, limitAmount)

                    Logger.getLogger(javaClass.name).warning(jsonUrlIn)
                    val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(jsonUrlIn).build()
                    // DoRefreshCallback receives the dispatch group entered above.
                    client.newCall(request).enqueue(
                            DoRefreshCallback(
                                    this@VereinsMainActivity,
                                    dispatchGroup
                            )
                    )
                },
                2000
        )
        dispatchGroup.notify(
                {
                    Timber.logMessage("TimberOut", "notify ")
                    resetOccurred = false
                    dismissLoadingView()
                }
        )
    }

    /**
     * Loads the filter options from vereinsFilterUrl(baseUrl). Each option becomes a
     * VereinsFilterSelectedDataModel with its bezeichnung and id, appended on the OkHttp thread.
     * The search icon is then tinted and enabled on the UI thread, and a network failure opens the
     * filter variant of the retry dialog.
     */
    private fun jsonFetchVereinsFilterItems() {
        val url = config.vereinsFilterUrl(baseUrl)

        Timber.logMessage("TimberOut", "jsonFetchVereinsFilterItems  $url")

        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val myResponse = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        if (myResponse.startsWith("<")) {
                            config.showCustomDialogForServerError(this@VereinsMainActivity)
                        } else {
                            val vereinsFilterDataModel: VereinsFilterDataModel =
                                    gson.fromJson(
                                            myResponse,
                                            VereinsFilterDataModel::class.java
                                    ) ?: return

                            // The list is not cleared first, so each successful call appends the
                            // full set of options again.
                            for (i in 0 until vereinsFilterDataModel.items.size) {
                                vereinsFilterSelectedValueItems.add(
                                        VereinsFilterSelectedDataModel(
                                                (vereinsFilterDataModel.items[i] as VereinsFilterItems).bezeichnung,
                                                (vereinsFilterDataModel.items[i] as VereinsFilterItems).id
                                        )
                                )

                                Timber.logMessage(
                                        "TimberOut",
                                        "config.vereinsFilterItems" + (vereinsFilterDataModel.items[i] as VereinsFilterItems).bezeichnung
                                )
                            }

                            runOnUiThread {
                                Timber.logMessage(
                                        "TimberOut",
                                        "config.vereinsFilterSelectedValueItems " + vereinsFilterSelectedValueItems.size
                                )
                                searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
                                searchIconImageView.isEnabled = true
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (illegalStateException: IllegalStateException) {
                        showInternetErrorDialog()
                        illegalStateException.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorForFilterDialog()
            }
        })
    }


    /**
     * Removes the saved filter items from the default shared preferences. apply() writes the
     * change asynchronously.
     */
    private fun clearFilterArray() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        sharedPreferences.edit().remove("VEREINS_FILTER_MODEL_ITEMS").apply()
    }

    /**
     * Closes the HUD only when both the list reply and the marker reply are done. Example: with
     * the list done and markers pending, only a log line is written and the HUD stays.
     */
    private fun dismissLoadingView() {
        if (itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag) {
            Timber.logMessage("TimberOut", "dismissLoadingView")
            hud?.dismiss()
        } else Timber.logMessage("TimberOut", "dismissLoadingView else")
    }

    /**
     * Each call builds and shows a new spinner that the user can cancel, with the screen behind it
     * dimmed by half.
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
     * Collapses the filter bar: the title is emptied, the cancel button gets height 0, the bar
     * gets height -10 and is then set to GONE.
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
     * Opens the filter bar with the title from MainConfig and a transparent cancel button. The
     * heights 95 and 120 are raw pixels, not dp, so their size on screen depends on the display
     * density.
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
     * Receives the filter screen's result. All three extras must be present: getStringExtra
     * returns null for a missing one, and the as String cast then throws.
     */
    private val vereinsFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("VEREINS_FILTER_URL_PASS") as String
            val markerUrlString = intent.getStringExtra("VEREINS_FILTER_MARKER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("VEREINS_FILTER_ACTIVE_STATE") as String
            // parseBoolean gives true only for "true" in any letter case. The parsed state only
            // decides resetOccurred below, because both branches of the URL check overwrite
            // filterState.
            filterState = java.lang.Boolean.parseBoolean(filterActiveState)

            Timber.logMessage("TimberOut", "urlString     $urlString")
            Timber.logMessage("markerUrlString", "markerUrlString  $markerUrlString")

            Timber.logMessage(
                    "TimberOut",
                    "unlimitedUrl     " + config.unlimitedUrl(urlString, limitStart, limitAmount)
            )

            Timber.logMessage(
                    "TimberOut",
                    "filterActiveState     " + java.lang.Boolean.parseBoolean(filterActiveState)
            )

            if (filterState) {
                Timber.logMessage("filterState is " + "true ", "check why true ")
            } else {
                Timber.logMessage("filterState is " + "false ", "check why false ")
                // An inactive filter marks a reset, so the next onResume reloads the list and
                // markers.
                resetOccurred = true
            }

            // A URL equal to the plain list URL means no filter is active, so nothing is fetched
            // here. Example: state "false" with the plain URL gives filterState false,
            // resetOccurred true and a hidden filter bar, and onResume then reloads.
            if (urlString == config.vereinsUrl(baseUrl)) {
                Timber.logMessage("urlString is " + "same ", "no changes occured ")
                filterState = false
            } else {
                Timber.logMessage("urlString is " + "not same ", "something changed")
                // Otherwise the first filtered page and the filtered markers are fetched.
                // resetOccurred is cleared so that onResume does not replace them with the
                // unfiltered list.
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                resetOccurred = false

                fetchJsonForFilter(
                        config.unlimitedUrl(
                                urlString,
                                limitStart,
                                limitAmount
                        )
                )

                DoAsync {
                    jsonFetchMarkerItems(markerUrlString)
                }
            }

            if (filterState) {
                filterModeViewShow()
            } else filterModeViewHide()
        }
    }

    /**
     * Saves the new position, stops further updates and animates the camera to show it together
     * with every pin, using 50 px padding.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        // Updates are stopped first, so only the first result of an update request moves the
        // camera.
        stopLocationUpdates()
        val latLng = LatLng(location.latitude, location.longitude)
        // LatLng's toString form is what gets stored and later parsed back.
        val currentUserLocation = latLng.toString()
        locationSavedTrue(currentUserLocation)

        val builder =
                LatLngBounds.Builder()
        builder.include(latLng)

        // The bounds always include the user. With no pins, they hold that single point.
        if (!markerList.isEmpty()) {
            for (marker: MarkerOptions in markerList) {
                builder.include(marker.position)
            }
        }
        val bounds = builder.build()
        val cu = CameraUpdateFactory.newLatLngBounds(
                bounds,
                50
        )
        mMap!!.animateCamera(cu)
    }

    /**
     * Does nothing unless the permissions were confirmed. It turns on the map's location layer and
     * asks for the last known location; a result is saved, and the camera then shows it together
     * with all pins. Without one, it either shows the location-services dialog or requests
     * high-accuracy updates whose first result goes to onLocationChanged.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                // The location layer needs the permission; a SecurityException is swallowed by the
                // catch below.
                mMap!!.isMyLocationEnabled = true
                // A listener registered with the Activity runs on the main thread and is removed
                // when the activity stops.
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val latitude: Double = task.result!!.latitude
                        val longitude: Double = task.result!!.longitude
                        val latLng = LatLng(latitude, longitude)
                        val currentUserLocation = latLng.toString()
                        locationSavedTrue(currentUserLocation)

                        val builder =
                                LatLngBounds.Builder()
                        builder.include(latLng)

                        if (!markerList.isEmpty()) {
                            for (marker: MarkerOptions in markerList) {
                                builder.include(marker.position)
                            }
                        }
                        val bounds = builder.build()
                        val cu = CameraUpdateFactory.newLatLngBounds(
                                bounds,
                                50
                        )
                        mMap!!.animateCamera(cu)
                    } else {
                        // When config.canGetLocation is false, only the dialog about location
                        // services is shown.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "unable to get current location")
                        } else {
                            mLocationRequest.priority =
                                    LocationRequest.PRIORITY_HIGH_ACCURACY
                            // Requests updates every 8 s, never faster than every 6 s.
                            // onLocationChanged stops them after the first.
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest)
                            val locationSettingsRequest: LocationSettingsRequest = builder.build()

                            val settingsClient = LocationServices.getSettingsClient(this)
                            settingsClient.checkLocationSettings(locationSettingsRequest)
                            // The first update on this looper moves the camera, and
                            // onLocationChanged then stops the updates.
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                    mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()!!
                            )

                            Timber.logMessage(
                                    "result()",
                                    " $mLocationPermissionsGranted"
                            )
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
        }
    }


    /**
     * Passes each result's lastLocation to onLocationChanged, which removes this callback again.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage(
                    "onLocationResult()",
                    " " + locationResult.lastLocation
            )
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Called after the first location update and in onDestroy.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(
                mLocationCallback
        )
    }

    /**
     * STANDARD maps to MAP_TYPE_NORMAL. The choice is kept so the dialog reopens with it marked.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

        dismissMapTypeDialog()
    }

    /**
     * SATELLITE maps to MAP_TYPE_HYBRID, which shows satellite imagery with roads and labels.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID

        dismissMapTypeDialog()
    }

    /**
     * Dismisses the dialog 50 ms later, found by the tag "dialog" it was shown with. Nothing
     * happens if it is already gone.
     */
    private fun dismissMapTypeDialog() {
        val mHandler = Handler()
        mHandler.postDelayed(
                {
                    val prev =
                            supportFragmentManager.findFragmentByTag("dialog")
                    if (prev != null) {
                        val df = prev as MapViewTypeCustomDialog
                        df.dismiss()
                    }
                },
                50
        )
    }

    /**
     * GROUNDS maps to MAP_TYPE_TERRAIN.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN

        dismissMapTypeDialog()
    }


    /**
     * Returns the map to its configured height: vereinMapViewHeight dp, converted to pixels, for
     * both the container and the map fragment's view. It also re-enables pull-to-refresh and
     * scrolling, so it serves both as the initial sizing and as the exit from full screen.
     */
    private fun mapViewHeight() {
        runOnUiThread {
            val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
            swipeContainer.isEnabled = true
            mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
            mapMainRelativeLayout.requestLayout()

            val parms = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
            )
            mapMainRelativeLayout.layoutParams = parms
            mapMainRelativeLayout.requestLayout()

            //Map
            val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
            val params = mapFragment?.view!!.layoutParams
            params.height = helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
            mapFragment.view!!.layoutParams = params
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * If the fragment is missing, onMapReady never runs, and mMap and mClusterManager stay null.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
        if (mapFragment != null) {
            mapFragment.getMapAsync(this)
        }
    }


    /**
     * Prepares the map once: default camera, no my-location button or compass, 100 px of bottom
     * padding, and a new ClusterManager for the pins.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear() //clear old markers

        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)

        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())

        // The default centre and zoom hold until the markers or the user location move the camera.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel))



        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false


        val padding = 100 // offset from edges of the map in pixels
        // 100 px is also the padding the full-screen button restores when leaving full screen.
        mMap!!.setPadding(0, 0, 0, padding)


        googleMap.clear()
        // The cluster manager is created only here, so jsonFetchMarkerItems can cluster only after
        // this has run.
        mClusterManager = ClusterManager<VereinsClusterItem>(this@VereinsMainActivity, googleMap)
        // Pins that arrived before the map was ready are clustered now.
        setUpClusterManager()
    }

    /**
     * Attaches a new VereinsClusterRenderer built with the three dashboard entities, reloads all
     * cluster items, routes camera-idle and marker clicks to the ClusterManager, and reclusters.
     * It runs on every marker reply after the map is ready, so the renderer is replaced each time.
     */
    private fun setUpClusterManager() {
        mClusterManager!!.renderer = VereinsClusterRenderer(
                this,
                mMap!!,
                mClusterManager!!,
                dashboardItem,
                dashboardMicrositeItem,
                dashboardSubSingleItem
        )

        addClusters()
        // The ClusterManager regroups the pins when the camera stops moving and handles marker
        // taps.
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()
    }

    /**
     * Clears the cluster items and adds one VereinsClusterItem per marker entry, with its
     * bezeichnung, position and urlPopUp. A null entry throws at the !!.
     */
    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (markerItem in vereinsMarkerItems) {
            val title = markerItem!!.bezeichnung
            val markerLat = markerItem.lat.toDouble()
            val markerLng = markerItem.lng.toDouble()
            val latLng = LatLng(markerLat, markerLng)
            val urlPopUpIn = markerItem.urlPopUp
            val clusterItem =
                    VereinsClusterItem(title, latLng, urlPopUpIn)
            mClusterManager!!.addItem(clusterItem)
        }
    }

    /**
     * Both fine and coarse location must be granted before getMyLocation is called. If either is
     * missing, a dialog explains why before the system request appears.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {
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
     * Yes asks the system for both permissions with LOCATION_PERMISSION_REQUEST_CODE, which
     * onRequestPermissionsResult handles. No does nothing.
     */
    private fun showCustomDialogForLocation() {
        val fragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
        )
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        // The listener is set after show, but show only schedules the fragment, so the listener is
        // in place before the user can answer.
        fragment.setOnYesNoClick(
                object : CustomAlertDialogFragment.OnYesNoClick {
                    override fun onYesClicked() {
                        Timber.logMessage("TimberOut", "onYesClicked")
                        ActivityCompat.requestPermissions(
                                this@VereinsMainActivity,
                                arrayOf(FINE_LOCATION, COURSE_LOCATION),
                                LOCATION_PERMISSION_REQUEST_CODE
                        )
                    }

                    override fun onNoClicked() {
                        Timber.logMessage("TimberOut", "onNoClicked")
                    }
                }
        )
    }

    /**
     * Runs three independent checks on each resume: a pending return from location settings, a
     * filter reset, and a return from the app settings page.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, vereins")


        // settingForLocationFlag is read with !!, so it must not be null. It is cleared before
        // use, so this block runs once per request.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false

            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                val mHandler: Handler? = Handler()
                // getMyLocation runs after 900 ms and the refresh after another 900 ms. doRefresh
                // itself waits 2 s, so the list request goes out about 3.8 s after resume.
                mHandler?.postDelayed(
                        {
                            getMyLocation()
                            val mHandler: Handler? = Handler()
                            mHandler?.postDelayed(
                                    {
                                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                        doRefresh()
                                    },
                                    900
                            )
                        },
                        900
                )
            }
        }


        // Set when the filter screen reported an inactive filter. This shows the HUD and reloads
        // the list and markers once.
        if (resetOccurred) {
            resetOccurred = false
            progressLoadingView()
            doRefresh()
            DoAsync {
                val markersUrlIn = config.vereinsMarkersUrl(baseUrl)
                jsonFetchMarkerItems(markersUrlIn)
            }
        }

        // After a return from the app's settings page, the permissions are checked again. If
        // granted, the location is fetched and the list refreshed 700 ms later; otherwise the
        // saved location is cleared.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                                applicationContext,
                                COURSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                    val mHandler: Handler? = Handler()
                    mHandler?.postDelayed(
                            {
                                if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                doRefresh()
                            },
                            700
                    )
                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage(
                        "TimberOut",
                        "not changed any location perm"
                )
                locationSavedFalse()
            }
        }
    }

    /**
     * Clears the saved filter items through both preference helpers, unregisters the filter
     * receiver, drops the search text and stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "vereins main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("VEREINS_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(
                this,
                vereinsFilterResponseReceiver
        )
        sharedPreference.removeValue("VEREINS_SEARCH_TEXT")
        stopLocationUpdates()
    }

    /**
     * Handles only LOCATION_PERMISSION_REQUEST_CODE, and only grantResults[0], the fine-location
     * result, decides success. On success the location is fetched and the list refreshed after 700
     * ms. On refusal the saved location is cleared; if any permission was refused with no
     * rationale to show, a snackbar offers the app settings page.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        var somePermissionsForeverDenied = false
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Reset first, so a refusal leaves it false.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission granted"
                        )
                        mLocationPermissionsGranted = true
                        getMyLocation()

                        runOnUiThread {
                            val mHandler: Handler? = Handler()
                            mHandler?.postDelayed(
                                    {
                                        if (::adapter.isInitialized) adapter.setLocationFlag(true)
                                        doRefresh()
                                    },
                                    700
                            )
                        }
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission faffiled"
                        )

                        if (!mLocationPermissionsGranted) {
                            permissions.forEach {
                                // A rationale means the user refused but may be asked again. No
                                // rationale and no grant is treated as "never ask again".
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                                    //denied
                                    Timber.logMessage("TimberOut", "denied  $it")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED) {
                                        //allowed
                                        Timber.logMessage("TimberOut", "allowed  $it")
                                    } else {
                                        //set to never ask again
                                        Timber.logMessage("TimberOut", "set to never ask again  $it")
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                        }

                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                            val snackbar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                            )
                                    .setAction(
                                            mainConfig.snackbarLocationBtnTitle,
                                            View.OnClickListener {
                                                //Open the app settings
                                                goToSettingsFlag = true
                                                // The flag set just above makes onResume re-check
                                                // the permissions on return. The intent opens this
                                                // app's details page in system settings, in a new
                                                // task kept out of recents.
                                                val settingsIntent = Intent(Intent.ACTION_VIEW)
                                                settingsIntent.action =
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                settingsIntent.data =
                                                        Uri.parse("package:$packageName")
                                                settingsIntent.flags =
                                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                                startActivity(settingsIntent)
                                            }
                                    )

                            val mainTextView: TextView =
                                    snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)
                            // The line count comes from MainConfig, so the longer location message
                            // is not cut short.
                            mainTextView.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(
                                    object : Snackbar.Callback() {
                                        override fun onDismissed(
                                                transientBottomBar: Snackbar?,
                                                event: Int
                                        ) {
                                            //see Snackbar.Callback docs for event details
                                            if (event == 0) {
                                                var mHandler: Handler? = null
                                                mHandler = Handler()
                                                mHandler.postDelayed(
                                                        {
                                                        },
                                                        1000
                                                )
                                            }
                                        }

                                        override fun onShown(sb: Snackbar?) {
                                        }
                                    }
                            )
                            snackbar.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows MainConfig's no-more-items message for a long duration, on one line, with an empty
     * action.
     */
    fun noMoreItemsSnackBar() {
        val snackbar = Snackbar.make(
                mainCoordinatorLayout,
                mainConfig.noMoreItemSnackBarMessage,
                Snackbar.LENGTH_LONG
        ).setAction("")
        {
        }

        val mainTextView: TextView =
                snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)
        mainTextView.maxLines = 1
        snackbar.setCallback(
                object : Snackbar.Callback() {

                    override fun onDismissed(
                            transientBottomBar: Snackbar?,
                            event: Int
                    ) {
                        //see Snackbar.Callback docs for event details
                    }

                    override fun onShown(sb: Snackbar?) {
                    }
                }
        )
        snackbar.show()
    }

    /**
     * Network error dialog. Outside filter mode, Yes empties the list and requests the first page
     * and all markers again; in filter mode, Yes does nothing. No closes the HUD and stops the
     * refresh spinner.
     */
    fun showInternetErrorDialog() {
        val alertDialogBuilder = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
        )
        try {
            alertDialogBuilder.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertDialogBuilder.setOnYesNoClick(
                object : CustomAlertDialogFragment.OnYesNoClick {
                    override fun onYesClicked() {
                        Timber.logMessage("TimberOut", "onYesClicked")
                        if (!filterState) {
                            vereinsItems.clear()
                            // The adapter is notified only if it exists; fetchJson builds a new
                            // one anyway.
                            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                            val jsonUrlIn =
                                    config.vereinsUrl(baseUrl, limitStart, limitAmount)
                            fetchJson(jsonUrlIn)
                            jsonFetchMarkerItems(
                                    config.vereinsMarkersUrl(baseUrl)
                            )
                        }
                    }

                    override fun onNoClicked() {
                        Timber.logMessage("TimberOut", "onNoClicked")
                        runOnUiThread {
                            hud?.dismiss()
                            swipeToRefreshLayout.isRefreshing = false
                        }
                    }
                }
        )
    }

    /**
     * The same dialog for the filter-option request. Yes retries that request only outside filter
     * mode, and No closes the HUD.
     */
    private fun showInternetErrorForFilterDialog() {
        val alertDialogBuilder = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
        )
        try {
            alertDialogBuilder.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertDialogBuilder.setOnYesNoClick(
                object : CustomAlertDialogFragment.OnYesNoClick {
                    override fun onYesClicked() {
                        Timber.logMessage("TimberOut", "onYesClicked")
                        if (!filterState) {
                            jsonFetchVereinsFilterItems()
                        }
                    }

                    override fun onNoClicked() {
                        Timber.logMessage("TimberOut", "onNoClicked")
                        runOnUiThread {
                            hud?.dismiss()
                        }
                    }
                }
        )
    }

    /**
     * Keys and constants shared with the details and filter screens and with the permission flow.
     */
    companion object {
        /**
         * Extra key under which the tapped item goes to the details screen.
         */
        const val VEREINS_ITEM = "VEREINS_ITEM"

        private const val FINE_LOCATION: String =
                Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION: String =
                Manifest.permission.ACCESS_COARSE_LOCATION
        /**
         * The only request code that onRequestPermissionsResult handles.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE: Int = 1234

        /**
         * Extra keys for the options, the dashboard item and baseUrl sent to
         * VereinsFilterActivity.
         */
        const val VEREINS_FILTER_ITEMS = "VEREINS_FILTER_ITEMS"
        const val VEREINS_FILTER_DASHBOARD_ITEM = "VEREINS_FILTER_DASHBOARD_ITEM"
        const val VEREINS_FILTER_BASE_URL = "VEREINS_FILTER_BASE_URL"

        //Map
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }
}
