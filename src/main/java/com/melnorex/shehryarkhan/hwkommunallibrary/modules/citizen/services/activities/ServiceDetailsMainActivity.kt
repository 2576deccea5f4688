/*
 * Shows the detail page of one citizen service. onCreate reads the service URL and dashboard
 * context from the launching intent, styles the background image and colors from either a
 * microsite entry or global application settings, and builds the toolbar and list in initView. It
 * then fetches JSON with OkHttp. jsonServiceDetails turns the response into one flat, ordered list
 * of rows, each tagged with a TYPE_* code, drops empty rows, and hands that same list to
 * ServiceDetailsListAdapter on the UI thread, where the click listener also indexes it by position
 * to open circumstance, employee or organisation screens or an external browser. A progress HUD
 * shown at start is dismissed after a short delay once the list is set, or by the failure handler
 * and the error dialog's buttons.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities.EmployeeDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.ServiceDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.FormulareEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.KonktaktpersonenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.LebenslagenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.OrganisationseinheitenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ProzesseEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceDetailsSingleItemEntity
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
 * Any row click and the adapter setup dereference dashboardItem with !!, so the launching intent
 * is expected to carry DASHBOARD_ITEM; the microsite and sub-item extras are optional and only
 * change styling and what is forwarded to the next screen.
 */
class ServiceDetailsMainActivity : BaseActivityOrientation() {
    /**
     * Source of every section title, block title and alert text used below, so wording changes
     * belong there, not in this class.
     */
    private val mainConfig = MainConfig()
    /**
     * Used only to show the server error dialog when the response body is not JSON.
     */
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * One client per activity: 10 s connect and write timeouts, 30 s read timeout, retry on
     * connection failure. The interceptor sets X-App-Version on every request; because header()
     * replaces existing values of that name, the same header added in jsonServiceDetails is sent
     * once, not twice.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                request.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(request.build())
            }
            .build()
    /**
     * Row type codes stored in each ServiceCollapseBlockObjectModel.viewType. jsonServiceDetails
     * tags every row with one, and the click listener dispatches on TYPE_CIRCUMSTANCES,
     * TYPE_CONTACT_PERSON, TYPE_ORGANISATION, TYPE_FORMULA and TYPE_PROCESS; TYPE_TOP_HEADER is 0
     * and TYPE_COLLAPSE is 1, so values do not follow declaration order and must stay distinct.
     */
    val TYPE_COLLAPSE = 1
    val TYPE_TOP_HEADER = 0
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES = 4
    val TYPE_CONTACT_PERSON = 5
    val TYPE_ORGANISATION = 6
    val TYPE_FORMULA = 7
    val TYPE_PROCESS = 8
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Holds the parsed service record after a successful load; set on the network thread inside
     * onResponse.
     */
    private var serviceDetailsTopItem: ServiceDetailsSingleItemEntity? = null
    /**
     * Read from the DASHBOARD_ITEM extra; also decides through its microsite flag which adapter
     * constructor is used, and is forwarded to every detail screen opened from this list.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * When present, it supplies the background image, its size and margins, and the page
     * background color instead of the GlobalApplication defaults.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Progress overlay created in onCreate before initView and before any fetch, so it already
     * exists whenever a success or failure path dismisses it.
     */
    private var hud: KProgressHUD? = null
    /**
     * The single list the screen renders: cleared and refilled in jsonServiceDetails, passed by
     * reference to ServiceDetailsListAdapter, and indexed by position in onItemClick, so row i on
     * screen is entry i here.
     */
    private val serviceCollapesBlockObjectModel: MutableList<ServiceCollapseBlockObjectModel> = mutableListOf()
    private val circumstancesArray: MutableList<LebenslagenEntity> = mutableListOf()
    private val contactPersonArray: MutableList<KonktaktpersonenEntity> = mutableListOf()
    private val organisationArray: MutableList<OrganisationseinheitenEntity> = mutableListOf()
    private val formularArray: MutableList<FormulareEntity> = mutableListOf()
    private val processArray: MutableList<ProzesseEntity> = mutableListOf()
    lateinit var backgroundImageView: ImageView
    /**
     * Toolbar title; taken from the NAVIGATION_TITLE extra, or from dashboardItem.navTitle when
     * that extra is missing.
     */
    private var navigationTitle: String? = ""
    private var tintColorHex: String? = ""
    lateinit var adapter: ServiceDetailsListAdapter
    /**
     * Detail URL from the intent; stays "" when the extra is absent, which sends onCreate straight
     * to the error dialog.
     */
    private var fetchUrlIndex: String? = ""
    private lateinit var serviceDetailsRecyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var noItemsFetchedTextView: TextView
    /**
     * Never enabled for refreshing; its alpha serves as a show/hide switch, 0 while loading and 1
     * after the delayed reveal in jsonServiceDetails.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    /**
     * Order matters: intent extras first, because background styling, initView and the fetch all
     * read the fields they fill; then the HUD, then initView, then the request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.service_details_main_activity)
        // Reads the extra through get and casts it, so a value stored under this key must be a
        // String.
        if (intent.extras?.get("SERVICES_SINGLE_ITEM_URL") != null) {
            fetchUrlIndex = intent.extras?.get("SERVICES_SINGLE_ITEM_URL") as String
            Timber.logMessage("fetchUrlIndexdf", fetchUrlIndex.toString() + " " + javaClass.name)
        } else {
            Timber.logMessage("fetchUrlIndex", "null " + javaClass.name)
            fetchUrlIndex = ""
        }
        // Besides keeping the dashboard entry, this copies the global services tint into
        // tintColorHex.
        if (intent.extras?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
            Timber.logMessage("dashboardItem", dashboardItem!!.navTitle.toString() + " " + javaClass.name)
            tintColorHex = GlobalApplication.servicesTintColor
        } else {
            Timber.logMessage("dashboardItem", "null " + javaClass.name)
        }
        backgroundImageView = findViewById(R.id.service_details_activity_background_imageView)
        // The sub item is only forwarded to the next screens and to the microsite adapter; it does
        // not affect this screen's layout.
        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", dashboardSubSingleItem!!.navTitle.toString() + " " + javaClass.name)
        } else {
            Timber.logMessage("dashboardItem", "null " + javaClass.name)
        }
        // Microsite branch: image name, size and margins all come from the microsite entity.
        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            dashboardMicrositeItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "")
            Timber.logMessage("IAmMicrosite", dashboardMicrositeItem!!.title.toString() + javaClass.name)
            // getIdFromRes falls back to R.drawable.dummy_empty, so an unknown image name still
            // yields a drawable instead of a resource lookup failure.
            val resourceId: Int = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val drawable: Drawable = resources.getDrawable(resourceId)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()
            //Assign the parameter of ImageView layout
            val params = backgroundImageView!!.getLayoutParams() as ViewGroup.MarginLayoutParams
            //Assign height constant
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            //Assign width constant
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            //Apply values for height and width
            backgroundImageView.setLayoutParams(params)
            backgroundImageView.requestLayout()
            val layout = findViewById<ConstraintLayout>(R.id.service_details_background_image_constraintLayout)

            // Cloning first keeps every constraint from the XML layout; only the image's END and
            // BOTTOM edges are re-anchored to the parent with the configured margins before
            // applyTo writes them back.
            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            constraintSet.applyTo(layout)
            layout.requestLayout()
        } else {
            // No microsite: the same image, size and constraint steps run with the layout values
            // held in GlobalApplication.
            Timber.logMessage("IAmNULLMicrosite", javaClass.name)
            val resourceId: Int = getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawable: Drawable = resources.getDrawable(resourceId)
            backgroundImageView.setImageDrawable(drawable)

            backgroundImageView.requestLayout()
            //Assign the parameter of ImageView layout
            val params = backgroundImageView!!.getLayoutParams() as ViewGroup.MarginLayoutParams

            //Assign height constant
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()

            //Assign width constant
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

            //Apply values for height and width
            backgroundImageView.setLayoutParams(params)
            backgroundImageView.requestLayout()
            val layout = findViewById<ConstraintLayout>(R.id.service_details_background_image_constraintLayout)

            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())

            constraintSet.applyTo(layout)
            layout.requestLayout()
        }
        // With no NAVIGATION_TITLE extra the title falls back to dashboardItem.navTitle, which
        // needs DASHBOARD_ITEM to be present.
        if (intent.extras?.get(NAVIGATION_TITLE) != null) {
            navigationTitle = intent.extras?.get(NAVIGATION_TITLE) as String
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("navigationTitle is null", javaClass.name)
        }
        Timber.logMessage("fetchUrl", fetchUrlIndex.toString())
        // The HUD must exist before any dismiss, and initView must assign the lateinit list views
        // before the request is queued, since the success callback uses them.
        progressLoadingView()
        initView()
        // Refresh is disabled and its listener is empty; alpha 0 keeps the container invisible
        // until the load finishes and the timer in jsonServiceDetails restores it.
        swipeToRefreshLayout = findViewById(R.id.service_details_swipeContainer)
        swipeToRefreshLayout.setEnabled(false)
        swipeToRefreshLayout.setOnRefreshListener { }
        swipeToRefreshLayout.alpha = 0.0f
        if (fetchUrlIndex!!.isNotEmpty() && !fetchUrlIndex!!.contains(" ")) {
            // onSuccess only logs; the list itself is built inside jsonServiceDetails. onFailure
            // dismisses the HUD and is reached from the non-JSON and null-model paths.
            jsonServiceDetails(fetchUrlIndex.toString(), object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Timber.logMessage("onSuccesserw", data)
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Timber.logMessage("onFailure", message)
                    if (hud != null)
                        hud!!.dismiss()
                }
            })
        } else {
            Timber.logMessage("fetchUrlIndexIsNotGood", fetchUrlIndex.toString())

            showInternetErrorDialog()
            if (hud != null)
                hud!!.dismiss()
        }
    }

    /**
     * Looks up a resource id by name and type in this app's package. getIdentifier returns 0 for
     * an unknown name, and both that case and a RuntimeException return R.drawable.dummy_empty, so
     * callers get either the found id or that fallback.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val id = context.resources.getIdentifier(name, defType,
                    context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                return R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            return R.drawable.dummy_empty
        }

    }

    /**
     * Wires views, toolbar and row clicks; runs once from onCreate, before any data exists, so
     * clicks only become possible after the adapter is set.
     */
    private fun initView() {
        val toolbarSubServiceDetails = findViewById<Toolbar>(R.id.service_details_toolbar)
        serviceDetailsRecyclerView = findViewById<View>(R.id.service_details_RecyclerView) as androidx.recyclerview.widget.RecyclerView
        noItemsFetchedTextView = findViewById<View>(R.id.service_details_no_data_item_textView) as TextView
        // The custom layout manager drives vertical scrolling of the detail rows.
        val customLayoutManager = NewsCustomLinearLayoutManager(this@ServiceDetailsMainActivity)
        serviceDetailsRecyclerView.setLayoutManager(customLayoutManager)
        // A transparent list background lets the coordinator color and the background image show
        // behind the rows.
        val backgroundListItem: Drawable? = ContextCompat.getDrawable(this, android.R.color.transparent)

        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.service_details_activity_coordinatorLayout)
        if (dashboardMicrositeItem != null) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
            // microsite or global color must be a form such as "#RRGGBB".
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            serviceDetailsRecyclerView.setBackground(backgroundListItem)
        } else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            serviceDetailsRecyclerView.setBackground(backgroundListItem)
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }
        Timber.logMessage("microNavTitl", "micrositenavigationTitle:" + navigationTitle)
        // Vertical dividers drawn with item_divider_shape; the !! expects that drawable to exist.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerItemDecorationDrawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)

        dividerItemDecoration.setDrawable(dividerItemDecorationDrawable!!)
        serviceDetailsRecyclerView.addItemDecoration(dividerItemDecoration)
        // Disabling change animations makes item updates redraw in place instead of crossfading
        // old and new row views.
        val updateCheckFalse = serviceDetailsRecyclerView.getItemAnimator()
        (updateCheckFalse as SimpleItemAnimator).supportsChangeAnimations = false
        serviceDetailsRecyclerView.setHasFixedSize(true)
        serviceDetailsRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen rows bound instead of recycling them.
        serviceDetailsRecyclerView.setItemViewCacheSize(50)

        /**
         * Hiding the "no data" text until the details are loaded
         */
        noItemsFetchedTextView.setVisibility(View.GONE)
        findViewById<SwipeRefreshLayout>(R.id.service_details_swipeContainer).setEnabled(false)

        /**
         * Setting up of actionbar
         */
        setSupportActionBar(toolbarSubServiceDetails)
        val actionBarSubServiceDetails = supportActionBar
        if (actionBarSubServiceDetails != null) {
            setSupportActionBar(toolbarSubServiceDetails)
            actionBarSubServiceDetails.setDisplayHomeAsUpEnabled(true)
            actionBarSubServiceDetails.setDisplayShowHomeEnabled(true)
        }
        toolbarSubServiceDetails!!.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbarSubServiceDetails)
        val abSubServiceDetails = supportActionBar

        if (abSubServiceDetails != null) {
            setSupportActionBar(toolbarSubServiceDetails)
            abSubServiceDetails.setDisplayHomeAsUpEnabled(true)
            abSubServiceDetails.setDisplayShowHomeEnabled(true)
            toolbarSubServiceDetails.setTitleTextColor(Color.BLACK)
            toolbarSubServiceDetails.setSubtitleTextColor(Color.BLACK)
            abSubServiceDetails.title = navigationTitle
        }

        // Back navigation in the toolbar calls onBackPressed, the same as the system back action.
        toolbarSubServiceDetails.setNavigationOnClickListener { onBackPressed() }
        val backArrow = toolbarSubServiceDetails.getNavigationIcon()
        // SRC_ATOP keeps the arrow's shape and paints it in the services tint color.
        backArrow?.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor), PorterDuff.Mode.SRC_ATOP)

        /**
         * Handling clicks on the list rows
         */

        serviceDetailsRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(this@ServiceDetailsMainActivity, serviceDetailsRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    // For link rows, descriptionHtml holds the entry URL, because
                    // jsonServiceDetails puts items.url in that slot. The row type decides the
                    // target: an in-app detail screen for circumstances, contacts and
                    // organisations, and the default browser for forms and processes. Other types
                    // do nothing here.
                    override fun onItemClick(view: View, position: Int) {

                        Timber.logMessage("toast reform", position.toString() + ". item clicked. " + javaClass.name)
                        val selectedRow = serviceCollapesBlockObjectModel[position]
                        Timber.logMessage("TimberOut", "Number too lowwdqw" + selectedRow.titleText + " , " + selectedRow.viewType)
                        // Before starting the circumstances screen, the services tint is copied
                        // into circumstancesTintColor so that screen uses this module's color; the
                        // dashboard context is forwarded, and DASHBOARD_ITEM is required.
                        if (selectedRow.viewType == TYPE_CIRCUMSTANCES) {

                            Timber.logMessage("TYPE_CIRCUMSTANCES", " " + selectedRow.descriptionHtml)

                            val intent = Intent(this@ServiceDetailsMainActivity, CircumstancesDetailsMainActivity::class.java)
                            intent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances)
                            GlobalApplication.circumstancesTintColor = GlobalApplication.servicesTintColor
                            if (!selectedRow.descriptionHtml.isEmpty()) {
                                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", selectedRow.descriptionHtml as String)
                            }
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem!! as Serializable)
                            }
                            intent.putExtra("DASHBOARD_ITEM", dashboardItem!! as Serializable)
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem!! as Serializable)
                            } else {
                                Timber.logMessage("microsite is null", " " + javaClass.name)
                            }
                            startActivity(intent)
                        }
                        // Same pattern for contact persons: the employee screen receives the URL
                        // under EMPLOYEE_SINGLE_ITEM_URL and takes the services tint through
                        // employeeTintColor.
                        if (selectedRow.viewType == TYPE_CONTACT_PERSON) {

                            Timber.logMessage("TYPE_CONTACT_PERSON", " " + selectedRow.descriptionHtml)

                            val intent = Intent(this@ServiceDetailsMainActivity, EmployeeDetailsMainActivity::class.java)
                            intent.putExtra("NAVIGATION_TITLE", mainConfig.titleEmployees)
                            GlobalApplication.employeeTintColor = GlobalApplication.servicesTintColor
                            if (!selectedRow.descriptionHtml.isEmpty()) {
                                intent.putExtra("EMPLOYEE_SINGLE_ITEM_URL", selectedRow.descriptionHtml as String)
                            }
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem!! as Serializable)
                            }
                            intent.putExtra("DASHBOARD_ITEM", dashboardItem!! as Serializable)
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem!! as Serializable)
                            } else {
                                Timber.logMessage("microsite is null", " " + javaClass.name)
                            }
                            startActivity(intent)
                        }

                        // Organisation rows also set a global title for the organisation module,
                        // and the URL goes under ORGANISATION_FETCH_URL, the same key as the
                        // companion constant.
                        if (selectedRow.viewType == TYPE_ORGANISATION) {

                            Timber.logMessage("TYPE_ORGANISATIONClickedTopUrl", " " + selectedRow.descriptionHtml)

                            val intent = Intent(this@ServiceDetailsMainActivity, OrganisationDetailsMainActivity::class.java)
                            intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
                            GlobalApplication.organisationTintColor = GlobalApplication.servicesTintColor
                            GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                            if (!selectedRow.descriptionHtml.isEmpty()) {
                                intent.putExtra("ORGANISATION_FETCH_URL", selectedRow.descriptionHtml as Serializable)
                            }
                            if (dashboardSubSingleItem != null) {
                                intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem!! as Serializable)
                            }
                            intent.putExtra("DASHBOARD_ITEM", dashboardItem!! as Serializable)
                            if (dashboardMicrositeItem != null) {
                                intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem!! as Serializable)
                            } else {
                                Timber.logMessage("microsite is null", " " + javaClass.name)
                            }
                            startActivity(intent)
                        }
                        // Form and process rows carry a plain URL and are opened in the device's
                        // default browser; nothing is forwarded.
                        if (selectedRow.viewType == TYPE_FORMULA) {


                            Timber.logMessage("TYPE_FORMULA", " " + selectedRow.descriptionHtml)
                            BrowserExternalComposer().browserOpenInDefault(this@ServiceDetailsMainActivity, selectedRow.descriptionHtml)

                        }
                        if (selectedRow.viewType == TYPE_PROCESS) {


                            Timber.logMessage("TYPE_PROCESS", " " + selectedRow.descriptionHtml)
                            BrowserExternalComposer().browserOpenInDefault(this@ServiceDetailsMainActivity, selectedRow.descriptionHtml)

                        }
                        // This position switch only writes log lines and does not change behavior.
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                Timber.logMessage("TimberOut", "Number too lowwdqw")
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

                    // Long presses only print to standard output.
                    override fun onItemLongClick(view: View?, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                })
        )
    }

    /**
     * Indeterminate spinner with a 0.5 dim; cancellable, so the user can close it with back while
     * the request continues.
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
     * Loads the service details from the given url and fills the list with the blocks
     */
    private fun jsonServiceDetails(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        // The header added here is replaced by the interceptor's header() call, so one
        // X-App-Version value is sent.
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(detailsUrl).build()
        // Both callbacks run on an OkHttp worker thread, which is why every view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            // Covers connection failures and timeouts. The handler is not called here, so the HUD
            // is dismissed only through the error dialog's buttons or its show failure path.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body into memory and closes it; the callback does
                // nothing further when there is no body.
                val responseData = response.body?.string()
                if (responseData != null) {
                    val gson: Gson? = GsonBuilder().create()
                    if (gson != null) {


                        try {
                            // A body starting with '<', such as an HTML error page, is not given
                            // to Gson; the server error dialog is shown and the handler's
                            // onFailure dismisses the HUD.
                            if (responseData.startsWith("<")){
                                config.showCustomDialogForServerError(this@ServiceDetailsMainActivity)
                                handler.onFailure("failed", "doubleFailed")

                            }else{
                            // Gson returns null for an empty body. In that case nothing is built,
                            // and failure is reported with the error dialog.
                            val Model = gson.fromJson(responseData, ServiceDetailsDataModel::class.java)
                            if (Model != null) {
                                Timber.logMessage("TimberOut", Model.singleItem.bezeichnung)
                                // The top record is kept in a field; every row below is built from
                                // Model.singleItem.
                                serviceDetailsTopItem = Model.singleItem
                                // The shared list is emptied before refilling, so it never holds
                                // rows from an earlier response.
                                serviceCollapesBlockObjectModel.clear()
                                // Rows are staged here in display order and copied into the shared
                                // list only after the emptiness filter further down.
                                val modelListBlock = mutableListOf<ServiceCollapseBlockObjectModel>()
                                // First row: service name as title and preamble as description,
                                // shown as the top header.
                                val topItem = ServiceCollapseBlockObjectModel(Model.singleItem.bezeichnung, Model.singleItem.preamble, TYPE_TOP_HEADER)
                                modelListBlock.add(topItem)

                                // Forms section: a header row whose description is "details", so
                                // the filter keeps it, then one row per form with a non-empty
                                // name. Example: three forms named "A", "" and "B" give the header
                                // plus two rows; zero forms give no header.
                                val formulaObject = Model.singleItem.formulareEntity
                                if (formulaObject.size == 0) {
                                    Timber.logMessage("TimberOut", "formulaObject Zero")
                                } else {

                                    Timber.logMessage("TimberOut", "formulaObjectrerrerrr")
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.secTitleFormular, "details", TYPE_HEADER_TITLE))
                                    for (items in formulaObject) {
                                        if (items.bezeichnung != "") {

                                            modelListBlock.add(ServiceCollapseBlockObjectModel(items.bezeichnung, items.url, TYPE_FORMULA))
                                            Timber.logMessage("TimberOut", "formulaObjectBlockObjectModelItemseeee")
                                        } else {
                                            Timber.logMessage("TimberOut", "formulaObjectBlockObjectEmptyyyyyyyy")
                                        }
                                    }


                                }
                                // Processes follow forms with the same header-plus-rows pattern,
                                // each row carrying the process URL.
                                val processObject = Model.singleItem.prozesseEntity
                                if (processObject.size == 0) {
                                    Timber.logMessage("TimberOut", "processObject Zero")
                                } else {

                                    Timber.logMessage("TimberOut", "processObjectrerrerrr")
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.secTitleProcess, "details", TYPE_HEADER_TITLE))
                                    for (items in processObject) {
                                        if (items.bezeichnung != "") {
                                            modelListBlock.add(ServiceCollapseBlockObjectModel(items.bezeichnung, items.url, TYPE_PROCESS))
                                            Timber.logMessage("TimberOut", "processObjectBlockObjectModelItemseeee")
                                        } else {
                                            Timber.logMessage("TimberOut", "processObjectBlockObjectEmptyyyyyyyy")
                                        }
                                    }


                                }

                                // Footer rows frame the ten collapsible blocks. Their descriptions
                                // are marker strings read by the adapter, and their title "footer"
                                // is what the later removeIf matches on.
                                modelListBlock.add(ServiceCollapseBlockObjectModel("footer", "CITIZEN_TOP_BORDER_REMOVE", TYPE_FOOTER_LINE))
                                // Ten collapsible blocks in a fixed order, each pairing a
                                // mainConfig title with one HTML field of the record; blocks whose
                                // HTML is empty are dropped by the filter below.
                                val titleRequirementsBlock = ServiceCollapseBlockObjectModel(mainConfig.titleRequirements, Model.singleItem.voraussetzungen, TYPE_COLLAPSE)
                                modelListBlock.add(titleRequirementsBlock)
                                val titleProcedureBlock = ServiceCollapseBlockObjectModel(mainConfig.titleProcedure, Model.singleItem.verfahrensablauf, TYPE_COLLAPSE)
                                modelListBlock.add(titleProcedureBlock)
                                val titleDeadlineBlock = ServiceCollapseBlockObjectModel(mainConfig.titleDeadline, Model.singleItem.fristen, TYPE_COLLAPSE)
                                modelListBlock.add(titleDeadlineBlock)
                                val titleDocumentsBlock = ServiceCollapseBlockObjectModel(mainConfig.titleDocuments, Model.singleItem.unterlagen, TYPE_COLLAPSE)
                                modelListBlock.add(titleDocumentsBlock)
                                val titleCostBlock = ServiceCollapseBlockObjectModel(mainConfig.titleCost, Model.singleItem.kosten, TYPE_COLLAPSE)
                                modelListBlock.add(titleCostBlock)
                                val titleOthersBlock = ServiceCollapseBlockObjectModel(mainConfig.titleOthers, Model.singleItem.sonstiges, TYPE_COLLAPSE)
                                modelListBlock.add(titleOthersBlock)
                                val titleLegalBasisBlock = ServiceCollapseBlockObjectModel(mainConfig.titleLegalBasis, Model.singleItem.rechtsgrundlage, TYPE_COLLAPSE)
                                modelListBlock.add(titleLegalBasisBlock)
                                val titleDurationBlock = ServiceCollapseBlockObjectModel(mainConfig.titleDuration, Model.singleItem.bearbeitungsdauer, TYPE_COLLAPSE)
                                modelListBlock.add(titleDurationBlock)
                                val titleResponsibilityBlock = ServiceCollapseBlockObjectModel(mainConfig.titleResponsibility, Model.singleItem.zustaendigkeit, TYPE_COLLAPSE)
                                modelListBlock.add(titleResponsibilityBlock)
                                val titleAdditionalBlock = ServiceCollapseBlockObjectModel(mainConfig.titleAdditional, Model.singleItem.vertiefende_informationen, TYPE_COLLAPSE)
                                modelListBlock.add(titleAdditionalBlock)
                                modelListBlock.add(ServiceCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_BORDER_REMOVE", TYPE_FOOTER_LINE))
                                Timber.logMessage("SerCollBlockSize", "serviceCollapesBlockObjectModel.size before:" + serviceCollapesBlockObjectModel.size)
                                Timber.logMessage("SerSizeFetch", "serviceCollapesBlockObjectModel.sizefetch before:" + modelListBlock.size)
                                // Circumstances come after the collapsible blocks, with a header
                                // and one row per entry with a non-empty name.
                                val circumstancesObject = Model.singleItem.lebenslagenEntity
                                if (circumstancesObject.size == 0) {
                                    Timber.logMessage("TimberOut", "circumstancesObject Zero")
                                } else {
                                    Timber.logMessage("TimberOut", "circumstancesObjectrerrerrr")
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.secTitleCircumstances, "details", TYPE_HEADER_TITLE))
                                    for (items in circumstancesObject) {
                                        if (items.bezeichnung != "") {
                                            modelListBlock.add(ServiceCollapseBlockObjectModel(items.bezeichnung, items.url, TYPE_CIRCUMSTANCES))
                                            Timber.logMessage("TimberOut", "circumstancesObjectBlockObjectModelItemseeee")
                                        } else {
                                            Timber.logMessage("TimberOut", "circumstancesObjectBlockObjectEmptyyyyyyyy")
                                        }
                                    }
                                }
                                // Contact rows are kept when the first name is non-empty and use
                                // the salutation as their title; first name, last name, position
                                // and image URL ride in the extra contact fields.
                                val konktaktObject = Model.singleItem.konktaktpersonenEntity
                                if (konktaktObject.size == 0) {
                                    Timber.logMessage("TimberOut", "konktaktObject Zero")
                                } else {

                                    Timber.logMessage("TimberOut", "konktaktObjectrerrerrr")
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.secTitleContactPersonDienst, "details", TYPE_HEADER_TITLE))
                                    for (items in konktaktObject) {
                                        if (items.vorname != "") {
                                            val modelItemContactPerson = ServiceCollapseBlockObjectModel(items.anrede, items.url, TYPE_CONTACT_PERSON)
                                            modelItemContactPerson.contactModuleFirstName = items.vorname
                                            modelItemContactPerson.contactModuleLastName = items.nachname
                                            modelItemContactPerson.contactModuleposition = items.position
                                            modelItemContactPerson.contactModuleImageUrl = items.bild
                                            modelListBlock.add(modelItemContactPerson)
                                            Timber.logMessage("TimberOut", "contactObjectBlockObjectModelItemseeee")
                                        } else {
                                            Timber.logMessage("TimberOut", "contactObjectBlockObjectEmptyyyyyyyy")
                                        }
                                    }
                                }
                                // Organisation rows keep street, house number, postcode and place
                                // in the extra fields for the adapter to show.
                                val organisationObject = Model.singleItem.organisationseinheitenEntity
                                if (organisationObject.size == 0) {
                                    Timber.logMessage("TimberOut", "organisationObject Zero")
                                } else {

                                    Timber.logMessage("TimberOut", "organisationObjectrerrerrr")
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.secTitleOrganisation, "details", TYPE_HEADER_TITLE))
                                    for (items in organisationObject) {
                                        if (items.bezeichnung != "") {
                                            val modelItemOrganisation = ServiceCollapseBlockObjectModel(items.bezeichnung, items.url, TYPE_ORGANISATION)
                                            modelItemOrganisation.organisationModuleStreet = items.strasse
                                            modelItemOrganisation.organisationModuleHouseNumber = items.hausnummer
                                            modelItemOrganisation.organisationModulePost = items.plz
                                            modelItemOrganisation.organisationModulePlace = items.ort
                                            modelListBlock.add(modelItemOrganisation)
                                            Timber.logMessage("TimberOut", "organisationObjectBlockObjectModelItemseeee")
                                        } else {
                                            Timber.logMessage("TimberOut", "organisationObjectBlockObjectEmptyyyyyyyy")
                                        }
                                    }
                                }


                                // Non-empty release notes are appended as a top-header row
                                // followed by two spacer footer rows; empty notes add nothing.
                                if (Model.singleItem.freigabevermerk != "") {
                                    modelListBlock.add(ServiceCollapseBlockObjectModel(mainConfig.titleReleaseNotes, Model.singleItem.freigabevermerk, TYPE_TOP_HEADER))
                                    modelListBlock.add(ServiceCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_PADDING_SPACER".toString(), TYPE_FOOTER_LINE))
                                    modelListBlock.add(ServiceCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_PADDING_SPACER".toString(), TYPE_FOOTER_LINE))
                                } else {
                                    Timber.logMessage("ReleaseNotesAreEmpty", "ReleaseNotesAreEmpty")
                                }


                                // A row is kept if it is a top header with a title but no
                                // description, or if its description is non-empty. Headers
                                // ("details") and footers (marker strings) always pass. Example: a
                                // top header titled "X" with an empty preamble stays, a
                                // collapsible block with empty HTML is dropped.
                                for (entries in modelListBlock) {
                                    if (entries.titleText != "" && entries.descriptionHtml == "" && entries.viewType == TYPE_TOP_HEADER) {
                                        serviceCollapesBlockObjectModel.add(entries)

                                        Timber.logMessage("TimberOut", "cserviceCollapesBHeaderEmptyadded")
                                    }
                                    else if (entries.descriptionHtml != "") {
                                        serviceCollapesBlockObjectModel.add(entries)



                                        Timber.logMessage("TimberOut", "cserviceCollaeepesBloModelItemseeee")
                                    } else {
                                        Timber.logMessage("TimberOut", "exceptions")
                                    }
                                }
                                // Without any collapsible content block the footer lines are dropped
                                val boolean = serviceCollapesBlockObjectModel
                                        .stream()
                                        .anyMatch { it.viewType == TYPE_COLLAPSE }
                                // removeIf matches every row titled "footer", so without
                                // collapsible content the two release-note spacers are removed
                                // too. Example: all ten blocks empty with release notes present
                                // leaves the top header, any link sections and the release-note
                                // header, with no footer or spacer rows.
                                if (boolean) {
                                    Timber.logMessage("anyMatchFound", " " + serviceCollapesBlockObjectModel.size)

                                } else {
                                    serviceCollapesBlockObjectModel.removeIf { it.titleText == "footer" }
                                    Timber.logMessage("anyMatchNotFound", " " + serviceCollapesBlockObjectModel.size)

                                }
                                Timber.logMessage("serviceCollapesBlockObjectModel.size after", " " + serviceCollapesBlockObjectModel.size)
                                // Reported before the UI is updated; the handler given by onCreate
                                // only logs this value.
                                handler.onSuccess("alphabetA.url")
                                // Adapter creation and every view change run on the main thread.
                                runOnUiThread {
                                    serviceDetailsRecyclerView.itemAnimator.let {
                                        (it as SimpleItemAnimator).supportsChangeAnimations = false
                                    }
                                    // Microsite entries get the constructor that also takes the
                                    // microsite and sub item; otherwise only the dashboard entry
                                    // is passed.
                                    if(dashboardItem!!.microsite){
                                        adapter = ServiceDetailsListAdapter(serviceDetailsRecyclerView, this@ServiceDetailsMainActivity,serviceCollapesBlockObjectModel,dashboardItem,dashboardMicrositeItem,dashboardSubSingleItem)
                                    }
                                    else{
                                        adapter = ServiceDetailsListAdapter(serviceDetailsRecyclerView, this@ServiceDetailsMainActivity,serviceCollapesBlockObjectModel,dashboardItem)

                                    }
                                    // The adapter holds the same list instance that onItemClick
                                    // indexes, so positions on screen and list indexes agree.
                                    serviceDetailsRecyclerView.setAdapter(adapter)


                                    // An empty service name shows the no-data text; any remaining
                                    // rows are still set on the adapter.
                                    if (Model.singleItem.bezeichnung.length == 0) {
                                        // Checking if bezeichnung is empty, then showing text of No data available
                                        findViewById<SwipeRefreshLayout>(R.id.service_details_swipeContainer).setEnabled(false)
                                        noItemsFetchedTextView.setVisibility(View.VISIBLE)


                                    } else {
                                        // Swipe to refresh stays disabled, hiding the no data text
                                        findViewById<SwipeRefreshLayout>(R.id.service_details_swipeContainer).setEnabled(false)
                                        noItemsFetchedTextView.setVisibility(View.GONE)
                                    }
                                    // The Handler is created inside runOnUiThread, so it binds to
                                    // the main looper. After 1300 ms it makes the swipe container
                                    // visible and dismisses the HUD, which keeps the spinner up
                                    // while the first rows are laid out.
                                    val timer = Handler()
                                    timer.postDelayed({
                                        runOnUiThread {

                                            swipeToRefreshLayout.alpha = 1.0f
                                            if (hud != null)
                                                hud!!.dismiss()


                                        }
                                    }, 1300)
                                }
                            } else {
                                // Gson gave no model: failure is reported, which dismisses the
                                // HUD, and the error dialog is shown.
                                handler.onFailure("failed", "doubleFailed")
                                showInternetErrorDialog()
                            }
                            }

                        } catch (e: JSONException) {
                            // JSONException is only printed; no dialog is shown and the HUD is not
                            // dismissed here.
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {


                            // IllegalStateException reports failure, which dismisses the HUD, and
                            // shows the error dialog.
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            // JsonSyntaxException only shows the dialog; the HUD is dismissed
                            // through the dialog's buttons.
                            showInternetErrorDialog()
                            e.printStackTrace()

                        }
                    }
                }

            }

        })
    }

    /**
     * Both dialog buttons only dismiss the HUD. show can throw, for instance after the activity
     * state is saved, so the exception is logged, the HUD is dismissed and the listener is still
     * attached.
     */
    private fun showInternetErrorDialog() {

        // Titles, message and both button labels come from mainConfig; the last argument is passed
        // through unchanged.
        val yesNoAlert = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2)
        try {
            // The tag lets the fragment manager identify this dialog.
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
            runOnUiThread {
                if (hud != null)
                    hud!!.dismiss()
            }
        }
        // show() only commits a fragment transaction, so the dialog is not on screen yet when this
        // listener is attached, and no button press can arrive before it.
        yesNoAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")


                runOnUiThread {
                    if (hud != null)
                        hud!!.dismiss()
                }


            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    if (hud != null)
                        hud!!.dismiss()
                }

            }
        })


    }

    /**
     * NAVIGATION_TITLE is the intent key onCreate reads for the toolbar title;
     * ORGANISATION_FETCH_URL matches the literal key used when opening the organisation screen.
     */
    companion object {
        const val ORGANISATION_FETCH_URL = "ORGANISATION_FETCH_URL"
        const val NAVIGATION_TITLE = "NAVIGATION_TITLE"
        const val EMPLOYEE_FETCH_URL = "EMPLOYEE_FETCH_URL"

    }
}
