/*
 * Shows a paged news list for one dashboard entry. It fetches JSON over OkHttp, parses it with
 * Gson into NewsDataModel and shows it through NewsItemsListAdapter in a RecyclerView. onCreate
 * works out baseUrl and the toolbar title from the intent extras, then fetchJson loads the first
 * page and builds the adapter, which receives this activity as its load-more listener.
 * Swipe-to-refresh and dialog retries (both only while no filter is active) and the clear-filter
 * button reload the first page through doRefresh. A filter URL arriving in
 * newsFilterResponseReceiver replaces the list through fetchJsonForFilter and switches paging to
 * that URL. These paths share newsItems, the adapter, filterState and filterUrlIn, and list and
 * adapter changes made from responses are posted through runOnUiThread because OkHttp delivers
 * callbacks on its own threads.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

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
import android.widget.Toast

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
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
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
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * ILoadMore is handed to the adapter through setLoadMore in fetchJson, which leads to onLoadMore.
 * The GeneralDialogFragment listener supplies onOkClicked and onCancelClicked for the
 * connection-error dialog.
 */
class NewsMainActivity : BaseActivityOrientation(), ILoadMore,
    GeneralDialogFragment.OnDialogFragmentClickListener {
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Progress HUD. progressLoadingView replaces it with a new one on each call, and the delayed
     * runnables, dialog buttons and fetchJson dismiss whichever instance is current.
     */
    private var hud: KProgressHUD? = null
    private var mRunnable: Runnable? = null
    private var mRandom: Random? = null

    /**
     * One client for every request in this activity: 10 s connect and write timeouts, a 30 s read
     * timeout, and retry on connection failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val original = chain.request()
            // header() replaces any value with the same name, so the X-App-Version that each
            // Request.Builder also adds with addHeader is sent once, set from appFrameVersion.
            val builder = original.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(builder.build())
        }
        .build()
    /**
     * Offset of the first page. This field stays 0, because onLoadMore computes its own local
     * offset from the list size.
     */
    private var limitStart = 0
    /**
     * Page size sent with every list request, so the first page and each appended page ask for 10
     * items.
     */
    private var limitAmount = 10
    /**
     * Handed to NewsItemsListAdapter in fetchJson, and each change here is followed by an adapter
     * notify call once the adapter exists. Elements are nullable because onLoadMore appends null
     * as a loading row while the next page is requested.
     */
    var newsItems: MutableList<NewsItems?> = ArrayList()
    private lateinit var noItemsFetchedTextView: TextView
    lateinit var noItemsAlertTextVIew: TextView
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    /**
     * Set once the no-more-items toast has been shown, so repeated empty load-more results do not
     * repeat it. doRefresh and any page that adds items reset it.
     */
    private var noMoreItemsOnceSnack = false
    private lateinit var mHandler: Handler
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    lateinit var adapter: NewsItemsListAdapter
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchIconImageView: ImageButton
    private lateinit var sharedPreference: SharedPreference
    /**
     * Filter choices loaded by jsonFetchNewsFilterItems as (bezeichnung, id) pairs, passed to
     * NewsFilterActivity when the search icon is tapped.
     */
    var newsFilterSelectedValueItems: MutableList<NewsFilterSelectedDataModel> = ArrayList()
    /**
     * URL of the active filter. onLoadMore pages through it with unlimitedUrl while filterState is
     * true, and clearing the filter resets it to empty.
     */
    private var filterUrlIn = ""
    /**
     * True while a filtered list is shown. It stops swipe-refresh and the dialog retry from
     * reloading the unfiltered list, and switches load-more to filterUrlIn.
     */
    private var filterState: Boolean = false
    /**
     * Toolbar title, taken from the submodule item in microsite mode or from the dashboard item
     * otherwise. It must be set before initView reads it.
     */
    private var navigationTitle = ""
    /**
     * Service URL from which the list, filter-choice and paging URLs are built; it is also passed
     * to NewsFilterActivity.
     */
    var baseUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_main_activity)

        val bundleFromAdapterDashboard = intent.extras
        // The DASHBOARD_ITEM extra is required: the non-null cast throws if it is missing, and
        // every later step dereferences dashboardItem.
        dashboardItem = bundleFromAdapterDashboard?.get(DASHBOARD_ITEM) as DashboardEntity
        // A microsite entry leaves baseUrl empty here and expects the submodule extra below to
        // supply it.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name)
        } else {
            baseUrl = dashboardItem!!.url.toString()
        }
        Timber.logMessage("DASHBOARD_ITEM", baseUrl)

        val bundleFromAdapterMicrosite = intent.extras
        // A submodule extra, when present, overrides whatever baseUrl the dashboard item set, so
        // its URL wins in both modes.
        if (bundleFromAdapterMicrosite != null && bundleFromAdapterMicrosite["DASHBOARD_SUB_SINGLE_ITEM"] != null) {
            dashboardSubSingleItem =
                bundleFromAdapterMicrosite["DASHBOARD_SUB_SINGLE_ITEM"] as SubmodulesEntity
            baseUrl = dashboardSubSingleItem!!.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:$baseUrl")
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name
            )
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }
        val bundleFromAdapter = intent.extras
        // With a microsite extra the title comes from the submodule item, and stays empty if there
        // is none. Without the extra the dashboard item's navTitle is used.
        if (bundleFromAdapter != null && bundleFromAdapter[DASHBOARD_MICROSITE_ITEM] != null) {
            dashboardMicrositeItem =
                bundleFromAdapter[DASHBOARD_MICROSITE_ITEM] as MicrositelayoutEntity
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = dashboardSubSingleItem!!.url.toString() // override
            }
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", baseUrl)
            Timber.logMessage(
                "MicrositeItemFD",
                dashboardMicrositeItem!!.title + javaClass.name
            )
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage(
                "MicrositeItemNull",
                "dashboardMicrositeItem is null: " + javaClass.name
            )
        }
        Timber.logMessage("baseUrl", "$baseUrl ${javaClass.name}")
        // Registered before anything is loaded so a filter result can arrive at any later point;
        // onDestroy removes it.
        NotificationCenter.addObserver(this, NotificationType.NewsFilterUrlPass, newsFilterResponseReceiver)

        // initView reads navigationTitle, baseUrl and the tint chosen from the extras above, so it
        // must follow them. mHandler is created here before the user can trigger a refresh.
        progressLoadingView()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        // First page at offset limitStart (0) with limitAmount (10). fetchJson also creates and
        // attaches the adapter when it succeeds.
        fetchJson(config.newsUrl(baseUrl, limitStart, limitAmount))
        swipeToRefreshLayout = findViewById(R.id.news_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener {
            // Pulling while a filter is active does not reload anything; the spinner is just
            // stopped after 1.5 s so the filtered list stays as it is.
            if (!filterState) {
                doRefresh()
            } else {
                val runnable = Runnable {
                    swipeToRefreshLayout.isRefreshing = false
                }
                val handler = Handler()
                handler.postDelayed(runnable, 1500)
            }
        }

        // Row taps open NewsSingleItemDetailsActivity for the tapped item, passing along the same
        // dashboard, submodule and microsite entries this screen received.
        findViewById<RecyclerView>(R.id.newsRecyclerView).addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                findViewById<RecyclerView>(R.id.newsRecyclerView),
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(
                        view: View,
                        position: Int
                    ) { //Handle single item click
                        Timber.logMessage(
                            "toast reform",
                            "$position. item clicked. ${javaClass.name}"
                        )

                        // If the row at position is null, such as the load-more placeholder, the
                        // NEWS_ITEM extra line returns from onItemClick before startActivity, so
                        // nothing opens.
                        val news_details_intent =
                            Intent(
                                this@NewsMainActivity,
                                NewsSingleItemDetailsActivity::class.java
                            )

                        /* Check if Submodule Item exists */
                        if (dashboardSubSingleItem != null) {
                            // Uses the same literal key that onCreate reads, not a companion
                            // constant.
                            news_details_intent.putExtra(
                                "DASHBOARD_SUB_SINGLE_ITEM",
                                (dashboardSubSingleItem as Serializable)
                            )
                        }
                        /*Single News Item*/
                        news_details_intent.putExtra(NEWS_ITEM, newsItems[position] as? Serializable ?: return)

                        /* Description List Intent*/
                        news_details_intent.putExtra(DASHBOARD_ITEM, dashboardItem as Serializable)
                        // The microsite entry is forwarded only when this screen received one;
                        // otherwise only a log line is written.
                        if (dashboardMicrositeItem != null) news_details_intent.putExtra(
                            DASHBOARD_MICROSITE_ITEM,
                            dashboardMicrositeItem as Serializable
                        ) else
                            Timber.logMessage("microsite is null", " " + javaClass.name)
                        startActivity(news_details_intent)

                        // Position only selects a log message here and has no effect on
                        // navigation.
                        when (position) {
                            0 -> {}
                            1 -> {
                                val bezeichnung = newsItems[position]?.bezeichnung ?: ""
                                Timber.logMessage("TimberOut", "Number too lowwdqw$bezeichnung")
                            }
                            2 -> Timber.logMessage("TimberOut", "Number too low")
                            3 -> Timber.logMessage("TimberOut", "Number correct")
                            4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                            else -> Timber.logMessage("TimberOut", "Number too high")
                        }
                    }

                    override fun onItemLongClick(
                        view: View,
                        position: Int
                    ) {
                        System.out.print("wvdveveerv")
                    }
                }
            )
        )
    }

    /**
     * Reloads the first page from scratch. After a 2 s delay it empties newsItems, tells the
     * adapter the old rows are gone, fetches offset limitStart with limitAmount and appends the
     * result. If the adapter has not been built yet because the first load never succeeded, it
     * hands over to fetchJson, which creates it. The HUD is dismissed 2 s after the call whether
     * or not the request has finished.
     */
    private fun doRefresh() {
        noMoreItemsOnceSnack = false

        noItemsFetchedTextView.visibility = View.GONE

        mHandler.postDelayed({
            // Captured before the clear so the removal notice covers every old row; for example,
            // 20 rows shown gives notifyItemRangeRemoved(0, 20).
            val items_amount = newsItems.size
            newsItems.clear() // clear the list
            // Without an adapter there is nothing to notify, so the refresh stops the spinner and
            // falls back to fetchJson, which builds and attaches one.
            if (!::adapter.isInitialized) {
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.newsUrl(baseUrl, limitStart, limitAmount))
                return@postDelayed
            }
            adapter.notifyItemRangeRemoved(0, items_amount) // notify the adapter
            val url = config.newsUrl(baseUrl, limitStart, limitAmount)
            Logger.getLogger(
                NewsMainActivity::class.java.name
            ).warning(url)
            val request =
                Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url)
                    .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body
                    if (body != null) {
                        val stringJson = body.string()

                        if (stringJson != null) {
                            val gson = GsonBuilder().create()
                            if (gson != null) {
                                try {
                                    // A body starting with '<' is taken as an HTML page rather
                                    // than JSON and reported through the server-error dialog after
                                    // the spinner is stopped.
                                    if (stringJson.startsWith("<")) {
                                        runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                                        config.showCustomDialogForServerError(this@NewsMainActivity)
                                    } else {
                                        // A null parse result ends the callback without touching
                                        // the list.
                                        val data =
                                            gson.fromJson(stringJson, NewsDataModel::class.java)
                                                ?: return
                                        // newsItems is changed on the UI thread, right before the
                                        // adapter is notified.
                                        runOnUiThread {
                                            // Size after the clear, normally 0, so ten returned
                                            // items are reported as notifyItemRangeInserted(0,
                                            // 10).
                                            val insertStart = newsItems.size
                                            for (i in data.items.indices) {
                                                newsItems.add(data.items[i])
                                            }
                                            // Only the appended items are reported as inserted.
                                            adapter.notifyItemRangeInserted(insertStart, data.items.size)
                                            adapter.setLoaded()

                                            swipeToRefreshLayout.isRefreshing = false

                                            // An empty first page shows the no-items text, and the
                                            // list stays empty until the next reload.
                                            if (data.items.isEmpty()) {
                                                /*If Something went wrong to fetch data */
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(
                                                    R.id.news_swipeContainer
                                                ).isEnabled = true
                                                noItemsFetchedTextView.visibility = View.GONE
                                            }
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: IllegalStateException) {
                                    // Gson parse failures open the yes/no retry dialog through
                                    // showInternetErrorDialog, while a JSONException is only
                                    // logged.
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

                // On a network failure the spinner is stopped and GeneralDialogFragment is shown.
                // This activity implements its click listener through onOkClicked and
                // onCancelClicked.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                    val newFragment =
                        GeneralDialogFragment.newInstance(
                            mainConfig.alertInternetBrokenServicesTitle,
                            mainConfig.alertInternetBrokenServicesMessage,
                            mainConfig.internetBrokenServicesActionTitleOne,
                            mainConfig.internetBrokenServicesActionTitleTwo
                        )
                    // show() can throw, for example once the activity has saved its state. The
                    // exception is logged instead of propagating out of the OkHttp callback.
                    try {
                        newFragment.show(supportFragmentManager, "dialog")
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        Timber.logMessage("e", Unit.toString())
                    }
                }
            })
        }, 2000)

        // Dismisses the HUD 2 s after doRefresh is called, when the delayed reload starts rather
        // than when its response arrives.
        val runnable = Runnable {
            if (hud != null) {
                hud!!.dismiss()
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 2000)
    }

    /**
     * Shows the yes/no form of the connection-error dialog after a parse failure. Both answers
     * only dismiss the HUD, and neither retries the request.
     */
    private fun showInternetErrorDialog() {
        val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        // Errors from show() are logged and swallowed, and the listener below is attached either
        // way.
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        // Yes and No behave the same: each logs and posts the HUD dismissal to the UI thread.
        customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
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
     * Picks the tint hex for this screen: the submodule's subTintcolor wins, then the dashboard
     * item's tintcolor, else AppConfig's default. initView passes the result to Color.parseColor,
     * and it is reused for the search icon once filters load.
     */
    private fun tintString(): String {
        var colorCode: String? = AppConfig().defaultTintColorHex
        if (dashboardSubSingleItem != null) {
            colorCode = dashboardSubSingleItem!!.subTintcolor
        } else if (dashboardItem != null) {
            colorCode = dashboardItem!!.tintcolor
        }
        return colorCode.toString()
    }

    /**
     * Replaces the list with the first filtered page. Rows are cleared and removed from the
     * adapter before the request is sent, so the list stays empty until the response arrives.
     * Unlike doRefresh, the insertion notice starts at 0 and spans the whole list, and an empty
     * result disables swipe-to-refresh. The HUD is dismissed 2 s after the call regardless of
     * outcome.
     */
    private fun fetchJsonForFilter(url: String) {
        val items_amount = newsItems.size
        newsItems.clear() // clear the list
        // If the adapter does not exist yet, the removal and insertion notices are skipped and the
        // list is only filled.
        if (::adapter.isInitialized) adapter.notifyItemRangeRemoved(0, items_amount)
        Logger.getLogger(NewsMainActivity::class.java.name).warning(url)
        val request =
            Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val stringJson = body.string()

                    if (stringJson != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                // An HTML body opens the server-error dialog, and the list stays
                                // empty because it was cleared before the request.
                                if (stringJson.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@NewsMainActivity)
                                } else {
                                    val data =
                                        gson.fromJson(stringJson, NewsDataModel::class.java)
                                            ?: return
                                    runOnUiThread {
                                        for (i in data.items.indices) {
                                            newsItems.add(data.items[i])
                                        }

                                        // Because the list was emptied before the request, its
                                        // size equals the new count; with 7 filtered items the
                                        // range is (0, 7).
                                        if (::adapter.isInitialized) {
                                            adapter.notifyItemRangeInserted(0, newsItems.size)
                                            adapter.setLoaded()
                                        }
                                        // An empty filtered result disables pull-to-refresh and
                                        // shows the no-items text; a non-empty one re-enables it.
                                        if (data.items.isEmpty()) {
                                            findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer).isEnabled =
                                                false
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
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
                        }
                    }
                }
            }

            // On a network failure GeneralDialogFragment is shown. filterState is already true by
            // then, so onOkClicked does not reload from here.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment =
                    GeneralDialogFragment.newInstance(
                        mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo
                    )
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // Dismisses the HUD 2 s after the filtered request is sent, whether or not the response
        // has arrived.
        val runnable = Runnable {
            if (hud != null) {
                hud!!.dismiss()
            }
            runOnUiThread { if (hud != null) hud!!.dismiss() }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 2000)
    }

    /**
     * Pagination callback. With more than 3 rows it appends a null loading row, waits 1.5 s, then
     * requests the next limitAmount items from the current end, using baseUrl or, while filtered,
     * filterUrlIn. The placeholder is removed right after the request is enqueued, inside the same
     * delayed runnable. Success, an HTML body, a null parse, each caught exception and a network
     * failure all call adapter.setLoaded().
     */
    override fun onLoadMore(position: Int) {
        // A list of 3 or fewer rows never asks for more; only the closing log line runs.
        if (newsItems.size > 3) {
            // Row count without the placeholder. It is compared with the count after appending to
            // detect an empty page, and is the index scrolled to when rows arrive.
            val countBefore = newsItems.size
            // placeholder item for the loading row
            newsItems.add(null)
            // The insertion notice is posted to the RecyclerView's queue rather than sent inside
            // this callback.
            findViewById<RecyclerView>(R.id.newsRecyclerView).post {
                adapter.notifyItemInserted(
                    newsItems.size - 1
                )
            }

            //Load more data for reyclcerview is here
            Handler().postDelayed({
                // Local offset that shadows the field: the list size minus the placeholder. For
                // example, 10 rows plus the null row gives offset 10.
                val limitStart = newsItems.size - 1
                val limitAmount = limitAmount
                // Filtered lists page through filterUrlIn with unlimitedUrl; otherwise baseUrl is
                // paged with newsUrl.
                val url = if (!filterState) {
                    config.newsUrl(baseUrl, limitStart, limitAmount)
                } else {
                    config.unlimitedUrl(filterUrlIn, limitStart, limitAmount)
                }
                Logger.getLogger(
                    NewsMainActivity::class.java.name
                ).warning("beforeCount$countBefore")
                Logger.getLogger(NewsMainActivity::class.java.name).warning(url)
                val request =
                    Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion)
                        .url(url).build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        if (body != null) {
                            val stringJson = body.string()
                            if (stringJson != null) {
                                val gson = GsonBuilder().create()
                                if (gson != null) {
                                    try {
                                        // For an HTML page the server-error dialog is shown and
                                        // setLoaded is posted, with nothing appended.
                                        if (stringJson.startsWith("<")) {
                                            config.showCustomDialogForServerError(this@NewsMainActivity)
                                            runOnUiThread { adapter.setLoaded() }
                                        } else {
                                            // A null parse result also posts setLoaded before
                                            // leaving the callback.
                                            val data = gson.fromJson(
                                                stringJson,
                                                NewsDataModel::class.java
                                            ) ?: run { runOnUiThread { adapter.setLoaded() }; return }

                                            Timber.logMessage(
                                                "TimberOut",
                                                ": " + data.items.size
                                            )

                                            // New rows are appended on the UI thread, and
                                            // notifyDataSetChanged below redraws the whole list
                                            // rather than reporting only the appended range.
                                            runOnUiThread {
                                                for (i in data.items.indices) {
                                                    newsItems.add(data.items[i])
                                                }

                                                adapter.notifyDataSetChanged()
                                                adapter.setLoaded()
                                                val countAfter = newsItems.size
                                                Logger.getLogger(
                                                    NewsMainActivity::class.java.name
                                                ).warning("afterCount$countAfter")
                                                // Example: countBefore is 10. An empty page leaves
                                                // countAfter at 10 and shows the toast once, while
                                                // ten new rows give 20 and scroll to index 10, the
                                                // first new row.
                                                if (countBefore == countAfter) {
                                                    // Shown only on the first empty page in a row; the
                                                    // flag is cleared when a later page brings items or
                                                    // by doRefresh.
                                                    if (!noMoreItemsOnceSnack) {
                                                        noMoreItemsOnceSnack = true
                                                        Toast.makeText(
                                                            this@NewsMainActivity,
                                                            mainConfig.noMoreItemText.toString(),
                                                            Toast.LENGTH_LONG
                                                        ).show()
                                                    } else {
                                                        Timber.logMessage(
                                                            "snackbar",
                                                            "already displayed"
                                                        )
                                                    }
                                                } else {
                                                    noMoreItemsOnceSnack = false
                                                    Timber.logMessage(
                                                        "beforeCount",
                                                        "countBefore: $countBefore"
                                                    )
                                                    Timber.logMessage(
                                                        "afterCount",
                                                        "countAfter: $countAfter"
                                                    )
                                                    // Scrolls to countBefore, the first appended row,
                                                    // 100 ms later through the smoothSnapToPosition
                                                    // extension.
                                                    val runnable = Runnable {
                                                        findViewById<RecyclerView>(R.id.newsRecyclerView).smoothSnapToPosition(
                                                            findViewById(R.id.newsRecyclerView),
                                                            this@NewsMainActivity,
                                                            countBefore,
                                                            60f
                                                        )
                                                    }
                                                    val handler = Handler()
                                                    handler.postDelayed(runnable, 100)
                                                }
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        // Each parse failure posts setLoaded first;
                                        // IllegalStateException and JsonSyntaxException also open
                                        // the yes/no retry dialog.
                                        runOnUiThread { adapter.setLoaded() }
                                        e.printStackTrace()
                                    } catch (e: IllegalStateException) {
                                        runOnUiThread { adapter.setLoaded() }
                                        showInternetErrorDialog()
                                        e.printStackTrace()
                                    } catch (e: JsonSyntaxException) {
                                        runOnUiThread { adapter.setLoaded() }
                                        showInternetErrorDialog()
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }

                    // On a network failure setLoaded is posted and GeneralDialogFragment is shown;
                    // nothing is retried here.
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread { adapter.setLoaded() }
                        e.printStackTrace()
                        Timber.logMessage("TimberOut", "failed")
                        val newFragment =
                            GeneralDialogFragment.newInstance(
                                mainConfig.alertInternetBrokenServicesTitle,
                                mainConfig.alertInternetBrokenServicesMessage,
                                mainConfig.internetBrokenServicesActionTitleOne,
                                mainConfig.internetBrokenServicesActionTitleTwo
                            )
                        try {
                            newFragment.show(supportFragmentManager, "dialog")
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            Timber.logMessage("e", Unit.toString())
                        }
                    }
                })
                // Drops the null loading row. With 11 entries it removes index 10, and since the
                // size is then 10, notifyItemRemoved(10) names that same index. The size check
                // skips removal on a list that has been emptied meanwhile, for example by a
                // refresh.
                if (newsItems.size != 0) {
                    newsItems.removeAt(newsItems.size - 1)
                    adapter.notifyItemRemoved(newsItems.size)
                }
            }, 1500)
        } else {
            Timber.logMessage("toast reform", "Max 50")
        }
        // Logged on every call, whether or not a page was requested.
        Timber.logMessage("toast reform", "Max 50")
    }

    /**
     * Binds and styles the views after onCreate has chosen the entry. It sets the shared news
     * tint, builds the filter bar and its clear action, and sets up the toolbar. It also
     * configures the RecyclerView's layout manager, background and divider, wires the search icon,
     * and starts the filter-choice request that later enables that icon. It reads navigationTitle,
     * dashboardMicrositeItem and baseUrl, so it has to run after the extras are parsed.
     */
    private fun initView() {
        // Stored on GlobalApplication. Here it colours the filter bar, the clear button, the
        // navigation icon and, once filters load, the search icon.
        GlobalApplication.newsTintColor = tintString()
        val toolbar = findViewById<Toolbar>(R.id.news_toolbar)
        noItemsAlertTextVIew = findViewById(R.id.news_no_items_alert_textView)

        filterActiveTitle = findViewById(R.id.news_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById(R.id.news_main_no_data_item_textView)
        clearFilterMode = findViewById(R.id.news_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.news_filter_active_mode_relativeLayout)
        activeFilterModeLayoutMain.setBackgroundColor(
            Color.parseColor(
                GlobalApplication.newsTintColor
            )
        )
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.newsTintColor))
        // Clearing a filter shows the HUD and hides the bar on the UI thread, and removes the
        // stored filter entries. It then resets filterState and filterUrlIn and reloads the first
        // page through doRefresh after its 2 s delay.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            clearFilterArray()
            sharedPreference.removeValue("newsFilterString")
            filterState = false
            filterUrlIn = ""
            doRefresh()
        }
        // The bar starts hidden; filterModeViewShow reveals it when a filtered URL arrives.
        filterModeViewHide()

        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer).isEnabled = true
        searchIconImageView = findViewById(R.id.news_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search icon stays grey and disabled until jsonFetchNewsFilterItems has loaded the
        // filter choices it passes on.
        searchIconImageView.isEnabled = false
        setSupportActionBar(toolbar)
        var ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.setTitle(navigationTitle)
            // Treats the toolbar's second child as the title TextView, so the cast throws if
            // another view sits there, and sets its size to 18 sp.
            val ivTitle = toolbar.getChildAt(1) as TextView
            ivTitle.textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The navigation arrow is tinted with the same colour, drawn over its own pixels with
        // SRC_ATOP.
        val mNavigationIcon = toolbar.navigationIcon
        mNavigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.newsTintColor),
            PorterDuff.Mode.SRC_ATOP
        )
        // NewsCustomLinearLayoutManager lays out the rows. The list and coordinator backgrounds
        // come from the microsite layout entry if one was passed, otherwise from the app-wide
        // colour.
        findViewById<RecyclerView>(R.id.newsRecyclerView).layoutManager =
            NewsCustomLinearLayoutManager(this)
        mainCoordinatorLayout = findViewById(R.id.news_activity_constrain_layout)
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(
                Color.parseColor(
                    (dashboardMicrositeItem as MicrositelayoutEntity).listViewBackgroundColor
                )
            )
            findViewById<RecyclerView>(R.id.newsRecyclerView).setBackgroundColor(
                Color.parseColor(
                    (dashboardMicrositeItem as MicrositelayoutEntity).listViewBackgroundColor
                )
            )
        } else {
            findViewById<RecyclerView>(R.id.newsRecyclerView).setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            mainCoordinatorLayout.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }
        // Divider between rows; the !! throws if item_divider_shape cannot be loaded.
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.item_divider_shape
            )!!
        )
        findViewById<RecyclerView>(R.id.newsRecyclerView).addItemDecoration(itemDecorator)
        // Opens NewsFilterActivity with the loaded filter choices, the dashboard item and baseUrl.
        // It is started without a result request, and filter URLs are handled in
        // newsFilterResponseReceiver.
        searchIconImageView.setOnClickListener {
            val intent = Intent(this@NewsMainActivity, NewsFilterActivity::class.java)
            intent.putExtra(NEWS_FILTER_ITEMS, newsFilterSelectedValueItems as Serializable)
            intent.putExtra(NEWS_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(NEWS_FILTER_BASE_URL, baseUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        // Runs after the search icon is bound, because the response callback tints and enables it.
        jsonFetchNewsFilterItems()
    }

    /**
     * Collapses the filter bar: it empties the title, sets the button's height to 0 and the bar's
     * height to a negative value, then hides the bar. requestLayout after each change applies the
     * new size.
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
     * Expands the bar with fixed heights of 95 and 120 pixels and shows the active-filter title.
     * It also makes the button background transparent, replacing the tint initView applied.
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
     * The retry button reloads only when no filter is active. Rows already shown are cleared
     * first through doRefresh.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onOkClicked")
        if (!filterState) {
            // Without an adapter, meaning the first load failed, the first page is loaded again
            // through fetchJson, which also creates the adapter.
            if (::adapter.isInitialized) doRefresh() else fetchJson(config.newsUrl(baseUrl, limitStart, limitAmount))
        }
    }

    /**
     * Cancel only dismisses the HUD and leaves the list as it is.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onCancelClicked")
        runOnUiThread {
            if (hud != null) {
                hud!!.dismiss()
            }
        }
    }

    /**
     * Loads the filter choices for this entry from newsFilterUrl(baseUrl). The list is cleared
     * before the request and filled on the OkHttp thread, then the search icon is tinted and
     * enabled on the UI thread. After a network failure, an HTML body or a parse error the icon
     * stays disabled.
     */
    private fun jsonFetchNewsFilterItems() {
        newsFilterSelectedValueItems.clear()
        val url = config.newsFilterUrl(baseUrl)
        Logger.getLogger(NewsMainActivity::class.java.name).warning(url)
        val request =
            Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val stringJson = body.string()
                    if (stringJson != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                if (stringJson.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@NewsMainActivity)
                                } else {
                                    val data =
                                        gson.fromJson(
                                            stringJson,
                                            NewsFilterDataModel::class.java
                                        ) ?: return
                                    // Each entry is cast to NewsFilterItems and reduced to its
                                    // bezeichnung and id. An empty items array still enables the
                                    // icon, with an empty choice list.
                                    for (i in data.items.indices) {
                                        newsFilterSelectedValueItems.add(
                                            NewsFilterSelectedDataModel(
                                                (data.items[i] as NewsFilterItems).bezeichnung,
                                                (data.items[i] as NewsFilterItems).id
                                            )
                                        )
                                        Timber.logMessage(
                                            "TimberOut", "config.newsFilterItems" + (data.items[i] as NewsFilterItems).bezeichnung
                                        )
                                    }
                                    runOnUiThread {
                                        Timber.logMessage(
                                            "TimberOut",
                                            "config.newsFilterSelectedValueItems " + newsFilterSelectedValueItems.size
                                        )
                                        searchIconImageView.setColorFilter(
                                            Color.parseColor(
                                                GlobalApplication.newsTintColor
                                            )
                                        )
                                        searchIconImageView.isEnabled = true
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
                        }
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment =
                    GeneralDialogFragment.newInstance(
                        mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo
                    )
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun progressLoadingView() {
        // show it
        hud =
            KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    /**
     * First-page load used by onCreate and as the fallback from doRefresh and onOkClicked. On
     * success it appends the items and builds a fresh NewsItemsListAdapter over newsItems, using
     * the microsite layout when the dashboard entry is a microsite. It then attaches the adapter
     * to the RecyclerView and registers this activity for load-more. Failures show a dialog and
     * leave the adapter unbuilt, the case that doRefresh and onOkClicked detect with
     * ::adapter.isInitialized.
     */
    private fun fetchJson(url: String) {
        val request =
            Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url)
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val stringJson = body.string()

                    if (stringJson != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                // An HTML body opens the server-error dialog; no adapter is built
                                // and the HUD is left showing.
                                if (stringJson.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@NewsMainActivity)
                                } else {
                                    val data =
                                        gson.fromJson(stringJson, NewsDataModel::class.java)
                                            ?: return
                                    Timber.logMessage(
                                        "TimberOut",
                                        ": " + data.items.size
                                    )
                                    runOnUiThread {
                                        for (i in data.items.indices) {
                                            newsItems.add(data.items[i])
                                        }
                                        // Microsite entries get the extra dashboardMicrositeItem
                                        // argument, which may itself be null.
                                        if ((dashboardItem as DashboardEntity).microsite) {
                                            adapter = NewsItemsListAdapter(
                                                findViewById(R.id.newsRecyclerView),
                                                this@NewsMainActivity,
                                                newsItems,
                                                dashboardItem as DashboardEntity,
                                                dashboardMicrositeItem
                                            )
                                        } else {
                                            adapter = NewsItemsListAdapter(
                                                findViewById(R.id.newsRecyclerView),
                                                this@NewsMainActivity,
                                                newsItems,
                                                dashboardItem as DashboardEntity
                                            )
                                        }
                                        // A new adapter is created on every successful call and
                                        // replaces any previous one on the RecyclerView.
                                        findViewById<RecyclerView>(R.id.newsRecyclerView).adapter =
                                            adapter

                                        // Registers this activity as the load-more listener, which
                                        // ties pagination to onLoadMore.
                                        adapter.setLoadMore(this@NewsMainActivity)
                                        // An empty first page shows the no-items text; a non-empty
                                        // one re-enables swipe-to-refresh.
                                        if (data.items.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                    // The HUD is dismissed after the row update has been queued
                                    // for the UI thread; the error paths of this method leave it
                                    // showing.
                                    if (hud != null) {
                                        hud!!.dismiss()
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
                        }
                    }
                }
            }

            // A network failure leaves the adapter unbuilt and shows GeneralDialogFragment.
            // onOkClicked calls fetchJson again when no filter is active.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val newFragment =
                    GeneralDialogFragment.newInstance(
                        mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo
                    )
                try {
                    newFragment.show(supportFragmentManager, "dialog")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Removes NEWS_FILTER_MODEL_ITEMS from the default SharedPreferences; apply() writes the
     * change asynchronously.
     */
    private fun clearFilterArray() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = sharedPreferences.edit()
        editor.remove("NEWS_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    /* Receives the filter URL and filter state from the filter view */
    private val newsFilterResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            // Handles a filter choice. The URL and an active flag arrive as string extras, and the
            // casts throw if either is missing. The final filter state is decided by comparing the
            // URL with newsUrl(baseUrl): an equal URL means unfiltered, while any other URL is
            // stored in filterUrlIn and its first page loaded with unlimitedUrl. The filter bar is
            // then shown or hidden to match.
            override fun onReceive(context: Context,
                intent: Intent
            ) {
                val urlString = intent.getStringExtra("NEWS_FILTER_URL_PASS") as String
                val filterActiveState =
                    intent.getStringExtra("NEWS_FILTER_ACTIVE_STATE") as String
                // toBoolean() gives true only for "true", ignoring case; any other text, including
                // empty, counts as inactive.
                filterState = filterActiveState.toBoolean()
                Timber.logMessage("urlString", urlString.toString())
                Timber.logMessage(
                    "unlimitedUrl     ",
                    config.unlimitedUrl(urlString, limitStart, limitAmount)
                )
                Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())
                // An inactive flag shows the HUD and reloads the unfiltered first page before the
                // URL check below.
                if (!filterState) {
                    progressLoadingView()
                    doRefresh()
                }
                Timber.logMessage("baseUrl2", "$baseUrl ${javaClass.name}")
                // Uses the single-argument newsUrl, so a filter URL identical to the plain list
                // URL counts as no filter and sets filterState to false.
                if (urlString == config.newsUrl(baseUrl)) {
                    filterState = false
                } else {
                    // Stored so onLoadMore can keep paging through the same filter.
                    filterUrlIn = urlString
                    progressLoadingView()
                    filterState = true
                    fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))
                }
                // The bar's visibility follows the state the URL comparison just settled.
                if (filterState) {
                    filterModeViewShow()
                } else {
                    filterModeViewHide()
                }
            }
        }

    /**
     * Dismisses the HUD 2 s after the activity pauses, whether or not a request is still running.
     */
    override fun onPause() {
        super.onPause()
        val runnable = Runnable {
            if (hud != null) {
                hud!!.dismiss()
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 2000)
        Timber.logMessage("TimberOut", "calendar main onPause")
    }

    /**
     * Removes the stored filter entries through clearFilterArray and the SharedPreference wrapper,
     * and unregisters the observer so no further filter result reaches this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "news main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("NEWS_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, newsFilterResponseReceiver)
        sharedPreference.removeValue("newsFilterString")
    }

    /**
     * Intent extra keys. DASHBOARD_ITEM and DASHBOARD_MICROSITE_ITEM are read in onCreate and,
     * with NEWS_ITEM, passed to NewsSingleItemDetailsActivity. The NEWS_FILTER_ keys are used only
     * when opening NewsFilterActivity.
     */
    companion object {
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val NEWS_ITEM = "news_item"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"

        const val NEWS_FILTER_ITEMS = "NEWS_FILTER_ITEMS"
        const val NEWS_FILTER_DASHBOARD_ITEM = "NEWS_FILTER_DASHBOARD_ITEM"
        const val NEWS_FILTER_BASE_URL = "NEWS_FILTER_BASE_URL"
    }
}
