/*
 * Shows a grouped, paged list of forms for one dashboard module, loaded over HTTP with OkHttp and
 * parsed with Gson into FormulaBavariaDataModel. onCreate picks the alphabets URL from the intent
 * extras; jsonAlphabets downloads the letter list and passes the URL of the "A" entry to
 * jsonFormulaBavaria, which builds the first page and the adapter. After that, letter picks and
 * filter results arrive as NotificationCenter broadcasts. doRefresh, jsonSelectAlphabet and
 * fetchJsonForFilter clear and refill the list, and onLoadMore appends further pages. Each list
 * loader turns every returned item into one header row followed by one child row per form. All of
 * them share formulaBlockObjectModel, formulaUrlSave, filterUrlIn, filterState and the current
 * progress HUD.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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

import androidx.appcompat.app.ActionBar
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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.adapter.FormulaBavariaItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaObjectModel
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.FormulaBavariaAdapterListener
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
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Acts as the adapter's load-more hook through ILoadMore, so the adapter registered in
 * jsonFormulaBavaria calls onLoadMore. It receives the buttons of GeneralDialogFragment through
 * its click listener. Through FormulaBavariaAdapterListener it receives row taps and
 * contract-image taps, which both index into formulaBlockObjectModel by adapter position.
 */
class FormulaBavariaMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener, FormulaBavariaAdapterListener {

    /**
     * Intent extra keys. DASHBOARD_ITEM is read in onCreate and passed on to the contract and
     * filter screens. FORMULA_BAVARIA_CONTRACT_ITEM carries the tapped row to the contract screen.
     * FORMULA_BAVARIA_FILTER_DASHBOARD_ITEM and FORMULA_BAVARIA_FILTER_BASE_URL carry the
     * dashboard entity and formulaUrlSave to the filter screen.
     */
    companion object {
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        const val FORMULA_BAVARIA_ALPHABET_ITEM = "FORMULA_BAVARIA_ALPHABET_ITEM"
        const val FORMULA_BAVARIA_CONTRACT_ITEM = "FORMULA_BAVARIA_CONTRACT_ITEM"
        const val FORMULA_BAVARIA_FILTER_DASHBOARD_ITEM = "FORMULA_BAVARIA_FILTER_DASHBOARD_ITEM"
        const val FORMULA_BAVARIA_FILTER_ITEMS = "FORMULA_BAVARIA_FILTER_ITEMS"
        const val FORMULA_BAVARIA_SINGLE_ITEM_URL = "FORMULA_BAVARIA_SINGLE_ITEM_URL"
        const val FORMULA_BAVARIA_FILTER_BASE_URL = "FORMULA_BAVARIA_FILTER_BASE_URL"
    }

    private val helper = HelperDate()
    val mainConfig = MainConfig()
    val config = AppConfig()
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var navigationTitle: String? = ""
    private var mHandler: Handler? = null
    private var mRandom: Random? = null
    private var mRunnable: Runnable? = null
    /**
     * The spinner currently on screen. Each call to progressLoadingView replaces this reference
     * with a newly shown HUD, so every later dismiss call acts only on the most recent one.
     */
    private var hud: KProgressHUD? = null
    private lateinit var sharedPreference: SharedPreference
    private lateinit var searchIconImageView: ImageButton
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var alphabetSelectLayoutMain: RelativeLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var alphabetButtonLayoutMain: LinearLayout
    private lateinit var alphabetButtonOvalLayoutMain: LinearLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    lateinit var alphabetSelectTitleTextView: TextView
    lateinit var noItemsAlertTextView: TextView
    /**
     * True while a filter URL that differs from formulaUrlSave is in force. Swipe-to-refresh and
     * onLoadMore read it to choose between formulaUrlSave with formulaBavariaLimitUrl and
     * filterUrlIn with unlimitedUrl.
     */
    private var filterState = false
    /**
     * Filled by jsonAlphabets and handed to AlphabetMainActivity as a Serializable extra.
     * openAlphabetActivity does nothing while this list is empty, so the letter buttons do nothing
     * until the letters have loaded.
     */
    var alphabetObjectItems = mutableListOf<AlphabetItems>()
    /**
     * Row kinds stored in FormulaBavariaObjectModel.viewType: group header, form entry and the
     * temporary load-more spinner row. onLoadMore counts TYPE_TOP_HEADER rows to work out its next
     * offset, and itemSingleOnClick acts only on TYPE_CHILD rows.
     */
    val TYPE_TOP_HEADER = 0
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE = 2
    /**
     * Offset and page size for every first-page request. onLoadMore replaces the offset with the
     * number of loaded groups, while the page size stays 10.
     */
    private var limitStart = 0
    private var limitAmount = 10
    var noMoreItemsOnceSnack = false
    /**
     * Main-looper handler that delays the unfiltered swipe refresh by 3500 ms before doRefresh
     * runs.
     */
    val handler = Handler(Looper.getMainLooper())
    lateinit var adapter: FormulaBavariaItemsListAdapter
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * The list that the adapter receives by reference in jsonFormulaBavaria. Every other loader
     * mutates this same instance and then notifies the adapter with matching positions, so
     * replacing the list object would detach it from the adapter.
     */
    var formulaBlockObjectModel = mutableListOf<FormulaBavariaObjectModel>()
    /**
     * Shared client for all requests: 10 s connect and write timeouts, 30 s read timeout, and
     * retry on connection failure. The interceptor sets X-App-Version with header(), which
     * replaces any value of that name, so the per-request addHeader of the same value still ends
     * up as a single header.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).addInterceptor(Interceptor {
        val request = it.request().newBuilder()
        request.header("X-App-Version", MainConfig().appFrameVersion)
        return@Interceptor it.proceed(request.build())
    }).build()

    /**
     * Built in onCreate from either the dashboard entity or the sub-module entity, then fetched
     * once by jsonAlphabets.
     */
    var mainAlphabetsUrl = ""
    /**
     * Base list URL of the current letter. It is first set from the "A" entry and then from each
     * broadcast letter pick. doRefresh, onLoadMore and the filter screen build their URLs from it,
     * and the filter receiver compares incoming URLs with it to tell whether a filter is really
     * active.
     */
    var formulaUrlSave = ""
    private var filterUrlIn = ""

    /**
     * The order matters. URLs and titles are resolved before initView, which reads navigationTitle
     * and dashboardMicrositeItem. The tint is stored in GlobalApplication before initView parses
     * it. Receivers are registered before any load starts, and swipeToRefreshLayout is assigned
     * after initView, whose filterModeViewHide call looks it up by itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.formula_bavaria_main_activity)

        // DASHBOARD_ITEM is required. The !! right after this throws when the extra is missing or
        // null.
        dashboardItem = intent.extras?.get(DASHBOARD_ITEM) as DashboardEntity?

        if (dashboardItem!!.microsite) {
            // For a microsite entity no alphabets URL is built here; mainAlphabetsUrl stays empty
            // unless DASHBOARD_SUB_SINGLE_ITEM below supplies one.
            Timber.logMessage("baseUrl must be from Submodule", this@FormulaBavariaMainActivity::class.java.name)
        } else {
            mainAlphabetsUrl = config.formulaBavariaAlphabetsUrl(dashboardItem!!.url.toString())
        }
        Timber.logMessage("DASHBOARD_ITEM", mainAlphabetsUrl)

        // A sub-module entity, when present, decides the alphabets URL whatever the microsite flag
        // is. Its url must be non-null because of the !! below.
        dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
        if (dashboardSubSingleItem != null) {
            mainAlphabetsUrl = config.formulaBavariaAlphabetsUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + mainAlphabetsUrl)
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + this@FormulaBavariaMainActivity::class.java.name)
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + this@FormulaBavariaMainActivity::class.java.name)
        }


        if (intent.extras != null) {
            // Title rules. With a microsite entity and a sub-module, the sub-module's navTitle is
            // used. With a microsite entity but no sub-module, navigationTitle keeps its initial
            // empty string. Without a microsite entity, the dashboard entity's navTitle is used.
            dashboardMicrositeItem =
                    intent.extras?.get(DASHBOARD_MICROSITE_ITEM) as MicrositelayoutEntity?
            if (dashboardMicrositeItem != null) {
                if(dashboardSubSingleItem != null) {
                    navigationTitle = dashboardSubSingleItem!!.navTitle
                    mainAlphabetsUrl = config.formulaBavariaAlphabetsUrl(dashboardSubSingleItem!!.url!!)
                }
                Timber.logMessage("DASHBOARD_MICROSITE_ITEM", mainAlphabetsUrl)
                Timber.logMessage("MicrositeItemFD", "Micro: " + dashboardMicrositeItem!!.title + this@FormulaBavariaMainActivity::class.java.name)
            } else {
                navigationTitle = dashboardItem!!.navTitle
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this@FormulaBavariaMainActivity::class.java.name)
            }
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this@FormulaBavariaMainActivity::class.java.name)
        }


        Timber.logMessage("baseUrl", mainAlphabetsUrl + " " + this@FormulaBavariaMainActivity::class.java.name)

        // Both receivers stay registered for the activity's lifetime and are removed in onDestroy.
        NotificationCenter.addObserver(this, NotificationType.AlphabetSelectUrlPass, alphabetSelectResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.FormulaFilterUrlPass, formulaFilterResponseReceiver)


        progressLoadingView()
        // tintString must run before initView, because initView passes
        // GlobalApplication.formulaBavariaTintColor to Color.parseColor, which accepts only colour
        // strings it can parse.
        GlobalApplication.formulaBavariaTintColor = tintString()
        initView()
        sharedPreference = SharedPreference(this@FormulaBavariaMainActivity)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())


        // On success the returned URL becomes formulaUrlSave, and its first page is requested.
        // With limitStart 0 and limitAmount 10 this is formulaBavariaLimitUrl(url, 0, 10). On
        // failure only the HUD is closed, and adapter stays uninitialized until a later refresh or
        // letter pick creates it.
        jsonAlphabets(mainAlphabetsUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)
                formulaUrlSave = data
                val firstPageUrl = config.formulaBavariaLimitUrl(formulaUrlSave, limitStart, limitAmount)
                Timber.logMessage("formulaUrlSaurlStart", firstPageUrl.toString())
                jsonFormulaBavaria(firstPageUrl, false)
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message)
                hud?.dismiss()
            }
        })


        // Pull-to-refresh. Without a filter it waits 3500 ms and then runs doRefresh, whose
        // response stops the spinner. With a filter it fetches filterUrlIn again at offset 0 and
        // stops the spinner after 1700 ms, whether or not the response has arrived.
        swipeToRefreshLayout = findViewById(R.id.formula_bavaria_swipeContainer)
        swipeToRefreshLayout.setEnabled(true)
        swipeToRefreshLayout.setOnRefreshListener {
            if (!filterState) {
                handler.postDelayed({
                    doRefresh()
                }, 3500)
                Timber.logMessage("Original", "swipeToRefreshLayout")
            } else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn)
                fetchJsonForFilter(config.unlimitedUrl(filterUrlIn, limitStart, limitAmount))
                Handler().postDelayed({
                    swipeToRefreshLayout.setRefreshing(false)
                }, 1700)
            }
        }


    }

    /**
     * Handles a letter picked in AlphabetMainActivity. Both extras are cast to non-null String, so
     * a missing extra throws here. The picked URL becomes formulaUrlSave before loading, so later
     * refreshes and load-more pages follow the new letter. filterState is left untouched.
     */
    private val alphabetSelectResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(localContext: Context, intent: Intent) {
            val alphabetSelect = intent.getStringExtra("ALPHABET_SELECT_ITEM") as String
            val urlString = intent.getStringExtra("ALPHABET_SELECT_URL") as String
            Timber.logMessage("urlString", urlString)
            formulaUrlSave = urlString
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("alphabetSelect ", alphabetSelect)
            alphabetSelectTitleTextView.text = alphabetSelect
            jsonSelectAlphabet(config.unlimitedUrl(urlString, limitStart, limitAmount))
        }
    }

    /**
     * Handles a result from the filter screen. The URL extra and the "true"/"false" state extra
     * must both be present, and toBoolean yields true only for "true" in any letter case.
     */
    private val formulaFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(localContext: Context, intent: Intent) {

            val urlString = intent.getStringExtra("FORMULA_BAVARIA_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("FORMULA_BAVARIA_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString", urlString)
            Timber.logMessage("formulaUrlSave23", formulaUrlSave)
            Timber.logMessage("unlimitedUrl     ", config.unlimitedUrl(urlString, limitStart, limitAmount))
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())
            // When the state extra is false, the unfiltered list is reloaded first. If the URL
            // also differs from formulaUrlSave, the branch below then runs a filter fetch as well
            // and ends with filterState true.
            if (!filterState) {
                progressLoadingView()
                doRefresh()

            }
            // A URL equal to formulaUrlSave means no filter criteria were applied, so filter mode
            // is switched off whatever the state extra said. Any other URL is stored in
            // filterUrlIn and fetched from offset 0 with unlimitedUrl.
            if (urlString == formulaUrlSave) {
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                filterState = false
            } else {
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(filterUrlIn, limitStart, limitAmount))
            }
            // The banner follows the final filterState. Showing it hides the letter controls and
            // removes the list's bottom margin; hiding it does the reverse.
            if (filterState) {
                filterModeViewShow()
            } else
                filterModeViewHide()
        }
    }

    /**
     * Replaces the whole list with filter results. The old rows are removed and notified at once
     * on the calling thread. New rows are built on the OkHttp thread and added on the UI thread.
     * The click listeners are set again on the existing adapter, and the HUD is closed by a fixed
     * 2000 ms timer rather than by the response.
     */
    private fun fetchJsonForFilter(filterUrl: String) {
        noItemsFetchedTextView.visibility = View.GONE
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("urlfetchJFilte", filterUrl)
        val requestFilter = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(filterUrl).build()
        client.newCall(requestFilter).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                // A response without a body ends the callback silently, leaving the list empty and
                // the swipe spinner as it was.
                val responseJsonString = response.body?.string()
                        ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    // A body starting with "<" is treated as a server error page in HTML rather
                    // than JSON, and only the server-error dialog is shown.
                    if (responseJsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)
                    } else {
                        //data from Server
                        val data: FormulaBavariaDataModel = gson.fromJson(responseJsonString, FormulaBavariaDataModel::class.java)
                                ?: return

                        val jsScript = data.js
                        val cssString = data.css

                        // Rows are built in a local list off the main thread, and
                        // formulaBlockObjectModel is touched only inside runOnUiThread, so the
                        // list the RecyclerView reads does not change outside the UI thread.
                        val newItems = mutableListOf<FormulaBavariaObjectModel>()
                        for (m in 0 until data.itemsEntity.size) {

                            // Flattening example: items [G1 with 3 forms, G2 with 0 forms] give
                            // rows H(G1), C, C, C, H(G2), so 5 rows. A group with no forms still
                            // gets its header row, and header rows carry only the title.
                            newItems.add(FormulaBavariaObjectModel(data.itemsEntity[m].bezeichnung, "", "", "", false, "", false, "", TYPE_TOP_HEADER))

                            if (data.itemsEntity[m].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero3")
                            } else {
                                for (n in data.itemsEntity[m].formulareEntity.indices) {
                                    val htmlTable = data.itemsEntity[m].formulareEntity[n]
                                    // Each child row stores ready-made HTML built from the
                                    // response-wide js and css together with this form's
                                    // langbeschreibung and schriftformErfordernis. The raw fields
                                    // are also kept on the row.
                                    val htmlFormulaText = config.prepareTwoHTMLContent(jsScript, cssString, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis)
                                    newItems.add(FormulaBavariaObjectModel(htmlTable.bezeichnung, htmlFormulaText, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis, htmlTable.vorausfuellbar, htmlTable.regionaleErgaenzungTitle, htmlTable.regionaleErgaenzungBool, htmlTable.url, TYPE_CHILD))

                                    Timber.logMessage("TimberOut", "formulareEntitychildrenObject343 " + htmlTable.bezeichnung)
                                }
                            }
                        }
                        runOnUiThread { //required for recycler view
                            formulaBlockObjectModel.addAll(newItems)
                            // The list was cleared before the request, so the inserted range
                            // starts at 0 and covers every new row. For example, 5 rows give
                            // notifyItemRangeInserted(0, 5).
                            adapter.notifyItemRangeInserted(0, formulaBlockObjectModel.size)
                            adapter.setLoaded()
                            adapter.setSingleClickItem(this@FormulaBavariaMainActivity)
                            adapter.setContractImageClickItem(this@FormulaBavariaMainActivity)
                            // Emptiness is judged by the number of returned items, not rows. An
                            // empty result also disables pull-to-refresh until a non-empty load
                            // enables it again.
                            if (data.itemsEntity.isEmpty()) {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).setEnabled(false)
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).setEnabled(true)
                                noItemsFetchedTextView.visibility = View.GONE
                            }
                            swipeToRefreshLayout.setRefreshing(false)
                        }
                    }
                } catch (e: JSONException) {
                    // JSONException is only printed. Gson's JsonSyntaxException and
                    // IllegalStateException, which Gson raises when the JSON shape does not match
                    // the model, open the internet error dialog instead.
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                } catch (e: JsonSyntaxException) {
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                }
            }

            // IOException covers connection failures and timeouts. The dialog's show is wrapped
            // because FragmentManager throws once the activity state has been saved, for example
            // after it went to the background.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val generalDialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    generalDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
        // Closes the HUD 2000 ms after the request is queued, independent of the response. The
        // second dismiss runs inside runOnUiThread.
        Handler().postDelayed(
                {
                    hud?.dismiss()
                    runOnUiThread {
                        hud?.dismiss()
                    }
                }, 2000)
    }

    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onOkClicked")
    }

    /**
     * Cancelling the connection-failure dialog only closes the spinner; no request is retried.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut", "onCancelClicked")
        runOnUiThread {
            hud?.dismiss()
        }
    }

    /**
     * Precedence: the sub-module's subTintcolor, then the dashboard entity's tintcolor, then
     * AppConfig's default. Because toString is used, a null colour field yields the text "null"
     * rather than falling through to the default.
     */
    private fun tintString(): String {
        val tintColour: String
        if (dashboardSubSingleItem != null) {
            tintColour = dashboardSubSingleItem!!.subTintcolor.toString()
        } else {
            tintColour = if (dashboardItem != null) {
                dashboardItem!!.tintcolor.toString()
            } else {
                AppConfig().defaultTintColorHex
            }
        }
        return tintColour

    }

    /**
     * Shows a new cancellable, dimmed spinner and stores it in hud. Callers in the loaders rely on
     * a later dismiss through hud, timed or from the response.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this@FormulaBavariaMainActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()

    }

    /**
     * Binds the views, applies the tint and microsite colours, wires the letter, clear-filter and
     * search buttons, and sets up the toolbar and RecyclerView. It must run after the URL and
     * title resolution in onCreate and after formulaBavariaTintColor is set.
     */
    private fun initView() {
        var changeToolbarIconColor: Drawable
        var toolbar = findViewById<Toolbar>(R.id.formula_bavaria_toolbar)
        noItemsAlertTextView = findViewById(R.id.formula_bavaria_no_items_alert_textView)
        filterActiveTitle = findViewById(R.id.formula_bavaria_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById(R.id.formula_bavaria_main_no_data_item_textView)
        clearFilterMode = findViewById(R.id.formula_bavaria_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.formula_bavaria_filter_active_mode_relativeLayout)
        alphabetSelectLayoutMain = findViewById(R.id.formula_bavaria_active_alphabet_title_relativeLayout)
        alphabetButtonLayoutMain = findViewById(R.id.formula_bavaria_main_alphabet_linearLayout)
        alphabetButtonOvalLayoutMain = findViewById(R.id.formula_bavaria_main_alphabet_oval_linearLayout)
        alphabetSelectTitleTextView = findViewById(R.id.formula_bavaria_active_alphabet_title_textView)

        // A local copy of the nullable property, so the checks below can smart-cast it to
        // non-null.
        val microsite = this.dashboardMicrositeItem

        //Setting Background Color
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        alphabetSelectLayoutMain.setBackgroundColor(Color.TRANSPARENT)
        alphabetSelectTitleTextView.setBackgroundColor(Color.TRANSPARENT)
        // The microsite list background, or the app-wide one, replaces the transparent background
        // set just above on the letter title bar.
        if (microsite != null) {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor((microsite.listViewBackgroundColor)))
        } else {
            alphabetSelectLayoutMain.setBackgroundColor(Color.parseColor((GlobalApplication.listViewBackgroundColorLayout)))
            Timber.logMessage("microsite is null", " " + this@FormulaBavariaMainActivity::class.java.name)
        }

        //Setting Alphabet Text Color
        if (microsite != null) {
            Timber.logMessage("testListSec", "listSectionTextColor " + microsite.listSectionTextColor)
            alphabetSelectTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(microsite.listSectionTextColor)))
        } else {
            Timber.logMessage("ListSecNotF", "NotFoundListCo " + GlobalApplication.listSectionTextColorLayout)
            alphabetSelectTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
        }


        // Tints the background drawables of both letter buttons with the module tint. Both buttons
        // open the same letter picker.
        changeToolbarIconColor = alphabetButtonLayoutMain.background
        DrawableCompat.setTint(changeToolbarIconColor, Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        changeToolbarIconColor = alphabetButtonOvalLayoutMain.background
        DrawableCompat.setTint(changeToolbarIconColor, Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        alphabetButtonLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }
        alphabetButtonOvalLayoutMain.setOnClickListener {
            openAlphabetActivity()
        }
        // Leaves filter mode. It drops the saved search text, resets filterState and filterUrlIn,
        // and reloads the first page of formulaUrlSave through doRefresh.
        clearFilterMode.setOnClickListener {
            Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
            runOnUiThread {
                progressLoadingView()
                filterModeViewHide()
            }
            sharedPreference.removeValue("FORMULA_BAVARIA_SEARCH_TEXT")
            filterState = false
            filterUrlIn = ""
            doRefresh()

        }
        // filterModeViewHide looks up swipeToRefreshLayout by itself, which is why it can run here
        // before onCreate assigns that field.
        filterModeViewHide() //initially remove

        //initially
        noItemsAlertTextView.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).isEnabled = true
        // The search button stays grey and disabled until jsonFormulaBavaria has built the first
        // list, then takes the tint colour.
        searchIconImageView = findViewById(R.id.formula_bavaria_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false ///initially To off as json did not load



        // The toolbar becomes the support action bar with an up arrow. Its title is
        // navigationTitle in black, and both the navigation icon and the up action call
        // onBackPressed.
        setSupportActionBar(toolbar)
        val actionBar1: ActionBar? = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(toolbar)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar) //method gets the Toolbar in the activity layout; must call it before it can be used.
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {

            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = navigationTitle

            // This assumes the toolbar's second child is its title TextView; any other view type
            // there makes the cast throw.
            val toolbarTextSize = toolbar.getChildAt(1)
            (toolbarTextSize as TextView).textSize = 18.0F
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The back arrow is tinted with the module colour using SRC_ATOP, so only its opaque
        // pixels are coloured.
        if (toolbar.navigationIcon != null) {
            toolbar.navigationIcon!!.setColorFilter(Color.parseColor(GlobalApplication.formulaBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
        }


        findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).setLayoutManager(NewsCustomLinearLayoutManager(this))


        mainCoordinatorLayout = findViewById(R.id.formula_bavaria_activity_coordinator_layout)
        // The screen and list background come from the microsite layout when there is one,
        // otherwise from the app-wide list background colour.
        if (microsite != null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(microsite.listViewBackgroundColor))
            findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).setBackgroundColor(Color.parseColor(microsite.listViewBackgroundColor))
        } else {
            Timber.logMessage("microsite is null", " " + this@FormulaBavariaMainActivity::class.java.name)
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        }


        // Draws item_divider_shape between rows. The !! assumes the drawable resource exists.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!)

        findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).addItemDecoration(dividerItemDecoration)

        // Opens the filter screen with the dashboard entity and the current base URL. The receiver
        // registered for FormulaFilterUrlPass later compares incoming URLs with this same
        // formulaUrlSave.
        searchIconImageView.setOnClickListener {
            Timber.logMessage("sImageIconSaeeve", formulaUrlSave)
            val intent = Intent(this, FormulaBavariaFilterMainActivity::class.java)
            intent.putExtra(FORMULA_BAVARIA_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            intent.putExtra(FORMULA_BAVARIA_FILTER_BASE_URL, formulaUrlSave)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }

    }

    /**
     * Opens the letter picker only once jsonAlphabets has filled alphabetObjectItems; before that
     * the tap is only logged.
     */
    private fun openAlphabetActivity() {
        Timber.logMessage("openAlphabetActivity", "$")
        if (alphabetObjectItems.size != 0) {
            val intent = Intent(this, AlphabetMainActivity::class.java)
            intent.putExtra("SERVICE_ALPHABET_ITEM", alphabetObjectItems as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_alphabet, R.anim.stay)
        } else {
            Timber.logMessage("alphabetObjectItemsIsZero", " " + this@FormulaBavariaMainActivity::class.java.name)
        }
    }

    /**
     * This is the only place the adapter is created. fetchJsonForFilter and onLoadMore call
     * adapter methods straight away, so they expect this first load to have finished; doRefresh
     * and a picked letter call this instead until it has. The adapter receives
     * formulaBlockObjectModel itself, and every other loader clears or appends to that same list
     * on the UI thread and then notifies it.
     */
    fun jsonFormulaBavaria(formulaUrl: String, loadMore: Boolean) {
        // Unlike the other loaders, this one appends rows straight into formulaBlockObjectModel on
        // the OkHttp thread. Its callers here use it while adapter is still uninitialized, so no
        // adapter is reading the list yet. The loadMore argument is not read.
        Timber.logMessage("formulaUrlUrlJson", " $formulaUrl")

        //Fetching Formulas
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(formulaUrl).build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                val responseJsonString = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    if (responseJsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)

                    } else {
                        //data from Server
                        val data: FormulaBavariaDataModel = gson.fromJson(responseJsonString, FormulaBavariaDataModel::class.java)
                                ?: return


                        val jsScript = data.js
                        val cssString = data.css
                        Timber.logMessage("TimberOut", "jsonFormulaJSONFEtch" + data.itemsEntity.size)

                        // Same header-then-children flattening as the other loaders, for example 2
                        // items with 3 and 0 forms giving 5 rows.
                        for (m in 0 until data.itemsEntity.size) {
                            formulaBlockObjectModel.add(FormulaBavariaObjectModel(data.itemsEntity[m].bezeichnung, "", "", "", false, "", false, "", TYPE_TOP_HEADER))

                            if (data.itemsEntity[m].formulareEntity.size == 0) {
                                Timber.logMessage("Zero76i", "<ICalled>")
                            } else {
                                for (n in data.itemsEntity[m].formulareEntity.indices) {
                                    //Prepare Html
                                    val htmlTable = data.itemsEntity[m].formulareEntity[n]
                                    val htmlFormulaText = config.prepareTwoHTMLContent(jsScript, cssString, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis)
                                    formulaBlockObjectModel.add(FormulaBavariaObjectModel(htmlTable.bezeichnung, htmlFormulaText, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis, htmlTable.vorausfuellbar, htmlTable.regionaleErgaenzungTitle, htmlTable.regionaleErgaenzungBool, htmlTable.url, TYPE_CHILD))
                                    Timber.logMessage("drenObject76i", htmlTable.bezeichnung.toString())
                                }
                            }
                            Timber.logMessage("jsonformu76i", data.itemsEntity[m].toString())
                        }

                        // Adapter creation has to happen on the UI thread because it is attached
                        // to the RecyclerView here.
                        runOnUiThread { //required for recycler view


                            // Microsite dashboards also pass dashboardMicrositeItem to the
                            // adapter, which is then available for the adapter's row styling.
                            if (dashboardItem!!.microsite) {
                                adapter = FormulaBavariaItemsListAdapter(findViewById(R.id.formulaBavariaRecyclerView), this@FormulaBavariaMainActivity, formulaBlockObjectModel, dashboardItem, dashboardMicrositeItem)
                            } else {
                                adapter = FormulaBavariaItemsListAdapter(findViewById(R.id.formulaBavariaRecyclerView), this@FormulaBavariaMainActivity, formulaBlockObjectModel, dashboardItem)
                            }
                            adapter.setSingleClickItem(this@FormulaBavariaMainActivity)
                            adapter.setContractImageClickItem(this@FormulaBavariaMainActivity)
                            findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).setAdapter(adapter)
                            // Registers this activity as the load-more hook; from here on the
                            // adapter can call onLoadMore.
                            adapter.setLoadMore(this@FormulaBavariaMainActivity)

                            if (data.itemsEntity.isEmpty()) {
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).isEnabled = true
                                noItemsFetchedTextView.visibility = View.GONE
                            }

                            // The first successful list enables the search button in the tint
                            // colour.
                            searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
                            searchIconImageView.isEnabled = true
                        }
                        // The HUD is closed once the rows are built, without waiting for the
                        // UI-thread block above to run.
                        hud?.dismiss()

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                } catch (e: JsonSyntaxException) {
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                }

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val generalDialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    generalDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }

            }
        })
    }

    /**
     * Downloads the letter list and appends its entries to alphabetObjectItems without clearing
     * it. The result goes to handler on the OkHttp thread. onFailure is called for an HTML body, a
     * list without an "A" entry, an IllegalStateException or a network failure. A
     * JsonSyntaxException or JSONException shows or prints the error but calls neither handler
     * method.
     */
    fun jsonAlphabets(alphabetUrl: String, handler: DatabaseService.ResultHandler<String>) {
        //Fetching Alphabets
        val requestAlphabet = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(alphabetUrl).build()
        // This runs asynchronously, so the handler callbacks fire on OkHttp's thread, not the UI
        // thread.
        client.newCall(requestAlphabet).enqueue(object : okhttp3.Callback {

            override fun onResponse(call: Call, response: Response) {
                val responseBodyString = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    if (responseBodyString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)
                        handler.onFailure("failed", "doubleFailed")

                    } else {
                        //data from Server
                        val data: AlphabelDataModel = gson.fromJson(responseBodyString, AlphabelDataModel::class.java)
                                ?: return
                        // Every returned entry is kept, so the picker later shows the full letter
                        // list, while the first page loaded comes from the "A" entry alone.
                        Timber.logMessage("TimberOut", ": " + data.items.size)
                        for (m in data.items.indices) {
                            alphabetObjectItems.add(data.items[m])
                            Timber.logMessage("wwecw", data.items[m].toString())

                        }

                        // The start letter is the first entry whose buchstabe equals "A". For
                        // example, [B, A, C] gives A's url. An "A" entry with a null url throws at
                        // the !! below.
                        val firstAlphabet = alphabetObjectItems.firstOrNull { it.buchstabe == "A" }
                        if (firstAlphabet != null) {
                            handler.onSuccess(firstAlphabet.url!!)
                        } else {
                            handler.onFailure("failed", "doubleFailed")
                        }

                        // The letter count also drives the no-data label. An empty letter list
                        // shows it at once, before any form list is requested.
                        runOnUiThread { //required for recycler view

                            if (data.items.isEmpty()) {
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).isEnabled = true
                                noItemsFetchedTextView.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    handler.onFailure("failed", "doubleFailed")
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                } catch (e: JsonSyntaxException) {
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()
                    e.printStackTrace()

                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val generalDialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                handler.onFailure("failed", "doubleFailed")
                try {
                    generalDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }

    /**
     * Loads the list for a picked letter. It shows a new HUD and clears the rows; when the adapter
     * exists, it notifies the removal, fetches the URL, which the receiver built as
     * unlimitedUrl(url, 0, 10), and adds the rebuilt rows on the UI thread. The HUD is closed by a
     * 700 ms timer in both branches.
     */
    private fun jsonSelectAlphabet(selectAlphabetString: String) {
        Timber.logMessage("jsonSelectAlphabet Iohhh", " I am called")
        progressLoadingView()
        noItemsFetchedTextView.visibility = View.GONE
        Timber.logMessage("jsonSelectAlphabetBefore", formulaUrlSave)
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        // Before the first list has arrived (or after it failed) there is no adapter yet: the
        // letter's list is loaded as the first one, which creates it.
        if (!::adapter.isInitialized) {
            // The letter's URL already carries offset and page size here, so jsonFormulaBavaria
            // requests it unchanged.
            jsonFormulaBavaria(selectAlphabetString, false)
            Handler().postDelayed(
                    {
                        hud?.dismiss()
                    }, 700)
            return
        }
        // The removal is notified with the size captured before clear, so the adapter drops
        // exactly the rows it was showing.
        adapter.notifyItemRangeRemoved(0, size)
        Timber.logMessage("jsonSelectAlphabetAfter", selectAlphabetString)
        val requestAlphaAfter = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(selectAlphabetString).build()
        client.newCall(requestAlphaAfter).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                val responseJsonString = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    if (responseJsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)
                    } else {
                        //data from Server
                        val data: FormulaBavariaDataModel = gson.fromJson(responseJsonString, FormulaBavariaDataModel::class.java)
                                ?: return


                        val jsScript = data.js
                        val cssString = data.css
                        // Rows are collected locally and handed over inside runOnUiThread, like in
                        // fetchJsonForFilter and doRefresh.
                        val newItems = mutableListOf<FormulaBavariaObjectModel>()
                        for (m in 0 until data.itemsEntity.size) {
                            newItems.add(FormulaBavariaObjectModel(data.itemsEntity[m].bezeichnung, "", "", "", false, "", false, "", TYPE_TOP_HEADER))

                            if (data.itemsEntity[m].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero")
                            } else {
                                for (n in data.itemsEntity[m].formulareEntity.indices) {
                                    val htmlTable = data.itemsEntity[m].formulareEntity[n]
                                    val htmlFormulaText = config.prepareTwoHTMLContent(jsScript, cssString, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis)
                                    newItems.add(FormulaBavariaObjectModel(htmlTable.bezeichnung, htmlFormulaText, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis, htmlTable.vorausfuellbar, htmlTable.regionaleErgaenzungTitle, htmlTable.regionaleErgaenzungBool, htmlTable.url, TYPE_CHILD))
                                    Timber.logMessage("TimberOut", "formulareEntitychildrenObject " + htmlTable.bezeichnung)
                                }
                            }
                            Timber.logMessage("dorefresh", data.itemsEntity[m].toString())
                        }


                        // New rows start at position 0 because the list was emptied before the
                        // request.
                        runOnUiThread { //required for recycler view
                            formulaBlockObjectModel.addAll(newItems)
                            adapter.notifyItemRangeInserted(0, formulaBlockObjectModel.size)
                            adapter.setLoaded()
                            swipeToRefreshLayout.setRefreshing(false)
                            if (data.itemsEntity.isEmpty()) {
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).isEnabled = true
                                noItemsFetchedTextView.visibility = View.GONE
                            }
                        }

                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()

                }

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val generalDialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    generalDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })

        Handler().postDelayed(
                {
                    hud?.dismiss()
                }, 700)
    }

    private fun doRefresh() {
        Timber.logMessage("doRefresh Iohhh", " I am called")
        // Before the first list has arrived (or after it failed) there is no adapter yet: once the
        // letter's URL is known, its first page is loaded as the first list, which creates it.
        if (!::adapter.isInitialized) {
            // In this branch the swipe spinner is stopped and the HUD closed at once;
            // jsonFormulaBavaria runs only if the "A" URL has already been saved.
            swipeToRefreshLayout.setRefreshing(false)
            if (formulaUrlSave.isNotEmpty()) jsonFormulaBavaria(config.formulaBavariaLimitUrl(formulaUrlSave, limitStart, limitAmount), false)
            hud?.dismiss()
            return
        }

        // Resets the once-only flag, hides the no-data label and empties the list before the
        // reload, so the screen shows no rows while the request is pending.
        noMoreItemsOnceSnack = false
        noItemsFetchedTextView.visibility = View.GONE
        val size = formulaBlockObjectModel.size
        formulaBlockObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, size)

        // Reloads only the first page of the current letter. With the defaults this is
        // formulaBavariaLimitUrl(formulaUrlSave, 0, 10), so any pages loaded through onLoadMore
        // are dropped.
        val formulaUrlNew = config.formulaBavariaLimitUrl(formulaUrlSave, limitStart, limitAmount)
        Timber.logMessage("urlStarttzzg", " $formulaUrlNew")
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(formulaUrlNew).build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                val responseJsonString = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return
                try {
                    if (responseJsonString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)
                    } else {
                        //data from Server
                        val data: FormulaBavariaDataModel = gson.fromJson(responseJsonString, FormulaBavariaDataModel::class.java)
                                ?: return

                        val jsScript = data.js
                        val cssString = data.css

                        val newItems = mutableListOf<FormulaBavariaObjectModel>()
                        for (m in 0 until data.itemsEntity.size) {

                            newItems.add(FormulaBavariaObjectModel(data.itemsEntity[m].bezeichnung, "", "", "", false, "", false, "", TYPE_TOP_HEADER))

                            if (data.itemsEntity[m].formulareEntity.size == 0) {
                                Timber.logMessage("TimberOut", "formulareEntityChildrenEntityObject Zero3")
                            } else {
                                for (n in data.itemsEntity[m].formulareEntity.indices) {
                                    val htmlTable = data.itemsEntity[m].formulareEntity[n]
                                    val htmlFormulaText = config.prepareTwoHTMLContent(jsScript, cssString, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis)
                                    newItems.add(FormulaBavariaObjectModel(htmlTable.bezeichnung, htmlFormulaText, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis, htmlTable.vorausfuellbar, htmlTable.regionaleErgaenzungTitle, htmlTable.regionaleErgaenzungBool, htmlTable.url, TYPE_CHILD))

                                    Timber.logMessage("TimberOut", "formulareEntitychildrenObject343 " + htmlTable.bezeichnung)
                                }
                            }
                            Timber.logMessage("dorefresh444", data.itemsEntity[m].toString())
                        }

                        // The swipe spinner started by pull-to-refresh is stopped here, once the
                        // rows are in.
                        runOnUiThread { //required for recycler view
                            formulaBlockObjectModel.addAll(newItems)
                            adapter.notifyItemRangeInserted(0, formulaBlockObjectModel.size)
                            adapter.setLoaded()

                            swipeToRefreshLayout.setRefreshing(false)
                            if (data.itemsEntity.isEmpty()) {
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.formula_bavaria_swipeContainer).isEnabled = true
                                noItemsFetchedTextView.visibility = View.GONE
                            }
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    this@FormulaBavariaMainActivity.showInternetErrorDialog()

                }

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                val generalDialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    generalDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }

            }
        })
        // The HUD is dismissed as soon as the request is queued, so the spinner does not cover the
        // wait for the response.
        for (i in 0..4) {
            Timber.logMessage("TimberOut", "Iteration " + i)
            hud?.dismiss()
        }
    }

    /**
     * Called by the adapter when the list end is reached. Lists of 4 rows or fewer stop the swipe
     * spinner and load nothing.
     */
    override fun onLoadMore(position: Int) {
        var goUrl = ""
        // Above 4 rows, a spinner row is appended, and 800 ms later the next page is requested.
        if (formulaBlockObjectModel.size > 4) {
            Timber.logMessage("onLoadMore", formulaBlockObjectModel.size.toString())

            val beforeCountIndex = formulaBlockObjectModel.size
            Timber.logMessage("beforeCount", formulaBlockObjectModel.size.toString()) //Spinner Loading
            // The placeholder is a VIEW_LOADINGTYPE row with empty fields. Its insertion is
            // notified through recyclerChild.post, so the adapter is not changed while the
            // RecyclerView may still be handling the scroll that triggered this call.
            formulaBlockObjectModel.add(FormulaBavariaObjectModel("", "", "", "", false, "", false, "", VIEW_LOADINGTYPE))
            val recyclerChild = findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView)
            recyclerChild.post {
                adapter.notifyItemInserted(formulaBlockObjectModel.size - 1)
            }

            val handler = Handler()
            handler.postDelayed({
                // headers count the loaded blocks and give the next offset
                val groupHeaders = formulaBlockObjectModel.filter { it.viewType == TYPE_TOP_HEADER }
                val indexCount = groupHeaders.size
                Timber.logMessage("AfterindexCount", indexCount.toString())

                // Unfiltered lists page through formulaUrlSave with formulaBavariaLimitUrl;
                // filtered lists page through filterUrlIn with unlimitedUrl.
                if (!filterState) {
                    goUrl = config.formulaBavariaLimitUrl(formulaUrlSave, indexCount, limitAmount)
                } else {
                    goUrl = config.unlimitedUrl(filterUrlIn, indexCount, limitAmount)
                }

                Timber.logMessage("brfored", "beforeCount"+ beforeCountIndex)
                Timber.logMessage("onLoadMoreUi", goUrl)
                val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(goUrl).build()
                client.newCall(request).enqueue(object : okhttp3.Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val responseJsonString = response.body?.string() ?: return
                        val gson = GsonBuilder().create() ?: return
                        try {
                            if (responseJsonString.startsWith("<")) {
                                config.showCustomDialogForServerError(this@FormulaBavariaMainActivity)
                                // setLoaded is called on the HTML-page path and on network
                                // failure, so the adapter can ask for more again later.
                                runOnUiThread { adapter.setLoaded() }
                            } else {
                                val data: FormulaBavariaDataModel = gson.fromJson(responseJsonString, FormulaBavariaDataModel::class.java)
                                        ?: return

                                val jsScript = data.js
                                val cssString = data.css

                                // Here no log line is written for groups without forms, but the
                                // flattening is the same: one header plus one row per form.
                                val newItems = mutableListOf<FormulaBavariaObjectModel>()
                                for (m in 0 until data.itemsEntity.size) {
                                    newItems.add(FormulaBavariaObjectModel(data.itemsEntity[m].bezeichnung, "", "", "", false, "", false, "", TYPE_TOP_HEADER))
                                    for (n in data.itemsEntity[m].formulareEntity.indices) {
                                        val htmlTable = data.itemsEntity[m].formulareEntity[n]
                                        val htmlFormulaText = config.prepareTwoHTMLContent(jsScript, cssString, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis)
                                        newItems.add(FormulaBavariaObjectModel(htmlTable.bezeichnung, htmlFormulaText, htmlTable.langbeschreibung, htmlTable.schriftformErfordernis, htmlTable.vorausfuellbar, htmlTable.regionaleErgaenzungTitle, htmlTable.regionaleErgaenzungBool, htmlTable.url, TYPE_CHILD))
                                    }
                                }

                                runOnUiThread {
                                    formulaBlockObjectModel.addAll(newItems)
                                    // beforeCountIndex is the row count before the spinner row was
                                    // added. The spinner row is removed before this runs, so new
                                    // rows start there. Example: 40 rows and 12 new ones give
                                    // notifyItemRangeInserted(40, 12).
                                    adapter.notifyItemRangeInserted(beforeCountIndex, formulaBlockObjectModel.size - beforeCountIndex)
                                    adapter.setLoaded()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            this@FormulaBavariaMainActivity.showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            this@FormulaBavariaMainActivity.showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        Timber.logMessage("TimberOut", "failed")
                        runOnUiThread { adapter.setLoaded() }
                    }
                })

                // The last row is removed right after the request is queued, so the spinner row
                // shows for about the 800 ms delay rather than for the network wait.
                if (formulaBlockObjectModel.size != 0) {
                    formulaBlockObjectModel.removeAt(formulaBlockObjectModel.size - 1)
                    Timber.logMessage("adapterededed", "notifyItemRemoved") //Spinner Cancelled
                    adapter.notifyItemRemoved(formulaBlockObjectModel.size)
                }
            }, 800)
        } else {
            // A short list counts as complete, so only the pull-to-refresh spinner is stopped.
            swipeToRefreshLayout.setRefreshing(false)
            Timber.logMessage("NoMoreCaee", "formulaItemsLessThan9")
        }

        Timber.logMessage("toast reform", "Max 50")

    }

    /**
     * Collapses the filter banner and shows the letter buttons and letter title again. It restores
     * the list's bottom margin from citizen_module_recyclerView_bottom_margin, which keeps room
     * for the letter buttons.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        // Height 0 hides the clear button even if the banner's GONE state is changed later.
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()

        activeFilterModeLayoutMain.visibility = View.GONE
        alphabetButtonLayoutMain.visibility = View.VISIBLE
        alphabetButtonOvalLayoutMain.visibility = View.VISIBLE
        alphabetSelectLayoutMain.visibility = View.VISIBLE
        //Resize PullToRefresh Layout
        swipeToRefreshLayout = findViewById(R.id.formula_bavaria_swipeContainer)
        // The swipe container is looked up again so this method also works before onCreate has
        // assigned swipeToRefreshLayout.
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin)
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shows the filter banner with mainConfig.filterActiveTitle, hides all letter controls and
     * removes the list's bottom margin, because the letter buttons are gone.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        // The clear button turns transparent here, which overrides the tint set in initView for as
        // long as filter mode lasts.
        clearFilterMode.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Layout heights are set in pixels, so the banner's size on screen changes with the
        // display density.
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        alphabetButtonLayoutMain.visibility = View.GONE
        alphabetButtonOvalLayoutMain.visibility = View.GONE
        alphabetSelectLayoutMain.visibility = View.GONE
        //Resize PullToRefresh Layout
        swipeToRefreshLayout = findViewById(R.id.formula_bavaria_swipeContainer)
        val params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        swipeToRefreshLayout.layoutParams = params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shared error dialog for parse failures and unexpected JSON. Both answers only close the HUD;
     * neither retries the request.
     */
    fun showInternetErrorDialog() {
        val alertInternetBrokenServicesTitle = mainConfig.alertInternetBrokenServicesTitle
        val alertInternetBrokenServicesMessage = mainConfig.alertInternetBrokenServicesMessage
        val internetBrokenServicesActionTitleOne = mainConfig.internetBrokenServicesActionTitleOne
        val internetBrokenServicesActionTitleTwo = mainConfig.internetBrokenServicesActionTitleTwo
        val alertDialogFragment = CustomAlertDialogFragment.newInstance(alertInternetBrokenServicesTitle, alertInternetBrokenServicesMessage, internetBrokenServicesActionTitleOne, internetBrokenServicesActionTitleTwo, 2)
        try {
            alertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        // The listener is attached after show(); the dialog's buttons can be tapped only once it
        // is displayed.
        alertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
     * The toolbar's up action behaves exactly like the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The HUD is closed 2000 ms after the activity pauses, so a spinner left open does not stay up
     * while another screen is in front.
     */
    override fun onPause() {
        super.onPause()
        Handler().postDelayed({
            hud?.dismiss()
        }, 2000)
        Timber.logMessage("TimberOut", "formula main onPause")
    }

    /**
     * Unregisters both receivers and clears the stored letter and search text, so a new instance
     * of this screen starts without them.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "Formula main onDestroy")
        NotificationCenter.removeObserver(this, alphabetSelectResponseReceiver)
        sharedPreference.removeValue("ALPHABET_SELECTED_SAVED")
        NotificationCenter.removeObserver(this, formulaFilterResponseReceiver)
        sharedPreference.removeValue("FORMULA_BAVARIA_SEARCH_TEXT")
    }

    /**
     * Position indexes formulaBlockObjectModel directly, so it must match the adapter's current
     * rows. Only child rows act: they open detailsUrl in the default browser, while header and
     * spinner rows are only logged.
     */
    override fun itemSingleOnClick(v: View?, position: Int) {
        val singleClick = formulaBlockObjectModel[position]
        Timber.logMessage("SelectBefore", singleClick.longDetailsHtmlText.toString())
        if (singleClick.viewType == TYPE_TOP_HEADER) {
            //My Top Header
            Timber.logMessage("TYPE_TOP_HEADER", " " + singleClick.toString())

        } else if (singleClick.viewType == TYPE_CHILD) {
            //when Clicked item is a child
            Timber.logMessage("TYPE_CHILD", " " + singleClick.detailsUrl)

            BrowserExternalComposer().browserOpenInDefault(this@FormulaBavariaMainActivity, singleClick.detailsUrl)

        } else if (singleClick.viewType == VIEW_LOADINGTYPE) {
            // method gets called once Loading View is shown
            Timber.logMessage("VIEW_LOADINGTYPE", "")
        }

    }

    /**
     * Opens the contract screen for the tapped row with the dashboard entity and the whole row
     * model. The dashboardItem cast throws if it is null or not Serializable.
     */
    override fun contractImageViewOnClick(v: View?, position: Int) {
        val contractClick = formulaBlockObjectModel[position]
        Timber.logMessage("SelectContract", contractClick.longDetailsHtmlText.toString())
        val intent = Intent(this, FormulaBavariaContractMainActivity::class.java)
        intent.putExtra(DASHBOARD_ITEM, dashboardItem as Serializable)
        intent.putExtra(FORMULA_BAVARIA_CONTRACT_ITEM, contractClick)
        startActivity(intent)
        overridePendingTransition(R.anim.bavaria_fade_in, R.anim.bavaria_fade_out)
    }


}
