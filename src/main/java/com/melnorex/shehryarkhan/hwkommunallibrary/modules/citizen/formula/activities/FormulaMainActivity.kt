/*
 * Shows a list of forms grouped into sections, loaded from a server page by page, with a letter
 * picker and a filter screen that change which forms are listed. On start it fetches the letter
 * list, takes the URL of the entry for the letter A and loads the first page of that URL. Each
 * JSON response is flattened into one shared list of header and child rows, which both the adapter
 * and the click handler index by position. Refresh, letter choice, filter results and paging each
 * clear or extend that list and then notify the adapter, with network callbacks arriving on
 * OkHttp's thread and most list changes moved to the main thread. Letter and filter choices arrive
 * as NotificationCenter broadcasts that are registered in onCreate and removed in onDestroy.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities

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
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.adapter.FormulaItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model.FormulaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model.FormulaObjectModel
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
 * The activity hands itself to the adapter through setLoadMore in jsonFormula, so paging requests
 * come back here as onLoadMore; it also implements the GeneralDialogFragment click callbacks used
 * with the network error dialogs.
 */
class FormulaMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener  {

    /**
     * Row view types stored in FormulaObjectModel.viewType: 0 is a section header, 1 is a form
     * with a link, 2 is the temporary loading row. The click handler and onLoadMore's page offset
     * both branch on these values, so changing one value means checking every place that compares
     * against it.
     */
    var TYPE_TOP_HEADER :Int = 0
        private set
    val TYPE_CHILD :Int = 1
    val VIEW_LOADINGTYPE :Int = 2
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem : SubmodulesEntity? = null
    /**
     * Supplies the texts for the error dialogs and the filter bar title, while config builds the
     * request URLs and shows the server-error dialog.
     */
    internal val mainConfig = MainConfig()
    internal val config = AppConfig()
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Progress overlay. progressLoadingView replaces it with a new instance on each call, so a
     * later dismiss only reaches the newest overlay.
     */
    private var hud: KProgressHUD? = null
    lateinit var adapter: FormulaItemsListAdapter
    lateinit var noItemsAlertTextVIew : TextView
    lateinit var alphabetSelectTitleTextVIew : TextView
    internal var noMoreItemsOnceSnack = false
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var filterActiveTitle : TextView
    private lateinit var activeFilterModeLayoutMain : RelativeLayout
    private lateinit var alphabetButtonLayoutMain : LinearLayout
    private lateinit var alphabetButtonOvalLayoutMain : LinearLayout
    private lateinit var alphabetSelectLayoutMain : RelativeLayout
    private lateinit var clearFilterMode : Button
    /**
     * True while a filter result is shown. It decides whether pull to refresh and paging use
     * filterUrlIn or formulaUrlSave, and whether the filter bar or the letter controls are
     * visible.
     */
    private var filterState: Boolean = false
    private lateinit var searchIconImageView: ImageButton
    private val helper = HelperDate()
    /**
     * One HTTP client serves every request in this activity: 10 s to connect or write, 30 s to
     * read, and a retry when a connection fails.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30,  TimeUnit.SECONDS)
            .addInterceptor{
                // Each outgoing request gets the X-App-Version header. header() replaces any value
                // that is already set, so the explicit addHeader calls in the loaders do not
                // produce a second copy.
                var request: Request = it.request()
                request = request.newBuilder().header("X-App-Version", MainConfig().appFrameVersion).build()
                it.proceed(request)
            }
            .build()
    private lateinit var mRandom: Random

    /**
     * Offset passed to first-page, refresh, letter and filter URLs. The field is only read, so
     * those requests always start at 0, while onLoadMore works out its own offset.
     */
    private var limitStart = 0
    /**
     * Page size sent with every request. onLoadMore advances the offset by counting section
     * headers, which treats this size as a number of sections, not of rows.
     */
    private var limitAmount = 10
    /**
     * Letters from the alphabet endpoint, appended by jsonAlphabets. openAlphabetActivity does
     * nothing while this list is empty.
     */
    var alphabetObjectItems : MutableList<AlphabetItems> = arrayListOf()
    /**
     * Flattened rows shown in the list: each section header followed by its forms. Item clicks
     * read it by adapter position, so it has to stay in step with the adapter's notify calls.
     */
    internal var formulaBlockObjectModel : MutableList<FormulaObjectModel> = arrayListOf()
    /**
     * Alphabet endpoint chosen in onCreate from the dashboard item or, when one is passed, the
     * submodule item. It stays empty for a microsite item that comes without a submodule.
     */
    var mainAlphabetsUrl: String = ""
    /**
     * URL of the current letter's forms, without paging. It is set from the letter A on start and
     * from each letter picked, and it is the base for refresh, paging and the filter screen.
     */
    var formulaUrlSave: String = ""
    private lateinit var mHandler: Handler
    private var mRunnable: Runnable? = null
    /**
     * Main-thread handler used to delay the unfiltered pull-to-refresh reload.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * URL of the active filter. It is empty when no filter was applied or after the filter is
     * cleared.
     */
    private var filterUrlIn: String = ""
    /**
     * Toolbar title taken from the submodule item in microsite mode, otherwise from the dashboard
     * item.
     */
    private var navigationTitle : String = ""
    private lateinit var sharedPreference: SharedPreference

    /**
     * Intent extra keys shared with the screens that start this activity or are started by it.
     */
    companion object{
        const val  DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val  DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        const val  FORMULA_ALPHABET_ITEM = "FORMULA_ALPHABET_ITEM"
        const val  FORMULA_SINGLE_ITEM_URL = "FORMULA_SINGLE_ITEM_URL"
        const val FORMULA_FILTER_DASHBOARD_ITEM = "FORMULA_FILTER_DASHBOARD_ITEM"
        const val FORMULA_FILTER_BASE_URL = "FORMULA_FILTER_BASE_URL"
        const val FORMULA_FILTER_ITEMS = "FORMULA_FILTER_ITEMS"

    }

    /**
     * Reads the launch items, chooses the alphabet URL and title, then builds the views and starts
     * the two-step load: letters first, then the first page of the letter A. The tint and
     * navigationTitle are set before initView because initView reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.formula_main_activity)
        val bundle: Bundle? = intent.extras
        // DASHBOARD_ITEM is required. When the extra is missing, casting null to the non-null type
        // throws.
        dashboardItem = bundle?.get(DASHBOARD_ITEM) as DashboardEntity
        // For a microsite dashboard item the URL is left empty here and is taken from the
        // submodule extra below.
        if (dashboardItem!!.microsite){
            Timber.logMessage("baseUrl must be from Submodule","${javaClass.name}")
        }else{
            mainAlphabetsUrl = config.formulaAlphabetsUrl("${dashboardItem!!.url}")
        }
        Timber.logMessage("DASHBOARD_ITEM","$mainAlphabetsUrl")
        val subItemExtras = intent.extras
        // A submodule item overrides the URL built from the dashboard item, so its URL wins
        // whenever both are passed.
        if(subItemExtras != null && subItemExtras.get("DASHBOARD_SUB_SINGLE_ITEM") != null  ){
            dashboardSubSingleItem =  subItemExtras.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            mainAlphabetsUrl = config.formulaAlphabetsUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage("SubmoduleMicro","SubmodulesEntity is Micro:$mainAlphabetsUrl")
            Timber.logMessage("SubmoduleMicro","SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}${javaClass.name}")
        }else{
            Timber.logMessage("SubmodulesNull","SubmodulesEntityISNull${javaClass.name}")
        }

        // When a microsite item is passed, the title comes from the submodule item if there is
        // one. The microsite item also picks the colour source in initView and the adapter
        // constructor in jsonFormula.
        val micrositeExtras: Bundle? = intent.extras
        if (micrositeExtras != null) {
            if(micrositeExtras.get(DASHBOARD_MICROSITE_ITEM) != null  ){
                dashboardMicrositeItem = micrositeExtras.get(DASHBOARD_MICROSITE_ITEM) as MicrositelayoutEntity?
                if(dashboardSubSingleItem != null){
                    navigationTitle = dashboardSubSingleItem!!.navTitle
                    mainAlphabetsUrl = config.formulaAlphabetsUrl(dashboardSubSingleItem!!.url!!)
                }
                Timber.logMessage("DASHBOARD_MICROSITE_ITEM","$mainAlphabetsUrl")
                Timber.logMessage("MicrositeItemFD","Micro: ${dashboardMicrositeItem!!.title}${javaClass.name}")
            }
        }
        // Without a microsite item the title falls back to the dashboard item.
        if (dashboardMicrositeItem == null){
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: ${javaClass.name}")
        }
        Timber.logMessage("baseUrl","$mainAlphabetsUrl ${javaClass.name}")

        // Both receivers stay registered until onDestroy removes them, so letter and filter picks
        // from the other screens reach this activity while it exists.
        NotificationCenter.addObserver(this, NotificationType.AlphabetSelectUrlPass, alphabetSelectResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.FormulaFilterUrlPass, formulaFilterResponseReceiver)

        // The overlay shown here is dismissed when the first page arrives or when the alphabet
        // step reports a failure.
        progressLoadingView()
        // The tint is stored globally before initView, which parses it for the filter bar, the
        // alphabet buttons and the up arrow.
        GlobalApplication.formulaTintColor = tintString()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
        // The alphabet request runs first because the forms URL comes from its letter A entry. On
        // success the URL is saved and jsonFormula is asked for offset 0 with 10 entries. Both
        // callbacks run on OkHttp's thread.
        jsonAlphabets(mainAlphabetsUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)
                formulaUrlSave = data
                val urlStart = config.formulaLimitUrl(formulaUrlSave, limitStart, limitAmount)
                Timber.logMessage("formulaUrlSaurlStart","$urlStart")
                jsonFormula(urlStart,false)
            }
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", "$message")
                // On failure the overlay is only dismissed. The list stays empty and the search
                // icon stays disabled.
                hud?.dismiss()
            }
        })
        // initView has already assigned this field through filterModeViewHide, and this lookup
        // sets the same view again.
        swipeToRefreshLayout = findViewById(R.id.formula_swipeContainer)
        swipeToRefreshLayout.setEnabled(true)

        // Without a filter, the refresh waits 3.5 s and then reloads the current letter from
        // offset 0. With a filter, it reloads the filter URL at once and stops the spinner after
        // 1.7 s; fetchJsonForFilter's UI update also stops it.
        swipeToRefreshLayout.setOnRefreshListener {
            if (filterState == false) {
                handler.postDelayed({ doRefresh() }, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            }else{
                Timber.logMessage("nomorefakeSwi", "$filterUrlIn")
                fetchJsonForFilter(config.unlimitedUrl(filterUrlIn, limitStart, limitAmount))
                Handler().postDelayed({
                    swipeToRefreshLayout.isRefreshing = false
                }, 1700)
            }
        }

        // Positions are looked up in formulaBlockObjectModel, so the list and the adapter must
        // agree on row order. Only form rows react: a TYPE_CHILD tap opens its detailsUrl in the
        // default browser, while header and loading rows are only logged.
        findViewById<RecyclerView>(R.id.formulaRecyclerView).addOnItemTouchListener(DashboardRecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.formulaRecyclerView), object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", "$position. item clicked. ${javaClass.name}")
                val item = formulaBlockObjectModel[position]
                val type = item.viewType
                if (type == TYPE_TOP_HEADER) {
                    Timber.logMessage("TYPE_TOP_HEADER"," $item")
                }
                if (type == TYPE_CHILD) {
                    Timber.logMessage("TYPE_CHILD"," ${item.detailsUrl}")
                    BrowserExternalComposer().browserOpenInDefault(this@FormulaMainActivity, item.detailsUrl)
                }

                if(type == VIEW_LOADINGTYPE) {
                    Timber.logMessage("VIEW_LOADINGTYPE","")
                }
            }
            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))
    }

    /**
     * Picks the tint from the submodule item first, then from the dashboard item, then the app
     * default.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem != null){
            "${dashboardSubSingleItem!!.subTintcolor}"
        }else if (dashboardItem != null){
            "${dashboardItem!!.tintcolor}"
        }else{
            AppConfig().defaultTintColorHex
        }
    }

    /**
     * Handles a letter picked in the alphabet screen. Both extras are required, and a missing one
     * throws at the !!. The letter's URL becomes formulaUrlSave, so later refreshes and pages
     * follow the new letter, and its first page is loaded with offset 0 and 10 entries.
     */
    private val alphabetSelectResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val passSelectAlphabet = intent.getStringExtra("ALPHABET_SELECT_ITEM")!!
            val urlString = intent.getStringExtra("ALPHABET_SELECT_URL")!!
            Timber.logMessage("urlString","$urlString")
            formulaUrlSave = urlString
            Timber.logMessage("unlimitedUrl     ",config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("alphabetSelect ", "$passSelectAlphabet")
            // The header above the list shows the letter that was picked.
            alphabetSelectTitleTextVIew.text = passSelectAlphabet
            jsonSelectAlphabet(config.unlimitedUrl(urlString, limitStart, limitAmount))
        }
    }

    /**
     * Replaces the list with the first page of the picked letter. If the first load has not built
     * the adapter yet, it hands over to jsonFormula, which creates it. Otherwise it empties the
     * list, notifies the removal and fetches the page itself. The overlay is dismissed 700 ms
     * after the call, whatever the request does.
     */
    private fun jsonSelectAlphabet(selectUrl:String){
        Timber.logMessage("jsonSelectAlphabet Iohhh", " I am called")
        progressLoadingView()
        noItemsFetchedTextView.visibility = View.GONE
        Timber.logMessage("jsonSelectAlphabetBefore", "$formulaUrlSave")
        // The old size is kept before clear so that the removal notification covers every row that
        // was shown.
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        if (!::adapter.isInitialized) {
            jsonFormula(selectUrl, false)
            Handler().postDelayed({ hud?.dismiss() }, 700)
            return
        }
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("jsonSelectAlphabetAfter", "$selectUrl")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(selectUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    // JsonSyntaxException and IllegalStateException open the yes/no error dialog,
                    // while JSONException is only printed. In each case the list stays empty.
                    try {
                        // A body that starts with < is taken as an HTML page rather than JSON, and
                        // only the server-error dialog is shown.
                        if (it.startsWith("<")){
                            config.showCustomDialogForServerError(this@FormulaMainActivity)
                        }else {
                            // Gson returns null for an empty body, and the return then leaves
                            // onResponse with the list still empty.
                            var data = gson.fromJson(it, FormulaDataModel::class.java) ?: return
                            // Rows are built in a local list off the main thread, so the shared
                            // list only changes on the main thread. Example: section S1 with forms
                            // f1 and f2, and section S2 with none, give four rows: S1 header, f1,
                            // f2, S2 header.
                            val rows = mutableListOf<FormulaObjectModel>()
                            var i = 0
                            while (i < data.itemsEntity.size) {
                                rows.add(FormulaObjectModel(data.itemsEntity[i].bezeichnung, "", TYPE_TOP_HEADER))
                                if(data.itemsEntity[i].formulareEntity.size == 0 ){
                                    Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero")
                                }else{
                                    var u = 0
                                    while ( u < data.itemsEntity[i].formulareEntity.size){
                                        rows.add(FormulaObjectModel(data.itemsEntity[i].formulareEntity[u].bezeichnung, data.itemsEntity[i].formulareEntity[u].url, TYPE_CHILD))
                                        Timber.logMessage("TimberOut", "formulareEntitychildrenObject ${data.itemsEntity[i].formulareEntity[u].bezeichnung}")
                                        ++u
                                    }
                                }
                                Timber.logMessage("dorefresh", "${data.itemsEntity[i]}")
                                ++i
                            }
                            this@FormulaMainActivity.runOnUiThread {
                                // The rows are added on the main thread, after any already in the
                                // list.
                                formulaBlockObjectModel.addAll(rows)
                                // Example: 0 rows left after the clear and 4 new rows give an
                                // insertion at position 4 − 4 = 0 covering 4 items.
                                adapter.notifyItemRangeInserted(formulaBlockObjectModel.size - rows.size, rows.size)
                                adapter.setLoaded()
                                swipeToRefreshLayout.isRefreshing = false
                                // An empty itemsEntity shows the no-data text, and the list stays
                                // empty.
                                if (data.itemsEntity.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                }else{
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                            }
                        }

                    }catch (e : JSONException){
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

            // A network failure shows the general error dialog. show can throw once the activity
            // state is saved, so that exception is caught and only printed.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogInternetErrorAlert = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)

                try {
                    dialogInternetErrorAlert.show(supportFragmentManager, "dialog")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The overlay is dismissed 700 ms after the request is queued, not when the response
        // arrives.
        Handler().postDelayed({
            hud?.dismiss()
        }, 700)
    }

    /**
     * Reloads the current letter from offset 0. Before the adapter exists, it only stops the
     * spinner and, if a letter URL is known, runs the first load through jsonFormula. Otherwise it
     * clears the list, notifies the removal and fetches the page again.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh Iohhh", " I am called")
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        // formulaLimitUrl is given formulaUrlSave, the offset 0 and the page size 10, the same
        // values used for the first page in onCreate.
        val urlStart = config.formulaLimitUrl(formulaUrlSave, limitStart, limitAmount)
        if (!::adapter.isInitialized) {
            swipeToRefreshLayout.isRefreshing = false
            // An empty formulaUrlSave means the alphabet step has not produced a letter URL yet,
            // so no request is made.
            if (formulaUrlSave.isNotEmpty()) jsonFormula(urlStart, false)
            hud?.dismiss()
            return
        }
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("urlStarttzzg", " $urlStart")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(urlStart).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    try {
                        // As in the other loaders, an HTML body only shows the server-error dialog
                        // and the list stays empty.
                        if (it.startsWith("<")){
                            config.showCustomDialogForServerError(this@FormulaMainActivity)
                        }else {
                            var data = gson.fromJson(it, FormulaDataModel::class.java) ?: return
                            // The rows are flattened off the main thread in the same
                            // header-then-forms order as the first load.
                            val rows = mutableListOf<FormulaObjectModel>()
                            var i = 0
                            while (i < data.itemsEntity.size) {
                                rows.add(FormulaObjectModel(data.itemsEntity[i].bezeichnung, "", TYPE_TOP_HEADER))
                                if(data.itemsEntity[i].formulareEntity.size == 0 ){
                                    Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero3")
                                }else{
                                    var u = 0
                                    while ( u < data.itemsEntity[i].formulareEntity.size){
                                        rows.add(FormulaObjectModel(data.itemsEntity[i].formulareEntity[u].bezeichnung, data.itemsEntity[i].formulareEntity[u].url, TYPE_CHILD))
                                        Timber.logMessage("TimberOut", "formulareEntitychildrenObject343 ${data.itemsEntity[i].formulareEntity[u].bezeichnung}")
                                        ++u
                                    }
                                }
                                Timber.logMessage("dorefresh444", "${data.itemsEntity[i]}")
                                ++i
                            }
                            this@FormulaMainActivity.runOnUiThread {
                                formulaBlockObjectModel.addAll(rows)
                                // The list was emptied before the request, so the new rows start
                                // at position 0 and make up the whole list.
                                adapter.notifyItemRangeInserted(0, formulaBlockObjectModel.size)
                                adapter.setLoaded()
                                swipeToRefreshLayout.isRefreshing = false
                                if (data.itemsEntity.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                }else{
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                            }
                        }

                    }catch (e : JSONException){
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
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogInternetErrorAlert = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)

                try {
                    dialogInternetErrorAlert.show(supportFragmentManager, "dialog")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The overlay is dismissed right after the request is queued, before any response.
        var i = 0
        while (i < 5){
            Timber.logMessage("TimberOut", "Iteration $i")
            hud?.dismiss()
            ++i
        }
    }

    /**
     * The toolbar's up button behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Creates and shows a new spinning overlay that the user can cancel, dimming the screen behind
     * it by half. Each call replaces hud, so callers can only dismiss the most recent overlay.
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
     * Applies the result of the filter screen. FORMULA_FILTER_ACTIVE_STATE becomes true only for
     * the text true, in any letter case, and a missing extra throws at the !!. A URL equal to
     * formulaUrlSave means no filter; any other URL is loaded as the filter and shows the filter
     * bar.
     */
    private val formulaFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("FORMULA_FILTER_URL_PASS")!!
            val filterActiveState = intent.getStringExtra("FORMULA_FILTER_ACTIVE_STATE")!!
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString","$urlString")
            Timber.logMessage("formulaUrlSave23","$formulaUrlSave")
            Timber.logMessage("unlimitedUrl     ",config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("filterActiveState ", "${filterActiveState.toBoolean()}")
            // An inactive state first reloads the unfiltered letter. The URL check below then sets
            // the final filter state and whether the bar is shown.
            if (filterState == false) {
                progressLoadingView()
                doRefresh()
            }
            // Example: an inactive state with the letter URL ends with filterState false and the
            // bar hidden. An active state with a different URL stores it in filterUrlIn, fetches
            // it from offset 0 and shows the bar.
            if (urlString == formulaUrlSave ) {
                Timber.logMessage("NoChangeUrl ", "${filterActiveState.toBoolean()}")
                filterState = false
            } else {
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))
            }
            if (filterState){
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }
        }
    }

    /**
     * Replaces the list with a filter result. It notifies the adapter straight away, so it needs
     * the adapter created by the first load.
     */
    private fun fetchJsonForFilter(url: String) {
        noItemsFetchedTextView.visibility = View.GONE
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("urlfetchJFilte", "$url")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    try {
                        // An HTML body only shows the server-error dialog, and the list stays
                        // empty after the clear above.
                        if (it.startsWith("<")){
                            config.showCustomDialogForServerError(this@FormulaMainActivity)
                        }else {
                            var data = gson.fromJson(it, FormulaDataModel::class.java) ?: return
                            // Rows are flattened into a local list off the main thread, in the
                            // same header-then-forms order as the other loaders.
                            val rows = mutableListOf<FormulaObjectModel>()
                            var i = 0
                            while (i < data.itemsEntity.size) {
                                rows.add(FormulaObjectModel(data.itemsEntity[i].bezeichnung, "", TYPE_TOP_HEADER))
                                if(data.itemsEntity[i].formulareEntity.size == 0 ){
                                    Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero3")
                                }else{
                                    var u = 0
                                    while ( u < data.itemsEntity[i].formulareEntity.size){
                                        rows.add(FormulaObjectModel(data.itemsEntity[i].formulareEntity[u].bezeichnung, data.itemsEntity[i].formulareEntity[u].url, TYPE_CHILD))
                                        Timber.logMessage("TimberOut", "formulareEntitychildrenObject343 ${data.itemsEntity[i].formulareEntity[u].bezeichnung}")
                                        ++u
                                    }
                                }
                                ++i
                            }
                            this@FormulaMainActivity.runOnUiThread {
                                formulaBlockObjectModel.addAll(rows)
                                // The list was cleared before the request, so the insertion covers
                                // every row from position 0.
                                this@FormulaMainActivity.adapter.notifyItemRangeInserted(0, formulaBlockObjectModel.size)
                                adapter.setLoaded()
                                if (data.itemsEntity.isEmpty()) {
                                    // An empty filter result turns off pull to refresh and shows
                                    // the no-data text. A non-empty result turns pull to refresh
                                    // back on.
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(false)
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                }else{
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                                swipeToRefreshLayout.isRefreshing = false
                            }
                        }

                    }catch (e : JSONException){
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
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogInternetErrorAlert = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)

                try {
                    dialogInternetErrorAlert.show(supportFragmentManager, "dialog")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // The overlay is dismissed 2 s after the request is queued, once directly and once more
        // through runOnUiThread.
        Handler().postDelayed({
            hud?.dismiss()
            runOnUiThread {
                hud?.dismiss()
            }
        }, 2000)
    }

    /**
     * Confirming the general error dialog only logs.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onOkClicked")
    }

    /**
     * Cancelling the general error dialog removes the overlay on the main thread.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onCancelClicked")
        runOnUiThread {
            hud?.dismiss()
        }
    }

    /**
     * Appends the next page. With 4 rows or fewer nothing is fetched and only the refresh spinner
     * is stopped. Otherwise a loading row is added, and 800 ms later the next page is requested
     * and the loading row is removed; the rows from the response are appended on the main thread.
     */
    override fun onLoadMore(position: Int) {
        if (formulaBlockObjectModel.size > 4) {
            Timber.logMessage("onLoadMore", "${formulaBlockObjectModel.size}")
            val beforeIndexCount = formulaBlockObjectModel.size
            Timber.logMessage("beforeCount", "${formulaBlockObjectModel.size}")
            // The loading row has empty texts and view type 2. It is the last item until the
            // delayed block below removes it.
            formulaBlockObjectModel.add(FormulaObjectModel("", "", VIEW_LOADINGTYPE))
            // The insert notification is posted to the RecyclerView, so it runs after the current
            // layout or scroll pass.
            findViewById<RecyclerView>(R.id.formulaRecyclerView).post {
                adapter.notifyItemInserted(formulaBlockObjectModel.size - 1)
            }
            Handler().postDelayed({
                // The next page starts after the sections already loaded
                val indexCount = formulaBlockObjectModel.filter { it.viewType == TYPE_TOP_HEADER }.size
                // Example: a first page of 10 sections with 3 forms each gives 40 rows plus the
                // loading row. The 10 headers make the next offset 10, with 10 more entries
                // requested.
                var limitStart = indexCount
                val limitAmount = limitAmount
                Timber.logMessage("AfterindexCount", "$indexCount")
                var urlStart = ""
                // Paging follows filterUrlIn while a filter is active and formulaUrlSave
                // otherwise, so each page comes from the same base as the first one.
                if (!filterState) {
                    urlStart = config.formulaLimitUrl(formulaUrlSave, limitStart, this.limitAmount)
                } else {
                    urlStart = config.unlimitedUrl(filterUrlIn, limitStart, this.limitAmount)
                }
                Timber.logMessage("brfored","beforeCount$beforeIndexCount")
                Timber.logMessage("onLoadMoreUi","$urlStart")
                val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(urlStart).build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // The body is read on the network thread, and all parsing and list changes
                        // happen on the main thread.
                        val rawResponse = response.body?.string()
                        runOnUiThread {
                            if (rawResponse != null) {
                                // An HTML body shows the server-error dialog and only clears the
                                // loading flag, leaving the rows as they are.
                                if (rawResponse.startsWith("<")){
                                    config.showCustomDialogForServerError(this@FormulaMainActivity)
                                    adapter.setLoaded()
                                }else {
                                    // A parse error, or an empty body that Gson turns into null,
                                    // clears the loading flag and leaves the runOnUiThread block
                                    // without adding rows.
                                    val nextPage = try {
                                        GsonBuilder().create().fromJson(rawResponse, FormulaDataModel::class.java)
                                    } catch (e: JsonSyntaxException) {
                                        e.printStackTrace()
                                        null
                                    } ?: run {
                                        adapter.setLoaded()
                                        return@runOnUiThread
                                    }
                                    var i = 0
                                    // Each section adds its header and then its forms at the end
                                    // of the list, in the same order as the first page.
                                    while (i < nextPage.itemsEntity.size) {
                                        formulaBlockObjectModel.add(FormulaObjectModel(nextPage.itemsEntity[i].bezeichnung, "", TYPE_TOP_HEADER))
                                        if(nextPage.itemsEntity[i].formulareEntity.size >= 0){
                                            var u = 0
                                            while ( u < nextPage.itemsEntity[i].formulareEntity.size){
                                                formulaBlockObjectModel.add(FormulaObjectModel(nextPage.itemsEntity[i].formulareEntity[u].bezeichnung, nextPage.itemsEntity[i].formulareEntity[u].url, TYPE_CHILD))
                                                Timber.logMessage("OnLoad", "fetfor_i${nextPage.itemsEntity[i].formulareEntity[u].bezeichnung}")
                                                u++
                                            }
                                        }
                                        Timber.logMessage("weatherrr", "${nextPage.itemsEntity[i]}")
                                        ++i
                                    }
                                    // The new rows are shown, and clearing isLoading lets the
                                    // scroll listener ask for the next page.
                                    adapter.notifyDataSetChanged()
                                    adapter.setLoaded()
                                }

                            }
                        }
                    }

                    // A failed page only shows a toast with the current adapter item count. The
                    // rows already loaded stay as they are, and setLoaded lets a later scroll ask
                    // for the page again.
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread {
                            adapter.setLoaded()
                            val size = adapter.itemCount
                            val statusMessage = "End load more $size"
                            Toast.makeText(this@FormulaMainActivity, statusMessage, Toast.LENGTH_SHORT).show()
                            Timber.logMessage("onFailure","NewsMain")
                        }
                    }
                })

                // This runs right after the request is queued, before its response arrives. It
                // removes the last row, which is the loading row added above as long as nothing
                // else changed the list in the 800 ms.
                if (formulaBlockObjectModel.size != 0) {
                    formulaBlockObjectModel.removeAt(formulaBlockObjectModel.size - 1)
                    Timber.logMessage("adapterededed","notifyItemRemoved")
                    // After removeAt the size equals the old index of the removed row, so the
                    // position is right. For example, 41 rows become 40 and position 40 is
                    // reported.
                    adapter.notifyItemRemoved(formulaBlockObjectModel.size)
                }
            },800)
        }else{
            // Too few rows to page: only the pull-to-refresh spinner is stopped.
            swipeToRefreshLayout.isRefreshing = false
            Timber.logMessage("NoMoreCaee", "formulaItemsLessThan9")
        }
        Timber.logMessage("toast reform", "Max 50")
    }

    /**
     * Binds the views and applies colours before any data arrives. It reads
     * GlobalApplication.formulaTintColor, navigationTitle and dashboardMicrositeItem, so onCreate
     * sets those first. It also first assigns swipeToRefreshLayout, through filterModeViewHide.
     */
    private fun initView(){
        val toolbar = findViewById(R.id.formula_toolbar) as Toolbar
        noItemsAlertTextVIew = findViewById(R.id.formula_no_items_alert_textView) as TextView
        filterActiveTitle = findViewById(R.id.formula_filter_active_mode_title_textView) as TextView

        noItemsFetchedTextView = findViewById(R.id.formula_main_no_data_item_textView) as TextView
        clearFilterMode = findViewById(R.id.formula_filter_active_mode_cancel_button) as Button
        activeFilterModeLayoutMain = findViewById(R.id.formula_filter_active_mode_relativeLayout) as RelativeLayout
        alphabetSelectLayoutMain = findViewById(R.id.formula_active_alphabet_title_relativeLayout) as RelativeLayout

        alphabetButtonLayoutMain = findViewById(R.id.formula_main_alphabet_linearLayout) as LinearLayout
        alphabetButtonOvalLayoutMain = findViewById(R.id.formula_main_alphabet_oval_linearLayout) as LinearLayout
        alphabetSelectTitleTextVIew = findViewById(R.id.formula_active_alphabet_title_textView) as TextView

        // Color.parseColor throws IllegalArgumentException for text it cannot read, so the stored
        // tint must be a colour string such as #RRGGBB.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.formulaTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.formulaTintColor))
        alphabetSelectLayoutMain.setBackgroundColor(Color.TRANSPARENT)
        alphabetSelectTitleTextVIew.setBackgroundColor(Color.TRANSPARENT)

        // The letter header takes its background and text colour from the microsite item when
        // there is one, otherwise from the global layout colours. The text colour first goes
        // through ColorConfig.isValidColorHex.
        if (dashboardMicrositeItem != null){
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null"," ${javaClass.name}")
        }

        if (dashboardMicrositeItem != null){
            Timber.logMessage("testListSec","listSectionTextColor ${dashboardMicrositeItem!!.listSectionTextColor}")
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
        }else {
            Timber.logMessage("ListSecNotF","NotFoundListCo ${GlobalApplication.listSectionTextColorLayout}")
            alphabetSelectTitleTextVIew.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
        }

        // The background drawables of both alphabet buttons are tinted in place with the module
        // colour.
        val wrappedDrawable = alphabetButtonLayoutMain.background
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.formulaTintColor))

        val wrappedDrawableOval = alphabetButtonOvalLayoutMain.background
        DrawableCompat.setTint(wrappedDrawableOval, Color.parseColor(GlobalApplication.formulaTintColor))

        // Both alphabet buttons open the same letter picker.
        alphabetButtonLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }
        alphabetButtonOvalLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }

        // Clearing the filter shows the overlay, hides the bar, removes the saved search text and
        // the filter URL, and reloads the current letter from offset 0.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            this@FormulaMainActivity.runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("FORMULA_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()
        }
        // The screen starts with the filter bar hidden and the letter controls shown; this call
        // also binds swipeToRefreshLayout.
        filterModeViewHide()
        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
        searchIconImageView = findViewById(R.id.formula_toolbar_search_imageView)as ImageButton
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search icon stays grey and disabled until jsonFormula has shown the first page, so
        // the filter screen cannot be opened before formulaUrlSave is known.
        searchIconImageView.isEnabled = false
        // The toolbar becomes the action bar, with an up arrow that calls onBackPressed.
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
            title = navigationTitle
            // The title view is taken as the toolbar's second child and cast to TextView, then set
            // to 18 sp. The cast throws if that child is any other kind of view.
            val centeredTitle: TextView = toolbar.getChildAt(1) as TextView
            centeredTitle.textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // When the toolbar has an up arrow, it is tinted with the module colour.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.formulaTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // The list and the coordinator take their background from the same source as the letter
        // header: the microsite item, or else the global layout colour.
        findViewById<RecyclerView>(R.id.formulaRecyclerView).layoutManager = NewsCustomLinearLayoutManager(this)
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.formula_activity_coordinator_layout)
        if (dashboardMicrositeItem != null){
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            findViewById<RecyclerView>(R.id.formulaRecyclerView).setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        }else {
            Timber.logMessage("microsite is null"," ${javaClass.name}")
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            findViewById<RecyclerView>(R.id.formulaRecyclerView).setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        }

        // Rows are separated by the item_divider_shape drawable, and the !! throws if that
        // resource cannot be loaded.
        val mDividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        mDividerItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.formulaRecyclerView).addItemDecoration(mDividerItemDecoration)
        // The filter screen receives the dashboard item and formulaUrlSave.
        // formulaFilterResponseReceiver later treats a returned URL equal to formulaUrlSave as no
        // filter.
        searchIconImageView.setOnClickListener {
            Timber.logMessage("sImageIconSaeeve","$formulaUrlSave")
            val intent = Intent(this, FormulaFilterMainActivity::class.java)
            intent.putExtra(FORMULA_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(FORMULA_FILTER_BASE_URL, formulaUrlSave)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
    }

    /**
     * Opens the letter picker with the loaded letters as a Serializable extra. Before
     * jsonAlphabets has stored any letters, a tap only logs.
     */
    private fun openAlphabetActivity() {
        Timber.logMessage("openAlphabetActivity", "$")
        if (alphabetObjectItems.size != 0) {
            val i = Intent(this, AlphabetMainActivity::class.java)
            i.putExtra("SERVICE_ALPHABET_ITEM", alphabetObjectItems as Serializable)
            startActivity(i)
            overridePendingTransition(R.anim.slide_up_alphabet, R.anim.stay)
        }else{
            Timber.logMessage("alphabetObjectItemsIsZero"," ${javaClass.name}")
        }
    }

    /**
     * This is the first load of forms. It is the only place the adapter is created, so
     * fetchJsonForFilter and onLoadMore must not run before this response has arrived, or the
     * lateinit adapter throws; doRefresh and jsonSelectAlphabet call it while the adapter does not
     * exist yet.
     */
    fun jsonFormula(formulaUrl:String, loadMore:Boolean){
        // Unlike the other loaders, this one appends rows to the shared list directly on the
        // network thread, and only then builds the adapter over that list on the main thread.
        Timber.logMessage("formulaUrlUrlJson", " $formulaUrl")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(formulaUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    try {
                        // An HTML body shows the server-error dialog, and no adapter is created.
                        if (it.startsWith("<")){
                            config.showCustomDialogForServerError(this@FormulaMainActivity)
                        }else {
                            var data = gson.fromJson(it, FormulaDataModel::class.java) ?: return
                            Timber.logMessage("TimberOut", "jsonFormulaJSONFEtch${data.itemsEntity.size}")
                            var i = 0
                            while (i < data.itemsEntity.size) {
                                formulaBlockObjectModel.add(FormulaObjectModel(data.itemsEntity[i].bezeichnung, "", TYPE_TOP_HEADER))
                                if (data.itemsEntity[i].formulareEntity.size == 0) {
                                    Timber.logMessage("Zero76i", "<ICalled>")
                                } else {
                                    var u = 0
                                    while (u < data.itemsEntity[i].formulareEntity.size) {
                                        formulaBlockObjectModel.add(FormulaObjectModel(data.itemsEntity[i].formulareEntity[u].bezeichnung, data.itemsEntity[i].formulareEntity[u].url, TYPE_CHILD))
                                        Timber.logMessage("drenObject76i", "${data.itemsEntity[i].formulareEntity[u].bezeichnung}")
                                        ++u
                                    }
                                }
                                Timber.logMessage("jsonformu76i", "${data.itemsEntity[i]}")
                                ++i
                            }
                            this@FormulaMainActivity.runOnUiThread {
                                // The microsite item is passed to the adapter only when the
                                // dashboard item is flagged as a microsite.
                                if (dashboardItem!!.microsite) {
                                    adapter = FormulaItemsListAdapter(findViewById<RecyclerView>(R.id.formulaRecyclerView), this@FormulaMainActivity, formulaBlockObjectModel, dashboardItem, dashboardMicrositeItem)
                                } else {
                                    adapter = FormulaItemsListAdapter(findViewById<RecyclerView>(R.id.formulaRecyclerView), this@FormulaMainActivity, formulaBlockObjectModel, dashboardItem)
                                }
                                findViewById<RecyclerView>(R.id.formulaRecyclerView).adapter = adapter
                                // setLoadMore registers this activity, which makes onLoadMore the
                                // entry point for paging.
                                adapter.setLoadMore(this@FormulaMainActivity)
                                // An empty first page shows the no-data text, but the adapter is
                                // still created so later loaders can use it.
                                if (data.itemsEntity.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                                // Once the first page is shown, the search icon becomes tinted and
                                // enabled.
                                searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.formulaTintColor))
                                searchIconImageView.isEnabled = true
                            }
                            // The overlay is dismissed on the network thread, after the UI work
                            // has been queued.
                            hud?.dismiss()
                        }

                    }catch (e : JSONException){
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

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogInternetErrorAlert = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)

                try {
                    dialogInternetErrorAlert.show(supportFragmentManager, "dialog")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Loads the letter list, appends it to alphabetObjectItems and reports the URL of the first
     * entry whose buchstabe is A through the handler. The handler is called on the network thread.
     */
    fun jsonAlphabets(alphabetUrl:String, handler : DatabaseService.ResultHandler<String>){
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(alphabetUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.string()?.let {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    // IllegalStateException reports failure to the handler and shows the yes/no
                    // dialog. JsonSyntaxException shows the dialog without calling the handler,
                    // and JSONException is only printed.
                    try {
                        if (it.startsWith("<")){
                            config.showCustomDialogForServerError(this@FormulaMainActivity)
                            // An HTML body shows the server-error dialog and then reports failure
                            // to the handler.
                            handler.onFailure("failed", "doubleFailed")
                        }else {
                            // When Gson returns null, for example for an empty body, the return
                            // leaves onResponse and the handler gets neither callback.
                            var data : AlphabelDataModel = gson.fromJson(it, AlphabelDataModel::class.java) ?: return
                            Timber.logMessage("TimberOut", ": ${data.items.size}")
                            var i = 0
                            while (i < data.items.size) {
                                alphabetObjectItems.add(data.items[i])
                                Timber.logMessage("wwecw", "${data.items[i]}")
                                ++i
                            }
                            // Without an "A" entry in the alphabet response, the handler's
                            // failure callback is called instead.
                            val elementAs = this@FormulaMainActivity.alphabetObjectItems.firstOrNull{ it.buchstabe == "A" }
                            if (elementAs != null) handler.onSuccess(elementAs.url) else handler.onFailure("failed", "doubleFailed")
                            this@FormulaMainActivity.runOnUiThread {
                                // An empty letter list shows the no-data text.
                                if (data.items.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                }else{
                                    findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer).setEnabled(true)
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                            }
                        }

                    }catch (e : JSONException){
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
            }
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val dialogInternetErrorAlert = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                // A network failure is reported to the handler before the dialog is shown, so
                // onCreate's failure branch dismisses the overlay either way.
                handler.onFailure("failed","doubleFailed")
                try {
                    dialogInternetErrorAlert.show(supportFragmentManager, "dialog")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Hides the filter bar and shows the letter controls. It also rebinds swipeToRefreshLayout,
     * which is how initView first sets that lateinit field, and restores the list's bottom margin
     * from citizen_module_recyclerView_bottom_margin.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        // The clear button's height is set to 0 pixels while the bar is hidden.
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
        alphabetButtonLayoutMain.visibility = View.VISIBLE
        alphabetButtonOvalLayoutMain.visibility = View.VISIBLE
        alphabetSelectLayoutMain.visibility = View.VISIBLE
        swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin)
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shows the filter bar and hides the letter controls. The heights 95 and 120 are raw pixels,
     * since layoutParams take pixels, and the list's bottom margin drops to 0.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        // The clear button is made transparent here, which overrides the tint set in initView.
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        alphabetButtonLayoutMain.visibility = View.GONE
        alphabetButtonOvalLayoutMain.visibility = View.GONE
        alphabetSelectLayoutMain.visibility = View.GONE
        swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.formula_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shows a yes/no error dialog, and both answers only dismiss the overlay on the main thread.
     * The loaders call this from inside their network callbacks.
     */
    internal fun showInternetErrorDialog() {
        val yesNoAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2)
        // show can throw once the activity state is saved. The exception is printed, and the
        // listener below is still attached.
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                this@FormulaMainActivity.runOnUiThread {
                    hud?.dismiss()
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                this@FormulaMainActivity.runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    /**
     * The overlay is dismissed 2 s after the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        Handler().postDelayed({
            hud?.dismiss()
        }, 2000)
        Timber.logMessage("TimberOut", "formula main onPause")
    }

    /**
     * Unregisters both receivers and removes the stored letter and search text from shared
     * preferences.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "Formula main onDestroy")
        NotificationCenter.removeObserver(this,alphabetSelectResponseReceiver)
        sharedPreference.removeValue("ALPHABET_SELECTED_SAVED")
        NotificationCenter.removeObserver(this,formulaFilterResponseReceiver)
        sharedPreference.removeValue("FORMULA_SEARCH_TEXT")
    }

}
