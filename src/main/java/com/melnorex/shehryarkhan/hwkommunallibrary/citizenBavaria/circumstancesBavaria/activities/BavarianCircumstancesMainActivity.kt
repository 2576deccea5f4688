package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.CircumstancesBavarianItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model.CircumstancesBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model.CircumstancesBavariaItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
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
 * The screen's base class is BaseActivityOrientation. All network work goes through the lazily
 * built client, and every view update is posted back with runOnUiThread.
 */
class BavarianCircumstancesMainActivity : BaseActivityOrientation(){

    /**
     * Supplies the filter banner title and the texts of the network error dialog.
     */
    private val mainConfig : MainConfig = MainConfig()
    /**
     * Builds the list URL from a dashboard or sub item URL, normalizes section characters and
     * shows the server error dialog.
     */
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()
    /**
     * The client is built on first use, which is the first fetchJson call from initView. It uses a
     * 10 second connect timeout, a 10 second write timeout and a 30 second read timeout, and it
     * retries when the connection fails.
     */
    private val client by lazy {
        OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    var request = chain.request()
                    // header() replaces any value already set under this name, so the addHeader
                    // call in each request builder still ends with a single X-App-Version value.
                    request = request.newBuilder().header("X-App-Version", MainConfig().appFrameVersion).build()
                    chain.proceed(request)
                }
                .build()
    }

    /**
     * This is the adapter's backing list, holding real items and synthetic section rows mixed
     * together. Index n here is adapter position n, and onItemClick depends on that when it looks
     * up circumstancesItems[position].
     */
    var circumstancesItems: MutableList<CircumstancesBavariaItemsEntity> = mutableListOf()
    /**
     * Scratch copy of the raw server items. It is cleared and refilled on every parse and only
     * read while section rows are being built.
     */
    var circumstancesItemsSectionsIn: MutableList<CircumstancesBavariaItemsEntity> = mutableListOf()

    /**
     * Swipe is enabled only after a load returns items. The refresh spinner is stopped by
     * doRefresh's UI block or by the timer in the filter branch.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    lateinit var adapter: CircumstancesBavarianItemsListAdapter
    /**
     * Holds the unfiltered list URL and stays empty until onCreate sets it. doRefresh and the
     * error dialog's Yes action reload it, and the filter receiver compares incoming URLs against
     * it.
     */
    var baseUrl : String = ""

    private lateinit var circumstancesRecyclerView: WildScrollRecyclerView
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var searchIconImageView: ImageButton

    /**
     * Becomes the toolbar title and is passed to the details screen as NAVIGATION_TITLE.
     */
    private var navigationTitle: String? = ""
    /**
     * Holds the last filter URL received that differs from baseUrl. A swipe reloads it while
     * filterState is true.
     */
    private var filterUrlIn: String = ""
    /**
     * True while a filter result is on screen. The swipe listener, the receiver and the clear
     * button read or reset it.
     */
    private var filterState: Boolean = false

    /**
     * Each progressLoadingView call replaces this reference, so later dismiss calls reach only the
     * most recently shown HUD.
     */
    private var hud: KProgressHUD? = null
    private var mHandler: Handler? = null
    private var mRandom: Random? = null
    /**
     * Set only when the intent carries DASHBOARD_SUB_SINGLE_ITEM. When present, its URL, title and
     * tint take precedence.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardItem: DashboardEntity? = null
    /**
     * When present, its colours replace the GlobalApplication defaults for the background and the
     * section index, and it is passed on to the adapter and the details screen.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Bound to the main looper, so the delayed doRefresh from the swipe listener runs on the UI
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())

    private lateinit var sharedPreference: SharedPreference

    /**
     * The order of steps matters here. The extras must be read before tintString and initView,
     * because both use the three entity fields, and initView must finish before the observer can
     * deliver a filter URL that touches the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bavarian_circumstances_main_activity)
        val bundle = intent.extras
        // The intent is required to carry extras with a DashboardEntity under DASHBOARD_ITEM.
        // Otherwise the !! or the cast throws and the activity does not start.
        dashboardItem = bundle!!.get("DASHBOARD_ITEM") as DashboardEntity

        Timber.logMessage("baseUrl Not NUkkl",  baseUrl + " " +this::class.java.name)

            // For a microsite dashboard item, baseUrl stays empty here and is expected to come
            // from the sub item below. Otherwise it is derived from the dashboard item's own url.
            if (dashboardItem!!.microsite) {
                Timber.logMessage("baseUrl must be from Submodule", "" + this::class.java.name)
            }else{
                baseUrl = config.circumstancesBavarianItemsUrl(dashboardItem!!.url.toString())
                Timber.logMessage("baseUrlMustbeValue", "" + baseUrl.toString())
            }


        // A sub item always overwrites baseUrl. For example, with a non-microsite dashboard item
        // and a sub item both present, the sub item's URL wins.
        if (intent.extras!!["DASHBOARD_SUB_SINGLE_ITEM"] != null) {
            dashboardSubSingleItem = intent.extras!!["DASHBOARD_SUB_SINGLE_ITEM"] as SubmodulesEntity

            baseUrl = config.circumstancesBavarianItemsUrl(dashboardSubSingleItem!!.url!!)

            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + this.javaClass.name)
        }else{
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" +this.javaClass.name)
        }

        // The title comes from the sub item only when both the microsite extra and the sub item
        // are present. It comes from the dashboard item when there is no microsite extra. A
        // microsite extra without a sub item leaves the title as the empty string.
        if (intent.extras!!["DASHBOARD_MICROSITE_ITEM"] != null) {
            dashboardMicrositeItem = intent.extras!!["DASHBOARD_MICROSITE_ITEM"] as MicrositelayoutEntity

            if(dashboardSubSingleItem != null) {

               navigationTitle = dashboardSubSingleItem!!.navTitle
               baseUrl = config.circumstancesBavarianItemsUrl(dashboardSubSingleItem!!.url!!)

            }

            Timber.logMessage("dashboardMicrositeMicro", dashboardMicrositeItem!!.title + this::class.java.name)
        }else{
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashboardMicrositeNull",  this::class.java.name)
        }




        // This runs before initView because initView passes this global straight to
        // Color.parseColor for the banner, the clear button and the up arrow.
        GlobalApplication.circumstancesTintColor = tintString()

        initView()

        // Filter URLs arrive through this observer. It is registered after initView because the
        // receiver writes to views that initView assigns.
        NotificationCenter.addObserver(this, NotificationType.CircumstancesFilterUrlPass, circumstancesFilterResponseReceiver)


        // The clear button listener set up inside initView uses this, but it only runs on a click,
        // after this line has executed.
        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = android.os.Handler()
    }



    /**
     * Shows the HUD first, then wires the views and listeners, and finally starts the first load
     * with fetchJson(baseUrl). Only the successful parse path of that load dismisses the HUD.
     */
    private fun initView() {

        progressLoadingView()

        mRandom = Random()
        mHandler = android.os.Handler()

        val toolbar = findViewById<Toolbar>(R.id.circumstances_bavarian_toolbar)
        circumstancesRecyclerView = findViewById(R.id.circumstances_bavarian_RecyclerView)
        circumstancesRecyclerView.setLayoutManager(NewsCustomLinearLayoutManager(this))

        swipeToRefreshLayout = findViewById(R.id.circumstances_bavarian_swipeContainer)
        mainCoordinatorLayout = findViewById(R.id.circumstances_bavarian_main_coordinatorLayout)
        filterActiveTitle = findViewById(R.id.circumstances_bavarian_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.circumstances_bavarian_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.circumstances_bavarian_filter_active_mode_relativeLayout)
        noItemsFetchedTextView = findViewById(R.id.circumstances_bavarian_main_no_data_item_textView)
        searchIconImageView = findViewById(R.id.circumstances_bavarian_toolbar_search_imageView)





        // Search stays grey and disabled until a load returns at least one item. It is then tinted
        // and enabled in fetchJson and fetchJsonForFilter.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false




        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // tint that tintString returns has to be a valid colour string.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))


        // The microsite colour applies to both the coordinator layout and the list. Without a
        // microsite item, the global layout colour is used.
        if (dashboardMicrositeItem != null){
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            circumstancesRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))

        }else{
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            circumstancesRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " " + this::class.java.name)
        }


        // Configures the section index bar before any data arrives. The same method later restores
        // the bar after hideSectionBarDisable has hidden it.
        recyclerViewIndexScroll()

        //clear filter button
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            // The HUD and the banner collapse are posted to the UI thread, while the saved filter
            // inputs and filter state are reset directly, and doRefresh then reloads the
            // unfiltered baseUrl into the existing adapter.
            runOnUiThread {

                progressLoadingView()

                filterModeViewHide()

            }

            // These are the same four keys that onDestroy removes, so clearing the filter leaves
            // no saved search text or checkbox values behind.
            sharedPreference.removeValue("CIRCUMSTANCES_SEARCH_TEXT")
            sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX")
            sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX_TWO")
            sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX_THREE")


            // Resetting these makes the next swipe go back to doRefresh instead of reloading the
            // filter URL.
            filterState = false
            filterUrlIn = ""
            doRefresh()


        }

        // The screen starts in non-filter mode, with the banner collapsed and the index bar shown.
        filterModeViewHide()

        noItemsFetchedTextView.visibility = View.GONE

        // Swipe is disabled until fetchJson gets a non-empty result, which prevents doRefresh from
        // running before the adapter exists.
        swipeToRefreshLayout.isEnabled = false

        // swiper no:1
        swipeToRefreshLayout.setOnRefreshListener {

            // In unfiltered mode, the reload starts after 3500 ms and doRefresh stops the spinner
            // once rows are published. In filtered mode, the filter URL is fetched at once.
            // fetchJsonForFilter never touches isRefreshing, so a separate 1700 ms timer turns the
            // spinner off.
            if (!filterState) {
                val refreshRunnable: Runnable =
                    Runnable {
                        doRefresh()
                    }
                handler.postDelayed(refreshRunnable, 3500)

                Timber.logMessage("Original", "swipeToRefreshLayout")

            } else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn.toString())
                fetchJsonForFilter(filterUrlIn)
                val handler = Handler()
                handler.postDelayed({ //the swipe refreshing will stop after 1.7sec
                    swipeToRefreshLayout.isRefreshing = false
                }, 1700)

            }
        }


        val itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val riskDivider = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        itemDecor.setDrawable(riskDivider!!)
        circumstancesRecyclerView.addItemDecoration(itemDecor)

        // Opens the filter screen with the dashboard item and the current baseUrl. This listener
        // does not read any result back; filter URLs are applied only through
        // circumstancesFilterResponseReceiver.
        searchIconImageView.setOnClickListener{

            Timber.logMessage("sImageIconSaeeve", baseUrl.toString())
            val intent = Intent(this, CircumstancesBavariaFilterMainActivity::class.java)
            intent.putExtra("CIRCUMSTANCES_FILTER_DASHBOARD_ITEM", dashboardItem as Serializable)
            intent.putExtra("CIRCUMSTANCES_FILTER_BASE_URL", baseUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }

        circumstancesRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                circumstancesRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    // The position is used as an index into circumstancesItems, so the list must
                    // match what the adapter is showing at that moment.
                    override fun onItemClick(view: View, position: Int) {

                        Timber.logMessage("toast reform", position.toString() + ". item clicked.")

                        val contentItem = circumstancesItems[position]


                        // Section rows carry this id, set by all three parsers, and tapping one
                        // does nothing. Every other row opens the details screen with its url.
                        if (contentItem.id == -178456663) {
                            Timber.logMessage("mitarSection", "mitarSectionIsTapped")
                        } else {

                            val currentItem = circumstancesItems[position]

                            val circumstancesMainDetailsIntent = Intent(this@BavarianCircumstancesMainActivity, CircumstancesBavariaDetailsMainActivity::class.java)

                            Timber.logMessage("CIRCUMSTANCES_SINGLE_ITEM_URL", currentItem.url + ". item clicked.")

                            //url of the item for the details view
                            val passItemUrl = currentItem.url as String

                            // The details screen receives the item URL, the title and the same
                            // dashboard, sub and microsite entities. The sub and microsite
                            // entities are added only when they are non-null.
                            circumstancesMainDetailsIntent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", passItemUrl)
                            circumstancesMainDetailsIntent.putExtra("NAVIGATION_TITLE", navigationTitle as String)

                            if (dashboardSubSingleItem != null) {
                                circumstancesMainDetailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                            }
                            circumstancesMainDetailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                            if (dashboardMicrositeItem != null){
                                circumstancesMainDetailsIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)

                            }else{
                                Timber.logMessage("microsite is null", " " + this::class.java.name)
                            }


                            startActivity(circumstancesMainDetailsIntent)

                        }



                        // This only logs the position and has no effect on navigation.
                        when (position) {
                            0 -> {}
                            1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                            2 -> Timber.logMessage("TimberOut", "Number too low")
                            3 -> Timber.logMessage("TimberOut", "Number correct")
                            4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                            else -> {
                                Timber.logMessage("TimberOut", "Number too high")
                            }
                        }

                    }

                    // A long press only prints a marker and has no other effect.
                    override fun onItemLongClick(view: View, position: Int) {
                        print("wvdveveerv")
                    }
                })
        )


        // The up button is enabled, and the title, the title colours and the 18sp size are set on
        // the support action bar.
        setSupportActionBar(toolbar)
        val menuActionBar : ActionBar? = supportActionBar
        if (menuActionBar != null){
            setSupportActionBar(toolbar)
            menuActionBar.setDisplayHomeAsUpEnabled(true)
            menuActionBar.setDisplayShowHomeEnabled(true)

        }

        toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar : ActionBar? = supportActionBar
        if (actionBar != null){
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = navigationTitle
            // The toolbar's child at index 1 is expected to be the title TextView. If a different
            // view sits there, the cast throws during initView.
            val toolbar_title: TextView = toolbar.getChildAt(1) as TextView
            toolbar_title.setTextSize(18f)

        }

        toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }

        // The up arrow is tinted with the same colour as the banner. SRC_ATOP keeps the icon's
        // shape and replaces its colour.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                Color.parseColor(GlobalApplication.circumstancesTintColor),
                PorterDuff.Mode.SRC_ATOP
            )
        }




        // This is the only place the first load starts, and the adapter is created inside it.
        fetchJson(baseUrl)


    }


    /**
     * The tint is chosen in order: sub item, then dashboard item, then the AppConfig default. For
     * example, a sub item with subTintcolor set wins over the dashboard item's tintcolor. A null
     * colour field still returns its toString result, the text "null", rather than falling
     * through.
     */
    private fun tintString(): String {

        if (dashboardSubSingleItem != null) {
            return dashboardSubSingleItem!!.subTintcolor.toString()
        }
        return if (dashboardItem != null) {
            dashboardItem!!.tintcolor.toString()
        } else {
            AppConfig().defaultTintColorHex
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Each call creates and shows a new HUD that the user can cancel. The 0.5 dim amount darkens
     * the screen behind it.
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
     * Used for the first load and for the error dialog's retry. Unlike doRefresh and
     * fetchJsonForFilter, it creates a new adapter every time it succeeds.
     */
    private fun fetchJson(url: String) {

        Timber.logMessage("TimberOut", "circumstancesr $url")

        noItemsFetchedTextView.visibility = View.GONE

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()

        client.newCall(request).enqueue(object: Callback {
            // Runs on OkHttp's callback thread for network failures such as timeouts. The HUD
            // stays up until the user answers the dialog.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()

            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // A null body returns without any dialog, so the HUD remains visible until onPause
                // dismisses it.
                val result = body?.string() ?: return
                val gson = GsonBuilder().create() ?: return

                try {
                    // A body that starts with "<" is treated as a server error page. The error
                    // dialog is shown and the current list is left unchanged.
                    if (result.startsWith("<")){
                        config.showCustomDialogForServerError(this@BavarianCircumstancesMainActivity)
                        return
                    }
                    val circumstancesData: CircumstancesBavariaDataModel = gson.fromJson(result, CircumstancesBavariaDataModel::class.java)
                             ?: return

                    // Every parse starts from an empty scratch list, so rows from a previous
                    // response never mix with the new ones.
                    circumstancesItemsSectionsIn.clear()

                    // Each item must have a non-empty bezeichnung, because its first character is
                    // read. For example, Apfel, Ast, Birne produce the rows [A, Apfel, Ast, B,
                    // Birne]. Grouping compares only neighbouring items, so unsorted input such as
                    // Apfel, Birne, Ast produces three headers.
                    if (!circumstancesData.itemsEntity.isEmpty()) {
                        for (i in 0 until circumstancesData.itemsEntity.size) {


                            Timber.logMessage("EachItemMit", "$i${circumstancesData.itemsEntity[i].bezeichnung.toString()}")

                                circumstancesItemsSectionsIn.add(circumstancesData.itemsEntity[i])

                        }

                        val sectionFeeds = circumstancesItemsSectionsIn
                        circumstancesItems.clear()
                        //add section into main list
                        val firstItem = sectionFeeds!![0]
                        val main_id = -178456663
                        // The header text uses the uppercase form, while the comparison below uses
                        // normalizeSectionChar. Two letters that normalize to the same value
                        // therefore share one header.
                        circumstancesItems.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(firstItem.bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))

                        //main
                        for (i in sectionFeeds.indices) {


                            //add main entries
                            circumstancesItems.add(sectionFeeds[i])

                            // The i < size - 1 check stops the comparison at the last item. A
                            // header is inserted before the next item only when its normalized
                            // first character differs from the current one.
                            if (i < sectionFeeds.size - 1 && config.normalizeSectionChar(sectionFeeds[i].bezeichnung!![0]) != config.normalizeSectionChar(sectionFeeds[i + 1].bezeichnung!![0])) {
                                //add section into main list
                                circumstancesItems.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(sectionFeeds[i + 1].bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))


                            }

                        }
                    }

                    // On the UI thread, a microsite dashboard item selects the adapter constructor
                    // that also takes the microsite item. The list is then bound and the index bar
                    // is reconfigured.
                    runOnUiThread {
                        if (dashboardItem!!.microsite) {
                            val recyclerViewFetched: RecyclerView = circumstancesRecyclerView
                            adapter  = CircumstancesBavarianItemsListAdapter(recyclerViewFetched, this@BavarianCircumstancesMainActivity, circumstancesItems, dashboardItem, dashboardMicrositeItem)
                        }else{
                            val recyclerViewFetched: RecyclerView = circumstancesRecyclerView
                            adapter  = CircumstancesBavarianItemsListAdapter(recyclerViewFetched, this@BavarianCircumstancesMainActivity, circumstancesItems, dashboardItem)
                        }
                        circumstancesRecyclerView.adapter = adapter
                        adapter.items = circumstancesItems
                        recyclerViewIndexScroll()


                        // An empty result shows the no-data text and hides the index bar. A
                        // non-empty one enables swipe, restores the index bar and enables the
                        // tinted search button.
                        if (circumstancesData.itemsEntity.isEmpty()){
                            noItemsFetchedTextView.visibility = View.VISIBLE
                            hideSectionBarDisable()
                        }else{
                            findViewById<SwipeRefreshLayout>(R.id.circumstances_bavarian_swipeContainer).isEnabled = true
                            noItemsFetchedTextView.visibility = View.GONE
                            showSectionBarEnable()


                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor))
                            searchIconImageView.isEnabled = true

                        }


                    }
                    // Only a parse that reaches this point dismisses the HUD. The early returns
                    // above leave it showing.
                    hud?.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                    showInternetErrorDialog()
                }catch ( e: JsonSyntaxException){
                e.printStackTrace()
                showInternetErrorDialog()
                }

            }

        })
    }

    /**
     * The list is emptied immediately and the removal is announced, so the list is blank while the
     * filter request runs. The new rows replace it on the UI thread through the existing adapter,
     * which fetchJson must already have created.
     */
    private fun fetchJsonForFilter(url: String) {
        Timber.logMessage("urlfetchJFilte",  url.toString())
        noItemsFetchedTextView.visibility = View.GONE
        val size: Int = circumstancesItems.size
        circumstancesItems.clear()
        // size is captured before clear so that the removal notice covers every row that was on
        // screen.
        adapter.notifyItemRangeRemoved(0, size)

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()

        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()

            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val result = body?.string() ?: return
                val gson = GsonBuilder().create() ?: return

                // Rows are collected in a local list and only copied into circumstancesItems on
                // the UI thread, so the adapter's list changes only on the main thread.
                val rows = mutableListOf<CircumstancesBavariaItemsEntity>()
                try {
                    if (result.startsWith("<")){
                        config.showCustomDialogForServerError(this@BavarianCircumstancesMainActivity)
                        return
                    }
                    val circumstancesData: CircumstancesBavariaDataModel = gson.fromJson(result, CircumstancesBavariaDataModel::class.java)
                           ?: return

                    circumstancesItemsSectionsIn.clear()

                    if (!circumstancesData.itemsEntity.isEmpty()) {
                        for (i in 0 until circumstancesData.itemsEntity.size) {


                            Timber.logMessage("EachItemMit", "$i${circumstancesData.itemsEntity[i].bezeichnung.toString()}")

                                circumstancesItemsSectionsIn.add(circumstancesData.itemsEntity[i])

                        }

                        val sectionFeeds = circumstancesItemsSectionsIn
                        //add section into main list
                        val firstItem = sectionFeeds!![0]
                        val main_id = -178456663
                        rows.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(firstItem.bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))

                        //main
                        for (i in sectionFeeds.indices) {


                            //add main entries
                            rows.add(sectionFeeds[i])

                            if (i < sectionFeeds.size - 1 && config.normalizeSectionChar(sectionFeeds[i].bezeichnung!![0]) != config.normalizeSectionChar(sectionFeeds[i + 1].bezeichnung!![0])) {
                                //add section into main list
                                rows.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(sectionFeeds[i + 1].bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))


                            }

                        }
                    }

                    // The rows are swapped in and the insertion is announced. For example, 3 items
                    // with two first letters become 5 rows, notified as range (0, 5).
                    runOnUiThread {
                        circumstancesItems.clear()
                        circumstancesItems.addAll(rows)
                        adapter.notifyItemRangeInserted(0, circumstancesItems.size)
                        // Swipe is enabled only when the filter returned items. Unlike doRefresh,
                        // this path does not call showSectionBarEnable, so the index bar stays as
                        // filterModeViewShow left it.
                        findViewById<SwipeRefreshLayout>(R.id.circumstances_bavarian_swipeContainer).isEnabled = !circumstancesData.itemsEntity.isEmpty()


                         if (circumstancesData.itemsEntity.isEmpty()){
                            noItemsFetchedTextView.visibility = View.VISIBLE
                            hideSectionBarDisable()
                        }else{
                            findViewById<SwipeRefreshLayout>(R.id.circumstances_bavarian_swipeContainer).isEnabled = true
                            noItemsFetchedTextView.visibility = View.GONE
                             searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor))
                             searchIconImageView.isEnabled = true

                        }


                    }
                    hud?.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                    showInternetErrorDialog()
                }catch ( e: JsonSyntaxException){
                    e.printStackTrace()
                    showInternetErrorDialog()
                }

            }

        })
    }
    /**
     * The index bar colour comes from the microsite item when it is present, otherwise from the
     * global layout colour. Sizes and paddings are passed as resource ids. Rerunning this method
     * resets the right padding that hideSectionBarDisable changed.
     */
    private fun recyclerViewIndexScroll(){
        if (dashboardMicrositeItem != null){
            circumstancesRecyclerView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
            circumstancesRecyclerView.setHighlightColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))

        }else{
            circumstancesRecyclerView.setTextColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
            circumstancesRecyclerView.setHighlightColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
        }

        circumstancesRecyclerView.setTextSize(R.dimen.textRegular)
        circumstancesRecyclerView.setTextTypeFace(Typeface.SANS_SERIF)
        circumstancesRecyclerView.setHighlightTextSize(R.dimen.textRegular)

        circumstancesRecyclerView.setSectionBarPaddingLeft(R.dimen.padding)
        circumstancesRecyclerView.setSectionBarPaddingRight(R.dimen.padding)

        circumstancesRecyclerView.setSectionBarCollapseDigital(false)
        // Places the index bar on the right edge. The section letter popup uses white text on the
        // bg_wild_scroll drawable.
        circumstancesRecyclerView.setSectionBarGravity(com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity.RIGHT)

        //custom pop up view for the section letter
        circumstancesRecyclerView.setSectionPopup( SectionLetterPopup(circumstancesRecyclerView.getContext(), R.color.colorWhite, R.dimen.textPopup, Typeface.DEFAULT_BOLD, R.drawable.bg_wild_scroll, R.dimen.padding)

        )
    }

    /**
     * Reloads baseUrl into the existing adapter. It is called from the swipe listener, the clear
     * button and the filter receiver, and it requires fetchJson to have created the adapter.
     */
    private fun doRefresh() {

        Timber.logMessage("doRefresh Iohhh", " I am called")
        noItemsFetchedTextView.visibility = View.GONE

        val size: Int = circumstancesItems.size
        circumstancesItems.clear()
        // The list is emptied and the removal announced before the request starts, so a failed
        // refresh leaves the list empty.
        adapter.notifyItemRangeRemoved(0, size)



        val urlString = baseUrl
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(urlString)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val jsonString = body?.string() ?: return
                val gson = GsonBuilder().create() ?: return




                // Collected off the main thread, then copied into circumstancesItems inside
                // runOnUiThread.
                val rows = mutableListOf<CircumstancesBavariaItemsEntity>()
                try {
                    if (jsonString.startsWith("<")){
                        config.showCustomDialogForServerError(this@BavarianCircumstancesMainActivity)
                        return
                    }
                    val circumstancesData: CircumstancesBavariaDataModel = gson.fromJson(jsonString, CircumstancesBavariaDataModel::class.java)
                             ?: return

                    circumstancesItemsSectionsIn.clear()

                    if (!circumstancesData.itemsEntity.isEmpty()) {
                        for (i in 0 until circumstancesData.itemsEntity.size) {


                            Timber.logMessage("EachItemMit", "$i${circumstancesData.itemsEntity[i].bezeichnung.toString()}")
                                circumstancesItemsSectionsIn.add(circumstancesData.itemsEntity[i])

                        }


                        val sectionFeeds = circumstancesItemsSectionsIn
                        //add section into main list
                        val firstItem = sectionFeeds!![0]
                        val main_id = -178456663
                        rows.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(firstItem.bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))

                        //main
                        for (i in sectionFeeds.indices) {


                            //add main entries
                            rows.add(sectionFeeds[i])

                            if (i < sectionFeeds.size - 1 && config.normalizeSectionChar(sectionFeeds[i].bezeichnung!![0]) != config.normalizeSectionChar(sectionFeeds[i + 1].bezeichnung!![0])) {
                                //add section into main list
                                rows.add(CircumstancesBavariaItemsEntity(config.normalizeSectionCharUppercase(sectionFeeds[i + 1].bezeichnung!![0]).toString(), main_id, "sec", "sec", "sec"))


                            }

                        }
                    }

                    // This block also ends the swipe spinner that the unfiltered swipe branch
                    // started.
                    runOnUiThread{
                        circumstancesItems.clear()
                        circumstancesItems.addAll(rows)
                        adapter.notifyItemRangeInserted(0, circumstancesItems.size)
                        swipeToRefreshLayout.isRefreshing = false
                        // Swipe is enabled when items came back and disabled when the result is
                        // empty.
                        findViewById<SwipeRefreshLayout>(R.id.circumstances_bavarian_swipeContainer).isEnabled = !circumstancesData.itemsEntity.isEmpty()

                        if (circumstancesData.itemsEntity.isEmpty()){
                            noItemsFetchedTextView.visibility = View.VISIBLE
                            hideSectionBarDisable()
                        }else{
                            findViewById<SwipeRefreshLayout>(R.id.circumstances_bavarian_swipeContainer).isEnabled = true
                            noItemsFetchedTextView.visibility = View.GONE
                            showSectionBarEnable()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                 }catch (e: java.lang.IllegalStateException) {
                e.printStackTrace()
                showInternetErrorDialog()

                }catch ( e: JsonSyntaxException){
                e.printStackTrace()
                showInternetErrorDialog()
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

        })

        // To dismiss the dialog
        for (i in 0..4) {
            Timber.logMessage("TimberOut", "Iteration $i")
            // This runs right after the request is queued, not when it completes, so the HUD shown
            // by callers closes while the reload is still in progress.
            hud?.dismiss()
        }
    }


    /**
     * Both extras must be present as strings, or the casts throw. toBoolean gives true only for
     * "true", ignoring case. For example, "true" with baseUrl reloads the base list and ends in
     * non-filter mode. "true" with a different URL stores it and fetches it in filter mode.
     * "false" with baseUrl refreshes and hides the banner.
     */
    private val circumstancesFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val urlString = intent.getStringExtra("CIRCUMSTANCES_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("CIRCUMSTANCES_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()

            Timber.logMessage("urlString",  urlString.toString())
            Timber.logMessage("baseUrllllSave23",  baseUrl.toString())
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())

            if (!filterState) {
                progressLoadingView()
                doRefresh()
            }
            if (urlString == baseUrl) {
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                Timber.logMessage("nochanBaseurl",  baseUrl.toString())
                if (filterState) {
                    progressLoadingView()
                    doRefresh()
                }
                // A URL equal to baseUrl always ends in non-filter mode, whatever state flag was
                // sent.
                filterState = false
            } else {
                filterUrlIn = urlString
                progressLoadingView()

                filterState = true
                fetchJsonForFilter(urlString)
            }

            // The banner follows the final filterState. Showing it also hides the index bar, and
            // hiding it restores the bar.
            if (filterState) {
                //filter mode is active
                filterModeViewShow()

            } else {
                //filter mode is deactivated
                filterModeViewHide()


            }
        }

    }

    /**
     * Collapses the filter banner and the clear button by height and visibility, then reconfigures
     * the index bar.
     */
    private fun filterModeViewHide(){
        //title set empty
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()

        //clicker
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()

        //MainLayout
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE

        showSectionBarEnable()
    }

    /**
     * The heights are raw pixel values assigned directly to layoutParams, so they do not scale
     * with screen density. The clear button becomes transparent, although initView gave it the
     * tint colour.
     */
    private fun filterModeViewShow(){
        //title set to the filter title
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()

        //clicker
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        //MainLayout
        activeFilterModeLayoutMain.layoutParams.height = 120
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        hideSectionBarDisable()

    }

    /**
     * The bar is hidden by switching its right padding to hide_padding. showSectionBarEnable
     * undoes this by rerunning recyclerViewIndexScroll.
     */
    private fun hideSectionBarDisable(){
        Timber.logMessage("TimberOut", "hideSectionBarDisable")
        circumstancesRecyclerView.setSectionBarPaddingRight(R.dimen.hide_padding)
    }

    private fun showSectionBarEnable(){
        recyclerViewIndexScroll()
    }

    /**
     * The listener is attached after show is called. Yes calls fetchJson(baseUrl), which rebuilds
     * the adapter with the unfiltered list even while filterState is still true. No only dismisses
     * the current HUD.
     */
    private fun showInternetErrorDialog(){
        val yesNoAlertAlertDialogFragment: CustomAlertDialogFragment
        yesNoAlertAlertDialogFragment = CustomAlertDialogFragment.Companion.newInstance(
                mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        // An exception thrown by show is caught and logged so that the callback thread does not
        // crash.
        try {
            yesNoAlertAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        yesNoAlertAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")

                fetchJson(baseUrl.toString())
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
     * The HUD is dismissed 2000 ms after the pause, so a HUD left by an early return in a fetch
     * does not stay on screen.
     */
    override fun onPause() {
        super.onPause()

        Handler().postDelayed({
            hud?.dismiss()
        }, 2000)

        Timber.logMessage("TimberOut", "CircumstancesMainonPause")

    }

    /**
     * The observer is removed so no filter URL reaches this destroyed activity. The saved filter
     * inputs are cleared, so the next instance starts without a filter.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.removeObserver(this, circumstancesFilterResponseReceiver)

        sharedPreference.removeValue("CIRCUMSTANCES_SEARCH_TEXT")

        sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX")
        sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX_TWO")
        sharedPreference.removeValue("CIRCUMSTANCES_FILTER_CHECKBOX_THREE")

    }

    private fun clearFilterArray(){
        Timber.logMessage("clearFilterArray", "Pressed")
    }
}
