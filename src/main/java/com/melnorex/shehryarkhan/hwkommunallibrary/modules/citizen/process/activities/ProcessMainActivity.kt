/*
 * Shows a list of process entries grouped under section headers, fetched over HTTP with OkHttp and
 * parsed with Gson into ProcessDataModel, then flattened into ProcessObjectModel rows of header,
 * child or loading type. onCreate reads the dashboard extras to choose the alphabet URL;
 * jsonAlphabets fetches the letters and hands the URL of the "A" entry to jsonProcess, which loads
 * the first page and creates the adapter. doRefresh, jsonSelectAlphabet, fetchJsonForFilter and
 * onLoadMore then clear, refill or extend the shared processBlockObjectModel list and notify that
 * adapter. Two NotificationCenter receivers react to alphabet picks and filter results, switching
 * between processUrlSave and filterUrlIn through filterState. Network callbacks run off the main
 * thread and post list changes with runOnUiThread, while the progress HUD in hud is recreated by
 * progressLoadingView and dismissed from many paths.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities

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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.ProcessItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model.ProcessDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model.ProcessObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.AlphabetMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabelDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabetItems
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
import okhttp3.Response
import org.json.JSONException

/**
 * Implements ILoadMore so the adapter can ask for further pages through onLoadMore, and
 * GeneralDialogFragment.OnDialogFragmentClickListener so the network-failure dialog can report its
 * buttons back here.
 */
class ProcessMainActivity: BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * The filter banner, the alphabet buttons and the coordinator root are bound in initView;
     * filterModeViewShow and filterModeViewHide toggle the banner against the alphabet controls.
     */
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var alphabetButtonLayoutMain: LinearLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Read in onCreate from the "DASHBOARD_SUB_SINGLE_ITEM" extra. When present, its url replaces
     * the alphabet URL taken from dashboardItem, its navTitle is used with a microsite, and its
     * subTintcolor takes priority in tintString.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Set only when the DASHBOARD_MICROSITE_ITEM extra exists. Its colours then replace the global
     * list colours in initView, and jsonProcess passes it to the adapter when
     * dashboardItem.microsite is true.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Each progressLoadingView call assigns a new HUD here, so every later dismiss call reaches
     * only the most recently created one.
     */
    private var hud: KProgressHUD? = null
    /**
     * View-type codes stored in ProcessObjectModel.viewType: 0 marks a section header with an
     * empty URL, 1 a child row carrying a details URL, and 2 the loading placeholder that
     * onLoadMore appends. onItemClick and the page offset in onLoadMore both depend on these
     * values.
     */
    val TYPE_TOP_HEADER = 0
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE = 2
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    private var mRandom: Random? = null
    /**
     * Toolbar title applied in initView, so onCreate sets it before calling initView; it stays
     * empty when a microsite extra comes without a sub item.
     */
    private var navigationTitle: String = ""
    /**
     * Required extra, cast without a null check in onCreate; jsonProcess reads its microsite flag
     * to pick an adapter constructor, and the search button forwards it to the filter screen.
     */
    private var dashboardItem: DashboardEntity? = null
    private lateinit var clearFilterMode: Button
    private lateinit var alphabetSelectLayoutMain: RelativeLayout
    private lateinit var alphabetButtonOvalLayoutMain: LinearLayout
    /**
     * Created only inside jsonProcess's UI block. doRefresh and jsonSelectAlphabet check
     * isInitialized first, while fetchJsonForFilter and onLoadMore use it directly.
     */
    lateinit var adapter: ProcessItemsListAdapter
    /**
     * First assigned by filterModeViewHide during initView and then again in onCreate; both
     * lookups return the same container view.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var searchIconImageView: ImageButton
    /**
     * Created in onCreate after initView; it is used only from the clear-filter click listener and
     * onDestroy, both of which run later.
     */
    private lateinit var sharedPreference: SharedPreference
    /**
     * mainConfig supplies dialog and banner texts, while config builds every request URL
     * (alphabet, first page, paged and filter URLs).
     */
    internal val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val helper = HelperDate()
    lateinit var alphabetSelectTitleTextVIew: TextView
    /**
     * One client shared by all requests: 10 s connect and write timeouts, a 30 s read timeout, and
     * retry on connection failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request()
            val newRequest = request.newBuilder()
            // header() replaces any value of that name already set, so the X-App-Version added by
            // each Request.Builder below ends up as a single header.
            newRequest.header("X-App-Version",MainConfig().appFrameVersion)
            chain.proceed(newRequest.build())
        }
        .build()
    private lateinit var filterActiveTitle: TextView
    internal var noMoreItemsOnceSnack = false
    private lateinit var noItemsFetchedTextView: TextView
    lateinit var noItemsAlertTextVIew: TextView
    /**
     * limitStart is the offset and limitAmount the page size for first-page requests. limitStart
     * is never changed here, so refreshes, alphabet picks and filters always ask for offset 0 with
     * 10 entries; onLoadMore computes its own offset instead.
     */
    private var limitStart = 0
    private var limitAmount = 10
    /**
     * Filled by jsonAlphabets and passed as a Serializable to the alphabet screen;
     * openAlphabetActivity does nothing while it is empty.
     */
    var alphabetObjectItems: MutableList<AlphabetItems> = listOf<AlphabetItems>().toMutableList()
    /**
     * The row list handed to the adapter's constructor in jsonProcess. Every loader clears,
     * refills or extends this same list and then sends matching notify calls, and onItemClick
     * indexes into it by adapter position.
     */
    internal var processBlockObjectModel: MutableList<ProcessObjectModel> = listOf<ProcessObjectModel>().toMutableList()
    /**
     * Built by config.processAlphabetsUrl from dashboardItem or the sub item. It stays empty when
     * dashboardItem.microsite is true and no sub item arrives.
     */
    var mainAlphabetsUrl: String = ""
    /**
     * URL of the current unfiltered list. It is first set from the "A" alphabet entry, replaced
     * when an alphabet letter is picked, reused by doRefresh and onLoadMore, sent to the filter
     * screen, and compared with incoming filter URLs.
     */
    var processUrlSave: String = ""
    /**
     * Main-looper handler used to delay the unfiltered swipe refresh.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * When true, swipe refresh and onLoadMore build their URLs from filterUrlIn with
     * config.unlimitedUrl instead of processUrlSave with config.processLimitUrl.
     */
    private var filterState = false
    private var filterUrlIn: String = ""
    /**
     * Intent extra keys; DASHBOARD_ITEM and DASHBOARD_MICROSITE_ITEM are read in onCreate, and the
     * two PROCESS_FILTER_* keys are written when the filter screen is started.
     */
    companion object {
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        const val PROCESS_ALPHABET_ITEM = "PROCESS_ALPHABET_ITEM"
        const val PROCESS_FILTER_ITEMS = "PROCESS_FILTER_ITEMS"
        const val PROCESS_SINGLE_ITEM_URL = "PROCESS_SINGLE_ITEM_URL"
        const val PROCESS_FILTER_DASHBOARD_ITEM = "PROCESS_FILTER_DASHBOARD_ITEM"
        const val PROCESS_FILTER_BASE_URL = "PROCESS_FILTER_BASE_URL"
    }
    /**
     * The order of steps matters: extras are parsed first because tintString and initView read the
     * dashboard fields; the global tint is stored before initView parses it; the alphabet fetch is
     * started only after the HUD and views exist, since its callbacks touch them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.process_main_activity)

        val intent = intent
        val extras = intent.extras
        val data = extras?.get(DASHBOARD_ITEM)
        // Casting a missing extra (null) to the non-null DashboardEntity throws, so this screen
        // cannot open without a DASHBOARD_ITEM.
        dashboardItem = data as DashboardEntity
        // For a microsite no URL is derived from dashboardItem, so mainAlphabetsUrl stays empty
        // unless the sub item read next supplies one.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule",javaClass.name)
        } else {
            mainAlphabetsUrl = config.processAlphabetsUrl(dashboardItem!!.url.toString())
        }
        Timber.logMessage("DASHBOARD_ITEM", mainAlphabetsUrl)
        // A sub item overrides whatever URL was derived above, whether or not the dashboard item
        // is a microsite.
        val dashboardSubSingleData = intent.extras
        if (dashboardSubSingleData != null) {
            val subSingleData = dashboardSubSingleData.get("DASHBOARD_SUB_SINGLE_ITEM")
            if (subSingleData != null) {
                dashboardSubSingleItem = subSingleData as SubmodulesEntity
                // Both the sub item's url and its processed form are asserted non-null, so a sub
                // item without a url throws here.
                mainAlphabetsUrl = config.processAlphabetsUrl(dashboardSubSingleItem!!.url!!)
                Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + mainAlphabetsUrl)
                Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name)
            }else{
                Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull"+ javaClass.name)
            }
        }
        // With a microsite extra the title comes from the sub item if one was given; without one
        // the title comes from dashboardItem.
        val dashboardMicrositeData = intent.extras
        val microsite = dashboardMicrositeData?.get(DASHBOARD_MICROSITE_ITEM)
        if (microsite != null) {
            dashboardMicrositeItem = microsite as MicrositelayoutEntity
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                // Produces the same URL already set above, since both read
                // dashboardSubSingleItem.url.
                mainAlphabetsUrl = config.processAlphabetsUrl(dashboardSubSingleItem!!.url!!)
            }
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", mainAlphabetsUrl)
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem!!.title+ javaClass.name)
        }else{
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
        }
        Timber.logMessage("baseUrl", "${mainAlphabetsUrl} ${javaClass.name}")
        /*Register The NotificationCenter*/
        NotificationCenter.addObserver(this, NotificationType.AlphabetSelectUrlPass, alphabetSelectResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.ProcessFilterUrlPass, processFilterResponseReceiver)
        // The HUD shown here is closed by jsonProcess once the first page is parsed, or by the
        // alphabet handler's onFailure below.
        progressLoadingView()
        // Stored globally before initView, which passes it straight to Color.parseColor for the
        // banner, buttons and icons.
        GlobalApplication.processTintColor = tintString()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
        // Two-stage start: the alphabet list is fetched first, and its "A" entry URL becomes
        // processUrlSave; the first page is then requested with offset 0 and size 10, for example
        // processLimitUrl(url, 0, 10). onSuccess runs on an OkHttp thread, which is fine because
        // jsonProcess only enqueues another call.
        jsonAlphabets(mainAlphabetsUrl,object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw",data)
                processUrlSave = data
                jsonProcess(config.processLimitUrl(processUrlSave,limitStart,limitAmount),false)
            }
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure",message)
                // On failure no page is loaded and the adapter is never created, so a later swipe
                // refresh goes through doRefresh's early branch and, with an empty processUrlSave,
                // fetches nothing.
                hud?.dismiss()
            }
        })
        // The same container was already looked up by filterModeViewHide inside initView.
        swipeToRefreshLayout = findViewById(R.id.process_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // Unfiltered: doRefresh runs after a 3.5 s delay and stops the spinner itself when its
        // response arrives. Filtered: the filter URL is fetched at once and the spinner is stopped
        // after 1.7 s, whatever the response.
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState){
                val refresh = Runnable { doRefresh() }
                handler.postDelayed(refresh, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            }else{
                Timber.logMessage("nomorefakeSwi", filterUrlIn)
                fetchJsonForFilter(config.unlimitedUrl(filterUrlIn,limitStart,limitAmount))
                val refresh = Runnable { swipeToRefreshLayout.isRefreshing = false }
                Handler().postDelayed(refresh,1700)
            }
        }
        // Clicks are mapped by position into processBlockObjectModel: header and loading rows only
        // log, while child rows open their detailsUrl in the default browser through
        // BrowserExternalComposer.
        findViewById<RecyclerView>(R.id.processRecyclerView).addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this@ProcessMainActivity,
                findViewById<RecyclerView>(R.id.processRecyclerView),
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemLongClick(view: View?, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                    override fun onItemClick(view: View, position: Int) {
                        Timber.logMessage(
                            "toast reform",
                            "${position}. item clicked. ${javaClass.name}"
                        )
                        val processObjectModel = processBlockObjectModel[position]
                        if (processObjectModel.viewType == TYPE_TOP_HEADER) {
                            Timber.logMessage("TYPE_TOP_HEADER", " " + processObjectModel)
                        }
                        if (processObjectModel.viewType == TYPE_CHILD) {
                            Timber.logMessage("TYPE_CHILD", " " + processObjectModel.detailsUrl)
                            BrowserExternalComposer().browserOpenInDefault(
                                this@ProcessMainActivity,
                                processObjectModel.detailsUrl
                            )
                        }
                        if (processObjectModel.viewType  == VIEW_LOADINGTYPE){
                            Timber.logMessage("VIEW_LOADINGTYPE", "")
                        }
                    }
                })
        )
    }
    /**
     * Handles an alphabet pick sent through NotificationCenter. The picked URL becomes
     * processUrlSave so later refreshes and page loads stay on that letter; the title shows the
     * letter, and the first page of that letter is loaded. Both extras are asserted non-null.
     */
    private val alphabetSelectResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val alphabetSelect = intent.getStringExtra("ALPHABET_SELECT_ITEM")!!
            val urlString = intent.getStringExtra("ALPHABET_SELECT_URL")!!
            Timber.logMessage("urlString", urlString)
            processUrlSave = urlString
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString,limitStart,limitAmount))
            Timber.logMessage("alphabetSelect ", alphabetSelect)
            alphabetSelectTitleTextVIew.text = alphabetSelect
            jsonSelectAlphabet(config.unlimitedUrl(urlString,limitStart,limitAmount))

        }
    }
    /**
     * Handles a filter result sent through NotificationCenter. A URL equal to processUrlSave is
     * treated as no filter; any other URL switches to filter mode and loads it. The banner is then
     * shown or hidden from the final filterState.
     */
    private val processFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("PROCESS_FILTER_URL_PASS")!!
            val filterActiveState = intent.getStringExtra("PROCESS_FILTER_ACTIVE_STATE")!!
            // String.toBoolean yields true only for "true" in any letter case; any other text
            // means false.
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString", urlString)
            Timber.logMessage("processUrlSave23", processUrlSave)
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString,limitStart,limitAmount))
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())
            // An inactive-filter message reloads the unfiltered list through doRefresh with a
            // fresh HUD.
            if (filterState==false){
                progressLoadingView()
                doRefresh()
            }
            // When the URL differs, filterState is forced to true whatever the incoming flag said;
            // with flag "false" and a new URL, both doRefresh and the filter fetch run, each
            // clearing and refilling the list when its response arrives.
            if (urlString == processUrlSave) {
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                filterState = false
            }else{
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(urlString,limitStart,limitAmount))
            }

            if(filterState==true){
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }
        }
    }
    /**
     * Reloads the list for a picked alphabet letter: the rows are cleared and the removal
     * notified, the page is fetched, and the rows are added on the UI thread. The HUD is dismissed
     * 700 ms after the request is queued, without waiting for the response.
     */
    private fun jsonSelectAlphabet(urlSelect: String) {
        Timber.logMessage("jsonSelectAlphabet Iohhh", " I am called")
        progressLoadingView()
        noItemsFetchedTextView.visibility = View.GONE

        Timber.logMessage("jsonSelectAlphabetBefore", processUrlSave)
        // The size is captured before clearing so the removal notification covers the old rows;
        // for example, 12 rows give notifyItemRangeRemoved(0, 12).
        val count = processBlockObjectModel.size
        processBlockObjectModel.clear()
        // Before the first page has arrived there is no adapter to notify, so jsonProcess loads
        // this URL and creates the adapter over the now-empty list.
        if (!::adapter.isInitialized) {
            jsonProcess(urlSelect, false)
            Handler().postDelayed({ hud?.dismiss() }, 700)
            return
        }
        adapter.notifyItemRangeRemoved(0,count)
        Timber.logMessage("jsonSelectAlphabetAfter", urlSelect)
        val requestUrl = urlSelect
        val request = okhttp3.Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(requestUrl).build()
        // OkHttp calls back on a background thread, so rows are collected in a local list and only
        // added to processBlockObjectModel inside runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if(body!=null) {
                    val gson = GsonBuilder().create()
                    if (gson!=null) {
                        try {
                            // A body starting with "<" is taken as an HTML server error page: the
                            // server-error dialog is shown and the list stays empty.
                            if (body.startsWith("<")){
                                config.showCustomDialogForServerError(this@ProcessMainActivity)
                            }else{
                                // Parse errors reported as IllegalStateException or
                                // JsonSyntaxException show the internet-error dialog; a
                                // JSONException is only printed.
                                val data = gson.fromJson(body, ProcessDataModel::class.java)
                                if (data!=null) {
                                    // Flattening example: entries [A with 2 formulare, B with
                                    // none] become [header A, child, child, header B], i.e. 4
                                    // rows; headers carry an empty URL, children carry their url.
                                    val rows = mutableListOf<ProcessObjectModel>()
                                    for (i in data.itemsEntity.indices) {
                                        rows.add(
                                            ProcessObjectModel(
                                                data.itemsEntity[i].bezeichnung,
                                                "",
                                                TYPE_TOP_HEADER
                                            )
                                        )
                                        // An entry without formulare still keeps its header row;
                                        // only the child loop is skipped.
                                        if ((data.itemsEntity[i]).formulareEntity.size==0){
                                            Timber.logMessage("TimberOut","processEntityChildrenEntityObject Zero")
                                        }else{
                                            for (j in (data.itemsEntity[i]).formulareEntity
                                            ) {
                                                rows.add(
                                                    ProcessObjectModel(
                                                        j.bezeichnung,
                                                        j.url,
                                                        TYPE_CHILD
                                                    )
                                                )
                                                Timber.logMessage("TimberOut","processEntitychildrenObject ${j.bezeichnung}")
                                            }
                                        }
                                        Timber.logMessage(
                                            "dorefresh",
                                            data.itemsEntity[i].toString()
                                        )
                                    }
                                    // The list was cleared before the request, so inserting from
                                    // index 0 with the full size normally covers exactly the new
                                    // rows.
                                    runOnUiThread {
                                        processBlockObjectModel.addAll(rows)
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            processBlockObjectModel.size
                                        )
                                        adapter.setLoaded()
                                        swipeToRefreshLayout.isRefreshing = false
                                        // An empty result shows the no-data label; a non-empty one
                                        // re-enables swipe refresh, which fetchJsonForFilter turns
                                        // off for empty filter results.
                                        if (data.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: IllegalStateException) {
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }
                    }
                }
            }

            // On a network failure the list stays cleared and a GeneralDialogFragment is offered;
            // errors from showing it, for example after the state was saved, are caught and
            // printed.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut","failed")
                val fragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    fragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // Handler() without arguments binds to the calling thread's looper; this method is reached
        // from main-thread receivers, so the dismissal runs there.
        val refresh = Runnable { hud?.dismiss() }
        Handler().postDelayed(refresh,700)
    }
    /**
     * Reloads the first page of processUrlSave with offset 0 and size 10 using the same flattening
     * as the other loaders; it also resets noMoreItemsOnceSnack and hides the no-data label.
     */
    private fun doRefresh() {

        Timber.logMessage("doRefreshIohhh", " I am called")
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE

        val count = processBlockObjectModel.size
        processBlockObjectModel.clear()
        val requestUrl = config.processLimitUrl(processUrlSave,limitStart,limitAmount)
        // Without an adapter only the spinner is stopped; jsonProcess is started only when
        // processUrlSave is known, since it stays empty until the alphabet fetch succeeds.
        if (!::adapter.isInitialized) {
            swipeToRefreshLayout.isRefreshing = false
            if (processUrlSave.isNotEmpty()) jsonProcess(requestUrl, false)
            hud?.dismiss()
            return
        }
        adapter.notifyItemRangeRemoved(0,count)
        Timber.logMessage("urlStarttzzg", " ${requestUrl}")
        val request = okhttp3.Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(requestUrl).build()
        client.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if(body!=null) {
                    val gson = GsonBuilder().create()
                    if (gson!=null) {
                        try {
                            if (body.startsWith("<")){
                                config.showCustomDialogForServerError(this@ProcessMainActivity)
                            }else{
                                val data = gson.fromJson(body, ProcessDataModel::class.java)
                                if (data!=null){
                                    val rows = mutableListOf<ProcessObjectModel>()
                                    for (i in data.itemsEntity.indices) {
                                        rows.add(
                                            ProcessObjectModel(
                                                data.itemsEntity[i].bezeichnung,
                                                "",
                                                TYPE_TOP_HEADER
                                            )
                                        )
                                        if ((data.itemsEntity[i]).formulareEntity.size==0){
                                            Timber.logMessage("TimberOut","processEntityChildrenEntityObject Zero3")
                                        }else{
                                            for (j in (data.itemsEntity[i]).formulareEntity
                                            ) {
                                                rows.add(
                                                    ProcessObjectModel(
                                                        j.bezeichnung,
                                                        j.url,
                                                        TYPE_CHILD
                                                    )
                                                )
                                                Timber.logMessage("TimberOut","processEntitychildrenObject343 ${j.bezeichnung}")
                                            }
                                        }
                                        Timber.logMessage(
                                            "dorefresh444",
                                            data.itemsEntity[i].toString()
                                        )
                                    }
                                    runOnUiThread {
                                        processBlockObjectModel.addAll(rows)
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            processBlockObjectModel.size
                                        )
                                        adapter.setLoaded()
                                        swipeToRefreshLayout.isRefreshing = false
                                        if (data.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: IllegalStateException) {
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            showInternetErrorDialog()
                        }
                    }
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut","failed")
                val fragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    fragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The HUD is dismissed five times right after the request is queued, so the spinner closes
        // without waiting for the response.
        var i = 0

        while (i<5){
            Timber.logMessage("TimberOut","Iteration $i")
            hud?.dismiss()
            i++
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Builds and shows a new cancellable, indeterminate spinner with speed 2 and 50% background
     * dim, replacing the reference in hud.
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
     * Loads a filter URL into the list, using the adapter directly, so jsonProcess must have
     * created it once. An empty result disables swipe refresh and shows the no-data label. The HUD
     * is dismissed 2 s after the request is queued.
     */
    private fun fetchJsonForFilter(url:String) {
        noItemsFetchedTextView.visibility = View.GONE
        // The count is taken before clearing so the removal notice matches the rows that were on
        // screen.
        val count = processBlockObjectModel.size
        processBlockObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, count)
        Timber.logMessage("urlfetchJFilte", url)
        val request = okhttp3.Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if(body!=null) {
                    val gson = GsonBuilder().create()
                    if (gson!=null) {
                        try {
                            if (body.startsWith("<")){
                                config.showCustomDialogForServerError(this@ProcessMainActivity)
                            }else{
                                val data = gson.fromJson(body, ProcessDataModel::class.java)
                                if (data!=null){
                                    Timber.logMessage("TimberOut","jsonFilter"+data.itemsEntity.size)
                                    val rows = mutableListOf<ProcessObjectModel>()
                                    for (i in data.itemsEntity.indices) {
                                        rows.add(ProcessObjectModel((data.itemsEntity[i]).bezeichnung, "", TYPE_TOP_HEADER))
                                        if ((data.itemsEntity[i]).formulareEntity.size==0){
                                            Timber.logMessage("TimberOut","formulareEntityChildrenEntityObject Zero3")
                                        }else {
                                            for (j in data.itemsEntity[i].formulareEntity) {
                                                rows.add(
                                                    ProcessObjectModel(
                                                        j.bezeichnung,
                                                        j.url,
                                                        TYPE_CHILD
                                                    )
                                                )
                                                Timber.logMessage("TimberOut","formulareEntitychildrenObject343 ${j.bezeichnung}")
                                            }
                                        }
                                    }
                                    runOnUiThread {
                                        processBlockObjectModel.addAll(rows)
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            processBlockObjectModel.size
                                        )
                                        adapter.setLoaded()
                                        if (data.itemsEntity.isEmpty()) {
                                            // Swipe refresh stays off for an empty filter result
                                            // until a later load returns entries and re-enables
                                            // it.
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = false
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                        swipeToRefreshLayout.isRefreshing = false
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut","failed")
                val fragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    fragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The runnable dismisses the HUD directly and then again through runOnUiThread; both reach
        // the same hud reference.
        val refresh = Runnable { hud?.dismiss()
        runOnUiThread {
            hud?.dismiss()
        }}
        Handler().postDelayed(refresh,2000)
    }
    /**
     * The OK button only logs; nothing is retried.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut","onOkClicked")
    }
    /**
     * Cancel closes any spinner still shown after a failed request.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut","onCancelClicked")
        runOnUiThread {
            hud?.dismiss()
        }
    }
    /**
     * Called by the adapter to load the next page. With more than 4 rows, a loading placeholder is
     * appended and, 800 ms later, the next page is requested from the filter or unfiltered URL.
     * The placeholder is removed right after that request is queued, before any answer arrives.
     */
    override fun onLoadMore(position:Int) {
        var finalUrlToUse:String=""
        // With 4 or fewer rows nothing is requested; the call only logs.
        if (processBlockObjectModel.size>4) {
            Timber.logMessage("onLoadMore", processBlockObjectModel.size.toString())
            //add loading progress view
            val beginCountSize = processBlockObjectModel.size
            // The placeholder has empty text and URL, and type 2, so the header count below and
            // onItemClick both ignore it.
            processBlockObjectModel.add(ProcessObjectModel("","",VIEW_LOADINGTYPE))
            findViewById<RecyclerView>(R.id.processRecyclerView).post{
                // The insert notification is posted through the RecyclerView, so it runs on the
                // next main-loop pass instead of inside the current layout or scroll callback.
                adapter.notifyItemInserted(processBlockObjectModel.size - 1)
            }
            //Handler Runnable to Call Json
            Handler().postDelayed({
                // Pages are counted in entries, which become header rows, not in total rows. For
                // example, 10 headers with 25 children and the placeholder make 36 rows, but
                // counter is 10, so the request asks for offset 10 with 10 entries.
                val counter = processBlockObjectModel.filter { it.viewType ==  TYPE_TOP_HEADER}.size
                val limit = limitAmount
               // The filter mode chosen by processFilterResponseReceiver decides whether the next
               // page follows filterUrlIn or processUrlSave.
               if (!filterState){
                   finalUrlToUse = config.processLimitUrl(processUrlSave,counter,limit)
                }else{
                   finalUrlToUse = config.unlimitedUrl(filterUrlIn,counter,limit)
                }
                Timber.logMessage("brfored", "beforeCount" + beginCountSize)
                Timber.logMessage("onLoadMoreUi", finalUrlToUse)
                //start to call json
                val request = okhttp3.Request.Builder()
                    .addHeader("X-App-Version",MainConfig().appFrameVersion)
                    .url(finalUrlToUse).build()
                client.newCall(request).enqueue(object : Callback {
                    // Appends the next page of entries behind the ones already shown
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // This callback has no check for an HTML body; such a body fails to parse
                        // as JSON and takes the JsonSyntaxException path below.
                        val body = response.body?.string()
                        if (body != null) {
                            try {
                                val data = GsonBuilder().create().fromJson(body, ProcessDataModel::class.java)
                                if (data != null) {
                                    val rows = mutableListOf<ProcessObjectModel>()
                                    // Same flattening as the other loaders; an entry without
                                    // formulare simply adds its header.
                                    for (item in data.itemsEntity) {
                                        rows.add(ProcessObjectModel(item.bezeichnung, "", TYPE_TOP_HEADER))
                                        for (child in item.formulareEntity) {
                                            rows.add(ProcessObjectModel(child.bezeichnung, child.url, TYPE_CHILD))
                                        }
                                    }
                                    runOnUiThread {
                                        // Appended rows are notified from the list's size before
                                        // they were added.
                                        val start = processBlockObjectModel.size
                                        processBlockObjectModel.addAll(rows)
                                        adapter.notifyItemRangeInserted(start, rows.size)
                                        adapter.setLoaded()
                                    }
                                }
                            } catch (e: JsonSyntaxException) {
                                // After a parse error or network failure only setLoaded is called,
                                // so nothing is appended and the list keeps the rows it had.
                                e.printStackTrace()
                                runOnUiThread { adapter.setLoaded() }
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        runOnUiThread { adapter.setLoaded() }
                    }
                })
                //end to call json
                //remove loading progress view
                if (processBlockObjectModel.size!=0){
                    processBlockObjectModel.removeAt(processBlockObjectModel.size - 1)
                    Timber.logMessage("adapterededed", "notifyItemRemoved")
                    // After removal the size equals the old last index; for example, 36 rows
                    // become 35 and notifyItemRemoved(35) is sent.
                    adapter.notifyItemRemoved(processBlockObjectModel.size)
                }
            },800)
        }else{
            Timber.logMessage("toast reforms", "Max 50")
        }
        Timber.logMessage("toast reform", "Max 50")
    }

    /**
     * Binds the views and colours them from GlobalApplication.processTintColor and, when present,
     * the microsite colours; Color.parseColor throws IllegalArgumentException for strings it
     * cannot parse. It also sets up the toolbar, the filter banner actions and the search button,
     * which stays grey and disabled until jsonProcess enables it.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.process_toolbar)
        noItemsAlertTextVIew = findViewById<TextView>(R.id.process_no_items_alert_textView)
        filterActiveTitle = findViewById<TextView>(R.id.process_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById<TextView>(R.id.process_main_no_data_item_textView)
        clearFilterMode = findViewById<Button>(R.id.process_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById<RelativeLayout>(R.id.process_filter_active_mode_relativeLayout)
        alphabetSelectLayoutMain = findViewById<RelativeLayout>(R.id.process_active_alphabet_title_relativeLayout)
        alphabetButtonLayoutMain = findViewById<LinearLayout>(R.id.process_main_alphabet_linearLayout)
        alphabetButtonOvalLayoutMain = findViewById<LinearLayout>(R.id.process_main_alphabet_oval_linearLayout)
        alphabetSelectTitleTextVIew = findViewById<TextView>(R.id.process_active_alphabet_title_textView)
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.processTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.processTintColor))
        // Both alphabet title views start transparent; the layout's background is then overwritten
        // by the microsite or global list colour.
        alphabetSelectLayoutMain.setBackgroundColor(Color.TRANSPARENT)
        alphabetSelectTitleTextVIew.setBackgroundColor(Color.TRANSPARENT)
        if (dashboardMicrositeItem != null) {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else{
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }
        if (dashboardMicrositeItem != null) {
            Timber.logMessage("testListSec", "listSectionTextColor " + dashboardMicrositeItem!!.listSectionTextColor)
            // The text colour passes through ColorConfig().isValidColorHex before parsing, for
            // both the microsite and the global value.
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
        }else{
            Timber.logMessage("ListSecNotF", "NotFoundListCo " + GlobalApplication.listSectionTextColorLayout)
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
        }
        // The drawables of the square and oval alphabet buttons are tinted with the same process
        // colour.
        val alphabetBackground = alphabetButtonLayoutMain.getBackground()
        DrawableCompat.setTint(alphabetBackground, Color.parseColor(GlobalApplication.processTintColor))
        val alphabetOvalBackground = alphabetButtonOvalLayoutMain.getBackground()
        DrawableCompat.setTint(alphabetOvalBackground, Color.parseColor(GlobalApplication.processTintColor))
        // Both alphabet buttons open the same picker.
        alphabetButtonLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }
        alphabetButtonOvalLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }
        // Clearing the filter shows a HUD, hides the banner, removes the saved search text, resets
        // the filter fields and reloads the unfiltered list; filterState is reset before doRefresh
        // so later swipes and page loads use processUrlSave again.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut","hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("PROCESS_SEARCH_TEXT")//Delete Value EditText from Shared Pref
            filterState=false
            filterUrlIn = ""
            doRefresh()
        }
        // Starts in unfiltered mode; this call also performs the first lookup of
        // swipeToRefreshLayout and sets its bottom margin.
        filterModeViewHide()
        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
        //init & making clickable disable for search
        searchIconImageView = findViewById<ImageButton>(R.id.process_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The second toolbar setup applies the black title colours and navigationTitle, which
        // onCreate set before calling initView.
        setSupportActionBar(toolbar)
        val abs = supportActionBar
        if (abs != null) {
            setSupportActionBar(toolbar)
            abs.setDisplayHomeAsUpEnabled(true)
            abs.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            abs.setTitle(navigationTitle)
            // The toolbar's second child is cast to TextView to enlarge the title to 18; the cast
            // depends on the toolbar's child order after the title is set and throws if that child
            // is not a TextView.
            val titleTextView = toolbar.getChildAt(1) as TextView
            titleTextView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        //setting the navigation Icon tint
        val drawable = toolbar.navigationIcon
        // The back arrow is tinted with the process colour using SRC_ATOP, so its shape is kept
        // and only its colour changes.
        drawable?.setColorFilter(Color.parseColor(GlobalApplication.processTintColor), PorterDuff.Mode.SRC_ATOP)
        findViewById<RecyclerView>(R.id.processRecyclerView).layoutManager = NewsCustomLinearLayoutManager(this)
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.process_activity_coordinator_layout)
        // The root and the list take the microsite background when a microsite item exists, and
        // the global list background otherwise.
        if (dashboardMicrositeItem!=null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            findViewById<RecyclerView>(R.id.processRecyclerView)
                .setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else{
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            findViewById<RecyclerView>(R.id.processRecyclerView)
                .setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        // The divider drawable is asserted non-null before it is set on the decoration.
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        findViewById<RecyclerView>(R.id.processRecyclerView).addItemDecoration(dividerItemDecoration)

        // Opens the filter screen with the dashboard item and processUrlSave as its base URL.
        // processFilterResponseReceiver compares any incoming filter URL with this same
        // processUrlSave, so a result equal to the base URL counts as no filter.
        searchIconImageView.setOnClickListener {
            Timber.logMessage("sImageIconSaeeve",processUrlSave)
            val intent = Intent(this, ProcessFilterMainActivity::class.java)
            intent.putExtra(PROCESS_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(PROCESS_FILTER_BASE_URL,processUrlSave)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
    }
    /**
     * Picks the tint in priority order: the sub item's subTintcolor, then dashboardItem's
     * tintcolor, then AppConfig's default. onCreate casts dashboardItem to non-null before calling
     * this, so there the default branch is not reached.
     */
    private fun tintString():String{
        var tintToReturn: String
        if (dashboardSubSingleItem!=null){
            tintToReturn = dashboardSubSingleItem!!.subTintcolor.toString()
        }else if (dashboardItem!=null){
            tintToReturn = dashboardItem!!.tintcolor.toString()
        }else {
            tintToReturn = AppConfig().defaultTintColorHex
        }
        return tintToReturn
    }
    /**
     * Opens the letter picker only after jsonAlphabets has filled alphabetObjectItems; a pick is
     * then handled by alphabetSelectResponseReceiver.
     */
    private fun openAlphabetActivity() {
        Timber.logMessage("openAlphabetActivity", "$")
        if(alphabetObjectItems.size!=0){
            val intent = Intent(this@ProcessMainActivity, AlphabetMainActivity::class.java)
            intent.putExtra("SERVICE_ALPHABET_ITEM", alphabetObjectItems as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_alphabet, R.anim.stay)
        }else{
            Timber.logMessage("alphabetObjectItemsIsZero", " ${javaClass.name}")
        }
    }
    /**
     * This loads a page and builds a new adapter over processBlockObjectModel. fetchJsonForFilter
     * and onLoadMore use the lateinit adapter, so they need this call to have completed once;
     * doRefresh and jsonSelectAlphabet call it while the adapter does not exist yet.
     */
    fun jsonProcess(processUrl:String,loadMore: Boolean){
        // The loadMore parameter is not read; every call creates a new adapter.
        Timber.logMessage("processUrlUrlJson", " ${processUrl}")
        val request = okhttp3.Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(processUrl).build()
        client.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if(body!=null) {
                    val gson = GsonBuilder().create()
                    if (gson!=null) {
                        try {
                            if (body.startsWith("<")){
                                config.showCustomDialogForServerError(this@ProcessMainActivity)
                            }else{
                                val data = gson.fromJson(body, ProcessDataModel::class.java)
                                if (data!=null){
                                    Timber.logMessage("TimberOut","jsonProcessJSONFEtch"+ data.itemsEntity.size)
                                    for (i in data.itemsEntity.indices) {
                                        // Unlike the other loaders, rows are appended to
                                        // processBlockObjectModel directly on the OkHttp thread,
                                        // before the UI block creates the adapter over that list.
                                        processBlockObjectModel.add(ProcessObjectModel((data.itemsEntity[i]).bezeichnung, "",TYPE_TOP_HEADER))
                                        if ((data.itemsEntity[i]).formulareEntity.size==0){
                                            Timber.logMessage("Zero76i","<ICalled>")
                                        }else {
                                            for (j in (data.itemsEntity[i]).formulareEntity
                                            ) {
                                                processBlockObjectModel.add(
                                                    ProcessObjectModel(j.bezeichnung, j.url, TYPE_CHILD)
                                                )
                                                Timber.logMessage("drenObject76i", j.bezeichnung.toString())
                                            }
                                        }
                                        Timber.logMessage("jsonformu76i", data.itemsEntity[i].toString())
                                    }
                                    runOnUiThread {
                                        // Microsite dashboards get the constructor that also takes
                                        // dashboardMicrositeItem, which can still be null if no
                                        // microsite extra was passed.
                                        if (dashboardItem!!.microsite) {
                                            adapter = ProcessItemsListAdapter(
                                                findViewById<RecyclerView>(R.id.processRecyclerView),
                                                this@ProcessMainActivity,
                                                processBlockObjectModel,
                                                dashboardItem,
                                                dashboardMicrositeItem
                                            )
                                        }else{
                                            adapter = ProcessItemsListAdapter(
                                                findViewById<RecyclerView>(R.id.processRecyclerView),
                                                this@ProcessMainActivity,
                                                processBlockObjectModel,
                                                dashboardItem
                                            )
                                        }
                                        // Attaching the adapter and registering this activity
                                        // through setLoadMore is what lets scrolling trigger
                                        // onLoadMore.
                                        findViewById<RecyclerView>(R.id.processRecyclerView).adapter = adapter
                                        adapter.setLoadMore(this@ProcessMainActivity)
                                        if (data.itemsEntity.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                        // Search becomes usable, tinted with the process colour,
                                        // once the first page has been parsed.
                                        searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.processTintColor))
                                        searchIconImageView.isEnabled = true
                                    }
                                    // The HUD is dismissed right after the UI block is posted,
                                    // without waiting for it to run.
                                    hud?.dismiss()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: IllegalStateException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut","failed")
                val fragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    fragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Fetches the alphabet for alphabetUrl, appends its letters to alphabetObjectItems and reports
     * the "A" entry's URL through handler. Only the HTML-body path, a missing "A" entry, an
     * IllegalStateException and a network failure reach handler.onFailure; a JsonSyntaxException
     * shows the error dialog and a JSONException is only printed.
     */
    fun jsonAlphabets(alphabetUrl:String, handler: DatabaseService.ResultHandler<String>){
        val request = okhttp3.Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(alphabetUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if(body!=null) {
                    val gson = GsonBuilder().create()
                    if (gson!=null) {
                        try {
                            if (body.startsWith("<")){
                                // An HTML body shows the server-error dialog and also calls
                                // onFailure, which lets onCreate's handler dismiss the HUD.
                                config.showCustomDialogForServerError(this@ProcessMainActivity)
                                handler.onFailure("failed","doubleFailed")
                            }else{
                                val data = gson.fromJson(body, AlphabelDataModel::class.java)
                                if (data!=null) {
                                    Timber.logMessage("TimberOut", ": " + data.items.size.toString())
                                    for (i in data.items.indices) {
                                        // Letters are appended to what the list already holds;
                                        // onCreate is the only caller here, so it starts empty.
                                        alphabetObjectItems.add(data.items[i])
                                        Timber.logMessage("wwecw", data.items[i].toString())
                                    }
                                    // The alphabet list must contain an entry whose buchstabe is
                                    // "A". Otherwise handler.onFailure is called instead of
                                    // loading the first page.
                                    val result =
                                        alphabetObjectItems.firstOrNull { it.buchstabe == "A" }
                                    // The handler runs on the OkHttp thread before the UI block
                                    // below is posted.
                                    if (result != null) handler.onSuccess(result.url) else handler.onFailure("failed","doubleFailed")
                                    runOnUiThread {
                                        // An empty alphabet shows the no-data label even though
                                        // onFailure has already been called because no "A" entry
                                        // exists.
                                        if (data.items.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.process_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }catch (e: IllegalStateException) {
                            handler.onFailure("failed","doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut","failed")
                val fragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage,mainConfig.internetBrokenServicesActionTitleOne,mainConfig.internetBrokenServicesActionTitleTwo)
                // The handler is informed before the dialog is shown, so its onFailure runs even
                // if showing the dialog throws.
                handler.onFailure("failed","doubleFailed")
                try {
                    fragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }
    /**
     * Switches to unfiltered mode: clears the banner title, collapses the clear button and banner
     * and hides the banner, shows the three alphabet controls, and restores the list's bottom
     * margin from R.dimen.citizen_module_recyclerView_bottom_margin.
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
        // Looked up here because initView calls this before onCreate assigns the field; without it
        // the lateinit access on the next line would throw.
        swipeToRefreshLayout = findViewById(R.id.process_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin)
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Switches to filter mode: shows the banner with mainConfig.filterActiveTitle, a transparent
     * clear button 95 px high in a 120 px banner, hides the alphabet controls and removes the
     * list's bottom margin.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        // Layout heights are in pixels, so these fixed values do not scale with screen density.
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        alphabetButtonLayoutMain.visibility = View.GONE
        alphabetButtonOvalLayoutMain.visibility = View.GONE
        alphabetSelectLayoutMain.visibility = View.GONE
        swipeToRefreshLayout = findViewById(R.id.process_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }
    /**
     * Shows the two-button internet-error dialog; both buttons only dismiss the HUD, and errors
     * from showing it are caught and printed.
     */
    internal fun showInternetErrorDialog(){
        val internetErrorDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2)
        try {
            internetErrorDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        // The listener is attached after show(); the dialog is shown through a fragment
        // transaction that completes later, before the user can press a button.
        internetErrorDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }
    /**
     * A HUD still visible when the screen pauses is dismissed 2 s later.
     */
    override fun onPause() {
        super.onPause()
        val dismissHud = Runnable { hud?.dismiss() }
        Handler().postDelayed(dismissHud,2000)
        Timber.logMessage("TimberOut","process main onPause")
    }
    /**
     * Unregisters both receivers and removes the saved alphabet letter and search text from
     * preferences, so the next opening of this screen starts unfiltered.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut","process main onDestroy")
        NotificationCenter.removeObserver(this, alphabetSelectResponseReceiver)
        sharedPreference.removeValue("ALPHABET_SELECTED_SAVED")//Delete Selected Alphabet
        NotificationCenter.removeObserver(this, processFilterResponseReceiver)
        sharedPreference.removeValue("PROCESS_SEARCH_TEXT")//Delete Value EditText from Shared Pref
    }
}
