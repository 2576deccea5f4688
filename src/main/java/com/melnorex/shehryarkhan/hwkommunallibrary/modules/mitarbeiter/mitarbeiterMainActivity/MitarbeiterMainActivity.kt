/*
 * Shows an employee list fetched as JSON, grouped under letter header rows, with a letter index
 * bar, pull-to-refresh and an optional filter. onCreate reads dashboard, submodule and microsite
 * entities from the intent extras to choose baseUrl, the title and the tint colour, and then
 * initView wires the views and starts fetchJson. fetchJson, fetchJsonForFilter and doRefresh all
 * parse the feed on OkHttp's worker thread, place a header row before each new initial letter, and
 * update mitarbeiterItems and the adapter on the UI thread. A broadcast observed through
 * NotificationCenter delivers a filter URL and state, and it decides whether to reload baseUrl,
 * fetch the filter URL, or do both. filterState and filterUrlIn are shared by that receiver, the
 * clear-filter button and the swipe listener, which then refetches either the full list or the
 * active filter.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import android.annotation.SuppressLint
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities.EmployeeDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity.MitarbeiterDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionLetterPopup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.util.Random
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Several methods declare locals named url, dashboardItem and swipeToRefreshLayout that shadow a
 * parameter or a field of the same name, which is what this suppression silences.
 */
@Suppress("NAME_SHADOWING")
class MitarbeiterMainActivity: BaseActivityOrientation() {
    /**
     * Supplies the filter-bar title, the retry dialog texts and appFrameVersion.
     */
    private val mainConfig = MainConfig()
    /**
     * Builds employee URLs through mitarbeiterUrl, normalizes section initials and shows the
     * server-error dialog.
     */
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * One client serves all three fetch methods. Connect and write time out after 10 s and reads
     * after 30 s. The interceptor calls header(), which in OkHttp replaces any existing value, so
     * the X-App-Version that each Request.Builder also adds ends up as a single header.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request()
            val newRequest = request.newBuilder()
            newRequest.header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(newRequest.build())
        }.
        build()

    /**
     * The list that the adapter displays. It holds employee rows and header rows mixed together.
     * onItemClick indexes into it by adapter position, so every change to it must be followed by a
     * matching adapter notification or a new adapter.
     */
    var mitarbeiterItems: MutableList<MitarbeiterItemsEntity> = mutableListOf()
    /**
     * The raw feed items with no header rows. Each fetch clears and refills it before it builds
     * the display rows, and findInsertionPosition scans it.
     */
    var mitarbeiterItemsSectionsIn: MutableList<MitarbeiterItemsEntity> = mutableListOf()
    /**
     * Set in onCreate from the dashboard or submodule URL. fetchJson, doRefresh, the retry dialog
     * and the filter screen intent all read it, and the receiver compares incoming filter URLs
     * against it.
     */
    var baseUrl: String = ""
    private var navigationTitle : String = ""
    /**
     * The last filter URL that differed from baseUrl. A swipe refetches it while filterState is
     * true, and the clear button empties it.
     */
    private var filterUrlIn : String = ""
    /**
     * Bound to the main looper, so the delayed doRefresh posted by the swipe listener runs on the
     * UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Assigned only inside fetchJson's UI block. fetchJsonForFilter and doRefresh call
     * notifyItemRangeRemoved on it before they send their request, so both require that fetchJson
     * has already completed once.
     */
    lateinit var adapter: MitarbeiterItemsListAdapter
    private var mHandler: Handler? = null
    private var mRandom: Random? = null
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var mitarbeiterRecyclerView: WildScrollRecyclerView
    private lateinit var filterActiveTitle : TextView
    private lateinit var clearFilterMode : Button
    private lateinit var activeFilterModeLayoutMain : RelativeLayout
    private lateinit var noItemsFetchedTextView : TextView
    private lateinit var searchIconImageView : ImageButton
    /**
     * Disabled in initView and enabled only after a fetch returns at least one item, so an empty
     * list cannot be pulled.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    // SharedPreference
    private lateinit var sharedPreference: SharedPreference

    // Loader HUD
    private var hud: KProgressHUD? = null
    /**
     * True while a filter URL that differs from baseUrl is shown. The receiver sets it, the clear
     * button resets it, and the swipe listener reads it to pick between doRefresh and
     * fetchJsonForFilter.
     */
    private var filterState = false

    /**
     * Intent extra keys that this class uses when it starts the legacy details screen and the
     * filter screen.
     */
    companion object {
        const val MITARBEITER_ITEM = "MITARBEITER_ITEM"
        const val MITARBEITER_FILTER_DASHBOARD_ITEM = "MITARBEITER_FILTER_DASHBOARD_ITEM"
        const val MITARBEITER_FILTER_BASE_URL = "MITARBEITER_FILTER_BASE_URL"
    }

    /**
     * The order matters here: the extras fill dashboardItem, dashboardSubSingleItem,
     * dashboardMicrositeItem, baseUrl and navigationTitle before tintString and initView read
     * them, and initView itself starts the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.mitarbeiter_main_activity)

        // Dashboard Item choose
        val dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        // DASHBOARD_ITEM must be present in the extras, because casting a missing (null) extra to
        // the non-null DashboardEntity throws.
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this::class.java.name}")

        this.dashboardItem = dashboardItem
        // For a microsite dashboard, baseUrl is not set here. It is expected from the submodule
        // extra below, and if that extra is absent, baseUrl keeps its initial value.
        if (this.dashboardItem!!.microsite){
            Timber.logMessage("baseUrl must be from Submodule", this::class.java.name.toString())
        } else{
            this.baseUrl = config.mitarbeiterUrl(dashboardItem.url.toString())
            Timber.logMessage("baseUrlMustbeValue", baseUrl.toString())
        }

        // Submodule Item choose
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            // Whenever a submodule extra is present, its URL overrides any baseUrl chosen above,
            // microsite or not. Its url must be non-null because of the !!.
            this.dashboardSubSingleItem = it as SubmodulesEntity
            this.baseUrl = config.mitarbeiterUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}${this::class.java.name}")
        } ?: Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${this::class.java.name}")

        // Microsite choose
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            // With a microsite extra, the title comes from the submodule if there is one.
            // Otherwise navigationTitle keeps its initial value, because the fallback block runs
            // only when the microsite extra is absent.
            this.dashboardMicrositeItem = it as MicrositelayoutEntity
            if (dashboardSubSingleItem != null){
                this.navigationTitle = dashboardSubSingleItem!!.navTitle
                this.baseUrl = config.mitarbeiterUrl(dashboardSubSingleItem!!.url!!)
            }
            Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeItem!!.title}${this::class.java.name}")
        } ?: {
            // The trailing () invokes this lambda, so the dashboard's navTitle becomes the title
            // only when there is no microsite extra.
            this.navigationTitle = this.dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this::class.java.name}")
        }()
        /* use tintColor if available, otherwise default tintColor */
        GlobalApplication.employeeTintColor = tintString()

        // initView must follow the extras and the tint, because it styles views with them and ends
        // by calling fetchJson(baseUrl).
        initView()

        // Notification Sender for Mitarbeiter
        NotificationCenter.addObserver(
            this@MitarbeiterMainActivity,
            NotificationType.MitarbeiterFilterUrlPass,
            mitarbeiterFilterResponseReceiver
        )
        // Created after initView, but read only from the clear button handler and onDestroy, which
        // both run later.
        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Binds and styles every view, installs the clear, swipe, search, item-click and toolbar
     * listeners, and finishes by loading baseUrl. The list starts empty with swipe and search
     * disabled until a fetch succeeds.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // This HUD stays up during the first load. fetchJson's success path, the dialog's No
        // button or onPause dismisses it.
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler()

        // Toolbar View
        val toolbar = findViewById<Toolbar>(R.id.mitarbeiter_toolbar)
        // Recyclerview View
        mitarbeiterRecyclerView = findViewById(R.id.mitarbeiter_RecyclerView)
        // The custom linear layout manager is reused from the news module.
        mitarbeiterRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // Pull to Refresh view for Container
        swipeToRefreshLayout = findViewById(R.id.mitarbeiter_swipeContainer)
        mainCoordinatorLayout = findViewById(R.id.mitarbeiter_main_coordinatorLayout)
        // Filter Active View
        filterActiveTitle = findViewById(R.id.mitarbeiter_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.mitarbeiter_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.mitarbeiter_filter_active_mode_relativeLayout)
        // Other view
        noItemsFetchedTextView = findViewById(R.id.mitarbeiter_main_no_data_item_textView)
        // Toolbar Image Button
        searchIconImageView = findViewById(R.id.mitarbeiter_toolbar_search_imageView)
        /* Search iamgeView colour final */
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search icon stays grey and disabled until a successful, non-empty fetch tints it and
        // enables it.
        searchIconImageView.isEnabled = false

        // Filter bar color set
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.employeeTintColor))
        // Both the filter bar and its cancel button take the tint chosen in onCreate.
        // Color.parseColor throws on a string it cannot parse, so the tint must be a colour string
        // it accepts.
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.employeeTintColor))

        // Microsite color set for list Background
        if (dashboardMicrositeItem != null){
            // The microsite's list background colour, when a microsite is present, paints both the
            // coordinator and the list. Otherwise both use the global layout colour.
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            mitarbeiterRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else {
            mitarbeiterRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " ${this::class.java.name}")
        }
        if (dashboardMicrositeItem != null){
            Timber.logMessage("testListSec", "listSectionTextColor ${dashboardMicrositeItem!!.listSectionTextColor}")
        } else{
            Timber.logMessage("ListSecNotF", "NotFoundListCo ${GlobalApplication.listSectionTextColorLayout}")
        }

        // The first styling of the index bar. Later the fetch paths and showSectionBarEnable call
        // it again to restore the bar after hideSectionBarDisable.
        recyclerViewIndexScroll()
        // Clearing the filter shows a new HUD, collapses the filter bar, removes the stored search
        // text, resets filterState and filterUrlIn, and reloads baseUrl through doRefresh, which
        // replaces the current rows.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("MITARBEITER_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
        }

        /// Filter mode shut for view
        filterModeViewHide()
        /// Disable Pull to refresh for empty list
        noItemsFetchedTextView.visibility = View.GONE
        // Disabled until data arrives. The fetch success paths re-enable it only when the feed has
        // items.
        swipeToRefreshLayout.isEnabled = false
        // Unfiltered: the full list is reloaded from baseUrl after 3.5 s, and doRefresh stops the
        // spinner when the response arrives or the request fails. Filtered: the filter URL is
        // fetched at once, and the spinner is stopped after 1.7 s whatever the response.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState){
                val runnable = Runnable {
                    doRefresh()
                }
                // Delay the refresh operation by 3.5 seconds
                handler.postDelayed(runnable, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            }else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn.toString())
                fetchJsonForFilter(filterUrlIn)
                val runnable = Runnable {
                    swipeToRefreshLayout.isRefreshing = false
                }
                // The no-argument Handler binds to the current thread's looper, which is the main
                // thread inside this listener.
                Handler().postDelayed(runnable, 1700)
            }
        }

        // Item Divider in list view
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // The divider drawable resource must exist, because the !! fails on a null result.
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!
        )
        mitarbeiterRecyclerView.addItemDecoration(itemDecoration)

        // Search icon opens the filter screen
        searchIconImageView.setOnClickListener {
            // The filter screen receives the dashboard item and baseUrl. Its result comes back
            // through the NotificationCenter broadcast handled by
            // mitarbeiterFilterResponseReceiver, not as an activity result.
            Timber.logMessage("sImageIconSaeeve", baseUrl.toString())
            val filterIntent = Intent(this, MitarbeiterFilterMainActivity::class.java)
            filterIntent.putExtra(MITARBEITER_FILTER_DASHBOARD_ITEM, dashboardItem!!)
            filterIntent.putExtra(MITARBEITER_FILTER_BASE_URL, baseUrl)
            startActivity(filterIntent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }

        //list Item Click Handle
        val listener = mitarbeiterRecyclerView.let {
            // The touch listener reports adapter positions, which index directly into
            // mitarbeiterItems, including header rows.
            DashboardRecyclerItemClickListener(
                this,
                it,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Timber.logMessage("toast reform",  "$position. item clicked.")
                        // Section header rows carry the marker id -178456663
                        if (mitarbeiterItems[position].id == -178456663 ){
                            Timber.logMessage("mitarSection", "mitarSectionIsTapped")
                        }else{
                            // appFrameVersion must parse as a float, because toFloat throws
                            // otherwise. For example, "2.2" becomes a Float slightly above the
                            // Double 2.2, so it takes the newer branch, while "2.1" takes the
                            // legacy branch.
                            var mainConfig = MainConfig()
                            Timber.logMessage("framework", mainConfig.appFrameVersion.toFloat().toString())
                            var frameworkVersion = mainConfig.appFrameVersion.toFloat()
                            var urlDetails = mitarbeiterItems[position].urlDetails.toString()
                            Timber.logMessage("frameUrl", mitarbeiterItems[position].urlDetails.toString())
                            if (frameworkVersion >= 2.2){
                                var intent = Intent(this@MitarbeiterMainActivity, EmployeeDetailsMainActivity::class.java)
                                GlobalApplication.employeeTintColor = GlobalApplication.employeeTintColor
                                var title = navigationTitle
                                intent.putExtra("NAVIGATION_TITLE", title)
                                // The employee detail URL is passed only when non-empty. The title
                                // and dashboard entities are always passed, and the submodule and
                                // microsite entities only when present.
                                if (urlDetails.count() > 0){
                                    val detailsUrlEmployee = urlDetails
                                    intent.putExtra("EMPLOYEE_SINGLE_ITEM_URL", detailsUrlEmployee)
                                }
                                if (dashboardSubSingleItem != null){
                                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem!!)
                                }
                                intent.putExtra("DASHBOARD_ITEM", dashboardItem!!)
                                if (dashboardMicrositeItem != null) {
                                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem!!)
                                } else {
                                    Timber.logMessage("microsite is null", " ${this::class.java.name}")
                                }
                                startActivity(intent)
                            }else{
                                // The legacy details screen receives the whole entity under
                                // MITARBEITER_ITEM instead of a URL.
                                val intent = Intent(this@MitarbeiterMainActivity, MitarbeiterDetailsActivity::class.java)
                                val mitarbeiterItem = mitarbeiterItems[position]
                                intent.putExtra(MITARBEITER_ITEM, mitarbeiterItem)
                                if (dashboardSubSingleItem != null){
                                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem!!)
                                }
                                intent.putExtra("DASHBOARD_ITEM", dashboardItem!!)

                                if (dashboardMicrositeItem != null){
                                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem!!)
                                }else{
                                    Timber.logMessage("microsite is null", " ${this::class.java.name}")
                                }
                                startActivity(intent)
                            }

                        }
                        // This runs after navigation for every tapped row, header rows included,
                        // and only logs. Position 1 reads vorname from the row at that index.
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                var title = mitarbeiterItems[position].vorname ?: ""
                                Timber.logMessage("TimberOut", "Number too lowwdqw$title")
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

                    // A long press is not handled beyond a print to standard output.
                    override fun onItemLongClick(view: View, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                }
            )
        }

        // The same listener handles taps for every row. It reads mitarbeiterItems at tap time, so
        // it sees whichever rows the last fetch placed there.
        mitarbeiterRecyclerView.addOnItemTouchListener(listener)

        // Label Title Set
        setSupportActionBar(toolbar)
        // The toolbar becomes the action bar with an up arrow. Each later
        // setNavigationOnClickListener replaces the previous one, and both route to onBackPressed.
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Title setting with config
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            // Title and subtitle colors
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
            // The toolbar's child at index 1 must be a TextView; any other view type there makes
            // this cast throw. That title text is set to 18sp.
            val tvTitle = toolbar.getChildAt(1) as TextView
            tvTitle.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The navigation icon is tinted with the same colour as the filter bar, if the toolbar has
        // one.
        toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.employeeTintColor), PorterDuff.Mode.SRC_ATOP)

        // Data Entry on view
        fetchJson(baseUrl)
    }

    /**
     * Picks the tint in a fixed order. A submodule's subTintcolor wins, then the dashboard's
     * tintcolor, then the AppConfig default. With both a submodule and a dashboard present, the
     * submodule colour is used.
     */
    private fun tintString():String {
        return if (dashboardSubSingleItem !=null){
            dashboardSubSingleItem!!.subTintcolor.toString()
        }else if (dashboardItem != null){
            dashboardItem!!.tintcolor.toString()
        }else{
            AppConfig().defaultTintColorHex.toString()
        }
    }
    /**
     * The action-bar up button behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /** progress bar view while loading view */
    private fun progressLoadingView() {
        // Each call creates and shows a new cancellable HUD and overwrites hud. Later dismiss
        // calls reach only the most recent instance.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    // JSON Handling read
    private fun fetchJson(url:String) {
        // Loads url and replaces both the adapter and the rows. Unlike the other two fetch
        // methods, this one creates the adapter, so it must run first.
        val url = url
        Timber.logMessage("TimberOut", "mitr $url")
        /// Disable Pull to refresh for empty list
        noItemsFetchedTextView.visibility = View.GONE

        // The X-App-Version header added here is replaced by the interceptor's header() call,
        // leaving one value.
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        // Both callbacks run on an OkHttp worker thread, which is why every view change below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is captured here for both the markup check
                // and parsing.
                var json = response.body?.string()
                val gson = GsonBuilder().create()
                gson?.let {
                    try {
                        // A null body ends the callback with no change to the list, the HUD or the
                        // views.
                        if(json == null) {
                            return
                        }

                        // A body that starts with "<" is taken as markup instead of JSON, so the
                        // server-error dialog is shown and no rows are built.
                        if (json!!.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MitarbeiterMainActivity)
                        } else{
                            // fromJson yields null for empty input, and then the callback returns
                            // with nothing changed.
                            val mitarbeiterFeed = gson.fromJson(json, MitarbeiterDataModel::class.java) ?: return
                            // mitarbeiterItemsSectionsIn and mitarbeiterItems are refilled here on
                            // the worker thread. In this method, the adapter is replaced only
                            // afterwards on the UI thread.
                            mitarbeiterItemsSectionsIn.clear()
                            if (mitarbeiterFeed.items.isNotEmpty()) {
                                for (i in 0 until  mitarbeiterFeed.items.size) {
                                    Timber.logMessage("EachItemMit", "$i${mitarbeiterFeed.items[i].nachname}")
                                    mitarbeiterItemsSectionsIn.add(mitarbeiterFeed.items[i])
                                }
                                val mitarbeiterItemsSection : List<MitarbeiterItemsEntity> = mitarbeiterItemsSectionsIn
                                mitarbeiterItems.clear()
                                // The first header takes the first item's initial, or '#' when
                                // nachname is empty. This is safe because this branch runs only
                                // when items is non-empty.
                                val initSectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[0].nachname.getOrElse(0) { '#' }).toString()
                                // The feed is expected to arrive sorted by nachname. A header row
                                // goes before the first item and before every item whose
                                // normalized initial differs from the one before it. Example:
                                // Adam, Albert, Bauer gives [A, Adam, Albert, B, Bauer]. An
                                // empty nachname is filed under the '#' header.
                                var initSectionItem = MitarbeiterItemsEntity(initSectionTitle, "sec", "sec", "sec", initSectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                mitarbeiterItems.add(initSectionItem)

                                // Neighbours are compared with normalizeSectionChar, while the
                                // header text uses the uppercase variant. A header is inserted
                                // only where two consecutive items differ, so an unsorted feed
                                // gives repeated headers, for example A, Adam, B, Bauer, A, Anna.
                                for (i in mitarbeiterItemsSection.indices) {
                                    mitarbeiterItems.add(mitarbeiterItemsSection[i])
                                    if (i < mitarbeiterItemsSection.size - 1) {
                                        if (config.normalizeSectionChar(mitarbeiterItemsSection[i].nachname.getOrElse(0) { '#' }) != config.normalizeSectionChar(mitarbeiterItemsSection[i + 1].nachname.getOrElse(0) { '#' })) {
                                            val sectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[i+1].nachname.getOrElse(0) { '#' }).toString()
                                            var itemToAdd = MitarbeiterItemsEntity(sectionTitle, "sec", "sec", "sec", sectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                            mitarbeiterItems.add(itemToAdd)
                                        }
                                    }
                                }
                            }
                            // A new adapter is built on every call. Microsite dashboards also pass
                            // the microsite entity, which supplies their colours.
                            runOnUiThread {
                                if (dashboardItem!!.microsite) {
                                    adapter  = MitarbeiterItemsListAdapter(mitarbeiterRecyclerView,this@MitarbeiterMainActivity, mitarbeiterItems, dashboardItem, dashboardMicrositeItem)
                                }else{
                                    adapter  = MitarbeiterItemsListAdapter(mitarbeiterRecyclerView,this@MitarbeiterMainActivity, mitarbeiterItems, dashboardItem)
                                }
                                mitarbeiterRecyclerView.adapter = adapter
                                adapter.setItems(mitarbeiterItems)
                                // The index bar is restyled after the adapter swap so that the bar
                                // reflects the new rows.
                                recyclerViewIndexScroll()

                                // Empty Title set
                                if (mitarbeiterFeed.items.isEmpty()) {
                                    // An empty feed leaves only the no-data message. The section
                                    // bar is hidden and swipe stays disabled.
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                    hideSectionBarDisable()

                                }
                                //Enable all view after fetch success
                                else{
                                    // This local refers to the same view as the field, found again
                                    // by id.
                                    val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
                                    swipeToRefreshLayout.isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                    showSectionBarEnable()

                                    /*
                                     final search iamgeView colour
                                     */
                                    searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.employeeTintColor))
                                    // Search opens only after a non-empty list has loaded, so the
                                    // filter screen always starts from real data.
                                    searchIconImageView.isEnabled = true
                                }
                            }
                            //Dismiss Progress Bar
                            hud?.dismiss()
                        }
                    }catch (e: JSONException) {
                        // A JSONException is only logged. The other two parse failures open the
                        // retry dialog, whose Yes button reruns fetchJson(baseUrl).
                        e.printStackTrace()
                    } catch (error: IllegalStateException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    } catch (error :JsonSyntaxException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }
        })
    }

    /**
     * Returns the index of the first raw item whose uppercase initial sorts after newItem's
     * initial, or the list size when there is none. With A, B and D stored and a new C item, it
     * returns 2.
     */
    private fun findInsertionPosition(newItem: MitarbeiterItemsEntity): Int {
        for (i in 0 until mitarbeiterItemsSectionsIn.size) {
            val item = mitarbeiterItemsSectionsIn[i]

            // Compare the new item with the current item
            if (item != null && newItem.nachname.firstOrNull()?.uppercaseChar()!! < item.nachname.firstOrNull()?.uppercaseChar()!!) {
                return i
            }
        }

        // If the new item should be inserted at the end of the list
        return mitarbeiterItemsSectionsIn.size
    }


    /// before json fetch fresh remove all
    private fun fetchJsonForFilter(url:String) {
        // Loads a filter URL into the existing adapter. The current rows are removed immediately
        // on the calling thread, and the new rows are inserted when the response arrives.
        val url = url
        Timber.logMessage("urlfetchJFilte", url.toString())
        /// Disable Pull to refresh for empty list
        noItemsFetchedTextView.visibility = View.GONE

        // The size is taken before clear() so that the removal notification covers every row. For
        // example, 12 rows give notifyItemRangeRemoved(0, 12).
        val oldSize = mitarbeiterItems.size

        mitarbeiterItems.clear()
        adapter.notifyItemRangeRemoved(0, oldSize)
        // Rows are collected in this local list off the UI thread. mitarbeiterItems changes only
        // inside runOnUiThread, together with its notification.
        val rows = ArrayList<MitarbeiterItemsEntity>()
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
                var json = response.body?.string()
                val gson = GsonBuilder().create()
                gson?.let {
                    try {
                        if(json == null) {
                            return
                        }

                        if (json!!.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MitarbeiterMainActivity)
                        } else{
                            val mitarbeiterFeed = gson.fromJson(json, MitarbeiterDataModel::class.java) ?: return
                            mitarbeiterItemsSectionsIn.clear()
                            if (mitarbeiterFeed.items.isNotEmpty()) {
                                for (i in 0 until  mitarbeiterFeed.items.size) {
                                    Timber.logMessage("EachItemMit", "$i${mitarbeiterFeed.items[i].nachname}")
                                    mitarbeiterItemsSectionsIn.add(mitarbeiterFeed.items[i])
                                }
                                val mitarbeiterItemsSection : List<MitarbeiterItemsEntity> = mitarbeiterItemsSectionsIn
                                // This is the same header-building logic as in fetchJson, with one
                                // header per run of equal initials, written into rows instead of
                                // mitarbeiterItems.
                                val initSectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[0].nachname.getOrElse(0) { '#' }).toString()
                                var initSectionItem = MitarbeiterItemsEntity(initSectionTitle, "sec", "sec", "sec", initSectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                rows.add(initSectionItem)

                                for (i in mitarbeiterItemsSection.indices) {
                                    rows.add(mitarbeiterItemsSection[i])
                                    if (i < mitarbeiterItemsSection.size - 1) {
                                        if (config.normalizeSectionChar(mitarbeiterItemsSection[i].nachname.getOrElse(0) { '#' }) != config.normalizeSectionChar(mitarbeiterItemsSection[i + 1].nachname.getOrElse(0) { '#' })) {
                                            val sectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[i+1].nachname.getOrElse(0) { '#' }).toString()
                                            var itemToAdd = MitarbeiterItemsEntity(sectionTitle, "sec", "sec", "sec", sectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                            rows.add(itemToAdd)
                                        }
                                    }
                                }
                            }else{
                                // No items fetched message
                                Timber.logMessage("filterNpItem", "foundNothing")
                            }
                            // An empty feed leaves rows empty, so nothing is inserted and the
                            // no-data message shows.
                            runOnUiThread {
                                mitarbeiterItems.clear()
                                mitarbeiterItems.addAll(rows)
                                // Inserting from 0 matches the earlier removal that left the list
                                // empty. For example, Adam, Albert and Bauer insert 5 rows: A,
                                // Adam, Albert, B and Bauer.
                                adapter.notifyItemRangeInserted(0, mitarbeiterItems.size)
                                val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
                                // Swipe is allowed only when the filter returned items. The else
                                // branch below sets it again to the same value.
                                swipeToRefreshLayout.isEnabled = mitarbeiterFeed.items.isNotEmpty()
                                // Empty Title set
                                if (mitarbeiterFeed.items.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                    hideSectionBarDisable()
                                }
                                //Enable all view after fetch success
                                else{
                                    val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
                                    swipeToRefreshLayout.isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                    // The section bar is not restored here, because
                                    // filterModeViewShow hid it while the filter is active.
                                    searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.employeeTintColor))
                                    searchIconImageView.isEnabled = true
                                }
                            }
                            //Dismiss Progress Bar
                            hud?.dismiss()
                        }
                    }catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (error: IllegalStateException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    } catch (error :JsonSyntaxException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }
        })
    }

    // Section index bar styling
    private fun recyclerViewIndexScroll() {
        // The index bar uses the microsite's mitarbeiterSectionIndexColor when a microsite is
        // present. Otherwise it uses the global layout colour, for both the text and the
        // highlight.
        if (dashboardMicrositeItem != null){
            mitarbeiterRecyclerView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
            mitarbeiterRecyclerView.setHighlightColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
        }else{
            mitarbeiterRecyclerView.setTextColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
            mitarbeiterRecyclerView.setHighlightColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
        }
        // The text size, highlight size and paddings are passed as dimension resource ids.
        mitarbeiterRecyclerView.setTextSize(R.dimen.textRegular)
        mitarbeiterRecyclerView.setTextTypeFace(Typeface.SANS_SERIF)
        mitarbeiterRecyclerView.setHighlightTextSize(R.dimen.textRegular)
        // padding left and padding right are equal
        mitarbeiterRecyclerView.setSectionBarPaddingLeft(R.dimen.padding)
        mitarbeiterRecyclerView.setSectionBarPaddingRight(R.dimen.padding)
        // set section bar collapsible
        mitarbeiterRecyclerView.setSectionBarCollapseDigital(false)
        // set section bar gravity
        mitarbeiterRecyclerView.setSectionBarGravity(Gravity.RIGHT)

        // The letter popup shown while the index bar is dragged uses white text, a bold typeface
        // and the wild-scroll background drawable.
        mitarbeiterRecyclerView.setSectionPopup(SectionLetterPopup(mitarbeiterRecyclerView.context,
            R.color.colorWhite, R.dimen.textPopup, Typeface.DEFAULT_BOLD,
            R.drawable.bg_wild_scroll, R.dimen.padding))
    }

    //Pull to refresh
    private fun doRefresh(){
        // Always reloads baseUrl, whatever the filter state, and fills the existing adapter like
        // fetchJsonForFilter. The adapter must already exist from fetchJson.
        Timber.logMessage("doRefresh Iohhh", " I am called")
        /// Disable Pull to refresh for empty list
        noItemsFetchedTextView.visibility = View.GONE

        // The size is taken before clearing so that notifyItemRangeRemoved covers all old rows.
        val oldSize = mitarbeiterItems.size

        mitarbeiterItems.clear()
        adapter.notifyItemRangeRemoved(0, oldSize)
        val rows = ArrayList<MitarbeiterItemsEntity>()
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(baseUrl).build()
        client.newCall(request).enqueue(object : Callback {
            // On failure the spinner is stopped on the UI thread before the retry dialog opens.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                runOnUiThread {
                    swipeToRefreshLayout.isRefreshing = false
                }
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
            override fun onResponse(call: Call, response: Response) {
                var json = response.body?.string()
                val gson = GsonBuilder().create()
                gson?.let {
                    try {
                        if(json == null) {
                            return
                        }

                        if (json!!.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MitarbeiterMainActivity)
                        } else {
                            val mitarbeiterFeed = gson.fromJson(json, MitarbeiterDataModel::class.java) ?: return
                            mitarbeiterItemsSectionsIn.clear()
                            if (mitarbeiterFeed.items.isNotEmpty()) {
                                for (i in 0 until  mitarbeiterFeed.items.size) {
                                    Timber.logMessage("EachItemMit", "$i${mitarbeiterFeed.items[i].nachname}")
                                    mitarbeiterItemsSectionsIn.add(mitarbeiterFeed.items[i])
                                }
                                val mitarbeiterItemsSection : List<MitarbeiterItemsEntity> = mitarbeiterItemsSectionsIn
                                // This is the same header-building logic as in fetchJson, applied
                                // to the rows for baseUrl.
                                val initSectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[0].nachname.getOrElse(0) { '#' }).toString()
                                var initSectionItem = MitarbeiterItemsEntity(initSectionTitle, "sec", "sec", "sec", initSectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                rows.add(initSectionItem)

                                for (i in mitarbeiterItemsSection.indices) {
                                    rows.add(mitarbeiterItemsSection[i])
                                    if (i < mitarbeiterItemsSection.size - 1) {
                                        if (config.normalizeSectionChar(mitarbeiterItemsSection[i].nachname.getOrElse(0) { '#' }) != config.normalizeSectionChar(mitarbeiterItemsSection[i + 1].nachname.getOrElse(0) { '#' })) {
                                            val sectionTitle = config.normalizeSectionCharUppercase(mitarbeiterItemsSection[i+1].nachname.getOrElse(0) { '#' }).toString()
                                            var itemToAdd = MitarbeiterItemsEntity(sectionTitle, "sec", "sec", "sec", sectionTitle, "sec", -178456663, "sec", "sec", "sec", "sec", "sec", "sec", "sec", "sec", -178456663, "sec")
                                            rows.add(itemToAdd)
                                        }
                                    }
                                }
                            }else{
                                // No items fetched message
                                Timber.logMessage("doRefreshNpItem", "foundNothing")
                            }

                            // Rows are swapped in and the spinner stops only in this branch, that
                            // is, when the body parsed to a feed.
                            runOnUiThread {
                                mitarbeiterItems.clear()
                                mitarbeiterItems.addAll(rows)
                                adapter.notifyItemRangeInserted(0, mitarbeiterItems.size)
                                swipeToRefreshLayout.isRefreshing = false
                                // This local shadows the field; the spinner was already stopped
                                // through the field on the line above.
                                val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
                                swipeToRefreshLayout.isEnabled = mitarbeiterFeed.items.isNotEmpty()
                                // Empty Title set
                                if (mitarbeiterFeed.items.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                    hideSectionBarDisable()
                                }
                                //Enable all view after fetch success
                                else{
                                    val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
                                    swipeToRefreshLayout.isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                    showSectionBarEnable()
                                }
                            }
                        }
                    }catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (error: IllegalStateException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    } catch (error :JsonSyntaxException) {
                        error.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }
        })

        // Dismiss the progress HUD
        for (i in 0 until 5) {
            // This loop runs right after the request is enqueued, so the HUD is dismissed before
            // the response arrives and not by the callback.
            Timber.logMessage("TimberOut", "Iteration $i")
            hud?.dismiss()
        }
    }

    /** Filter Active view Hide */
    private fun filterModeViewHide(){
        // Clears the filter title, collapses the cancel button and the bar, hides the bar, and
        // restores the section index bar through recyclerViewIndexScroll.
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
        showSectionBarEnable()
    }

    /** Filter Active view Show */
    private fun filterModeViewShow(){
        // The title comes from MainConfig. The cancel button turns transparent and the heights are
        // set as layout params, which are pixel values. The section bar is hidden while the filter
        // is shown.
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

    /** sarch filter to get backend data receiver*/
    private val mitarbeiterFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Both extras must be present, because each cast of a missing string throws. Traces: state
        // "false" with baseUrl runs only doRefresh and hides the bar. State "false" with another
        // URL runs doRefresh, then fetchJsonForFilter, and shows the bar. State "true" with
        // baseUrl fetches nothing and hides the bar.
        override fun onReceive(context: Context, intent: Intent) {
            val urlInMitarbeiterFilter : String = intent.getStringExtra("MITARBEITER_FILTER_URL_PASS") as String
            val filterActiveState : String = intent.getStringExtra("MITARBEITER_FILTER_ACTIVE_STATE") as String
            // toBoolean gives true only for "true", ignoring case. Any other text, such as "1",
            // counts as false.
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString", urlInMitarbeiterFilter.toString())
            Timber.logMessage("baseUrllllSave23", baseUrl.toString())
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())

            /// Reload the full list when the filter is inactive
            if (filterState == false){
                /// Progress loader
                progressLoadingView()
                // The full list is reloaded before the URL check below, so an inactive state with
                // a different URL starts both requests.
                doRefresh()
            }
            val url  = urlInMitarbeiterFilter
            val baseUrlin = baseUrl
            // A URL equal to baseUrl never counts as a filter, so filterState is forced false even
            // when the broadcast said the filter is active.
            if (url == baseUrlin){
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                Timber.logMessage("nochanBaseurl", baseUrl.toString())
                filterState = false
            } else {
                // The URL is remembered so that a later swipe refetches this filter instead of
                // baseUrl.
                filterUrlIn = urlInMitarbeiterFilter
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(urlInMitarbeiterFilter)
            }

            // The filter bar follows the final filterState, after the URL comparison has possibly
            // overridden it.
            if (filterState){
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }
        }
    }

    // section bar hide for filter search
    private fun hideSectionBarDisable() {
        // Hides the index bar by switching its right padding to the hide_padding dimension.
        // showSectionBarEnable restores it by restyling the whole bar.
        mitarbeiterRecyclerView.setSectionBarPaddingRight(R.dimen.hide_padding)
    }

    /** Section bar show view */
    private fun showSectionBarEnable(){
        // Reapplies the full index-bar styling, which includes the normal right padding.
        recyclerViewIndexScroll()
    }

    /** Error dialog with retry option */
    private fun showInternetErrorDialog(){
        // The title, message and both button labels come from MainConfig.
        val yesNoAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        // show can throw, for example after the activity state has been saved. The exception is
        // caught and logged, and the listener below is still attached.
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        }catch (e:Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        // The listener is attached after show and handles both buttons.
        yesNoAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Yes always reloads baseUrl through fetchJson, which also rebuilds the adapter,
                // even when the failure came from a filter or refresh request.
                fetchJson(baseUrl)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    // No only dismisses the most recent HUD and leaves the list as it is.
                    hud?.dismiss()
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Two seconds after pausing, the most recent HUD is dismissed on the main thread, so a
        // loader does not remain over a screen the user has left.
        Handler().postDelayed({
            //This method will be executed once the timer is over
            hud?.dismiss()
        }, 2000)
        Timber.logMessage("TimberOut", "MitarbeiterMainonPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        // This unregisters the receiver added in onCreate, so no filter broadcast reaches a
        // destroyed activity. It also removes the stored search text, as the clear button does.
        NotificationCenter.removeObserver(
            this@MitarbeiterMainActivity,
            mitarbeiterFilterResponseReceiver
        )
        sharedPreference.removeValue("MITARBEITER_SEARCH_TEXT")
    }

}
