/*
 * Shows the second-level screen for one dashboard entry. The entry comes from the launching intent
 * and the screen is styled from its microsite layout. Its blocks fill a two-column staggered grid,
 * after header and footer blocks without a divider line are dropped. When a content block exists,
 * a progress HUD covers the screen while jsonContentFetch downloads that block's tiles on an
 * OkHttp thread and splices them into dashboardSubmodulesModel and dashboardBlockObjectModel at
 * the block's index. Success, failure and an invalid URL all end in setUpLayout on the UI thread.
 * Both lists must stay index-aligned, because the adapter draws one and taps are looked up in the
 * other.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setStatusBarIconsLight
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities.FormulaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities.ProcessMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServicesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCitizenModule
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.Span.SpaceItemDecorator
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.DashboardContentModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.HomepageMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Registers itself with the adapter through setClickItem in setUpLayout, so link taps inside
 * content tiles come back to contentChildClickPass. Plain grid taps are handled by the item touch
 * listener added in the same method. All layout state lives in fields filled during onCreate, and
 * nothing here reads savedInstanceState, so a recreated activity rebuilds everything from the
 * intent extras again.
 */
class DashboardSubModuleMainActivity: BaseActivityOrientation(), IDashSubModuleContentItemClickListen{
    private val mainConfig = MainConfig()
    private val helper = HelperDate()
    private lateinit var dashboardSubViewBackgroundImageView : ImageView
    private lateinit var dashboardHeaderTopLogo: ImageView
    private lateinit var mainTopRelativeLayout: RelativeLayout
    private lateinit var backBtnImageView: ImageButton
    private lateinit var todayIconTextView: TextView
    private lateinit var todayTempTextView: TextView
    private lateinit var todayDateTextView: TextView

    /**
     * Entry handed over as the DASHBOARD_ITEM extra. Its submodules are the raw block list, and
     * its tintcolor tints the toolbar icon, the back button and the tile content. It is forwarded
     * unchanged to every activity launched from this screen.
     */
    private lateinit var dashboardItem: DashboardEntity
    /**
     * Layout values from the DASHBOARD_MICROSITE_ITEM extra: background colour and image, header
     * height and texts, logo size and offset, progress tint and status bar options. The numeric
     * size and constraint values are applied as pixels.
     */
    private lateinit var dashboardMicrositeItem: MicrositelayoutEntity
    /**
     * The weather area in the header is laid out but kept inert. Its spinner and refresh icon are
     * set to GONE in onCreate, its texts stay empty and its click listener only logs.
     */
    private lateinit var dashboardWeatherRelativeLayout: RelativeLayout
    private lateinit var dashboardWeatherProgressBar: ProgressBar
    private lateinit var dashboardWeatherRefreshIcon: ImageView

    /**
     * Shared HTTP client for the content fetch, with 10 s connect and write timeouts, a 30 s read
     * timeout and a retry after a failed connection. The interceptor stamps every outgoing request
     * with the X-App-Version header from a freshly created MainConfig.
     */
    private val client: OkHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).addInterceptor { chain ->
            val originalRequest = chain.request()
            // header() replaces a header of the same name. The X-App-Version that jsonContentFetch
            // already adds with addHeader is therefore overwritten rather than duplicated, leaving
            // one value on the request.
            val requestWithUserAgent = originalRequest.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
                .build()
            chain.proceed(requestWithUserAgent)
        }
        .build()
    /**
     * Submodules kept after the divider filter, in display order. A grid tap at position p reads
     * element p here, so every insertion or removal must be mirrored at the same index in
     * dashboardBlockObjectModel.
     */
    private var dashboardSubmodulesModel: MutableList<SubmodulesEntity> = mutableListOf()
    /**
     * First content block found in onCreate. It is assigned before jsonContentFetch runs, which
     * reads its pushInternalKey for every generated tile. It stays uninitialised when the entry
     * has no content block, and in that case no fetch is started.
     */
    private lateinit var singleContentRawItem: SubmodulesEntity
    /**
     * Render models handed to DashboardSubModuleAdapter, built one per kept submodule in the same
     * order. After a successful fetch, the placeholder at contentItemIndex is replaced by one
     * collapsible entry per tile that carries the tile's links.
     */
    private var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel> = mutableListOf()
    private val config = AppConfig()
    /**
     * Display width in pixels, measured in onCreate and passed to the adapter when setUpLayout
     * creates it.
     */
    private var screenWidth: Int = 0
    /**
     * Position of the content placeholder in both lists, or -1 when there is none. It is assigned
     * once, before the fetch starts, and never shifted afterwards, so it still points at the
     * placeholder when the success or failure path removes it.
     */
    private var contentItemIndex:Int = -1
    /**
     * Progress overlay, created only on the content-fetch path. It is dismissed by the delayed
     * runnable in setUpLayout or by the negative button of the error dialog. On the no-content
     * path it is never created, and the ?. calls turn both dismissals into no-ops.
     */
    private var hud: KProgressHUD? = null


    /**
     * Resolved on first access through findViewById, so these lazy views may only be touched after
     * setContentView in onCreate. Earlier access would find no view and the cast would throw.
     */
    val dashboardHeaderMainTopRelativeLayout: RelativeLayout by lazy {
        this.findViewById(R.id.dashboard_sub_module_header_main_top_relativeLayout) as RelativeLayout
    }

    val dashboardSubViewNestedScrollView: NestedScrollView by lazy {
        this.findViewById(R.id.dashboard_sub_module_nestedScrollView) as NestedScrollView
    }
    val dashboardSubViewRecyclerView: RecyclerView by lazy {
        this.findViewById<RecyclerView>(R.id.dashboard_sub_module_recyclerView) as RecyclerView
    }
    /**
     * Created anew in setUpLayout. Being lateinit, it throws if read before that call.
     */
    lateinit var adapter: DashboardSubModuleAdapter
    /**
     * Scroll offset shared by both fade listeners. The NestedScrollView listener overwrites it
     * with the absolute scrollY, while the RecyclerView listener adds each dy, so whichever fired
     * last decides the back button alpha.
     */
    var overallXScroll:Int = 0


    /**
     * Order matters here. enableEdgeToEdge runs before super.onCreate, the layout is inflated
     * before any view or lazy property is touched, and the extras are read before the filtering
     * and styling that use them. The method ends on one of two routes: a direct setUpLayout when
     * there is no content block, or a background fetch whose callback calls setUpLayout later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_sub_module_main_activity)

        // Both extras are required. If either is absent, casting the null result to a non-null
        // type throws and the activity fails to start.
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        dashboardMicrositeItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity

            // Rebuilds the kept list from scratch. Only header and footer blocks can be dropped.
            // Because && short-circuits, dividerLine is dereferenced, and must be non-null, only
            // for those four block codes; every other block is added unchanged.
            dashboardSubmodulesModel.clear()
            // Header and footer blocks without divider line (and headers without title) are left out
            for (i in 0 until dashboardItem.submodules.size) {
                // A header is dropped only when its divider line is off and its title is empty. A
                // content header with dividerLine false and title "Info" stays, while the same
                // header with title "" is dropped.
                if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode
                    && !dashboardItem.submodules[i].dividerLine!!
                    && dashboardItem.submodules[i].title == ""
                )
                    Timber.logMessage("dividerFoundConH", "removeIt")
                else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode
                    && !dashboardItem.submodules[i].dividerLine!!
                    && dashboardItem.submodules[i].title == ""
                )
                    Timber.logMessage("dividerFoundThemH", "removeIt")
                else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode
                    && !dashboardItem.submodules[i].dividerLine!!
                )
                    // Footers need no title check: any content or themen footer whose dividerLine
                    // is false is dropped, whatever its title.
                    Timber.logMessage("dividerFoundConF", "removeIt")
                else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode
                    && !dashboardItem.submodules[i].dividerLine!!
                )
                    Timber.logMessage("dividerFoundThemF", "removeIt")
                else {
                    dashboardSubmodulesModel.add(dashboardItem.submodules[i])
                }
                // Runs for every submodule, kept or dropped, because it sits outside the if chain.
                Timber.logMessage("dashboardItem", dashboardItem.submodules[i].title + " " + this::class.java.name)
            }

        // Reads the size of the default display in pixels through the DisplayMetrics API. Only the
        // width is kept, for the adapter; the height is just logged.
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  " + height)
        Timber.logMessage("TimberOut", "screenWidth  " + screenWidth)
        Timber.logMessage("sescreenWidth", screenWidth.toString())

        // Installs the toolbar as the action bar with the up arrow enabled and the title taken
        // from dashboardItem.navTitle. The later setNavigationOnClickListener call replaces the
        // earlier one, and both just forward to onBackPressed.
        val dashboardSubModuleMainActivityToolbar  = findViewById<Toolbar>(R.id.dashboard_sub_module_nav_toolbar)
        setSupportActionBar(dashboardSubModuleMainActivityToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(dashboardSubModuleMainActivityToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        dashboardSubModuleMainActivityToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(dashboardSubModuleMainActivityToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(dashboardSubModuleMainActivityToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            dashboardSubModuleMainActivityToolbar.setTitleTextColor(Color.BLACK)
            dashboardSubModuleMainActivityToolbar.setSubtitleTextColor(Color.BLACK)
            supportActionBar!!.setTitle(dashboardItem.navTitle)
            // Assumes the toolbar's first child is its title TextView once a title is set. If
            // another view sits at index 0, the cast throws ClassCastException.
            val titleTextView = dashboardSubModuleMainActivityToolbar.getChildAt(0) as TextView
            titleTextView.textSize = 18f
        }
        dashboardSubModuleMainActivityToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else. tintcolor and the microsite colours below
        // must therefore use that form, or onCreate fails. The ?. skips tinting when the toolbar
        // has no navigation icon.
        dashboardSubModuleMainActivityToolbar.navigationIcon?.setColorFilter(
                Color.parseColor(dashboardItem.tintcolor),
                PorterDuff.Mode.SRC_ATOP
            )
        // The window background is set again further down, to the same colour when the top
        // navigation is transparent and to white otherwise, so the later assignment decides.
        window.decorView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))

        backBtnImageView = findViewById(R.id.dashboard_sub_module_toolbar_back_imageView)
        dashboardSubViewBackgroundImageView = findViewById(R.id.dashboard_sub_module_background_imageView)
        mainTopRelativeLayout = findViewById(R.id.dashboard_sub_module_main_top_relativelayout)
        mainTopRelativeLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))

        // Without a background image name, the image view is collapsed to 0 by 0 pixels instead of
        // being hidden. A null name makes the !! throw.
        if(dashboardMicrositeItem.backgroundImageNameOnlyDashboard!!.isEmpty()||
            dashboardMicrositeItem.backgroundImageNameOnlyDashboard == "")
        {
            dashboardSubViewBackgroundImageView.layoutParams.height = 0
            dashboardSubViewBackgroundImageView.layoutParams.width = 0
            dashboardSubViewBackgroundImageView.requestLayout()
        }
        else {
            // Width and height come straight from the microsite values via toInt() and are used as
            // pixels, so they do not scale with screen density.
            val params = dashboardSubViewBackgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem.dashboardBackgroundImgHeightConstraint.toInt()
            params.width = dashboardMicrositeItem.dashboardBackgroundImgWidthConstraint.toInt()
            dashboardSubViewBackgroundImageView.layoutParams = params
            dashboardSubViewBackgroundImageView.requestLayout()
            val constraintLayoutHeaderImg:ConstraintLayout = findViewById(R.id.dashboard_sub_module_background_image_constraintLayout)
            // Cloning copies the constraint layout's current rules, so only the image's END and
            // TOP links are replaced. END gets a margin of dashboardBackgroundImgRightConstraint
            // and TOP a margin of dashboardBackgroundImgTopConstraint. For example, values 16 and
            // 40 pin the image 16 px from the right and 40 px from the top.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayoutHeaderImg)
            constraintSet.connect(
                dashboardSubViewBackgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END, dashboardMicrositeItem.dashboardBackgroundImgRightConstraint.toInt()
            )
            constraintSet.connect(
                dashboardSubViewBackgroundImageView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP, dashboardMicrositeItem.dashboardBackgroundImgTopConstraint.toInt()
            )
            constraintSet.applyTo(constraintLayoutHeaderImg)
            constraintLayoutHeaderImg.requestLayout()
            // getIdFromRes never returns 0, because an unknown name yields R.drawable.dummy_empty.
            // getDrawable therefore always receives an existing resource id.
            val d = resources.getDrawable((getIdFromRes(
                "drawable",
                this,
                dashboardMicrositeItem.backgroundImageNameOnlyDashboard
            )))
            Timber.logMessage("this i agree\n", this::class.java.name.toString())
            dashboardSubViewBackgroundImageView.setImageDrawable(d)
            dashboardSubViewBackgroundImageView.requestLayout()
        }

        // The header height is set from the microsite value in pixels; a null value throws at the
        // !!.
        val dashboardHeaderLayoutParam = dashboardHeaderMainTopRelativeLayout.getLayoutParams()
        dashboardHeaderLayoutParam.height = dashboardMicrositeItem.dashboardHeaderViewHeight!!.toInt()
        dashboardHeaderMainTopRelativeLayout.requestLayout()
        // When the header height is 0 and both header texts are empty, the grid instead gets a top
        // margin of dashboard_no_header_pad and a 10 px bottom margin. setMargins also sets the
        // left and right margins to 0, overwriting any margins from the layout file.
        if(dashboardMicrositeItem.dashboardHeaderViewHeight==0)
        {
            if(dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty()&&dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty())
            {
                val params =
                    dashboardSubViewRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, this.getResources().getDimensionPixelSize(
                    R.dimen.dashboard_no_header_pad), 0, 10)
                dashboardSubViewRecyclerView.layoutParams = params
                dashboardSubViewRecyclerView.requestLayout()
            }
        }

        dashboardHeaderTopLogo = findViewById(R.id.dashboard_sub_module_header_top_logo_imageView)
        dashboardWeatherRelativeLayout = findViewById(R.id.dashboard_sub_module_header_weather_relativeLayout)
        todayDateTextView = findViewById(R.id.dashboard_sub_module_header_date_textView)
        dashboardWeatherProgressBar = findViewById(R.id.dashboard_sub_module_header_weather_progressBar)
        todayTempTextView = findViewById(R.id.dashboard_sub_module_header_temp_textView)
        todayIconTextView = findViewById(R.id.dashboard_sub_module_header_icon_textView)
        dashboardWeatherRefreshIcon = findViewById(R.id.dashboard_sub_module_header_weather_refresh_imageView)

        // SRC_IN replaces the spinner's own colour with progressBarTintColor while keeping its
        // shape.
        dashboardWeatherProgressBar.indeterminateDrawable.setColorFilter(Color.parseColor(dashboardMicrositeItem.progressBarTintColor),
            PorterDuff.Mode.SRC_IN
        )
        todayIconTextView.text = ""
        todayTempTextView.text = ""
        todayDateTextView.text = ""
        // The logo is sized from dashboardTopLogoWidth and dashboardTopLogoHeight in pixels. Its
        // drawable is looked up by logoImageName with the same dummy fallback. Its top edge is
        // pinned dashboardLogoTopConstraint pixels below the top of its constraint layout.
        val params = dashboardHeaderTopLogo.layoutParams as ViewGroup.MarginLayoutParams
        params.height = dashboardMicrositeItem.dashboardTopLogoHeight.toInt()
        params.width = dashboardMicrositeItem.dashboardTopLogoWidth.toInt()
        dashboardHeaderTopLogo.layoutParams = params
        dashboardHeaderTopLogo.requestLayout()
        val d = resources.getDrawable(getIdFromRes("drawable", this, dashboardMicrositeItem.logoImageName))
        dashboardHeaderTopLogo.setImageDrawable(d)
        dashboardHeaderTopLogo.requestLayout()
        val constraintLayoutHeaderImg:ConstraintLayout = findViewById(R.id.dashboard_sub_module_header_top_logo_image_constraintLayout)
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayoutHeaderImg)
        constraintSet.connect(
            dashboardHeaderTopLogo.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
            ConstraintSet.TOP, dashboardMicrositeItem.dashboardLogoTopConstraint.toInt()
        )
        constraintSet.applyTo(constraintLayoutHeaderImg)
        constraintLayoutHeaderImg.requestLayout()
        // The weather widget ends up hidden: the refresh icon and spinner are GONE and all three
        // texts are empty. Only the empty relative layout remains, and its click handler just
        // logs.
        dashboardWeatherRefreshIcon.setVisibility(View.GONE)
        dashboardWeatherProgressBar.visibility = View.GONE
        todayIconTextView.text = ""
        todayTempTextView.text = ""
        todayDateTextView.text = ""
        dashboardWeatherRelativeLayout.setOnClickListener {
            Timber.logMessage("loadmore", "null")
        }
        Timber.logMessage("dashboardSubmodulesModel.size", dashboardSubmodulesModel.size.toString())
        Timber.logMessage("dashboardMicrositeItem.id", dashboardMicrositeItem.id.toString())

        // Scroll-driven fading applies only to a transparent top navigation. Only in that branch
        // is the toolbar collapsed and the floating backBtnImageView used instead. Two listeners
        // share overallXScroll, one on the outer NestedScrollView and one on the RecyclerView.
        if(dashboardMicrositeItem.topNavigationTransparent)
        {
            dashboardSubViewNestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                // Fade out the back button while scrolling down
                if (v.getChildAt(v.getChildCount() - 1) == null) return@OnScrollChangeListener
                // halfPos is half the measured height of the scroll view's last child, and the
                // alpha falls linearly over halfPos/2.3 pixels. Example: a child 2300 px high
                // gives halfPos 1150 and a fade distance of 500, so scrollY 250 gives alpha 0.5.
                // Past halfPos the button is fully transparent and disabled. At exactly halfPos
                // neither branch runs, and the previous alpha and enabled state remain.
                val halfPos = v.getChildAt(v.getChildCount() - 1).measuredHeight / 2

                    // The absolute scroll position replaces whatever the RecyclerView listener had
                    // accumulated.
                    overallXScroll = scrollY
                    if (overallXScroll > halfPos) {
                        backBtnImageView.setAlpha(0f)
                        backBtnImageView.setEnabled(false)
                    } else if (overallXScroll < halfPos) {
                        backBtnImageView.setAlpha(1 - overallXScroll.toFloat() / (halfPos/2.3).toFloat())
                        backBtnImageView.setEnabled(true)
                    }

                // A scrollY at or beyond the child height minus the viewport height means the view
                // is at its bottom edge. When the last move went downward, the current fraction of
                // 500 is only logged.
                if (scrollY >= v.getChildAt(v.getChildCount() - 1)
                        .getMeasuredHeight() - v.getMeasuredHeight()
                ) {
                    if(scrollY > oldScrollY)
                    {
                        Timber.logMessage("dashboardSubViewNestedScrollView", (overallXScroll / 500.0f).toString())
                    }
                }
            })

            // State changes are only logged; the fade logic lives in onScrolled.
            dashboardSubViewRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            Timber.logMessage("scroll", "idle")
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            Timber.logMessage("scroll", "dragging")
                        }
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                            Timber.logMessage("scroll", "settling")
                        }
                    }
                }

                // Accumulates vertical deltas from the RecyclerView and fades over a fixed 500 px.
                // After 200 px down the alpha is 1 - 200/500 = 0.6, and after more than 500 px the
                // button is invisible and disabled. At exactly 500 neither branch runs, so the
                // button keeps its previous state. Scrolling back up subtracts dy again and brings
                // the button back.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    super.onScrolled(recyclerView, dx, dy)
                    overallXScroll += dy
                    Timber.logMessage("overallXScroll(divide)", (overallXScroll / 500.0f).toString())

                    if (overallXScroll > 500) {
                        backBtnImageView.setAlpha(0f)
                        backBtnImageView.setEnabled(false)
                    } else if (overallXScroll < 500) {
                        backBtnImageView.setAlpha(1 - overallXScroll / 500.0f)
                        backBtnImageView.setEnabled(true)
                    }
                }
            })
        }
        // Status bar styling for the transparent case. The decor view and status bar take the
        // microsite background colour, and on API 30 and later the light-status-bar appearance is
        // set, which asks for dark icons. The three setStatusBarColor calls all set the same
        // colour.
        if(dashboardMicrositeItem.topNavigationTransparent)
        {
            Timber.logMessage("TopNavStatusLight", "topNavigationStatusBarIconsLight: " + dashboardMicrositeItem.topNavigationStatusBarIconsLight)
            window.decorView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.windowInsetsController?.setSystemBarsAppearance(
                    APPEARANCE_LIGHT_STATUS_BARS,
                    APPEARANCE_LIGHT_STATUS_BARS
                )
                window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            }
            else {
                window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            }
            window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            // The flag is copied into a local and applied through decorView.post.
            // setStatusBarIconsLight therefore runs on the UI thread after onCreate returns, and
            // so after the appearance set above.
            val lightIcons = dashboardMicrositeItem.topNavigationStatusBarIconsLight
            window.decorView.post {
                setStatusBarIconsLight(lightIcons)
            }
            Timber.logMessage("TopNavTrans", "topNavigationTransparentTRUE")
            // The toolbar is made transparent and shrunk to height 0, so back navigation moves to
            // backBtnImageView. That button is tinted with dashboardItem.tintcolor and calls
            // onBackPressed.
            dashboardSubModuleMainActivityToolbar.setBackgroundColor(resources.getColor(R.color.transparent))
            val params: ViewGroup.LayoutParams = dashboardSubModuleMainActivityToolbar.layoutParams
            params.height = 0
            dashboardSubModuleMainActivityToolbar.layoutParams = params
            dashboardSubModuleMainActivityToolbar.requestLayout()
            backBtnImageView.setColorFilter(Color.parseColor(dashboardItem.tintcolor))
            backBtnImageView.setOnClickListener {
                onBackPressed()
                Timber.logMessage("TimberOut", "backBtnImageView   ")
            }
        }
        else{
            // Opaque top navigation: white window background and white status bar on every API
            // level. On API 30 and later the light appearance is also set, so the icons are drawn
            // dark on the white bar. The toolbar keeps its height and its up arrow.
            Timber.logMessage("TopNavTrans", "topNavigationTransparentFalse")
            window.decorView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.windowInsetsController?.setSystemBarsAppearance(
                    APPEARANCE_LIGHT_STATUS_BARS,
                    APPEARANCE_LIGHT_STATUS_BARS
                )
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite))
            }
            else {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite))
            }
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite))
        }

        // first{} throws NoSuchElementException when no block has the content code, and catching
        // it turns that case into null. Only this first content block is replaced by fetched
        // tiles; any later content blocks stay in the list as they are.
        val contentItem = try {
            dashboardSubmodulesModel.first { it.block==DashboardBlockCode.RECTANGLECONTENT.blockCode }
        }
        catch(e: NoSuchElementException){
            Timber.logMessage("contentDoesNotExist", "noContent")
            null
        }
        // Content path: the HUD covers the screen, and both the header and the grid are made fully
        // transparent until setUpLayout's 800 ms runnable restores them.
        if(contentItem!=null)
        {
            Timber.logMessage("contentItemFound", "content")
            singleContentRawItem = dashboardSubmodulesModel.first { it.block==DashboardBlockCode.RECTANGLECONTENT.blockCode }
            progressLoadingView()
            mainTopRelativeLayout.setAlpha(0.0f)
            dashboardSubViewRecyclerView.setAlpha(0.0f)
            // Position of the placeholder, used as the same index in both lists. This works
            // because dashboardBlockObjectModel is filled in the same order right after.
            contentItemIndex = dashboardSubmodulesModel.indexOf(contentItem)
            Timber.logMessage("fetchContentUrlIndex $contentItemIndex", contentItem.url.toString())
            // Creates one render model per kept submodule, copying the title, block code, id,
            // image name and divider flag. A null title, id or dividerLine makes the !! throw. The
            // no-content path below builds the same list but does not copy dividerLine.
            for (i in dashboardSubmodulesModel) {
                dashboardBlockObjectModel.add(
                    DashboardCollapseBlockObjectModel(i.title!!, i.block,i.id!!).apply {
                        dashboardImageName = i.imagename.toString()
                        dividerLine = i.dividerLine!!
                    }
                )
            }
            if(contentItem.block==DashboardBlockCode.RECTANGLECONTENT.blockCode)
            {
                Timber.logMessage("ocoElemgzitlelor", contentItem.subTintcolor!!)
                // tintString falls back from the block's own subTintcolor to the entry's
                // tintcolor. The result is stored in GlobalApplication, where other screens can
                // read it.
                GlobalApplication.contentItemTintColor = tintString(contentItem)
            }
            // Only a URL accepted by IsValidUrl is fetched, through config.dashboardContentUrl.
            // Otherwise the else branch does what onFailure does, synchronously on the UI thread.
            if (IsValidUrl(contentItem.url)) {
                jsonContentFetch(
                    config.dashboardContentUrl(contentItem.url!!),
                    object : DatabaseService.ResultHandler<String>
                    {
                        // Called on the OkHttp worker thread after jsonContentFetch has already
                        // spliced the tiles into both lists. Only the header tint is set here, and
                        // the view work is posted with runOnUiThread. With several content
                        // headers, the last one's tint wins.
                        override fun onSuccess(data: String) {
                            Timber.logMessage("onSuccesserw", data.toString())
                            Timber.logMessage("fetchitemsmms", dashboardBlockObjectModel.size.toString())
                            for(items in dashboardSubmodulesModel){
                                Timber.logMessage("onSuccitemsSub", items.block)
                                if(items.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode)
                                {
                                    Timber.logMessage("ocontentTitlelor", items.subTintcolor!!)
                                    GlobalApplication.contentTitleTintColor = tintString(items)
                                }
                            }
                                for(items in dashboardBlockObjectModel)
                                {
                                    Timber.logMessage("onBlockCodecon", items.descriptionHtml)
                                }
                            // With nested scrolling off, the outer NestedScrollView scrolls the
                            // grid as a whole, so the RecyclerView does not scroll on its own.
                            runOnUiThread {
                                dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                                setUpLayout()
                            }
                        }
                        // Also reached on the worker thread, including for an empty tile list or
                        // an unparsable body. Nothing has been removed in those cases, so the
                        // placeholder is taken out of both lists here and the grid is built
                        // without it.
                        override fun onFailure(titleMessage: String, message: String) {
                            for(items in dashboardSubmodulesModel){
                                Timber.logMessage("onFailure", items.block)
                                if(items.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode)
                                    GlobalApplication.contentTitleTintColor = tintString(items)
                            }
                            if(contentItemIndex!=-1)
                            {
                                dashboardSubmodulesModel.removeAt(contentItemIndex)
                                dashboardBlockObjectModel.removeAt(contentItemIndex)
                                Timber.logMessage("onFailure", "SubContentItemRemoveAt: " + contentItemIndex)
                            }
                            runOnUiThread {
                                dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                                setUpLayout()
                            }
                            Timber.logMessage("onFailure", message)
                            }
                        })
            }
            else {
                // An invalid URL gets the same treatment as a failed fetch, but without a request
                // or an error dialog. The header tint is set, the placeholder is removed from both
                // lists and the grid is built.
                Timber.logMessage("ContentInvalid", "url")

                for(items in dashboardSubmodulesModel){
                    Timber.logMessage("onFailure", items.block)
                    if(items.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode)
                        GlobalApplication.contentTitleTintColor = tintString(items)
                }
                if(contentItemIndex!=-1)
                {
                    dashboardSubmodulesModel.removeAt(contentItemIndex)
                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                    Timber.logMessage("onFailure", "SubContentItemRemoveAt: " + contentItemIndex)
                }
                runOnUiThread {
                    dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                    setUpLayout()
                }
            }
        }
        // No content block: the render models are built and the grid is set up directly on the UI
        // thread, with no HUD and no delay. The views were never made transparent on this path.
        // dividerLine is not copied into the models here.
        if(contentItem==null)
        {
            Timber.logMessage("NoContentUrl", "ExistnoContent")
            for (i in dashboardSubmodulesModel) {
                dashboardBlockObjectModel.add(
                    DashboardCollapseBlockObjectModel(i.title!!, i.block,i.id!!).apply {
                        dashboardImageName = i.imagename.toString()
                    }
                )
            }
            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
            setUpLayout()
        }
    }

    /**
     * Picks a tint: the block's subTintcolor unless it equals the empty string, otherwise the
     * entry's tintcolor, otherwise AppConfig's default. A null subTintcolor is not equal to "", so
     * it goes through toString() and yields the text "null".
     */
    private fun tintString(dashboardSubSingleItemIntern: SubmodulesEntity): String
    {
        return if(dashboardSubSingleItemIntern.subTintcolor!="")
        {
            dashboardSubSingleItemIntern.subTintcolor.toString()
        }
        else if(dashboardItem!=null)
            dashboardItem.tintcolor.toString()
        else
            AppConfig().defaultTintColorHex
    }
    /**
     * Handles a tap on one link inside a content tile, chosen by urlType. Browser, process and
     * formula links, plain and Bavaria, open externally. Services, circumstances and organisation
     * links open a detail activity after the entry's tint is stored in GlobalApplication. Empty
     * and unknown types only log.
     */
    override fun contentChildClickPass(itemChild: ContentLinks) {
        Timber.logMessage("clickChild", itemChild.urlType.toString())
        when (itemChild.urlType) {
            DashboardCitizenModule.BROWSER.citizenType -> {
                Timber.logMessage("BROWSER", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this,
                    itemChild.url
                )
            }
            // Detail screens get the link URL, a navigation title from MainConfig, and the same
            // two dashboard extras that module screens receive. Casting url to String throws when
            // url is null.
            DashboardCitizenModule.SERVICES.citizenType -> {
                Timber.logMessage("SERVICES", " " + itemChild.url)
                val detailsIntent = Intent(this, ServiceDetailsMainActivity::class.java)
                GlobalApplication.servicesTintColor = dashboardItem.tintcolor.toString()
                detailsIntent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }
            DashboardCitizenModule.SERVICES_BAVARIA.citizenType -> {
                Timber.logMessage("SERVICES_BAVARIA", " " + itemChild.url)
                val detailsIntent = Intent(this, ServicesBavariaDetailsMainActivity::class.java)
                GlobalApplication.servicesBavariaTintColor = dashboardItem.tintcolor.toString()
                detailsIntent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }

            DashboardCitizenModule.CIRCUMSTANCES.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES", " " + itemChild.url)
                val detailsIntent = Intent(this, CircumstancesDetailsMainActivity::class.java)
                GlobalApplication.circumstancesTintColor = dashboardItem.tintcolor.toString()
                detailsIntent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }
            // The Bavaria circumstances link writes the same circumstancesTintColor global as the
            // plain one and uses the same extra keys.
            DashboardCitizenModule.CIRCUMSTANCES_BAVARIA.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES_BAVARIA", " " + itemChild.url)
                val detailsIntent = Intent(this, CircumstancesBavariaDetailsMainActivity::class.java)
                GlobalApplication.circumstancesTintColor = dashboardItem.tintcolor.toString()
                detailsIntent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }
            // These four cases differ at most in their log tag. All of them hand the raw URL to
            // BrowserExternalComposer for the default browser.
            DashboardCitizenModule.PROCESS.citizenType -> {
                Timber.logMessage("PROCESS", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this,
                    itemChild.url
                )
            }
            DashboardCitizenModule.PROCESS_BAVARIA.citizenType -> {
                Timber.logMessage("PROCESS", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this,
                    itemChild.url
                )
            }
            DashboardCitizenModule.FORMULA.citizenType -> {
                Timber.logMessage("FORMULA", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this,
                    itemChild.url
                )
            }
            DashboardCitizenModule.FORMULA_BAVARIA.citizenType -> {
                Timber.logMessage("FORMULA", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this,
                    itemChild.url
                )
            }
            // Organisation detail screens also get the navigation title through
            // GlobalApplication.organisationGlobalTitle, in addition to the NAVIGATION_TITLE
            // extra.
            DashboardCitizenModule.ORGANISATION.citizenType -> {
                Timber.logMessage("ORGANISATION", " " + itemChild.url)
                val detailsIntent = Intent(this, OrganisationDetailsMainActivity::class.java)
                GlobalApplication.organisationTintColor = dashboardItem.tintcolor.toString()
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)
                // ORGANISATION_FETCH_URL is only added for a non-empty URL, so an empty one starts
                // the detail screen without it. A null URL makes the !! throw.
                if (itemChild.url?.isNotEmpty()!!)
                    detailsIntent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }
            DashboardCitizenModule.ORGANISATION_BAVARIA.citizenType -> {
                Timber.logMessage("ORGANISATION_BAVARIA", " " + itemChild.url)
                val detailsIntent = Intent(this, OrganisationBavariaDetailsMainActivity::class.java)
                GlobalApplication.organisationBavariaTintColor = dashboardItem.tintcolor.toString()
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                detailsIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)
                if (itemChild.url?.isNotEmpty()!!)
                    detailsIntent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
                detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                startActivity(detailsIntent)
            }
            // EMPTY and unknown link types launch nothing.
            DashboardCitizenModule.EMPTY.citizenType -> {
                Timber.logMessage("ModuleEmpty", "NoURLFound")
            }
            else -> {
                Timber.logMessage("ModuleNotFound", "NoValidModule")
            }
        }
    }
    /**
     * Builds the grid once the block list is final. It sets an adapter over
     * dashboardBlockObjectModel, a two-column vertical staggered layout, a spacing decorator, no
     * change animations and a fixed size. It must run on the UI thread; every caller in onCreate
     * either already runs there or goes through runOnUiThread.
     */
    fun setUpLayout()
    {
        Timber.logMessage("setUpLayoutCalled", "(dashboardContentSizeObjectModel.size).toString()")
        adapter = DashboardSubModuleAdapter(dashboardSubViewRecyclerView, this@DashboardSubModuleMainActivity, this,
            screenWidth, dashboardBlockObjectModel,dashboardItem,dashboardMicrositeItem)
        // Registers the activity as the receiver of link taps inside content tiles, which arrive
        // in contentChildClickPass.
        adapter.setClickItem(this)
        // Two vertical spans. Positions still map one-to-one to the lists, whichever column an
        // item lands in.
        val staggeredLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        dashboardSubViewRecyclerView.layoutManager = staggeredLayoutManager
        dashboardSubViewRecyclerView.addItemDecoration(
            SpaceItemDecorator(5, 3, 5, 3)
        )

        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so item changes skip a full relayout. Turning off change animations keeps item change
        // notifications from cross-fading.
        dashboardSubViewRecyclerView.setHasFixedSize(true)
        dashboardSubViewRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen item views bound instead of recycling them, so scrolling back
        // to them needs no rebind.
        dashboardSubViewRecyclerView.setItemViewCacheSize(50)
        dashboardSubViewRecyclerView.adapter = adapter
        // After 800 ms the header and grid become opaque again and the HUD is dismissed. Handler()
        // without arguments binds to the calling thread's looper, which is the main one here.
        var run: Runnable = Runnable {
            mainTopRelativeLayout.setAlpha(1.0f)
            dashboardSubViewRecyclerView.setAlpha(1.0f)
            hud?.dismiss()
        }
        val handler = Handler()
        handler.postDelayed(run, 800)

        // Grid taps use the position to index dashboardSubmodulesModel. That list matches the
        // adapter's dashboardBlockObjectModel only because both were edited at the same indices.
        // Header and footer blocks ignore taps, and nothing launches unless the entry is a
        // microsite.
        dashboardSubViewRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this@DashboardSubModuleMainActivity, dashboardSubViewRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // moduleType and block are read from the tapped submodule, which is also sent on
                // as DASHBOARD_SUB_SINGLE_ITEM.
                val moduleType = dashboardSubmodulesModel[position].moduleType
                val blockCode = dashboardSubmodulesModel[position].block
                val dashboardSubSingleItem = dashboardSubmodulesModel[position]
                // The four header and footer block codes are checked first, so a header or footer
                // never opens a module, even if it carries a module type.
                if(blockCode==DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode||
                    blockCode==DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode||
                    blockCode==DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode||
                    blockCode==DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode)
                        Timber.logMessage("Header", "Footer Tapped")
                else if (dashboardItem.microsite) {
                    // A CONTENTTILE module type does nothing on a plain tap.
                    if (moduleType == DashboardModuleType.CONTENTTILE.moduleType) {
                    }
                    else if (moduleType == DashboardModuleType.CALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Calendar", position.toString()+" "+dashboardItem.title)
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            CalendarMainActivity::class.java
                        )
                        // Every module screen receives the same three extras: the entry, the
                        // tapped submodule and the microsite layout. The Serializable cast makes
                        // putExtra pick its Serializable overload.
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.NOTDIENSTE.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Notdienste", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            NotdiensteMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.NEWS.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Newssxs", dashboardItem.title.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, NewsMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.ABFALLKALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Abfall", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            AbfallMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.FIRMENLISTE.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Firmen", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            FirmenlisteMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.GASTRONOMIE.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Gastro", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            GastronomieMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.WETTER.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Weaher", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, WeatherMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.VEREINSLISTE.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Vereins", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, VereinsMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.MITARBEITER.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Mitarbeiter", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, MitarbeiterMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.MAENGELMELDUNG.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module Maengel", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            MaengelmeldungsMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.GEOMAP.moduleType) {
                        // GEOMAP opens GeoMapIIMainActivity, while GEOMAPOLD opens
                        // GeoMapIMainActivity.
                        Timber.logMessage("DashboardSubModuleMainActivity module GeoMap2", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            GeoMapIIMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    } else if (moduleType == DashboardModuleType.GEOMAPOLD.moduleType) {
                        Timber.logMessage("DashboardSubModuleMainActivity module GeoMap1", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            GeoMapIMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.SERVICES.moduleType) {
                        Timber.logMessage("MainActivityLibrary module Dienstleistungen", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, ServicesMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)

                    }
                    else if (moduleType== DashboardModuleType.CIRCUMSTANCES.moduleType) {
                        Timber.logMessage("MainActivityLibrary module Circumstances", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, CircumstancesMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.FORMULA.moduleType) {
                        Timber.logMessage("MainActivityLibrary module FORMULA", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, FormulaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)

                    }
                    else if (moduleType== DashboardModuleType.PROCESS.moduleType) {
                        Timber.logMessage("MainActivityLibrary module PROCESS", position.toString())
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, ProcessMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)

                    }
                    else if (moduleType== DashboardModuleType.ORGANISATIONS.moduleType) {
                        // Same three extras, set inside apply on the intent before it is started.
                        Timber.logMessage(" $position", "ORGANISATIONS")
                        startActivity(
                            Intent(this@DashboardSubModuleMainActivity, OrganisationMainActivity::class.java).apply {
                                putExtra("DASHBOARD_ITEM", dashboardItem)
                                putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                                putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                            }
                        )
                    }
                    else if (moduleType== DashboardModuleType.PROCESSBAVARIAN.moduleType) {
                        Timber.logMessage(" $position", "ProcessBavariaViewController")
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, ProcessBavariaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.FORMULABAVARIAN.moduleType) {
                        Timber.logMessage(" $position", "FormulaBavariaViewController")
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, FormulaBavariaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }

                    else if (moduleType== DashboardModuleType.EMPLOYEESBAVARIA.moduleType) {
                        Timber.logMessage("EMPLOYEESBAVARIA", "EmployeesBavariaMainActivity " + position)
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, EmployeesBavariaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.ORGANISATIONSBAVARIA.moduleType) {
                        Timber.logMessage("ORGANISATIONSBAVARIA", "OrganisationBavariaMainActivity " + position)
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, OrganisationBavariaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.CIRCUMSTANCESBAVARIAN.moduleType) {
                        Timber.logMessage("CIRCUMSTANCESBAVARIAN", "BavarianCircumstancesMainActivity " + position)
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, BavarianCircumstancesMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                    else if (moduleType== DashboardModuleType.SERVICESBAVARIAN.moduleType) {
                        Timber.logMessage("SERVICESBAVARIAN", "ServicesBavariaMainActivity " + position)
                        val detailsIntent = Intent(this@DashboardSubModuleMainActivity, ServicesBavariaMainActivity::class.java)
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }


                    else if (moduleType == DashboardModuleType.APPSTORE.moduleType) {
                        Timber.logMessage(" $position", "APPSTORE")
                        val appStoreData: AppStoreDataEntity = dashboardSubSingleItem.appStoreData!!
                        if(appStoreData.androidURL!!.isNotEmpty() &&
                            appStoreData.androidBundleId!!.isNotEmpty())
                        {
                            // If the app is missing, launchApp itself falls back to the store
                            // link.
                            try {
                                launchApp(appStoreData.androidBundleId!!,appStoreData.androidURL!!)
                            }
                            catch (e: PackageManager.NameNotFoundException){
                                Timber.logMessage("AppNotFound", position.toString())
                            }
                        }
                        else
                            Timber.logMessage("appStoreDataFetchError", "URL: "+appStoreData.androidURL!! + ", bundle: "+ appStoreData.androidBundleId!!)
                    }

                    else if (blockCode==DashboardBlockCode.RECTANGLECONTENT.blockCode) {
                        // Content blocks launch nothing here. This check comes after the
                        // module-type cases, so a content block carrying one of those types still
                        // opens that module.
                        Timber.logMessage("MainACContent", "ContentBlock")
                    }

                    else {
                        // Every remaining module type, including unknown ones, falls through to
                        // the homepage screen.
                        Timber.logMessage("DashboardSubModuleMainActivity module Homepage", position.toString())
                        val detailsIntent = Intent(
                            this@DashboardSubModuleMainActivity,
                            HomepageMainActivity::class.java
                        )
                        detailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem)
                        detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem)
                        detailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(detailsIntent)
                    }
                }
                else System.out.print("not microsite")
            }

            // Long presses only print to standard output.
            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))
    }
    /**
     * Opens the installed app by package name, or its store page if that fails.
     * getLaunchIntentForPackage returns null when the package has no launchable activity. That
     * null is turned into ActivityNotFoundException, so both kinds of miss share the fallback. The
     * fallback views storeLink with request code 1, and any exception there is only printed.
     */
    private fun launchApp(pack: String, storeLink: String?) {
        try {
                Timber.logMessage("launchIntent", "AppFound")

                val intent = packageManager.getLaunchIntentForPackage(pack)
                    ?: throw ActivityNotFoundException()
                startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.logMessage("AppNotFound", "ActivityNotFoundException")
            // AppNotFound
            try {
                startActivityForResult((Intent(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink))))
                    , 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Downloads the content feed asynchronously and, on success, splices its tiles into both lists
     * before calling handler.onSuccess. Every callback runs on an OkHttp worker thread, not the UI
     * thread. The outcome is decided from the body text: HTML, a null parse result, an empty item
     * list and parse exceptions all end in handler.onFailure.
     */
    private fun jsonContentFetch(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        Timber.logMessage("jsonContentFetch", "SubModuleCalled: " + detailsUrl)
        // X-App-Version is added here and again by the client's interceptor, which replaces it.
        val request: Request = Request.Builder()
            .addHeader("X-App-Version", mainConfig.appFrameVersion)
            .url(detailsUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            // Network errors and timeouts land here. The error dialog is shown, and onCreate's
            // failure path then builds the grid without the placeholder.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
                handler.onFailure("failed", "doubleFailed" + "7221")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the entire body into memory and closes it, so it can be read only
                // once.
                response.body?.let { responseBody ->
                    val stringResp = responseBody.string()
                    val gson = GsonBuilder()
                    val gsonPretty: Gson = gson.setPrettyPrinting().create()
                    try {
                        // A body starting with "<" is treated as markup rather than JSON and is
                        // reported as a server error.
                        if (stringResp.startsWith("<")) {
                            config.showCustomDialogForServerError(
                                this@DashboardSubModuleMainActivity
                            )
                            handler.onFailure("failed", "doubleFailed")
                        } else {
                            // Gson returns null for an empty body; that case reports failure and
                            // returns from onResponse.
                            val contentFeed = gsonPretty.fromJson(
                                stringResp,
                                DashboardContentModel::class.java
                            ) ?: run {
                                handler.onFailure("failed", "doubleFailed")
                                return
                            }
                            Timber.logMessage(
                                "contentfeedss",
                                " $contentFeed"
                            )
                            // Only the first item's tiles are used. Example: with contentItemIndex
                            // 1 and tiles A, B and C, the lists [header, content, footer] become
                            // [header, footer] after the removal. Inserting at 1, 2 and 3 then
                            // gives [header, A, B, C, footer], identically in both lists. An empty
                            // tiles array just drops the placeholder and still reports success.
                            if(contentFeed.items.isNotEmpty())
                            {
                                // Replace the content placeholder with one entry per fetched tile
                                val tiles = contentFeed.items[0].tiles
                                if(contentItemIndex!=-1)
                                {
                                    dashboardSubmodulesModel.removeAt(contentItemIndex)
                                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                                    Timber.logMessage("contentIteremoveAt", contentItemIndex.toString())
                                }
                                // Tile i goes to index contentItemIndex + i, so the tiles keep
                                // their feed order at the placeholder's old position.
                                for(i in 0 until tiles.size ){
                                    Timber.logMessage("contentItemUuniqueID " + (contentItemIndex + i), "uniqueID")
                                    Timber.logMessage("contentTitekdzz " + (contentItemIndex + i), tiles[i].bezeichnung.toString())
                                    if(contentItemIndex!=-1)
                                    {
                                        // The generated submodule keeps the content block code and
                                        // repeats the tile's bezeichnung in four text positions.
                                        // It also carries the tile image and reuses
                                        // pushInternalKey from singleContentRawItem.
                                        dashboardSubmodulesModel.add(contentItemIndex + i,
                                            SubmodulesEntity(
                                                DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                                tiles[i].bezeichnung,
                                                tiles[i].bezeichnung,
                                                tiles[i].bezeichnung,
                                                tiles[i].bezeichnung,
                                                0,
                                                tiles[i].image,
                                                "",
                                                "",
                                                "",
                                                "urlDumm",
                                                singleContentRawItem.pushInternalKey
                                            )
                                        )
                                        // The tile's render model starts collapsed and has id 0
                                        // for every tile. It holds the tile's links as child
                                        // items, the tile image as top image and the entry's
                                        // tintcolor.
                                        val insertIndexChild:DashboardCollapseBlockObjectModel = DashboardCollapseBlockObjectModel(
                                            tiles[i].bezeichnung,
                                            DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                            0
                                        )
                                        // The links are copied into a new ArrayList, so later
                                        // changes to this list do not touch the parsed tile.
                                        val childLinks = ArrayList<ContentLinks>()
                                        for(j in 0 until tiles[i].links.size ) {
                                            childLinks.add(tiles[i].links[j]) }
                                        insertIndexChild.childItems = childLinks
                                        insertIndexChild.expanded = false
                                        insertIndexChild.topImageUrl = tiles[i].image
                                        insertIndexChild.tintColorContent = dashboardItem.tintcolor.toString()
                                        dashboardBlockObjectModel.add(contentItemIndex + i, insertIndexChild)
                                    }
                                }
                                // The fixed strings passed to the handler are informational;
                                // onCreate's callbacks only log them.
                                handler.onSuccess("ContentTilesSuccess")
                            }
                            else{
                                // An empty item list is reported as failure, so onCreate's failure
                                // path removes the placeholder.
                                Timber.logMessage("NoContentItems", " Empty")
                                handler.onFailure("failed", "NoContentItems124")
                            }
                        }
                    } catch (excep: JSONException) {
                        // Each parse error shows the connection error dialog and reports failure,
                        // so the screen still comes up, without the placeholder.
                        excep.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failed", "doubleFailed" + "141")
                    }
                    catch (excep: IllegalStateException) {
                        handler.onFailure("failed", "doubleFailed" + "0193")
                        showInternetErrorDialog()
                        excep.printStackTrace()
                    }
                    catch (excep: JsonSyntaxException) {
                        showInternetErrorDialog()
                        excep.printStackTrace()
                        handler.onFailure("failed", "doubleFailed" + "14564")
                    }
                }
            }
        })
    }

    /**
     * Indeterminate spinner over a 50 % dim. It is cancellable, so the user can close it early,
     * but the header and grid stay transparent until setUpLayout's runnable fires.
     */
    private fun progressLoadingView() : Unit {
        hud = KProgressHUD.create(this@DashboardSubModuleMainActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }
    /**
     * Shows the yes/no dialog for a broken connection; it is called from the OkHttp callbacks. The
     * previous dialog with tag yesNoAlert is cleared first through dismissAlert. show() can throw,
     * for example after the activity has saved its state, so that case is caught and logged.
     */
    private fun showInternetErrorDialog()
    {
        dismissAlert()
        val alertDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo,2)
        try{alertDialog.show(supportFragmentManager, "yesNoAlert")}
        catch (e: Exception){
            e.printStackTrace()
            val e = Unit.toString()
            Timber.logMessage("e", e)
        }
        // The listener is attached after show(). Yes only logs, while no also dismisses the HUD on
        // the UI thread.
        alertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread { hud?.dismiss() }
            }
        })
    }
    /**
     * Posting to the main looper makes this safe to call from the OkHttp callback thread. The
     * lookup runs on the main thread, and the dialog it finds is dismissed 50 ms later.
     */
    private fun dismissAlert()
    {
        val handler = Handler(Looper.getMainLooper())
        handler.post{
            val prev: Fragment? = supportFragmentManager.findFragmentByTag("yesNoAlert")
            val run: Runnable = Runnable {
                if(prev!=null) { (prev as CustomAlertDialogFragment)!!.dismiss() }
            }
            // Handler() with no looper argument binds to the thread it is created on. That is the
            // main thread here, because this block already runs from the main looper.
            val handler = Handler()
            handler.postDelayed(run, 50)
        }
    }
    /**
     * A string counts as a URL only when all three checks pass. java.net.URL must parse it, which
     * needs a known scheme; URLUtil.isValidUrl must accept it; and Patterns.WEB_URL must match the
     * whole string. "host/path" has no scheme, so it fails the first check and returns false.
     */
    fun IsValidUrl(urlString: String?): Boolean {
        var valid: Boolean
        try {
            val url = URL(urlString)
            valid = URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            valid = false
        }
        return valid
    }
    /**
     * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
     * for an unknown name. Both that case and a RuntimeException map to R.drawable.dummy_empty, so
     * callers always receive an existing drawable id.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String?): Int {
        try {
            val res = context.resources.getIdentifier(
                name, defType,
                context.packageName
            )
            if (res != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return res
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                return R.drawable.dummy_empty
            }
        } catch (e: java.lang.RuntimeException) {
            e.printStackTrace()
            val e = Unit.toString()
            Timber.logMessage("eefrfrfrf", e)
            return R.drawable.dummy_empty
        }
    }
    /**
     * Reads a raw resource as text, appending '\n' after every line, so a non-empty result always
     * ends in a newline. A read error returns the lines read so far. The reader, and with it the
     * stream, is closed in finally. As a member extension, it needs an instance of this activity
     * in scope as well as a Context receiver.
     */
    fun Context.readJsonFile(resourceId: Int): String {
        val inputStream = resources.openRawResource(resourceId)
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        try {
            var line: String? = bufferReader.readLine()
                while (line != null) {
                stringBuilder.append(line).append('\n')
                line = bufferReader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bufferReader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return stringBuilder.toString()
    }
}
