/*
 * Shows the details of one organisation as a sectioned list. It reads a fetch URL and dashboard
 * context from the launching intent, sizes and places a background image, downloads the
 * organisation JSON with OkHttp, flattens it into row models and hands them to a RecyclerView
 * adapter on the UI thread. Tapping a row opens this same screen for a parent or child
 * organisation, or the services or employee screen, and passes the dashboard extras along. Title
 * and tint colour travel through GlobalApplication fields that are set before each launch. A
 * progress spinner shown before the request is dismissed after the list appears or on an error
 * path.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities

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

import androidx.appcompat.app.ActionBar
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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter.OrganisationBavariaDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.KontaktpersonenBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationBavariaBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationBavariaDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationsBavariaDetailsSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.ParentBavariaGebaeudeEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException

/**
 * Implements IClickItemListen so the adapter can report taps on buttons inside rows through
 * onItemClickDash. Taps on whole rows are caught separately by the touch listener that initView
 * installs. Each instance fetches its data exactly once, from onCreate, and keeps no saved
 * instance state of its own.
 */
class OrganisationBavariaDetailsMainActivity : BaseActivityOrientation(), IClickItemListen {

    /**
     * Created only after a successful parse, inside runOnUiThread in jsonOrganisationDetails.
     * Because it is lateinit, reading it before that point throws.
     */
    lateinit var adapter: OrganisationBavariaDetailsListAdapter
    /**
     * Row kinds stored in each model's viewType. The parser emits rows in a fixed order: top
     * header, divider line, address header and addresses, parent header and parent, children
     * header and children, services header and services, contact header and contacts. The
     * row-click handler reacts only to TYPE_PARENT, TYPE_CHILDREN, TYPE_SERVICES and
     * TYPE_CONTACT_PERSON.
     */
    val TYPE_TOP_HEADER: Int = 0
    val TYPE_ADDRESSES: Int = 1
    val TYPE_FOOTER_LINE: Int = 2
    val TYPE_HEADER_TITLE: Int = 3
    val TYPE_PARENT: Int = 4
    val TYPE_CHILDREN: Int = 5
    val TYPE_CONTACT_PERSON: Int = 6
    val TYPE_SERVICES: Int = 7
    /**
     * Rows actually shown. The same list instance is passed to the adapter and indexed by the
     * row-click handler, so a click position maps straight to an entry here. It is cleared and
     * refilled on the OkHttp callback thread while a response is parsed.
     */
    private var organisationBavariaBlockObjectModel: MutableList<OrganisationBavariaBlockObjectModel> = ArrayList()
    private var contactPersonArray: MutableList<KontaktpersonenBavariaEntity> = ArrayList()

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Filled from GlobalApplication.organisationGlobalTitle in onCreate, not from the
     * NAVIGATION_TITLE extra, and shown as the action bar title by initView.
     */
    private var navigationTitle: String = ""
    /**
     * URL of the organisation JSON, taken from the ORGANISATION_FETCH_URL extra. When a parent or
     * child row is tapped, that row's url becomes this value in the next instance.
     */
    private var fetchUrl: String = ""
    private var tintColorHex: String = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    lateinit var backgroundImageView: ImageView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Dashboard context from the intent. dashboardItem is forced non-null with !! when a row is
     * tapped and when the adapter is built, so callers are expected to pass DASHBOARD_ITEM. The
     * microsite and sub-item extras are optional; they change the background styling and the
     * adapter's constructor arguments.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    private lateinit var organisationDetailsRecyclerView: RecyclerView
    private lateinit var noItemsFetchedTextView: TextView
    /**
     * The parsed singleItem of the last successful response, kept as the top record of the detail
     * view.
     */
    private var organisationDetailsTopItem: OrganisationsBavariaDetailsSingleItemEntity? = null

    /**
     * Created in progressLoadingView. It is dismissed after the delayed reveal, by the result
     * handler's onFailure, or when either button of the error dialog is pressed.
     */
    private var hud: KProgressHUD? = null
    /**
     * One client for this screen, with 10 s connect and write timeouts and a 30 s read timeout. It
     * retries on connection failures.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val originalRequest = chain.request()
            // Every request sent through this client is rebuilt with an X-App-Version header
            // carrying MainConfig().appFrameVersion before it proceeds down the chain.
            val builder = originalRequest.newBuilder()
            builder.header("X-App-Version", MainConfig().appFrameVersion)
            val newRequest: Request = builder.build()
            chain.proceed(newRequest)
        }
        .build()

    /**
     * The order of setup matters. The intent extras are read first because the background block
     * and initView branch on dashboardMicrositeItem. The spinner is shown before the request, so
     * every callback path has something to dismiss. The list container starts fully transparent
     * and is revealed only after the adapter is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must be set before any findViewById below, because every view lookup in
        // this class resolves against this layout.
        setContentView(R.layout.organisation_bavaria_details_main_activity)

        val bundle = intent.extras
        // The extras must contain ORGANISATION_FETCH_URL as a String. The cast to a non-null
        // String accepts no other value, so it also requires the bundle itself to exist.
        fetchUrl = bundle?.get("ORGANISATION_FETCH_URL") as String
        // The title comes from a shared global that the launching code sets just before
        // startActivity, as the row-click handler in initView does for the screens it opens.
        navigationTitle = GlobalApplication.organisationGlobalTitle

        val intentD = intent.extras
        // The tint colour is copied from the global only when a dashboard item is present;
        // otherwise tintColorHex stays empty. The logged navTitle is read with !!, which is safe
        // here because of the null check just above.
        if (intentD?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = intentD["DASHBOARD_ITEM"] as DashboardEntity
            Timber.logMessage("dashboardItem", dashboardItem!!.navTitle + " ${javaClass.name}")
            tintColorHex = GlobalApplication.organisationBavariaTintColor
        } else {
            Timber.logMessage("dashboardItem", "null ${this.javaClass.name}")
        }

        // The image view is looked up before the microsite check because both branches below
        // resize and re-anchor it.
        backgroundImageView = findViewById(R.id.organisation_bavaria_details_activity_background_imageView)

        val intentSubSingle = intent.extras
        // An optional sub-module item. When present, it is forwarded unchanged to every screen
        // opened from a row tap.
        if (intentSubSingle?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem = intentSubSingle["DASHBOARD_SUB_SINGLE_ITEM"] as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", dashboardSubSingleItem!!.navTitle + " ${javaClass.name}")
        } else {
            Timber.logMessage("dashboardItem", "null ${this.javaClass.name}")
        }

        val micrositeIntent = intent.extras
        // With a microsite item, every background setting comes from that item: drawable name,
        // height, width, end margin and bottom margin. The else branch reads the same settings
        // from GlobalApplication layout fields instead.
        if (micrositeIntent?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "")
            dashboardMicrositeItem =
                micrositeIntent["DASHBOARD_MICROSITE_ITEM"] as MicrositelayoutEntity
            Timber.logMessage("IAmMicrosite", dashboardMicrositeItem!!.title + this.javaClass.name)

            // getIdFromRes never returns 0. An unknown name or a lookup error yields
            // R.drawable.dummy_empty, so getDrawable below always receives an existing id.
            val resId: Int = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val d = resources.getDrawable(resId)
            backgroundImageView.setImageDrawable(d)
            backgroundImageView.requestLayout()

            // The size and margin values are nullable and forced with !!, so a microsite item must
            // carry all four layout values. Each is converted with toInt() before it is used as a
            // pixel size or margin.
            val marginImageViewParams: ViewGroup.MarginLayoutParams =
                backgroundImageView.layoutParams as (ViewGroup.MarginLayoutParams)
            marginImageViewParams.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant!!.toInt()
            marginImageViewParams.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant!!.toInt()
            backgroundImageView.layoutParams = marginImageViewParams
            backgroundImageView.requestLayout()

            val constraintLayout: ConstraintLayout =
                findViewById(R.id.organisation_bavaria_details_background_image_constraintLayout)
            // The ConstraintSet clones the layout's current constraints, then re-anchors the
            // image's end and bottom edges to the parent with the given margins. applyTo writes
            // the result back, so constraints not touched here are kept as declared in the layout.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint!!.toInt()
            );
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint!!.toInt()
            );
            // Applying the set and requesting layout makes the new margins take effect on the next
            // layout pass.
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")

            // Path without a microsite: the same steps, with the drawable name, size and margins
            // taken from the GlobalApplication layout fields.
            val resId: Int =
                getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val d = resources.getDrawable(resId)

            backgroundImageView.setImageDrawable(d)
            backgroundImageView.requestLayout()

            val marginImageViewParams: ViewGroup.MarginLayoutParams =
                backgroundImageView.layoutParams as (ViewGroup.MarginLayoutParams)
            marginImageViewParams.height =
                GlobalApplication.detailsViewBackgroundImageHeightConstantLayout!!.toInt()
            marginImageViewParams.width =
                GlobalApplication.detailsViewBackgroundImageWidthConstantLayout!!.toInt()
            backgroundImageView.layoutParams = marginImageViewParams
            backgroundImageView.requestLayout()

            val constraintLayout: ConstraintLayout =
                findViewById(R.id.organisation_bavaria_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                GlobalApplication.detailsViewBackgroundImageRightConstraintLayout!!.toInt()
            );
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout!!.toInt()
            );
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }

        Timber.logMessage("fetchUrlPrepare", fetchUrl)
        // The spinner is shown first, then the views are set up. initView must run before the
        // request because the response handler uses the recycler view and empty-state text view
        // that initView looks up.
        progressLoadingView()
        initView()
        // The field is assigned here, after initView, which looks up the same view into a local
        // variable. The field is the one the delayed reveal later fades in.
        swipeToRefreshLayout =
            findViewById(R.id.organisation_bavaria_details_swipeContainer) as SwipeRefreshLayout
        swipeToRefreshLayout.isEnabled = false
        // The refresh listener has an empty body and refresh is disabled. A new fetch happens only
        // when a new instance of the activity is created.
        swipeToRefreshLayout.setOnRefreshListener {
        }
        // The list stays hidden until data is attached. The delayed runnable after parsing sets
        // alpha back to 1.
        swipeToRefreshLayout.alpha = 0.0F
        // The handler's onSuccess only logs, because the list is built inside
        // jsonOrganisationDetails itself. onFailure dismisses the spinner; it is reached on the
        // HTML-response and IllegalStateException paths.
        jsonOrganisationDetails(fetchUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)

            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message)
                hud?.dismiss()

            }
        })
    }

    /**
     * Resolves a resource by name and type at run time. getIdentifier returns 0 for an unknown
     * name, and that case, like any RuntimeException during the lookup, falls back to the
     * placeholder drawable. Callers always get a drawable id, even when defType names another
     * resource type.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val resID: Int = context.resources.getIdentifier(name, defType, context.packageName)
            return if (resID != 0) {
                Timber.logMessage("found", "getIdFromRes")
                resID // getting Resource id which is int type
            } else { //Return default img when id not found
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            return R.drawable.dummy_empty
        }
    }

    /**
     * Looks up the views and applies background colour, divider, toolbar title and tint. It also
     * installs the row-click listener. It reads dashboardMicrositeItem and navigationTitle, so
     * onCreate must fill both before calling it.
     */
    private fun initView() {
        // The toolbar is looked up once and reused for the action bar, the title colours and the
        // tinted navigation icon below.
        val navToolbar: Toolbar = findViewById(R.id.organisation_bavaria_details_toolbar)
        organisationDetailsRecyclerView =
            findViewById(R.id.organisation_bavaria_details_recyclerView)
        noItemsFetchedTextView = findViewById(R.id.organisation_bavaria_details_no_data_item_textView)
        // The list uses the layout manager from the news module.
        organisationDetailsRecyclerView.layoutManager =
            NewsCustomLinearLayoutManager(this)
        val transparentDrawable: Drawable? =
            ContextCompat.getDrawable(this, android.R.color.transparent)
        mainCoordinatorLayout =
            findViewById(R.id.organisation_bavaria_details_activity_coordinatorLayout)

        // Both branches clear the recycler background so the coordinator colour and the background
        // image show through the rows. Color.parseColor throws on a malformed string, so the
        // colour fields must hold a valid value such as #FFFFFF.
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor((Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor)))
            organisationDetailsRecyclerView.background = transparentDrawable
        } else {
            mainCoordinatorLayout.setBackgroundColor((Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout)))
            organisationDetailsRecyclerView.background = transparentDrawable
            Timber.logMessage("microsite is null", " ${this.javaClass.name}")
        }

        Timber.logMessage("microNavTitl", "micrositenavigationTitle:" + navigationTitle)

        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val largeUrlPadding: Drawable? =
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        dividerItemDecoration.setDrawable(largeUrlPadding!!)
        // The divider drawable comes from a resource and is forced non-null. After it is added,
        // change animations on the default SimpleItemAnimator are turned off so that rebinding a
        // row does not cross-fade.
        organisationDetailsRecyclerView.addItemDecoration(dividerItemDecoration)
        (organisationDetailsRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        organisationDetailsRecyclerView.setHasFixedSize(true)

        organisationDetailsRecyclerView.setHasFixedSize(true)
        //Important recycler View
        organisationDetailsRecyclerView.setItemViewCacheSize(50)
        // The empty-state text starts hidden; the response handler shows it when the organisation
        // name is empty.
        noItemsFetchedTextView.visibility = View.GONE
        val swipeToRefreshLayout: SwipeRefreshLayout =
            findViewById(R.id.organisation_bavaria_details_swipeContainer)
        // Pull-to-refresh stays disabled; the response handler also sets it to false on both of
        // its outcomes.
        swipeToRefreshLayout.isEnabled = false

        // The toolbar becomes the action bar with an up arrow. Tapping the arrow calls
        // onBackPressed, which returns to the previous screen on the back stack, for example the
        // organisation from whose row this one was opened.
        setSupportActionBar(navToolbar)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(navToolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        navToolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(navToolbar)
        val actionBarS: ActionBar? = supportActionBar

        if (actionBarS != null) {
            setSupportActionBar(navToolbar)
            actionBarS.setDisplayHomeAsUpEnabled(true)
            actionBarS.setDisplayShowHomeEnabled(true)
            navToolbar.setTitleTextColor(Color.BLACK)
            navToolbar.setSubtitleTextColor(Color.BLACK)
            // navigationTitle is shown in black on the toolbar. Subtitle and title colours are
            // fixed and do not follow the tint.
            actionBarS.title = navigationTitle
        }
        navToolbar.setNavigationOnClickListener { onBackPressed() }
        // The navigation icon is tinted with the global organisation tint colour using SRC_ATOP.
        // The global must hold a parseable colour, or Color.parseColor throws.
        navToolbar.navigationIcon?.setColorFilter(
            Color.parseColor(
                GlobalApplication.organisationBavariaTintColor
            ), PorterDuff.Mode.SRC_ATOP
        )

        // Handler for taps on whole rows. position indexes organisationBavariaBlockObjectModel,
        // the list the adapter shows. Rows of other types, such as headers, addresses and the
        // divider, match no branch and do nothing. All four branches forward the dashboard extras
        // so that the next screen can style itself the same way.
        val mListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The row model is looked up by adapter position. This is valid because the
                // adapter is given this exact list instance.
                val clickBlockObject = organisationBavariaBlockObjectModel[position]
                // Parent row. During parsing its descriptionText was set to the parent's url, so
                // this branch opens a new instance of this activity for the parent organisation.
                if (clickBlockObject.viewType == TYPE_PARENT) {
                    Timber.logMessage(
                        "TYPE_PARENTUrl",
                        " ${clickBlockObject.descriptionText}"
                    )
                    val myIntent = Intent(
                        this@OrganisationBavariaDetailsMainActivity,
                        OrganisationBavariaDetailsMainActivity::class.java
                    )
                    GlobalApplication.organisationBavariaTintColor =
                        GlobalApplication.organisationBavariaTintColor
                    // The next instance takes its title from this global, not from the
                    // NAVIGATION_TITLE extra, so the global must be set before startActivity.
                    GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                    myIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
                    // Rows enter the shown list only with a non-empty descriptionText, so for a
                    // tapped parent or child row the URL extra is always present, as the next
                    // instance's onCreate requires.
                    if (clickBlockObject.descriptionText.isNotEmpty()) myIntent.putExtra(
                        "ORGANISATION_FETCH_URL",
                        clickBlockObject.descriptionText as Serializable
                    )
                    // The optional sub-module item is passed on only when this screen received
                    // one, so a chain of organisation screens keeps the same context.
                    if (dashboardSubSingleItem != null) myIntent.putExtra(
                        "DASHBOARD_SUB_SINGLE_ITEM",
                        dashboardSubSingleItem!!
                    )
                    // The dashboard item is passed on every time, which carries the DASHBOARD_ITEM
                    // requirement on to the next instance.
                    myIntent.putExtra("DASHBOARD_ITEM", dashboardItem!!)
                    if (dashboardMicrositeItem != null) myIntent.putExtra(
                        "DASHBOARD_MICROSITE_ITEM",
                        dashboardMicrositeItem!!
                    ) else {
                        Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                    }
                    startActivity(myIntent)
                }
                // Child row. The launch is the same as for a parent, with the child's url as the
                // next fetch URL, so users can walk down the organisation tree one screen at a
                // time.
                if (clickBlockObject.viewType == TYPE_CHILDREN) {
                    Timber.logMessage(
                        "TYPE_ORGANISATIONClickedTesopUrl",
                        " ${clickBlockObject.descriptionText}"
                    )
                    val myIntent = Intent(
                        this@OrganisationBavariaDetailsMainActivity,
                        OrganisationBavariaDetailsMainActivity::class.java
                    )
                    GlobalApplication.organisationBavariaTintColor =
                        GlobalApplication.organisationBavariaTintColor
                    GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                    myIntent.putExtra(
                        "NAVIGATION_TITLE",
                        mainConfig.titleOrganisations
                    )
                    if (clickBlockObject.descriptionText.isNotEmpty()) myIntent.putExtra(
                        "ORGANISATION_FETCH_URL",
                        clickBlockObject.descriptionText as Serializable
                    )
                    if (dashboardSubSingleItem != null) myIntent.putExtra(
                        "DASHBOARD_SUB_SINGLE_ITEM",
                        dashboardSubSingleItem!!
                    )
                    myIntent.putExtra("DASHBOARD_ITEM", dashboardItem!!)
                    if (dashboardMicrositeItem != null) myIntent.putExtra(
                        "DASHBOARD_MICROSITE_ITEM",
                        dashboardMicrositeItem!!
                    ) else {
                        Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                    }
                    startActivity(myIntent)
                }
                // Service row. Opens the services detail screen with the row's url under
                // SERVICES_SINGLE_ITEM_URL. The organisation tint is first copied into the
                // services tint global so that screen uses matching colours.
                if (clickBlockObject.viewType == TYPE_SERVICES) {
                    Timber.logMessage(
                        "TYPE_SERVICESUrl",
                        " ${clickBlockObject.descriptionText}"
                    )
                    val myIntent = Intent(
                        this@OrganisationBavariaDetailsMainActivity,
                        ServicesBavariaDetailsMainActivity::class.java
                    )
                    GlobalApplication.servicesBavariaTintColor =
                        GlobalApplication.organisationBavariaTintColor
                    // Unlike the other branches, the service URL is put without an emptiness
                    // check; the copy filter guarantees it is non-empty anyway.
                    myIntent.putExtra(
                        "SERVICES_SINGLE_ITEM_URL",
                        clickBlockObject.descriptionText
                    )
                    myIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices)
                    if (dashboardSubSingleItem != null) myIntent.putExtra(
                        "DASHBOARD_SUB_SINGLE_ITEM",
                        dashboardSubSingleItem!!
                    )
                    myIntent.putExtra("DASHBOARD_ITEM", dashboardItem!!)
                    if (dashboardMicrositeItem != null) myIntent.putExtra(
                        "DASHBOARD_MICROSITE_ITEM",
                        dashboardMicrositeItem!!
                    ) else {
                        Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                    }
                    startActivity(myIntent)
                }
                // Contact row. Opens the employee detail screen with the contact's url under
                // EMPLOYEES_BAVARIA_SINGLE_ITEM_URL, after copying the tint into the employees
                // global.
                if (clickBlockObject.viewType == TYPE_CONTACT_PERSON) {
                    Timber.logMessage(
                        "TYPE_CONTACT_PERSON",
                        " ${clickBlockObject.descriptionText}"
                    )
                    val myIntent = Intent(
                        this@OrganisationBavariaDetailsMainActivity,
                        EmployeesBavariaDetailsMainActivity::class.java
                    )
                    GlobalApplication.employeesBavariaTintColor =
                        GlobalApplication.organisationBavariaTintColor
                    // The employee screen's title is passed as an extra here, while the
                    // organisation branches rely on the title global.
                    myIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleEmployees)
                    if (clickBlockObject.descriptionText.isNotEmpty()) myIntent.putExtra(
                        "EMPLOYEES_BAVARIA_SINGLE_ITEM_URL",
                        clickBlockObject.descriptionText
                    )
                    if (dashboardSubSingleItem != null) myIntent.putExtra(
                        "DASHBOARD_SUB_SINGLE_ITEM",
                        dashboardSubSingleItem!!
                    )
                    myIntent.putExtra("DASHBOARD_ITEM", dashboardItem!!)
                    if (dashboardMicrositeItem != null) myIntent.putExtra(
                        "DASHBOARD_MICROSITE_ITEM",
                        dashboardMicrositeItem!!
                    ) else {
                        Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                    }
                    startActivity(myIntent)
                }
            }

            // Long presses are only logged.
            override fun onItemLongClick(view: View?, position: Int) {
                Timber.logMessage("itemTapped", "onItemLongClick")
            }
        }

        // Row taps reach mListener through this touch listener, which is built with the recycler
        // view it watches.
        organisationDetailsRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                organisationDetailsRecyclerView, mListener
            )
        )

    }

    /**
     * Immediately shows a cancellable, dimmed, indeterminate spinner with 0.8 dimming. The show()
     * call ends the builder chain, and its result is stored so later paths can dismiss it.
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
     * Fetches detailsUrl asynchronously, then turns the JSON into the flat row list on the OkHttp
     * worker thread and posts the UI work with runOnUiThread. resultHandler is called on success
     * and on the HTML and IllegalStateException cases. A JSON syntax error or a network failure
     * shows the retry dialog instead.
     */
    private fun jsonOrganisationDetails(
        detailsUrl: String,
        resultHandler: DatabaseService.ResultHandler<String>
    ) {

        val request: Request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(detailsUrl).build()
        // enqueue returns at once. onResponse or onFailure runs later on an OkHttp thread, which
        // is why the view changes after parsing are wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body is read only when present. Without a body, no handler is called and the
                // spinner stays until the user cancels it.
                val body: ResponseBody? = response.body
                if (body != null) {
                    // string() reads the whole body in one call and consumes the stream, so the
                    // text is kept in data for both the HTML check and the parse.
                    val data = body.string()
                    val gson: Gson? = GsonBuilder().create()
                    if (gson != null) {
                        try {
                            // A body starting with '<' is treated as an HTML page rather than
                            // JSON. The server-error dialog is shown, and the handler's onFailure
                            // dismisses the spinner.
                            if (data.startsWith("<")) {
                                config.showCustomDialogForServerError(this@OrganisationBavariaDetailsMainActivity)
                                resultHandler.onFailure("failed", "doubleFailed")
                            } else {

                                // Gson maps the JSON onto OrganisationBavariaDetailsModel.
                                // Malformed JSON throws JsonSyntaxException, which the catch below
                                // turns into the retry dialog.
                                val service: OrganisationBavariaDetailsModel? = gson.fromJson(
                                    data,
                                    OrganisationBavariaDetailsModel::class.java
                                )
                                if (service != null) {
                                    Timber.logMessage(
                                        "TimberOut",
                                        service.singleItem.bezeichnung.toString()
                                    )
                                    Timber.logMessage(
                                        "TimberShort",
                                        service.singleItem.kurz.toString()
                                    )
                                    Timber.logMessage(
                                        "TimberEmail",
                                        service.singleItem.email.toString()
                                    )
                                    //this value for detail view
                                    organisationDetailsTopItem = service.singleItem
                                    // Rows are rebuilt from scratch. The shown list is cleared,
                                    // candidates are gathered in objectNew, and only candidates
                                    // that pass the copy filter further down go back into the
                                    // shown list.
                                    organisationBavariaBlockObjectModel.clear()
                                    // The response's JS and CSS are passed to every opening-hours
                                    // HTML built for the address rows.
                                    val dataJS = service.singleItem.js
                                    val dataCSS = service.singleItem.css

                                    val objectNew: MutableList<OrganisationBavariaBlockObjectModel> =
                                        ArrayList()

                                    //bezeichnung
                                    objectNew.add(
                                        OrganisationBavariaBlockObjectModel(
                                            service.singleItem.bezeichnung,
                                            service.singleItem.kurz, TYPE_TOP_HEADER
                                        ).also {
                                            // Top header row: the name as title, the short name as
                                            // description, plus the e-mail for its button. It is
                                            // always the first candidate, so after filtering it is
                                            // row 0 whenever it survives.
                                            it.topEmailButtonText = service.singleItem.email
                                        }
                                    )

                                    // A divider row is added unless the name and short name are
                                    // both empty. Its description "line" is non-empty, so it
                                    // always survives the copy filter.
                                    if (service.singleItem.bezeichnung == ""
                                        && service.singleItem.kurz == ""
                                    ) {
                                    } else {
                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                "footer",
                                                "line", TYPE_FOOTER_LINE
                                            )
                                        )
                                    }

                                    //check gebaude obj
                                    if (service.singleItem.gebaeudeEntity.size == 0
                                    ) {
                                        // Address section: a header row, then one row per building
                                        // with a non-empty name. Unnamed buildings are skipped, so
                                        // the section can end up with only its header.
                                        Timber.logMessage("TimberOut", "gebaeudeEntity Zero")
                                    } else {
                                        Timber.logMessage("TimberOut", "gebaeudeEntityObjectFound")
                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                mainConfig.titleAddress, "details",
                                                TYPE_HEADER_TITLE
                                            )
                                        )
                                        // Buildings are processed in response order, so the rows
                                        // appear in the same order as the JSON array.
                                        for (gebaeudeMain in service.singleItem.gebaeudeEntity) {
                                            if (gebaeudeMain.bezeichnung == "") {
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "TYPE_ADDRESSESEmptyyyyyyyy"
                                                )
                                            } else {
                                                //add
                                                val streetAddress = gebaeudeMain.strasse
                                                val zipCodeAddress = gebaeudeMain.plz
                                                val cityAddress = gebaeudeMain.ort
                                                // The building name is both title and description,
                                                // so the row passes the copy filter whenever the
                                                // name is non-empty.
                                                val addressRow = OrganisationBavariaBlockObjectModel(
                                                    gebaeudeMain.bezeichnung,
                                                    gebaeudeMain.bezeichnung,
                                                    TYPE_ADDRESSES
                                                )

                                                // When street, postcode and city are all empty, the
                                                // address text is blank and telephone and fax stay
                                                // unset. Otherwise the text is street, newline,
                                                // postcode, space, city; for example, street S,
                                                // postcode P and city C give "S\nP C".
                                                if (streetAddress.isEmpty() && zipCodeAddress.isEmpty() && cityAddress.isEmpty()) {
                                                    Timber.logMessage(
                                                        "addresses",
                                                        "All Text Address param are Empty"
                                                    )
                                                    addressRow.apply {
                                                        completeAddress = ""
                                                    }
                                                } else {
                                                    addressRow.apply {
                                                        completeAddress = streetAddress + "\n" +
                                                                zipCodeAddress + " " + cityAddress
                                                        addressArrayTelephone =
                                                            gebaeudeMain.telefon
                                                        addressArrayFax = gebaeudeMain.fax
                                                    }
                                                }

                                                addressRow.apply {
                                                    // The opening-hours web view is flagged hidden
                                                    // exactly when the hours text is empty. The HTML is
                                                    // still prepared from the JS, CSS and hours in both
                                                    // cases.
                                                    addressArrayWebViewHidden = if (
                                                        gebaeudeMain.oeffnungszeiten.isEmpty()
                                                    ) true else false

                                                    addressArrayOpeningTimes = config.prepareHTMLContent(
                                                        dataJS, dataCSS,
                                                        gebaeudeMain.oeffnungszeiten
                                                    )
                                                }
                                                objectNew.add(addressRow)
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "TYPE_ADDRESSESAdded"
                                                )
                                            }
                                        }
                                    }

                                    //check parent obj
                                    if (service.singleItem.parent == null) {
                                        // Parent section: a header row, then one row whose title
                                        // is the parent's name and whose description is its url.
                                        // If the url is empty, the copy filter drops the parent
                                        // row while the "details" header stays.
                                        Timber.logMessage("TimberOut", "parentObject Zeroeed")
                                    } else {
                                        Timber.logMessage("TimberOut", "parentObjecttrerrerrr")

                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                mainConfig.secTitleParentOrganisation, "details",
                                                TYPE_HEADER_TITLE
                                            )
                                        )

                                        val parentItem = service.singleItem.parent

                                        // This branch runs only after parent was checked non-null,
                                        // so the !! here finds a value.
                                        val parentRow = OrganisationBavariaBlockObjectModel(
                                            parentItem!!.bezeichnung, parentItem.url,
                                            TYPE_PARENT
                                        )

                                        if (parentItem.parentGebaeudeList.isEmpty()) {
                                            Timber.logMessage(
                                                "parentGebaeudeList",
                                                "parentGebaeudeList Zeroeed"
                                            )
                                        } else {

                                            // Up to six parent buildings are copied by index into
                                            // parentAddressOne through parentAddressSix, and
                                            // entries past the sixth are ignored. Each text is
                                            // name, space, newline, street, newline, postcode,
                                            // space, city; for example, name B, street S, postcode
                                            // P and city C give "B \nS\nP C".
                                            val buildings: List<ParentBavariaGebaeudeEntity> =
                                                parentItem.parentGebaeudeList
                                            // Each size check guards its index, so a list of two
                                            // fills only One and Two and logs the rest as absent.
                                            // The null checks cover null elements that Gson can
                                            // place in a list for JSON null entries.
                                            if (buildings.size > 0) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[0]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "oneCrash")
                                                } else {
                                                    parentRow.parentAddressOne =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "notExist")
                                            }

                                            if (buildings.size > 1) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[1]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "TwoCrash")
                                                } else {
                                                    parentRow.parentAddressTwo =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "TwoExist")
                                            }

                                            if (buildings.size > 2) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[2]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "ThreeCrash")
                                                } else {
                                                    parentRow.parentAddressThree =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "ThreeExist")
                                            }

                                            if (buildings.size > 3) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[3]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "FourCrash")
                                                } else {
                                                    parentRow.parentAddressFour =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "FourExist")
                                            }

                                            if (buildings.size > 4) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[4]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "FiveCrash")
                                                } else {
                                                    parentRow.parentAddressFive =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "FiveExist")
                                            }

                                            if (buildings.size > 5) {
                                                val building: ParentBavariaGebaeudeEntity? =
                                                    buildings[5]
                                                if (building == null) {
                                                    Timber.logMessage("OrganiAddress", "SixCrash")
                                                } else {
                                                    parentRow.parentAddressSix =
                                                        building.bezeichnung + " \n" +
                                                                building.strasse + "\n" + building.plz + " " + building.ort
                                                }

                                            } else {
                                                Timber.logMessage("OrganiAddress", "SixExist")
                                            }
                                            Timber.logMessage("ParentAddresses", "itemParentPrepareItemseeee")
                                        }

                                        // The parent row is added after its building texts are
                                        // attached, so the adapter receives it complete.
                                        objectNew.add(parentRow)
                                    }

                                    //check children obj
                                    if (service.singleItem.childrenEntity.size == 0) {
                                        // Children section: a header row, then one row per child
                                        // with a non-empty name. The child's url becomes the
                                        // description and is used as the next fetch URL when the
                                        // row is tapped.
                                        Timber.logMessage("TimberOut", "childrenEntityObject Zero")
                                    } else {
                                        Timber.logMessage("TimberOut", "childrenEntityObjectrerrerrr")
                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                mainConfig.secTitleChildrenOrganisation, "details",
                                                TYPE_HEADER_TITLE
                                            )
                                        )

                                        for (childrenMain in service.singleItem.childrenEntity) {
                                            if (childrenMain.bezeichnung != "") {
                                                val childRow = OrganisationBavariaBlockObjectModel(
                                                    childrenMain.bezeichnung, childrenMain.url,
                                                    TYPE_CHILDREN
                                                )

                                                // A child without buildings is still added; its
                                                // address fields simply stay unset.
                                                if (childrenMain.childGebaeudeList.isEmpty()) {
                                                    Timber.logMessage(
                                                        "childGebaeudeList",
                                                        "childGebaeudeList Zeroeed"
                                                    )
                                                } else {

                                                    // The same index-by-index copying as for the parent,
                                                    // filling childAddressOne through childAddressSix
                                                    // from at most six child buildings.
                                                    val buildings: List<ParentBavariaGebaeudeEntity> =
                                                        childrenMain.childGebaeudeList
                                                    if (buildings.size > 0) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[0]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "oneCrash")
                                                        } else {
                                                            childRow.childAddressOne =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "notExist")
                                                    }

                                                    if (buildings.size > 1) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[1]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "TwoCrash")
                                                        } else {
                                                            childRow.childAddressTwo =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "TwoExist")
                                                    }

                                                    if (buildings.size > 2) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[2]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "ThreeCrash")
                                                        } else {
                                                            childRow.childAddressThree =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "ThreeExist")
                                                    }

                                                    if (buildings.size > 3) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[3]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "FourCrash")
                                                        } else {
                                                            childRow.childAddressFour =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "FourExist")
                                                    }

                                                    if (buildings.size > 4) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[4]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "FiveCrash")
                                                        } else {
                                                            childRow.childAddressFive =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "FiveExist")
                                                    }

                                                    if (buildings.size > 5) {
                                                        val building: ParentBavariaGebaeudeEntity? =
                                                            buildings[5]
                                                        if (building == null) {
                                                            Timber.logMessage("OrganiAddress", "SixCrash")
                                                        } else {
                                                            childRow.childAddressSix =
                                                                building.bezeichnung + " \n" +
                                                                        building.strasse + "\n" + building.plz + " " + building.ort
                                                        }

                                                    } else {
                                                        Timber.logMessage("OrganiAddress", "SixExist")
                                                    }

                                                    Timber.logMessage("ChildAddresses", "itemParentPrepareItemseeee")
                                                }

                                                // Only named children are added; unnamed ones are
                                                // logged and skipped.
                                                objectNew.add(childRow)
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "childrenObjectBlockObjectModelItemseeee"
                                                )
                                            } else {
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "childrenObjectBlockObjectEmptyyyyyyyy"
                                                )
                                            }

                                        }
                                    }

                                    //check leistungen services obj
                                    if (service.singleItem.leistungenEntity.size == 0
                                    ) {
                                        // Services section: a header row, then one row per named
                                        // service with its url as description.
                                        // servicesOnlineProcess is always set to false for these
                                        // rows.
                                        Timber.logMessage("TimberOut", "leistungServiceObject Zero")
                                    } else {
                                        Timber.logMessage(
                                            "TimberOut",
                                            "leistungServiceObjectrerrerrr"
                                        )
                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                mainConfig.secTitleServices, "details",
                                                TYPE_HEADER_TITLE
                                            )
                                        )

                                        for (servicesMain in service.singleItem.leistungenEntity) {
                                            if (servicesMain.bezeichnung == "") {
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "servicesObjectBlockObjectEmptyyyyyyyy"
                                                )
                                            } else {
                                                val serviceRow = OrganisationBavariaBlockObjectModel(
                                                    servicesMain.bezeichnung, servicesMain.url,
                                                    TYPE_SERVICES
                                                )
                                                serviceRow.apply {
                                                    servicesOnlineProcess = false
                                                }

                                                objectNew.add(serviceRow)
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "servicesObjectBlockObjectModelItemseeee"
                                                )
                                            }
                                        }
                                    }

                                    //check kontaktPerson obj
                                    if (service.singleItem.kontaktpersonenEntity.size == 0
                                    ) {
                                        // Contact section: a header row, then one row per contact
                                        // with a first or last name. The salutation becomes the
                                        // title and the url the description.
                                        Timber.logMessage("TimberOut", "kontaktObject Zero")
                                    } else {
                                        Timber.logMessage("TimberOut", "kontaktObjectrerrerrr")

                                        objectNew.add(
                                            OrganisationBavariaBlockObjectModel(
                                                mainConfig.secTitleContactPersonOrganis, "details",
                                                TYPE_HEADER_TITLE
                                            )
                                        )

                                        for (kontaktMain in service.singleItem.kontaktpersonenEntity) {

                                            val contactRow = OrganisationBavariaBlockObjectModel(
                                                kontaktMain.anrede, kontaktMain.url,
                                                TYPE_CONTACT_PERSON
                                            )

                                            // The contact's fields are read into locals before
                                            // they are combined into the display name, function,
                                            // gender and image URL on the row.
                                            val objectImage = kontaktMain.bild
                                            val objectTitel = kontaktMain.titel
                                            val objectVorname = kontaktMain.vorname
                                            val objectNachname = kontaktMain.nachname
                                            val objectFunction = kontaktMain.funktion
                                            val objectGeschlecht = kontaktMain.geschlecht

                                            contactRow.apply {
                                                // The display name depends on which of last name L,
                                                // first name F and title T are set. All three give
                                                // "L, F (T)"; L and T give "L (T)"; L and F give "L,
                                                // F". Any other combination falls back to last name,
                                                // space, first name, without the title.
                                                if (objectNachname.isNotEmpty() && objectVorname.isNotEmpty() && objectTitel.isNotEmpty()
                                                ) {
                                                    contactFullName =
                                                        objectNachname + ", " + objectVorname + " (" + objectTitel + ")"
                                                } else if (objectNachname.isNotEmpty() && objectVorname.isEmpty() && objectTitel.isNotEmpty()
                                                ) {
                                                    contactFullName =
                                                        objectNachname + " (" + objectTitel + ")"
                                                } else if (objectNachname.isNotEmpty() && objectVorname.isNotEmpty() && objectTitel.isEmpty()
                                                ) {
                                                    contactFullName = objectNachname + ", " + objectVorname
                                                } else {
                                                    contactFullName = objectNachname + " " + objectVorname
                                                }

                                                // An empty function is stored as an empty string, so
                                                // the row model never carries a null function.
                                                if (objectFunction.isNotEmpty()) {
                                                    contactFunction = objectFunction
                                                } else {
                                                    contactFunction = ""
                                                }

                                                // Gender and image URL are copied as received, with
                                                // no check.
                                                contactGender = objectGeschlecht
                                                contactProfileImageUrl = objectImage
                                            }

                                            // A contact with neither a first nor a last name is
                                            // built but never added, so the contact header can
                                            // stand without rows.
                                            if (objectVorname.isEmpty() && objectNachname.isEmpty()) {
                                                Timber.logMessage(
                                                    "Employee",
                                                    "BothNamesAreEmpty."
                                                )
                                            } else {
                                                objectNew.add(contactRow)
                                                Timber.logMessage(
                                                    "TimberOut",
                                                    "contactObjectBlockObjectModelItemseeee"
                                                )

                                            }
                                        }

                                    }

                                    // Copy List
                                    for (i in objectNew) {
                                        //first add top node because it has to in very top
                                        if (i.titleText != "" && i.descriptionText == ""
                                            && i.viewType == TYPE_TOP_HEADER
                                        ) {
                                            // Copy filter. A top header with a name but no short
                                            // name is kept by the first branch; any row with a
                                            // non-empty description is kept by the second. For
                                            // example, a parent row whose url is "" is dropped,
                                            // while the section headers, which carry "details",
                                            // are kept.
                                            organisationBavariaBlockObjectModel.add(i)
                                            Timber.logMessage(
                                                "TimberOut",
                                                "corganiCollapesBHeaderEmptyadded:  " + i.viewType
                                            )
                                        } else if (i.descriptionText != "") {
                                            organisationBavariaBlockObjectModel.add(i)
                                            Timber.logMessage(
                                                "TimberOut",
                                                "corganiCollapesBlockObjectModelItemseeee: " + i.viewType
                                            )
                                        } else {
                                            // Rows that fail both tests are only logged and do not
                                            // appear in the list.
                                            Timber.logMessage("TimberOut", "exceptions")
                                        }

                                    }

                                    if (organisationBavariaBlockObjectModel.stream()
                                            .anyMatch { p: OrganisationBavariaBlockObjectModel -> p.titleText == "" && p
                                                    .descriptionText == ""
                                            }
                                    ) {
                                        Timber.logMessage(
                                            "anyMatchFound",
                                            " ${organisationBavariaBlockObjectModel.size.toString()}"
                                        )

                                    } else {
                                        organisationBavariaBlockObjectModel.removeIf { p: OrganisationBavariaBlockObjectModel -> p.titleText == "" && (p.descriptionText == "") }
                                        Timber.logMessage(
                                            "anyMatchNotFound",
                                            " ${organisationBavariaBlockObjectModel.size.toString()}"
                                        )
                                    }

                                    // The final row count is logged after filtering, which is the
                                    // number of rows the adapter will show.
                                    Timber.logMessage(
                                        "organisationCollapesBlockObjectModel.size after",
                                        " ${organisationBavariaBlockObjectModel.size.toString()}"
                                    )

                                } else {
                                    // A null parse result returns without calling the handler or
                                    // building an adapter.
                                    return
                                }

                                // The handler is told of success before the UI update is posted;
                                // its onSuccess here only logs the argument.
                                resultHandler.onSuccess("alphabetA.url")
                                runOnUiThread {
                                    (organisationDetailsRecyclerView.itemAnimator as SimpleItemAnimator)
                                        .setSupportsChangeAnimations(false)
                                    // Which adapter constructor is used depends on
                                    // dashboardItem.microsite. Microsite dashboards also pass the
                                    // microsite and sub-item extras, while others pass only the
                                    // dashboard item. Both share the same row list and this
                                    // activity.
                                    if (dashboardItem!!.microsite) adapter =
                                        OrganisationBavariaDetailsListAdapter(
                                            organisationDetailsRecyclerView, this@OrganisationBavariaDetailsMainActivity,
                                            organisationBavariaBlockObjectModel, dashboardItem,
                                            dashboardMicrositeItem, dashboardSubSingleItem
                                        ) else adapter = OrganisationBavariaDetailsListAdapter(
                                        organisationDetailsRecyclerView,
                                        this@OrganisationBavariaDetailsMainActivity,
                                        organisationBavariaBlockObjectModel,
                                        dashboardItem!!
                                    )

                                    // Registers this activity for taps on buttons inside rows,
                                    // which are handled in onItemClickDash.
                                    adapter.setClickItem(this@OrganisationBavariaDetailsMainActivity)

                                    // The adapter is attached each time a response succeeds,
                                    // replacing any previous one.
                                    organisationDetailsRecyclerView.setAdapter(adapter)
                                    // An empty organisation name shows the empty-state text over
                                    // the list. Pull-to-refresh stays off either way.
                                    if (service.singleItem.bezeichnung.isEmpty()) {
                                        findViewById<SwipeRefreshLayout>(R.id.organisation_bavaria_details_swipeContainer).isEnabled =
                                            false
                                        noItemsFetchedTextView.visibility = View.VISIBLE
                                    } else {
                                        findViewById<SwipeRefreshLayout>(R.id.organisation_bavaria_details_swipeContainer).isEnabled =
                                            false
                                        noItemsFetchedTextView.visibility = View.GONE
                                    }

                                    // This Handler is created on the UI thread, so it posts to the
                                    // main looper. The spinner keeps covering the list for 1300 ms
                                    // after the adapter is set; then the list becomes fully opaque
                                    // and the spinner is removed.
                                    val handler = Handler()
                                    handler.postDelayed(Runnable {
                                        // This code already runs on the UI thread, so
                                        // runOnUiThread runs the block right away.
                                        runOnUiThread {
                                            swipeToRefreshLayout.alpha = 1.0F
                                            hud?.dismiss()
                                        }
                                    }, 1300)
                                }
                            }

                        } catch (e: JsonSyntaxException) {
                            // Malformed JSON shows the retry dialog without calling the handler.
                            // The spinner is dismissed only when the user answers the dialog.
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            // Handle JSON parsing exception
                            e.printStackTrace()

                        } catch (e: IllegalStateException) {
                            // An IllegalStateException reports failure, which dismisses the
                            // spinner, and also shows the dialog.
                            resultHandler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Failure at the network level, such as a timeout or no connection, only shows the
            // dialog. Its buttons dismiss the spinner; the request is not repeated.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()

            }
        })
    }

    /**
     * Builds a two-button alert whose title, message and button texts come from MainConfig.
     */
    private fun showInternetErrorDialog() {
        val dialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        try {
            // show() is wrapped in a try block so that an error while attaching the fragment, such
            // as after the activity state has been saved, is logged instead of thrown.
            dialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }

        // Both buttons do the same thing: they dismiss the spinner on the UI thread. Neither
        // repeats the request, so the list stays empty until the screen is opened again.
        dialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
     * Taps on buttons inside rows arrive with a tag in title and a value in details. Only
     * EMPLOYEE_EMAIL acts, passing details to the e-mail composer as the address; phone and
     * contact taps are only logged.
     */
    override fun onItemClickDash(position: Int, title: String, details: String) {
        if (title.equals("EMPLOYEE_EMAIL")) {
            Timber.logMessage("emailBtnLinearLayout", "tapped $details")
            emailHelper.emailOpenInDefault(this, details)
        } else if (title.equals("EMPLOYEE_PHONE")) {
            Timber.logMessage("phoneBtnLinearLayout", "tapped")
        } else if (title.equals("EMPLOYEE_CONTACT")) {
            Timber.logMessage("contactApplayout", "tapped")
        }
    }


    /**
     * Holds a constant whose value equals its own name, available for use as an intent extra key.
     */
    companion object {

        const val EMPLOYEE_FETCH_URL = "EMPLOYEE_FETCH_URL"
    }
}
