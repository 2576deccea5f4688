/*
 * Shows the detail page of one public service record that is fetched as JSON from a URL passed in
 * the launching Intent. onCreate reads the Intent extras, places the background image and colours,
 * shows a spinner and starts jsonServiceDetails. jsonServiceDetails runs on an OkHttp worker
 * thread and turns the record into a flat list of ServicesBavariaCollapseBlockObjectModel rows,
 * each tagged with a TYPE_* code. It drops rows without content and hands the list to
 * ServiceBavarianDetailsListAdapter on the UI thread. The click listener set up in initView reads
 * that same list by position: depending on the row's code it opens a URL in the browser or starts
 * a related service, life-situation, employee or organisation screen, passing the dashboard extras
 * along. Load failures show an alert whose buttons dismiss the spinner, and phone taps reported by
 * the adapter open the dialer.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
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

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.adapter.ServiceBavarianDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.AddressEmployeesBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.DateienEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.FormulareEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.KonktaktpersonenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.LebenslagenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.LeistungLinkEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.LeistungenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.OrganisationsEmployeesBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ProzesseEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.RechtsvorschriftenArray
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ServicesBavariaCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ServicesBavariaDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ZustaendigkeitEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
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
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements IClickItemListen so the adapter can report taps on controls inside a row, such as a
 * phone button, through onItemClickDash. Taps on a whole row arrive instead through the touch
 * listener that initView adds to the RecyclerView.
 */
class ServicesBavariaDetailsMainActivity : BaseActivityOrientation(), IClickItemListen {
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var serviceDetailsRecyclerView: RecyclerView
    /**
     * Built anew on the UI thread after each successful parse. It is given
     * serviceCollapseBlockObjectModel itself rather than a copy made here, so adapter positions
     * and the click listener's list lookups refer to the same rows. Being lateinit, it must not be
     * read before the first response has been processed.
     */
    lateinit var adapter: ServiceBavarianDetailsListAdapter
    /**
     * Row type codes stored in each row's viewType; the click listener compares against them to
     * pick an action. TYPE_TOP_HEADER has a private setter, so code outside this class can read it
     * but not change it. The parser tags both the title row and the responsible-authority block
     * with TYPE_TOP_HEADER (0).
     */
    var TYPE_TOP_HEADER: Int = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_REQUIRED_DOCUMENTS = 4
    val TYPE_LEGAL_BASIS = 5
    val TYPE_PROCESS = 6
    val TYPE_FORMULA = 7
    val TYPE_SUPPLEMENTARY_FORMS = 8
    val TYPE_FURTHER_LINKS = 9
    val TYPE_RESPONSIBILITY = 10
    val TYPE_RELATED_TOPICS = 11
    val TYPE_RELATED_LIFE_SITUATIONS = 12
    val TYPE_CONTACT_PERSON = 13
    val TYPE_ORGANISATION = 14
    val TYPE_RESPONSIBLE_AUTHORITY = 15
    /**
     * The rows the screen shows. onResponse clears and refills it on the OkHttp thread, then
     * passes it to the adapter on the UI thread. The click listener indexes into it with the
     * adapter position, so its order must match what the adapter displays.
     */
    private var serviceCollapseBlockObjectModel: MutableList<ServicesBavariaCollapseBlockObjectModel> = mutableListOf()
    /**
     * Toolbar title. It comes from the NAVIGATION_TITLE extra and falls back to the dashboard
     * item's navTitle when that extra is absent.
     */
    private var navigationTitle: String? = ""
    /**
     * Dashboard entry that opened this screen. Each launch from a row casts it to a non-null
     * Serializable, and the adapter setup reads its microsite flag with !!, so these paths need
     * the DASHBOARD_ITEM extra to have been supplied.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * Optional sub-module entry; it is forwarded to the next screen only when it is present.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Optional microsite layout. When present, it supplies the background image, its size and
     * margins, and the page background colour in place of the GlobalApplication defaults.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Set from GlobalApplication.servicesBavariaTintColor when a dashboard item was passed in.
     */
    private var tintColorHex: String? = ""
    private lateinit var noItemsFetchedTextView: TextView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Spinner overlay shown in onCreate. It is dismissed on handler failure, from either button of
     * the error dialog, or 2600 ms after a successful load has been shown.
     */
    private var hud: KProgressHUD? = null
    lateinit var backgroundImageView: ImageView
    /**
     * Detail URL from the SERVICES_SINGLE_ITEM_URL extra. A missing extra is stored as "", which
     * the guard in onCreate treats as not fetchable.
     */
    private var fetchUrlIndex: String? = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * One client per activity instance: 10 s to connect, 10 s to write, 30 s to read, and one
     * silent retry on connection failure. The interceptor sets X-App-Version on each request made
     * through this client.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder: Request.Builder = original.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
            val request: Request = requestBuilder.build()
            // header() in the interceptor replaces any existing value, so the X-App-Version that
            // jsonServiceDetails also adds is sent once rather than twice.
            chain.proceed(request)
        }
        .build()

    /**
     * The lint check is suppressed because the swipe container ID is looked up with findViewById
     * more than once. The order of steps matters here. Extras and the background must be set
     * first, because initView reads navigationTitle and dashboardMicrositeItem. The spinner is
     * shown before the views are set up, and the fetch is started last, so its callbacks find
     * every view already assigned.
     */
    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.services_bavaria_details_main_activity)

        val extras = intent.extras
        // The cast to String? yields null when the extra is absent; the else branch below turns
        // that into "" so the later !! accesses cannot hit null.
        fetchUrlIndex = extras?.get("SERVICES_SINGLE_ITEM_URL") as String?

        if (fetchUrlIndex != null) {
            Timber.logMessage("fetchUrlIndexdf", "${fetchUrlIndex} ${this::class.java.name}")
        } else {
            Timber.logMessage("fetchUrlIndex", "null ${this::class.java.name}")
            fetchUrlIndex = ""
        }

        val extrasDashboard = intent.extras
        // Read separately from the other extras because it decides the tint value; the title
        // fallback and row navigation also depend on it.
        dashboardItem = extrasDashboard?.get("DASHBOARD_ITEM") as DashboardEntity?
        if (dashboardItem != null) {
            Timber.logMessage("dashboardItem", "${dashboardItem!!.navTitle} ${this::class.java.name}")
            // Copies the shared services tint into the local hex field. The same global is used to
            // tint the navigation icon and is passed on to other modules when a row opens their
            // screen.
            val dashLineBgColor = GlobalApplication.servicesBavariaTintColor
            tintColorHex = dashLineBgColor
        } else {
            Timber.logMessage("dashboardItem", "null ${this::class.java.name}")
        }
        // Looked up before the branch below, because both the microsite and the default path
        // resize and reposition this view.
        backgroundImageView = findViewById(R.id.services_bavaria_details_activity_background_imageView)

        val extrasDashboardSubSingle = intent.extras
        dashboardSubSingleItem = extrasDashboardSubSingle?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
        if (dashboardSubSingleItem != null) {
                Timber.logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem!!.navTitle} ${this::class.java.name}")
            } else {
                Timber.logMessage("dashboardItem", "null ${this::class.java.name}")
            }

        val extrasDashboardMicrosite = intent.extras
        // The presence of this extra selects which set of layout values is used for the background
        // image, and in initView for the background colour.
        dashboardMicrositeItem = extrasDashboardMicrosite?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?

        if (dashboardMicrositeItem != null){
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "")
            Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem!!.title}${this::class.java.name}")
            // Resolves the drawable by the name stored in the microsite item. An unknown name
            // falls back to R.drawable.dummy_empty instead of failing.
            val resId: Int = getIdFromRes("drawable", this@ServicesBavariaDetailsMainActivity, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val drawableRes = resources.getDrawable(resId)
            backgroundImageView.setImageDrawable(drawableRes)
            backgroundImageView.requestLayout()
            val marginLayoutParams = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            // Width and height come from the microsite item converted with toInt and are applied
            // in pixels through the view's MarginLayoutParams. Writing the params back to the view
            // on the next line makes them take effect.
            marginLayoutParams.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            marginLayoutParams.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = marginLayoutParams
            backgroundImageView.requestLayout()

            val backgroundImageHolder = findViewById<ConstraintLayout>(R.id.services_bavaria_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            // clone copies the holder's current constraints so that only the image's END and
            // BOTTOM links change. The margins come from the microsite item, and applyTo then
            // writes the edited set back to the holder.
            constraintSet.clone(backgroundImageHolder)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt()
            )
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            constraintSet.applyTo(backgroundImageHolder)
            backgroundImageHolder.requestLayout()
        } else {
            Timber.logMessage("IAmNULLMicrosite", "${this::class.java.name}")
            // Default path when no microsite item was passed: the same steps as above, fed from
            // the GlobalApplication layout values.
            val resId: Int = getIdFromRes("drawable", this@ServicesBavariaDetailsMainActivity, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawableRes = resources.getDrawable(resId)
            backgroundImageView.setImageDrawable(drawableRes)
            backgroundImageView.requestLayout()
            val marginLayoutParams = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            marginLayoutParams.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = marginLayoutParams
            backgroundImageView.requestLayout()

            val backgroundImageHolder = findViewById<ConstraintLayout>(R.id.services_bavaria_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(backgroundImageHolder)
            // Pins the image to the parent's end edge and then to its bottom edge, using the
            // global right and bottom margins.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            constraintSet.applyTo(backgroundImageHolder)
            backgroundImageHolder.requestLayout()
        }


        val extrasTitle = intent.extras
        // A title extra, when supplied, takes priority over the dashboard item's navTitle.
        navigationTitle = extrasTitle?.get(NAVIGATION_TITLE) as String?

        if (navigationTitle == null) {
            // Fallback for launches without a title. In that case the caller must also supply
            // DASHBOARD_ITEM, because it is read with !!.
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("navigationTitle is null", "${this::class.java.name}")
        }

        Timber.logMessage("fetchUrl", "${fetchUrlIndex}")
        // Shows the spinner first so it covers the screen while initView wires up the views and
        // the request runs.
        progressLoadingView()
        initView()
        swipeToRefreshLayout = findViewById(R.id.services_bavaria_details_swipeContainer)
        // Pull-to-refresh is switched off and given an empty listener. The container starts fully
        // transparent and is made visible 2600 ms after the adapter is set.
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener { }
        swipeToRefreshLayout.alpha = 0.0f

        if (fetchUrlIndex!!.isNotEmpty() && !fetchUrlIndex!!.contains(" ")) {
            // On success the handler just logs, because jsonServiceDetails builds the list and
            // closes the spinner itself. The failure callback dismisses the spinner when the
            // server sends an HTML page or the JSON has the wrong shape.
            jsonServiceDetails(fetchUrlIndex!!, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Timber.logMessage("onSuccesserw", "${data}")
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Timber.logMessage("onFailure", "${message}")
                    hud?.dismiss()
                }
            })

        } else {
            Timber.logMessage("fetchUrlIndexIsNotGood", "${fetchUrlIndex}")
            // Shows the same alert as a network failure and closes the spinner at once, since no
            // request will report back.
            showInternetErrorDialog()
            hud?.dismiss()
        }
    }

    /**
     * Looks up a resource ID by name and type in this app's package. It returns
     * R.drawable.dummy_empty when the lookup yields 0 or throws a RuntimeException, so callers
     * always get a drawable ID they can load.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            // getIdentifier returns 0 when no resource with that name and type exists; that value
            // is never passed on to getDrawable.
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                return R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", "${e.printStackTrace()}")
        }
        return R.drawable.dummy_empty
    }

    /**
     * Binds the toolbar, list and empty-state views and sets up the list's layout, dividers and
     * colours. It also installs the row click routing. It reads dashboardMicrositeItem and
     * navigationTitle, so onCreate calls it after both are set.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.services_bavaria_details_toolbar)
        serviceDetailsRecyclerView = findViewById(R.id.services_bavaria_details_RecyclerView)
        noItemsFetchedTextView = findViewById(R.id.services_bavaria_details_no_data_item_textView)
        // Uses the custom layout manager from the news module for this vertical list.
        serviceDetailsRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        val divider = ContextCompat.getDrawable(this, android.R.color.transparent)
        mainCoordinatorLayout = findViewById(R.id.services_bavaria_details_activity_coordinatorLayout)
        if (dashboardMicrositeItem != null) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
            // microsite item and the global layout setting must hold a colour such as "#RRGGBB".
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            // A transparent drawable, so the coordinator's background colour shows through the
            // list.
            serviceDetailsRecyclerView.background = divider
        } else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            serviceDetailsRecyclerView.background = divider
            Timber.logMessage("microsite is null", " ${this::class.java.name}")
        }
        Timber.logMessage("microNavTitl", "micrositenavigationTitle:$navigationTitle")



        // Draws R.drawable.item_divider_shape between rows. The !! means that resource must exist.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        dividerItemDecoration.setDrawable(drawable!!)
        serviceDetailsRecyclerView.addItemDecoration(dividerItemDecoration)
        (serviceDetailsRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // setHasFixedSize tells the RecyclerView that adapter content changes do not change its
        // own size, so it can skip a full layout pass on item updates.
        serviceDetailsRecyclerView.setHasFixedSize(true)
        serviceDetailsRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen row views before recycling them. Scrolling back then avoids
        // rebinding the HTML-bearing rows.
        serviceDetailsRecyclerView.setItemViewCacheSize(50)
        // Hidden by default; shown only when the loaded record has an empty bezeichnung.
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.services_bavaria_details_swipeContainer).isEnabled = false
        // Makes the toolbar the action bar so the up arrow and title below apply to it.
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        // Pressing the toolbar's navigation arrow behaves like the back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val bar = supportActionBar
        if (bar != null) {
            setSupportActionBar(toolbar)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setDisplayShowHomeEnabled(true)
            // Title and subtitle are black whatever the tint colour; only the navigation icon
            // takes the tint.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            bar.setTitle(navigationTitle)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val navIcon = toolbar.navigationIcon
        // SRC_ATOP paints the tint colour over the icon's opaque pixels and keeps its shape.
        // parseColor needs GlobalApplication.servicesBavariaTintColor to be a valid colour string.
        navIcon?.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
        // Row taps are detected by a touch listener on the RecyclerView rather than by the
        // adapter. The position it reports is used directly as an index into
        // serviceCollapseBlockObjectModel.
        serviceDetailsRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, serviceDetailsRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    Timber.logMessage("toast reform", "$position. item clicked. ${this::class.java.name}")

                    // Valid because the adapter was given this same list object. For example,
                    // position 3 is the fourth row that survived the filter in onResponse.
                    val displayObject: ServicesBavariaCollapseBlockObjectModel = serviceCollapseBlockObjectModel[position]

                    Timber.logMessage("TimberOut", "Number too lowwdqw" + displayObject.titleText + " , " + displayObject.viewType)
                    // Legal basis, forms, supplementary forms, processes, further links and
                    // responsibility rows hand their detailsUrl to
                    // BrowserExternalComposer.browserOpenInDefault. The !! requires those rows to
                    // carry a URL, which the parser copies from the record's url field.
                    if (displayObject.viewType == TYPE_LEGAL_BASIS) {
                        Timber.logMessage("TYPE_LEGAL_BASIS", " " + displayObject.detailsUrl)
                        BrowserExternalComposer().browserOpenInDefault(this@ServicesBavariaDetailsMainActivity, displayObject.detailsUrl!!)
                    } else if (displayObject.viewType == TYPE_FORMULA || displayObject.viewType == TYPE_SUPPLEMENTARY_FORMS) {
                        Timber.logMessage("TYPE_FORMULA", " " + displayObject.detailsUrl)
                        BrowserExternalComposer().browserOpenInDefault(this@ServicesBavariaDetailsMainActivity, displayObject.detailsUrl!!)
                    } else if (displayObject.viewType == TYPE_PROCESS) {
                        Timber.logMessage("TYPE_PROCESS", " " + displayObject.detailsUrl)
                        BrowserExternalComposer().browserOpenInDefault(this@ServicesBavariaDetailsMainActivity, displayObject.detailsUrl!!)
                    } else if (displayObject.viewType == TYPE_FURTHER_LINKS) {
                        Timber.logMessage("TYPE_FURTHER_LINKS", " " + displayObject.detailsUrl)
                        BrowserExternalComposer().browserOpenInDefault(this@ServicesBavariaDetailsMainActivity, displayObject.detailsUrl!!)
                    } else if (displayObject.viewType == TYPE_RESPONSIBILITY) {
                        Timber.logMessage("TYPE_RESPONSIBILITY", " " + displayObject.detailsUrl)
                        BrowserExternalComposer().browserOpenInDefault(this@ServicesBavariaDetailsMainActivity, displayObject.detailsUrl!!)
                    } else if (displayObject.viewType == TYPE_RELATED_TOPICS) {
                        Timber.logMessage("TYPE_RELATED_TOPICS", " " + displayObject.detailsUrl)
                        // Related-topic rows open another instance of this activity for the linked
                        // service. The chain is: the URL as SERVICES_SINGLE_ITEM_URL, the
                        // configured services title, then the dashboard, sub-module and microsite
                        // extras so the new screen looks the same.
                        val intent = Intent(this@ServicesBavariaDetailsMainActivity, ServicesBavariaDetailsMainActivity::class.java)
                        val urlEntity: String? = displayObject.detailsUrl?.toString()
                        intent.putExtra("SERVICES_SINGLE_ITEM_URL", urlEntity)
                        // The new screen gets the generic services title rather than the row's own
                        // title.
                        val navTitleEntity: String? = mainConfig.titleServices
                        intent.putExtra(NAVIGATION_TITLE, navTitleEntity)
                        GlobalApplication.servicesBavariaTintColor = GlobalApplication.servicesBavariaTintColor
                        if (dashboardSubSingleItem != null) {
                            val dashboardSubSingleEntity = dashboardSubSingleItem
                            // Forwarded only when present; the target screen accepts it as absent.
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleEntity as Serializable?)
                        }
                        val dashboardEntity = dashboardItem
                        // Cast to a non-null Serializable, so a null dashboardItem would throw
                        // here. The same applies to the other three launch branches.
                        intent.putExtra("DASHBOARD_ITEM", dashboardEntity as Serializable)
                        if (dashboardMicrositeItem != null) {
                            val micrositeEntity = dashboardMicrositeItem
                            intent.putExtra("DASHBOARD_MICROSITE_ITEM", micrositeEntity as Serializable?)
                        } else {
                            Timber.logMessage("microsite is null", " ${this::class.java.name}")
                        }
                        //Microsite - DashboardItem - DashboardSubItem

                        startActivity(intent)
                    } else if (displayObject.viewType == TYPE_RELATED_LIFE_SITUATIONS) {
                        Timber.logMessage("TYPE_RELATED_LIFE_SITUATIONS", " " + displayObject.detailsUrl)
                        // Life-situation rows open CircumstancesBavariaDetailsMainActivity. That
                        // module is given this module's tint through GlobalApplication before the
                        // launch, so its screen uses the same colour.
                        val intent = Intent(this@ServicesBavariaDetailsMainActivity, CircumstancesBavariaDetailsMainActivity::class.java)
                        val navTitleEntity: String? = mainConfig.titleCircumstances
                        intent.putExtra(NAVIGATION_TITLE, navTitleEntity)
                        GlobalApplication.circumstancesTintColor = GlobalApplication.servicesBavariaTintColor
                        // The URL extra is added only for a non-empty detailsUrl; without it the
                        // target screen receives no CIRCUMSTANCES_SINGLE_ITEM_URL.
                        if (displayObject.detailsUrl.isNotEmpty() && displayObject.detailsUrl != null) {
                            val urlEntity: String? = displayObject.detailsUrl?.toString()
                            intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", urlEntity)
                        }
                        if (dashboardSubSingleItem != null) {
                            val dashboardSubSingleEntity = dashboardSubSingleItem
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleEntity as Serializable?)
                        }
                        val dashboardEntity = dashboardItem
                        intent.putExtra("DASHBOARD_ITEM", dashboardEntity as Serializable)
                        if (dashboardMicrositeItem != null) {
                            val micrositeEntity = dashboardMicrositeItem
                            intent.putExtra("DASHBOARD_MICROSITE_ITEM", micrositeEntity as Serializable?)
                        } else {
                            Timber.logMessage("microsite is null", " ${this::class.java.name}")
                        }
                        startActivity(intent)
                    }

                    // A separate if rather than part of the chain above. Because each TYPE_* code
                    // differs, at most one branch in this listener runs for a given row.
                    if (displayObject.viewType == TYPE_CONTACT_PERSON){
                        Timber.logMessage("TYPE_CONTACT_PERSON", " " + displayObject.detailsUrl)
                        val intent = Intent(this@ServicesBavariaDetailsMainActivity, EmployeesBavariaDetailsMainActivity::class.java)
                        val navTitleEntity: String? = mainConfig.titleEmployees
                        intent.putExtra(NAVIGATION_TITLE, navTitleEntity)
                        // Sets the employees module's tint to the services tint before opening the
                        // contact's detail screen with EMPLOYEES_BAVARIA_SINGLE_ITEM_URL.
                        GlobalApplication.employeesBavariaTintColor = GlobalApplication.servicesBavariaTintColor
                        if (displayObject.detailsUrl.isNotEmpty() && displayObject.detailsUrl != null) {
                            val urlEntity: String? = displayObject.detailsUrl?.toString()
                            intent.putExtra("EMPLOYEES_BAVARIA_SINGLE_ITEM_URL", urlEntity)
                        }
                        if (dashboardSubSingleItem != null) {
                            val dashboardSubSingleEntity = dashboardSubSingleItem
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleEntity as Serializable?)
                        }
                        val dashboardEntity = dashboardItem
                        intent.putExtra("DASHBOARD_ITEM", dashboardEntity as Serializable)
                        if (dashboardMicrositeItem != null) {
                            val micrositeEntity = dashboardMicrositeItem
                            intent.putExtra("DASHBOARD_MICROSITE_ITEM", micrositeEntity as Serializable?)
                        } else {
                            Timber.logMessage("microsite is null", " ${this::class.java.name}")
                        }
                        startActivity(intent)
                    }

                    // Organisation rows open OrganisationBavariaDetailsMainActivity. Unlike the
                    // other branches, they also set GlobalApplication.organisationGlobalTitle and
                    // pass the URL under the ORGANISATION_FETCH_URL constant.
                    if (displayObject.viewType == TYPE_ORGANISATION){
                        Timber.logMessage("TYPE_ORGANISATION", " " + displayObject.detailsUrl)
                        val intent = Intent(this@ServicesBavariaDetailsMainActivity, OrganisationBavariaDetailsMainActivity::class.java)
                        val navTitleEntity: String? = mainConfig.titleOrganisations
                        intent.putExtra(NAVIGATION_TITLE, navTitleEntity)
                        GlobalApplication.organisationBavariaTintColor = GlobalApplication.servicesBavariaTintColor
                        GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                        if (displayObject.detailsUrl.isNotEmpty() && displayObject.detailsUrl != null) {
                            val urlEntity: String? = displayObject.detailsUrl?.toString()
                            intent.putExtra(ORGANISATION_FETCH_URL, urlEntity)
                        }

                        if (dashboardSubSingleItem != null) {
                            val dashboardSubSingleEntity = dashboardSubSingleItem
                            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleEntity as Serializable?)
                        }
                        val dashboardEntity = dashboardItem
                        intent.putExtra("DASHBOARD_ITEM", dashboardEntity as Serializable)
                        if (dashboardMicrositeItem != null) {
                            val micrositeEntity = dashboardMicrositeItem
                            intent.putExtra("DASHBOARD_MICROSITE_ITEM", micrositeEntity as Serializable?)
                        } else {
                            Timber.logMessage("microsite is null", " ${this::class.java.name}")
                        }
                        startActivity(intent)
                    }

                    // Only writes log lines keyed on the position; it does not change what the
                    // branches above did.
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

                // A long press only prints to standard output and starts no action.
                override fun onItemLongClick(view: View, position: Int) {
                    print("wvdveveerv")
                }
            })
        )
    }

    /**
     * Indeterminate spinner that dims the screen to 50%. Because it is cancellable, the user can
     * close it with back even if the request never finishes.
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
     * Fetches one service record and builds the row list from it. The body is parsed and the list
     * filled on OkHttp's worker thread; the views are touched only inside runOnUiThread. handler
     * hears of success after the list is built, and of failure for HTML responses and
     * IllegalStateException.
     */
    private fun jsonServiceDetails(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(detailsUrl)
            .build()
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread, not on the
        // main thread.
        client.newCall(request).enqueue(object : Callback {
            // Network errors and timeouts arrive here. handler is not called on this path; the
            // spinner closes when the user presses either button of the error dialog.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()

            }

            // The HTTP status code is not checked; whatever body arrives is routed by its first
            // character.
            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body into memory and can be called only once per
                // response.
                var responseString = response.body?.string()
                if (responseString != null) {
                    val gson = GsonBuilder().create()
                    if (gson == null) {
                        return
                    } else {
                        try {
                            when {
                                // A body starting with "<" is taken to be an HTML page from the
                                // server, not JSON. A server-error dialog is shown and
                                // handler.onFailure closes the spinner.
                                responseString.startsWith("<") -> {
                                    config.showCustomDialogForServerError(this@ServicesBavariaDetailsMainActivity)
                                    handler.onFailure("failed", "doubleFailed")
                                }
                                else -> {
                                    // Maps the JSON onto ServicesBavariaDetailsDataModel. A shape
                                    // mismatch raises one of the exceptions caught at the end. A
                                    // null result, which Gson gives for an empty body, skips the
                                    // whole build and leaves the spinner showing.
                                    val gsonMainData = gson.fromJson(responseString, ServicesBavariaDetailsDataModel::class.java)
                                    if (gsonMainData == null) {

                                    } else {

                                        // The js and css strings are passed as the first two
                                        // arguments of every prepareHTMLContent call below.
                                        val fontFamilyCss = gsonMainData.singleItem.js
                                        val fontFamilyJs = gsonMainData.singleItem.css
                                        Timber.logMessage("TimberOut", gsonMainData.singleItem.bezeichnung)
                                        // Emptied before rebuilding, so a second response replaces
                                        // the rows instead of adding to them.
                                        serviceCollapseBlockObjectModel.clear()

                                        // Rows are first collected here and then filtered into
                                        // serviceCollapseBlockObjectModel, so a section can be
                                        // added without its own content check.
                                        val tmpList: MutableList<ServicesBavariaCollapseBlockObjectModel> = ArrayList()

                                        //No Collapse Blocks
                                        val buildHtml = config.prepareTwoHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.kurzbeschreibung, gsonMainData.singleItem.langbeschreibung)

                                        // Title row with short and long description merged into
                                        // one HTML string. Its third argument is a fixed non-empty
                                        // marker, so this row always passes the filter.
                                        tmpList.add(ServicesBavariaCollapseBlockObjectModel(gsonMainData.singleItem.bezeichnung, buildHtml, "detailsFeed.singleItem.kurzbeschreibung", TYPE_TOP_HEADER))
                                        // Footer rows carry marker strings as their content,
                                        // passed to the adapter as the row's description; the
                                        // non-empty marker keeps them through the filter.
                                        tmpList.add(ServicesBavariaCollapseBlockObjectModel("footer", "CITIZEN_TOP_BORDER_REMOVE", "CITIZEN_TOP_BORDER_REMOVE", TYPE_FOOTER_LINE))

                                        // The collapse blocks pass the raw field as their third
                                        // argument, which the filter tests. For example, if kosten
                                        // is "", the cost block is dropped later even though HTML
                                        // was prepared for it.
                                        var preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.voraussetzungen)
                                        var blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaRequirements, preparationWebview, gsonMainData.singleItem.voraussetzungen, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.verfahrensablauf)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaProcedure, preparationWebview, gsonMainData.singleItem.verfahrensablauf, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.fristen)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaDeadline, preparationWebview, gsonMainData.singleItem.fristen, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.kosten)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaCost, preparationWebview, gsonMainData.singleItem.kosten, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.bearbeitungsdauer)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaDuration, preparationWebview, gsonMainData.singleItem.bearbeitungsdauer, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.hinweise)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaNotes, preparationWebview, gsonMainData.singleItem.hinweise, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.rechtsbehelf)
                                        blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaLegalization, preparationWebview, gsonMainData.singleItem.rechtsbehelf, TYPE_COLLAPSE)
                                        tmpList.add(blockObjectModel)

                                        // Closes the group of collapse blocks; the sections below
                                        // follow it in a fixed order.
                                        tmpList.add(ServicesBavariaCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_BORDER_REMOVE", "CITIZEN_BOTTOM_BORDER_REMOVE", TYPE_FOOTER_LINE))

                                        Timber.logMessage("SerCollBlockSize", "serviceCollapseBlockObjectModel before:" + serviceCollapseBlockObjectModel.size)
                                        Timber.logMessage("SerSizeFetch", "serviceCollapseBlockObjectModelfetch before:" + tmpList.size)

                                        // The required-documents section appears only when the
                                        // field is non-empty. It adds a title row marked "details"
                                        // and one block whose title, content and filter check all
                                        // come from the same text.
                                        if (gsonMainData.singleItem.unterlagenEntity == ""){
                                            Timber.logMessage("TimberOut", "unterlagenEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "unterlagenEntityFound")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaRequiredDocuments,"details", "details", TYPE_HEADER_TITLE))
                                            preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.unterlagenEntity)
                                            blockObjectModel = ServicesBavariaCollapseBlockObjectModel(gsonMainData.singleItem.unterlagenEntity, preparationWebview, gsonMainData.singleItem.unterlagenEntity, TYPE_REQUIRED_DOCUMENTS)
                                            tmpList.add(blockObjectModel)
                                        }

                                        // For each section that is a list, a title row is added
                                        // when the list is non-empty. Then each entry becomes a
                                        // row of that section's type, in the order the JSON gives.
                                        if (gsonMainData.singleItem.rechtsvorschriften.size == 0){
                                            Timber.logMessage("TimberOut", "rechtsvorschriften Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "rechtsvorschriftenFound")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaLegalBasis, "details", "details", TYPE_HEADER_TITLE))
                                            val legalBasisObject: List<RechtsvorschriftenArray> = gsonMainData.singleItem.rechtsvorschriften
                                            // Legal-basis rows use a fixed marker as their third
                                            // argument, so every entry is kept even if its
                                            // description is empty. The name comes from
                                            // bezeichnung whether or not a URL exists.
                                            for (items in legalBasisObject){
                                                preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, items.beschreibung)
                                                var bezeichnungExists = ""
                                                var urlExists = items.url
                                                if (urlExists.isEmpty()){
                                                    bezeichnungExists = items.bezeichnung
                                                } else {
                                                    bezeichnungExists = items.bezeichnung
                                                }
                                                blockObjectModel = ServicesBavariaCollapseBlockObjectModel(bezeichnungExists, preparationWebview, "legalBasisObject.beschreibung", TYPE_LEGAL_BASIS)
                                                // The click listener opens this URL for
                                                // TYPE_LEGAL_BASIS rows.
                                                blockObjectModel.detailsUrl = items.url
                                                // Regional-addition title and flag are copied
                                                // through unchanged for the adapter.
                                                blockObjectModel.regionalAdditionTitle = items.regionaleErgaenzungTitle
                                                blockObjectModel.regionalAdditionBool = items.regionaleErgaenzungBool
                                                tmpList.add(blockObjectModel)
                                                Timber.logMessage("TimberOut", "rechtsvorschriftenFoundAdded")
                                            }
                                        }

                                        // Process entries with an empty bezeichnung are skipped,
                                        // but the section title is added whenever the list is
                                        // non-empty. For example, two unnamed processes give a
                                        // title row with no rows beneath it.
                                        if (gsonMainData.singleItem.prozesseEntity.size == 0){
                                            Timber.logMessage("TimberOut", "processObject Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "processObjectrerrerrr")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaOnlineProcesses, "details", "details", TYPE_HEADER_TITLE))
                                            val processObject: List<ProzesseEntity> = gsonMainData.singleItem.prozesseEntity
                                            for (items in processObject){
                                                if (items.bezeichnung != ""){
                                                    // For process rows the URL is both the displayed
                                                    // content and detailsUrl, so the check string is a
                                                    // fixed marker and the row is kept.
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, items.url, "processObject.url", TYPE_PROCESS)
                                                    blockObjectModel.detailsUrl = items.url
                                                    blockObjectModel.regionalAdditionTitle = items.regionaleErgaenzungTitle
                                                    blockObjectModel.regionalAdditionBool = items.regionaleErgaenzungBool
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "processObjectBlockObjectModelItemseeee")
                                                } else {
                                                    Timber.logMessage("TimberOut", "processObjectBlockObjectEmptyyyyyyyy")
                                                }

                                            }
                                        }

                                        // Form rows follow the same rules as processes: empty
                                        // names are skipped, the URL fills content and detailsUrl,
                                        // and the regional fields are copied.
                                        if (gsonMainData.singleItem.formulareEntity.size == 0){
                                            Timber.logMessage("TimberOut", "formulaObject Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "formulaObjectrerrerrr")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaFormular, "details", "details", TYPE_HEADER_TITLE))
                                            val formulaObject: List<FormulareEntity> = gsonMainData.singleItem.formulareEntity
                                            for (items in formulaObject){
                                                if (items.bezeichnung != ""){
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, items.url, "formulaObject.url", TYPE_FORMULA)
                                                    blockObjectModel.detailsUrl = items.url
                                                    blockObjectModel.regionalAdditionTitle = items.regionaleErgaenzungTitle
                                                    blockObjectModel.regionalAdditionBool = items.regionaleErgaenzungBool
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "formulaObjectBlockObjectModelItemseeee")
                                                } else {
                                                    Timber.logMessage("TimberOut", "formulaObjectBlockObjectEmptyyyyyyyy")
                                                }
                                            }
                                        }

                                        // Supplementary files are named by title rather than
                                        // bezeichnung, and carry no regional-addition fields.
                                        if (gsonMainData.singleItem.dateienEntity.size == 0){
                                            Timber.logMessage("TimberOut", "dateienEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "dateienEntityFound")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaSupplementaryForms, "details", "details", TYPE_HEADER_TITLE))
                                            val formulaDataObject: List<DateienEntity> = gsonMainData.singleItem.dateienEntity
                                            for (items in formulaDataObject){

                                                if (items.title != ""){
                                                    var bezeichnungExists = ""
                                                    if (items.url.isEmpty()){
                                                        bezeichnungExists = items.title
                                                    } else {
                                                        bezeichnungExists = items.title
                                                    }
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(bezeichnungExists, items.url, "formulaDataObject.url", TYPE_SUPPLEMENTARY_FORMS)
                                                    blockObjectModel.detailsUrl = items.url
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "dateienEntityFound")
                                                } else {
                                                    //handle no title;
                                                    Timber.logMessage("TimberOut", "dateienEntityFoundEmptyyyyyyyy")
                                                }

                                            }
                                        }

                                        // Further links are not filtered by name. Each entry's
                                        // description is turned into HTML, and its URL is opened
                                        // on tap.
                                        if (gsonMainData.singleItem.leistungLinkEntity.size == 0){
                                            Timber.logMessage("TimberOut", "leistungLinkEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "leistungLinkEntity Found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaFurtherLinks, "details", "details", TYPE_HEADER_TITLE))
                                            val furtherLinksObject: List<LeistungLinkEntity> = gsonMainData.singleItem.leistungLinkEntity
                                            for (items in furtherLinksObject){
                                                preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, items.beschreibung)
                                                var bezeichnungExists = ""
                                                var urlExists = items.url
                                                if (urlExists.isEmpty()){
                                                    bezeichnungExists = items.bezeichnung
                                                } else {
                                                    bezeichnungExists = items.bezeichnung
                                                }
                                                blockObjectModel = ServicesBavariaCollapseBlockObjectModel(bezeichnungExists, preparationWebview, "furtherLinksObject.beschreibung", TYPE_FURTHER_LINKS)
                                                blockObjectModel.detailsUrl = items.url
                                                blockObjectModel.regionalAdditionTitle = items.regionaleErgaenzungTitle
                                                blockObjectModel.regionalAdditionBool = items.regionaleErgaenzungBool
                                                tmpList.add(blockObjectModel)
                                                Timber.logMessage("TimberOut", "leistungLinkEntity FoundAdded")
                                            }
                                        }

                                        // Responsibility entries with a name become rows. Each
                                        // holds the short description as HTML, a built address,
                                        // phone and fax, and the entry's URL.
                                        if (gsonMainData.singleItem.zustaendigkeitEntity.size == 0){
                                            Timber.logMessage("TimberOut", "zustaendigkeitEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "zustaendigkeitEntity found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaResponsibility, "details", "details", TYPE_HEADER_TITLE))
                                            val organisationObject: List<ZustaendigkeitEntity> = gsonMainData.singleItem.zustaendigkeitEntity
                                            for (items in organisationObject){
                                                if (items.bezeichnung != ""){
                                                    preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, items.kurzBeschreibung)
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, preparationWebview, "organisationObject.kurzBeschreibung", TYPE_RESPONSIBILITY)

                                                    // Address rules. With street, postcode and town all
                                                    // empty the address is "" and phone and fax stay
                                                    // unset. Without a street it is "postcode town".
                                                    // With a street but neither postcode nor town it is
                                                    // the street alone. Otherwise it is
                                                    // "street\npostcode town", e.g. "Main St 1\n12345
                                                    // Town". With a street and only a town, the second
                                                    // line starts with a space.
                                                    if (items.strasse.isEmpty() && items.plz.isEmpty() && items.ort.isEmpty()){
                                                        Timber.logMessage("addresses", "All Text Address param are Empty")
                                                        blockObjectModel.organisationCompleteAddress = ""
                                                    } else {
                                                        if (items.strasse.isEmpty()){
                                                            blockObjectModel.organisationCompleteAddress = "${items.plz} ${items.ort}"
                                                        } else if (items.strasse.isNotEmpty() && items.plz.isEmpty() && items.ort.isEmpty()){
                                                            blockObjectModel.organisationCompleteAddress = items.strasse
                                                        } else {
                                                            blockObjectModel.organisationCompleteAddress = "${items.strasse}\n${items.plz} ${items.ort}"
                                                        }

                                                        // Phone and fax are set only when at least one
                                                        // address part is present.
                                                        blockObjectModel.organisationAddressTelephone = items.telefon
                                                        blockObjectModel.organisationAddressFax = items.fax
                                                    }
                                                    // Marks the row so its HTML area can be hidden when
                                                    // the entry has no short description.
                                                    blockObjectModel.organisationAddressWebViewHidden = items.kurzBeschreibung.isEmpty()
                                                    blockObjectModel.detailsUrl = items.url
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "zustaendigkeitEntity Found added")
                                                } else {
                                                    Timber.logMessage("TimberOut", "zustaendigkeitEntity Emptyyyyyyyy")
                                                }
                                            }
                                        }

                                        // Related-topic rows keep the linked service's URL, which
                                        // a tap opens in a new instance of this activity.
                                        if (gsonMainData.singleItem.leistungenEntity.size == 0){
                                            Timber.logMessage("TimberOut", "leistungenEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "leistungenEntity found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaRelatedTopics, "details", "details", TYPE_HEADER_TITLE))
                                            val relatedTopicsObject: List<LeistungenEntity> = gsonMainData.singleItem.leistungenEntity
                                            for (items in relatedTopicsObject){
                                                if (items.bezeichnung != ""){
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, items.url, "leistungObject.url", TYPE_RELATED_TOPICS)
                                                    blockObjectModel.detailsUrl = items.url
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "leistungenEntity FoundAdded")
                                                } else {
                                                    Timber.logMessage("TimberOut", "leistungenEntity Emptyyyyyyyy")
                                                }
                                            }
                                        }

                                        // Related life-situation rows keep their URL for the
                                        // circumstances screen that a tap opens.
                                        if (gsonMainData.singleItem.lebenslagenEntity.size == 0){
                                            Timber.logMessage("TimberOut", "lebenslagenEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "lebenslagenEntity found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaRelatedLifeSituations, "details", "details", TYPE_HEADER_TITLE))
                                            val relatedLifeSituationsObject: List<LebenslagenEntity> = gsonMainData.singleItem.lebenslagenEntity
                                            for (items in relatedLifeSituationsObject){
                                                if (items.bezeichnung != ""){
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, items.url, "leistungObject.url", TYPE_RELATED_LIFE_SITUATIONS)
                                                    blockObjectModel.detailsUrl = items.url
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "lebenslagenEntity FoundAdded")
                                                } else {
                                                    Timber.logMessage("TimberOut", "lebenslagenEntity Emptyyyyyyyy")
                                                }

                                            }
                                        }

                                        // Contact entries are not filtered by name: each one
                                        // becomes a row titled with the surname, so one with an
                                        // empty surname is still added.
                                        if (gsonMainData.singleItem.konktaktpersonenEntity.size == 0){
                                            Timber.logMessage("TimberOut", "konktaktpersonenEntity Zero")
                                        } else {
                                            Timber.logMessage("TimberOut", "konktaktpersonenEntity found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaContactPersons, "details", "details", TYPE_HEADER_TITLE))
                                            val contactPersonsObject: List<KonktaktpersonenEntity> = gsonMainData.singleItem.konktaktpersonenEntity
                                            for (items in contactPersonsObject){

                                                blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.nachname, items.url, "contactObject.url", TYPE_CONTACT_PERSON)

                                                val titleContact = items.titel
                                                val firstNameContact = items.vorname
                                                val lastNameContact = items.nachname
                                                val pictureUrlContact = items.bild
                                                val roleContact = items.funktion
                                                val genderContact = items.geschlecht

                                                // Full name rules, in order. Surname, first name and
                                                // title give "Surname, First (Title)". Without a
                                                // first name it is "Surname (Title)". Without a
                                                // title it is "Surname, First". Any other mix is
                                                // "Surname First" with a space, e.g. an empty
                                                // surname and first name "A" gives " A".
                                                if (lastNameContact.isNotEmpty() && firstNameContact.isNotEmpty() && titleContact.isNotEmpty()){
                                                    blockObjectModel.contactModuleFullName = "${lastNameContact}, ${firstNameContact} (${titleContact})"
                                                } else if (lastNameContact.isNotEmpty() && firstNameContact.isEmpty() && titleContact.isNotEmpty()){
                                                    blockObjectModel.contactModuleFullName = "${lastNameContact} (${titleContact})"
                                                } else if (lastNameContact.isNotEmpty() && firstNameContact.isNotEmpty() && titleContact.isEmpty()){
                                                    blockObjectModel.contactModuleFullName = "${lastNameContact}, ${firstNameContact}"
                                                } else {
                                                    blockObjectModel.contactModuleFullName = "${lastNameContact} ${firstNameContact}"
                                                }

                                                // The role is taken from funktion as it stands.
                                                if (roleContact.isNotEmpty()){
                                                    blockObjectModel.contactModuleFunction = roleContact
                                                } else {
                                                    blockObjectModel.contactModuleFunction = ""
                                                }

                                                blockObjectModel.detailsUrl = items.url
                                                blockObjectModel.contactModuleImageUrl = pictureUrlContact
                                                // The picture URL and the geschlecht value are
                                                // stored on the row for the adapter to use.
                                                blockObjectModel.contactModuleSaturation = genderContact

                                                tmpList.add(blockObjectModel)
                                            }
                                        }

                                        // Organisation units with a name become rows. Their
                                        // building addresses are copied into up to six fixed
                                        // fields on the row.
                                        if (gsonMainData.singleItem.organisationseinheitenEntity.size == 0){
                                            Timber.logMessage("TimberOut", "organisationseinheitenEntity Zeroeed")
                                        } else {
                                            Timber.logMessage("TimberOut", "organisationseinheitenEntity found")
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaOrganizational, "details", "details", TYPE_HEADER_TITLE))
                                            val organizationalObject: List<OrganisationsEmployeesBavariaEntity> = gsonMainData.singleItem.organisationseinheitenEntity
                                            for (items in organizationalObject){
                                                if (items.bezeichnung != ""){
                                                    blockObjectModel = ServicesBavariaCollapseBlockObjectModel(items.bezeichnung, items.url, "childrenObject.url", TYPE_ORGANISATION)
                                                    blockObjectModel.detailsUrl = items.url

                                                    // A unit without buildings still gets a row, just
                                                    // with no address fields set.
                                                    if (items.gebaeude.isEmpty()){
                                                        Timber.logMessage("childGebaeudeList", "childGebaeudeList Zeroeed")
                                                    } else {

                                                        val childAddresses: List<AddressEmployeesBavariaEntity> = items.gebaeude

                                                        // Each of the first six buildings is written to its
                                                        // own field as "name \nstreet\npostcode town". For
                                                        // example, three buildings fill One, Two and Three
                                                        // and leave Four to Six unset; a seventh or later
                                                        // building is ignored.
                                                        if (childAddresses.size > 0){
                                                            if (childAddresses[0] != null){
                                                                val childAddressOne = childAddresses[0].bezeichnung
                                                                val childStreetOne = childAddresses[0].strasse
                                                                val childPlzOne = childAddresses[0].plz
                                                                val childOrtOne = childAddresses[0].ort
                                                                blockObjectModel.organisationChildAddressOne = "${childAddressOne} \n${childStreetOne}\n${childPlzOne} ${childOrtOne}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "oneCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "notExist")
                                                        }
                                                        if (childAddresses.size > 1){
                                                            if (childAddresses[1] != null){
                                                                val childAddressTwo = childAddresses[1].bezeichnung
                                                                val childStreetTwo = childAddresses[1].strasse
                                                                val childPlzTwo = childAddresses[1].plz
                                                                val childOrtTwo = childAddresses[1].ort
                                                                blockObjectModel.organisationChildAddressTwo = "${childAddressTwo} \n${childStreetTwo}\n${childPlzTwo} ${childOrtTwo}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "TwoCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "TwoExist")
                                                        }
                                                        if (childAddresses.size > 2){
                                                            if (childAddresses[2] != null){
                                                                val childAddressThree = childAddresses[2].bezeichnung
                                                                val childStreetThree = childAddresses[2].strasse
                                                                val childPlzThree = childAddresses[2].plz
                                                                val childOrtThree = childAddresses[2].ort
                                                                blockObjectModel.organisationChildAddressThree = "${childAddressThree} \n${childStreetThree}\n${childPlzThree} ${childOrtThree}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "ThreeCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "ThreeExist")
                                                        }
                                                        if (childAddresses.size > 3){
                                                            if (childAddresses[3] != null){
                                                                val childAddressFour = childAddresses[3].bezeichnung
                                                                val childStreetFour = childAddresses[3].strasse
                                                                val childPlzFour = childAddresses[3].plz
                                                                val childOrtFour = childAddresses[3].ort
                                                                blockObjectModel.organisationChildAddressFour = "${childAddressFour} \n${childStreetFour}\n${childPlzFour} ${childOrtFour}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "FourCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "FourExist")
                                                        }
                                                        if (childAddresses.size > 4){
                                                            if (childAddresses[4] != null){
                                                                val childAddressFive = childAddresses[4].bezeichnung
                                                                val childStreetFive = childAddresses[4].strasse
                                                                val childPlzFive = childAddresses[4].plz
                                                                val childOrtFive = childAddresses[4].ort
                                                                blockObjectModel.organisationChildAddressFive = "${childAddressFive} \n${childStreetFive}\n${childPlzFive} ${childOrtFive}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "FiveCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "FiveExist")
                                                        }
                                                        if (childAddresses.size > 5){
                                                            if (childAddresses[5] != null){
                                                                val childAddressSix = childAddresses[5].bezeichnung
                                                                val childStreetSix = childAddresses[5].strasse
                                                                val childPlzSix = childAddresses[5].plz
                                                                val childOrtSix = childAddresses[5].ort
                                                                blockObjectModel.organisationChildAddressSix = "${childAddressSix} \n${childStreetSix}\n${childPlzSix} ${childOrtSix}"
                                                            } else {
                                                                Timber.logMessage("OrganiAddress", "SixCrash")
                                                            }
                                                        } else {
                                                            Timber.logMessage("OrganiAddress", "SixExist")
                                                        }

                                                        Timber.logMessage("ChildAddresses", "itemParentPrepareItemseeee")
                                                    }
                                                    tmpList.add(blockObjectModel)
                                                    Timber.logMessage("TimberOut", "childrenObjectBlockObjectModelItemseeee")
                                                } else {
                                                    Timber.logMessage("TimberOut", "childrenObjectBlockObjectEmptyyyyyyyy")
                                                }
                                            }
                                        }

                                        // A non-empty responsible-authority text becomes a
                                        // TYPE_TOP_HEADER block followed by two spacer footer
                                        // rows. With an empty text, neither is added.
                                        if (gsonMainData.singleItem.verantwortlicheBehoerde != ""){
                                            preparationWebview = config.prepareHTMLContent(fontFamilyCss, fontFamilyJs, gsonMainData.singleItem.verantwortlicheBehoerde)
                                            blockObjectModel = ServicesBavariaCollapseBlockObjectModel(mainConfig.titleBavariaResponsibleAuthority, preparationWebview, gsonMainData.singleItem.verantwortlicheBehoerde, TYPE_TOP_HEADER)
                                            tmpList.add(blockObjectModel)
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_PADDING_SPACER", "CITIZEN_BOTTOM_PADDING_SPACER", TYPE_FOOTER_LINE))
                                            tmpList.add(ServicesBavariaCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_PADDING_SPACER", "CITIZEN_BOTTOM_PADDING_SPACER", TYPE_FOOTER_LINE))

                                        } else {
                                            Timber.logMessage("verantwortlicheBehoerde AreEmpty", "verantwortlicheBehoerde AreEmpty")
                                        }

                                        // Filter: a row is kept when its check string is
                                        // non-empty, or when it is a TYPE_TOP_HEADER with a title
                                        // and an empty check. For example, a collapse block whose
                                        // raw field was "" is dropped, while title rows marked
                                        // "details" are kept.
                                        for (item in tmpList) {
                                            when {
                                                item.titleText != "" && item.descriptionPreHtmlCheck == "" && item.viewType == TYPE_TOP_HEADER -> {
                                                    serviceCollapseBlockObjectModel.add(item)
                                                    Timber.logMessage("TimberOut", "cserviceCollapesBHeaderEmptyadded")
                                                }
                                                item.descriptionPreHtmlCheck != "" -> {
                                                    serviceCollapseBlockObjectModel.add(item)
                                                    Timber.logMessage("TimberOut", "cserviceCollaeepesBloModelItemseeee")
                                                }
                                                else -> {
                                                    Timber.logMessage("TimberOut", "exceptions")
                                                }
                                            }
                                        }
                                        // Only footer rows left means there is nothing to show, so drop them too
                                        val result = serviceCollapseBlockObjectModel.stream().anyMatch { it.viewType != TYPE_FOOTER_LINE }
                                        if (result) {
                                            Timber.logMessage("anyMatchFound", " ${serviceCollapseBlockObjectModel.size}")
                                        } else {
                                            // Every footer row built above has the title "footer",
                                            // so this removes all of them at once.
                                            serviceCollapseBlockObjectModel.removeIf { it.titleText == "footer" }
                                            Timber.logMessage("anyMatchNotFound", " ${serviceCollapseBlockObjectModel.size}")
                                        }

                                        Timber.logMessage("serviceCollapseBlockObjectModel.size after", " ${serviceCollapseBlockObjectModel.size}")

                                        // The handler from onCreate only logs the string it is
                                        // given.
                                        handler.onSuccess("alphabetA.url")

                                        // Adapter creation and all view changes go through the
                                        // main thread, because this code runs on OkHttp's worker
                                        // thread.
                                        runOnUiThread {
                                            (serviceDetailsRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                                                false

                                            // When the dashboard item is flagged as a microsite,
                                            // the adapter also receives the microsite and
                                            // sub-module entries; otherwise it gets only the
                                            // dashboard item. The !! requires DASHBOARD_ITEM to
                                            // have been passed in.
                                            if (dashboardItem!!.microsite) {
                                                adapter = ServiceBavarianDetailsListAdapter(
                                                    serviceDetailsRecyclerView,
                                                    this@ServicesBavariaDetailsMainActivity,
                                                    serviceCollapseBlockObjectModel,
                                                    dashboardItem,
                                                    dashboardMicrositeItem,
                                                    dashboardSubSingleItem
                                                )
                                            } else {
                                                adapter = ServiceBavarianDetailsListAdapter(
                                                    serviceDetailsRecyclerView,
                                                    this@ServicesBavariaDetailsMainActivity,
                                                    serviceCollapseBlockObjectModel,
                                                    dashboardItem
                                                )
                                            }

                                            // Lets the adapter call onItemClickDash for taps
                                            // inside a row, such as a phone number.
                                            adapter.setClickItem(this@ServicesBavariaDetailsMainActivity)
                                            serviceDetailsRecyclerView.adapter = adapter

                                            // An empty bezeichnung on the record shows the no-data
                                            // text over the list; pull-to-refresh stays off in
                                            // both cases.
                                            if (gsonMainData.singleItem.bezeichnung != "") {
                                                findViewById<SwipeRefreshLayout>(R.id.services_bavaria_details_swipeContainer).isEnabled =
                                                    false
                                                noItemsFetchedTextView.visibility = View.GONE
                                            } else {
                                                findViewById<SwipeRefreshLayout>(R.id.services_bavaria_details_swipeContainer).isEnabled =
                                                    false
                                                noItemsFetchedTextView.visibility = View.VISIBLE
                                            }
                                            // Handler() with no argument binds to the looper of
                                            // the current thread, which inside runOnUiThread is
                                            // the main one. After 2600 ms it makes the list
                                            // container visible and closes the spinner.
                                            Handler().postDelayed({
                                                runOnUiThread {
                                                    swipeToRefreshLayout.alpha = 1.0f
                                                    hud?.dismiss()
                                                }
                                            }, 2600)
                                        }//runOnUIThread
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            // A JSONException is only printed: no dialog appears and the spinner
                            // stays until the user cancels it.
                            e.printStackTrace()
                        } catch (e: java.lang.IllegalStateException) {
                            // Gson shape errors that arrive as IllegalStateException tell the
                            // handler, which closes the spinner, and also show the error dialog.
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            // Malformed JSON shows the error dialog; the spinner closes when the
                            // user presses one of its buttons.
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Shows the network-problem alert with texts from MainConfig. It is called from onCreate on
     * the main thread and from the OkHttp callbacks on a worker thread.
     */
    private fun showInternetErrorDialog(){
        val fmForAlert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)
            try {

                // show can throw, for example IllegalStateException once the activity has saved
                // its state. Such an exception is logged so the caller continues.
                fmForAlert.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                Timber.logMessage("e", "${e.printStackTrace()}")
            }
        // The listener is attached after show. Both buttons only close the spinner, posting to the
        // main thread because the dialog may have been opened from a worker thread.
        fmForAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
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
     * Called by the adapter through IClickItemListen. Only the "EMPLOYEE_PHONE" title is acted on,
     * with details holding the phone text; other titles do nothing.
     */
    override fun onItemClickDash(position: Int, title: String, details: String) {
        if (title.equals("EMPLOYEE_PHONE")){
            Timber.logMessage("phoneBtnLinearLayout", "tapped")
            callPhoneOnNumber(details)
        }
    }

    /**
     * Opens the dialer with a number taken from free text. Text with a letter goes through the
     * split path below; text without letters is dialled exactly as it stands.
     */
    private fun callPhoneOnNumber(phoneText: String) {
        // matches() must cover the whole string and "." does not match a line break by default. So
        // "0123\nTel" does not match and takes the letter-free path, while "Tel 0123" does match.
        val pattern: Pattern = Pattern.compile(".*[a-zA-Z]+.*")
        val matcher: Matcher = pattern.matcher(phoneText)
        val atLeastOneAlpha: Boolean = matcher.matches()
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  " + atLeastOneAlpha)
        if (atLeastOneAlpha){
            // The input only gets here if it contains a letter. It is split on each run of letters
            // or colons plus any whitespace after it, and only the first non-blank part is
            // dialled. Example: "0123 456 Fax: 789" splits into "0123 456 " and "789", and
            // "0123 456 " is dialled.
            val phnArray:  List<String> = phoneText.split(Regex("[a-zA-Z:]+\\s*"))
            // When no part is non-blank, as for "Tel:" which splits into two empty strings, the
            // first part "" is used and the dialer opens with "tel:".
            val phoneNo = phnArray.firstOrNull { it.isNotBlank() } ?: phnArray[0]
            for (str in phnArray){
                Timber.logMessage("str", "str  " + str)
            }
            // ACTION_DIAL fills the number into the dialer without placing the call, so no call
            // permission is needed.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNo"))
            startActivity(callIntent)
        } else {
            // Letter-free text such as "+49 123 456" is placed after "tel:" without changes,
            // spaces included.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneText" ))
            startActivity(callIntent)
        }
    }

    /**
     * Intent extra key names. NAVIGATION_TITLE is read in onCreate and set when opening other
     * screens, and ORGANISATION_FETCH_URL carries the URL to the organisation screen.
     */
    companion object {
        const val NAVIGATION_TITLE = "NAVIGATION_TITLE"
        const val ORGANISATION_FETCH_URL = "ORGANISATION_FETCH_URL"
        const val EMPLOYEE_FETCH_URL = "EMPLOYEE_FETCH_URL"

    }
}
