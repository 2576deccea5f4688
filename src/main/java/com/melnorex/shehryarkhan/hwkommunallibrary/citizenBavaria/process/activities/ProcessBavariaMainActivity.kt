/*
 * Shows a list of process entries grouped under header rows, fetched page by page as JSON over
 * OkHttp; tapping a child row opens its URL in the default browser. onCreate resolves the
 * letter-list URL from the intent entities, jsonAlphabets fetches the letters and hands on the URL
 * of letter "A", and jsonProcessBavaria loads the first page and creates the adapter. doRefresh,
 * jsonSelectAlphabet and fetchJsonForFilter clear and rebuild the shared row list, and onLoadMore
 * appends to it. Letter and filter choices made in other activities arrive through two
 * NotificationCenter receivers, and filterState with filterUrlIn decides whether refresh and
 * paging use the letter URL or the filter URL.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities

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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.adapter.ProcessBavariaItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model.ProcessBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model.ProcessBavariaObjectModel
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
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements ILoadMore so the adapter can call onLoadMore when the list nears its end
 * (jsonProcessBavaria registers this activity through setLoadMore), and the dialog listener so the
 * buttons of GeneralDialogFragment report back through onOkClicked and onCancelClicked.
 */
class ProcessBavariaMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Required entity from the intent extra DASHBOARD_ITEM. onCreate casts it to a non-null type,
     * and later code dereferences it with !!, so the activity cannot start without it. Its
     * microsite flag also picks which adapter constructor jsonProcessBavaria uses.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * Optional submodule entity. When present, it replaces the dashboard item's URL as the source
     * of the letter list, and tintString prefers its subTintcolor over the dashboard tint.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Optional microsite entity. When present, initView takes the list background and section text
     * colours from it instead of the GlobalApplication defaults, and the microsite adapter also
     * receives it.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private lateinit var alphabetSelectLayoutMain: RelativeLayout
    private lateinit var alphabetButtonLayoutMain: LinearLayout
    private lateinit var alphabetButtonOvalLayoutMain: LinearLayout
    lateinit var alphabetSelectTitleTextView: TextView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var noItemsFetchedTextView: TextView
    lateinit var noItemsAlertTextView: TextView
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var sharedPreference: SharedPreference
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var searchIconImageView: ImageButton
    lateinit var adapter: ProcessBavariaItemsListAdapter
    private var mRandom: Random? = null
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    /**
     * Current progress overlay. progressLoadingView replaces this reference with a new HUD each
     * time, so only the most recently shown HUD can be dismissed through it; many delayed and
     * error paths call dismiss on it.
     */
    private var hud: KProgressHUD? = null
    /**
     * True while filter results are shown. The swipe listener and onLoadMore read it to choose
     * between the letter URL (processUrlSave) and the filter URL (filterUrlIn); the filter
     * receiver and the clear-filter button set it.
     */
    private var filterState = false

    /**
     * Row type codes stored in each ProcessBavariaObjectModel.viewType: 0 for a group header, 1
     * for a clickable process entry and 2 for the temporary load-more placeholder. The click
     * handler and onLoadMore compare rows against these values.
     */
    val TYPE_TOP_HEADER = 0
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE = 2

    internal val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Page offset for the first page of every full load. It is only read in this class, so
     * doRefresh, the initial load and the letter and filter loads always request from offset 0.
     * onLoadMore computes its own offset instead.
     */
    private var limitStart: Int = 0
    /**
     * One client shared by all requests. It uses 10 s connect and write timeouts, a 30 s read
     * timeout and retries on connection failure. The interceptor's header() replaces the
     * X-App-Version value that each request also adds with addHeader, so every call carries a
     * single version header.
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
            }
            .build()
    /**
     * Page size passed to the URL builders together with the offset: the first load asks for
     * offset 0 with 10 items, and each onLoadMore request asks for 10 more items after the groups
     * already loaded.
     */
    private var limitAmount: Int = 10

    /**
     * Letters filled by jsonAlphabets. The list is appended to and never cleared here.
     * openAlphabetActivity sends it to AlphabetMainActivity and does nothing while it is empty.
     */
    var alphabetObjectItems: MutableList<AlphabetItems> = mutableListOf()
    /**
     * This is the single backing list for all loads. A full load clears and rebuilds it, and
     * load-more appends to it. Rows are built on OkHttp threads, and they are added and the
     * adapter is notified on the UI thread.
     */
    internal var processBavariaBlockObjectModel: MutableList<ProcessBavariaObjectModel> = mutableListOf()
    /**
     * Letter-list URL built by config.processBavariaAlphabetsUrl from the dashboard item or, when
     * given, the submodule. It stays empty for a microsite dashboard item that comes without a
     * submodule.
     */
    var mainAlphabetsUrl: String = ""
    /**
     * Base URL of the letter currently shown. It is first set to letter "A" by the jsonAlphabets
     * success handler and then to each letter picked through alphabetSelectResponseReceiver.
     * doRefresh and onLoadMore page from it, the search button hands it to the filter activity,
     * and the filter receiver compares the filter URL with it.
     */
    var processUrlSave: String = ""
    internal var noMoreItemsOnceSnack = false

    /**
     * Main-looper handler used to delay the swipe-triggered doRefresh.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Filter URL last applied by processFilterResponseReceiver. In filter mode, swipe refresh and
     * onLoadMore rebuild their requests from it; the clear-filter button resets it to empty.
     */
    private var filterUrlIn: String = ""
    /**
     * Toolbar title. onCreate must set it before initView runs, because initView passes it to
     * actionBar.setTitle.
     */
    private var navigationTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.process_bavaria_main_activity)
        Timber.logMessage("activity", "ProcessBavariaMainActivity")

        // A missing extra yields null, and casting null to the non-null DashboardEntity throws, so
        // the caller must always supply DASHBOARD_ITEM.
        dashboardItem = intent.extras?.get(DASHBOARD_ITEM) as DashboardEntity
        // A microsite dashboard item leaves mainAlphabetsUrl empty here; its URL can only come
        // from the submodule extra read below.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", javaClass.name.toString())
        } else {
            mainAlphabetsUrl = config.processBavariaAlphabetsUrl(dashboardItem!!.url.toString())!!
        }
        Timber.logMessage(DASHBOARD_ITEM, "" + mainAlphabetsUrl)



        // When the intent carries a submodule, its URL overrides whatever the dashboard item
        // produced. For example, a non-microsite dashboard item together with a submodule ends up
        // loading the submodule's letters.
        val itemSubSingle = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")
        if (itemSubSingle != null) {
            dashboardSubSingleItem = itemSubSingle as SubmodulesEntity
            if (dashboardSubSingleItem != null) {
                mainAlphabetsUrl = config.processBavariaAlphabetsUrl(dashboardSubSingleItem!!.url!!)!!
                Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + mainAlphabetsUrl)
                Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name.toString())
            }
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name.toString())
        }


        // With a microsite item, the title and URL come from the submodule; if no submodule is
        // present, navigationTitle stays empty. Without a microsite item, the dashboard item's
        // navTitle is used.
        val itemMicro = intent.extras?.get(DASHBOARD_MICROSITE_ITEM)
        if (itemMicro != null) {
            dashboardMicrositeItem = itemMicro as MicrositelayoutEntity
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle!!
                mainAlphabetsUrl = config.processBavariaAlphabetsUrl(dashboardSubSingleItem!!.url!!)!!
            }

            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "" + mainAlphabetsUrl)
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem!!.title + javaClass.name.toString())
        } else {
            val dashboardItemCall = dashboardItem!!
            navigationTitle = dashboardItemCall.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name.toString())
        }

        Timber.logMessage("baseUrl", mainAlphabetsUrl + " " + javaClass.name.toString())


        // The receivers are registered before any load starts, so a letter or filter chosen in
        // AlphabetMainActivity or ProcessBavariaFilterMainActivity reaches this instance.
        // onDestroy removes both.
        NotificationCenter.addObserver(this, NotificationType.AlphabetSelectUrlPass, alphabetSelectResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.ProcessFilterUrlPass, processFilterResponseReceiver)

        progressLoadingView()

        // The tint must be stored before initView, because initView parses
        // GlobalApplication.processBavariaTintColor with Color.parseColor for several backgrounds
        // and tints, and parseColor throws IllegalArgumentException on a string it cannot parse.
        GlobalApplication.processBavariaTintColor = tintString()

        initView()

        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())



        // The loading chain: fetch the letters, take the URL of letter "A", save it in
        // processUrlSave, then request its first page with offset 0 and size 10. The handler runs
        // on an OkHttp thread, but jsonProcessBavaria only enqueues another call, so no view is
        // touched there.
        jsonAlphabets(mainAlphabetsUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(processUrl: String) {
                Timber.logMessage("onSuccesserw", "" + processUrl)
                processUrlSave = processUrl
                val  processBavariaLimitUrlVal = config.processBavariaLimitUrl(processUrlSave, limitStart, limitAmount)
                jsonProcessBavaria(processBavariaLimitUrlVal,false)
            }

            // On failure, only the HUD is closed and no adapter is created. doRefresh and
            // jsonSelectAlphabet check for that case and fall back to jsonProcessBavaria.
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message.toString())
                hud?.dismiss()
            }
        })

        // initView has already assigned this same view through filterModeViewHide; this call looks
        // it up again before the refresh listener is attached.
        swipeToRefreshLayout = findViewById(R.id.process_bavaria_swipeContainer)
        swipeToRefreshLayout.setEnabled(true)
        swipeToRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            run {
                // Without a filter, the reload runs after 3.5 s and the spinner stays until the
                // response handler hides it. In filter mode, the filter request is re-sent at once
                // and the spinner is hidden after 1.7 s, whether or not the response has arrived.
                if (!filterState) {
                    val handlerPostDelay = Runnable { doRefresh() }
                    handler.postDelayed(handlerPostDelay, 3500)
                    Timber.logMessage("Original", "swipeToRefreshLayout")
                } else {
                    Timber.logMessage("nomorefakeSwi", filterUrlIn)
                    fetchJsonForFilter(config.unlimitedUrl(filterUrlIn, limitStart, limitAmount))
                    val handlerHideProgressBar = Runnable { swipeToRefreshLayout.setRefreshing(false) }
                    Handler().postDelayed(handlerHideProgressBar, 1700)
                }
            }
        })

        // The clicked position indexes processBavariaBlockObjectModel directly, so the backing
        // list and the adapter must stay in step. Only child rows act, opening detailsUrl in the
        // default browser; header and placeholder rows are only logged.
        findViewById<RecyclerView>(R.id.processBavariaRecyclerView).addOnItemTouchListener(DashboardRecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.processBavariaRecyclerView), object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", position.toString() + ". item clicked. " + javaClass.name)
                val clickedRow = processBavariaBlockObjectModel[position]
                if (clickedRow.viewType == TYPE_TOP_HEADER) {
                    Timber.logMessage("TYPE_TOP_HEADER", " " + clickedRow)
                }
                if (clickedRow.viewType == TYPE_CHILD) {
                    Timber.logMessage("TYPE_CHILD", " " + clickedRow.detailsUrl)
                    BrowserExternalComposer().browserOpenInDefault(this@ProcessBavariaMainActivity, clickedRow.detailsUrl)
                }
                if (clickedRow.viewType == VIEW_LOADINGTYPE) {
                    Timber.logMessage("VIEW_LOADINGTYPE", "")
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
                print("wvdveveerv")
            }
        }))

    }

    /**
     * Replaces the list with the rows of a picked letter. The caller passes a URL already built
     * with config.unlimitedUrl. The rows are built off the main thread into newRows and appended
     * on the UI thread, so the RecyclerView never sees a half-filled list.
     */
    private fun jsonSelectAlphabet(selectUrl: String) {
        Timber.logMessage("jsonSelectAlphabet Iohhh", " I am called")
        progressLoadingView()
        noItemsFetchedTextView!!.visibility = View.GONE
        Timber.logMessage("jsonSelectAlphabetBefore", processUrlSave)
        // The size must be read before clear so that notifyItemRangeRemoved reports the removed
        // rows. For example, 23 rows give a removal of positions 0 to 22.
        val size = processBavariaBlockObjectModel.size
        processBavariaBlockObjectModel.clear()
        // Before the first list has arrived (or after it failed) there is no adapter yet: the
        // letter's list is loaded as the first one, which creates it.
        if (!::adapter.isInitialized) {
            jsonProcessBavaria(selectUrl, false)
            // The HUD closes 700 ms after this call, independent of the response, on both
            // branches.
            Handler().postDelayed(Runnable { if (hud != null) hud!!.dismiss() }, 700)
            return
        }
        adapter!!.notifyItemRangeRemoved(0, size)
        Timber.logMessage("jsonSelectAlphabetAfter", selectUrl)
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(selectUrl)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // An absent body, or a Gson instance that cannot be created, ends the callback
                // silently; the list then stays empty and only the delayed HUD dismissal runs.
                val body = response.body ?: return
                val jsonString = body.string() ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    // A body that starts with "<" is treated as an HTML error page rather than
                    // JSON: the server-error dialog is shown and the cleared list is not refilled.
                    if (jsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@ProcessBavariaMainActivity)
                    } else {

                        val processBavariaDataModel = gson.fromJson(jsonString, ProcessBavariaDataModel::class.java) ?: return
                        val js = processBavariaDataModel.js
                        val css = processBavariaDataModel.css

                        // Each group is flattened into one header row followed by one child row
                        // per formulare entry. For example, groups with 3 entries and with 0
                        // entries give H, C, C, C, H, which is 5 rows.
                        val newRows = mutableListOf<ProcessBavariaObjectModel>()
                        for (j in 0 until processBavariaDataModel.itemsEntity.size) {
                            newRows.add(ProcessBavariaObjectModel(processBavariaDataModel.itemsEntity[j].bezeichnung,"", "", false, "", TYPE_TOP_HEADER))


                            if (processBavariaDataModel.itemsEntity[j].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "processEntityChildrenEntityObject Zero")
                            } else {
                                for (i in processBavariaDataModel.itemsEntity[j].formulareEntity) {
                                    // The entry description is combined with the response-wide js
                                    // and css through config.prepareHTMLContent, so every child
                                    // row in one response shares the same script and style.
                                    val contentPrepared = config.prepareHTMLContent(js, css, i.beschreibung)

                                    newRows.add(ProcessBavariaObjectModel(
                                            i.bezeichnung,
                                            contentPrepared,
                                            i.regionaleErgaenzungTitle,
                                            i.regionaleErgaenzungBool,
                                            i.url,
                                            TYPE_CHILD
                                    ))
                                    Timber.logMessage("TimberOut", "processEntitychildrenObject " + i.bezeichnung)
                                }
                            }

                            Timber.logMessage("dorefresh", processBavariaDataModel.itemsEntity[j].toString())
                        }

                        // The list was cleared above, so the insert range starts at 0. setLoaded
                        // releases the adapter's load-more state so onLoadMore can fire again.
                        runOnUiThread {
                            processBavariaBlockObjectModel.addAll(newRows)
                            adapter!!.notifyItemRangeInserted(0, processBavariaBlockObjectModel.size)
                            adapter!!.setLoaded()
                            swipeToRefreshLayout.setRefreshing(false)
                            // The empty-text view depends on the group count, not the row count. A
                            // response with no groups shows it; any group, even one without
                            // entries, hides it.
                            if (processBavariaDataModel.itemsEntity.isEmpty()) {
                                noItemsFetchedTextView!!.visibility = View.VISIBLE
                            } else {
                                (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).isEnabled = true
                                noItemsFetchedTextView!!.visibility = View.GONE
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

            // Network failure: the error dialog is shown inside a try block because
            // FragmentManager.show can throw, for example once the activity has saved its state.
            // The list stays empty.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo);

                try {
                    dialogFragment.show(supportFragmentManager, "dialog");
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        Handler().postDelayed(Runnable { if (hud != null) hud!!.dismiss() }, 700)
    }

    /**
     * Reloads the first page of the current letter (processUrlSave) with offset 0 and size 10,
     * replacing all rows. It also resets noMoreItemsOnceSnack. Callers are the delayed swipe
     * refresh, the clear-filter button and the filter receiver.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefreshIohhh", " I am called")
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView!!.visibility = View.GONE
        // Before the first list has arrived (or after it failed) there is no adapter yet: once the
        // letter's URL is known, its first page is loaded as the first list, which creates it.
        if (!::adapter.isInitialized) {
            swipeToRefreshLayout.setRefreshing(false)
            // When the letter URL is still unknown (the letter load failed), nothing is requested
            // and only the spinner and HUD close.
            if (processUrlSave.isNotEmpty()) jsonProcessBavaria(config.processBavariaLimitUrl(processUrlSave, limitStart, limitAmount), false)
            hud?.dismiss()
            return
        }
        val size = processBavariaBlockObjectModel.size
        processBavariaBlockObjectModel.clear()
        adapter!!.notifyItemRangeRemoved(0, size)
        // Unlike jsonSelectAlphabet, which uses config.unlimitedUrl, the refresh URL comes from
        // config.processBavariaLimitUrl, the same builder the initial load uses.
        val urlStart = config.processBavariaLimitUrl(processUrlSave, limitStart, limitAmount)

        Timber.logMessage("urlStarttzzg", " " + urlStart)

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(urlStart)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body ?: return
                val jsonString = body.string() ?: return
                val gson = GsonBuilder().create() ?: return



                try {
                    if (jsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@ProcessBavariaMainActivity)
                    } else {
                        val processBavariaDataModel = gson.fromJson(jsonString, ProcessBavariaDataModel::class.java) ?: return
                        val js = processBavariaDataModel.js
                        val css = processBavariaDataModel.css

                        val newRows = mutableListOf<ProcessBavariaObjectModel>()
                        for (j in 0 until processBavariaDataModel.itemsEntity.size) {
                            newRows.add(ProcessBavariaObjectModel(processBavariaDataModel.itemsEntity[j].bezeichnung,"", "", false, "", TYPE_TOP_HEADER))

                            if (processBavariaDataModel.itemsEntity[j].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "processEntityChildrenEntityObject Zero3")
                            } else {

                                for (i in processBavariaDataModel.itemsEntity[j].formulareEntity) {
                                    val contentPrepared = config.prepareHTMLContent(js, css, i.beschreibung)
                                    newRows.add(ProcessBavariaObjectModel(
                                            i.bezeichnung,
                                            contentPrepared,
                                            i.regionaleErgaenzungTitle,
                                            i.regionaleErgaenzungBool,
                                            i.url,
                                            TYPE_CHILD
                                    )
                                    )
                                    Timber.logMessage("TimberOut", "processEntitychildrenObject343 " + i.bezeichnung)
                                }
                            }

                            Timber.logMessage("dorefresh444", processBavariaDataModel.itemsEntity[j].toString())
                        }
                        // The same rebuild as in jsonSelectAlphabet: rows are appended on the UI
                        // thread from position 0, the adapter is released for paging, and the
                        // spinner stops.
                        runOnUiThread {
                            processBavariaBlockObjectModel.addAll(newRows)
                            adapter!!.notifyItemRangeInserted(0, processBavariaBlockObjectModel.size)
                            adapter!!.setLoaded()
                            swipeToRefreshLayout.setRefreshing(false)
                            if (processBavariaDataModel.itemsEntity.isEmpty()) {

                                noItemsFetchedTextView!!.visibility = View.VISIBLE
                            } else {
                                (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).isEnabled = true
                                noItemsFetchedTextView!!.visibility = View.GONE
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

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    dialogFragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })

        // The HUD is dismissed right after the request is queued, before its response arrives;
        // each of the five iterations repeats the same dismiss and log.
        for (j in 0..4) {
            Timber.logMessage("TimberOut", "Iteration " + j)
            hud?.dismiss()
        }
    }


    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Shows a new cancellable spinner with 50 % background dim and stores it in hud. A HUD stored
     * earlier is not dismissed here, so it must be closed before it is replaced.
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
     * Replaces the rows with the result of a filter URL that the caller has already built with
     * config.unlimitedUrl. It uses adapter directly, so it relies on the first page having created
     * the adapter.
     */
    private fun fetchJsonForFilter(url: String) {
        noItemsFetchedTextView!!.visibility = View.GONE
        val size = processBavariaBlockObjectModel.size
        processBavariaBlockObjectModel.clear()
        adapter!!.notifyItemRangeRemoved(0, size)

        Timber.logMessage("urlfetchJFilte", url)

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body ?: return
                val jsonString = body.string() ?: return
                val gson = GsonBuilder().create() ?: return


                try {
                    if (jsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@ProcessBavariaMainActivity)
                    } else {
                        val processFilterModel = gson.fromJson(jsonString, ProcessBavariaDataModel::class.java) ?: return
                        Timber.logMessage("TimberOut", "jsonFilter" + processFilterModel.itemsEntity.size)
                        val js = processFilterModel.js
                        val css = processFilterModel.css

                        val newRows = mutableListOf<ProcessBavariaObjectModel>()
                        for (j in 0 until processFilterModel.itemsEntity.size) {


                            newRows.add(ProcessBavariaObjectModel(
                                    processFilterModel.itemsEntity[j].bezeichnung,
                                    "",
                                    "",
                                    false,
                                    "",
                                    TYPE_TOP_HEADER
                                    )
                            )


                            if (processFilterModel.itemsEntity[j].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero3")
                            } else {
                                for (i in processFilterModel.itemsEntity[j].formulareEntity) {
                                    val contentPrepared = config.prepareHTMLContent(js, css, i.beschreibung)
                                    newRows.add(ProcessBavariaObjectModel(
                                                    i.bezeichnung,
                                                    contentPrepared,
                                                    i.regionaleErgaenzungTitle,
                                                    i.regionaleErgaenzungBool,
                                                    i.url,
                                                    TYPE_CHILD
                                            )
                                    )
                                    Timber.logMessage("TimberOut", "formulareEntitychildrenObject343 " + i.bezeichnung)
                                }
                            }
                        }
                        runOnUiThread {
                            processBavariaBlockObjectModel.addAll(newRows)
                            adapter!!.notifyItemRangeInserted(0, processBavariaBlockObjectModel.size)
                            adapter!!.setLoaded()
                            // Only the filter path disables swipe refresh when no groups come
                            // back. The next load that returns groups sets isEnabled back to true.
                            if (processFilterModel.itemsEntity.isEmpty()) {
                                swipeToRefreshLayout.isEnabled = false
                                noItemsFetchedTextView!!.visibility = View.VISIBLE
                            } else {
                                (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).isEnabled = true
                                noItemsFetchedTextView!!.visibility = View.GONE
                            }
                            swipeToRefreshLayout.setRefreshing(false)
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

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    dialogFragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })

        // The HUD is closed 2 s after the request is queued, whether or not the response has
        // arrived; the second dismiss goes through runOnUiThread.
        Handler().postDelayed(Runnable {
            if (hud != null) {
                hud!!.dismiss()
            }
            runOnUiThread { if (hud != null) hud!!.dismiss() }
        }, 2000)

    }

    /**
     * The OK button of the network-error dialog only logs; Cancel also closes the current HUD.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment?) {
        Timber.logMessage("TimberOut", "onOkClicked");
    }

    override fun onCancelClicked(dialog: GeneralDialogFragment?) {
        Timber.logMessage("TimberOut", "onCancelClicked");
        runOnUiThread { if (hud != null) hud!!.dismiss() }
    }

    /**
     * Paging entry point called by the adapter. It pages only when the list holds more than 4
     * rows; it then shows a placeholder row, and 800 ms later requests the next groups and appends
     * them after the existing rows.
     */
    override fun onLoadMore(position: Int) {
        var urlLoaderMoreLimit = ""
        if (processBavariaBlockObjectModel!!.size > 4) {
            Timber.logMessage("onLoadMore", processBavariaBlockObjectModel.size.toString())
            // previousCount is taken before the placeholder is added, so it is the number of real
            // rows and is later used as the insert position. For example, with 10 real rows the
            // placeholder goes to position 10.
            val previousCount = processBavariaBlockObjectModel.size
            // placeholder row shown while the next page is requested
            processBavariaBlockObjectModel!!.add(ProcessBavariaObjectModel( "",  "", "", false, "", VIEW_LOADINGTYPE))
            findViewById<RecyclerView>(R.id.processBavariaRecyclerView).post { adapter!!.notifyItemInserted(processBavariaBlockObjectModel!!.size - 1) }
            Handler().postDelayed(Runnable {
                // the next page starts after the groups already loaded
                val listTopHeaderCount = processBavariaBlockObjectModel.filter { it.viewType == TYPE_TOP_HEADER }
                val listTopHeaderNumber = listTopHeaderCount.size


                // In filter mode the next page is built from the filter URL with
                // config.unlimitedUrl; otherwise it comes from the letter URL with
                // config.processBavariaLimitUrl.
                urlLoaderMoreLimit = if (!filterState) {
                    config.processBavariaLimitUrl(processUrlSave, listTopHeaderNumber, limitAmount)
                } else {
                    config.unlimitedUrl(filterUrlIn, listTopHeaderNumber, limitAmount)
                }
                Timber.logMessage("brfored", "beforeCount" + previousCount)
                Timber.logMessage("onLoadMoreUi", urlLoaderMoreLimit)
                val request = Request.Builder()
                        .addHeader("X-App-Version", MainConfig().appFrameVersion)
                        .url(urlLoaderMoreLimit)
                        .build()

                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {

                        val body = response.body ?: return
                        val responseBody = body.string() ?: return
                        val gson = GsonBuilder().create() ?: return

                        try {
                            val processLoadMoreModel = gson.fromJson(responseBody, ProcessBavariaDataModel::class.java) ?: return
                            Timber.logMessage("TimberOut", "processLoadMoreSuccess " + processLoadMoreModel.itemsEntity.size)
                            val js = processLoadMoreModel.js
                            val css = processLoadMoreModel.css

                            var loopCount: Int
                            // A response is applied only when its group count does not exceed
                            // previousCount. loopCount gains 1 when the list size no longer equals
                            // previousCount. Example: previousCount 10 and 4 groups: 4 ≤ 10,
                            // loopCount is 10, the list holds 10 rows, so the rows are collected
                            // and appended.
                            if (processLoadMoreModel.itemsEntity.size <= previousCount) {
                                loopCount = previousCount
                                if (previousCount != processBavariaBlockObjectModel.size) {
                                    loopCount = previousCount + 1
                                }

                                Timber.logMessage("loopCount json", "previousCount $previousCount")
                                var jLoop = processLoadMoreModel.itemsEntity.size
                                // The inner for loop collects every group in the response in
                                // newRows and decrements jLoop once per group, so jLoop reaches 0
                                // after one pass and this while body runs at most once. It runs
                                // only while the list is no longer than loopCount.
                                val newRows = mutableListOf<ProcessBavariaObjectModel>()
                                while (processBavariaBlockObjectModel.size <= loopCount && jLoop != 0) {

                                    for (j in 0 until processLoadMoreModel.itemsEntity.size) {

                                        newRows.add(ProcessBavariaObjectModel(
                                                processLoadMoreModel.itemsEntity[j].bezeichnung,
                                                "",
                                                "",
                                                false,
                                                "",
                                                TYPE_TOP_HEADER
                                        )
                                        )

                                        if (processLoadMoreModel.itemsEntity[j].formulareEntity.size == 0) {
                                            Timber.logMessage("Zero79", "<FormulareWasCalled>")
                                        } else {
                                            for (i in processLoadMoreModel.itemsEntity[j].formulareEntity) {
                                                val contentPrepared = config.prepareHTMLContent(js, css, i.beschreibung)

                                                newRows.add(ProcessBavariaObjectModel(
                                                        i.bezeichnung,
                                                        contentPrepared,
                                                        i.regionaleErgaenzungTitle,
                                                        i.regionaleErgaenzungBool,
                                                        i.url
                                                        ,TYPE_CHILD))

                                            }
                                        }
                                        jLoop -= 1
                                        Timber.logMessage("jsonLoadMore", jLoop.toString())

                                    }
                                }

                                runOnUiThread {
                                    processBavariaBlockObjectModel.addAll(newRows)
                                    // New rows are inserted after the old ones. For example,
                                    // previousCount 10 with 6 new rows notifies 6 insertions
                                    // starting at position 10.
                                    adapter!!.notifyItemRangeInserted(previousCount, processBavariaBlockObjectModel!!.size - previousCount)
                                    adapter!!.setLoaded()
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

                    // On a network failure, paging only releases the adapter's loading state and
                    // shows no dialog, so a later scroll can try again.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        Timber.logMessage("TimberOut", "failed")
                        runOnUiThread { adapter.setLoaded() }
                    }

                })
                // The last row is removed right after the request is queued, inside the same
                // delayed runnable, before the response is handled. For example, with 11 rows
                // index 10 is removed and position 10 is notified, because the size is read after
                // removeAt.
                if (processBavariaBlockObjectModel!!.size != 0) {
                    processBavariaBlockObjectModel!!.removeAt(processBavariaBlockObjectModel!!.size - 1)
                    Timber.logMessage("adapterededed", "notifyItemRemoved")
                    adapter!!.notifyItemRemoved(processBavariaBlockObjectModel!!.size)
                }
            }, 800)
        } else {
            Timber.logMessage("toast reforms", "Max 50")
        }
        Timber.logMessage("toast reform", "Max 50")
    }

    /**
     * Binds the views and applies the colours from the tint, the microsite item or the
     * GlobalApplication defaults. It sets up the toolbar, the RecyclerView, the alphabet buttons,
     * the clear-filter button and the search button. It starts in the non-filter layout with
     * search disabled.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.process_bavaria_toolbar)
        noItemsAlertTextView = findViewById(R.id.process_bavaria_no_items_alert_textView)
        filterActiveTitle = findViewById(R.id.process_bavaria_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById(R.id.process_bavaria_main_no_data_item_textView)
        clearFilterMode = findViewById(R.id.process_bavaria_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.process_bavaria_filter_active_mode_relativeLayout)
        alphabetSelectLayoutMain = findViewById(R.id.process_bavaria_active_alphabet_title_relativeLayout)
        alphabetButtonLayoutMain = findViewById(R.id.process_bavaria_main_alphabet_linearLayout)
        alphabetButtonOvalLayoutMain = findViewById(R.id.process_bavaria_main_alphabet_oval_linearLayout)
        alphabetSelectTitleTextView = findViewById(R.id.process_bavaria_active_alphabet_title_textView)

        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.processBavariaTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.processBavariaTintColor))

        alphabetSelectLayoutMain!!.setBackgroundColor(Color.TRANSPARENT)
        alphabetSelectTitleTextView!!.setBackgroundColor(Color.TRANSPARENT)


        if (dashboardMicrositeItem != null) {
            // Backgrounds are parsed directly with Color.parseColor, so the microsite or global
            // colour must already be a valid colour string; the text colours below are passed
            // through ColorConfig().isValidColorHex first.
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        } else {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }

        if (dashboardMicrositeItem != null) {
            Timber.logMessage("testListSec", "listSectionTextColor " + dashboardMicrositeItem!!.listSectionTextColor)
            alphabetSelectTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
        } else {
            Timber.logMessage("ListSecNotF", "NotFoundListCo " + GlobalApplication.listSectionTextColorLayout)
            alphabetSelectTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
        }

        DrawableCompat.setTint(alphabetButtonLayoutMain.background, Color.parseColor(GlobalApplication.processBavariaTintColor))
        DrawableCompat.setTint(alphabetButtonOvalLayoutMain.background, Color.parseColor(GlobalApplication.processBavariaTintColor))

        // Both alphabet buttons, the bar and the oval, open the same letter picker.
        alphabetButtonLayoutMain.setOnClickListener { openAlphabetActivity() }

        alphabetButtonOvalLayoutMain.setOnClickListener { openAlphabetActivity() }


        // Clearing a filter shows a HUD and restores the letter layout. It then drops the saved
        // search text, resets filterState and filterUrlIn so refresh and paging return to the
        // letter URL, and reloads the current letter through doRefresh.
        clearFilterMode.setOnClickListener(View.OnClickListener {
            Timber.logMessage("TimberOut","hkedbcjiebcjib3ie");
            runOnUiThread{
                progressLoadingView();
                filterModeViewHide();
            }
            sharedPreference.removeValue("PROCESS_BAVARIA_SEARCH_TEXT");
            filterState=false;
            filterUrlIn="";
            doRefresh();
        })

        filterModeViewHide();

        noItemsAlertTextView.setVisibility(View.GONE);
        noItemsFetchedTextView.setVisibility(View.GONE);
        (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).setEnabled(true);

        // Search stays grey and disabled until jsonProcessBavaria receives the first page and
        // enables and tints it, so the filter activity never opens without a base URL in
        // processUrlSave.
        searchIconImageView = findViewById(R.id.process_bavaria_toolbar_search_imageView);
        searchIconImageView.setColorFilter(Color.GRAY);
        searchIconImageView.setEnabled(false);

        setSupportActionBar(toolbar);
        val supportActionBar = supportActionBar;
        if (supportActionBar != null) {
            setSupportActionBar(toolbar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener { onBackPressed() };

        setSupportActionBar(toolbar);
        val actionBar = supportActionBar;
        if (actionBar != null) {
            setSupportActionBar(toolbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setSubtitleTextColor(Color.BLACK);


            // The cast below requires the toolbar's second child to be a TextView once the title
            // is set.
            actionBar.setTitle(navigationTitle);
            (toolbar.getChildAt(1) as TextView).textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() };

        val upArrow = toolbar.getNavigationIcon()
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.processBavariaTintColor), PorterDuff.Mode.SRC_ATOP);
        }


        // Each findViewById in this method looks up the same RecyclerView; its layout manager and
        // divider are set once here, while jsonProcessBavaria sets the adapter later.
        findViewById<RecyclerView>(R.id.processBavariaRecyclerView).layoutManager = NewsCustomLinearLayoutManager(this@ProcessBavariaMainActivity);
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.process_bavaria_activity_coordinator_layout);
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor));
            findViewById<RecyclerView>(R.id.processBavariaRecyclerView).setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor));
        } else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout));
            findViewById<RecyclerView>(R.id.processBavariaRecyclerView).setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout));
            Timber.logMessage("microsite is null", " " + javaClass.name);
        }


        val decoration = DividerItemDecoration(this@ProcessBavariaMainActivity, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(ContextCompat.getDrawable(this@ProcessBavariaMainActivity, R.drawable.item_divider_shape)!!)
        findViewById<RecyclerView>(R.id.processBavariaRecyclerView).addItemDecoration(decoration);

        // Opens the filter activity with the dashboard item and the current letter URL. The chosen
        // filter comes back through processFilterResponseReceiver, not as an activity result.
        searchIconImageView.setOnClickListener(View.OnClickListener {
            Timber.logMessage("sImageIconSaeeve", processUrlSave)
            val intentFilter = Intent(this@ProcessBavariaMainActivity, ProcessBavariaFilterMainActivity::class.java)
            intentFilter.putExtra(PROCESS_BAVARIA_FILTER_DASHBOARD_ITEM, dashboardItem!! as Serializable)
            intentFilter.putExtra(PROCESS_BAVARIA_FILTER_BASE_URL, processUrlSave)
            this@ProcessBavariaMainActivity.startActivity(intentFilter)
            this@ProcessBavariaMainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay)
        })

    }

    /**
     * Precedence for the tint: submodule tint first, then dashboard tint, and the app's default
     * hex only when neither entity exists.
     */
    private fun tintString(): String {
        val tintColorStr: String
        if (dashboardSubSingleItem != null) {
            tintColorStr = dashboardSubSingleItem!!.subTintcolor.toString()
        } else if (dashboardItem != null) {
            tintColorStr = dashboardItem!!.tintcolor.toString()
        } else {
            tintColorStr = AppConfig().defaultTintColorHex
        }
        return tintColorStr
    }


    /**
     * Sends the loaded letters to AlphabetMainActivity. The letter picked there arrives in
     * alphabetSelectResponseReceiver through the AlphabetSelectUrlPass notification.
     */
    private fun openAlphabetActivity() {
        Timber.logMessage("openAlphabetActivity", "$")
        if (alphabetObjectItems!!.size != 0) {
            val intentAlphabet = Intent(this@ProcessBavariaMainActivity, AlphabetMainActivity::class.java)
            intentAlphabet.putExtra("SERVICE_ALPHABET_ITEM", alphabetObjectItems!! as Serializable)
            this@ProcessBavariaMainActivity.startActivity(intentAlphabet)
            this@ProcessBavariaMainActivity.overridePendingTransition(R.anim.slide_up_alphabet, R.anim.stay)
        } else {
            Timber.logMessage("alphabetObjectItemsIsZero", " " + javaClass.name)
        }
    }

    /**
     * Loads a page and then creates a new adapter over the shared list. Rows are appended to
     * processBavariaBlockObjectModel without clearing it first, so the callers (the initial load,
     * doRefresh and jsonSelectAlphabet before an adapter exists) rely on the list being empty at
     * that point.
     */
    fun jsonProcessBavaria(processUrl: String, loadMore: Boolean) {
        var urlStart: String = processUrl
        Timber.logMessage("processBavariaUrl", " " + urlStart)

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(urlStart)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body ?: return
                val jsonString = body.string() ?: return
                val gson = GsonBuilder().create() ?: return

                try {

                    if (jsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@ProcessBavariaMainActivity)
                    } else {
                        val processBavariaDataModel = gson.fromJson(jsonString, ProcessBavariaDataModel::class.java) ?: return

                        Timber.logMessage("TimberOut", "jsonProcessJSONFEtch" + processBavariaDataModel.itemsEntity.size)
                        val js = processBavariaDataModel.js
                        val css = processBavariaDataModel.css


                        for (j in 0 until processBavariaDataModel.itemsEntity.size) {

                            processBavariaBlockObjectModel.add(ProcessBavariaObjectModel(processBavariaDataModel.itemsEntity[j].bezeichnung,"", "", false, "", TYPE_TOP_HEADER))

                            if (processBavariaDataModel.itemsEntity[j].formulareEntity.size == 0) {
                                Timber.logMessage("Zero76i", "<ICalled>");
                            } else {
                                for (i in processBavariaDataModel.itemsEntity[j].formulareEntity) {
                                    val contentPrepared = config.prepareHTMLContent(js, css, i.beschreibung)
                                    processBavariaBlockObjectModel.add(ProcessBavariaObjectModel(i.bezeichnung,contentPrepared, i.regionaleErgaenzungTitle, i.regionaleErgaenzungBool, i.url, TYPE_CHILD ))
                                    Timber.logMessage("drenObject76i", i.bezeichnung.toString());
                                }
                            }
                            Timber.logMessage("jsonformu76i", processBavariaDataModel.itemsEntity[j].toString());
                        }
                        runOnUiThread {

                            // The microsite flag of the dashboard item, not the presence of
                            // dashboardMicrositeItem, selects the constructor; the microsite
                            // variant also receives the microsite entity, which may be null.
                            if (dashboardItem!!.microsite) {
                                // adapter is created only here, when the first page arrives.
                                // fetchJsonForFilter and onLoadMore use it, so they may not run
                                // before this response; doRefresh and a picked letter call
                                // jsonProcessBavaria instead until then.
                                adapter = ProcessBavariaItemsListAdapter(findViewById<RecyclerView>(R.id.processBavariaRecyclerView), this@ProcessBavariaMainActivity, processBavariaBlockObjectModel, dashboardItem, dashboardMicrositeItem)
                            } else {
                                adapter = ProcessBavariaItemsListAdapter(findViewById<RecyclerView>(R.id.processBavariaRecyclerView), this@ProcessBavariaMainActivity, processBavariaBlockObjectModel, dashboardItem)
                            }

                            findViewById<RecyclerView>(R.id.processBavariaRecyclerView).adapter = adapter

                            adapter!!.setLoadMore(this@ProcessBavariaMainActivity);

                            if (processBavariaDataModel.itemsEntity.isEmpty()) {
                                noItemsFetchedTextView!!.visibility = View.VISIBLE;
                            } else {
                                (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).isEnabled = true;
                                noItemsFetchedTextView!!.visibility = View.GONE;
                            }
                            // Search is enabled only after a first page has been parsed, and from
                            // then on it stays enabled.
                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.processBavariaTintColor));
                            searchIconImageView.setEnabled(true);
                        }

                        // The HUD closes only on the successful, non-HTML path; on an HTML or
                        // parse error it stays until a dialog button or onPause closes it.
                        hud?.dismiss()
                    }



                }
                catch (e: JSONException) {
                    e.printStackTrace()
                }
                catch (e: IllegalStateException) {
                    showInternetErrorDialog()
                    e.printStackTrace()
                }
                catch (e: JsonSyntaxException) {
                    showInternetErrorDialog()
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    dialogFragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })

    }

    /**
     * Fetches the letter list, appends every item to alphabetObjectItems and reports the URL of
     * letter "A" through handler. An HTML response, an IllegalStateException or a network failure
     * reports onFailure instead; handler methods run on the OkHttp thread.
     */
    fun jsonAlphabets(alphabetUrl: String, handler: DatabaseService.ResultHandler<String>) {
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(alphabetUrl)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body ?: return
                val jsonString = body.string() ?: return
                val gson = GsonBuilder().create() ?: return




                try {
                    if (jsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@ProcessBavariaMainActivity)
                        handler.onFailure("failed", "doubleFailed")

                    } else {
                        // If Gson returns null, the callback ends without calling either handler
                        // method, so the HUD shown in onCreate remains.
                        val alphabelDataModel = gson.fromJson(jsonString, AlphabelDataModel::class.java) ?: return

                        Timber.logMessage("TimberOut", ": " + alphabelDataModel.items!!.size)
                        var j = 0
                        while (j < alphabelDataModel.items!!.size) {

                            alphabetObjectItems.add(alphabelDataModel.items.get(j))

                            Timber.logMessage("wwecw", alphabelDataModel.items!!.get(j).toString())
                            j++

                        }

                        // The first listing always uses the URL of the letter "A". When no item
                        // has that letter, the handler gets onFailure.
                        val firstAlphabet = alphabetObjectItems.firstOrNull { it.buchstabe.equals("A") }
                        if (firstAlphabet != null) {
                            handler.onSuccess(firstAlphabet.url)
                        } else {
                            handler.onFailure("failed", "doubleFailed")
                        }
                        // The empty text reflects this letter response only and is updated on the
                        // UI thread after the handler has already started the first page request.
                        runOnUiThread {
                            if (alphabelDataModel.items!!.isEmpty()) {
                                noItemsFetchedTextView!!.visibility = View.VISIBLE
                            } else {
                                (findViewById<View>(R.id.process_bavaria_swipeContainer) as SwipeRefreshLayout).isEnabled = true
                                noItemsFetchedTextView!!.visibility = View.GONE
                            }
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

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogFragment = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                // onFailure is reported before the dialog is shown, so the caller's HUD dismissal
                // runs even if showing the dialog throws.
                handler.onFailure("failed", "doubleFailed")
                try {
                    dialogFragment.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Receives a picked letter: both extras are cast to non-null String, so each must be present.
     * processUrlSave switches to the new letter, so later refresh, paging and search use it, and
     * the list is reloaded through jsonSelectAlphabet.
     */
    private val alphabetSelectResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val alphabetSelect = intent.getStringExtra("ALPHABET_SELECT_ITEM") as String
            val urlSelectAlphabet = intent.getStringExtra("ALPHABET_SELECT_URL") as String
            Timber.logMessage("urlString", urlSelectAlphabet);
            processUrlSave = urlSelectAlphabet;
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlSelectAlphabet, limitStart, limitAmount))
            Timber.logMessage("alphabetSelect ", alphabetSelect)
            alphabetSelectTitleTextView!!.setText(alphabetSelect)
            jsonSelectAlphabet(config.unlimitedUrl(urlSelectAlphabet, limitStart, limitAmount))
        }
    }

    /**
     * Leaves filter mode visually: it collapses and hides the filter bar, shows the letter
     * controls again and restores the list's bottom margin from the dimension resource so the list
     * stays clear of the alphabet bar.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.setText("")
        filterActiveTitle.requestLayout()
        clearFilterMode.getLayoutParams().height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain!!.getLayoutParams().height = -10
        activeFilterModeLayoutMain!!.requestLayout()
        activeFilterModeLayoutMain!!.visibility = View.GONE

        alphabetButtonLayoutMain!!.visibility = View.VISIBLE
        alphabetButtonOvalLayoutMain!!.visibility = View.VISIBLE
        alphabetSelectLayoutMain.visibility = View.VISIBLE

        swipeToRefreshLayout = findViewById(R.id.process_bavaria_swipeContainer)
        val layoutParams = swipeToRefreshLayout.getLayoutParams() as ViewGroup.MarginLayoutParams;
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin);
        swipeToRefreshLayout.setLayoutParams(layoutParams);
        swipeToRefreshLayout.requestLayout();
    }

    /**
     * Enters filter mode visually: it shows the filter bar with its title, hides the letter
     * controls and sets the list's bottom margin to 0 so the list uses the space the alphabet bar
     * had.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.setText(mainConfig.filterActiveTitle)
        filterActiveTitle.requestLayout()

        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.getLayoutParams().height = 95
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain!!.getLayoutParams().height = 120
        activeFilterModeLayoutMain!!.requestLayout()
        activeFilterModeLayoutMain!!.visibility = View.VISIBLE

        alphabetButtonLayoutMain!!.visibility = View.GONE
        alphabetButtonOvalLayoutMain!!.visibility = View.GONE
        alphabetSelectLayoutMain.visibility = View.GONE
        swipeToRefreshLayout = findViewById(R.id.process_bavaria_swipeContainer)

        val layoutParams = swipeToRefreshLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = 0
        swipeToRefreshLayout.setLayoutParams(layoutParams)
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Receives the filter result. toBoolean is true only for "true" in any letter case. An
     * inactive flag first reloads the current letter. The URL comparison then decides the mode: a
     * URL equal to processUrlSave ends in non-filter mode, and any other URL is stored, fetched
     * and shown in filter mode.
     */
    private val processFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val filterUrl = intent.getStringExtra("PROCESS_BAVARIA_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("PROCESS_BAVARIA_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString", filterUrl);
            Timber.logMessage("processUrlSave23", processUrlSave);
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(filterUrl, limitStart, limitAmount))
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())

            // Traced cases: flag false with an unchanged URL runs doRefresh only; flag false with
            // a new URL runs doRefresh and then fetchJsonForFilter, and ends in filter mode; flag
            // true with a new URL runs only the filter fetch.
            if (!filterState) {
                progressLoadingView()
                doRefresh()
            }

            if (filterUrl == processUrlSave) {
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                filterState = false
            } else {
                filterUrlIn = filterUrl
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(filterUrl, limitStart, limitAmount))
            }

            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }

        }
    }

    /**
     * Yes/no error dialog used for parse errors; both buttons close the current HUD. The listener
     * is attached after show is called, and a failed show is only logged.
     */
    internal fun showInternetErrorDialog() {
        val dialogFragmentCityServices = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2)

        try {
            dialogFragmentCityServices.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        dialogFragmentCityServices.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread { if (hud != null) hud!!.dismiss() }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread { if (hud != null) hud!!.dismiss() }
            }
        })
    }

    /**
     * The HUD closes 2 s after the activity pauses, so it does not stay over the screen when the
     * user comes back.
     */
    override fun onPause() {
        super.onPause();
        Handler().postDelayed(Runnable {
            if (hud != null) hud!!.dismiss()

        }, 2000);
        Timber.logMessage("TimberOut","processBavariaMainOnPause");
    }

    /**
     * Both receivers are unregistered here, matching the registration in onCreate. The saved
     * letter and search text are removed, so the next start begins without a letter selection or
     * filter text.
     */
    override fun onDestroy() {
        super.onDestroy();
        Timber.logMessage("TimberOut","processBavariaMainOnDestroy");
        NotificationCenter.removeObserver(this, alphabetSelectResponseReceiver);
        sharedPreference.removeValue("ALPHABET_SELECTED_SAVED");

        NotificationCenter.removeObserver(this, processFilterResponseReceiver);
        sharedPreference.removeValue("PROCESS_BAVARIA_SEARCH_TEXT");
    }


    /**
     * Intent extra keys. The first two carry the dashboard item and base URL to the filter
     * activity; DASHBOARD_ITEM and DASHBOARD_MICROSITE_ITEM are read in onCreate.
     */
    companion object {

        const val PROCESS_BAVARIA_FILTER_DASHBOARD_ITEM = "PROCESS_BAVARIA_FILTER_DASHBOARD_ITEM"
        const val PROCESS_BAVARIA_FILTER_BASE_URL = "PROCESS_BAVARIA_FILTER_BASE_URL"
        const val PROCESS_BAVARIA_FILTER_ITEMS = "PROCESS_BAVARIA_FILTER_ITEMS"
        const val PROCESS_BAVARIA_ALPHABET_ITEM = "PROCESS_BAVARIA_ALPHABET_ITEM"
        const val PROCESS_BAVARIA_SINGLE_ITEM_URL = "PROCESS_BAVARIA_SINGLE_ITEM_URL"
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"

    }
}
