/*
 * Shows a paged list of calendar entries that it loads as JSON over HTTP, and switches to a
 * filtered list when a filter URL arrives. onCreate reads the dashboard entities from the
 * launching intent to choose the base URL, title and tint, then builds the views and requests the
 * first page and the filter options. OkHttp callbacks parse each reply with Gson and apply it on
 * the UI thread to the shared calendarItems list, followed by adapter notify calls. A
 * NotificationCenter receiver sets filterState and filterUrlIn, and these then steer load-more,
 * pull-to-refresh and the filter banner. Stored filter preferences are removed when the filter is
 * cleared and again in onDestroy.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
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
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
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
 * The activity is handed to its adapter through setLoadMore as the ILoadMore for paging. It also
 * implements the GeneralDialogFragment click callbacks, where OK retries the first page and cancel
 * dismisses the spinner.
 */
class CalendarMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {
    lateinit var calendarRecyclerView: RecyclerView
    /**
     * This view is shown when a fetch returns an empty page and hidden otherwise. Every callback
     * that sets it also toggles the swipe container's enabled flag, so the two always change
     * together.
     */
    lateinit var noItemsFetchedTextView: TextView

    /**
     * It is hidden in initView and is not touched anywhere else in this class.
     */
    private lateinit var noItemsAlertTextVIew: TextView
    private lateinit var sharedPreference: SharedPreference
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * This banner is shown while a filter is applied. filterModeViewShow and filterModeViewHide
     * size it and set its visibility.
     */
    private lateinit var activeFilterModeLayoutMain : RelativeLayout
    private lateinit var clearFilterMode : Button
    private lateinit var filterActiveTitle : TextView

    /**
     * onCreate creates this handler before any refresh can start. doRefresh posts its delayed
     * reload on it, so doRefresh must not run earlier.
     */
    private lateinit var mHandler: Handler
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * This holds only the most recently shown spinner. Each progressLoadingView call overwrites
     * it, and every dismiss in this class goes through this reference.
     */
    internal var hud : KProgressHUD? = null
    internal val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val helper = HelperDate()

    /**
     * The client allows 10 s to connect, 10 s to write and 30 s to read. It retries on connection
     * failure, and its interceptor stamps the app-version header on every call it makes.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // header() replaces any value already set under that name. The X-App-Version
                // header that each request builder also adds is therefore sent once, not twice.
                request.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(request.build())
            }
            .build()

    /**
     * This page offset is never changed in this class. The first load, every refresh and the first
     * filtered page all start at offset 0.
     */
    private var limitStart = 0
    /**
     * This is the page size sent with every calendar and filter request, including load-more
     * requests.
     */
    private var limitAmount = 10
    /**
     * It is set to true when the no-more-items snackbar is shown. It is reset to false on refresh
     * and when the filter is cleared.
     */
    internal var noMoreItemsOnceSnack = false
    /**
     * fetchJson builds a new adapter on each successful reply. doRefresh, fetchJsonForFilter and
     * onOkClicked check ::adapter.isInitialized first, but onLoadMore and the callbacks use it
     * directly.
     */
    lateinit var adapter: CalendarItemsListAdapter
    private lateinit var searchIconImageView : ImageButton
    /**
     * onCreate fills these three fields from intent extras. They are then passed on unchanged to
     * the details and filter screens.
     */
    private var dashboardSubSingleItem : SubmodulesEntity? = null
    private var dashboardItem : DashboardEntity? = null
    private var dashboardMicrositeItem : MicrositelayoutEntity? = null

    /**
     * This is true while a filter URL other than the plain calendar URL is applied. In that state
     * load-more pages through filterUrlIn, and pull-to-refresh only stops its spinner.
     */
    private var filterState = false
    /**
     * onCreate sets it from the dashboard item's url for non-microsite entries. A submodule url
     * overrides it whenever a submodule extra is present.
     */
    var baseUrl = ""

    private lateinit var mRandom: Random
    private var navigationTitle : String = ""

    /**
     * Elements are nullable because onLoadMore appends a null placeholder row while the next page
     * is requested. The list is passed to CalendarItemsListAdapter, and each change here is
     * followed by a notify call for the changed range.
     */
    var calendarItems : MutableList<CalendarItems?> = ArrayList()
    /**
     * jsonFetchCalendarFilterItems fills it with one bezeichnung/id pair per filter option and
     * appends without clearing. It is passed to the filter screen as a Serializable extra.
     */
    var calendarFilterSelectedValueItems : MutableList<CalendarFilterSelectedDataModel> = ArrayList()

    /**
     * These keys name the extras sent to the filter and details screens.
     */
    companion object {
        const val CALENDAR_FILTER_BASE_URL = "CALENDAR_FILTER_BASE_URL"
        const val CALENDAR_ITEM = "CALENDAR_ITEM"
        const val CALENDAR_FILTER_ITEMS = "CALENDAR_FILTER_ITEMS"
        const val CALENDAR_FILTER_DASHBOARD_ITEM = "CALENDAR_FILTER_DASHBOARD_ITEM"

    }

    /**
     * The intent extras are read before initView on purpose. initView reads
     * dashboardMicrositeItem, navigationTitle and the global tint set here, so reversing the order
     * would leave them unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_main_activity)

        val bundleExtraDashboard = intent.extras
        // The launching intent must carry a DashboardEntity under DASHBOARD_ITEM. A missing extras
        // bundle or a missing value throws here.
        val dashboardSingleItemMain = bundleExtraDashboard!!["DASHBOARD_ITEM"] as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", baseUrl + " " + javaClass.name)
        dashboardItem = dashboardSingleItemMain

        // For a microsite, baseUrl is not taken from the dashboard item. It comes only from the
        // submodule extra read below.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        } else {
            baseUrl = dashboardSingleItemMain.url.toString()
        }


        val bundleExtraSubModule = intent.extras
        val subModuleExtra = bundleExtraSubModule?.get("DASHBOARD_SUB_SINGLE_ITEM")
        // When a submodule extra is present, its url replaces any baseUrl set above, for microsite
        // and non-microsite items alike.
        if (subModuleExtra != null) {
            dashboardSubSingleItem = subModuleExtra as SubmodulesEntity
            baseUrl = (dashboardSubSingleItem as SubmodulesEntity).url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.url + javaClass.name)
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)

        }

        val bundleExtraMicro = intent.extras
        val micrositeExtra = bundleExtraMicro?.get("DASHBOARD_MICROSITE_ITEM")

        // With a microsite extra, the toolbar title comes from the submodule when one exists.
        // Without a microsite extra, the title comes from the dashboard item.
        if (micrositeExtra != null) {
            dashboardMicrositeItem = micrositeExtra as MicrositelayoutEntity
            if (dashboardSubSingleItem != null) {

                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = (dashboardSubSingleItem as SubmodulesEntity).url.toString()
            }
            Timber.logMessage("MicrositeItemFD", "loading: " + dashboardMicrositeItem!!.title + javaClass.name)
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)

        }

        // The observer is registered before any fetch, so a filter result can reach
        // calendarFilterResponseReceiver from the start. onDestroy removes it.
        NotificationCenter.addObserver(this, NotificationType.CalendarFilterUrlPass, calendarFilterResponseReceiver)
        Timber.logMessage("baseUrl65436555", baseUrl + " " + javaClass.name)
        // The tint must be stored globally before initView, which passes it to Color.parseColor.
        // That call throws IllegalArgumentException for text it cannot parse.
        GlobalApplication.calendarTintColor = tintString()
        // This spinner covers the first load. A successful fetchJson reply or a parse error
        // dismisses it.
        progressLoadingView()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        // The first page starts at offset limitStart (0) and holds limitAmount (10) rows.
        fetchJson(config.calendarUrl(baseUrl, limitStart, limitAmount))
        swipeToRefreshLayout = findViewById(R.id.calendar_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // With no filter, a pull reloads the first page through doRefresh. With a filter active,
        // the list is left as it is and the refresh indicator is cleared after 1500 ms.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                doRefresh()
            } else {
                val handler = Handler()
                val r = Runnable { swipeToRefreshLayout.isRefreshing = false }
                handler.postDelayed(r, 1500)
            }
        }

        // A tap opens the details screen with the tapped entry and the same dashboard, submodule
        // and microsite entities this screen received.
        val myClickListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", "$position. item clicked.")
                val intent = Intent(this@CalendarMainActivity, CalendarSingleItemDetailsActivity::class.java)
                if (dashboardSubSingleItem != null) {
                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                }
                // If the row is the null load-more placeholder, or is not Serializable, the click
                // returns here and no screen opens.
                intent.putExtra(CALENDAR_ITEM, calendarItems[position] as? Serializable ?: return)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                if (dashboardMicrositeItem != null) {
                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                } else {
                    Timber.logMessage("microsite is null", " " + javaClass.name)

                }


                startActivity(intent)

                // This branch only logs. For position 1 it logs the row's bezeichnung, or an empty
                // string when the row or its field is null.
                when (position) {
                    0 -> {}
                    1 -> {

                        val bezeichnung = calendarItems[position]?.bezeichnung ?: "";

                        Timber.logMessage("TimberOut", "Number too lowwdqw"+ bezeichnung)

                    }
                    2 -> Timber.logMessage("TimberOut", "Number too low")
                    3 -> Timber.logMessage("TimberOut", "Number correct")
                    4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                    else -> Timber.logMessage("TimberOut", "Number too high")
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }

        // The touch listener is attached after initView, because calendarRecyclerView is only
        // assigned there.
        calendarRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(this@CalendarMainActivity, calendarRecyclerView, myClickListener)
        )
    }


    /**
     * Binds the views, applies the tint and background colours, hides the filter banner, and sets
     * up the toolbar and search button. It finishes by requesting the filter options.
     */
    private fun initView() {

        val calendarMainToolBar = findViewById<Toolbar>(R.id.calendar_toolbar)
        calendarRecyclerView = findViewById(R.id.calendar_RecyclerView)
        noItemsAlertTextVIew = findViewById(R.id.calendar_no_items_alert_textView)
        noItemsFetchedTextView = findViewById(R.id.calendar_main_no_data_item_textView)
        filterActiveTitle = findViewById(R.id.calendar_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.calendar_filter_active_mode_cancel_button)


        activeFilterModeLayoutMain = findViewById(R.id.calendar_filter_active_mode_relativeLayout)
        // Color.parseColor reads the tint that onCreate stored just before calling initView.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.calendarTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.calendarTintColor))
        calendarRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)

        mainCoordinatorLayout = findViewById(R.id.calendar_main_activity_coordinatorLayout)

        // A microsite uses its own listViewBackgroundColor for both the list and the page. Other
        // entries use the global layout colour.
        if (dashboardMicrositeItem != null) {

            mainCoordinatorLayout.setBackgroundColor(Color.parseColor((dashboardMicrositeItem as MicrositelayoutEntity).listViewBackgroundColor))
            calendarRecyclerView.setBackgroundColor(Color.parseColor((dashboardMicrositeItem as MicrositelayoutEntity).listViewBackgroundColor))
        } else {
            calendarRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))

            Timber.logMessage("microsite is null", " " + javaClass.name)

        }
        val mDividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.item_divider_shape)!!)
        calendarRecyclerView.addItemDecoration(mDividerItemDecoration)

        // Clearing the filter resets the paging flag and hides the banner. It removes the stored
        // search text, dates and filter model, empties filterUrlIn, then reloads the unfiltered
        // first page.
        clearFilterMode.setOnClickListener {

            Timber.logMessage("TimberOut", "calendar clearFilterMode")
            noMoreItemsOnceSnack = false
            // A click handler already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()

            }
            clearFilterArray()
            sharedPreference.removeValue("CALENDAR_SEARCH_TEXT")
            sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
            sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")

            // filterState is reset before doRefresh, so later load-more calls page through the
            // plain calendar URL again.
            filterState = false

            filterUrlIn = ""

            doRefresh()
        }

        // The banner starts hidden. It appears only once the receiver applies a filter.
        filterModeViewHide()
        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = true
        searchIconImageView = findViewById(R.id.calendar_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search button stays grey and disabled until the filter options have loaded.
        // jsonFetchCalendarFilterItems then tints and enables it.
        searchIconImageView.isEnabled = false

        setSupportActionBar(calendarMainToolBar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(calendarMainToolBar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        calendarMainToolBar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(calendarMainToolBar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            setSupportActionBar(calendarMainToolBar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
            calendarMainToolBar.setTitleTextColor(Color.BLACK)
            calendarMainToolBar.setSubtitleTextColor(Color.BLACK)
            actionbar.title = navigationTitle
            // This assumes the toolbar's second child is its title TextView. The cast throws if
            // that child is something else.
            val textView = calendarMainToolBar.getChildAt(1) as TextView
            textView.textSize = 18f
        }
        calendarMainToolBar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        val icon = calendarMainToolBar.navigationIcon
        // The back arrow is drawn in the tint colour with SRC_ATOP.
        icon?.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor), PorterDuff.Mode.SRC_ATOP)

        // The filter screen gets the current options, the dashboard item and baseUrl. This
        // activity only applies a filter when calendarFilterResponseReceiver gets a
        // CalendarFilterUrlPass notification.
        searchIconImageView.setOnClickListener {
            val filterIntent = Intent(this, CalendarFilterActivity::class.java)
            filterIntent.putExtra(CALENDAR_FILTER_ITEMS, calendarFilterSelectedValueItems as Serializable)
            filterIntent.putExtra(CALENDAR_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            filterIntent.putExtra(CALENDAR_FILTER_BASE_URL, baseUrl)
            this@CalendarMainActivity.startActivity(filterIntent)

            //Simple slide up animation for filter activity to open
            this@CalendarMainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }

        // This request is made last, after searchIconImageView is bound, because its callback
        // changes that view.
        jsonFetchCalendarFilterItems()
    }

    /**
     * Picks the tint in this order: the submodule's subTintcolor, then the dashboard item's
     * tintcolor, then the AppConfig default.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem != null) {
            dashboardSubSingleItem!!.subTintcolor.toString()
        } else {
            if (dashboardItem != null) {
                dashboardItem!!.tintcolor.toString()
            } else {
                AppConfig().defaultTintColorHex
            }
        }
    }

    /**
     * Each call creates and shows a new cancellable spinner that dims the screen by 0.5, and
     * stores it in hud.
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
     * Appends one page to calendarItems and builds a fresh adapter over the list. It serves the
     * first load, and refreshes or retries made before any adapter exists.
     */
    private fun fetchJson(url : String) {
        Timber.logMessage("fetchJsonCalendar", " $url")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            // This runs on an OkHttp thread. The spinner stays up until the dialog's cancel path,
            // onCancelClicked, dismisses it, and OK retries through onOkClicked.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")

                val alertDialogs = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, this@CalendarMainActivity.mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    alertDialogs.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    // string() reads the whole body into memory, and it can be read only once.
                    val bodyStr = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        // A body starting with "<" is treated as a server error page rather than
                        // JSON. A dialog is shown and nothing is parsed.
                        if (bodyStr.startsWith("<")) {
                            (config as AppConfig).showCustomDialogForServerError(this@CalendarMainActivity)
                        } else {
                            // Gson returns null for an empty body. The callback then ends without
                            // touching the list.
                            val calendarDataModel = gson.fromJson(bodyStr, CalendarDataModel::class.java) ?: return
                            // The list change and the adapter creation are posted to the UI
                            // thread, because this callback runs on an OkHttp thread.
                            runOnUiThread {
                            for (i in calendarDataModel.items.indices) {
                                calendarItems.add(calendarDataModel.items[i])
                                Timber.logMessage("TimberOut", "ejniu    " + calendarItems.size)
                                Timber.logMessage("TimberOut", "items in    " + calendarItems[i]!!.autor)
                            }

                                // Microsite entries also pass their microsite entity to the
                                // adapter.
                                if (dashboardItem!!.microsite) {
                                    adapter = CalendarItemsListAdapter(calendarRecyclerView, this@CalendarMainActivity, calendarItems, dashboardItem, dashboardMicrositeItem)
                                } else {
                                adapter = CalendarItemsListAdapter(calendarRecyclerView, this@CalendarMainActivity, calendarItems, dashboardItem)

                                }
                                calendarRecyclerView.adapter = adapter
                                adapter.setLoadMore(this@CalendarMainActivity)
                                // detect if there are are no items from API
                                if (calendarDataModel.items.isEmpty()) {
                                    findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = false
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                            }
                            hud?.dismiss()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }catch (e: com.google.gson.JsonSyntaxException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }
        })
    }

    /**
     * Shows a yes/no alert with the broken-service texts. Both answers only dismiss the spinner,
     * and neither one reloads.
     */
    internal fun showInternetErrorDialog(){
        val fm = supportFragmentManager
        val frag = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo,2)
        frag.show(fm, "yesNoAlert")
        frag.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread {
                    hud?.dismiss()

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
     * Loads the filter options once, from config.calendarFilterUrl(baseUrl). They are appended on
     * the OkHttp thread, and only the search-button update is posted to the UI thread.
     */
    private fun jsonFetchCalendarFilterItems() {
        val url = config.calendarFilterUrl(baseUrl)
        Timber.logMessage("TimberOut", "jsonFetchCalendarFilterItems  $url")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val bodyStr = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        if (bodyStr.startsWith("<")) {
                            (config as AppConfig).showCustomDialogForServerError(this@CalendarMainActivity)
                        } else {
                            val calendarFilterDataModel = gson.fromJson(bodyStr, CalendarFilterDataModel::class.java)
                                    ?: return
                            for (i in calendarFilterDataModel.items.indices) {
                                // Only each option's bezeichnung and id are kept, as a
                                // CalendarFilterSelectedDataModel.
                                calendarFilterSelectedValueItems.add(CalendarFilterSelectedDataModel(calendarFilterDataModel.items[i].bezeichnung, calendarFilterDataModel.items[i].id))
                                Timber.logMessage("TimberOut", "config.calendarFilterItems" + calendarFilterDataModel.items[i].bezeichnung)

                            }

                            runOnUiThread {

                                Timber.logMessage("TimberOut", "config.calendarFilterSelectedValueItems " + calendarFilterSelectedValueItems.size)
                                // Enabling the button here means the filter screen can only be
                                // opened after the options have arrived.
                                searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
                                searchIconImageView.isEnabled = true

                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }

            // A failure shows the same broken-service dialog as fetchJson, and the search button
            // stays disabled.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val alertDialogs = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, this@CalendarMainActivity.mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    alertDialogs.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }


    /**
     * The toolbar's up action behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Both extras are required, and a missing one throws. toBoolean() yields true only for "true",
     * in any case. The final filterState depends on the URL: if it equals
     * config.calendarUrl(baseUrl), the state is false, otherwise it is true. For example, state
     * "true" with the plain URL ends with no filtered load and the banner hidden. State "false"
     * with another URL runs both doRefresh and fetchJsonForFilter and shows the banner.
     */
    private val calendarFilterResponseReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val urlString = intent.getStringExtra("CALENDAR_FILTER_URL_PASS")!!
            val filterActiveState = intent.getStringExtra("CALENDAR_FILTER_ACTIVE_STATE")
            filterState = filterActiveState!!.toBoolean()

            Timber.logMessage("TimberOut", "urlString     $urlString")
            Timber.logMessage("TimberOut", "unlimitedUrl     " + config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("TimberOut", "filterActiveState     " + filterActiveState.toBoolean())

            if (!filterState) {
                progressLoadingView()
                doRefresh()
            }

            Timber.logMessage("baseUrl2", baseUrl + " " + javaClass.name)

            if (urlString == config.calendarUrl(baseUrl)) {
                filterState = false
            } else {
                filterUrlIn = urlString
                progressLoadingView()

                filterState = true
                // The first filtered page starts at offset limitStart with limitAmount rows.
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))

            }


            if (filterState) filterModeViewShow() else filterModeViewHide()
        }
    }

    /**
     * This holds the filter URL without paging. onLoadMore adds the offset and page size to it
     * through unlimitedUrl, and the clear-filter button empties it.
     */
    private var filterUrlIn = ""

    /**
     * Clears the list and notifies the removal before the request, so old rows disappear at once.
     * The reply is appended, but no adapter is created here: if none exists yet, the items go only
     * into the list.
     */
    private fun fetchJsonForFilter(url: String) {
        val beforeCount = calendarItems.size
        calendarItems.clear()
        // beforeCount is taken before clear(). With 12 rows shown, this call is
        // notifyItemRangeRemoved(0, 12).
        if (::adapter.isInitialized) adapter.notifyItemRangeRemoved(0, beforeCount)
        Logger.getLogger(CalendarMainActivity::class.java.name).warning(url)
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val bodyStr = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        if (bodyStr.startsWith("<")) {
                            (config as AppConfig).showCustomDialogForServerError(this@CalendarMainActivity)
                        } else {
                            val calendarDataModel = gson.fromJson(bodyStr, CalendarDataModel::class.java)
                                    ?: return
                            runOnUiThread {
                                for (i in calendarDataModel.items.indices) {
                                    calendarItems.add(calendarDataModel.items[i])
                                }

                                if (::adapter.isInitialized) {
                                    // The list was emptied above, so the range 0 to size covers
                                    // the new page. With a 10-row reply, this call is
                                    // notifyItemRangeInserted(0, 10).
                                    adapter.notifyItemRangeInserted(0, calendarItems.size)
                                    adapter.setLoaded()
                                }

                                if (calendarDataModel.items.isEmpty()) {
                                    findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = false
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }catch (e: com.google.gson.JsonSyntaxException) {
                        hud?.dismiss()
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val alertDialogs = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, this@CalendarMainActivity.mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    alertDialogs.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The spinner is dismissed 2000 ms after the request is queued, whether or not the reply
        // has arrived.
        Handler().postDelayed({ hud?.dismiss()


            runOnUiThread { hud?.dismiss() }}, 2000)
    }

    /**
     * Runs only when more than 3 rows exist. It appends a null placeholder row and, 1500 ms later,
     * requests the next page at offset size-1, which leaves out the placeholder. It uses
     * filterUrlIn while filtering and baseUrl otherwise. For example, with 10 rows the placeholder
     * goes at index 10 and the request asks for offset 10, 10 rows, with beforeCount 10.
     */
    override fun onLoadMore(position: Int) {
        var url = ""
        if (calendarItems.size > 3) {
            val beforeCount = calendarItems.size
            calendarItems.add(null)
            // The insert notice is posted, so it runs after any layout or scroll pass still in
            // progress. RecyclerView rejects change notices during such a pass.
            calendarRecyclerView.post { adapter.notifyItemInserted(calendarItems.size - 1)}
            Handler().postDelayed({
                val loadStart = calendarItems.size - 1
                val limitEnd = limitAmount
                Timber.logMessage("TimberOut", "onLoadMore  $filterState")
                if (!filterState) {
                    url = config.calendarUrl(baseUrl, loadStart, limitAmount)
                } else {
                    url = config.unlimitedUrl(filterUrlIn, loadStart, limitAmount)

                }
                Logger.getLogger(CalendarMainActivity::class.java.name).warning("beforeCount$beforeCount")
                Logger.getLogger(CalendarMainActivity::class.java.name).warning(url)
                val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
                client.newCall(request).enqueue(CalendarLoadMoreCallback(this, beforeCount))

                // The placeholder row is removed right after the request is queued, not when the
                // reply arrives. notifyItemRemoved gets its former index, which is the new size.
                if (calendarItems.size != 0) {
                    calendarItems.removeAt(calendarItems.size - 1)
                    adapter.notifyItemRemoved(calendarItems.size)
                }
            }, 1500)
        } else Timber.logMessage("toast reform", "Max 10")
        Timber.logMessage("toast reform", "Max 10")
    }

    /**
     * Appends a page to the activity's list on the calling thread, then posts the notifications to
     * the UI thread. With beforeCount 10 and 10 new items, it sends notifyItemRangeInserted(10,
     * 10). Failures and JSONException are only logged.
     */
    internal class LoadMoreCallback(private val activity: CalendarMainActivity, private val beforeCount: Int) : okhttp3.Callback {
        val config = AppConfig()

        override fun onFailure(call: Call, e: IOException) {
            Timber.logMessage("LoadMore Callback", "API call failure")
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            if (body != null) {
                val bodyStr = body.string()
                val gson = GsonBuilder().create()
                try {
                    if (bodyStr.startsWith("<")) {
                        config.showCustomDialogForServerError(activity)
                    } else {
                        val calendarDataModel = gson.fromJson(bodyStr, CalendarDataModel::class.java)
                                ?: return
                        for (i in calendarDataModel.items.indices) activity.calendarItems.add(calendarDataModel.items[i])
                        activity.runOnUiThread {
                            activity.adapter.notifyItemRangeInserted(beforeCount, calendarDataModel.items.size)
                            activity.adapter.setLoaded()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                }
            }
        }
    }

    /**
     * Resets the paging flag and hides the no-data text, then reloads the first page after 2000
     * ms. Without an adapter it falls back to fetchJson, which builds one. Otherwise it clears the
     * rows, notifies the removal and queues CalendarRefreshCallback.
     */
    private fun doRefresh() {
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE
        mHandler.postDelayed({
            val beforeCount = calendarItems.size
            calendarItems.clear()
            if (!::adapter.isInitialized) {
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.calendarUrl(baseUrl, limitStart, limitAmount))
                return@postDelayed
            }
            adapter.notifyItemRangeRemoved(0, beforeCount)
            val refreshUrl = config.calendarUrl(baseUrl, limitStart, limitAmount)
            Logger.getLogger(CalendarMainActivity::class.java.name).warning(refreshUrl)
            val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(refreshUrl).build()
            client.newCall(request).enqueue(CalendarRefreshCallback(this))
        }, 2000)
        // The spinner dismissal uses the same 2000 ms delay as the reload, but runs on a separate
        // handler.
        Handler().postDelayed({ hud?.dismiss() }, 2000)
    }

    /**
     * Handles the whole reply inside runOnUiThread, reading the body included, so the list changes
     * and adapter notifications happen together on the UI thread.
     */
    internal class RefreshCallback(private val activity: CalendarMainActivity) : okhttp3.Callback {
        val config = AppConfig()

        override fun onFailure(call: Call, e: IOException) {
            Timber.logMessage("refresh callback", "API call failure")

        }

        override fun onResponse(call: Call, response: Response) {
            activity.runOnUiThread {
                val body = response.body
                if (body != null) {
                    val bodyStr = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        if (bodyStr.startsWith("<")) {
                            (config as AppConfig).showCustomDialogForServerError(activity)
                        } else {
                            val calendarDataModel = gson.fromJson(bodyStr, CalendarDataModel::class.java)
                                    ?: return@runOnUiThread
                            for (i in calendarDataModel.items.indices) activity.calendarItems.add(calendarDataModel.items[i])
                            // doRefresh cleared the list before the request, so position 0 and the
                            // full size cover the new page.
                            activity.adapter.notifyItemRangeInserted(0, activity.calendarItems.size)
                            activity.adapter.setLoaded()
                            // This applies the same empty-page rule as fetchJson to the swipe
                            // container and the no-data text.
                            if (calendarDataModel.items.isEmpty()) {
                                activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = false
                                activity.noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = true
                                activity.noItemsFetchedTextView.visibility = View.GONE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                }
            }
        }
    }

    /**
     * Sets noMoreItemsOnceSnack and shows a long snackbar with the config message limited to one
     * line. Its action has an empty label and does nothing.
     */
    private fun noMoreItemsSnackBar() {
        noMoreItemsOnceSnack = true
        val snackBar = Snackbar.make(mainCoordinatorLayout, mainConfig.noMoreItemSnackBarMessage, Snackbar.LENGTH_LONG).setAction("") {}
        val view = snackBar.view
        val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = 1
        snackBar.setCallback(NoMoreItemsSnackBarCallback())
        snackBar.show()
    }

    /**
     * The callback adds nothing beyond the base Snackbar.Callback behaviour.
     */
    internal class NoMoreItemsSnackBarCallback : Snackbar.Callback() {
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            super.onDismissed(snackbar, event)
        }
    }

    /**
     * Collapses the banner by clearing its title, setting the clear button's height to 0 and
     * shrinking the layout, then marks the layout GONE.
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
     * Shows the banner with the configured title. It replaces the tint set on the clear button in
     * initView with a transparent background. The heights are in pixels, because
     * layoutParams.height takes pixels.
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
     * The retry reloads the first page only when no filter is active. Rows already shown are
     * cleared first through doRefresh.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onOkClicked")
        if (!filterState) {
            // Without an adapter, doRefresh would also fall back to fetchJson, but only after its
            // 2000 ms delay. Calling fetchJson directly skips that wait.
            if (::adapter.isInitialized) doRefresh() else fetchJson(config.calendarUrl(baseUrl, limitStart, limitAmount))
        }
    }

    /**
     * Cancel only dismisses the spinner, leaving the list as it is.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onCancelClicked")

        runOnUiThread {
            hud?.dismiss()
        }
    }


    /**
     * Removes the stored filter model from the default shared preferences. apply() writes the
     * change to disk asynchronously.
     */
    private fun clearFilterArray() {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = mPrefs.edit()
        editor.remove("CALENDAR_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    /**
     * Any spinner still showing is dismissed 2000 ms after the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        Handler().postDelayed({ hud?.dismiss() }, 2000)

        Timber.logMessage("TimberOut", "calendar main onPause")

    }

    /**
     * Drops every stored filter value, through both the default preferences and the
     * SharedPreference wrapper, so filter choices do not outlive this screen. It also unregisters
     * the filter receiver so later broadcasts no longer reach this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "calendar main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("CALENDAR_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, calendarFilterResponseReceiver)
        sharedPreference.removeValue("CALENDAR_SEARCH_TEXT")
        sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
        sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")


    }
}
