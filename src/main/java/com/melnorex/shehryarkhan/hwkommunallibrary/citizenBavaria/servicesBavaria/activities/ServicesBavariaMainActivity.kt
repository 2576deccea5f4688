/*
 * Shows a paged, letter-indexed list of service entries fetched as JSON over HTTP, with letter
 * selection, a filter mode and pull-to-refresh. onCreate picks the alphabet URL from the intent
 * extras. jsonAlphabets then loads the letters and takes the one for "A", and jsonServices loads
 * that letter's first page and builds the adapter over serviceObjectModel. Refresh, a picked
 * letter, a filter and paging then clear or extend that same list in place and notify the adapter.
 * serviceUrlSave, filterUrlIn and filterState decide which URL each reload uses, and hud is the
 * loading overlay that these paths show and dismiss.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.adapter.ServicesBavarianItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService.ResultHandler
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.AlphabetMainActivity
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * jsonServices hands this activity to the adapter as its ILoadMore, which is how onLoadMore gets
 * called. The dialog listener interface lets GeneralDialogFragment report its buttons; only
 * onCancelClicked acts, by dismissing hud.
 */
class ServicesBavariaMainActivity : BaseActivityOrientation(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener{


    /**
     * Created in onCreate after initView. Only the clear-filter button and onDestroy use it, and
     * both run after onCreate has returned, so the !! on those calls holds.
     */
    private var sharedPreference: SharedPreference? = null
    /**
     * Required: onCreate casts the DASHBOARD_ITEM extra to it and throws without it. Its microsite
     * flag decides whether its url feeds the alphabet URL and which adapter constructor
     * jsonServices uses. It is also forwarded to the details and filter screens.
     */
    private var dashboardItem: DashboardEntity?=null
    /**
     * Set only when the DASHBOARD_MICROSITE_ITEM extra is present. When set, its colours replace
     * the global list colours in initView, it goes to the microsite adapter constructor, and it is
     * passed on to the details screen.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity?=null
    /**
     * Set only from the DASHBOARD_SUB_SINGLE_ITEM extra. When present, its url replaces the
     * alphabet URL and its tint wins in tintString. Together with a microsite, its navTitle also
     * becomes the toolbar title.
     */
    private var dashboardSubSingleItem: SubmodulesEntity?=null
    val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchIconImageView: ImageButton
    private lateinit var noItemsFetchedTextView: TextView
    lateinit var adapter: ServicesBavarianItemsListAdapter
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    lateinit var noItemsAlertTextView: TextView
    private lateinit var alphabetSelectLayoutMain: RelativeLayout
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var alphabetButtonLayoutMain: LinearLayout
    private lateinit var alphabetButtonOvalLayoutMain: LinearLayout
    lateinit var alphabetSelectTitleTextView: TextView
    /**
     * True while the list shows filter results; pull-to-refresh and onLoadMore read it to choose
     * between filterUrlIn and serviceUrlSave. Only serviceFilterResponseReceiver sets it to true,
     * and that receiver or the clear-filter button sets it back to false.
     */
    private var filterState = false
    /**
     * The single loading overlay. progressLoadingView replaces it with a fresh instance on each
     * call, so every later dismiss reaches only the most recently shown one. It is null until
     * onCreate's first progressLoadingView call, which is why every dismiss goes through ?.
     */
    var hud: KProgressHUD? = null

    private lateinit var mRandom: Random
    private lateinit var mHandler: Handler
    private var mRunnable: Runnable? = null


    /**
     * Shared by every request. Timeouts are 10 s for connect and write and 30 s for read. The
     * interceptor sets X-App-Version on every outgoing request, and because header() replaces any
     * existing value, the addHeader that each request builder also makes still leaves a single
     * value of that header.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val newRequest = chain.request().newBuilder()
                        .header("X-App-Version", MainConfig().appFrameVersion).build()
                chain.proceed(newRequest)
            }
            .build()
    /**
     * Page size for onLoadMore: each further page asks for 10 entries, and onCreate derives
     * limitFirstCall from it.
     */
    private var limitAmount = 10
    /**
     * Start offset of every first-page request. Nothing in this class reassigns it, so refresh,
     * letter selection and filter requests always begin at 0; only onLoadMore computes a different
     * start.
     */
    private var limitStart = 0
    /**
     * Letter entries from jsonAlphabets, appended without clearing. openAlphabetActivity hands the
     * whole list to the alphabet screen and does nothing while it is empty.
     */
    var alphabetObjectItems = mutableListOf<AlphabetItems>()
    /**
     * The adapter's backing list: jsonServices passes this same instance to the adapter, so each
     * add, clear or removeAt here is paired with a notify call. A null entry is the loading
     * placeholder that onLoadMore appends at the end while a page is requested.
     */
    var serviceObjectModel = mutableListOf<ServiceItems?>()
    /**
     * URL of the letter list. It comes from dashboardItem's url unless that item is a microsite,
     * and a submodule's url overrides it in either case.
     */
    var mainAlphabetsUrl = ""
    /**
     * Service URL of the current letter, set from the "A" entry once the letters arrive and again
     * for each picked letter. doRefresh and unfiltered paging build their requests from it, the
     * filter screen receives it as its base URL, and the filter receiver compares against it.
     */
    var serviceUrlSave = ""
    /**
     * Filter URL last received by serviceFilterResponseReceiver; filtered refresh and filtered
     * paging request pages from it. The clear-filter button resets it together with filterState.
     */
    private var filterUrlIn = ""
    /**
     * Toolbar title, also passed to the details screen. It comes from the submodule when a
     * microsite and a submodule are both given, and from dashboardItem when no microsite is given.
     */
    private var navigationTitle = ""
    /**
     * Size of every first page. onCreate sets it to limitAmount + 5 = 15, the same value it starts
     * with, so changing limitAmount changes both page sizes.
     */
    var limitFirstCall = 15
    /**
     * Reset to false at the start of each doRefresh that has an adapter; nothing else in this
     * class reads or sets it.
     */
    var noMoreItemsOnceSnack = false

    /**
     * The order of steps matters. The extras are read before initView so that it can pick the
     * microsite colours and the title, and the tint is stored before initView parses it. The HUD
     * is shown before jsonAlphabets starts the load chain that dismisses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.services_bavaria_main_activity)

        // getting dashboardItem from the intent
        val dashBoardIntent: Any? = if (intent.extras != null) {
            intent.extras!!.get("DASHBOARD_ITEM")
        } else
            null

        // The as cast throws when the extra is missing or of another type, so a DASHBOARD_ITEM
        // extra is a precondition for opening this screen.
        dashboardItem = dashBoardIntent as DashboardEntity

        // For a microsite module, mainAlphabetsUrl is not taken from dashboardItem here; only the
        // submodule branch below fills it.
        if (dashboardItem!!.microsite) {
            Timber.logMessage(
                "baseUrl must be from Submodule",
                javaClass.name
            )
        } else {
            // only for a module that is not a microsite the alphabet url comes from the dashboardItem
            mainAlphabetsUrl = config.serviceBavariaAlphabetsUrl(url = dashboardItem!!.url.toString())
        }
        Timber.logMessage(
            "DASHBOARD_ITEM",
            mainAlphabetsUrl
        )

        // a selected submodule, if passed, provides the alphabet url
        val dashBoardSubSingleIntent: Any? = if (intent.extras != null)
            intent.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM")
        else
            null

        // This check runs after the dashboard check, so the submodule's url wins over
        // dashboardItem's for the alphabet request.
        if (dashBoardSubSingleIntent != null) {
            dashboardSubSingleItem = dashBoardSubSingleIntent as SubmodulesEntity

            mainAlphabetsUrl = config.serviceBavariaAlphabetsUrl(url = dashboardSubSingleItem!!.url!!)

            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:$mainAlphabetsUrl"
            )

            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:" + dashboardSubSingleItem!!.navTitle + javaClass.name
            )
        } else {
            Timber.logMessage(
                "SubmodulesNull",
                "SubmodulesEntityISNull" + javaClass.name
            )
        }

        // If the microsite is passed
        val dashBoardMicrositeIntent: Any? = if (intent.extras != null) {

            intent.extras!!.get("DASHBOARD_MICROSITE_ITEM")
        } else
            null

        if (dashBoardMicrositeIntent != null) {
            dashboardMicrositeItem = dashBoardMicrositeIntent as MicrositelayoutEntity

            // Repeats the submodule URL assignment above and also takes the submodule's navTitle,
            // which happens only when a microsite entity is passed as well.
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                mainAlphabetsUrl = config.serviceBavariaAlphabetsUrl(
                    url = dashboardSubSingleItem!!.url!!
                )

            }
            Timber.logMessage(
                "DASHBOARD_MICROSITE_ITEM",
                mainAlphabetsUrl
            )

            Timber.logMessage(
                "MicrositeItemFD",
                dashboardMicrositeItem!!.title + javaClass.name
            )
        } else {
            // without a microsite the title comes from the dashboardItem
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashMicrositeIsNull", javaClass.name)

        }
        // the first call fetches 5 items more than each following page

        limitFirstCall = limitAmount + 5

        Timber.logMessage("baseUrl", "$mainAlphabetsUrl ${javaClass.name}")


        // Both receivers are registered before any request starts and are removed again in
        // onDestroy. They carry a picked letter and a filter result back into this screen.
        NotificationCenter.addObserver(
            this, NotificationType.AlphabetSelectUrlPass,

            alphabetSelectResponseReceiver
        )

        NotificationCenter.addObserver(
            this, NotificationType.ServiceFilterUrlPass,

            serviceFilterResponseReceiver
        )
        // This first HUD stays up until jsonServices dismisses it after the first page, or until
        // the alphabet request reports a failure to the handler below.
        progressLoadingView()

        // Must run before initView, which parses GlobalApplication.servicesBavariaTintColor for
        // the filter bar, the alphabet buttons and the toolbar icon.
        GlobalApplication.servicesBavariaTintColor = tintString()


        initView()

        sharedPreference = SharedPreference((this))

        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())

        // Starts the load chain. The alphabet list yields the "A" entry's URL, which is stored in
        // serviceUrlSave and turned into the first page request, here with start 0 and count 15.
        jsonAlphabets(mainAlphabetsUrl, object :
            DatabaseService.ResultHandler<String> {
            // Called on the OkHttp thread. jsonServices only enqueues another request, so nothing
            // here touches views.
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)

                serviceUrlSave = data
                val urlStart = config.serviceLimitUrl(
                    serviceUrl = serviceUrlSave,
                    start = limitStart,
                    count = limitFirstCall
                )
                Timber.logMessage("serviceUrlSaurlStart", urlStart)
                jsonServices(urlStart, false)

            }

            // Also reached when no letter equals "A". In that case no service list is requested
            // and only the HUD is dismissed.
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message)
                hud?.dismiss()
            }

        })

        // pull down to refresh the list

        swipeToRefreshLayout = findViewById(R.id.services_bavaria_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // Pull-to-refresh reloads the first page of whatever list is shown: the current letter
        // through doRefresh, or the filter URL when filterState is true.
        swipeToRefreshLayout.setOnRefreshListener {

           if(filterState == false) {


               swipeInternDoRefresh()
               Timber.logMessage("Original", "swipeToRefreshLayout")

           }else{
               // a filter is active, so the filter url is fetched again

               Timber.logMessage("nomorefakeSwi",filterUrlIn)
               swipeInternDoRefreshWithFilter()
           }
        }



        val rvOnTouchScroller =
            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView)
        // The details screen is opened from a touch listener on the RecyclerView, and the position
        // it reports is used directly as an index into serviceObjectModel.
        rvOnTouchScroller!!.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this@ServicesBavariaMainActivity,
                findViewById<RecyclerView>(R.id.services_bavaria_recyclerView),
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        // Positions map one to one onto serviceObjectModel. A tap on the load-more
                        // placeholder (a null entry) does nothing.
                        val servicesDataModel: ServiceItems = this@ServicesBavariaMainActivity.serviceObjectModel[position] ?: return

                        Timber.logMessage(
                            "toast reform",
                            "$position. item clicked. ${servicesDataModel.urlDetails}"
                        )

                        // OPEN ServicesBavariaDetailsMainActivity
                        val detailsIntent = Intent(
                            this@ServicesBavariaMainActivity,
                            ServicesBavariaDetailsMainActivity::class.java
                        )
                        // Each listed item is expected to carry a String urlDetails; the cast
                        // throws otherwise.
                        val detailsUrl = servicesDataModel.urlDetails as String
                        detailsIntent.putExtra(SERVICES_SINGLE_ITEM_URL, detailsUrl)
                        detailsIntent.putExtra("NAVIGATION_TITLE", navigationTitle)

                        if (dashboardSubSingleItem != null) {
                            detailsIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                        }

                        // The details screen receives the detail URL and the toolbar title, plus
                        // the same dashboard entity, optional submodule and optional microsite
                        // entity that this screen got.
                        detailsIntent.putExtra(DASHBOARD_ITEM, dashboardItem as Serializable)


                        if (dashboardMicrositeItem != null) {
                            detailsIntent.putExtra(DASHBOARD_MICROSITE_ITEM, dashboardMicrositeItem as Serializable)
                        } else {
                            Timber.logMessage("microsite is null", " " + javaClass.name)

                        }
                        startActivity(detailsIntent)


                        // The position check only writes log lines and does not change what is
                        // opened.
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                Timber.logMessage("TimberOut", "Number too lowwdqw")

                            }
                            2 -> {
                                Timber.logMessage("TimberOut", "Number too low")

                            }
                            3 -> Timber.logMessage("TimberOut", "Number correct")

                            4 -> {
                                Timber.logMessage("TimberOut", "Number too high, but acceptable")
                            }
                            else -> Timber.logMessage("TimberOut", "Number too high")
                        }
                    }

                    // A long press only prints a marker.
                    override fun onItemLongClick(view: View?, position: Int) {
                        print("wvdveveerv")


                    }
                })
        )



    }

    /**
     * Refreshes the filtered list from filterUrlIn instead of the current letter's list, starting
     * at limitStart with limitFirstCall entries, for example start 0 and 15 entries.
     */
    private fun swipeInternDoRefreshWithFilter() {

        // we process the call with the filter being active
        fetchJsonForFilter(
            config.unlimitedUrl(
                serviceUrl = filterUrlIn,
                unlimitedStart = limitStart,
                unlimitedAmount = limitFirstCall
            ),
                 from = "swipeToRefresh",

            object:ResultHandler<String> {
                // fetchJsonForFilter calls onSuccess from inside its runOnUiThread block, so the
                // spinner can be stopped directly here; the HUD is closed after 1.5 s.
                override fun onSuccess(data: String) {
                    Timber.logMessage("onSuccessFilter", data)
                    dismissLoadingView(1500,from ="swipeT_oRefreshFilter")
                    swipeToRefreshLayout.isRefreshing = false
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Timber.logMessage("onFailureFilter", message)
                    // Failures arrive on the OkHttp thread, so the view work is posted to the main
                    // thread first.
                    runOnUiThread {
                        dismissLoadingView(1500,from ="swipeT_oRefreshFilterFail")
                        swipeToRefreshLayout.isRefreshing = false
                    }
                }
            })
    }

    /**
     * Refreshes the unfiltered list through doRefresh; on either outcome it closes the HUD and
     * stops the pull-to-refresh spinner.
     */
    private fun swipeInternDoRefresh() {

        Timber.logMessage("swipeInternDofresh", "CalledNow")

        doRefresh(from = "swipeToRefresh", object : ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccessRefresh", data)
                // Runs five times, for i from 0 to 4, each time dismissing whatever instance hud
                // holds at that moment.
                for (i in 0..4) {
                    Timber.logMessage("loadingViewDismiss", "DismissOnIteration $i")
                    hud?.dismiss()
                }

                swipeToRefreshLayout.isRefreshing = false
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailureRefresh", message)
                for (i in 0..4) {
                    Timber.logMessage("loadingViewDismiss", "DismissOnIteration $i")
                    hud?.dismiss()
                }

                swipeToRefreshLayout.isRefreshing = false
            }

        })
    }

    /**
     * Chooses the tint in priority order: the submodule's subTintcolor, then dashboardItem's
     * tintcolor, then the default hex from AppConfig.
     */
    private fun tintString():String{

        return if(dashboardSubSingleItem != null){
            dashboardSubSingleItem!!.subTintcolor.toString()
        }else if(dashboardItem != null){
            dashboardItem!!.tintcolor.toString()
        }else{
            AppConfig().getDefaultTintColorHex()

        }
    }

    /**
     * Replaces the list with the page for a picked letter. It shows the HUD, empties the list and
     * notifies the removal at once, then fills the list from selectUrl. The handler gets onSuccess
     * on the main thread once the rows are inserted, and onFailure on the network thread
     * otherwise. A body that parses to null, or the no-adapter branch below, calls neither.
     */
    private fun jsonSelectAlphabet(selectUrl: String, handler: ResultHandler<String>) {
        Timber.logMessage("jsonSelect_Alphabet Iohhh", " I am called")
        progressLoadingView()

        noItemsFetchedTextView.visibility = View.GONE
        Timber.logMessage("jsonSelect_AlphabetBefore", serviceUrlSave)

        // The size is taken before clear because notifyItemRangeRemoved needs the old count; with
        // 25 rows shown, this notifies the removal of positions 0 to 24.
        val sizeCurrent = serviceObjectModel.size
        serviceObjectModel.clear()
        // Before the first list has arrived (or after it failed) there is no adapter yet: the
        // letter's list is loaded as the first one, which builds it and dismisses the HUD.
        if (!::adapter.isInitialized) {
            jsonServices(selectUrl, false)
            return
        }
        adapter.notifyItemRangeRemoved(0, sizeCurrent)

        Timber.logMessage("jsonSelect_AlphabetAfter", selectUrl)


        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(selectUrl)
                .build()
        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    try {
                        // A body starting with "<" is treated as an HTML error page rather than
                        // JSON, so the server error dialog is shown instead of parsing.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)

                            handler.onFailure("failedAlphabet","doubleFailed")
                        } else {
                            // Gson gives null for an empty body; in that case this returns without
                            // calling the handler.
                            val letterServices = gson.fromJson(body, ServiceDataModel::class.java)
                                    ?: return

                            runOnUiThread(Runnable {
                                for (i in letterServices.items.indices) {
                                    serviceObjectModel.add(letterServices.items[i])
                                    Timber.logMessage(
                                            "serviceItemAdd",
                                            letterServices.items[i].toString()
                                    )
                                }
                                // The list was emptied before the request, so its size is exactly
                                // the number of rows just added; with 12 entries, this inserts
                                // positions 0 to 11.
                                adapter.notifyItemRangeInserted(0,serviceObjectModel.size)

                                adapter.setLoaded()
                                swipeToRefreshLayout.isRefreshing = false


                                if (letterServices.items.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE

                                }
                                handler.onSuccess("JsonAlphabetSuccess")
                            })

                        }



                    } catch (e: JSONException) {
                        // A JSONException only reports failure. The IllegalStateException and
                        // JsonSyntaxException branches below show the connection error dialog
                        // first.
                        e.printStackTrace()
                        handler.onFailure("failedAlphabet","doubleFailed31")
                    }catch (e: IllegalStateException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failedAlphabet","doubleFailed3112")
                    }catch (e: JsonSyntaxException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failedAlphabet","doubleFailed41")
                    }
                }
            }

            // A transport failure, such as no connection or a timeout, reports failure first and
            // then shows GeneralDialogFragment, whose cancel callback onCancelClicked dismisses
            // the HUD.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                handler.onFailure("failedAlphabet","doubleFailed4111")

                val dialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                // Showing a fragment dialog throws IllegalStateException once the activity has
                // saved its state, for example after it went to the background; the catch keeps
                // that from ending the callback with a crash.
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }

            }
        })
    }

    /**
     * Reloads the current letter's first page into the emptied list. It shows no HUD itself: the
     * callers that want one show it first. The handler hears onSuccess on the main thread after
     * the rows are in, or at once in the no-adapter branch; onFailure comes from the network
     * thread.
     */
    private fun doRefresh(from: String, handler: ResultHandler<String>) {

        Timber.logMessage("doRefrService", "IAmCAlled: $from")
        // Before the first list has arrived (or after it failed) there is no adapter yet: once the
        // letter's URL is known, its first page is loaded as the first list, which builds it, and
        // the handler is told at once so that the caller's spinner and HUD end.
        if (!::adapter.isInitialized) {
            // serviceUrlSave is filled only once a letter URL arrives, so before that there is
            // nothing to reload.
            if (serviceUrlSave.isEmpty()) {
                handler.onFailure("failedRefresh", "noAdapter")
                return
            }
            jsonServices(config.serviceLimitUrl(
                serviceUrl = serviceUrlSave,
                start = limitStart,
                count = limitFirstCall
            ), false)
            handler.onSuccess("DoRefreshFirstLoad")
            return
        }

        noMoreItemsOnceSnack = false

        noItemsFetchedTextView.visibility = View.GONE


        // The old size is captured before clear, as in jsonSelectAlphabet, so the removal notify
        // covers every entry, including a trailing null placeholder.
        val sizeBeforeFreshAdapt = this.serviceObjectModel.size
        this.serviceObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, sizeBeforeFreshAdapt)
        val urlStart = config.serviceLimitUrl(
            serviceUrl = serviceUrlSave,
            start = limitStart,
            count = limitFirstCall
        )
        Timber.logMessage("urlStart $urlStart", " " + javaClass.name)


        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(urlStart).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    try {

                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)

                            handler.onFailure("failedRefresh", "doubleFailed")
                        } else {
                            val serviceModelRefresh = gson.fromJson(body, ServiceDataModel::class.java)
                                    ?: return

                            runOnUiThread(
                                    Runnable {
                                        for (i in serviceModelRefresh.items.indices) {
                                            serviceObjectModel.add(serviceModelRefresh.items[i])
                                            Timber.logMessage(
                                                    "serviceObjectAdd",
                                                    serviceModelRefresh.items[i].toString()
                                            )
                                        }
                                        // Insertion starts at 0 and covers the full size because
                                        // the list was emptied before this request.
                                        adapter.notifyItemRangeInserted(0,serviceObjectModel.size)
                                        adapter.setLoaded()

                                        if (serviceModelRefresh.items.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE

                                        } else {

                                            // This is when there are servicesItems loaded
                                            findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
                                            noItemsFetchedTextView.visibility = View.GONE
                                        }

                                        handler.onSuccess("DoRefreshOnSuccess")
                                    }

                            )

                            }

                    }catch (e: JSONException) {
                        e.printStackTrace()
                        handler.onFailure("failedRefresh", "doubleFailed35")

                    }catch (e: IllegalStateException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failedRefresh", "doubleFailed335")


                    }catch (e: JsonSyntaxException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failedRefresh", "doubleFailed31235")

                    }
                    }

            }

            // Same failure path as in jsonSelectAlphabet: the handler is told first, then the
            // GeneralDialogFragment connection dialog is shown.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")

                handler.onFailure("failedRefresh", "doubleFailed82235")

                val dialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }

            }
        })
    }


    // when back button is pressed for our Main Activity
    override fun onSupportNavigateUp(): Boolean {



        // Up navigation in the toolbar behaves exactly like the back button; returning true marks
        // the event as handled.
        this.onBackPressed()
        return true
    }


    /**
     * Builds and shows a new spinning overlay over a half-dimmed background that the user can
     * cancel. Assigning it to hud drops the reference to any overlay shown before.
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
     * Loads a filtered first page into the emptied list, with the same response handling as
     * doRefresh. It uses adapter without the isInitialized check that doRefresh and
     * jsonSelectAlphabet make, so it relies on the first list having been built already.
     */
    private fun fetchJsonForFilter(url: String, from: String, handler: ResultHandler<String>) {
        Timber.logMessage("fetch_JsonForFilter", from)

        val sizeBeforeFreshAdapt = serviceObjectModel.size
        serviceObjectModel.clear()
        adapter.notifyItemRangeRemoved(0, sizeBeforeFreshAdapt)

        Timber.logMessage("urlfetchJFilte", url)

        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    try {

                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)
                            handler.onFailure("failed","doubleFailed")
                        } else {

                            val filteredServices = gson.fromJson(body, ServiceDataModel::class.java)
                                    ?: return
                            runOnUiThread(Runnable {
                                for (i in filteredServices.items.indices) {
                                    serviceObjectModel.add(filteredServices.items[i])
                                    Timber.logMessage("serviceAddItem", filteredServices.items[i].toString())
                                }

                                adapter.notifyItemRangeInserted(0,serviceObjectModel.size)
                                adapter.setLoaded()

                                if (filteredServices.items.isEmpty()) {
                                    // An empty filtered result also disables pull-to-refresh,
                                    // which the other loaders never do; the next non-empty load
                                    // from any path turns it back on.
                                    findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = false
                                    noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE
                                }
                                handler.onSuccess("filterItemsSuccess")

                            })
                        }
                    }catch (e: JSONException) {
                        e.printStackTrace()
                        handler.onFailure("failed12","NoFilterItems12")

                    }catch (e: IllegalStateException){
                        showInternetErrorDialog()
                        e.printStackTrace()

                        handler.onFailure("failed123","NoFilterItems123")

                    }catch (e: JsonSyntaxException){

                        showInternetErrorDialog()
                        e.printStackTrace()

                        handler.onFailure("failed1243","NoFilterItems1243")

                    }
                    }

            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut12", "failed")
                // Reported before the dialog is shown, so the caller's handler dismisses the HUD
                // even when showing the dialog throws.
                handler.onFailure("failed12453","NoFilterItems12453")

                val dialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo)
                try {
                    dialog.show(supportFragmentManager, "dialog")
                    // Reached only when show returns normally.
                    hud?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", Unit.toString())
                }
            }
        })
    }



    /**
     * Closes the overlay after delayMilli milliseconds. Handler() binds to the calling thread's
     * Looper, so this must be called from a thread that has one, such as the main thread.
     */
    fun dismissLoadingView(delayMilli: Long, from: String) {
        Timber.logMessage("dismissLoading", from)

        val runnableDismissLoading = Runnable {

            hud?.dismiss()

            // The runnable already runs on the posting Handler's Looper thread. runOnUiThread
            // dismisses once more, immediately when that thread is the main thread.
            runOnUiThread {
                hud?.dismiss()
            }
        }
        // dismiss the loading view after the given delay
        Handler().postDelayed(runnableDismissLoading, delayMilli)
    }


    /**
     * Reached through the ILoadMore reference that jsonServices hands to the adapter. It appends a
     * null placeholder row, and 800 ms later requests the next limitAmount entries after the rows
     * already shown. The new page is appended when the response arrives, and the HUD is closed
     * after 2 s whatever the outcome.
     */
    override fun onLoadMore(position: Int) {

        // Lists of 3 or fewer entries, such as an empty letter or a short filter result, never
        // page further; only the refresh spinner is stopped.
        if (serviceObjectModel.size<=3) {

            // with 3 or fewer items nothing more is loaded
            swipeToRefreshLayout.isRefreshing = false
            Timber.logMessage("NoMoreCaee", "serviceItemsLessThan9")
        }else {

            Timber.logMessage("onLoad_Moreee", "onLoad_MoreCalled")

            // The size before the placeholder is added; it is used only for logging.
            val sizeServiceObjectModel = serviceObjectModel.size

            // null marks the position of the loading item for the adapter
            serviceObjectModel.add(null)

            // Posting defers the insertion notify until the RecyclerView's current pass has
            // finished, since RecyclerView rejects adapter updates made during a scroll callback
            // or a layout.
            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).post {
                adapter.notifyItemInserted(serviceObjectModel.size - 1)
            }

            // Runs 800 ms later on the thread that called onLoadMore, so the placeholder row is on
            // screen before the request starts.
            val runnable = Runnable {

                // The placeholder is still the last entry, so size - 1 is the number of real rows
                // and therefore the next offset. With 15 rows plus the placeholder, the size is 16
                // and the request starts at 15 for 10 entries.
                val start = serviceObjectModel.size-1

                val end = limitAmount
                val urlLoadMore: String
                // Both modes use the same offset and page size; only the source URL and the helper
                // that formats it differ.
                if(filterState==false) {
                    urlLoadMore = config.serviceLimitUrl(
                        serviceUrl = serviceUrlSave,
                        start = start,
                        count = end
                    )
                }else{
                    // with an active filter the next page comes from filterUrlIn
                    Timber.logMessage("onLoadMoeeFilter", "filterActiv")
                    urlLoadMore = config.unlimitedUrl(
                        serviceUrl = filterUrlIn,
                        unlimitedStart = start,
                        unlimitedAmount = limitAmount
                    )
                }
                Timber.logMessage("onLoad_Moreee", "beforeCount$sizeServiceObjectModel")
                Timber.logMessage("onLoaUrldd", urlLoadMore)

                val request = Request.Builder()
                        .addHeader("X-App-Version", MainConfig().appFrameVersion)
                        .url(urlLoadMore).build()

                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // A missing body or a null parse result ends quietly here and the list keeps
                        // what it has. An HTML body or a parse error keeps the list too, but lets the
                        // next scroll load again.
                        val body = response.body?.string() ?: return
                        try {
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)
                                runOnUiThread { adapter.setLoaded() }
                                return
                            }
                            val loadMoreModel = GsonBuilder().create().fromJson(body, ServiceDataModel::class.java)
                                    ?: return
                            runOnUiThread {
                                // Only logs; the placeholder was already removed right after the
                                // request was enqueued.
                                removeLoadingItemRecyclerView()
                                // Appends after the rows present when the response arrives: with
                                // 15 rows and 10 new entries, positions 15 to 24 are inserted.
                                val insertStart = serviceObjectModel.size
                                serviceObjectModel.addAll(loadMoreModel.items)
                                adapter.notifyItemRangeInserted(insertStart, loadMoreModel.items.size)
                                adapter.setLoaded()
                            }
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            runOnUiThread { adapter.setLoaded() }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        runOnUiThread { adapter.setLoaded() }
                    }
                })
                // This runs right after enqueue, without waiting for the response, so the
                // placeholder is gone before the page arrives. After removeAt, the size equals the
                // removed index, which is why notifyItemRemoved receives the new size: a size of
                // 16 becomes 15, and position 15 is removed.
                if (serviceObjectModel.size != 0) {
                    serviceObjectModel.removeAt(serviceObjectModel.size - 1)
                    adapter.notifyItemRemoved(serviceObjectModel.size)
                    Timber.logMessage(
                            "ItemLoading",
                            "ItemRemovedLoadingRecyclerView"
                    )
                }

            }
            Handler().postDelayed(runnable, 800)

            // Closes the HUD 2 s after the page request was scheduled, whether or not the response
            // has arrived by then.
            dismissLoadingView(2000,from ="loadMoreFunc")
        }
    }

    // method triggered by the load more callback
    fun removeLoadingItemRecyclerView() {
        // Only writes a log line; the placeholder removal it refers to happens in onLoadMore's
        // runnable.
        Timber.logMessage("ItemLoading", "removeLoadingItemRecyclerView")
    }


    // Used in our OnCreate Method to Instantiate our intial layout
    private fun initView() {
        // Binds the views, colours them from the stored tint and from the microsite or global list
        // colours, wires the alphabet, clear-filter and search buttons, and sets up the toolbar
        // and the RecyclerView. onCreate calls this before swipeToRefreshLayout is assigned, so
        // nothing reached from here may read that property directly.
        val toolbar = findViewById<Toolbar>(R.id.services_bavaria_toolbar)

        noItemsAlertTextView = findViewById(R.id.services_bavaria_no_items_alert_textView)

        filterActiveTitle =
                findViewById(R.id.services_bavaria_filter_active_mode_title_textView)
        noItemsFetchedTextView =
                findViewById(R.id.services_bavaria_main_no_data_item_textView)

        clearFilterMode =
                findViewById(R.id.services_bavaria_filter_active_mode_cancel_button)

        activeFilterModeLayoutMain =
                findViewById(R.id.services_bavaria_filter_active_mode_relativeLayout)

        alphabetSelectLayoutMain =
                findViewById(R.id.services_bavaria_active_alphabet_title_relativeLayout)

        alphabetButtonLayoutMain =
                findViewById(R.id.services_bavaria_main_alphabet_linearLayout)

        alphabetButtonOvalLayoutMain =
                findViewById(R.id.services_bavaria_main_alphabet_oval_linearLayout)
        alphabetSelectTitleTextView =
                findViewById(R.id.services_bavaria_active_alphabet_title_textView)

        // setting tint colors
        activeFilterModeLayoutMain!!.setBackgroundColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // colour string parsed in this method has to be a valid colour.
        clearFilterMode!!.setBackgroundColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
        alphabetSelectLayoutMain!!.setBackgroundColor(Color.TRANSPARENT)
        alphabetSelectTitleTextView!!.setBackgroundColor(Color.TRANSPARENT)


        // setting activity Background

        if (dashboardMicrositeItem != null) {

            // A microsite's own list background replaces the global layout colour; the same choice
            // is made again for the coordinator layout further down.
            alphabetSelectLayoutMain!!.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))

        } else {

            alphabetSelectLayoutMain!!.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))

            Timber.logMessage("microsite is null", " " + javaClass.name)

        }

        // in case of microsite the section text color of the microsite is used
        if (dashboardMicrositeItem != null) {

            Timber.logMessage("testListSec", "listSectionTextColor " + dashboardMicrositeItem!!.listSectionTextColor)
            // The section text colour passes through ColorConfig().isValidColorHex before parsing;
            // the background colours above are parsed without it.
            alphabetSelectTitleTextView!!.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))

        } else {

            Timber.logMessage("ListSecNotF","NotFoundListCo "+GlobalApplication.listSectionTextColorLayout)
            alphabetSelectTitleTextView!!.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))

        }

        // alphabet select color
        var myDrawable = alphabetButtonLayoutMain.background
        // The background drawables of both alphabet buttons are tinted in place, so each of these
        // layouts needs a non-null background.
        DrawableCompat.setTint(myDrawable,
                Color.parseColor(GlobalApplication.servicesBavariaTintColor))
        myDrawable = alphabetButtonOvalLayoutMain.background
        DrawableCompat.setTint(myDrawable,
                Color.parseColor(GlobalApplication.servicesBavariaTintColor))



        // Both alphabet buttons open the same letter picker.
        alphabetButtonLayoutMain.setOnClickListener {
           openAlphabetActivity()
        }

        alphabetButtonOvalLayoutMain.setOnClickListener {
            openAlphabetActivity()

        }

        // Leaves filter mode. It shows the HUD and the alphabet controls, forgets the saved filter
        // inputs and the filter URL, and reloads the current letter's first page; the HUD is
        // closed on either outcome.
        clearFilterMode.setOnClickListener {
            // cancel button of the active filter mode

            Timber.logMessage("TimberOut33", "hkedbcjiebcjib3ie")
            // The click already runs on the main thread, so runOnUiThread executes this block at
            // once, before the preference removals below.
            runOnUiThread(Runnable {
                progressLoadingView()

                filterModeViewHide()
            })

            // removing the saved search text and checkbox of the filter
            sharedPreference!!.removeValue("SERVICE_SEARCH_TEXT")
            sharedPreference!!.removeValue("SERVICE_FILTER_CHECKBOX")
            // Reset before doRefresh so that later pulls and pages use serviceUrlSave again.
            filterState = false
            // cleared so that pull to refresh no longer uses the filter
            filterUrlIn = ""
            // doRefresh clears and refills the list, so the filtered rows are replaced by the
            // letter's rows.
            doRefresh(
                    from = "clearFilterButton",
                    object : ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            hud?.dismiss()
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            hud?.dismiss()
                        }
                    })
        }

        // making filter invisible by default
        filterModeViewHide()
        noItemsAlertTextView!!.visibility = View.GONE
        noItemsFetchedTextView!!.visibility = View.GONE


        findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
        // The search icon starts grey and disabled. jsonServices tints and enables it once a first
        // page has arrived, so the filter screen can be opened only after that.
        searchIconImageView = findViewById(R.id.services_bavaria_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false

        setSupportActionBar(toolbar)

        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            // The title comes from navigationTitle, which onCreate sets before calling initView.
            it.title = navigationTitle
            (toolbar.getChildAt(1) as TextView).setTextSize(18f)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        val toolbarDrawerHomeColor = toolbar.navigationIcon
        if (toolbarDrawerHomeColor != null) {
            toolbarDrawerHomeColor.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).layoutManager = NewsCustomLinearLayoutManager(this)

        // putting the background to recyclerView and Coordinator Layout
        mainCoordinatorLayout = findViewById(R.id.services_bavaria_activity_constrain_layout)


        if (dashboardMicrositeItem != null) {

            mainCoordinatorLayout!!.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))


            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).setBackgroundColor(Color.TRANSPARENT)

        } else {

            mainCoordinatorLayout!!.setBackgroundColor((Color.parseColor(GlobalApplication.listViewBackgroundColorLayout)))

            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).setBackgroundColor(Color.TRANSPARENT)

            Timber.logMessage("microsite is null", " " + javaClass.name)

        }


        // divider between the list items
        val mDividerItem = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        val dividerDrawable = ContextCompat.getDrawable(this,R.drawable.item_divider_shape)!!
        mDividerItem.setDrawable(dividerDrawable)
        findViewById<RecyclerView>(R.id.services_bavaria_recyclerView)!!.addItemDecoration(mDividerItem)
        findViewById<RecyclerView>(R.id.services_bavaria_recyclerView)!!.setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).setHasFixedSize(true)
        // Keeps up to 50 off-screen rows bound instead of RecyclerView's default of 2, so
        // scrolling back over recent rows does not rebind them.
        findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).setItemViewCacheSize(50)

        // Opens the filter screen with the dashboard item and the current letter's URL.
        // serviceFilterResponseReceiver treats a received URL equal to that same serviceUrlSave as
        // "no filter".
        searchIconImageView.setOnClickListener {

            Timber.logMessage("sImageIconSaeeve", serviceUrlSave.toString())
            val filterIntent = Intent(
                this@ServicesBavariaMainActivity,
                ServiceBavariaFilterMainActivity::class.java
            )

            filterIntent.putExtra(SERVICE_FILTER_DASHBOARD_ITEM, dashboardItem as Serializable)
            filterIntent.putExtra(SERVICE_FILTER_BASE_URL, serviceUrlSave.toString())

            startActivity(filterIntent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }

    }

    private fun openAlphabetActivity(){
        Timber.logMessage("openAlphabetActivity", "$")

        // The picker opens only once the alphabet list has arrived; until then a tap only logs.
        if(alphabetObjectItems.size != 0) {
            val alphabetIntent = Intent(
                    this@ServicesBavariaMainActivity,
                    AlphabetMainActivity::class.java
            )

            // mutableListOf creates an ArrayList, which is Serializable, so the cast succeeds and
            // the whole list travels in the intent.
            alphabetIntent.putExtra(SERVICE_ALPHABET_ITEM, alphabetObjectItems as Serializable)

            startActivity(alphabetIntent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }else{
            Timber.logMessage("alphabetObjectItemsIsZero", " " + javaClass.name)

        }
    }


    /**
     * Results are appended without clearing, so this is meant for the initial load. Each
     * successful call builds a new adapter over serviceObjectModel. Until that first response
     * arrives, the lateinit adapter used by refresh, filter and load more is unassigned, so
     * refresh and a picked letter load their list through this call instead.
     */
    fun jsonServices(servicesUrl: String, loadMore: Boolean) {

        Timber.logMessage("jsonServices", "jsonServicesCalled")

        val request =   Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(servicesUrl).build()

        // No handler is involved. Success shows only as the new adapter, the enabled search icon
        // and the dismissed HUD; failures only show dialogs.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    try {

                        // Here the HTML branch only shows the server error dialog and leaves the
                        // HUD as it is.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)
                        } else {
                            val servicesDataModel = gson.fromJson(body, ServiceDataModel::class.java) ?: return
                            Timber.logMessage("ServiceItemCount", ": " + servicesDataModel.items.size)

                            // These rows are added on the network thread before the adapter below
                            // is created, so a first load presents them all at once.
                            for (i in servicesDataModel.items.indices) {
                                serviceObjectModel.add(servicesDataModel.items[i])
                                Timber.logMessage("wwecw", servicesDataModel.items[i].toString())
                            }

                            runOnUiThread(Runnable {

                                // a microsite also passes its layout entity to the adapter
                                if(dashboardItem!!.microsite) {
                                    val drawerImageViewWithTextSet =
                                            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView)
                                    // A microsite dashboard item gets the constructor that also
                                    // takes the microsite entity, which is null when no
                                    // DASHBOARD_MICROSITE_ITEM extra was passed.
                                    adapter = ServicesBavarianItemsListAdapter(drawerImageViewWithTextSet, this@ServicesBavariaMainActivity, serviceObjectModel, dashboardItem!!, dashboardMicrositeItem)
                                    drawerImageViewWithTextSet.adapter = adapter

                                }else{

                                    val drawerImageViewWithTextSet =
                                            findViewById<RecyclerView>(R.id.services_bavaria_recyclerView)
                                    adapter = ServicesBavarianItemsListAdapter(drawerImageViewWithTextSet,this@ServicesBavariaMainActivity,serviceObjectModel,dashboardItem!!)
                                    drawerImageViewWithTextSet.adapter = adapter

                                }

                                // Registers this activity as the adapter's ILoadMore, so
                                // onLoadMore can run only once this first page is shown.
                                adapter.setLoadMore(this@ServicesBavariaMainActivity)


                                if (servicesDataModel.items.isEmpty()) {
                                    noItemsFetchedTextView.visibility = View.VISIBLE

                                } else {

                                    findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE

                                }

                                // From here on, the search icon can open the filter screen.
                                searchIconImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
                                searchIconImageView.isEnabled = true

                            })


                            // Dismissed from the network thread right after the UI block is
                            // posted, so the overlay can close just before the rows appear.
                            hud?.dismiss()

                        }

                    }catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    catch (e: IllegalStateException){
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }catch (e: JsonSyntaxException){

                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }

            }

            // A failed first page leaves no adapter; doRefresh and jsonSelectAlphabet then load
            // their list through jsonServices again.
            override fun onFailure(call: Call, e: IOException) {

                e.printStackTrace()
                Timber.logMessage("TimberOut76", "failed")

                    val dialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                            mainConfig.alertInternetBrokenServicesMessage,
                            mainConfig.internetBrokenServicesActionTitleOne,
                            mainConfig.internetBrokenServicesActionTitleTwo)
                    try {
                        dialog.show(supportFragmentManager, "dialog")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.logMessage("e", Unit.toString())
                    }


            }
        })
    }

    /**
     * Appends the letter entries to alphabetObjectItems, gives the handler the "A" entry's URL on
     * the network thread, and then updates the empty-list text on the main thread. The handler
     * hears onSuccess only when some entry's buchstabe equals "A". It hears onFailure for a
     * missing "A", an HTML body, an IllegalStateException or a transport failure.
     */
    fun jsonAlphabets(alphabetUrl: String, handler: ResultHandler<String>) {

        Timber.logMessage("jsonAlphabets", "jsonAlphabetsCalled")

        val request =   Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(alphabetUrl).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val body = response.body?.string()
                body?.let {
                    val gson = GsonBuilder().create()
                    try {

                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@ServicesBavariaMainActivity)

                                handler.onFailure("failed", "doubleFailed")
                        } else {

                            val alphabetDataModel = gson.fromJson(body, AlphabelDataModel::class.java) ?: return
                            Timber.logMessage("alphabetItemCount", ": " + alphabetDataModel.items.size)


                            for (i in alphabetDataModel.items.indices) {
                                alphabetObjectItems.add(alphabetDataModel.items[i])
                                Timber.logMessage("wwecw", alphabetDataModel.items[i].toString())
                            }



                            // This finds the Object with the letter "A"
                           val alphabetItems = alphabetObjectItems.firstOrNull { it.buchstabe == "A" }

                            // The handler runs before the UI block is posted, so the first page
                            // request is already queued when the empty-list text is updated.
                            if (alphabetItems != null) {
                                handler.onSuccess(alphabetItems.url!!)
                            } else {
                                handler.onFailure("failed", "doubleFailed")
                            }

                            runOnUiThread(Runnable {


                                if (alphabetDataModel.items.isEmpty()) {

                                    // no alphabet list from the server
                                    noItemsFetchedTextView.visibility = View.VISIBLE

                                } else {

                                    findViewById<SwipeRefreshLayout>(R.id.services_bavaria_swipeContainer).isEnabled = true
                                    noItemsFetchedTextView.visibility = View.GONE

                                }

                            })
                        }


                    }catch (e: JSONException) {
                        // A JSONException or JsonSyntaxException leaves the handler uncalled;
                        // after a JsonSyntaxException, the dialog's buttons are what dismiss the
                        // HUD.
                        e.printStackTrace()

                    }
                    catch (e: IllegalStateException){

                        handler.onFailure("failed", "doubleFailed")
                        showInternetErrorDialog()
                        e.printStackTrace()

                    }catch (e: JsonSyntaxException){

                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }

            }

            override fun onFailure(call: Call, e: IOException) {

                e.printStackTrace()
                Timber.logMessage("TimberOut44", "failed")


                    val dialog = GeneralDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                            mainConfig.alertInternetBrokenServicesMessage,
                            mainConfig.internetBrokenServicesActionTitleOne,
                            mainConfig.internetBrokenServicesActionTitleTwo)
                // Reported before the dialog is shown, so onCreate's failure handler dismisses the
                // HUD even when showing the dialog throws.
                handler.onFailure("failed", "doubleFailed")

                try {
                        dialog.show(supportFragmentManager, "dialog")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.logMessage("e", Unit.toString())
                    }


            }
        })
    }

    /**
     * The OK button needs no action here.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut91", "onOkClicked")

    }

    /**
     * The cancel button of a GeneralDialogFragment closes the current loading overlay.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        Timber.logMessage("TimberOut92", "onCancelClicked")

        runOnUiThread(Runnable {

            hud?.dismiss()
        })
    }

    /**
     * Collapses and hides the filter bar, shows the three alphabet controls again, and restores
     * the list's bottom margin from citizen_module_recyclerView_bottom_margin. The filter receiver
     * and the clear-filter button switch between this and filterModeViewShow.
     */
    private fun filterModeViewHide() {

        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain!!.layoutParams.height = -10
        activeFilterModeLayoutMain!!.requestLayout()
        activeFilterModeLayoutMain!!.visibility = View.GONE
        alphabetButtonLayoutMain!!.visibility = View.VISIBLE
        alphabetButtonOvalLayoutMain!!.visibility = View.VISIBLE
        alphabetSelectLayoutMain!!.visibility = View.VISIBLE
        // Looked up again because initView calls this method before onCreate assigns
        // swipeToRefreshLayout; reading that lateinit property at that point would throw.
        swipeToRefreshLayout = findViewById(R.id.services_bavaria_swipeContainer)
        // restoring the bottom margin


        val swipeToRefreshLayout_params = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams

        swipeToRefreshLayout_params.bottomMargin = resources.getDimensionPixelSize(R.dimen.citizen_module_recyclerView_bottom_margin)
        swipeToRefreshLayout.layoutParams = swipeToRefreshLayout_params
        swipeToRefreshLayout.requestLayout()
    }

    /**
     * Shows the filter bar with its title, hides the alphabet controls and sets the list's bottom
     * margin to 0, reversing filterModeViewHide.
     */
    private fun filterModeViewShow() {

        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        // While the bar is shown, the clear button loses the tinted background that initView gave
        // it.
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()

        activeFilterModeLayoutMain!!.layoutParams.height = 120
        activeFilterModeLayoutMain!!.requestLayout()


        activeFilterModeLayoutMain!!.visibility = View.VISIBLE
        alphabetButtonLayoutMain!!.visibility = View.GONE
        alphabetButtonOvalLayoutMain!!.visibility = View.GONE
        alphabetSelectLayoutMain!!.visibility = View.GONE
        swipeToRefreshLayout = findViewById(R.id.services_bavaria_swipeContainer)
        // removing the bottom margin
        val swipeToRefresh_margin = swipeToRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        swipeToRefresh_margin.bottomMargin = 0

        swipeToRefreshLayout.layoutParams = swipeToRefresh_margin
        swipeToRefreshLayout.requestLayout()

    }

    /**
     * Shows the yes/no connection error dialog; both answers only dismiss the HUD. The loaders
     * call it from their catch blocks on the network thread.
     */
    fun showInternetErrorDialog(){


        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        // The listener is attached after show, and also when show threw, so both callbacks are set
        // on this instance either way.
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut332", "onYesClicked")

                runOnUiThread(Runnable {

                    hud?.dismiss()
                })

            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut223", "onNoClicked")
                runOnUiThread(Runnable {

                    hud?.dismiss()
                })
            }
        })



    }
    /**
     * Receives a picked letter (AlphabetSelectUrlPass) as a label and a service URL. It makes that
     * URL the current letter for refresh, paging and the filter screen, shows the label, and loads
     * the letter's first page through jsonSelectAlphabet, whose outcomes both dismiss the HUD.
     */
    private val alphabetSelectResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra makes the as String cast throw, so both extras must be present.
            val alphabetSelect = intent.getStringExtra("ALPHABET_SELECT_ITEM") as String

            val urlString = intent.getStringExtra("ALPHABET_SELECT_URL") as String
            Timber.logMessage("urlString", urlString)

            serviceUrlSave = urlString
            // The logged URL uses limitAmount (10 entries), while the request below uses
            // limitFirstCall (15).
            Timber.logMessage("unlimitedUrl     ",
                    config.unlimitedUrl(serviceUrl = urlString,
                    unlimitedStart = limitStart,
                    unlimitedAmount = limitAmount)
            )
            Timber.logMessage("alphabetSelect ", alphabetSelect)

            alphabetSelectTitleTextView.text = alphabetSelect

            // fetching the services of the selected letter
            jsonSelectAlphabet(
                config.unlimitedUrl(
                    serviceUrl = urlString,
                    unlimitedStart = limitStart,
                    unlimitedAmount = limitFirstCall
                ), object : ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        hud?.dismiss()
                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        hud?.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Receives a filter result as a URL plus an active flag. The URL decides the outcome: a URL
     * equal to serviceUrlSave means no filter, and any other URL is loaded as a filter.
     */
    private val serviceFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("SERVICE_FILTER_URL_PASS") as String

            val activeState = intent.getStringExtra("SERVICE_FILTER_ACTIVE_STATE") as String
             // String.toBoolean is true only for "true" in any letter case, so a value such as
             // "yes" or "1" counts as false.
             filterState = activeState.toBoolean()

            Timber.logMessage("urlString", urlString)
            Timber.logMessage("serviceUrlSave23",serviceUrlSave)

            Timber.logMessage("unlimitedUrl     ",
                    config.unlimitedUrl(serviceUrl = urlString,
                    unlimitedStart = limitStart,
                    unlimitedAmount = limitAmount)
            )
            Timber.logMessage("filterActiveState ", filterState.toString())


                // This refresh runs only when the state is false and the URL equals
                // serviceUrlSave. A differing URL is handled by the filter fetch below alone.
                if(filterState==false && urlString == serviceUrlSave) {
                    Timber.logMessage("ProgressLodi ", "Called23")
                    progressLoadingView()
                    doRefresh(from = "FilterResponseReceiver(filterStateFalse)", object : ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            hud?.dismiss()
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            hud?.dismiss()
                        }
                    })
                }

                // Traced cases: an equal URL with the flag "false" reloads the letter above and
                // ends with filterState false. An equal URL with the flag "true" skips that reload
                // and also ends false. Any other URL is stored in filterUrlIn, sets filterState to
                // true and is loaded, whatever the flag.
                if(urlString == serviceUrlSave) {

                    Timber.logMessage("NoChangeUrl ", activeState.toBoolean().toString())

                    filterState = false

                }else{
                    Timber.logMessage("ProgressLodi ", "Called24322")

                    // Stored so that pull-to-refresh and paging in filter mode keep using this
                    // URL.
                    filterUrlIn = urlString
                    progressLoadingView()
                    filterState = true

                    fetchJsonForFilter(config.unlimitedUrl(
                        serviceUrl = urlString,
                        unlimitedStart = limitStart,
                        unlimitedAmount = limitFirstCall
                    ),"FilterResponseReceiver", object : ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            hud?.dismiss()
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            hud?.dismiss()
                        }
                    })
                }

            // The bar follows the final filterState, so an equal URL always hides it and a
            // different URL always shows it.
            if(filterState) {
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }

        }
    }
    override fun onPause() {
        super.onPause()
        Timber.logMessage(
            "TimberOut",
            "services main onPause"
        )
    }
    /**
     * Unregisters both receivers and removes the saved letter and filter inputs, so the next visit
     * starts with no selected letter or filter.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage(
            "TimberOut",
            "services main onDestroy"
        )
       NotificationCenter.removeObserver(this, alphabetSelectResponseReceiver)
        // removing the saved selected alphabet
        sharedPreference!!.removeValue("ALPHABET_SELECTED_SAVED")

        NotificationCenter.removeObserver(this, serviceFilterResponseReceiver)
        // removing the saved filter search text and checkbox
        sharedPreference!!.removeValue("SERVICE_SEARCH_TEXT")
        sharedPreference!!.removeValue("SERVICE_FILTER_CHECKBOX")

    }
    /**
     * Intent extra keys. DASHBOARD_ITEM and DASHBOARD_MICROSITE_ITEM match the literals that
     * onCreate reads, and the same keys carry those entities on to the details screen.
     */
    companion object {

        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"

        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"

        /**
         * Key for the detail URL handed to ServicesBavariaDetailsMainActivity.
         */
        const val SERVICES_SINGLE_ITEM_URL = "SERVICES_SINGLE_ITEM_URL"
        const val SERVICE_ALPHABET_ITEM = "SERVICE_ALPHABET_ITEM"
        const val SERVICE_FILTER_ITEMS = "SERVICE_FILTER_ITEMS"
        const val SERVICE_FILTER_DASHBOARD_ITEM = "SERVICE_FILTER_DASHBOARD_ITEM"
        const val SERVICE_FILTER_BASE_URL = "SERVICE_FILTER_BASE_URL"


    }

}
