/*
 * Shows a paged list of items loaded as JSON from a URL built on the dashboard entries passed in
 * the launching intent. The user can filter the list, refresh it, open a single item or start the
 * export screen. onCreate picks baseUrl and the title from the intent extras, builds the views in
 * initView, then starts the first page load with fetchJson and the two filter-option loads. Every
 * OkHttp callback parses its body with Gson and changes the shared abfallItems list on the UI
 * thread. Filter URLs arrive through abfallFilterResponseReceiver, which switches filterState and
 * reloads through fetchJsonForFilter. onLoadMore and doRefresh hand their responses to separate
 * callback classes, and all paths share filterState, filterUrlIn and abfallItems.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallDistrictFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterDistrictDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallTypeFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails.AbfallSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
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
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements ILoadMore so the list adapter can ask for the next page; fetchJson registers this
 * activity with adapter.setLoadMore each time it builds an adapter.
 */
class AbfallMainActivity : BaseActivityOrientation(), ILoadMore {

    private lateinit var searchIconImageView: ImageButton
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * True while the list shows results of a filter URL. It decides whether pull-to-refresh
     * reloads, whether load-more pages through filterUrlIn or baseUrl, and whether the error
     * dialogs' retry does anything.
     */
    private var filterState = false
    private lateinit var clearFilterMode: Button
    private lateinit var mainConstraintLayout: CoordinatorLayout
    /**
     * Holds only the most recent progress HUD: progressLoadingView replaces this reference on
     * every call, so later dismiss calls reach only the newest one.
     */
    private var hud: KProgressHUD? = null
    internal lateinit var scrollView: LockableNestedScrollView
    lateinit var adapter: AbfallItemsListAdapter
    private lateinit var exportBtnRelativeLayout: RelativeLayout
    private lateinit var exportBtnTextTitle: TextView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var exportBtnSmallIconImageView: ImageView
    internal lateinit var noItemsFetchedTextView: TextView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    private val mainConfig = MainConfig()
    /**
     * Created in onCreate; the delayed load-more and refresh tasks are posted here so that
     * onDestroy can drop all of them with removeCallbacksAndMessages(null).
     */
    private lateinit var mHandler: Handler
    internal val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var sharedPreference: SharedPreference
    private var mRandom: Random? = null
    private var mRunnable: Runnable? = null
    /**
     * Offset of the first page; together with limitAmount (page size 10) it forms every first-page
     * URL, so a fresh load asks for items 0 to 9.
     */
    private var limitStart = 0
    private var limitAmount: Int = 10
    /**
     * Entries are nullable because onLoadMore appends a null placeholder row at the end while the
     * next page is pending. The same list object is handed to the adapter, so every add, remove or
     * clear here must be followed by the matching notify call on the adapter.
     */
    var abfallItems: MutableList<AbfallItemsEntity?> = ArrayList()
    /**
     * Filter options for the type filter, filled by jsonFetchAbfallTypeFilterItems and handed as
     * Serializable extras to both the filter screen and the export screen.
     */
    var abfallTypeFilterSelectedValueItems: MutableList<AbfallTypeFilterSelectedDataModel> =
        ArrayList()
    /**
     * Filter options for the district filter, filled by jsonFetchAbfallDistrictFilterItems; the
     * search icon is enabled only after this list has been filled.
     */
    var abfallDistrictFilterSelectedValueItems: MutableList<AbfallDistrictFilterSelectedDataModel> =
        ArrayList()
    /**
     * additionalOffset becomes helper.dpsToPixels for 50 and actionBarSize becomes the theme's
     * action bar height in pixels, both set in onCreate.
     */
    var additionalOffset = 0
    var actionBarSize = 0
    /**
     * One client shared by every request in this activity: 10 s to connect or write, 30 s to read,
     * with retry on connection failure. The interceptor sets X-App-Version with header(), which
     * replaces the value each request already added with addHeader, so exactly one such header is
     * sent.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            builder.header("X-App-Version", MainConfig().appFrameVersion.toString())
            chain.proceed(builder.build())
        }
        .build()

    /**
     * Looked up lazily on first access, which must come after setContentView; initView is the
     * first place that reads it.
     */
    val recyclerViewParentLinearLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.abfall_recyclerView_LinearLayout)
    }
    internal lateinit var abfallRecyclerView: RecyclerView
    /**
     * The last filter URL received from the filter screen; onLoadMore pages through it while
     * filterState is true, and the clear-filter button resets it to empty.
     */
    private var filterUrlIn = ""
    /**
     * Must be set before initView runs, because initView copies it into the action bar title.
     */
    private var navigationTitle = ""
    /**
     * Stays empty when the dashboard item is a microsite and no submodule extra is present, since
     * only the non-microsite branch and the submodule branch assign it.
     */
    var baseUrl = ""
    /**
     * Set by noMoreItemsSnackBar and reset by doRefresh, so the snackbar can appear again once the
     * list has been reloaded from the start.
     */
    internal var noMoreItemsOnceSnack = false


    /**
     * Extra keys shared with the filter and export screens; ABFALL_ITEM has the same value as the
     * literal key the item-click handler uses for the details screen.
     */
    companion object {
        const val ABFALL_ITEM = "ABFALL_ITEM"
        const val ABFALL_FILTER_DASHBOARD_ITEM = "ABFALL_FILTER_DASHBOARD_ITEM"
        const val ABFALL_TYPE_FILTER_ITEMS = "ABFALL_TYPE_FILTER_ITEMS"
        const val ABFALL_DISTRICT_FILTER_ITEMS = "ABFALL_DISTRICT_FILTER_ITEMS"
        const val ABFALL_NAVIGATION_TITLE = "ABFALL_NAVIGATION_TITLE"
        const val ABFALL_FILTER_BASE_URL = "ABFALL_FILTER_BASE_URL"
    }

    /**
     * The order here matters. The extras decide baseUrl and navigationTitle, and the tint goes
     * into GlobalApplication before initView parses it. initView must bind abfallRecyclerView
     * before the touch listener at the end is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abfall_main_activity)

        // DASHBOARD_ITEM is required: a missing extra cast to the non-null DashboardEntity throws,
        // so the activity cannot start without it.
        val dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        this.dashboardItem = dashboardItem
        // For microsite entries baseUrl is not taken from the dashboard item; it comes from the
        // DASHBOARD_SUB_SINGLE_ITEM extra below, when that extra exists.
        if (dashboardItem.microsite) {
            Timber.logMessage(
                "baseUrl must be from Submodule", this.javaClass.name
            )
        } else {
            baseUrl = "${dashboardItem.url}"
        }

        // Whenever a submodule extra is present its URL overrides baseUrl, whether or not the
        // dashboard item is a microsite.
        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            val submodulesEntity = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            dashboardSubSingleItem = submodulesEntity
            baseUrl = "${submodulesEntity.url}"
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:${submodulesEntity.navTitle}" + this.javaClass.name
            )
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + this.javaClass.name)
        }
        // With a microsite extra the title comes from the submodule, or stays empty if there is
        // none. Without it, the title comes from the dashboard item.
        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            val dashboardMicrositeItem =
                intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
            this.dashboardMicrositeItem = dashboardMicrositeItem
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = "${dashboardSubSingleItem!!.url}"
            }
            Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeItem.title}" + this.javaClass.name)
        } else {
            navigationTitle = this.dashboardItem!!.navTitle
            Timber.logMessage(
                "MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name
            )
        }

        // Reads the theme's action bar height; getDimensionPixelSize returns -1 if the attribute
        // is missing. recycle hands the TypedArray back to the system.
        val styledAttributes = this.theme.obtainStyledAttributes(
            intArrayOf(android.R.attr.actionBarSize)
        )
        actionBarSize = styledAttributes.getDimensionPixelSize(0, -1)
        styledAttributes.recycle()
        additionalOffset = helper.dpsToPixels(this, 50)
        // Receives the filter URLs; the same receiver is removed again in onDestroy, which keeps
        // one observer per activity instance.
        NotificationCenter.addObserver(
            this,
            NotificationType.AbfallFilterUrlPass,
            abfallFilterResponseReceiver
        )
        // HUD shown before the first page request; fetchJson dismisses it once a parsed response
        // exists.
        progressLoadingView()
        GlobalApplication.abfallTintColor = tintString()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        // First page request, offset limitStart (0) and size limitAmount (10). It is only enqueued
        // here, so the swipe layout assigned below is ready before any callback runs on the UI
        // thread.
        this.fetchJson(config.abfallkalenderUrl(baseUrl, limitStart, limitAmount))
        swipeToRefreshLayout = findViewById(R.id.abfall_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // While a filter is active, pulling down only stops the spinner after 1.5 s without
        // reloading, so the filtered list stays as it is.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                doRefresh()
            } else {
                Handler().postDelayed({
                    swipeToRefreshLayout.isRefreshing = false
                }, 1500)
            }
        }
        val recyclerItemClickListener: DashboardRecyclerItemClickListener.OnItemClickListener =
            object :
                DashboardRecyclerItemClickListener.OnItemClickListener {
                // Opens the details screen for the tapped row with the item, the dashboard item
                // and, when present, the submodule and microsite entries; the positions index
                // abfallItems directly.
                override fun onItemClick(view: View, position: Int) {
                    Timber.logMessage("toast reform", "$position. item clicked.")
                    val intent =
                        Intent(
                            this@AbfallMainActivity,
                            AbfallSingleItemDetailsActivity::class.java
                        )
                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    // If the row is the null load-more placeholder, or not Serializable, the safe
                    // cast yields null and the handler returns before starting any activity.
                    intent.putExtra("ABFALL_ITEM", abfallItems[position] as? Serializable ?: return)
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                    if (dashboardMicrositeItem != null){
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else{
                        Timber.logMessage("microsite is null", " " + this.javaClass.name)
                    }
                    startActivity(intent)

                    // This branch only writes log lines by position; it has no effect on the
                    // screen.
                    when (position) {
                        0 -> {
                        }
                        1 -> {
                            Timber.logMessage("TimberOut", "Number too lowwdqw" + (abfallItems[position]?.datum ?: ""))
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
                    System.out.print("wvdveveerv")
                }
            }
        // The touch listener turns taps and long presses on abfallRecyclerView into the two
        // callbacks above.
        abfallRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                abfallRecyclerView,
                recyclerItemClickListener
            )
        )
    }

    /**
     * Binds the views and sets their colours, the divider and the button handlers, then starts the
     * filter-option loads. It needs GlobalApplication.abfallTintColor and dashboardMicrositeItem
     * to be set already, which onCreate does before calling it.
     */
    private fun initView() {
        val toolbar = findViewById<View>(R.id.abfall_toolbar) as Toolbar
        abfallRecyclerView = findViewById(R.id.abfall_RecyclerView)
        noItemsFetchedTextView = findViewById(R.id.abfall_main_no_data_item_textView)
        filterActiveTitle = findViewById(R.id.abfall_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.abfall_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.abfall_filter_active_mode_relativeLayout)
        exportBtnRelativeLayout = findViewById(R.id.abfall_details_export_btn_relativeLayout)
        exportBtnTextTitle = findViewById(R.id.abfall_details_export_btn_textView)
        exportBtnSmallIconImageView = findViewById(R.id.abfall_details_export_icon_imageView)
        // Color.parseColor throws IllegalArgumentException for strings it cannot read, so the tint
        // must be a colour string such as a hex value with a leading hash.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.abfallTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.abfallTintColor))
        exportBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.abfallTintColor))
        scrollView = findViewById(R.id.abfall_nestedScrollView)
        abfallRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        mainConstraintLayout = findViewById(R.id.abfall_main_activity_coordinatorLayout)
        // A microsite entry's list background colour takes precedence over the app-wide list
        // background colour for all three containers.
        if (dashboardMicrositeItem != null) {
            mainConstraintLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            recyclerViewParentLinearLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            abfallRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        } else {
            mainConstraintLayout.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            abfallRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            recyclerViewParentLinearLayout.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            Timber.logMessage("microsite is null", " " + this.javaClass.name)
        }

        //listRecyclerItemDivider
        val dividerItemDecoration =
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        val dividerItemDrawable: Drawable? =
            ContextCompat.getDrawable(
                this,
                R.drawable.item_divider_shape
            )
        // The divider drawable is required: a null result from getDrawable makes the not-null
        // assertion throw.
        dividerItemDecoration.setDrawable(dividerItemDrawable!!)
        abfallRecyclerView.addItemDecoration(dividerItemDecoration)

        // Leaving filter mode shows a HUD, hides the filter bar and shows the export button. It
        // then removes the stored filter selections and date range, resets filterState and
        // filterUrlIn, and reloads the first page through doRefresh.
        clearFilterMode.setOnClickListener { view ->
            Timber.logMessage("TimberOut", "abfall clearFilterMode")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
                exportBtnViewShow()
            }
            clearFilterArray()
            sharedPreference.removeValue("ABFALL_FILTER_FROM_DATE")
            sharedPreference.removeValue("ABFALL_FILTER_TILL_DATE")
            filterState = false
            filterUrlIn = ""
            doRefresh()
        }
        // Start state: the filter bar and the export button are both hidden; fetchJson shows the
        // export button once the first page contains items.
        filterModeViewHide()
        exportBtnViewHide()
        exportTerminBtnClick()
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer).isEnabled = true
        // The search icon stays grey and disabled until the district options have been parsed, so
        // the filter screen is never opened with an empty district list.
        searchIconImageView = findViewById(R.id.abfall_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Title, colours and text size are applied after the action bar is set. The size reaches
        // the title through the toolbar's child at index 1, which must be a TextView for that cast
        // to succeed.
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
            (toolbar.getChildAt(1) as TextView).textSize = 18F
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tints only the navigation icon; SRC_ATOP paints the tint colour over the icon's own
        // opaque pixels, keeping its shape.
        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.abfallTintColor),
            PorterDuff.Mode.SRC_ATOP
        )

        // Opens the filter screen with the current type and district options, the dashboard item
        // and baseUrl, sliding it up over this screen.
        searchIconImageView.setOnClickListener { view ->
            val intent = Intent(this@AbfallMainActivity, AbfallFilterActivity::class.java)
            intent.putExtra(ABFALL_TYPE_FILTER_ITEMS, abfallTypeFilterSelectedValueItems as Serializable)
            intent.putExtra(ABFALL_DISTRICT_FILTER_ITEMS, abfallDistrictFilterSelectedValueItems as Serializable)
            intent.putExtra(ABFALL_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(ABFALL_FILTER_BASE_URL, baseUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        // The type-option load also enqueues the district-option load, so a single call here
        // starts both requests.
        this.jsonFetchAbfallTypeFilterItems()
    }

    /**
     * Precedence is submodule tint, then dashboard tint, then the AppConfig default. Since
     * onCreate sets dashboardItem before calling this, the default branch is reached only when
     * dashboardItem is null.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem != null) {
            "${dashboardSubSingleItem!!.subTintcolor}"
        } else if (dashboardItem != null) {
            "${dashboardItem!!.tintcolor}"
        } else {
            AppConfig().defaultTintColorHex
        }
    }

    /**
     * Opens the export screen with the same extras as the filter screen plus the navigation title.
     */
    private fun exportTerminBtnClick() {
        exportBtnRelativeLayout.setOnClickListener { view ->
            Timber.logMessage("exportTerminBtnClick", "click")
            val intent = Intent(this@AbfallMainActivity, AbfallExportAppointmentActivity::class.java)
            intent.putExtra(ABFALL_TYPE_FILTER_ITEMS, abfallTypeFilterSelectedValueItems as Serializable)
            intent.putExtra(ABFALL_DISTRICT_FILTER_ITEMS, abfallDistrictFilterSelectedValueItems as Serializable)
            intent.putExtra(ABFALL_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(ABFALL_FILTER_BASE_URL, baseUrl)
            intent.putExtra(ABFALL_NAVIGATION_TITLE, navigationTitle)
            startActivity(intent)
        }
    }

    /**
     * Every call creates and shows a new HUD and overwrites hud. Because the HUD is cancellable,
     * the user can close it with back while a request is still running.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**@param url Limited URL
     * */
    private fun fetchJson(url: String) {
        // Fetches one page from url and appends its items to abfallItems. It then builds a new
        // adapter over that list, attaches it and re-registers this activity for load-more. Called
        // for the first page, after the error dialog's retry, and from doRefresh when no adapter
        // exists yet.
        Logger.getLogger(AbfallMainActivity::class.java.name)
            .warning(url)
        Timber.logMessage("AbfallMainActivity", url)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
            .url(url)
            .build()
        client.newCall(request)
            .enqueue(object : Callback {
                // On a network failure the HUD stays up and the error dialog opens; its Yes
                // reloads the first page when no filter is active, and its No dismisses the HUD.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read on OkHttp's background thread. A null body skips parsing
                    // entirely, and the HUD is then not dismissed by this callback.
                    val data = response.body?.string()
                    data?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                // A body starting with "<" is treated as markup rather than JSON.
                                // The server error dialog is shown and the HUD is left as it is.
                                if (data.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@AbfallMainActivity)
                                } else {
                                    // Gson returns null for empty input; return@let then leaves
                                    // the callback without touching the list or the HUD.
                                    val abfallDataModel: AbfallDataModel? =
                                        gson.fromJson(data, AbfallDataModel::class.java)
                                    abfallDataModel
                                        ?: return@let
                                    // The list is changed only inside runOnUiThread because the
                                    // adapter built below holds the same list and reads it on the
                                    // UI thread.
                                    runOnUiThread {
                                    val size = abfallDataModel.itemsEntity.size
                                    for (index in 0 until size) {
                                        abfallItems.add(abfallDataModel.itemsEntity[index])
                                        Timber.logMessage(
                                            "TimberOut",
                                            "ejniu    " + abfallItems.size
                                        )
                                        Timber.logMessage(
                                            "TimberOut",
                                            "items in    " + abfallItems[index]!!.muelltypenEntity[0].bezeichnung
                                        )
                                    }
                                    // adapter is first assigned here. onLoadMore is reached only
                                    // through it; fetchJsonForFilter and the delayed task in
                                    // doRefresh check that it is set.
                                        // For microsite entries the adapter also receives
                                        // dashboardMicrositeItem.
                                        if (dashboardItem!!.microsite) {
                                            // Every successful call builds a fresh adapter over
                                            // the shared list and replaces the recycler's adapter.
                                            // Items appended earlier therefore stay visible after
                                            // a retry that did not clear the list first.
                                            adapter = AbfallItemsListAdapter(
                                                scrollView,
                                                abfallRecyclerView,
                                                this@AbfallMainActivity,
                                                abfallItems,
                                                dashboardItem,
                                                dashboardMicrositeItem
                                            )
                                        } else {
                                            adapter = AbfallItemsListAdapter(
                                                scrollView,
                                                abfallRecyclerView,
                                                this@AbfallMainActivity,
                                                abfallItems,
                                                dashboardItem
                                            )
                                        }
                                        abfallRecyclerView.adapter = adapter
                                        adapter.setLoadMore(this@AbfallMainActivity)
                                        // The export button is shown only when the list holds at
                                        // least one item, so an empty result offers no export.
                                        if (abfallItems.isEmpty()) {
                                            exportBtnViewHide()
                                        } else {
                                            exportBtnViewShow()
                                        }
                                    }
                                    // Dismissed once a response has been parsed, also when it held
                                    // no items; it runs right after the UI task is posted, not
                                    // after that task finishes.
                                    hud?.dismiss()
                                }
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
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


    private val abfallFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both extras are required; a missing value cast to String throws inside onReceive.
            val url = intent.getStringExtra("ABFALL_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("ABFALL_FILTER_ACTIVE_STATE") as String
            // String.toBoolean gives true only for "true" in any letter case; every other value,
            // including an empty string, turns filtering off.
            filterState = filterActiveState.toBoolean()

            Timber.logMessage("TimberOut", "urlString     " + url)
            Timber.logMessage(
                "TimberOut",
                "unlimitedUrl     " + config.unlimitedUrl(url, limitStart, limitAmount)
            )
            Timber.logMessage("TimberOut", "filterActiveState     " + filterActiveState.toBoolean())

            // An inactive flag reloads the unfiltered first page through doRefresh, behind a new
            // HUD.
            if (!filterState) {
                Timber.logMessage("thisSiahbwwwwww", "filter" + filterState)
                progressLoadingView()
                doRefresh()
            }
            Timber.logMessage("baseUrl2", baseUrl + " " + javaClass.name)

            // The URL check runs whatever the flag says. A URL equal to the unfiltered one forces
            // filterState to false. Any other URL is stored in filterUrlIn and loaded through
            // fetchJsonForFilter, which sets filterState to true even when the flag was false.
            if (url == config.abfallkalenderUrl(baseUrl)) {
                filterState = false
                Timber.logMessage("Both url are equal", "filter" + filterState)
            } else {
                Timber.logMessage("thisSiaArenotequal", "filter" + filterState)
                filterUrlIn = url
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(url, limitStart, limitAmount))
            }
            // The bar follows the final filterState: in filter mode the filter bar shows and the
            // export button hides, otherwise the reverse.
            if (filterState) {
                filterModeViewShow()
                exportBtnViewHide()
            } else {
                filterModeViewHide()
                exportBtnViewShow()
            }
        }
    }

    /**
     * Replaces the list with the results of a filter URL. The list is cleared before the request,
     * so the screen is empty until the response arrives.
     */
    private fun fetchJsonForFilter(url: String) {
        // The count is taken before clear so the adapter can be told exactly which range vanished;
        // the range is 0 when no adapter exists yet.
        val removedCount = abfallItems.size
        abfallItems.clear()
        if (::adapter.isInitialized) adapter.notifyItemRangeRemoved(0, removedCount)
        Logger.getLogger(AbfallMainActivity::class.java.name)
            .warning(url)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
            .url(url)
            .build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val data = response.body?.string()
                    data?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                // A markup body opens the server error dialog, and the list stays
                                // empty because it was cleared above.
                                if (data.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@AbfallMainActivity)
                                } else {
                                    val abfallDataModel: AbfallDataModel? =
                                        gson.fromJson(data, AbfallDataModel::class.java)
                                    abfallDataModel
                                        ?: return@let
                                    // Results are appended on the UI thread. Without an adapter
                                    // they stay in the list, and the adapter built by the next
                                    // fetchJson response shows them.
                                    runOnUiThread {
                                        val size = abfallDataModel.itemsEntity.size
                                        for (index in 0 until size) {
                                            abfallItems.add(abfallDataModel.itemsEntity[index])
                                        }
                                        // The whole list is reported as inserted from 0, which
                                        // matches the cleared list plus this response. setLoaded
                                        // is called on the adapter after the insertion.
                                        if (::adapter.isInitialized) {
                                            adapter.notifyItemRangeInserted(0, abfallItems.size)
                                            adapter.setLoaded()
                                        }
                                        // An empty result disables pull-to-refresh and shows the
                                        // no-items text; any result re-enables pull-to-refresh and
                                        // hides the text.
                                        val isLastItemEmpty =
                                            abfallDataModel.itemsEntity.isEmpty()
                                        if (isLastItemEmpty) {
                                            findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer).isEnabled =
                                                false
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                }
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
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
        // The HUD is dismissed after 2 s whether or not the response has arrived; the second
        // dismiss runs the same call again on the UI thread.
        Handler().postDelayed({
            hud?.dismiss()
            runOnUiThread {
                hud?.dismiss()
            }
        }, 2000)
    }


    /**
     * Loads the type filter options for baseUrl and appends each option's bezeichnung and id to
     * abfallTypeFilterSelectedValueItems. The list is never cleared here, so every successful call
     * adds its entries again.
     */
    private fun jsonFetchAbfallTypeFilterItems() {
        val url = config.abfallMuelltypeUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchAbfallTypeFilterItems  " + url)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
            .url(url)
            .build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val data = response.body?.string()
                    data?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                // A markup body opens the server error dialog and leaves the
                                // option list unchanged.
                                if (data.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@AbfallMainActivity)
                                } else {
                                    val typeFilterDataModel: AbfallFilterDataModel? =
                                        gson.fromJson(data, AbfallFilterDataModel::class.java)
                                    typeFilterDataModel
                                        ?: return@let
                                    // The option list is filled on OkHttp's background thread;
                                    // only the log line is posted to the UI thread.
                                    val size = typeFilterDataModel.items.size
                                    for (index in 0 until size) {
                                        abfallTypeFilterSelectedValueItems.add(
                                            AbfallTypeFilterSelectedDataModel(
                                                typeFilterDataModel.items[index].bezeichnung,
                                                typeFilterDataModel.items[index].id
                                            )
                                        )
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.abfallFilterItemsIn" + typeFilterDataModel.items[index].bezeichnung
                                        )
                                    }
                                    runOnUiThread {
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.abfallTypeFilterSelectedValueItems ${abfallTypeFilterSelectedValueItems.size}"
                                        )
                                    }
                                }
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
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

                // A network failure opens the filter variant of the error dialog, whose Yes runs
                // this method again and with it the district load.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorForFilterDialog()
                }
            })
        // The district load starts right after the type request is enqueued, not after it
        // completes, so both requests run side by side.
        this.jsonFetchAbfallDistrictFilterItems()
    }

    /**
     * Loads the district filter options for baseUrl and appends each entry's bezeichnung and id to
     * abfallDistrictFilterSelectedValueItems, again without clearing the list.
     */
    private fun jsonFetchAbfallDistrictFilterItems() {
        val url = config.abfallDistrictUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchAbfallDistrictFilterItems  " + url)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
            .url(url)
            .build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val data = response.body?.string()
                    data?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                if (data.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@AbfallMainActivity)
                                } else {
                                    val districtFilterDataModel: AbfallFilterDistrictDataModel? =
                                        gson.fromJson(
                                            data,
                                            AbfallFilterDistrictDataModel::class.java
                                        )
                                    districtFilterDataModel
                                        ?: return@let
                                    val size = districtFilterDataModel.items.size
                                    for (index in 0 until size) {
                                        abfallDistrictFilterSelectedValueItems.add(
                                            AbfallDistrictFilterSelectedDataModel(
                                                districtFilterDataModel.items[index].bezeichnung,
                                                districtFilterDataModel.items[index].id
                                            )
                                        )
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.abfallFilterItemsIn" + districtFilterDataModel.items[index].bezeichnung
                                        )
                                    }
                                    // Enabling the search icon and giving it the tint colour
                                    // depends only on this district response; the type options may
                                    // still be loading at that point.
                                    runOnUiThread {
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.abfallDistrictFilterSelectedValueItems ${abfallDistrictFilterSelectedValueItems.size}"
                                        )
                                        searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.abfallTintColor))
                                        searchIconImageView.isEnabled = true
                                    }
                                }
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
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
                    showInternetErrorForFilterDialog()
                }
            })
    }

    /**
     * Called by the adapter when more rows are needed. With more than 3 items it shows a
     * placeholder row and requests the next page after 1.5 s; with 3 items or fewer it only logs.
     */
    override fun onLoadMore(position: Int) {
        var urlPass = ""
        Timber.logMessage("TimberOut", "onLoadMore  " + abfallItems.size)
        if (abfallItems.size > 3) {
            // The item count before the placeholder is added, handed to AbfallLoadMoreCallback
            // with the response.
            val beforeCount = abfallItems.size

            abfallItems.add(null)
            // Posting the notify to the RecyclerView delays it until the current scroll or layout
            // pass ends; RecyclerView rejects adapter changes made during those passes.
            abfallRecyclerView.post {
                adapter.notifyItemInserted(abfallItems.size - 1)
            }

            mHandler.postDelayed({
                // The offset equals the number of real items, one less than the size that includes
                // the placeholder. Example: 10 items plus placeholder gives size 11, so the
                // request asks for 10 items starting at offset 10.
                val paramStartLimit = abfallItems.size - 1
                val paramEndLimit = limitAmount
                Timber.logMessage("TimberOut", "onLoadMore  " + filterState)
                // Without a filter the page comes from baseUrl; with a filter it comes from
                // filterUrlIn with the same offset and page size.
                if (!filterState) {
                    urlPass =
                        config.abfallkalenderUrl(baseUrl, paramStartLimit, limitAmount)
                } else {
                    urlPass = config.unlimitedUrl(filterUrlIn, paramStartLimit, limitAmount)
                }
                Logger.getLogger(AbfallMainActivity::class.java.name)
                    .warning("beforeCount" + beforeCount)
                Logger.getLogger(AbfallMainActivity::class.java.name)
                    .warning(urlPass)
                val request = Request.Builder()
                    .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
                    .url(urlPass)
                    .build()
                client.newCall(request)
                    .enqueue(AbfallLoadMoreCallback(this, beforeCount))
                // The placeholder is removed right after the request is enqueued, before the
                // response arrives. Example: size 11 drops index 10, leaving size 10, and
                // notifyItemRemoved(10) names the old placeholder row.
                if (abfallItems.size != 0) {
                    abfallItems.removeAt(abfallItems.size - 1)
                    adapter.notifyItemRemoved(abfallItems.size)
                    Timber.logMessage(
                        "adapterRemove",
                        "notifyItemRemoved: " + beforeCount
                    )
                }
            }, 1500)
        } else {
            Timber.logMessage("toast reform", "Max 10")
        }
        Timber.logMessage("toast reform", "Max 10")
    }


    /**@param targetY Final scrolling position for scroll animation */
    fun slowScrollTo(scrollView: LockableNestedScrollView, targetY: Int, duration: Long) {
        // Animates scrollY from its current value to targetY over duration milliseconds, applying
        // each animated value with scrollTo; the x position is always 0.
        val startScroll = scrollView.scrollY
        val scrollAnimator = ValueAnimator.ofInt(startScroll, targetY)
        scrollAnimator.duration = duration
        scrollAnimator.addUpdateListener { animation ->
            val newVal = animation.animatedValue
            scrollView.scrollTo(0, (newVal as Int))
        }
        scrollAnimator.start()
    }

    /**
     * Reloads the first page. The spinner keeps turning while the list is cleared after 2 s, and
     * then the unfiltered first page is requested.
     */
    private fun doRefresh() {
        // Resetting the flag lets the no-more-items snackbar appear again for the reloaded list.
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE
        mHandler.postDelayed({
            val removedCount = abfallItems.size
            abfallItems.clear()
            // No adapter yet means no page has ever loaded, so fetchJson is used instead; its
            // response builds the adapter.
            if (!::adapter.isInitialized) {
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.abfallkalenderUrl(baseUrl, limitStart, limitAmount))
                return@postDelayed
            }
            // The removed range is reported before the request, so the adapter never reads rows
            // that are gone from the list.
            adapter.notifyItemRangeRemoved(0, removedCount)
            val urlPass = config.abfallkalenderUrl(baseUrl, limitStart, limitAmount)
            val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion.toString())
                .url(urlPass)
                .build()
            // The response is handled by AbfallDoRefreshCallback, which receives this activity.
            client.newCall(request)
                .enqueue(AbfallDoRefreshCallback(this))
        }, 2000)
        // This separate timer dismisses the HUD after 2 s, whatever state the request is in.
        Handler().postDelayed({
            hud?.dismiss()
        }, 2000)
    }

    /**
     * Sets noMoreItemsOnceSnack and shows the configured message in a long snackbar on the
     * coordinator layout. The text is limited to one line, and NoMoreItemsSnackBarCallback is
     * attached before show.
     */
    internal fun noMoreItemsSnackBar() {
        noMoreItemsOnceSnack = true
        val text: String = mainConfig.noMoreItemSnackBarMessage
        val duration: Int = Snackbar.LENGTH_LONG
        val snackbar = Snackbar.make(mainConstraintLayout, text, duration)
            .setAction("") {

            }
        val snackBarView: android.view.View = snackbar.getView()
        val tv = snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        tv.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackBarCallback())
        snackbar.show()
    }

    /**
     * Hides the filter bar and clears its title. The clear button's height is set to 0 before both
     * views are laid out again and the bar is set to GONE.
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
     * Shows the filter bar with the configured title. layoutParams.height is in pixels, so 95 and
     * 120 are raw pixel sizes. The clear button becomes transparent in this mode, replacing the
     * tint colour set in initView.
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
     * Hides the export button by clearing its text, collapsing its height and setting it GONE.
     */
    private fun exportBtnViewHide() {
        exportBtnTextTitle.text = ""
        exportBtnTextTitle.requestLayout()
        exportBtnRelativeLayout.layoutParams.height = -10
        exportBtnRelativeLayout.requestLayout()
        exportBtnRelativeLayout.visibility = View.GONE
    }

    /**
     * Shows the export button with the configured text; its height is set to helper.dpsToPixels
     * for 50, matching additionalOffset.
     */
    private fun exportBtnViewShow() {
        exportBtnTextTitle.text = mainConfig.exportTerminTextTitle
        exportBtnTextTitle.requestLayout()
        exportBtnRelativeLayout.layoutParams.height = helper.dpsToPixels(this, 50)
        exportBtnRelativeLayout.requestLayout()
        exportBtnRelativeLayout.visibility = View.VISIBLE
    }


    /**
     * The toolbar's up action behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns early once the activity is finishing or destroyed, so a late network callback does
     * not try to show a dialog on an activity that is going away.
     */
    internal fun showInternetErrorDialog() {
        if (isFinishing || isDestroyed) return
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        fragment.show(this@AbfallMainActivity.supportFragmentManager, "yesNoAlert")
        // The listener is attached after show; Yes reloads and No dismisses the HUD.
        fragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Retry works only without a filter: it clears the list, reports the removed range
                // if an adapter exists, and fetches the first page again. With a filter active,
                // Yes only logs.
                if (!filterState) {
                    val urlPass = config.abfallkalenderUrl(baseUrl, limitStart, limitAmount)
                    val removedCount = abfallItems.size
                    abfallItems.clear()
                    if (this@AbfallMainActivity::adapter.isInitialized) {
                        adapter.notifyItemRangeRemoved(0, removedCount)
                    }
                    this@AbfallMainActivity.fetchJson(urlPass)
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
     * Variant used when loading the filter options fails. show is wrapped in try so that a failure
     * to show the dialog is only logged.
     */
    private fun showInternetErrorForFilterDialog() {
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", e.toString())
        }
        fragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Yes reloads both option lists, but only while no filter is active.
                if (!filterState) {
                    jsonFetchAbfallTypeFilterItems()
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
     * Removes the stored type and district filter selections from the default shared preferences;
     * apply writes them in the background.
     */
    private fun clearFilterArray() {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = sharedPrefs.edit()
        editor.remove("ABFALL_FILTER_MODEL_ITEMS")
        editor.remove("ABFALL_FILTER_MODEL_ITEMS_DISTRICT")
        editor.apply()
    }


    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "abfall main onPause")
    }

    /**
     * Drops pending delayed tasks, cancels every queued or running call on this client, removes
     * the stored filter selections and date range, and unregisters the filter receiver. Cancelled
     * calls then end in their onFailure callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "abfallmain onDestroy")
        mHandler.removeCallbacksAndMessages(null)
        client.dispatcher.cancelAll()
        clearFilterArray()
        // The same two keys are also removed through the SharedPreference wrapper, after
        // clearFilterArray has removed them from the default preferences.
        sharedPreference.removeValue("ABFALL_FILTER_MODEL_ITEMS")
        sharedPreference.removeValue("ABFALL_FILTER_MODEL_ITEMS_DISTRICT")
        NotificationCenter.removeObserver(this, abfallFilterResponseReceiver)
        sharedPreference.removeValue("ABFALL_FILTER_FROM_DATE")
        sharedPreference.removeValue("ABFALL_FILTER_TILL_DATE")
    }
}
