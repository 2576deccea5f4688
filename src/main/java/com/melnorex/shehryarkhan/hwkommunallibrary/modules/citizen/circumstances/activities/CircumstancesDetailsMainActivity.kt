/*
 * Shows the details of one circumstance entry and lets the user open the entries it links to.
 * onCreate reads the launching Intent's extras: the fetch URL, the dashboard, sub-module and
 * microsite entities, and an optional title. It styles the background image and colours from the
 * microsite entity when one was passed, otherwise from GlobalApplication defaults. It then shows a
 * progress HUD, builds the views and starts an asynchronous OkHttp request. The callback parses
 * the JSON with Gson, flattens it into a list of CircumstancesCollapseBlockObjectModel rows tagged
 * with the TYPE_* codes, and filters the list. It then builds the adapter on the UI thread and
 * reveals the list 1300 ms later. Tapping a linked row starts this activity again, or
 * ServiceDetailsMainActivity, and passes the same dashboard extras on.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.adapter.CircumstancesDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesDetailsSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * State is shared across three phases: onCreate fills the extras-derived fields, initView binds
 * the views, and the OkHttp callback fills the row list and adapter. The callback relies on both
 * earlier phases having run.
 */
class CircumstancesDetailsMainActivity : BaseActivityOrientation() {

    /**
     * Bound in initView. The network callback and its UI-thread block both use this view, so
     * initView must run before jsonCircumstancesDetails is called.
     */
    private lateinit var circumstancesDetailsRecyclerView: RecyclerView
    private lateinit var noItemsFetchedTextView: TextView
    /**
     * Assigned only inside the UI-thread block after a successful parse. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CircumstancesDetailsListAdapter
    /**
     * The row-type codes 0–5 are stored in each row's viewType. The list builder tags rows with
     * them and the click listener branches on them. Only this class can change TYPE_TOP_HEADER,
     * and nothing here does.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES = 4
    val TYPE_SERVICES = 5
    /**
     * These three entities come from Intent extras, and each may be null. They are forwarded
     * unchanged whenever a linked row opens another screen.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Holds the singleItem of the most recent successful parse.
     */
    private var circumstancesDetailsTopItem: CircumstancesDetailsSingleItemEntity? = null
    /**
     * These are the rows shown by the adapter. The same list instance is handed to the adapter,
     * and the click listener indexes it by adapter position, so its order must match the adapter's
     * rows. Each parse clears it and refills it from a temporary list.
     */
    private var circumstancesCollapesBlockObjectModel: MutableList<CircumstancesCollapseBlockObjectModel> = mutableListOf()
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Stays null until progressLoadingView runs. It is dismissed on a reported failure, when
     * either error-dialog button is pressed, or 1300 ms after the list is built.
     */
    private var hud: KProgressHUD? = null
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    lateinit var backgroundImageView: ImageView
    /**
     * Set from the NAVIGATION_TITLE extra. If that extra is absent, it falls back to
     * dashboardItem's navTitle.
     */
    private var navigationTitle = ""
    /**
     * Copied from GlobalApplication.circumstancesTintColor only when a DASHBOARD_ITEM extra was
     * supplied.
     */
    private var tintColorHex = ""
    /**
     * Holds the URL requested in onCreate. It stays an empty string when the
     * CIRCUMSTANCES_SINGLE_ITEM_URL extra is absent.
     */
    private var fetchUrlIndex = ""

    /**
     * The client allows 10 s to connect, 10 s to write and 30 s to read, and retries once-failed
     * connections. Every call it makes passes through the interceptor below.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).addInterceptor { chain ->
                val request: Request = chain.request()
                // header() replaces any existing value of the same name. The request built in
                // jsonCircumstancesDetails already adds this header, but it therefore ends up
                // carrying exactly one value.
                val builder: Request.Builder = request.newBuilder()
                builder.header("X-App-Version", MainConfig().appFrameVersion)
                val versionedRequest: Request = builder.build()
                return@addInterceptor chain.proceed(versionedRequest)
            }
            .build()
    /**
     * This container is disabled and fully transparent until data arrives. The delayed runnable
     * after a successful parse raises its alpha to 1, which fades the list in.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Extras must be read before initView, because initView reads dashboardMicrositeItem and
     * navigationTitle. The HUD must exist before the request starts, because failure paths dismiss
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circumstances_details_main_activity)
        // extras?.get yields null when there are no extras or the key is absent. A present value
        // of another type makes the String cast throw ClassCastException.
        val savedActivityData = intent.extras?.get("CIRCUMSTANCES_SINGLE_ITEM_URL")
        if (savedActivityData != null) {
            fetchUrlIndex = savedActivityData as String
            logMessage("fetchUrlIndexdf", "$fetchUrlIndex ${javaClass.name}")
        } else {
            logMessage("fetchUrlIndex", "null ${javaClass.name}")
        }

        // When this extra is present, the screen's tint is taken from the global circumstances
        // tint. The click handlers cast this entity to Serializable, so row taps depend on it
        // having been supplied.
        val savedActivityDashboardData = intent.extras?.get("DASHBOARD_ITEM")
        if (savedActivityDashboardData != null) {
            dashboardItem = savedActivityDashboardData as DashboardEntity
            logMessage("dashboardItem", "${dashboardItem!!.navTitle} ${javaClass.name}")
            tintColorHex = GlobalApplication.circumstancesTintColor
        } else {
            logMessage("dashboardItem", "null ${javaClass.name}")
        }
        // The image view is looked up before the microsite check, because both branches below size
        // and constrain it.
        backgroundImageView = findViewById(R.id.circumstances_details_activity_background_imageView)
        val savedActivityDashboardDataSubModule = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")
        if (savedActivityDashboardDataSubModule != null) {
            dashboardSubSingleItem = savedActivityDashboardDataSubModule as SubmodulesEntity
            logMessage(
                    "dashboardSubSingleItem",
                    "${dashboardSubSingleItem!!.navTitle} ${javaClass.name}"
            )
        } else {

            logMessage("dashboardItem", "null ${javaClass.name}")
        }

// Get the value as micro item
        val savedActivityDashboardDataMicrosite = intent.extras?.get("DASHBOARD_MICROSITE_ITEM")
        // Microsite branch: the image, its width and height, and its end and bottom margins all
        // come from the microsite entity's details-view fields. Each numeric field is converted
        // with toInt().
        if (savedActivityDashboardDataMicrosite != null) {
            dashboardMicrositeItem = savedActivityDashboardDataMicrosite as MicrositelayoutEntity
            logMessage("DASHBOARD_MICROSITE_ITEM", "")
            logMessage(
                    "IAmMicrosite",
                    "${dashboardMicrositeItem!!.title}${javaClass.name}"
            )



            
            // getIdFromRes never returns 0. An unknown name yields R.drawable.dummy_empty, so
            // getDrawable always receives a real resource id.
            val idRes = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val drawable = resources.getDrawable(idRes)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()
            // Layout params sizes are in pixels. Reassigning layoutParams afterwards is what makes
            // the new height and width take effect.
            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val layout = findViewById<ConstraintLayout>(R.id.circumstances_details_background_image_constraintLayout)
            // clone copies the current constraints of every child of the layout. Only the image's
            // END and BOTTOM links are then replaced, with the given margins. applyTo writes the
            // result back, leaving all other constraints as they were.
            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            constraintSet.connect(
                    backgroundImageView.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt()
            )
            constraintSet.connect(
                    backgroundImageView.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt()
            )

            constraintSet.applyTo(layout)
            layout.requestLayout()
        } else {
            // Non-microsite branch: the same steps as above, but with the image name, size and
            // margins taken from the GlobalApplication layout defaults.
            logMessage("IAmNULLMicrosite", "${javaClass.name}")

            val idRes = getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawable = resources.getDrawable(idRes)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()
            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val layout = findViewById<ConstraintLayout>(R.id.circumstances_details_background_image_constraintLayout)

            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            constraintSet.connect(
                    backgroundImageView.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt()
            )
            constraintSet.connect(
                    backgroundImageView.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt()
            )
            constraintSet.applyTo(layout)
            layout.requestLayout()
        }



        // When no title extra is given, this branch falls back to dashboardItem. It then requires
        // DASHBOARD_ITEM, otherwise the !! throws NullPointerException.
        val savedActivityNavigationTitleData = intent.extras?.get(NAVIGATION_TITLE)
        if (savedActivityNavigationTitleData != null) {
            navigationTitle = savedActivityNavigationTitleData as String
        } else {
            navigationTitle = dashboardItem!!.navTitle
            logMessage("navigationTitle is null", "${javaClass.name}")
        }

        logMessage("fetchUrl", fetchUrlIndex)
        // The spinner appears before the views are built and the request is sent, so it covers the
        // whole load.
        progressLoadingView()
        initView()
        // This is the same container that initView already disabled. It is hidden here with alpha
        // 0, and its empty refresh listener means a pull does nothing.
        swipeToRefreshLayout = findViewById(R.id.circumstances_details_swipeContainer)
        swipeToRefreshLayout.setEnabled(false)
        swipeToRefreshLayout.setOnRefreshListener { }
        swipeToRefreshLayout.alpha = 0.0f
        // The handler passed here only logs on success. Its onFailure dismisses the HUD, which is
        // how the parse-failure paths inside the callback end the spinner.
        jsonCircumstancesDetails(fetchUrlIndex, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                logMessage("onSuccesserw", data)
            }

            override fun onFailure(titleMessage: String, message: String) {
                logMessage("onFailure", message)
                hud?.dismiss()
            }
        })
    }

    /**
     * Resolves a resource by name and type within this app's package. getIdentifier returns 0 for
     * an unknown name, so any unknown name or thrown RuntimeException falls back to
     * R.drawable.dummy_empty. Callers therefore always get a usable drawable id.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        var imgId = -1
        try {
            imgId = context.resources.getIdentifier(name, defType, context.packageName)
            if (imgId != 0) {
                logMessage("found", "getIdFromRes")

                return imgId
            } else {
                imgId = R.drawable.dummy_empty

                logMessage("NotFound", "getIdFromRes")
                return imgId
            }
        } catch (e: RuntimeException) {
            imgId = R.drawable.dummy_empty
            logMessage("eefrfrfrf", "" + e.printStackTrace())
            return imgId
        }
    }

    /**
     * Binds the list, empty-state text and toolbar, applies background colours, and attaches the
     * row click listener. It reads dashboardMicrositeItem and navigationTitle, so onCreate must
     * set them first.
     */
    private fun initView() {
        var toolbar = findViewById(R.id.circumstances_details_toolbar) as Toolbar
        circumstancesDetailsRecyclerView = findViewById(R.id.circumstances_details_RecyclerView)
        noItemsFetchedTextView =
                findViewById(R.id.circumstances_details_no_data_item_textView)
        circumstancesDetailsRecyclerView.layoutManager =
                NewsCustomLinearLayoutManager(this)
        // A transparent background on the RecyclerView lets the coordinator's colour and the
        // background image show through behind the rows.
        val top =
                ContextCompat.getDrawable(this, android.R.color.transparent)
        mainCoordinatorLayout =
                findViewById(R.id.circumstances_details_activity_coordinatorLayout)
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. The colour
        // comes from the microsite entity when present, otherwise from the GlobalApplication
        // default.
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(
                    Color.parseColor(
                            dashboardMicrositeItem!!.detailViewBackgroundColor
                    )
            )
            circumstancesDetailsRecyclerView.setBackground(top)
        } else {
            mainCoordinatorLayout.setBackgroundColor(
                    Color.parseColor(
                            GlobalApplication.detailViewBackgroundColorLayout
                    )
            )
            circumstancesDetailsRecyclerView.setBackground(top)
            logMessage("microsite is null", " ${javaClass.name}")

        }

        logMessage("microNavTitl", "micrositenavigationTitle:$navigationTitle")
        // Draws item_divider_shape between vertically stacked rows.
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        divider.setDrawable(
                ContextCompat.getDrawable(
                        this,
                        R.drawable.item_divider_shape
                )!!
        )
        // Turning off change animations stops rows from cross-fading when the adapter reports an
        // item change.
        circumstancesDetailsRecyclerView.addItemDecoration(divider)
        (circumstancesDetailsRecyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
                false
        )
        circumstancesDetailsRecyclerView.setHasFixedSize(true)
        circumstancesDetailsRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen row views bound, so scrolling back reuses them without
        // rebinding.
        circumstancesDetailsRecyclerView.setItemViewCacheSize(50)
        noItemsFetchedTextView.setVisibility(View.GONE)

        // This looks up the same view as swipeToRefreshLayout, by the same id.
        val mySwipeRefreshLayout =
                findViewById<SwipeRefreshLayout>(R.id.circumstances_details_swipeContainer)
        mySwipeRefreshLayout.setEnabled(false)




        // The toolbar becomes the action bar. Its up button calls onBackPressed, returning to the
        // previous screen, which may be an earlier instance of this activity.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }


// title color set
        setSupportActionBar(toolbar)
        val titleActionBar = supportActionBar
        if (titleActionBar != null) {
            setSupportActionBar(toolbar)
            titleActionBar.setDisplayHomeAsUpEnabled(true)
            titleActionBar.setDisplayShowHomeEnabled(true)
            // The title and subtitle are drawn in black, and the title shows navigationTitle.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            titleActionBar.setTitle(navigationTitle)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The navigation icon exists only once the up button is enabled, hence the null check.
        // SRC_ATOP tints its visible pixels with the circumstances tint colour.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                    Color.parseColor(GlobalApplication.circumstancesTintColor),
                    PorterDuff.Mode.SRC_ATOP
            )
        }

        // position is used directly as an index into circumstancesCollapesBlockObjectModel. Only
        // TYPE_SERVICES and TYPE_CIRCUMSTANCES rows start a screen. Other row types only log.
        val listener: DashboardRecyclerItemClickListener.OnItemClickListener =
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        logMessage("toast reform", "$position. item clicked. ${javaClass.name}")
                        val item = circumstancesCollapesBlockObjectModel[position]
                        logMessage("TimberOut", "Number too lowwdqw${item.titleText} , ${item.viewType}")
                        // For link rows, descriptionHtml holds the link URL, not HTML. The list
                        // builder stores link.url there, and that URL is passed on as the service
                        // screen's fetch URL.
                        if (item.viewType == TYPE_SERVICES) {
                            logMessage("TYPE_SERVICES", " ${javaClass.name}")
                            logMessage("TYPE_SERVICESUrl", " ${item.descriptionHtml}")

                            var intent = Intent(
                                    this@CircumstancesDetailsMainActivity,
                                    ServiceDetailsMainActivity::class.java
                            )
                            // The service screen is given the same tint as this screen, through
                            // the shared global value.
                            GlobalApplication.servicesTintColor = GlobalApplication.circumstancesTintColor
                            val navigationTitle = item.descriptionHtml
                            intent.putExtra("SERVICES_SINGLE_ITEM_URL", navigationTitle)
                            val servicesTitle = mainConfig.titleServices
                            intent.putExtra(NAVIGATION_TITLE, servicesTitle)
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra(
                                        "DASHBOARD_SUB_SINGLE_ITEM",
                                        dashboardSubSingleItem as Serializable?
                                )
                            }
                            // Casting a null dashboardItem to the non-null Serializable type
                            // throws. A tap therefore needs DASHBOARD_ITEM to have been supplied
                            // to this screen.
                            intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra(
                                        "DASHBOARD_MICROSITE_ITEM",
                                        dashboardMicrositeItem as Serializable?
                                )
                            } else {
                                logMessage("microsite is null", " ${javaClass.name}")

                            }
                            startActivity(intent)
                        }
                        // This opens a new instance of this same activity for the linked
                        // circumstance, so following links builds up a back stack. Only rows that
                        // passed the filter reach here, and that filter requires a non-empty
                        // descriptionHtml for this type, so the URL extra is always set.
                        if (item.viewType == TYPE_CIRCUMSTANCES) {
                            logMessage("TYPE_CIRCUMSTANCESClickedTopUrl", " ${item.descriptionHtml}")

                            var intent = Intent(
                                    this@CircumstancesDetailsMainActivity,
                                    CircumstancesDetailsMainActivity::class.java
                            )
                            GlobalApplication.circumstancesTintColor = GlobalApplication.circumstancesTintColor
                            val circumstancesTitle = mainConfig.titleCircumstances
                            intent.putExtra(NAVIGATION_TITLE, circumstancesTitle)
                            if (item.descriptionHtml.length > 0) {
                                val navigationTitle = item.descriptionHtml
                                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", navigationTitle)

                            }
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra(
                                        "DASHBOARD_SUB_SINGLE_ITEM",
                                        dashboardSubSingleItem as Serializable?
                                )
                            }
                            intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra(
                                        "DASHBOARD_MICROSITE_ITEM",
                                        dashboardMicrositeItem as Serializable?
                                )
                            } else {
                                logMessage("microsite is null", " ${javaClass.name}")

                            }
                            startActivity(intent)

                        }

                        // The switch compares position with the boxed Integers by equality. It
                        // only logs, and has no effect on navigation.
                        when (position) {
                            Integer.valueOf(0) -> {}
                            Integer.valueOf(1) -> Timber.logMessage("TimberOut", "Number too lowwdqw")

                            Integer.valueOf(2) -> Timber.logMessage(
                                "TimberOut",
                                "Number too low"
                            )

                            Integer.valueOf(3) -> Timber.logMessage(
                                "TimberOut",
                                "Number correct"
                            )

                            Integer.valueOf(4) -> Timber.logMessage(
                                "TimberOut",
                                "Number too high, but acceptable"
                            )

                            else -> Timber.logMessage("TimberOut", "Number too high")
                        }
                    }

                    // Long presses only print to standard output.
                    override fun onItemLongClick(view: View?, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                }
        circumstancesDetailsRecyclerView?.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(
                        this,
                        circumstancesDetailsRecyclerView,
                        listener
                )
        )
    }

    /**
     * The cancellable spinner is dimmed to 0.8 and shown immediately. Creating it stores the
     * instance in hud, which the failure and success paths later dismiss.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.8f)
                .show()
    }

    /**
     * Sends a GET asynchronously with enqueue, so the callbacks run on an OkHttp worker thread.
     * Parsing and list building happen on that thread. View changes are moved to the main thread
     * with runOnUiThread. Success and failure are also reported through handler.
     */
    fun jsonCircumstancesDetails(
            detailsUrl: String,
            handler: DatabaseService.ResultHandler<String>
    ) {
        // url() requires an http or https URL. An empty or malformed detailsUrl throws
        // IllegalArgumentException here, on the calling thread, before any callback runs.
        val request: Request = Request.Builder().addHeader("X-App-Version",  MainConfig().appFrameVersion).url(detailsUrl).build()

        client.newCall(request).enqueue(
                object : Callback {
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = response!!.body
                        if (responseBody != null) {

                            // string() reads the whole body and closes it, so the body can be read
                            // only once. An IOException during the read propagates out of
                            // onResponse.
                            val data = responseBody.string()
                            if (data != null) {
                                val gson: Gson =
                                        GsonBuilder()
                                                .create()
                                if (gson != null) {
                                    try {
                                        // A body starting with "<" is markup, not JSON. It shows
                                        // the AppConfig server-error dialog and reports failure,
                                        // which dismisses the HUD.
                                        if (data.startsWith("<")) {
                                            config.showCustomDialogForServerError(this@CircumstancesDetailsMainActivity)

                                            handler.onFailure(
                                                    "failed",
                                                    "doubleFailed"
                                            )
                                        } else {

                                            // Gson returns null for an empty document. In that
                                            // case nothing is built, and the HUD stays up.
                                            val circumstancesData: CircumstancesDetailsDataModel? = gson.fromJson(
                                                    data,
                                                    CircumstancesDetailsDataModel::class.java
                                            )
                                            if (circumstancesData != null) {
                                                logMessage("TimberOut", circumstancesData.singleItem.bezeichnung)
                                                circumstancesDetailsTopItem = circumstancesData.singleItem
                                                circumstancesCollapesBlockObjectModel.clear()
                                                val circumstancesCollapesBlockObjectModelFetch: MutableList<CircumstancesCollapseBlockObjectModel> = mutableListOf()
                                                // Every response starts with the same five rows in
                                                // this order: a top header (title plus preamble), a
                                                // top-border footer marker, two collapsible blocks
                                                // titled from MainConfig, and a bottom-border footer
                                                // marker. The footer rows carry marker strings in
                                                // descriptionHtml.
                                                circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(circumstancesData.singleItem.bezeichnung, circumstancesData.singleItem.preamble, TYPE_TOP_HEADER))
                                                circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel("footer","CITIZEN_TOP_BORDER_REMOVE",TYPE_FOOTER_LINE))
                                                circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(mainConfig.titleLegalBasis,circumstancesData.singleItem.rechtsgrundlage,TYPE_COLLAPSE))
                                                circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(mainConfig.titleAdditional,circumstancesData.singleItem.vertiefende_informationen,TYPE_COLLAPSE))
                                                circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel("footer","CITIZEN_BOTTOM_BORDER_REMOVE",TYPE_FOOTER_LINE))
                                                logMessage("CirCollBlockSize","circumstancesCollapesBlockObjectModel.size before:" + circumstancesCollapesBlockObjectModel.size)
                                                logMessage("CirSizeFetch","circumstancesCollapesBlockObjectModel.sizefetch before:" + circumstancesCollapesBlockObjectModelFetch.size)
                                                // A section header row is added with the marker
                                                // description "details", followed by one
                                                // TYPE_CIRCUMSTANCES row per link with a non-empty
                                                // bezeichnung. Each such row stores the link's url
                                                // as its descriptionHtml. The !! means a null
                                                // element in the list throws NullPointerException.
                                                if (circumstancesData.singleItem.lebenslagenEntity.size == 0) {
                                                    logMessage("TimberOut", "circumstancesObject Zero")

                                                } else {
                                                    logMessage("TimberOut", "circumstancesObjectrerrerrr")
                                                    circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(mainConfig.secTitleCircumstances,"details",TYPE_HEADER_TITLE))

                                                    for (link in circumstancesData.singleItem.lebenslagenEntity) {
                                                        if (link!!.bezeichnung != "") {
                                                            circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(link.bezeichnung, link.url, TYPE_CIRCUMSTANCES))
                                                            logMessage("TimberOut", "circumstancesObjectBlockObjectModelItemseeee")
                                                        } else {
                                                            logMessage("TimberOut", "circumstancesObjectBlockObjectEmptyyyyyyyy")
                                                        }
                                                    }
                                                }

                                                // The services section is built the same way, but
                                                // its rows get TYPE_SERVICES and
                                                // servicesOnlineProcess is set to false.
                                                if (circumstancesData.singleItem.leistungenEntity.size == 0) {
                                                    logMessage("TimberOut", "leistungServiceObject Zero")
                                                } else {
                                                    logMessage("TimberOut", "leistungServiceObjectrerrerrr")
                                                    circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(mainConfig.secTitleServices,"details",TYPE_HEADER_TITLE))
                                                    for (link in circumstancesData.singleItem.leistungenEntity) {
                                                        if (link!!.bezeichnung != "") {
                                                            val entry: CircumstancesCollapseBlockObjectModel = CircumstancesCollapseBlockObjectModel(link.bezeichnung, link.url, TYPE_SERVICES)
                                                            entry.servicesOnlineProcess = false
                                                            circumstancesCollapesBlockObjectModelFetch.add(entry)
                                                            logMessage("TimberOut", "servicesObjectBlockObjectModelItemseeee")
                                                        } else {
                                                            logMessage("TimberOut", "servicesObjectBlockObjectEmptyyyyyyyy")
                                                        }
                                                    }

                                                }
                                                // A non-empty freigabevermerk adds a TYPE_TOP_HEADER
                                                // row titled from MainConfig, followed by two spacer
                                                // footer rows.
                                                if(circumstancesData.singleItem.freigabevermerk!="") {

                                                    circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel(mainConfig.titleReleaseNotes,circumstancesData.singleItem.freigabevermerk,TYPE_TOP_HEADER))
                                                    circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel("footer","CITIZEN_BOTTOM_PADDING_SPACER",TYPE_FOOTER_LINE))
                                                    circumstancesCollapesBlockObjectModelFetch.add(CircumstancesCollapseBlockObjectModel("footer","CITIZEN_BOTTOM_PADDING_SPACER",TYPE_FOOTER_LINE))
                                                }
                                                else
                                                {
                                                    logMessage("ReleaseNotesAreEmpty", "ReleaseNotesAreEmpty"
                                                            )
                                                }
                                                // This loop copies rows into the displayed list. A
                                                // TYPE_TOP_HEADER row with a title but an empty
                                                // description is kept. Any other row is kept only if
                                                // its descriptionHtml is non-empty. For example, an
                                                // empty rechtsgrundlage drops that collapsible
                                                // block, while footer markers and "details" headers
                                                // always survive. A link whose url is empty is also
                                                // dropped here.
                                                for (circumstancesCollapesBHeaderObjectModel in circumstancesCollapesBlockObjectModelFetch) {
                                                    if (circumstancesCollapesBHeaderObjectModel.titleText != "" && circumstancesCollapesBHeaderObjectModel.descriptionHtml == "" && circumstancesCollapesBHeaderObjectModel.viewType == TYPE_TOP_HEADER) {
                                                        circumstancesCollapesBlockObjectModel.add(circumstancesCollapesBHeaderObjectModel)
                                                        logMessage("TimberOut", "ccircumstancesCollapesBHeaderEmptyadded")
                                                    } else (if (circumstancesCollapesBHeaderObjectModel.descriptionHtml != "") {
                                                        circumstancesCollapesBlockObjectModel.add(circumstancesCollapesBHeaderObjectModel)
                                                        logMessage("TimberOut", "corganiCollapesBlockObjectModelItemseeee")
                                                    } else {
                                                        logMessage("TimberOut", "exceptions")
                                                    }
                                                            )


                                                }

                                                // Section headers are dropped when no linked entry follows them
                                                if (circumstancesCollapesBlockObjectModel.stream()
                                                                .anyMatch { it.viewType == TYPE_CIRCUMSTANCES || it.viewType == TYPE_SERVICES }
                                                ) {
                                                    // The check runs over the whole list, not per
                                                    // section. Suppose the first links section has only
                                                    // blank-named entries but the second section has one
                                                    // valid service. The first section's "details"
                                                    // header then stays. Headers are removed only when
                                                    // neither section produced a link row.
                                                    logMessage(
                                                            "anyMatchFound",
                                                            " ${circumstancesCollapesBlockObjectModel.size}"
                                                    )
                                                } else {
                                                    // removeIf drops every row whose description is
                                                    // exactly "details", which covers both section
                                                    // headers.
                                                    circumstancesCollapesBlockObjectModel.removeIf { it.descriptionHtml == "details" }
                                                    logMessage(
                                                            "anyMatchNotFound",
                                                            " ${circumstancesCollapesBlockObjectModel.size}"
                                                    )
                                                }
                                                logMessage(
                                                        "circumstancesCollapesBlockObjectModel.size after",
                                                        " ${circumstancesCollapesBlockObjectModel.size}"
                                                )
                                                // Success is reported before the list is displayed.
                                                // The argument is a fixed string, not data from the
                                                // response.
                                                handler.onSuccess("alphabetA.url")

                                                this@CircumstancesDetailsMainActivity.runOnUiThread(java.lang.Runnable {
                                                    (circumstancesDetailsRecyclerView
                                                            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                                                            false
                                                    // A microsite dashboard item selects the adapter
                                                    // constructor that also receives the microsite and
                                                    // sub-module entities. The !! requires
                                                    // DASHBOARD_ITEM to have been supplied.
                                                    if (dashboardItem!!.microsite) {
                                                        adapter = CircumstancesDetailsListAdapter(
                                                                circumstancesDetailsRecyclerView,
                                                                this@CircumstancesDetailsMainActivity,
                                                                circumstancesCollapesBlockObjectModel,
                                                                dashboardItem,
                                                                dashboardMicrositeItem,
                                                                dashboardSubSingleItem
                                                        )
                                                    } else {

                                                        this@CircumstancesDetailsMainActivity.adapter =
                                                                CircumstancesDetailsListAdapter(
                                                                        circumstancesDetailsRecyclerView,
                                                                this@CircumstancesDetailsMainActivity,
                                                                        circumstancesCollapesBlockObjectModel,
                                                                        dashboardItem

                                                                )
                                                    }
                                                    circumstancesDetailsRecyclerView?.setAdapter(
                                                            adapter
                                                    )


                                                    // An empty bezeichnung shows the no-data text over
                                                    // the list. In both branches the swipe container
                                                    // stays disabled.
                                                    if (circumstancesData.singleItem.bezeichnung.length == 0) {
                                                        (findViewById<SwipeRefreshLayout>(R.id.circumstances_details_swipeContainer)).isEnabled =
                                                                false
                                                        noItemsFetchedTextView.visibility =
                                                                View.VISIBLE
                                                    } else {
                                                        (findViewById<SwipeRefreshLayout>(R.id.circumstances_details_swipeContainer)).isEnabled =
                                                                false
                                                        noItemsFetchedTextView.visibility =
                                                                View.GONE
                                                    }
                                                    // Handler() binds to the looper of the current
                                                    // thread, which is the main thread inside
                                                    // runOnUiThread. After 1300 ms the list becomes
                                                    // opaque and the spinner closes.
                                                    Handler().postDelayed(
                                                            Runnable {
                                                                this@CircumstancesDetailsMainActivity.runOnUiThread(
                                                                        java.lang.Runnable {
                                                                            swipeToRefreshLayout.setAlpha(1.0f)
                                                                            if (hud != null) {
                                                                                hud!!.dismiss()

                                                                            }
                                                                        }
                                                                )
                                                            },
                                                            1300
                                                    )
                                                })
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    } catch (e: IllegalStateException) {
                                        handler.onFailure(
                                                "failed",
                                                "doubleFailed"
                                        )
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

                    // OkHttp calls this for transport failures such as timeouts or refused
                    // connections. The handler is not notified here, so the HUD closes only when a
                    // dialog button is pressed.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()

                        logMessage("TimberOut", "failed")
                        showInternetErrorDialog()
                    }
                }
        )
    }

    /**
     * Builds the yes/no alert from MainConfig texts. Whichever button is pressed, the HUD is
     * dismissed on the main thread. An exception from show(), for example after the activity's
     * state was saved, is caught and logged, and the listener is still attached.
     */
    private fun showInternetErrorDialog() {
        val newFragment =
                CustomAlertDialogFragment.newInstance(
                        mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.alertInternetBrokenServicesMessage,
                        mainConfig.internetBrokenServicesActionTitleOne,
                        mainConfig.internetBrokenServicesActionTitleTwo,
                        2
                )

        try {
            newFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            logMessage("e", "" + e.printStackTrace())
        }
        newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                logMessage("TimberOut", "onYesClicked")
                this@CircumstancesDetailsMainActivity.runOnUiThread(Runnable {
                    hud?.dismiss()
                })
            }

            override fun onNoClicked() {
                logMessage("TimberOut", "onNoClicked")
                this@CircumstancesDetailsMainActivity.runOnUiThread(Runnable {
                    hud?.dismiss()

                })
            }
        })
    }

    /**
     * NAVIGATION_TITLE is both read by this screen and written when launching the next one, so
     * both screens share the key.
     */
    companion object {
        const val NAVIGATION_TITLE =
                "NAVIGATION_TITLE"
        const val ORGANISATION_FETCH_URL =
                "ORGANISATION_FETCH_URL"
    }
}
