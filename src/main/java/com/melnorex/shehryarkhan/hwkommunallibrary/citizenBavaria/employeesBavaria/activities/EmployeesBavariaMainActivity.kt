/*
 * Shows a list of staff loaded as JSON, grouped under letter headers, with a letter index bar,
 * pull to refresh and a filter mode. onCreate reads the dashboard extras from the intent to choose
 * the list URL, the tint and the title. initView then wires the views and starts the first load
 * with fetchJson, which is the only place that creates the adapter. After that, doRefresh reloads
 * baseUrl and fetchJsonForFilter loads a filter URL. Both rebuild employeesBavariaItems in place
 * and insert a header row wherever the first character of nachname changes. A
 * MitarbeiterFilterUrlPass broadcast brings a filter URL and flag to the receiver, which sets
 * filterState and filterUrlIn and shows or hides the banner. The clear button and the swipe
 * listener use these two fields to pick which loader runs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import android.annotation.SuppressLint
import android.app.Activity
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
import android.view.ViewGroup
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
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter.EmployeesBavariaItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionLetterPopup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionPopup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Rows of employeesBavariaItems are either employees or section headers. Each header is built with
 * id -178456663 and "sec" in its remaining string fields, and the row click handler uses that id
 * to leave header taps alone.
 */
@SuppressLint("LongLogTag")
class EmployeesBavariaMainActivity : BaseActivityOrientation() {
    /**
     * Index-bar RecyclerView. recyclerViewIndexScroll styles it, hideSectionBarDisable swaps its
     * right padding to R.dimen.hide_padding, and showSectionBarEnable brings the padding back by
     * running recyclerViewIndexScroll again.
     */
    private lateinit var employeesBavariaRecyclerView: WildScrollRecyclerView
    /**
     * Disabled in initView and enabled only when a load returns at least one item. This keeps pull
     * to refresh from reaching doRefresh or fetchJsonForFilter before fetchJson has set adapter.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Assigned only inside fetchJson's UI-thread block. doRefresh and fetchJsonForFilter call
     * notify methods on it straight away, so they need a finished fetchJson first; a lateinit read
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: EmployeesBavariaItemsListAdapter
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var searchIconImageView: ImageButton


    private lateinit var sharedPreference: SharedPreference


    /**
     * True while the list shows a filter result. The broadcast receiver sets it, the clear-filter
     * button resets it, and the swipe listener reads it to pick between doRefresh and a refetch of
     * filterUrlIn.
     */
    private var filterState: Boolean = false
    private var mRandom: Random? = null
    private var mHandler: Handler? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Holds the most recent progress HUD. Each progressLoadingView call replaces it, so every
     * dismiss call reaches only the HUD shown last.
     */
    private var hud: KProgressHUD? = null

    /**
     * One client serves all three loaders: 10 s to connect, 10 s to write and 30 s to read, with
     * retry on connection failure. The interceptor sets X-App-Version with header(), which
     * replaces any earlier value, so the addHeader call on each request still leaves a single
     * header.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val original = chain.request()
            //Original Interceptor + New Interceptor
            val request = original.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
                .build()
            return@addInterceptor chain.proceed(request)
        }
        .build()
    /**
     * Rows the adapter shows, with employees and headers mixed. Each loader fills it in place on
     * the UI thread and then notifies the adapter instead of handing it a new list.
     */
    var employeesBavariaItems: MutableList<EmployeesBavariaItemsEntity> = ArrayList()
    /**
     * Working copy of the latest response's items in server order. Each loader clears and refills
     * it before the header pass. Its type allows nulls, but the header pass force-unwraps every
     * entry.
     */
    var employeesBavariaItemsSectionsIn: MutableList<EmployeesBavariaItemsEntity?> = ArrayList()
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * List URL built by AppConfig.employeesBavariaItemUrl. It stays empty when the dashboard item
     * is a microsite and no DASHBOARD_SUB_SINGLE_ITEM extra is present.
     */
    var baseUrl: String = ""
    private var navigationTitle: String = ""
    /**
     * Last filter URL received. Swipe refresh reloads it while filterState is true, and the
     * clear-filter button sets it back to empty.
     */
    private var filterUrlIn: String = ""
    /**
     * Main-looper handler used to delay the unfiltered swipe refresh.
     */
    val handler = Handler(Looper.getMainLooper())

    // ===============================
    // Life Cycle
    // ===============================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.employees_bavaria_main_activity)
        // DASHBOARD_ITEM is required. Both the extras and the item are force-unwrapped here and at
        // the microsite check, so a launch without them throws.
        dashboardItem = intent.extras!!["DASHBOARD_ITEM"] as DashboardEntity?
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this.javaClass.name}")
        // A microsite dashboard item leaves baseUrl to the submodule branch below. Any other item
        // has its own url turned into the list URL.
        if (dashboardItem!!.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", this.javaClass.name)
        } else {
            baseUrl = config.employeesBavariaItemUrl(dashboardItem!!.url.toString())
            Timber.logMessage("baseUrlMustbeValue", baseUrl)
        }
        // A submodule extra takes priority over the dashboard item. Its url replaces baseUrl
        // whichever branch ran above, and that url must be non-null.
        if (intent.extras!!["DASHBOARD_SUB_SINGLE_ITEM"] != null) {
            dashboardSubSingleItem =
                intent.extras!!["DASHBOARD_SUB_SINGLE_ITEM"] as SubmodulesEntity?
            baseUrl = config.employeesBavariaItemUrl(dashboardSubSingleItem!!.url!!)
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:${dashboardSubSingleItem!!.navTitle}${this.javaClass.name}"
            )
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${this.javaClass.name}")
        }
        if (intent.extras != null) {
            // With a microsite extra, the title comes from the submodule and stays empty if there
            // is none. Without the extra, the dashboard item's navTitle is used. For example, a
            // microsite extra plus a submodule whose navTitle is Staff gives the title Staff.
            if (intent.extras!!["DASHBOARD_MICROSITE_ITEM"] != null) {
                dashboardMicrositeItem =
                    intent.extras!!["DASHBOARD_MICROSITE_ITEM"] as MicrositelayoutEntity?

                if (dashboardSubSingleItem != null) {
                    navigationTitle = dashboardSubSingleItem!!.navTitle
                    baseUrl = config.employeesBavariaItemUrl(dashboardSubSingleItem!!.url!!)
                }
                Timber.logMessage(
                    "MicrositeItemFD",
                    "${dashboardMicrositeItem!!.title}${this.javaClass.name}"
                )
            } else {
                navigationTitle = dashboardItem!!.navTitle
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
        }
        // Stored globally before initView, which reads GlobalApplication.employeesBavariaTintColor
        // for the banner, the clear button, the back arrow and later the search icon. tintString
        // depends on the extras read above.
        GlobalApplication.employeesBavariaTintColor = tintString()
        // Runs only after every extra has been read. initView uses dashboardMicrositeItem,
        // navigationTitle and baseUrl, and it ends by starting fetchJson.
        initView()
        // Registers the filter receiver. onDestroy removes the same instance.
        NotificationCenter.addObserver(
            this@EmployeesBavariaMainActivity,
            NotificationType.MitarbeiterFilterUrlPass,
            mitarbeiterFilterResponseReceiver
        )
        // Set after initView. Only the clear-filter click and onDestroy use it, and both run
        // later.
        sharedPreference = SharedPreference(this@EmployeesBavariaMainActivity)
        mRandom = Random()
        mHandler = Handler(Looper.getMainLooper())
    }

    private fun initView() {
        // This first HUD covers the initial fetch. fetchJson dismisses it once it has parsed a
        // non-HTML body.
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler()
        val toolbar = findViewById<Toolbar>(R.id.employees_bavaria_toolbar)
        employeesBavariaRecyclerView =
            findViewById(R.id.employees_bavaria_RecyclerView)
        employeesBavariaRecyclerView.layoutManager =
            NewsCustomLinearLayoutManager(this@EmployeesBavariaMainActivity)
        swipeToRefreshLayout =
            findViewById(R.id.employees_bavaria_swipeContainer)
        mainCoordinatorLayout =
            findViewById(R.id.employees_bavaria_main_coordinatorLayout)
        filterActiveTitle =
            findViewById(R.id.employees_bavaria_filter_active_mode_title_textView)
        clearFilterMode =
            findViewById(R.id.employees_bavaria_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain =
            findViewById(R.id.employees_bavaria_filter_active_mode_relativeLayout)
        noItemsFetchedTextView =
            findViewById(R.id.employees_bavaria_main_no_data_item_textView)
        searchIconImageView =
            findViewById(R.id.employees_bavaria_toolbar_search_imageView)
        //!S_E_T________P_R_O_P_E_R_T_I_E_S
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search icon stays gray and disabled until a load returns items. fetchJson and
        // fetchJsonForFilter then tint it and enable it.
        searchIconImageView.isEnabled = false
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so the tint
        // chosen by tintString must be a color string such as #RRGGBB.
        activeFilterModeLayoutMain.setBackgroundColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
        clearFilterMode.setBackgroundColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
        if (dashboardMicrositeItem != null) {
            // The microsite's list background color takes priority over the app-wide layout color,
            // for both the coordinator and the list.
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
            employeesBavariaRecyclerView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor))
        } else {
            employeesBavariaRecyclerView.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            mainCoordinatorLayout.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.listViewBackgroundColorLayout
                )
            )
            Timber.logMessage("microsite is null", " ${this.javaClass.name}")
        }
        if (dashboardMicrositeItem != null) {
            run {
                Timber.logMessage(
                    "testListSec",
                    "listSectionTextColor ${dashboardMicrositeItem!!.listSectionTextColor}"
                )
            }
        } else {
            Timber.logMessage(
                "ListSecNotF",
                "NotFoundListCo ${GlobalApplication.listSectionTextColorLayout}"
            )
        }
        // Styles the index bar once here. fetchJson runs it again after building a new adapter,
        // and showSectionBarEnable runs it after hideSectionBarDisable.
        recyclerViewIndexScroll()
        /*
        filter button on click listener
         */
        clearFilterMode.setOnClickListener(
            label@ View.OnClickListener {
                // Clearing the filter shows a fresh HUD and hides the banner on the UI thread. It
                // then forgets the stored search text and filter URL and reloads baseUrl through
                // doRefresh.
                Timber.logMessage("TimberOut", "hkedbcjiebcjib3ie")
                runOnUiThread(Runnable {
                    progressLoadingView()
                    filterModeViewHide()
                })
                sharedPreference.removeValue("EMPLOYEES_BAVARIA_SEARCH_TEXT")
                filterState = false
                filterUrlIn = ""
                // doRefresh notifies adapter right away, so this path relies on fetchJson having
                // created the adapter already.
                doRefresh()
            }
        )
        // The banner starts collapsed and gone. This call also reruns the index bar styling
        // through showSectionBarEnable.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener {

            // Unfiltered: doRefresh runs 3500 ms later on the main handler and stops the spinner
            // itself when it applies its result. Filtered: the filter URL is fetched again at
            // once, and a fixed 1700 ms timer stops the spinner whether or not the response has
            // arrived.
            if (filterState == false) {
                handler.postDelayed(
                    {
                        doRefresh()
                    }, 3500
                )
                Timber.logMessage("Original", "swipeToRefreshLayout")
            } else {
                Timber.logMessage("nomorefakeSwi", filterUrlIn.toString())
                fetchJsonForFilter(filterUrlIn)
                Handler().postDelayed(
                    {
                        swipeToRefreshLayout.isRefreshing = false
                    }, 1700
                ) /*Set refreshing to false to stop the animation after fetching data */ //1.7s
            }
        }
        //Below lines are just to divide lines between rows
        //Below lines are just to divide lines between rows
        val dividerItemDecoration =
            DividerItemDecoration(
                this@EmployeesBavariaMainActivity,
                DividerItemDecoration.VERTICAL
            )
        // This drawable replaces DividerItemDecoration's default line between rows.
        val mDivider = ContextCompat.getDrawable(
            this@EmployeesBavariaMainActivity,
            R.drawable.item_divider_shape
        )
        dividerItemDecoration.setDrawable(mDivider!!)
        employeesBavariaRecyclerView.addItemDecoration(dividerItemDecoration)
        searchIconImageView.setOnClickListener(
            label@ View.OnClickListener {
                // Opens the filter screen with the dashboard item and the current baseUrl. The
                // receiver below is where a filter URL and flag come into this screen.
                Timber.logMessage("sImageIconSaeeve", baseUrl.toString())
                val intent = Intent(
                    this@EmployeesBavariaMainActivity,
                    EmployeesBavariaFilterMainActivity::class.java
                )
                intent.putExtra(
                    "EMPLOYEES_BAVARIA_FILTER_DASHBOARD_ITEM",
                    dashboardItem as Serializable
                )
                intent.putExtra(
                    "EMPLOYEES_BAVARIA_FILTER_BASE_URL", baseUrl
                )
                startActivity(intent)
                // The incoming screen slides up while this one uses the stay animation.
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
            }
        )
        // Taps are looked up by position in employeesBavariaItems, so the adapter must show that
        // same list for the positions to match.
        employeesBavariaRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this,
                employeesBavariaRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Header rows carry the id that every loader gives them and open nothing.
                        // Any other row opens the details screen.
                        Timber.logMessage("toast reform", "$position. item clicked.")
                        //Condition for activity on tapping the section header
                        if (employeesBavariaItems[position]!!.id == -178456663) {
                            Timber.logMessage("mitarSection", "mitarSectionIsTapped")
                        } else {
                            val frameVersion = MainConfig().appFrameVersion.toFloat()
                            Timber.logMessage("framework", frameVersion.toString())
                            // detailsUrl is only logged. The extra below reads urlDetails again
                            // and is added only when it is non-empty, so rows without a details
                            // URL start the screen without that extra.
                            val detailsUrl: String =
                                employeesBavariaItems[position]!!.urlDetails.toString()
                            Timber.logMessage("frameUrl", detailsUrl)
                            val intent = Intent(
                                this@EmployeesBavariaMainActivity,
                                EmployeesBavariaDetailsMainActivity::class.java
                            )
                            GlobalApplication.employeesBavariaTintColor =
                                GlobalApplication.employeesBavariaTintColor
                            // The details screen gets the same context this screen got: the title
                            // and the dashboard item always, and the submodule and microsite items
                            // only when they are present.
                            intent.putExtra(
                                "NAVIGATION_TITLE", navigationTitle
                            )
                            if (!employeesBavariaItems[position]!!.urlDetails.isNullOrEmpty() &&
                                employeesBavariaItems[position]!!.urlDetails!!.isNotEmpty()
                            ) {
                                intent.putExtra(
                                    "EMPLOYEES_BAVARIA_SINGLE_ITEM_URL",
                                    employeesBavariaItems[position]!!.urlDetails
                                )
                            }
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra(
                                    "DASHBOARD_SUB_SINGLE_ITEM",
                                    dashboardSubSingleItem as Serializable
                                )
                            }
                            intent.putExtra(
                                "DASHBOARD_ITEM", dashboardItem as Serializable
                            )
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra(
                                    "DASHBOARD_MICROSITE_ITEM",
                                    dashboardMicrositeItem as Serializable
                                )
                            } else {
                                Timber.logMessage(
                                    "microsite is null",
                                    " ${this@EmployeesBavariaMainActivity.javaClass.name}"
                                )
                            }
                            startActivity(intent)
                        }
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                Timber.logMessage(
                                    "TimberOut",
                                    "Number too lowwdqw${employeesBavariaItems[position]?.vorname.orEmpty()}"
                                )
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

                    override fun onItemLongClick(view: View?, position: Int) {
                        print("wvdveveerv")
                    }
                })
        )
        //Set toolbar
        //Set toolbar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // Toolbar navigation and onSupportNavigateUp both go through onBackPressed.
        toolbar.setNavigationOnClickListener(label@ View.OnClickListener { onBackPressed() })
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            //Toolbar
            //Toolbar
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // navigationTitle was settled in onCreate before initView, so the title is set once
            // here.
            supportActionBar!!.title = navigationTitle
            //Change toolbar text size
            //Change toolbar text size
            val toolbarTextView = toolbar.getChildAt(1) as TextView
            toolbarTextView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener(label@ View.OnClickListener { onBackPressed() })
        //Change back button color
        //Change back button color
        if (toolbar.navigationIcon != null) {
            // Gives the back arrow the same tint as the banner. SRC_ATOP keeps the icon's shape
            // and paints it in that color.
            toolbar.navigationIcon!!.setColorFilter(
                Color.parseColor(GlobalApplication.employeesBavariaTintColor),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // First load, and the only loader that creates adapter, so the other loaders depend on it.
        fetchJson(baseUrl)
    }

    /**
     * Priority: the submodule's subTintcolor, then the dashboard item's tintcolor, then
     * AppConfig's default. If both items are present, the submodule color wins.
     */
    private fun tintString(): String {
        return if (dashboardSubSingleItem != null) {
            dashboardSubSingleItem!!.subTintcolor.toString()
        } else if (dashboardItem != null) {
            dashboardItem!!.tintcolor.toString()
        } else {
            AppConfig().getDefaultTintColorHex()
        }
    }

    // ===============================
    // Action
    // ===============================

    override fun onSupportNavigateUp(): Boolean {
        // Returning true tells the framework that up navigation has been handled.
        onBackPressed()
        return true
    }

    //[Progress ring view hud]</p>
    private fun progressLoadingView() {
        // Indeterminate spinner that the user can cancel, with the screen dimmed by half and
        // animation speed 2. Each call creates and shows a new HUD.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Loads the given URL. On success it replaces the rows, builds a new adapter and styles the
     * list. A failed call or a body that Gson rejects opens the retry dialog, and an HTML body
     * opens the server-error dialog instead. The parameter hides the field of the same name; the
     * dialog's retry passes the field.
     */
    private fun fetchJson(baseUrl: String) {
        Timber.logMessage("TimberOut", "mitr $baseUrl")
        noItemsFetchedTextView.visibility = View.GONE
        //Start constructing code
        //Start constructing code
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(baseUrl)
            .build()
        // OkHttp runs enqueue callbacks off the main thread, so view changes below go through
        // runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // The status code is not checked; only the body decides the path. string() reads
                // the whole body and closes it, so it is read once.
                val body = response.body
                if (body != null) {
                    val bodyString = body.string()
                    if (bodyString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                //[Server Error To HTML RESPONSE]</p>
                                //[Server Error To HTML RESPONSE]</p>
                                if (bodyString.startsWith("<")) {
                                    // A body that starts with < is treated as an HTML error page.
                                    // The HUD is not dismissed on this path.
                                    config.showCustomDialogForServerError(this@EmployeesBavariaMainActivity)
                                } else {
                                    //Construct item array map with sections
                                    //Construct item array map with sections
                                    val employeesBavariaDataModel =
                                        gson.fromJson(
                                            bodyString,
                                            EmployeesBavariaDataModel::class.java
                                        )
                                            ?: return
                                    //Clear array ready for recieving new data
                                    //Clear array ready for recieving new data
                                    employeesBavariaItemsSectionsIn.clear()
                                    // Items keep the server's order and no sorting happens here,
                                    // so headers group only neighboring items. Example: Adler,
                                    // Bauer, Auer gives A, Adler, B, Bauer, A, Auer, provided the
                                    // normalized first characters of Adler and Bauer differ.
                                    if (employeesBavariaDataModel.items.isNotEmpty()) {
                                        for (i in employeesBavariaDataModel.items.indices) {
                                            Timber.logMessage(
                                                "EachItemMit", i.toString() + employeesBavariaDataModel.items[i].nachname
                                            )
                                            employeesBavariaItemsSectionsIn.add(
                                                employeesBavariaDataModel.items[i]
                                            )
                                        }
                                        val sortedArray: List<EmployeesBavariaItemsEntity?> =
                                            employeesBavariaItemsSectionsIn
                                        // Cleared only when the response has items. The rows are
                                        // then rebuilt on this callback thread before the adapter
                                        // is created.
                                        employeesBavariaItems.clear()
                                        // Whenever the response has items, the list always opens
                                        // with a header built from the first item's letter, so row
                                        // 0 is then a header. Every item must be non-null and have
                                        // a non-null nachname; an empty nachname is filed under
                                        // the '#' header here and in the loop below.
                                        val sectionHeader =
                                            EmployeesBavariaItemsEntity(
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                "sec",
                                                "sec",
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                -178456663,
                                                "sec",
                                                "sec",
                                                "sec",
                                                "sec"
                                            )
                                        // Start with the section header of the first item's letter.
                                        employeesBavariaItems.add(sectionHeader)
                                        //Sort out sec header
                                        for (i in sortedArray.indices) {
                                            // A header for the next item follows the current item
                                            // only when their normalized first characters differ,
                                            // so the last item never gets a header after it.
                                            // Headers are labeled with
                                            // normalizeSectionCharUppercase, while the comparison
                                            // uses normalizeSectionChar.
                                            employeesBavariaItems.add(sortedArray[i]!!)
                                            if (i < sortedArray.size - 1
                                                && config.normalizeSectionChar(sortedArray[i]!!.nachname.getOrElse(0) { '#' })
                                                != config.normalizeSectionChar(
                                                    sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                )
                                            ) {
                                                val sectionHeader =
                                                    EmployeesBavariaItemsEntity(
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        "sec",
                                                        "sec",
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        -178456663,
                                                        "sec",
                                                        "sec",
                                                        "sec",
                                                        "sec"
                                                    )
                                                // Example: Adler then Bauer adds the B header right
                                                // after Adler, so Bauer becomes the first row under
                                                // it.
                                                employeesBavariaItems.add(sectionHeader)
                                            }
                                        }
                                    }
                                    //init adapter here
                                    // constructing the adapter of class EmployeesBavariaItemsListAdapter
                                    // with the required parameters
                                    runOnUiThread {
                                        // A microsite dashboard item also passes
                                        // dashboardMicrositeItem to the adapter. That value is
                                        // null when no microsite extra came with the intent.
                                        adapter = if (dashboardItem!!.microsite) {
                                            EmployeesBavariaItemsListAdapter(
                                                employeesBavariaRecyclerView as RecyclerView,
                                                this@EmployeesBavariaMainActivity as Activity,
                                                employeesBavariaItems,
                                                dashboardItem,
                                                dashboardMicrositeItem
                                            )
                                        } else {
                                            EmployeesBavariaItemsListAdapter(
                                                employeesBavariaRecyclerView as RecyclerView,
                                                this@EmployeesBavariaMainActivity as Activity,
                                                employeesBavariaItems,
                                                dashboardItem
                                            )
                                        }
                                        // setting the adapter on the view
                                        // setting the adapter on the view
                                        employeesBavariaRecyclerView.adapter = adapter
                                        //populate initial data
                                        //populate initial data
                                        adapter.items = employeesBavariaItems
                                        //ReInit WildScroll
                                        recyclerViewIndexScroll()
                                        // An empty response shows the no-data text and hides the
                                        // index bar, and leaves search and swipe as they were. A
                                        // non-empty one enables swipe and search and gives the
                                        // search icon the tint.
                                        if (employeesBavariaDataModel.items.isEmpty()) {
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            //More Expensive Way To Hide The Sticky Header Library
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.employees_bavaria_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            showSectionBarEnable()
                                            searchIconImageView.setColorFilter(
                                                Color.parseColor(
                                                    GlobalApplication.employeesBavariaTintColor
                                                )
                                            )
                                            searchIconImageView.isEnabled = true
                                        }
                                    }
                                    // Dismissed right after the UI update is posted, and only on
                                    // the parse path. The catch branches leave the HUD to the
                                    // dialog's No button or to onPause.
                                    hud?.dismiss()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                // Gson reports malformed JSON as JsonSyntaxException. That case
                                // and IllegalStateException both open the retry dialog.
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
        })
        //End construction
        //End construction
    }

    //Find where a new item should be inserted in the sorted array
    //Find where a new item should be inserted in the sorted array
    private fun findInsertionPosition(newItem: EmployeesBavariaItemsEntity): Int {
        for (i in employeesBavariaItemsSectionsIn.indices) {
            val currentItem = employeesBavariaItemsSectionsIn.get(i)
            if (currentItem != null && newItem.nachname!!.first()
                    .uppercaseChar() < currentItem.nachname!!.first().uppercaseChar()
            ) {
                return i
            }
        }
        return employeesBavariaItemsSectionsIn.size
    }

    /**
     * Both string extras must be present, because a missing one throws at the cast to String. The
     * flag becomes true only for the text true in any letter case.
     */
    private val mitarbeiterFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString =
                intent.getStringExtra("EMPLOYEES_BAVARIA_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()
            Timber.logMessage("urlString", urlString.toString())
            Timber.logMessage("baseUrllllSave23", baseUrl.toString())
            Timber.logMessage("filterActiveState ", filterActiveState.toBoolean().toString())
            // An inactive flag reloads the base list when the URL equals baseUrl. The URL then
            // decides the final mode on its own. A URL equal to baseUrl forces filterState to
            // false. Any other URL is stored in filterUrlIn and fetched, and filterState is set to
            // true even when the flag said inactive. In that case only fetchJsonForFilter runs.
            if (filterState == false && urlString == baseUrl) {
                progressLoadingView()
                doRefresh()
            }
            if (urlString == baseUrl) {
                Timber.logMessage("NoChangeUrl ", filterActiveState.toBoolean().toString())
                Timber.logMessage("nochanBaseurl", baseUrl.toString())
                //If no change then no change
                filterState = false
            } else {
                // The HUD is shown before the fetch so it covers the emptied list.
                // fetchJsonForFilter dismisses it after parsing a non-HTML body.
                filterUrlIn = urlString
                progressLoadingView()
                filterState = true
                fetchJsonForFilter(urlString)
            }
            //Check uiMODE
            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }
        }
    }

    /**
     * Loads a filter URL into the existing adapter. The rows are cleared and the adapter is told
     * at once, then the new rows are built off the UI thread in a local list and swapped in on the
     * UI thread.
     */
    private fun fetchJsonForFilter(baseUrl: String) {
        Timber.logMessage("urlfetchJFilte", baseUrl.toString())
        noItemsFetchedTextView.visibility = View.GONE
        val size = employeesBavariaItems.size
        employeesBavariaItems.clear()
        // The removal uses the old size, so the adapter drops every row before the insert below
        // reports the new rows from position 0.
        adapter.notifyItemRangeRemoved(0, size)
        // Rows are built here and not in employeesBavariaItems, so the adapter's list changes only
        // on the UI thread.
        val rows: MutableList<EmployeesBavariaItemsEntity> = ArrayList()
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(baseUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val bodyString = body.string()
                    if (bodyString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                //[Server Error To HTML RESPONSE]</p>
                                //[Server Error To HTML RESPONSE]</p>
                                if (bodyString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@EmployeesBavariaMainActivity)
                                } else {
                                    //Construct item array map with sections
                                    //Construct item array map with sections
                                    val employeesBavariaDataModel =
                                        gson.fromJson(
                                            bodyString,
                                            EmployeesBavariaDataModel::class.java
                                        )
                                            ?: return
                                    //Clear array ready for recieving new data
                                    //Clear array ready for recieving new data
                                    employeesBavariaItemsSectionsIn.clear()
                                    // Same copy and header pass as in fetchJson, written into
                                    // rows. sortedArray[0] exists because this branch needs at
                                    // least one item.
                                    if (employeesBavariaDataModel.items.isNotEmpty()) {
                                        for (i in employeesBavariaDataModel.items.indices) {
                                            Timber.logMessage(
                                                "EachItemMit", i.toString() + employeesBavariaDataModel.items[i].nachname
                                            )
                                            employeesBavariaItemsSectionsIn.add(
                                                employeesBavariaDataModel.items[i]
                                            )
                                        }
                                        val sortedArray: List<EmployeesBavariaItemsEntity?> =
                                            employeesBavariaItemsSectionsIn
                                        val sectionHeader =
                                            EmployeesBavariaItemsEntity(
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                "sec",
                                                "sec",
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                -178456663,
                                                "sec",
                                                "sec",
                                                "sec",
                                                "sec"
                                            )
                                        // Start with the section header of the first item's letter.
                                        rows.add(sectionHeader)
                                        //Sort out sec header

                                        //Sort out sec header
                                        for (i in sortedArray.indices) {
                                            rows.add(sortedArray[i]!!)
                                            // Same neighbor comparison as in fetchJson. A header
                                            // goes into rows only where the next item's normalized
                                            // first character differs.
                                            if (i < sortedArray.size - 1
                                                && config.normalizeSectionChar(sortedArray[i]!!.nachname.getOrElse(0) { '#' })
                                                != config.normalizeSectionChar(
                                                    sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                )
                                            ) {
                                                val sectionHeader =
                                                    EmployeesBavariaItemsEntity(
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        "sec",
                                                        "sec",
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        -178456663,
                                                        "sec",
                                                        "sec",
                                                        "sec",
                                                        "sec"
                                                    )
                                                rows.add(sectionHeader)
                                            }
                                        }
                                    } else {
                                        // An empty result leaves rows empty. The swap below then
                                        // clears the list and shows the no-data text.
                                        Timber.logMessage("filterNpItem", "foundNothing")
                                    }
                                    //Revalidate item count and layout ui here
                                    runOnUiThread(Runnable {
                                        // Cleared again before addAll, so the list ends up holding
                                        // exactly this response's rows. The whole range is then
                                        // reported as inserted at 0.
                                        employeesBavariaItems.clear()
                                        employeesBavariaItems.addAll(rows)
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            employeesBavariaItems.size
                                        )
                                        // Swipe follows the result: off for an empty filter
                                        // result, on otherwise.
                                        findViewById<SwipeRefreshLayout>(R.id.employees_bavaria_swipeContainer).isEnabled =
                                            if (employeesBavariaDataModel.items.isEmpty()) {
                                                false
                                            } else {
                                                true
                                            }
                                        //arrayIsEmpty Or Not ? Display no data UI
                                        if (employeesBavariaDataModel.items.isEmpty()) {
                                            // For a non-empty result the index bar is not restored
                                            // here, so it stays hidden as filterModeViewShow left
                                            // it while the banner is up.
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            //More Expensive Way To Hide The Sticky Header Library
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.employees_bavaria_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            searchIconImageView.setColorFilter(
                                                Color.parseColor(
                                                    GlobalApplication.employeesBavariaTintColor
                                                )
                                            )
                                            // Search comes back enabled after a filter result, so
                                            // the user can open the filter screen again.
                                            searchIconImageView.isEnabled = true
                                        }
                                    })
                                    // Dismissed on the parse path only. Failures and HTML bodies
                                    // leave the HUD to the dialog or to onPause.
                                    hud?.dismiss()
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
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
        })
        //End construction
        //End construction
    }

    /**
     * Applies the index bar look: text and highlight color from the microsite item or the app
     * layout, regular text size, sans-serif type, side padding, right-hand placement and a letter
     * popup. Running it again is how showSectionBarEnable brings back the padding that
     * hideSectionBarDisable replaced.
     */
    private fun recyclerViewIndexScroll() {
        if (dashboardMicrositeItem != null) {
            // The microsite's index color must be a string that Color.parseColor accepts.
            employeesBavariaRecyclerView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
            employeesBavariaRecyclerView.setHighlightColor(Color.parseColor(dashboardMicrositeItem!!.mitarbeiterSectionIndexColor))
        } else {
            employeesBavariaRecyclerView.setTextColor(Color.parseColor(GlobalApplication.mitarbeiterSectionIndexColorLayout))
            employeesBavariaRecyclerView.setHighlightColor(
                Color.parseColor(
                    GlobalApplication.mitarbeiterSectionIndexColorLayout
                )
            )
        }
        employeesBavariaRecyclerView.setTextSize(R.dimen.textRegular)
        employeesBavariaRecyclerView.setTextTypeFace(Typeface.SANS_SERIF)
        employeesBavariaRecyclerView.setHighlightTextSize(R.dimen.textRegular)
        employeesBavariaRecyclerView.setSectionBarPaddingLeft(R.dimen.padding)
        employeesBavariaRecyclerView.setSectionBarPaddingRight(R.dimen.padding)
        employeesBavariaRecyclerView.setSectionBarCollapseDigital(false)
        employeesBavariaRecyclerView.setSectionBarGravity(Gravity.RIGHT)
        // The popup shows in white bold text on bg_wild_scroll, using the same padding dimension
        // as the bar.
        employeesBavariaRecyclerView.setSectionPopup(
            SectionLetterPopup(
                employeesBavariaRecyclerView.context, R.color.colorWhite,
                R.dimen.textPopup, Typeface.DEFAULT_BOLD, R.drawable.bg_wild_scroll, R.dimen.padding
            ) as SectionPopup
        )
    }

    /**
     * Reloads baseUrl into the existing adapter with the same clear, build and swap steps as
     * fetchJsonForFilter. It also stops the swipe spinner and restores the index bar when the
     * result has items. It is called by the unfiltered swipe, the clear-filter button and the
     * receiver when the URL equals baseUrl.
     */
    private fun doRefresh() {
        Timber.logMessage("doRefresh Iohhh", " I am called")
        noItemsFetchedTextView.visibility = View.GONE
        val size = employeesBavariaItems.size
        employeesBavariaItems.clear()
        // The adapter learns at once that every old row is gone, so the list stays empty until the
        // response is applied.
        adapter.notifyItemRangeRemoved(0, size)
        val rows: MutableList<EmployeesBavariaItemsEntity> = ArrayList()
        //Construction
        //Construction
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(baseUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    val bodyString = body.string()
                    if (bodyString != null) {
                        val gson = GsonBuilder().create()
                        if (gson != null) {
                            try {
                                //[Server Error To HTML RESPONSE]</p>
                                //[Server Error To HTML RESPONSE]</p>
                                if (bodyString.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@EmployeesBavariaMainActivity)
                                } else {
                                    //Construct item array map with sections
                                    //Construct item array map with sections
                                    val employeesBavariaDataModel =
                                        gson.fromJson(
                                            bodyString,
                                            EmployeesBavariaDataModel::class.java
                                        )
                                            ?: return
                                    //Clear array ready for recieving new data
                                    //Clear array ready for recieving new data
                                    employeesBavariaItemsSectionsIn.clear()
                                    // Same copy and header pass as the other loaders, written into
                                    // the local rows.
                                    if (employeesBavariaDataModel.items.isNotEmpty()) {
                                        for (i in employeesBavariaDataModel.items.indices) {
                                            Timber.logMessage(
                                                "EachItemMit", i.toString() + employeesBavariaDataModel.items[i].nachname
                                            )
                                            employeesBavariaItemsSectionsIn.add(
                                                employeesBavariaDataModel.items[i]
                                            )
                                        }
                                        val sortedArray: List<EmployeesBavariaItemsEntity?> =
                                            employeesBavariaItemsSectionsIn
                                        // Opening header for the first item, added to rows instead
                                        // of straight to the adapter's list.
                                        val sectionHeader =
                                            EmployeesBavariaItemsEntity(
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                "sec",
                                                "sec",
                                                config.normalizeSectionCharUppercase(
                                                    sortedArray[0]!!.nachname.getOrElse(0) { '#' }
                                                ).toString().toString(),
                                                -178456663,
                                                "sec",
                                                "sec",
                                                "sec",
                                                "sec"
                                            )
                                        // Start with the section header of the first item's letter.
                                        rows.add(sectionHeader)
                                        //Sort out sec header
                                        for (i in sortedArray.indices) {
                                            rows.add(sortedArray[i]!!)
                                            // Example: Auer then Bauer adds a B header between
                                            // them; Auer then Adler adds none.
                                            if (i < sortedArray.size - 1
                                                && config.normalizeSectionChar(sortedArray[i]!!.nachname.getOrElse(0) { '#' })
                                                != config.normalizeSectionChar(
                                                    sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                )
                                            ) {
                                                val sectionHeader =
                                                    EmployeesBavariaItemsEntity(
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        "sec",
                                                        "sec",
                                                        config.normalizeSectionCharUppercase(
                                                            sortedArray[i + 1]!!.nachname.getOrElse(0) { '#' }
                                                        ).toString().toString(),
                                                        -178456663, "sec", "sec", "sec", "sec"
                                                    )
                                                rows.add(sectionHeader)
                                            }
                                        }
                                    } else {
                                        Timber.logMessage("doRefreshNpItem", "foundNothing")
                                    }
                                    //Revalidate item count and layout ui here
                                    //Revalidate item count and layout ui here
                                    runOnUiThread(Runnable {
                                        // Swaps in the finished rows on the UI thread and reports
                                        // them as inserted from position 0.
                                        employeesBavariaItems.clear()
                                        employeesBavariaItems.addAll(rows)
                                        adapter.notifyItemRangeInserted(
                                            0,
                                            employeesBavariaItems.size
                                        )
                                        // A swipe started on the unfiltered path stops its spinner
                                        // here, once the response has been applied.
                                        swipeToRefreshLayout.isRefreshing = false
                                        findViewById<SwipeRefreshLayout>(R.id.employees_bavaria_swipeContainer).isEnabled =
                                            if (employeesBavariaDataModel.items.isEmpty()) {
                                                false
                                            } else {
                                                true
                                            }
                                        //arrayIsEmpty Or Not ? Display no data UI
                                        //arrayIsEmpty Or Not ? Display no data UI
                                        if (employeesBavariaDataModel.items.isEmpty()) {
                                            // An empty result shows the no-data text and hides the
                                            // index bar. A non-empty one enables swipe and
                                            // restores the bar.
                                            noItemsFetchedTextView.visibility = View.VISIBLE
                                            //More Expensive Way To Hide The Sticky Header Library
                                            //More Expensive Way To Hide The Sticky Header Library
                                            hideSectionBarDisable()
                                        } else {
                                            findViewById<SwipeRefreshLayout>(R.id.employees_bavaria_swipeContainer).isEnabled =
                                                true
                                            noItemsFetchedTextView.visibility = View.GONE
                                            showSectionBarEnable()
                                        }
                                    })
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
                    }
                }
            }
        })
        //Construction
        //Construction
        for (i in 0..4) {
            Timber.logMessage("TimberOut", "Iteration $i")
            hud?.dismiss()
        }
    }

    /**
     * Collapses the filter banner: the title is emptied, the cancel button gets zero height and
     * the banner is set to gone. Then the index bar is restored.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        val layoutParams =
            clearFilterMode.layoutParams
        // Heights here and in filterModeViewShow are raw pixel values set on LayoutParams,
        // followed by requestLayout.
        layoutParams.height = 0
        clearFilterMode.requestLayout()
        val layoutParamsTitle: ViewGroup.LayoutParams =
            activeFilterModeLayoutMain.layoutParams
        layoutParamsTitle.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
        showSectionBarEnable()
    }

    /**
     * Expands the banner with the configured title and a 95 px cancel button inside a 120 px
     * banner, then hides the index bar. The transparent background replaces the tint initView gave
     * the button and is not reset on hide.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        val layoutParams =
            clearFilterMode.layoutParams
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        layoutParams.height = 95
        clearFilterMode.requestLayout()
        val layoutParamsTitle: ViewGroup.LayoutParams =
            activeFilterModeLayoutMain.layoutParams
        layoutParamsTitle.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
        hideSectionBarDisable()
    }

    /*Use custom schemes to hide sticky header in Mitarbeiter when in search / filter mode as the reults locate mostly in the top. */ //More Expensive Way To Hide The Sticky Header Library
    private fun hideSectionBarDisable() {
        // Only the right padding changes. R.dimen.hide_padding stays in place of R.dimen.padding
        // until recyclerViewIndexScroll runs again.
        employeesBavariaRecyclerView.setSectionBarPaddingRight(R.dimen.hide_padding)
    }

    private fun showSectionBarEnable() {
        recyclerViewIndexScroll()
    }

    /**
     * Called from OkHttp callbacks as well as from the UI thread. Yes retries fetchJson with the
     * field baseUrl, even when a filter was active, and No only dismisses the HUD.
     */
    private fun showInternetErrorDialog() {
        val newFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        // FragmentManager throws when asked to show a dialog after the activity state has been
        // saved. The exception is caught and logged, and the listeners below are still attached.
        try {
            newFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        //Event
        //Event
        newFragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // fetchJson builds a new adapter, so a retry also replaces the adapter that
                // doRefresh and fetchJsonForFilter notify.
                fetchJson(baseUrl)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                // dismiss is posted to the UI thread; hud holds only the most recent HUD.
                runOnUiThread(Runnable { hud?.dismiss() })
            }
        })
    }

    @SuppressLint("LongLogTag")
    override fun onPause() {
        super.onPause()
        // Dismisses whichever HUD is current 2000 ms after the pause, including one left behind by
        // a failure or server-error path.
        Handler().postDelayed(
            { hud?.dismiss() }, 2000
        )
        Timber.logMessage("TimberOut", "employeesBavariaMainonPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same receiver instance added in onCreate, and drops the stored search text
        // just as the clear-filter button does.
        NotificationCenter.removeObserver(
            this, mitarbeiterFilterResponseReceiver
        )
        sharedPreference.removeValue("EMPLOYEES_BAVARIA_SEARCH_TEXT")
    }

    companion object {
        /**
         * Key strings. The two filter keys match the literals put into the intent when the search
         * icon opens the filter screen.
         */
        const val EMPLOYEES_BAVARIA_ITEM = "EMPLOYEES_BAVARIA_ITEM"
        const val EMPLOYEES_BAVARIA_FILTER_DASHBOARD_ITEM =
            "EMPLOYEES_BAVARIA_FILTER_DASHBOARD_ITEM"
        const val EMPLOYEES_BAVARIA_FILTER_BASE_URL = "EMPLOYEES_BAVARIA_FILTER_BASE_URL"
    }
}
