/*
 * Shows the list of services for a dashboard entry. On create it works out an alphabets URL from
 * the intent's dashboard, submodule and microsite entities, fetches the letters, saves the URL of
 * the "A" letter as serviceUrlSave and loads that letter's first page; that first load creates the
 * adapter. After that, the list is reloaded by swipe refresh, by a letter picked in
 * AlphabetMainActivity, or by a filter URL from ServiceFilterMainActivity, with letters and
 * filters arriving through two NotificationCenter receivers. onLoadMore appends further pages.
 * Every load uses the same OkHttpClient and the one serviceObjectModel list behind the adapter.
 * filterState and filterUrlIn decide whether refresh and paging use the letter URL or the filter
 * URL.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.ServicesItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabelDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabetItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceItems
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

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements ILoadMore because jsonServices registers this activity with adapter.setLoadMore, so
 * the adapter can ask for the next page. It also receives the OK and cancel clicks of the
 * GeneralDialogFragment that every loader shows on a network failure.
 */
class ServicesMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Keys for the intent extras this screen reads from its launcher and passes on to the detail,
     * alphabet and filter screens.
     */
    companion object {
        /**
         * Carries a tapped row's urlDetails to ServiceDetailsMainActivity.
         */
        const val SERVICES_SINGLE_ITEM_URL = "SERVICES_SINGLE_ITEM_URL"
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        /**
         * Carries alphabetObjectItems to AlphabetMainActivity, and is sent only when that list is
         * not empty.
         */
        const val SERVICE_ALPHABET_ITEM = "SERVICE_ALPHABET_ITEM"
        /**
         * SERVICE_FILTER_BASE_URL and SERVICE_FILTER_DASHBOARD_ITEM carry the current letter URL
         * and the dashboard entity to ServiceFilterMainActivity.
         */
        const val SERVICE_FILTER_BASE_URL = "SERVICE_FILTER_BASE_URL"
        const val SERVICE_FILTER_DASHBOARD_ITEM = "SERVICE_FILTER_DASHBOARD_ITEM"
        const val SERVICE_FILTER_ITEMS = "SERVICE_FILTER_ITEMS"
    }

    /**
     * True while a filter URL drives the list. Swipe refresh and onLoadMore then page filterUrlIn
     * through config.unlimitedUrl instead of serviceUrlSave. It is set by
     * serviceFilterResponseReceiver and cleared by the clear-filter button.
     */
    private var filterState = false
    /**
     * Nothing in this class changes this value, so every first-page request (start, refresh,
     * letter choice and filter) starts at offset 0.
     */
    private var limitStart: Int = 0
    internal val mainConfig: MainConfig = MainConfig()
    private lateinit var noItemsFetchedTextView: TextView
    internal val config: AppConfig = AppConfig()
    private lateinit var sharedPreference: SharedPreference
    private var mRandom: Random? = null
    private val helper = HelperDate()
    private var mRunnable: Runnable? = null
    private var mHandler: Handler? = null
    private lateinit var alphabetSelectLayoutMain: RelativeLayout
    private lateinit var alphabetButtonLayoutMain: LinearLayout
    private lateinit var alphabetButtonOvalLayoutMain: LinearLayout
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * The three entities from the launch intent. dashboardItem is required. The submodule and
     * microsite entities are optional, and when present they change the URL, the title and the
     * colours.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private lateinit var searchIconImageView: ImageButton
    private lateinit var clearFilterMode: Button
    /**
     * The most recent progress spinner. progressLoadingView replaces this reference on every call,
     * so each later dismiss reaches only the newest spinner.
     */
    private var hud: KProgressHUD? = null
    /**
     * Connect and write time out after 10 s and reads after 30 s. Connection failures are retried.
     * The interceptor sets X-App-Version, once, on every request made with this client.
     */
    private val client =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                    .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).addInterceptor { chain ->
                        val originalRequest = chain.request()
                        val requestBuilder = originalRequest.newBuilder()
                        requestBuilder.header("X-App-Version", MainConfig().appFrameVersion)
                        val request = requestBuilder.build()
                        chain.proceed(request)
                    }.build()
    /**
     * Main-looper handler that delays the swipe refresh when no filter is active.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Page size for load-more requests. onCreate derives the first-page size from it: 10 + 5 = 15.
     */
    private var limitAmount = 10
    /**
     * Letters from the alphabet endpoint, appended by jsonAlphabets and handed to the letter
     * picker.
     */
    var alphabetObjectItems = mutableListOf<AlphabetItems?>()
    /**
     * The list behind the adapter, passed to it by reference in jsonServices. Each loader clears
     * it or appends to it and then notifies the adapter. A null entry is the load-more placeholder
     * row.
     */
    var serviceObjectModel = mutableListOf<ServiceItems?>()
    /**
     * Alphabets endpoint set in onCreate. It stays empty for a microsite dashboard that has no
     * submodule.
     */
    var mainAlphabetsUrl = ""
    /**
     * URL of the current letter. It is set from the "A" entry at start and from each picked
     * letter, and it is the base for refresh, paging and the filter screen.
     */
    var serviceUrlSave = ""
    /**
     * Filter URL last applied. It is reset to empty when the filter is cleared.
     */
    private var filterUrlIn = ""
    private var navigationTitle = ""
    private lateinit var filterActiveTitle: TextView
    /**
     * Row count for first pages. onCreate overwrites it with limitAmount + 5.
     */
    var limitFirstCall = 15
    internal var noMoreItemsOnceSnack = false
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    lateinit var adapter: ServicesItemsListAdapter
    lateinit var noItemsAlertTextVIew: TextView
    lateinit var alphabetSelectTitleTextVIew: TextView


    /**
     * Reads the launch entities, chooses the alphabets URL and the title, registers both
     * receivers, builds the views, then starts the chain that loads the alphabets and then the "A"
     * letter's first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.services_main_activity)
        // Precondition: the intent must carry a DashboardEntity under DASHBOARD_ITEM. The cast is
        // to a non-null type and throws when the extra is absent.
        dashboardItem = intent.extras?.get(DASHBOARD_ITEM) as DashboardEntity
        // For a microsite dashboard no alphabets URL is built here; only a submodule further down
        // can supply one.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        } else {
            mainAlphabetsUrl = config.serviceAlphabetsUrl(dashboardItem!!.url.toString())
        }

        Timber.logMessage("DASHBOARD_ITEM", mainAlphabetsUrl.toString())

        // A submodule, when present, replaces the dashboard's URL as the source of the alphabets
        // URL. intent.extras!! requires the intent to have extras, which the DASHBOARD_ITEM read
        // above already needs.
        if (intent.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            val extras = intent.extras
            dashboardSubSingleItem = extras!!["DASHBOARD_SUB_SINGLE_ITEM"] as SubmodulesEntity
            mainAlphabetsUrl = config.serviceAlphabetsUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:$mainAlphabetsUrl")
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name)
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }

        // With a microsite entry, the title and URL come from the submodule when one is given;
        // with a microsite but no submodule the title stays empty. Without a microsite entry the
        // title is the dashboard's navTitle, which must be non-null.
        if (intent.extras!!.get(DASHBOARD_MICROSITE_ITEM) != null) {
            val extras = intent.extras
            dashboardMicrositeItem = extras!![DASHBOARD_MICROSITE_ITEM] as MicrositelayoutEntity
            if(dashboardSubSingleItem != null){
                navigationTitle = dashboardSubSingleItem!!.navTitle!!
                mainAlphabetsUrl = config.serviceAlphabetsUrl(dashboardSubSingleItem!!.url!!)
            }

            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", mainAlphabetsUrl.toString())
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem!!.title + javaClass.name)
        } else {
            navigationTitle = dashboardItem!!.navTitle!!
            Timber.logMessage("dashMicrositeIsNull", javaClass.name)
        }

        // Example: limitAmount 10 gives limitFirstCall 15, the row count for every first page.
        limitFirstCall = limitAmount + 5
        Timber.logMessage("baseUrl", mainAlphabetsUrl + " " + javaClass.name)
        val context: Context = this
        // Both receivers must be registered before the picker or filter screen can broadcast a
        // result; onDestroy removes them.
        NotificationCenter.addObserver(context, NotificationType.AlphabetSelectUrlPass, alphabetSelectResponseReceiver)
        NotificationCenter.addObserver(context, NotificationType.ServiceFilterUrlPass, serviceFilterResponseReceiver)
        // Shown before any request. jsonServices dismisses it once the first list arrives; the
        // failure branch below dismisses it if the chain stops early.
        progressLoadingView()
        // Must be stored before initView, which parses GlobalApplication.servicesTintColor for
        // several backgrounds. The submodule tint takes precedence over the dashboard tint.
        GlobalApplication.servicesTintColor = tintString()
        initView()
        // Must exist before a clear-filter click or onDestroy, both of which remove keys through
        // it.
        sharedPreference = SharedPreference(context)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())

        // Start chain. The alphabets response yields the "A" letter URL, which becomes
        // serviceUrlSave. Its first page (offset limitStart, count limitFirstCall) is then loaded
        // with jsonServices, which creates the adapter.
        jsonAlphabets(mainAlphabetsUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)
                // Saving the URL here makes the "A" letter the base for refresh, paging and the
                // filter screen until another letter is picked.
                serviceUrlSave = data
                val urlStart = config.serviceLimitUrl(serviceUrlSave, limitStart, limitFirstCall)
                Timber.logMessage("serviceUrlSaurlStart", urlStart.toString())
                jsonServices(urlStart, false)
            }

            // Reached on a network failure, an HTML body, an IllegalStateException or a missing
            // "A" letter. Only the spinner is closed, and no list is loaded, so the adapter stays
            // unassigned until a refresh or a letter choice loads one through jsonServices.
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message.toString())
                hud?.dismiss()
            }
        })

        swipeToRefreshLayout = findViewById(R.id.services_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener {
            // Without a filter, doRefresh runs 3500 ms after the pull, posted on the main looper.
            if (!filterState) {
                val mRunnable = Runnable { doRefresh() }
                handler.postDelayed(mRunnable, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            } else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn.toString())
                fetchJsonForFilter(config.unlimitedUrl(filterUrlIn, limitStart, limitFirstCall))
                Handler().postDelayed({ swipeToRefreshLayout.isRefreshing = false }, 1700)
            }
        }

        // Taps are caught by a touch listener on the RecyclerView, not by the adapter. The
        // position is used directly as an index into serviceObjectModel.
        findViewById<RecyclerView>(R.id.servicesRecyclerView).addOnItemTouchListener(DashboardRecyclerItemClickListener(context, findViewById<RecyclerView>(R.id.servicesRecyclerView),
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The row must be a real item; the !! on the next line requires it to be
                        // non-null.
                        val items = serviceObjectModel[position]
                        Timber.logMessage("toast reform", "$position. item clicked. " + items!!.urlDetails)
                        // The detail screen receives the row's urlDetails, the services title from
                        // MainConfig, and the same dashboard, submodule and microsite entities
                        // that this screen received.
                        val intent = Intent(this@ServicesMainActivity, ServiceDetailsMainActivity::class.java)
                        intent.putExtra(SERVICES_SINGLE_ITEM_URL, items.urlDetails as String)
                        val titleServices = mainConfig.titleServices
                        intent.putExtra("NAVIGATION_TITLE", titleServices)

                        if (dashboardSubSingleItem != null) {
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                        }
                        intent.putExtra(DASHBOARD_ITEM, dashboardItem as Serializable)
                        if (dashboardMicrositeItem != null) {
                            intent.putExtra(DASHBOARD_MICROSITE_ITEM, dashboardMicrositeItem as Serializable)
                        } else {
                            Timber.logMessage("microsite is null", " " + javaClass.name)
                        }
                        startActivity(intent)

                        // Only logs. The detail screen has already been started whatever the
                        // position.
                        when (position) {
                            0 -> {}
                            1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                            2 -> Timber.logMessage("TimberOut", "Number too low")
                            3 -> Timber.logMessage("TimberOut", "Number correct")
                            4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                            else -> Timber.logMessage("TimberOut", "Number too high")
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                        print("wvdveveerv")
                    }
                }))
    }

    /**
     * Tint precedence: the submodule's subTintcolor, then the dashboard's tintcolor, then
     * AppConfig's default hex. Each value becomes a string here, and initView later parses it as a
     * colour.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem != null) {
            dashboardSubSingleItem!!.subTintcolor.toString()
        } else if (dashboardItem != null) {
            dashboardItem!!.tintcolor.toString()
        } else {
            AppConfig().defaultTintColorHex
        }
    }

    /**
     * Replaces the list with a picked letter's first page. It clears the rows, tells the adapter
     * the old range is gone, then fetches the page and inserts its rows on the UI thread.
     */
    private fun jsonSelectAlphabet(selectUrl: String) {
        Timber.logMessage("jsonSelectAlphabet Iohhh", " I am called")
        progressLoadingView()
        noItemsFetchedTextView.visibility = View.GONE
        Timber.logMessage("jsonSelectAlphabetBefore", serviceUrlSave.toString())
        // The size is taken before clearing so the removal notice covers every old row. Example:
        // 15 rows gives notifyItemRangeRemoved(0, 15).
        val size = serviceObjectModel.size
        serviceObjectModel.clear()
        // Before the first list has arrived there is no adapter yet: the letter's list is loaded as
        // the first one, which builds it.
        if (!::adapter.isInitialized) {
            jsonServices(selectUrl, false)
            return
        }
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("jsonSelectAlphabetAfter", selectUrl.toString())
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(selectUrl).build()
        client.newCall(request).enqueue(object : Callback {
            // On a network failure the network dialog is shown and the list stays empty.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                // Showing a fragment can throw, for instance once the activity's state has been
                // saved. The exception is caught and logged instead of reaching the OkHttp thread.
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (ise: Exception) {
                    ise.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // A null body ends the callback with no change to the UI.
                response.body?.string()?.let { responseToString ->
                    GsonBuilder().create()?.also { gson ->
                        try {
                            when {
                                // A body starting with "<" is treated as an HTML error page rather
                                // than JSON. The server-error dialog is shown and nothing is
                                // parsed.
                                responseToString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesMainActivity)
                                }
                                else -> {
                                    // Rows are added and announced together on the UI thread. The
                                    // insert starts at 0 with the full size because the list was
                                    // emptied above; for example, 12 rows gives
                                    // notifyItemRangeInserted(0, 12).
                                    gson.fromJson(responseToString, ServiceDataModel::class.java)?.also {
                                        runOnUiThread {
                                            for (i in 0 until it.items.size) {
                                                serviceObjectModel.add(it.items[i])
                                                Timber.logMessage("dorefresh", it.items[i].toString())
                                            }
                                            adapter.notifyItemRangeInserted(0, serviceObjectModel.size)
                                            adapter.setLoaded()
                                            swipeToRefreshLayout.isRefreshing = false
                                            // An empty page shows the no-data text. A non-empty
                                            // one turns swipe refresh back on, which
                                            // fetchJsonForFilter turns off after an empty filter
                                            // result.
                                            if (it.items.isEmpty()) {
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                        }
                                    } ?: return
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
                    } ?: return
                } ?: return

            }
        })
        // The spinner is dismissed 700 ms after the request is enqueued, whether or not it has
        // answered.
        Handler().postDelayed({ hud?.dismiss() }, 700)
    }

    /**
     * Reloads the current letter's first page from serviceUrlSave. It runs after a swipe refresh
     * without a filter, after the clear-filter button, and after a filter broadcast whose flag is
     * false.
     */
    private fun doRefresh() {

        Timber.logMessage("doRefrService", " IAmCAlled")
        this.noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE
        val size = serviceObjectModel.size
        serviceObjectModel.clear()
        // The URL is built by config.serviceLimitUrl from serviceUrlSave, offset limitStart (0)
        // and count limitFirstCall (15).
        val urlStart = config.serviceLimitUrl(serviceUrlSave, limitStart, limitFirstCall)
        // Before the first list has arrived (or after it failed) there is no adapter yet: once the
        // letter's URL is known, its first page is loaded as the first list, which builds it.
        if (!::adapter.isInitialized) {
            swipeToRefreshLayout.isRefreshing = false
            if (serviceUrlSave.isNotEmpty()) jsonServices(urlStart, false)
            hud?.dismiss()
            return
        }
        // Uses the same remove-then-insert pattern as jsonSelectAlphabet, with the size captured
        // before clear().
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("urlStart " + urlStart, " " + javaClass.name)
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(urlStart).build()

        client.newCall(request).enqueue(object : Callback {
            // A failed refresh leaves the list empty and shows the network dialog.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (ise: Exception) {
                    ise.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let { responseToString ->
                    GsonBuilder().create()?.also { gson ->
                        try {

                            when {
                                responseToString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesMainActivity)
                                }
                                else -> {
                                    // On success the rows go back in on the UI thread and the
                                    // swipe indicator is stopped there.
                                    gson.fromJson(responseToString, ServiceDataModel::class.java)?.also {
                                        runOnUiThread {
                                            for (i in 0 until it.items.size) {
                                                serviceObjectModel.add(it.items[i])
                                                Timber.logMessage("dorefresh", it.items[i].toString())
                                            }
                                            adapter.notifyItemRangeInserted(0, serviceObjectModel.size)
                                            adapter.setLoaded()
                                            swipeToRefreshLayout.isRefreshing = false
                                            if (it.items.isEmpty()) {
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                        }
                                    } ?: return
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
                    } ?: return
                } ?: return

            }
        })
        // The spinner is dismissed as soon as the request is enqueued, without waiting for the
        // answer. Each of the five passes also logs its index.
        for (j in 0..4) {
            Timber.logMessage("TimberOut", "Iteration $j")
            hud?.dismiss()
        }
    }

    /**
     * The toolbar's up arrow acts as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * Creates and shows a new cancellable, dimmed spinner and stores it in hud.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(.5f).show()
    }

    /**
     * Replaces the list with a filter URL's results. Unlike the other loaders, it notifies the
     * adapter before any request, and it turns swipe refresh off when the filter returns nothing.
     */
    private fun fetchJsonForFilter(url: String) {
        val size = serviceObjectModel.size
        serviceObjectModel.clear()
        // Precondition: jsonServices must already have assigned the adapter, since this notifies
        // it before the request is made.
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("urlfetchJFilte", url.toString())
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                    // Only this failure path closes the spinner at once; the other paths rely on
                    // the delayed dismiss below.
                    hud?.dismiss()
                } catch (ise: Exception) {
                    ise.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let { responseToString ->
                    GsonBuilder().create()?.also { gson ->
                        try {
                            when {
                                responseToString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesMainActivity)
                                }
                                else -> {
                                    gson.fromJson(responseToString, ServiceDataModel::class.java)?.also {
                                        runOnUiThread {
                                            for (i in 0 until it.items.size) {
                                                serviceObjectModel.add(it.items[i])
                                                Timber.logMessage("dorefresh", it.items[i].toString())
                                            }
                                            adapter.notifyItemRangeInserted(0, serviceObjectModel.size)
                                            adapter.setLoaded()
                                            // For an empty filter result, swipe refresh is turned
                                            // off and the no-data text shown. A later non-empty
                                            // result from any loader turns refresh back on.
                                            if (it.items.isEmpty()) {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = false
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                            swipeToRefreshLayout.isRefreshing = false
                                        }
                                    } ?: return
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    } ?: return
                } ?: return

            }
        })
        // The spinner is closed 2 s after the request, once directly and once more through
        // runOnUiThread.
        Handler().postDelayed({
            hud?.dismiss()
            runOnUiThread {
                hud?.dismiss()
            }
        }, 2000)
    }


    /**
     * The adapter calls this to append the next page. With three rows or fewer nothing is
     * requested and only the refresh indicator is stopped. The position argument is not read.
     */
    override fun onLoadMore(position: Int) {
        var urlAppend: String? = ""
        // Example: with 15 rows, a null placeholder becomes row 15. After 800 ms the next
        // limitAmount (10) rows are requested from offset 15.
        if (serviceObjectModel.size > 3) {
            Timber.logMessage("onLoadMoreee", "onLoadMoreCalled")
            val countBefore = serviceObjectModel.size
            serviceObjectModel.add(null)
            // The notification is posted to the RecyclerView so it runs after the view's current
            // pass rather than inside it.
            findViewById<RecyclerView>(R.id.servicesRecyclerView).post { adapter.notifyItemInserted(serviceObjectModel.size - 1) }
            //load more
            Handler().postDelayed({
                // Taken while the placeholder is still in the list, so size - 1 equals the number
                // of real rows, which is the next offset.
                val startPosition = serviceObjectModel.size - 1
                val limit = limitAmount
                // Paging follows the active source: the saved letter URL, or the filter URL with
                // the same page size.
                if (!filterState) {
                    urlAppend = serviceUrlSave?.let { config.serviceLimitUrl(serviceUrlSave, startPosition, limit) }
                } else {
                    Timber.logMessage("onLoadMoeeFilter", "filterActiv")
                    urlAppend = config.unlimitedUrl(filterUrlIn, startPosition, limitAmount)
                }
                Timber.logMessage("onLoadMoreee", "beforeCount$countBefore")
                Timber.logMessage("onLoaUrldd", urlAppend.toString())

                val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(urlAppend!!).build()
                client.newCall(request).enqueue(OnLoadMoreCallback(this@ServicesMainActivity, countBefore))
                // The placeholder is removed as soon as the request is enqueued, not when it
                // answers. OnLoadMoreCallback gets countBefore, the row count taken before the
                // placeholder was added.
                if (serviceObjectModel.size != 0) {
                    serviceObjectModel.removeAt(serviceObjectModel.size - 1)
                    adapter.notifyItemRemoved(serviceObjectModel.size)
                }
            }, 800)

        } else {
            swipeToRefreshLayout.isRefreshing = false
            Timber.logMessage("NoMoreCaee", "serviceItemsLessThan9")
        }
        // The spinner is closed 2 s after every call, including calls with three rows or fewer.
        Handler().postDelayed({
            hud?.dismiss()
            runOnUiThread {
                hud?.dismiss()
            }
        }, 2000)
    }

    /**
     * Binds the views and colours them from the stored tint and from the microsite or global list
     * colours. It wires the letter, clear-filter and search buttons and sets up the toolbar and
     * RecyclerView. GlobalApplication.servicesTintColor must already hold a colour that
     * Color.parseColor accepts, since parseColor throws on anything else.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.services_toolbar)
        noItemsAlertTextVIew = findViewById(R.id.services_no_items_alert_textView)
        filterActiveTitle = findViewById(R.id.services_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById(R.id.services_main_no_data_item_textView)
        clearFilterMode = findViewById(R.id.services_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.services_filter_active_mode_relativeLayout)
        alphabetSelectLayoutMain = findViewById(R.id.services_active_alphabet_title_relativeLayout)
        alphabetButtonLayoutMain = findViewById(R.id.services_main_alphabet_linearLayout)
        alphabetButtonOvalLayoutMain = findViewById(R.id.services_main_alphabet_oval_linearLayout)
        alphabetSelectTitleTextVIew = findViewById(R.id.services_active_alphabet_title_textView)
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.servicesTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.servicesTintColor))
        // The backgrounds are reset to transparent (0) before the microsite or global colour is
        // applied below.
        alphabetSelectLayoutMain.setBackgroundColor(0)
        alphabetSelectTitleTextVIew.setBackgroundColor(0)

        // Microsite colours take precedence over the global layout colours, both for the letter
        // bar here and for the main layout further down.
        if (this.dashboardMicrositeItem != null) {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))

        } else {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }

        if (this.dashboardMicrositeItem != null) {
            Timber.logMessage("testListSec", "listSectionTextColor " + dashboardMicrositeItem!!.listSectionTextColor)
            // The section text colour goes through ColorConfig().isValidColorHex before it is
            // parsed.
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
        } else {
            Timber.logMessage("ListSecNotF", "NotFoundListCo " + GlobalApplication.listSectionTextColorLayout)
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
        }

        // Both letter buttons' background drawables are tinted with the services tint, and both
        // open the letter picker.
        val drawable = alphabetButtonLayoutMain.background
        DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.servicesTintColor))
        val drawableTwo = alphabetButtonOvalLayoutMain.background
        DrawableCompat.setTint(drawableTwo, Color.parseColor(GlobalApplication.servicesTintColor))
        alphabetButtonLayoutMain.setOnClickListener { openAlphabetActivity() }
        alphabetButtonOvalLayoutMain.setOnClickListener { openAlphabetActivity() }
        // Clearing the filter shows a spinner and hides the filter bar on the UI thread, removes
        // the saved search text and checkbox, and resets filterState and filterUrlIn. The reset is
        // needed so that later swipe refreshes and paging use serviceUrlSave again; doRefresh then
        // reloads the letter list.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("SERVICE_SEARCH_TEXT")
            sharedPreference.removeValue("SERVICE_FILTER_CHECKBOX")
            this.filterState = false
            this.filterUrlIn = ""
            doRefresh()
        }
        // The screen starts in the unfiltered layout, with the letter controls visible.
        filterModeViewHide()
        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
        searchIconImageView = findViewById(R.id.services_toolbar_search_imageView)
        // Search stays grey and disabled until jsonServices has created the adapter, so the filter
        // screen, and with it fetchJsonForFilter, cannot be reached before then.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The title chosen in onCreate: the submodule's or the dashboard's navTitle, or empty.
            title = navigationTitle
            // The title view is taken as the toolbar's second child, and the cast requires that
            // child to be a TextView.
            val titleTextView = toolbar.getChildAt(1) as TextView
            titleTextView.textSize = 18F
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The back arrow is tinted with the services tint.
        toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor), PorterDuff.Mode.SRC_ATOP)
        // The adapter is lateinit and is only assigned in jsonServices once the first page
        // arrives. Without it, refresh and alphabet selection load their list through
        // jsonServices; filtering and load-more are only reachable once it is there.
        findViewById<RecyclerView>(R.id.servicesRecyclerView).layoutManager = NewsCustomLinearLayoutManager(this@ServicesMainActivity)
        // The main layout and the list share the microsite or global background; the RecyclerView
        // itself is transparent.
        mainCoordinatorLayout = findViewById(R.id.services_activity_constrain_layout)

        if (this.dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            findViewById<RecyclerView>(R.id.servicesRecyclerView).setBackgroundColor(0)
        } else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            findViewById<RecyclerView>(R.id.servicesRecyclerView).setBackgroundColor(0)
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }

        // Rows are separated by the item_divider_shape drawable.
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!)
        findViewById<RecyclerView>(R.id.servicesRecyclerView).addItemDecoration(itemDecorator)
        findViewById<RecyclerView>(R.id.servicesRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.servicesRecyclerView).setHasFixedSize(true)
        // Up to 50 row views that have left the screen are kept and reused without being bound
        // again.
        findViewById<RecyclerView>(R.id.servicesRecyclerView).setItemViewCacheSize(50)
        // Opens the filter screen with the dashboard and the current letter URL.
        // serviceFilterResponseReceiver compares any URL it receives against that same
        // serviceUrlSave.
        searchIconImageView.setOnClickListener {
            Timber.logMessage("sImageIconSaeeve", serviceUrlSave.toString())
            val intent = Intent(this, ServiceFilterMainActivity::class.java)
            intent.putExtra(SERVICE_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(SERVICE_FILTER_BASE_URL, serviceUrlSave)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }

    }

    /**
     * Opens the letter picker only once letters have loaded; before that a tap only logs.
     */
    private fun openAlphabetActivity() {
        Timber.logMessage("openAlphabetActivity", "$")
        if (alphabetObjectItems.size != 0) {
            val intent = Intent(this@ServicesMainActivity, AlphabetMainActivity::class.java)
            intent.putExtra(SERVICE_ALPHABET_ITEM, alphabetObjectItems as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        } else {
            Timber.logMessage("alphabetObjectItemsIsZero", " " + javaClass.name)
        }
    }

    /**
     * Handles a picked letter. It shows the letter in the title bar, makes its URL the new
     * serviceUrlSave and replaces the list with its first limitFirstCall rows. Both extras must be
     * present, since the casts to String throw on null.
     */
    private val alphabetSelectResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val alphabetSelect = intent.getStringExtra("ALPHABET_SELECT_ITEM") as String
            val urlString = intent.getStringExtra("ALPHABET_SELECT_URL") as String
            Timber.logMessage("urlString", urlString.toString())
            // Saved before the load so that refresh, paging and the filter screen use the new
            // letter from now on.
            serviceUrlSave = urlString
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("alphabetSelect ", alphabetSelect.toString())
            alphabetSelectTitleTextVIew.text = alphabetSelect
            jsonSelectAlphabet(config.unlimitedUrl(urlString, limitStart, limitFirstCall))
        }
    }


    /**
     * Handles a filter result. It reads the URL and the active flag, reloads the letter list or
     * applies the filter URL, and then shows or hides the filter bar to match filterState.
     */
    private val serviceFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("SERVICE_FILTER_URL_PASS") as String
            val filterStateString = intent.getStringExtra("SERVICE_FILTER_ACTIVE_STATE") as String
            // The flag is parsed from text: only "true", in any letter case, gives true.
            this@ServicesMainActivity.filterState = java.lang.Boolean.parseBoolean(filterStateString)
            Timber.logMessage("urlString", urlString.toString())
            Timber.logMessage("serviceUrlSave23", serviceUrlSave.toString())
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("filterActiveState ", this@ServicesMainActivity.filterState.toString())
            // When the flag is false the letter list is reloaded first, with its own spinner.
            if (!filterState) {
                Timber.logMessage("ProgressLodi ", "Called23")
                progressLoadingView()
                doRefresh()
            }
            // A URL equal to serviceUrlSave means no filter is in effect, so filterState is forced
            // false whatever the flag said. Example: flag "true" with the letter's own URL fetches
            // nothing and hides the bar.
            if (urlString == serviceUrlSave) {
                Timber.logMessage("NoChangeUrl ", java.lang.Boolean.parseBoolean(filterStateString).toString())
                filterState = false
            } else {
                Timber.logMessage("ProgressLodi ", "Called24322")
                this@ServicesMainActivity.filterUrlIn = urlString
                progressLoadingView()
                this@ServicesMainActivity.filterState = true
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitFirstCall))
            }
            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }
        }

    }

    /**
     * Hides the filter bar (empty title, zero-height button, collapsed and GONE layout) and shows
     * the letter controls. The list's bottom margin is restored from the dimension resource.
     */
    private fun filterModeViewHide() {

        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
        alphabetButtonLayoutMain.visibility = View.VISIBLE
        alphabetButtonOvalLayoutMain.visibility = View.VISIBLE
        alphabetSelectLayoutMain.visibility = View.VISIBLE
        // The view is looked up again here because initView calls this method before onCreate
        // assigns swipeToRefreshLayout, and the lateinit property would not be set yet.
        swipeToRefreshLayout = findViewById(R.id.services_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin)
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shows the filter bar with MainConfig's filter title and hides the letter controls. The
     * list's bottom margin is set to 0. The heights 95 and 120 are in pixels, since that is the
     * unit of layoutParams.height.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(0)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        alphabetButtonLayoutMain.visibility = View.GONE
        alphabetButtonOvalLayoutMain.visibility = View.GONE
        alphabetSelectLayoutMain.visibility = View.GONE
        swipeToRefreshLayout = findViewById(R.id.services_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Retry dialog, shown when a response cannot be parsed. Both of its buttons only close the
     * spinner on the UI thread.
     */
    internal fun showInternetErrorDialog() {
        val dialog = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            // A failure to show the dialog is caught and logged; the click listener is still
            // attached afterwards.
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
     * Loads a page, appends it to serviceObjectModel and creates a new adapter over that list.
     * This is the only place adapter is assigned, and fetchJsonForFilter and onLoadMore depend on
     * that. The loadMore argument is not read.
     */
    fun jsonServices(servicesUrl: String, loadMore: Boolean) {
        Timber.logMessage("jsonServices", "jsonServicesCalled")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(servicesUrl).build()
        client.newCall(request).enqueue(object : Callback {
            // A network failure shows the network dialog. No adapter is created, so the search
            // button stays disabled.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (ise: Exception) {
                    ise.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let { responseToString ->
                    GsonBuilder().create()?.also { gson ->
                        try {
                            when {
                                responseToString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesMainActivity)
                                }
                                else -> {
                                    gson.fromJson(responseToString, ServiceDataModel::class.java)?.also {
                                        Timber.logMessage("TimberOut", ": " + it.items.size)
                                        // Rows are appended to whatever the list holds.
                                        // jsonSelectAlphabet and doRefresh clear it before calling
                                        // this, and at start it is empty.
                                        for (i in 0 until it.items.size) {
                                            serviceObjectModel.add(it.items[i])
                                            Timber.logMessage("wwecw", it.items[i].toString())
                                        }
                                        // A new adapter is built on every call. For a microsite
                                        // dashboard the microsite entity is passed to it as well.
                                        runOnUiThread {
                                            if (dashboardItem!!.microsite) {
                                                adapter = ServicesItemsListAdapter(findViewById(R.id.servicesRecyclerView), this@ServicesMainActivity, serviceObjectModel, dashboardItem, dashboardMicrositeItem)
                                            } else {
                                                adapter = ServicesItemsListAdapter(findViewById(R.id.servicesRecyclerView), this@ServicesMainActivity, serviceObjectModel, dashboardItem)
                                            }
                                            findViewById<RecyclerView>(R.id.servicesRecyclerView).adapter = adapter
                                            adapter.setLoadMore(this@ServicesMainActivity)
                                            if (it.items.isEmpty()) {
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                            // Search is enabled only at this point, in the
                                            // services tint, so filtering can begin only once an
                                            // adapter exists.
                                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor))
                                            searchIconImageView.isEnabled = true
                                        }
                                        // The spinner is closed right after the UI update is
                                        // queued, without waiting for it to run.
                                        hud?.dismiss()
                                    } ?: return
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    } ?: return
                } ?: return
            }
        })
    }


    /**
     * Fetches the letters, appends them to alphabetObjectItems and reports the "A" letter's URL
     * through handler.onSuccess. A network failure, an HTML body, an IllegalStateException or a
     * missing "A" letter reports through handler.onFailure.
     */
    fun jsonAlphabets(alphabetUrl: String, handler: DatabaseService.ResultHandler<String>) {
        Timber.logMessage("jsonAlphabets", "jsonAlphabetsCalled")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(alphabetUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                // The caller is told about the failure before the dialog is attempted, so it is
                // informed even if show throws.
                handler.onFailure("failed", "doubleFailed")
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (ise: Exception) {
                    ise.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let { responseToString ->
                    GsonBuilder().create()?.also { gson ->
                        try {
                            when {
                                responseToString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesMainActivity)
                                    handler.onFailure("failed", "doubleFailed")
                                }
                                else -> {
                                    gson.fromJson(responseToString, AlphabelDataModel::class.java)?.also {
                                        Timber.logMessage("TimberOut", ": " + it.items.size)
                                        // Letters are appended to the existing ones; onCreate
                                        // calls this once per activity.
                                        for (i in 0 until it.items.size) {
                                            alphabetObjectItems.add(it.items[i])
                                            Timber.logMessage("wwecw", it.items[i].toString())
                                        }
                                        // When no entry has buchstabe "A", the caller is told
                                        // of a failure. The URL of "A" becomes the
                                        // starting service list.
                                        alphabetObjectItems.firstOrNull { it!!.buchstabe == "A" }?.also {
                                            // onSuccess runs on the OkHttp callback thread, so the
                                            // caller's jsonServices request is enqueued from
                                            // there.
                                            handler.onSuccess(it.url)
                                        } ?: handler.onFailure("failed", "doubleFailed")

                                        // An empty letter list shows the no-data text; otherwise
                                        // swipe refresh is turned on.
                                        runOnUiThread {
                                            if (it.items.isEmpty()) {
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_swipeContainer).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                        }

                                    } ?: return
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    } ?: return


                } ?: return

            }
        })
    }

    /**
     * Callbacks of the network-failure dialog: OK only logs, and cancel closes the spinner on the
     * UI thread.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onOkClicked")
    }

    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onCancelClicked")
        runOnUiThread {
            hud?.dismiss()
        }
    }

    /**
     * The spinner is closed 2 s after the pause, for example when a detail, picker or filter
     * screen opens over this one.
     */
    override fun onPause() {
        super.onPause()
        Handler().postDelayed({ hud?.dismiss() }, 2000)
        Timber.logMessage("TimberOut", "services main onPause")
    }

    /**
     * Unregisters both receivers and removes the saved letter, search text and filter checkbox, so
     * the next visit starts with no letter or filter stored.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "services main onDestroy")
        val context: Context = this@ServicesMainActivity
        NotificationCenter.removeObserver(context, alphabetSelectResponseReceiver)
        sharedPreference.removeValue("ALPHABET_SELECTED_SAVED")
        NotificationCenter.removeObserver(context, serviceFilterResponseReceiver)
        sharedPreference.removeValue("SERVICE_SEARCH_TEXT")
        sharedPreference.removeValue("SERVICE_FILTER_CHECKBOX")

    }


}
