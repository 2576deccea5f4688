package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.adapter.CircumstancesItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionLetterPopup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Shows a letter-sectioned list of circumstance items loaded as JSON from baseUrl, and swaps in a
 * filtered list when a filter URL arrives through NotificationCenter. fetchJson, doRefresh and
 * fetchJsonForFilter all rebuild the shared circumstancesItems list, which the adapter is given.
 * Each rebuild therefore happens inside runOnUiThread and is followed by a new adapter or a notify
 * call. fetchJson creates the adapter, so it has to complete before the other two loaders run.
 */
class CircumstancesMainActivity : BaseActivityOrientation() {
    /**
     * Disabled in initView and enabled only after a load returns items. A pull either reloads
     * baseUrl or repeats the filter query, depending on filterState.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Each progressLoadingView call shows a new HUD and overwrites this field, so every later
     * dismiss call reaches only the most recent one.
     */
    private var hud: KProgressHUD? = null
    private lateinit var circumstancesRecyclerView: WildScrollRecyclerView
    /**
     * Assigned only in fetchJson's response callback. doRefresh and fetchJsonForFilter call notify
     * methods on it at once, so they need a completed fetchJson first; otherwise the lateinit
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: CircumstancesItemsListAdapter
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var filterActiveTitle: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var searchIconImageView: ImageButton
    private lateinit var sharedPreference: SharedPreference
    /**
     * onCreate casts the DASHBOARD_ITEM extra to a non-null DashboardEntity, so this screen cannot
     * start without that extra.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    /**
     * True while a filtered list is shown. It decides whether a swipe reloads baseUrl or
     * filterUrlIn, and whether the filter banner is shown.
     */
    private var filterState = false
    private val helper = HelperDate()
    private var mRandom: Random? = null
    private var mHandler: Handler? = null
    /**
     * One client serves all three loaders. Connect and write time out after 10 s and read after 30
     * s, and retryOnConnectionFailure lets OkHttp retry a failed connection. The interceptor calls
     * header(), which replaces the X-App-Version value that each request builder added with
     * addHeader, so one such header is sent.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                builder.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(builder.build())
            }.build()
    /**
     * Rows the adapter shows: loaded items in server order, with a section header row inserted
     * before each new first letter. Header rows carry id -178456663, which the click handler
     * checks, so list positions index into this list and not the raw response.
     */
    var circumstancesItems = mutableListOf<CircumstancesItemsEntity>()
     /**
      * Raw items of the latest response, in server order. Each loader clears and refills it before
      * rebuilding circumstancesItems from it.
      */
     var circumstancesItemsSectionsIn = mutableListOf<CircumstancesItemsEntity>()
     /**
      * URL of the unfiltered list. onCreate sets it from DASHBOARD_ITEM for non-microsite entries,
      * and a DASHBOARD_SUB_SINGLE_ITEM extra overrides it. It is also handed to the filter screen
      * and compared with incoming filter URLs.
      */
     var baseUrl: String = ""
    private var navigationTitle: String = ""
    /**
     * Last filter URL applied. Swipe refresh repeats it while filterState is true, and the
     * clear-filter button empties it.
     */
    private var filterUrlIn = ""
    /**
     * Main-looper handler that delays the unfiltered swipe refresh by 3500 ms.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Handles filter results posted as NotificationType.CircumstancesFilterUrlPass. Both extras
     * are cast to non-null String, so a broadcast missing either one throws. Example: state "true"
     * with a URL different from baseUrl takes the else branch. There the URL is stored, the
     * filtered list is fetched and the banner is shown. Any URL equal to baseUrl ends with
     * filterState false and the banner hidden.
     */
    private val circumstancesFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("CIRCUMSTANCES_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("CIRCUMSTANCES_FILTER_ACTIVE_STATE") as String
            // Kotlin's toBoolean gives true only for "true" in any letter case; any other text,
            // such as "1", gives false.
            filterState = filterActiveState.toBoolean()

            Timber.logMessage("urlString", "$urlString")
            Timber.logMessage("baseUrllllSave23", baseUrl)
            Timber.logMessage("filterActiveState ", "${filterActiveState.toBoolean()}")
            // An inactive state reloads the unfiltered list from baseUrl before the URL comparison
            // below.
            if (!filterState) {
                progressLoadingView()
                doRefresh()
            }

            // A URL equal to baseUrl means no filter applies. A reload happens here only when the
            // sender reported an active state, and filterState is then reset.
            if (urlString == baseUrl) {
                Timber.logMessage("NoChangeUrl ", "${filterActiveState.toBoolean()}")
                if (filterState) {
                    progressLoadingView()
                    doRefresh()
                }
                Timber.logMessage("nochanBaseurl", baseUrl)
                filterState = false
            } else {
                // Kept so that a swipe while filtered repeats this same query.
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(urlString)
            }
            // Chooses the banner from the value filterState has after both branches above.
            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }
        }
    }

    /**
     * Reads the navigation extras in a fixed order, so later steps win. DASHBOARD_ITEM sets
     * baseUrl for non-microsite entries, DASHBOARD_SUB_SINGLE_ITEM then replaces it, and
     * DASHBOARD_MICROSITE_ITEM decides the title. All of this, and the tint, must be set before
     * initView, because initView reads them and starts the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circumstances_main_activity)
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", baseUrl+" "+javaClass.name)
        // For a microsite entry, baseUrl is not set here; only the submodule extra below assigns
        // it.
        if (!dashboardItem!!.microsite){
            baseUrl = config.circumstancesItemsUrl(dashboardItem!!.url.toString())
           Timber.logMessage("baseUrlMustbeValue",baseUrl)
        }else{
            Timber.logMessage("baseUrl must be from Submodule",javaClass.name)
        }



        // Whenever this extra is present its URL takes precedence over the dashboard URL. The !!
        // means the submodule must carry a non-null url.
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = it as SubmodulesEntity
            baseUrl = config.circumstancesItemsUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage("SubmoduleMicro","SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}"+javaClass.name)
        } ?: run {
            Timber.logMessage("SubmodulesNull","SubmodulesEntityISNull"+javaClass.name)
        }


        // With a microsite extra, the title comes from the submodule when one was passed;
        // otherwise navigationTitle keeps its initial value. Without a microsite extra, the title
        // comes from the dashboard item.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity
            if (dashboardSubSingleItem != null){
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = config.circumstancesItemsUrl(dashboardSubSingleItem!!.url!!)

            }
            Timber.logMessage("dashboardMicrositeMicro","${dashboardMicrositeItem!!.title}"+javaClass.name)
        } ?: run {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashboardMicrositeNull",javaClass.name)
        }

        // Stored globally because initView and the loaders read
        // GlobalApplication.circumstancesTintColor for Color.parseColor. A value parseColor cannot
        // read makes it throw IllegalArgumentException.
        GlobalApplication.circumstancesTintColor = tintString()

        // initView already issues the first request, so it must come after every extra has been
        // read.
        initView()

        // The matching removeObserver call is in onDestroy.
        NotificationCenter.addObserver(
            context = this,
            type = NotificationType.CircumstancesFilterUrlPass,
            observer = circumstancesFilterResponseReceiver
        )
        // Assigned after initView. The clear-filter click and onDestroy use it, and both can only
        // run after onCreate has returned.
        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Binds the views and colors them from the tint and background settings, then wires the clear,
     * swipe, search and item-click listeners and ends by loading baseUrl. Search and swipe start
     * disabled, and a non-empty response enables them.
     */
    private fun initView() {
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
        val circumstancesToolbar = findViewById<Toolbar>(R.id.circumstances_toolbar)
        circumstancesRecyclerView = findViewById(R.id.circumstances_RecyclerView)
        // Wraps the list in NewsCustomLinearLayoutManager, so vertical scrolling and the section
        // index work on that manager.
        circumstancesRecyclerView.setLayoutManager(NewsCustomLinearLayoutManager(this))
        swipeToRefreshLayout = findViewById<View>(R.id.circumstances_swipeContainer) as SwipeRefreshLayout
        mainCoordinatorLayout = findViewById<View>(R.id.circumstances_main_coordinatorLayout) as CoordinatorLayout
        filterActiveTitle = findViewById<View>(R.id.circumstances_filter_active_mode_title_textView) as TextView
        clearFilterMode = findViewById<View>(R.id.circumstances_filter_active_mode_cancel_button) as Button
        activeFilterModeLayoutMain = findViewById<View>(R.id.circumstances_filter_active_mode_relativeLayout) as RelativeLayout
        noItemsFetchedTextView =findViewById<View>(R.id.circumstances_main_no_data_item_textView) as TextView
        searchIconImageView = findViewById<View>(R.id.circumstances_toolbar_search_imageView) as ImageButton
        // Gray and unclickable until a load returns items; the loaders then tint it and enable it.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
        // Microsite entries use their own list background color; all others use the global layout
        // color.
        if (dashboardMicrositeItem!=null){
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            circumstancesRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else{
            circumstancesRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null"," "+javaClass.name)
        }
        recyclerViewIndexScroll()
        // Clearing a filter shows the spinner, hides the banner, removes the stored search text,
        // resets the filter fields and reloads baseUrl into the existing adapter.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut","hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("CIRCUMSTANCES_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
        }

        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
        // Stays off until a response with at least one item arrives.
        swipeToRefreshLayout.isEnabled = false
        // An unfiltered pull waits 3500 ms before doRefresh, which stops the spinner when the
        // response arrives. A filtered pull refetches filterUrlIn at once and stops the spinner
        // after 1700 ms, whether or not the response has arrived.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                val runnable = Runnable {
                    doRefresh()
                }
                handler.postDelayed(runnable, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            } else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn)
                fetchJsonForFilter(filterUrlIn)
                val runnable = Runnable {
                    swipeToRefreshLayout.isRefreshing = false
                }
                Handler().postDelayed(runnable, 1700)
            }
        }
        // ContextCompat.getDrawable returns null for a missing drawable, so the !! below requires
        // item_divider_shape to exist.
        val dividerItemDecoration =
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val divider =
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        dividerItemDecoration.setDrawable(divider!!)
        circumstancesRecyclerView.addItemDecoration(dividerItemDecoration)


        // Opens the filter screen with the dashboard item and the current baseUrl. The chosen
        // filter comes back through circumstancesFilterResponseReceiver, not as an activity
        // result.
        searchIconImageView.setOnClickListener {
            Timber.logMessage("sImageIconSaeeve", baseUrl)
            val intent = Intent(this, CircumstancesFilterMainActivity::class.java)
            intent.putExtra(CIRCUMSTANCES_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(CIRCUMSTANCES_FILTER_BASE_URL, baseUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        // Taps are resolved against circumstancesItems, so a position counts header rows too.
        circumstancesRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, circumstancesRecyclerView, object :
                DashboardRecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    Timber.logMessage(
                        "toast reform",
                        position.toString() + ". item clicked."
                    )
                    // Header rows built by the loaders carry this id, so tapping a letter header
                    // opens nothing.
                    if (circumstancesItems[position].id == -178456663){
                        Timber.logMessage("mitarSection","mitarSectionIsTapped")
                    }else{
                        val circumstancesData = circumstancesItems[position]
                        val intent = Intent(
                            this@CircumstancesMainActivity,
                            CircumstancesDetailsMainActivity::class.java
                        )
                        Timber.logMessage(
                            "CIRCUMSTANCES_SINGLE_ITEM_URL",
                            circumstancesData.url + ". item clicked."
                        )
                        // The cast to String makes a null url throw.
                        intent.putExtra(CIRCUMSTANCES_SINGLE_ITEM_URL, circumstancesData.url as String)
                        intent.putExtra(
                            "NAVIGATION_TITLE",
                            mainConfig.titleCircumstances
                        )
                        // The submodule and microsite extras are passed only when this screen has
                        // them, so the detail screen receives the same extras this screen was
                        // started with.
                        if (dashboardSubSingleItem!= null){
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM",dashboardSubSingleItem as Serializable)
                        }
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        if (dashboardMicrositeItem != null) {
                            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        } else {
                            Timber.logMessage("microsite is null", " " + javaClass.name)
                        }

                        startActivity(intent)
                    }
                    // This branch only logs and does not affect navigation.
                    when (position) {
                        0 -> {}
                        1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                        2 -> Timber.logMessage("TimberOut", "Number too low")
                        3 -> Timber.logMessage("TimberOut", "Number correct")
                        4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                        else -> Timber.logMessage("TimberOut", "Number too high")
                    }

                }

                override fun onItemLongClick(view: View, position: Int) {
                    System.out.print("wvdveveerv")
                }
            })
        )

        // Makes the toolbar the support action bar and turns on the up button. The later block
        // sets the title color, navigationTitle and the title size.
        setSupportActionBar(circumstancesToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(circumstancesToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        circumstancesToolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(circumstancesToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(circumstancesToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            circumstancesToolbar.setTitleTextColor(Color.BLACK)
            circumstancesToolbar.setSubtitleTextColor(Color.BLACK)
            supportActionBar!!.title = navigationTitle
            // Casts the toolbar's child at index 1 to TextView, so this depends on the toolbar's
            // child order once a title is set. setTextSize(float) takes scaled pixels, so 18f is
            // 18sp.
            val textView =
                circumstancesToolbar.getChildAt(1) as TextView
            textView.textSize = 18f
        }
        circumstancesToolbar.setNavigationOnClickListener { onBackPressed() }
        // Tints the up arrow with the module tint, using SRC_ATOP so only the icon's own pixels
        // change color.
        val upArrow: Drawable? = circumstancesToolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)
        }
        // First load. The spinner started at the top of initView is dismissed in its callback.
        fetchJson(baseUrl)

    }

    /**
     * Precedence: the submodule's subTintcolor, then the dashboard's tintcolor, then AppConfig's
     * defaultTintColorHex. Example: with a submodule extra present, its color is used even when
     * the dashboard item has its own.
     */
    private fun tintString(): String {
        var colorString = ""
        if (dashboardSubSingleItem!=null){
            colorString = dashboardSubSingleItem!!.subTintcolor.toString()
        }else{
            if (dashboardItem!=null){
                colorString = dashboardItem!!.tintcolor.toString()
            }else{
                colorString = AppConfig().defaultTintColorHex
            }
        }
        return colorString
    }

    /**
     * Sends the up button through the same back handling as the toolbar's navigation listener.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Shows an indeterminate spinner that dims the screen to half. setCancellable(true) lets the
     * back key close it.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show();
    }

    /**
     * Loads baseUrl and builds a new adapter around circumstancesItems, and is the only method
     * that creates the adapter. A body that starts with "<" is not parsed as JSON; a server-error
     * dialog is shown instead. Network failures show the retry dialog, whose Yes button calls this
     * method again with baseUrl.
     */
    private fun fetchJson(url: String){
        Timber.logMessage("TimberOut","circumstancesr $url")
        noItemsFetchedTextView.visibility = View.GONE
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback {
            // Runs on an OkHttp thread; the dialog is shown from here.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // onResponse runs on an OkHttp worker thread. The list is built and view changes
                // are made only inside runOnUiThread.
                val body = response.body
                if (body != null) {
                    // body.string() reads and closes the whole body, so it can be read only once
                    // per response.
                    val jsonString = body.string()
                    if (jsonString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {

                                if (jsonString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@CircumstancesMainActivity)
                                } else {
                                    // Gson returns null for an empty body. The callback then
                                    // returns before any UI change and before the dismiss below.
                                    val circumstancesDataModel = gson.fromJson(
                                        jsonString,
                                        CircumstancesDataModel::class.java
                                    )
                                        ?: return
                                    runOnUiThread {
                                    // Example: items "Apfel", "Birne", "Brot" give A, Apfel, B,
                                    // Birne, Brot. A header is added only where neighbors'
                                    // normalized first characters differ, so one header per letter
                                    // needs the server to sort by first letter. Every bezeichnung
                                    // is read at index 0, so each needs at least one character.
                                    circumstancesItemsSectionsIn.clear()
                                    if (circumstancesDataModel.itemsEntity.isNotEmpty()) {
                                        for (i in 0 until circumstancesDataModel.itemsEntity.size) {
                                            Timber.logMessage("EachItemMit",i.toString()+circumstancesDataModel.itemsEntity[i].bezeichnung)
                                            circumstancesItemsSectionsIn.add(circumstancesDataModel.itemsEntity[i])
                                        }

                                        // This is the same list object as
                                        // circumstancesItemsSectionsIn; the assignment does not
                                        // copy it.
                                        val loadedItems = circumstancesItemsSectionsIn

                                        circumstancesItems.clear()
                                        // The first header always comes from the first item. Later
                                        // headers are placed by comparing each item with the next
                                        // one.
                                        val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[0].bezeichnung[0]).toString()
                                        val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                        circumstancesItems.add(sectionHeader)
                                        for (i in 0 until loadedItems.size) {
                                            circumstancesItems.add(loadedItems[i])
                                            if (i < loadedItems.size - 1) {
                                                if (config.normalizeSectionChar(loadedItems[i].bezeichnung[0]) != config.normalizeSectionChar(loadedItems[i + 1].bezeichnung[0])) {
                                                    val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[i + 1].bezeichnung[0]).toString()
                                                    val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                                    circumstancesItems.add(sectionHeader)
                                                }
                                            }
                                        }
                                    }

                                        // Microsite dashboards also pass dashboardMicrositeItem to
                                        // the adapter; others use the shorter constructor.
                                        if (dashboardItem!!.microsite){
                                            adapter = CircumstancesItemsListAdapter(
                                                circumstancesRecyclerView,
                                                this@CircumstancesMainActivity,
                                                circumstancesItems,
                                                dashboardItem,
                                                dashboardMicrositeItem
                                            )
                                        }else{
                                            adapter = CircumstancesItemsListAdapter(
                                                circumstancesRecyclerView,
                                                this@CircumstancesMainActivity,
                                                circumstancesItems, dashboardItem
                                            )
                                        }

                                        // A fresh adapter is installed on every fetchJson, so no
                                        // notify call is needed here.
                                        circumstancesRecyclerView.adapter = adapter
                                        adapter.items = circumstancesItems
                                        // Applies the section bar styling again after the adapter
                                        // swap.
                                        recyclerViewIndexScroll()
                                        // An empty result shows the no-data text and hides the
                                        // index. Otherwise swipe refresh and the search button
                                        // become active and the index is restored.
                                        if (circumstancesDataModel.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.circumstances_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            showSectionBarEnable()
                                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor))
                                            searchIconImageView.isEnabled = true
                                        }
                                    }
                                    if (hud != null) hud!!.dismiss()
                                }

                            } catch (e: JSONException) {
                                // A JSONException is only logged, with no dialog. The two catches
                                // below also show the retry dialog.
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
        })
    }

    /**
     * Loads a filter URL into the existing adapter. The shown list is emptied and reported removed
     * before the request, then refilled with notifyItemRangeInserted when the response arrives.
     * Unlike fetchJson and doRefresh, it never calls showSectionBarEnable, so the index keeps the
     * hidden padding that filterModeViewShow set.
     */
    private fun fetchJsonForFilter(url: String) {
        Timber.logMessage("urlfetchJFilte", url)
        noItemsFetchedTextView.visibility = View.GONE
        // The size is taken before clearing, so the removal notice covers every row that was
        // shown.
        val oldSize = circumstancesItems.size
        circumstancesItems.clear()
        adapter.notifyItemRangeRemoved(0, oldSize)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val jsonString = body.string()
                    if (jsonString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {

                                // Same check as in fetchJson: a body starting with "<" gets the
                                // server-error dialog and is not parsed.
                                if (jsonString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@CircumstancesMainActivity)
                                } else {
                                    val circumstancesDataModel = gson.fromJson(
                                        jsonString,
                                        CircumstancesDataModel::class.java
                                    )
                                            ?: return
                                    runOnUiThread {
                                    circumstancesItemsSectionsIn.clear()
                                    // The grouping into letter sections is the same as in
                                    // fetchJson, including the need for sorted, non-empty names.
                                    if (circumstancesDataModel.itemsEntity.isNotEmpty()) {
                                        for (i in 0 until circumstancesDataModel.itemsEntity.size) {
                                            Timber.logMessage("EachItemMit",i.toString()+circumstancesDataModel.itemsEntity[i].bezeichnung)
                                            circumstancesItemsSectionsIn.add(circumstancesDataModel.itemsEntity[i])
                                        }

                                        val loadedItems = circumstancesItemsSectionsIn

                                        circumstancesItems.clear()
                                        val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[0].bezeichnung[0]).toString()
                                        val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                        circumstancesItems.add(sectionHeader)
                                        for (i in 0 until loadedItems.size) {
                                            circumstancesItems.add(loadedItems[i])
                                            if (i < loadedItems.size - 1) {
                                                if (config.normalizeSectionChar(loadedItems[i].bezeichnung[0]) != config.normalizeSectionChar(loadedItems[i + 1].bezeichnung[0])) {
                                                    val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[i + 1].bezeichnung[0]).toString()
                                                    val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                                    circumstancesItems.add(sectionHeader)
                                                }
                                            }
                                        }
                                    }
                                        // Every row is reported as inserted from position 0,
                                        // matching the removal done before the request.
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            circumstancesItems.size
                                        )
                                        // Swipe refresh follows whether items came back. On an
                                        // empty result the search button keeps whatever state it
                                        // already had.
                                        findViewById<SwipeRefreshLayout>(R.id.circumstances_swipeContainer).isEnabled =
                                                circumstancesDataModel.itemsEntity.isNotEmpty()
                                        if (circumstancesDataModel.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.circumstances_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor))
                                            searchIconImageView.isEnabled = true
                                        }
                                    }
                                    if (hud != null) hud!!.dismiss()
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
            }
        })
    }

    private fun recyclerViewIndexScroll(){
        if (dashboardMicrositeItem != null){
            circumstancesRecyclerView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
            circumstancesRecyclerView.setHighlightColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
        }else {
            circumstancesRecyclerView.setTextColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
            circumstancesRecyclerView.setHighlightColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
        }
        circumstancesRecyclerView.setTextSize(R.dimen.textRegular)

        circumstancesRecyclerView.setTextTypeFace(Typeface.SANS_SERIF)

        circumstancesRecyclerView.setHighlightTextSize(R.dimen.textRegular)
        circumstancesRecyclerView.setSectionBarPaddingLeft(R.dimen.padding)
        circumstancesRecyclerView.setSectionBarPaddingRight(R.dimen.padding)
        circumstancesRecyclerView.setSectionBarCollapseDigital(false)
        circumstancesRecyclerView.setSectionBarGravity(Gravity.RIGHT)

        circumstancesRecyclerView.setSectionPopup(
            SectionLetterPopup(
                circumstancesRecyclerView.context,
                R.color.colorWhite,
                R.dimen.textPopup,
                Typeface.DEFAULT_BOLD,
                R.drawable.bg_wild_scroll,
                R.dimen.padding
            )
        )
    }

    /**
     * Reloads baseUrl into the existing adapter. It clears the shown rows first and rebuilds
     * circumstancesItems when the response arrives. On success it also stops the swipe spinner and
     * restores the section index.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh Iohhh", " I am called")
        noItemsFetchedTextView.visibility = View.GONE
        val oldSize = circumstancesItems.size
        circumstancesItems.clear()
        adapter.notifyItemRangeRemoved(0, oldSize)
        // Reads baseUrl when called, so it always loads the unfiltered endpoint, even while a
        // filter is active.
        val url = baseUrl
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val jsonString = body.string()
                    if (jsonString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {

                                // A body starting with "<" gets the server-error dialog instead of
                                // being parsed.
                                if (jsonString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@CircumstancesMainActivity)
                                } else {
                                    val circumstancesDataModel = gson.fromJson(
                                        jsonString,
                                        CircumstancesDataModel::class.java
                                    )
                                            ?: return
                                    runOnUiThread {
                                    circumstancesItemsSectionsIn.clear()
                                    if (circumstancesDataModel.itemsEntity.isNotEmpty()) {
                                        for (i in 0 until circumstancesDataModel.itemsEntity.size) {
                                            Timber.logMessage("EachItemMit",i.toString()+circumstancesDataModel.itemsEntity[i].bezeichnung)
                                            circumstancesItemsSectionsIn.add(circumstancesDataModel.itemsEntity[i])
                                        }

                                        val loadedItems = circumstancesItemsSectionsIn

                                        circumstancesItems.clear()
                                        val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[0].bezeichnung[0]).toString()
                                        val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                        circumstancesItems.add(sectionHeader)
                                        for (i in 0 until loadedItems.size) {
                                            circumstancesItems.add(loadedItems[i])
                                            if (i < loadedItems.size - 1) {
                                                if (config.normalizeSectionChar(loadedItems[i].bezeichnung[0]) != config.normalizeSectionChar(loadedItems[i + 1].bezeichnung[0])) {
                                                    val alphaTitle = config.normalizeSectionCharUppercase(loadedItems[i + 1].bezeichnung[0]).toString()
                                                    val sectionHeader = CircumstancesItemsEntity(alphaTitle,-178456663, "sec","sec")
                                                    circumstancesItems.add(sectionHeader)
                                                }
                                            }
                                        }
                                    }

                                        // Rows were reported removed before the request, so the
                                        // whole rebuilt list is reported as inserted from 0.
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            circumstancesItems.size
                                        )
                                        // Stops the pull-to-refresh spinner that the swipe
                                        // listener started.
                                        swipeToRefreshLayout.isRefreshing = false
                                        findViewById<SwipeRefreshLayout>(R.id.circumstances_swipeContainer).isEnabled =
                                                circumstancesDataModel.itemsEntity.isNotEmpty()
                                        // An empty result shows the no-data text and hides the
                                        // index; a non-empty one restores the index through
                                        // showSectionBarEnable.
                                        if (circumstancesDataModel.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.circumstances_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            showSectionBarEnable()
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
            }
        })
        // Runs as soon as the request is queued, not when it completes, so the HUD is closed
        // without waiting for the response.
        for (i in 0..4) {
            Timber.logMessage("TimberOut", "Iteration $i")
            if (hud != null) {
                hud!!.dismiss()
            }
        }
    }

    /**
     * Collapses the filter banner: empty title, zero-height clear button and a GONE banner. It
     * then reapplies the section index styling with the normal padding.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        // Sets the layout height in pixels, then calls requestLayout so the change is measured.
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
        showSectionBarEnable()
    }

    /**
     * Shows the banner with the filter title and a transparent clear button, which replaces the
     * tint set in initView. Heights are set in pixels, and the section index is hidden while
     * filtered.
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
        hideSectionBarDisable()
    }

    /**
     * Hides the index by switching its right padding to R.dimen.hide_padding. showSectionBarEnable
     * undoes this by applying the full styling again with R.dimen.padding.
     */
    private fun hideSectionBarDisable() {
        circumstancesRecyclerView.setSectionBarPaddingRight(R.dimen.hide_padding)
    }

    private fun showSectionBarEnable() {
        recyclerViewIndexScroll()
    }

    /**
     * Called from OkHttp threads after failures. If the fragment manager refuses to show the
     * dialog, for example once instance state is saved, the exception is caught and logged.
     */
    private fun showInternetErrorDialog() {
        val myDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        try {
            myDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())

        }

        myDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Retry always reloads baseUrl through fetchJson, which builds a new adapter, even
                // if a filter was active.
                fetchJson(baseUrl)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                // No only closes the spinner on the main thread and does not retry.
                runOnUiThread(Runnable {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                })
            }
        })
    }

    /**
     * Closes the current HUD 2000 ms after pausing. Handler() takes the looper of the calling
     * thread, which here is the main thread.
     */
    override fun onPause() {
        super.onPause()
        val runnable = Runnable {
            if (hud != null) {
                hud!!.dismiss()
            }
        }
        Handler().postDelayed(runnable, 2000)
        Timber.logMessage("TimberOut", "CircumstancesMainonPause")
    }

    /**
     * Unregisters the filter receiver and removes the stored search text, the same key the
     * clear-filter button removes.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.removeObserver(this, circumstancesFilterResponseReceiver)
        sharedPreference.removeValue("CIRCUMSTANCES_SEARCH_TEXT")
    }
    /**
     * Keys for extras this screen puts on intents to the filter and detail screens.
     */
    companion object {
        const val CIRCUMSTANCES_FILTER_DASHBOARD_ITEM = "CIRCUMSTANCES_FILTER_DASHBOARD_ITEM"
        const val CIRCUMSTANCES_FILTER_BASE_URL = "CIRCUMSTANCES_FILTER_BASE_URL"
        const val CIRCUMSTANCES_SINGLE_ITEM_URL = "CIRCUMSTANCES_SINGLE_ITEM_URL"


    }
}
