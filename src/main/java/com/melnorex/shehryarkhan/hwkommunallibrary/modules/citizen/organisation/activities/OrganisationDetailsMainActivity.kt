/*
 * Shows the details of one organisation from a JSON endpoint as a sectioned, clickable list, and
 * opens further detail screens from that list. onCreate reads the fetch URL and the dashboard,
 * submodule and microsite items from the intent, then sizes and places the background image from
 * the microsite item or, without one, from GlobalApplication values. It shows the progress HUD,
 * prepares the list and its click routing in initView, and then starts jsonOrganisationDetails.
 * That call runs on an OkHttp thread: it parses the response and turns it into typed rows in
 * organisationCollapesBlockObjectModel, then installs the adapter on the UI thread. The same list
 * backs the adapter and the click handler, so a clicked position always maps to the row drawn
 * there; rows for children, parents, contact persons and services start new screens and pass the
 * dashboard extras along.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities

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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities.EmployeeDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter.OrganisationDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationsDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationsDetailsSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.FormulareEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.KonktaktpersonenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.LebenslagenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.OrganisationseinheitenEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ProzesseEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Screen holding one organisation's detail list. Each visit builds it from one network fetch;
 * child and parent rows open new instances of this same class for other organisations.
 */
class OrganisationDetailsMainActivity : BaseActivityOrientation() {

    /**
     * The dashboard, microsite and submodule items come from intent extras in onCreate. They are
     * forwarded unchanged to every screen this one starts, and the microsite item and submodule
     * item also pick which adapter constructor is used.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Shared HTTP client: 10 s to connect, 10 s per write, 30 s per read, and a retry when a
     * connection fails. Its interceptor runs for every call made through this client.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor {
            // The interceptor copies the outgoing request and sets X-App-Version on the copy.
            // header() replaces any value already set under that name, so the explicit addHeader
            // in jsonOrganisationDetails still sends just one value. proceed then sends the copy
            // on through the chain.
            val req = it.request()
            val builder = req.newBuilder()
            builder.header("X-App-Version", MainConfig().appFrameVersion)
            val request = builder.build()
            it.proceed(request)
        }
        .build()


    /**
     * These lateinit views are assigned in onCreate and initView before the fetch starts. The
     * network callback reads them, so moving that assignment after jsonOrganisationDetails would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    lateinit var backgroundImageView: ImageView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout

    lateinit var adapter: OrganisationDetailsListAdapter
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var organisationDetailsRecyclerView: RecyclerView
    /**
     * Null until progressLoadingView runs. Every dismiss goes through the safe call, so a dismiss
     * before the HUD exists does nothing.
     */
    private var hud: KProgressHUD? = null

    /**
     * The singleItem of the most recently parsed response. Each successful parse overwrites it.
     */
    private var organisationDetailsTopItem: OrganisationsDetailsSingleItemEntity?= null

    /**
     * Row type codes stored in each OrganisationCollapseBlockObjectModel.viewType. The click
     * handler compares against them to choose a target screen, and the filter step gives
     * TYPE_TOP_HEADER its own rule. TYPE_TOP_HEADER has a private setter, so only this class could
     * change it.
     */
    var TYPE_TOP_HEADER=0
        private set
    val TYPE_COLLAPSE=1
    val TYPE_FOOTER_LINE=2
    val TYPE_HEADER_TITLE=3
    val TYPE_ADDRESS=4
    val TYPE_POSTAL_ADDRESS=5
    val TYPE_PARENT=6
    val TYPE_CHILDREN=7
    val TYPE_CONTACT_PERSON=8
    val TYPE_SERVICES=9


    /**
     * The rows shown by the adapter. It is cleared and refilled in place on every parsed response,
     * and the same instance is handed to each new adapter. The click handler indexes it directly,
     * so it must not change without the adapter being told.
     */
    private var organisationCollapesBlockObjectModel: MutableList<OrganisationCollapseBlockObjectModel> = arrayListOf()

    private var circumstancesArray: MutableList<LebenslagenEntity> = arrayListOf()
    private var contactPersonArray: MutableList<KonktaktpersonenEntity> = arrayListOf()
    private var organisationArray: MutableList<OrganisationseinheitenEntity> = arrayListOf()
    private var formularArray: MutableList<FormulareEntity> = arrayListOf()
    private var processArray: MutableList<ProzesseEntity> = arrayListOf()

    /**
     * navigationTitle is read from GlobalApplication in onCreate and not from an intent extra. For
     * that reason, the click handler writes GlobalApplication.organisationGlobalTitle before it
     * starts a new instance.
     */
    private var navigationTitle=""
    /**
     * Set only when a DASHBOARD_ITEM extra is present; otherwise it stays an empty string.
     */
    private var tintColorHex: String = ""
    private var fetchUrl: String=""

    /**
     * Order matters here: intent extras are read first, then the background image is placed, then
     * the HUD and the views are made, and only then is the fetch started, whose callback relies on
     * all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.organisation_details_main_activity)

        // The fetch URL extra is required. If it is absent, fetchUrlValue is null and the cast to
        // the non-null String type throws.
        val fetchUrlBundle: Bundle? = intent.extras
        val fetchUrlValue: Any? = fetchUrlBundle?.get("ORGANISATION_FETCH_URL")
        fetchUrl = fetchUrlValue as String
        navigationTitle = GlobalApplication.organisationGlobalTitle

        val dashboardBundle: Bundle? = intent.extras
        val dashboardValue: Any? = dashboardBundle?.get("DASHBOARD_ITEM")
        // The dashboard item is optional at this point, but the response callback later
        // dereferences it with !!, so a screen started without it fails once data arrives.
        if (dashboardValue != null) {
            dashboardItem = dashboardValue as DashboardEntity
            Timber.logMessage("dashboardItem", dashboardItem!!.navTitle + " ${javaClass.name}")
            tintColorHex = GlobalApplication.organisationTintColor
        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }
        // Looked up before the microsite branch, because both branches resize and reposition this
        // view.
        backgroundImageView = findViewById(R.id.organisation_details_activity_background_imageView)
        val subItemBundle: Bundle? = intent.extras
        val subItemValue: Any? = subItemBundle?.get("DASHBOARD_SUB_SINGLE_ITEM")
        // The submodule item is optional. When it is present, it is only logged here and forwarded
        // when another screen is started.
        if (subItemValue != null) {
            dashboardSubSingleItem = subItemValue as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", dashboardSubSingleItem!!.navTitle + " ${javaClass.name}")
        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }
        val micrositeBundle: Bundle? = intent.extras
        val micrositeValue: Any? = micrositeBundle?.get("DASHBOARD_MICROSITE_ITEM")
        // With a microsite item, the background drawable, its size and its end and bottom margins
        // all come from that item. Without one, the else branch takes the same four settings from
        // GlobalApplication.
        if (micrositeValue != null) {
            dashboardMicrositeItem = micrositeValue as MicrositelayoutEntity
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "")
            Timber.logMessage("IAmMicrosite", dashboardMicrositeItem!!.title + javaClass.name)
            // getIdFromRes returns dummy_empty when the name is not found, so getDrawable always
            // gets an existing resource id.
            val idImage = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val micrositeBackground: Drawable = resources.getDrawable(idImage)
            backgroundImageView.setImageDrawable(micrositeBackground)
            backgroundImageView.requestLayout()

            // The cast assumes the image's parent gives it margin-capable layout params, as
            // ConstraintLayout's do. The height and width are set in pixels after toInt.
            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()

// update the layout parameters
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout = findViewById<ConstraintLayout>(R.id.organisation_details_background_image_constraintLayout)

            val constraintSet = ConstraintSet()
            // clone copies every constraint currently on the layout, so only the two connections
            // below change. applyTo then writes the whole set back to the layout.
            constraintSet.clone(constraintLayout)

            // The end and bottom of the image are pinned to the parent's end and bottom. The
            // microsite values, after toInt, become the margins in pixels.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
            // Fallback path with no microsite item: same steps as above, using the
            // GlobalApplication layout values instead.
            val idImageLayout = getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val mDrawableForLayout: Drawable = resources.getDrawable(idImageLayout)
            backgroundImageView.setImageDrawable(mDrawableForLayout)
            backgroundImageView.requestLayout()

            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

// update the layout parameters
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout = findViewById<ConstraintLayout>(R.id.organisation_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()
        }



        Timber.logMessage("fetchUrlPrepare", fetchUrl)

        // The HUD is created before the fetch starts, so the failure paths and the delayed success
        // path have something to dismiss.
        progressLoadingView()
        // initView assigns the recycler view and the no-data text view that the network callback
        // later uses.
        initView()

        swipeToRefreshLayout = findViewById(R.id.organisation_details_swipeContainer)

        // Pull-to-refresh is switched off here, and every branch of the response callback sets it
        // off again. Its listener therefore never does any work.
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener {
        }

        // The list container stays invisible until 1300 ms after the adapter is set, when the
        // callback sets alpha back to 1.
        swipeToRefreshLayout.alpha = 0f
        // This handler only logs on success. On failure it dismisses the HUD; it is called for an
        // HTML reply and for an IllegalStateException, while a network failure shows the error
        // dialog instead.
        jsonOrganisationDetails(fetchUrl, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(jsonString: String) {
                Timber.logMessage("onSuccesserw", jsonString)
            }
            override fun onFailure(title: String, message: String) {
                Timber.logMessage("onFailure", message)
                hud?.dismiss()
            }
        })
    }

    /**
     * Looks up a resource id by name and type in this app's package. getIdentifier returns 0 for
     * an unknown name, and both that case and a RuntimeException fall back to
     * R.drawable.dummy_empty. Example: an empty or misspelled name returns dummy_empty instead of
     * 0.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val resId = context.resources.getIdentifier(name, defType, context.packageName)
            if (resId != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return resId
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                return R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Timber.logMessage("eefrfrfrf", Unit.toString())
            return R.drawable.dummy_empty
        }
    }

    /**
     * Prepares the list, the toolbar and the click routing. It runs before the fetch, so the
     * adapter is set only later, from the network callback.
     */
    private fun initView(){
        val toolbar: Toolbar = findViewById(R.id.organisation_details_toolbar)

        organisationDetailsRecyclerView = findViewById(R.id.organisation_details_recyclerView)
        noItemsFetchedTextView = findViewById(R.id.organisation_details_no_data_item_textView)

        // The custom linear layout manager comes from the news module and is reused here for a
        // vertical list.
        organisationDetailsRecyclerView.setLayoutManager(NewsCustomLinearLayoutManager(this))
        // A transparent drawable is used as the list background so the coordinator layout's colour
        // and the background image show through behind the rows.
        val mDrawableFinalcolor = ContextCompat.getDrawable(this, android.R.color.transparent)

        mainCoordinatorLayout = findViewById(R.id.organisation_details_activity_coordinatorLayout)


        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // microsite or GlobalApplication colour must therefore be a valid colour string such as
        // "#RRGGBB".
        if (dashboardMicrositeItem != null){
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            organisationDetailsRecyclerView.setBackground(mDrawableFinalcolor)
        } else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            organisationDetailsRecyclerView.setBackground(mDrawableFinalcolor)
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }

        Timber.logMessage("microNavTitl", "micrositenavigationTitle:"+navigationTitle)

        // A vertical divider drawn with item_divider_shape between rows. The drawable must exist,
        // or the !! throws.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        dividerItemDecoration.setDrawable(drawable!!)
        organisationDetailsRecyclerView.addItemDecoration(dividerItemDecoration)

        // The cast needs the recycler's default animator, which is a SimpleItemAnimator. Turning
        // off change animations makes notifyItemChanged redraw a row in place instead of
        // cross-fading it.
        val animator = organisationDetailsRecyclerView.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        organisationDetailsRecyclerView.setHasFixedSize(true)
        organisationDetailsRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen row views bound, so scrolling back does not rebind them.
        organisationDetailsRecyclerView.setItemViewCacheSize(50)
        // Hidden until the response shows whether the organisation has a name.
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.organisation_details_swipeContainer).isEnabled = false

        // The action bar is set to this toolbar with the up arrow shown. The navigation click then
        // returns through onBackPressed.
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener{
            onBackPressed()
        }

        // The second setup also makes the title and subtitle black and sets navigationTitle as the
        // toolbar title.
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
        }

        toolbar.setNavigationOnClickListener{
            onBackPressed()
        }

        // The up arrow takes the organisation tint. SRC_ATOP replaces the icon's colour but keeps
        // its shape. A colour string that cannot be parsed throws, as above.
        val upArrow: Drawable? = toolbar.navigationIcon
        upArrow?.setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)

        // Click routing: the position indexes organisationCollapesBlockObjectModel directly, and
        // the row's viewType picks the target screen. The filter step only keeps rows with
        // non-empty descriptionHtml, apart from a top header with an empty description. Because of
        // that, the children, parent, contact and service rows reaching this handler always carry
        // a non-empty URL.
        val mItemClickListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                Timber.logMessage("toast reform", "${position}. item clicked. ${javaClass.name}")

                val model = organisationCollapesBlockObjectModel[position]
                Timber.logMessage("TimberOut", "Number too lowwdqw${(model.titleText)} , ${model.viewType}")

                if (model.viewType == TYPE_ADDRESS){
                }

                if (model.viewType == TYPE_POSTAL_ADDRESS){
                }

                // A child organisation row opens a new instance of this activity. Its
                // descriptionHtml, which holds the child's url, becomes that screen's
                // ORGANISATION_FETCH_URL. The global title is set first because the new onCreate
                // reads the title from there.
                if (model.viewType == TYPE_CHILDREN) {
                    Timber.logMessage("TYPE_ORGANISATIONClickedTesopUrl", " ${(model.descriptionHtml)}")
                    val ourIntent = Intent(this@OrganisationDetailsMainActivity, OrganisationDetailsMainActivity::class.java)
                    GlobalApplication.organisationTintColor=GlobalApplication.organisationTintColor
                    GlobalApplication.organisationGlobalTitle=mainConfig.titleOrganisations
                    ourIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)


                    if (model.descriptionHtml.isNotEmpty()){
                        ourIntent.putExtra("ORGANISATION_FETCH_URL", model.descriptionHtml as Serializable)
                    }

                    if (dashboardSubSingleItem != null){
                        ourIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    ourIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null){
                        ourIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }

                    startActivity(ourIntent)
                }

                // A parent organisation row does the same as a child row: a new instance of this
                // activity, fetching the parent's url.
                if (model.viewType == TYPE_PARENT) {
                    Timber.logMessage("TYPE_PARENT", " ${javaClass.name}")
                    Timber.logMessage("TYPE_PARENTUrl", " ${(model.descriptionHtml)}")
                    val ourIntent = Intent(this@OrganisationDetailsMainActivity, OrganisationDetailsMainActivity::class.java)
                    GlobalApplication.organisationTintColor=GlobalApplication.organisationTintColor
                    GlobalApplication.organisationGlobalTitle=mainConfig.titleOrganisations
                    ourIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)


                    if (model.descriptionHtml.isNotEmpty()){
                        ourIntent.putExtra("ORGANISATION_FETCH_URL", model.descriptionHtml as Serializable)
                    }

                    if (dashboardSubSingleItem != null){
                        ourIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    ourIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null){
                        ourIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }

                    startActivity(ourIntent)
                }

                // A contact person row opens the employee details screen. The row's url is passed
                // as EMPLOYEE_SINGLE_ITEM_URL, and the employee tint is copied from the
                // organisation tint first.
                if (model.viewType == TYPE_CONTACT_PERSON) {
                    Timber.logMessage("TYPE_CONTACT_PERSON", " ${(model.descriptionHtml)}")
                    val ourIntent = Intent(this@OrganisationDetailsMainActivity, EmployeeDetailsMainActivity::class.java)
                    GlobalApplication.employeeTintColor=GlobalApplication.organisationTintColor
                    ourIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleEmployees)

                    if (model.descriptionHtml.isNotEmpty()) {
                        ourIntent.putExtra("EMPLOYEE_SINGLE_ITEM_URL", model.descriptionHtml as String)
                    }

                    if (dashboardSubSingleItem != null){
                        ourIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    ourIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null){
                        ourIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }

                    startActivity(ourIntent)
                }

                // A service row opens the service details screen with the row's url as
                // SERVICES_SINGLE_ITEM_URL. The services tint is copied from the organisation tint
                // first.
                if (model.viewType == TYPE_SERVICES) {
                    Timber.logMessage("TYPE_SERVICES", " ${javaClass.name}")
                    Timber.logMessage("TYPE_SERVICESUrl", " ${(model.descriptionHtml)}")
                    val ourIntent = Intent(this@OrganisationDetailsMainActivity, ServiceDetailsMainActivity::class.java)
                    GlobalApplication.servicesTintColor=GlobalApplication.organisationTintColor
                    ourIntent.putExtra("SERVICES_SINGLE_ITEM_URL", model.descriptionHtml as String)
                    ourIntent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices)

                    if (dashboardSubSingleItem != null){
                        ourIntent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    ourIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null){
                        ourIntent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }

                    startActivity(ourIntent)
                }

                // Only logging by position. Position 0 logs nothing, and any position above 4
                // falls to the else branch.
                when (position) {
                    0 -> {}
                    1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                    2 -> Timber.logMessage("TimberOut", "Number too low")
                    3 -> Timber.logMessage("TimberOut", "Number correct")
                    4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                    else -> {
                        Timber.logMessage("TimberOut", "Number too high")
                    }
                }
            }

            // A long press only writes to standard output.
            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }

        }
        // Clicks are found through a touch listener on the recycler view, not through listeners on
        // the row views. The position handed back is the adapter position under the touch.
        organisationDetailsRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this, organisationDetailsRecyclerView, mItemClickListener))
    }

    /**
     * The HUD spins with no fixed end and dims the screen at 0.8. It can be cancelled with back,
     * and it is shown at once.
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
     * Opens the bundled organisation_tree raw resource as a character reader. The caller owns the
     * returned reader and must close it to release the resource stream.
     */
    private fun getResultsFromRawJson(): InputStreamReader {
        val ins: InputStream = resources.openRawResource(R.raw.organisation_tree)
        return InputStreamReader(ins)
    }

    /**
     * Fetches the details asynchronously. Both callbacks run on an OkHttp worker thread, so all
     * view work below is posted with runOnUiThread. A successful parse rebuilds the rows in a
     * fixed section order: header, address, postal address, borders, nine collapsible texts, then
     * parents, children, contacts and services. The rows are then filtered into the shared list.
     */
    private fun jsonOrganisationDetails(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        // OkHttp's url() throws IllegalArgumentException right here, in onCreate, for a string
        // that is not an http or https URL.
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(detailsUrl).build()
        val activityForUiThread = this
        client.newCall(request).enqueue(object : Callback {

            // Network errors and timeouts end here. The handler is not called; the HUD stays until
            // a button of the error dialog dismisses it.
            override fun onFailure(call: Call, e: IOException){
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                activityForUiThread.showInternetErrorDialog()
            }

            // The body is handled the same way whatever the status code: only its first character
            // and the parse result decide the path taken.
            override fun onResponse(call: Call, response: Response) {
                 // string() reads the whole body and closes it. When there is no body, nothing
                 // further runs.
                 response.body?.string()?.let {
                     val gson = GsonBuilder().create()
                     try {

                         // A body starting with "<" is treated as a markup error page and never
                         // given to Gson. The server error dialog is shown, and the handler's
                         // onFailure dismisses the HUD.
                         if (it.startsWith("<")){
                             config.showCustomDialogForServerError(this@OrganisationDetailsMainActivity)
                             handler.onFailure("failed", "doubleFailed")
                         }
                         else{
                             // Gson returns null for an empty body, which the null check below
                             // skips. Malformed JSON throws JsonSyntaxException and is caught at
                             // the end of this method.
                             val topOrganisationDetailsObject = gson.fromJson(it, OrganisationsDetailsModel::class.java)

                             if (topOrganisationDetailsObject!= null) {
                                 Timber.logMessage("TimberOut", topOrganisationDetailsObject.singleItem.bezeichnung)
                                 organisationDetailsTopItem = topOrganisationDetailsObject.singleItem
                                 // Cleared before the rebuild, so a repeated response replaces the
                                 // rows instead of appending to them.
                                 organisationCollapesBlockObjectModel.clear()

                                 // The temporary list collects every candidate row. Only the rows
                                 // that pass the filter at the end reach the shared list.
                                 val organisationCollapesBlockObjectModelTemp: MutableList<OrganisationCollapseBlockObjectModel> = arrayListOf()

                                 // The top header row is always added first, with bezeichnung as
                                 // its title and beschreibung as its description.
                                 val blockModel = OrganisationCollapseBlockObjectModel(topOrganisationDetailsObject.singleItem.bezeichnung, topOrganisationDetailsObject.singleItem.beschreibung, TYPE_TOP_HEADER)
                                 organisationCollapesBlockObjectModelTemp.add(blockModel)

                                 // A footer line follows the header when either text is present.
                                 // Its description "line" is non-empty, so it always passes the
                                 // filter.
                                 if (topOrganisationDetailsObject.singleItem.bezeichnung.isNotEmpty() || topOrganisationDetailsObject.singleItem.beschreibung.isNotEmpty()){
                                     val blockModel = OrganisationCollapseBlockObjectModel("footer", "line", TYPE_FOOTER_LINE)
                                     organisationCollapesBlockObjectModelTemp.add(blockModel)
                                 }

                                 // The address row needs at least one of the address or contact
                                 // fields and also a non-empty ort. Example: with strasse set and
                                 // ort empty, no address row is added and only a log is written.
                                 if (topOrganisationDetailsObject.singleItem.strasse.isNotEmpty() || topOrganisationDetailsObject.singleItem.hausnummer.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.plz.isNotEmpty() || topOrganisationDetailsObject.singleItem.ort.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.telefon.isNotEmpty() || topOrganisationDetailsObject.singleItem.fax.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.email.isNotEmpty()){

                                     if (topOrganisationDetailsObject.singleItem.ort != "")
                                     {
                                         val model = OrganisationCollapseBlockObjectModel(mainConfig.titleAddress, "details", TYPE_ADDRESS)
                                         model.addressModuleTitle=topOrganisationDetailsObject.singleItem.bezeichnung
                                         model.addressModuleStreet=topOrganisationDetailsObject.singleItem.strasse
                                         model.addressModuleHouseNumber=topOrganisationDetailsObject.singleItem.hausnummer
                                         model.addressModulePostalCode=topOrganisationDetailsObject.singleItem.plz
                                         model.addressModulePlace=topOrganisationDetailsObject.singleItem.ort
                                         model.addressModuleTelephone=topOrganisationDetailsObject.singleItem.telefon
                                         model.addressModuleFax=topOrganisationDetailsObject.singleItem.fax
                                         model.addressModuleEmail=topOrganisationDetailsObject.singleItem.email
                                         organisationCollapesBlockObjectModelTemp.add(model)
                                         Timber.logMessage("TimberOut", "addressbjectBlockObjectModelItemseeee")
                                     }
                                     else
                                     {
                                         Timber.logMessage("TimberOut", "addressObjectBlockObjectEmptyyyyyyyy")
                                     }
                                 }

                                 // The postal address row depends only on lort, independent of the
                                 // address check above. It copies the l-prefixed fields and reuses
                                 // bezeichnung as its title.
                                 if (topOrganisationDetailsObject.singleItem.lort != "")
                                 {
                                     val model = OrganisationCollapseBlockObjectModel(mainConfig.titlePostAddress, "details", TYPE_POSTAL_ADDRESS)
                                     model.addressLModuleTitle = topOrganisationDetailsObject.singleItem.bezeichnung
                                     model.addressLModuleStreet = topOrganisationDetailsObject.singleItem.lstrasse
                                     model.addressLModuleHouseNumber = topOrganisationDetailsObject.singleItem.lhausnummer
                                     model.addressLModulePostalCode = topOrganisationDetailsObject.singleItem.lplz
                                     model.addressLModulePlace = topOrganisationDetailsObject.singleItem.lort
                                     organisationCollapesBlockObjectModelTemp.add(model)
                                     Timber.logMessage("TimberOut", "addressLbjectBlockObjectModelItemseeee")
                                 }
                                 else
                                 {
                                     Timber.logMessage("TimberOut", "addressLObjectBlockObjectEmptyyyyyyyy")
                                 }

                                 // A border line closes the address block when any address,
                                 // contact or postal field is set. Its marker description keeps it
                                 // through the filter.
                                 if (topOrganisationDetailsObject.singleItem.strasse.isNotEmpty() || topOrganisationDetailsObject.singleItem.hausnummer.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.plz.isNotEmpty() || topOrganisationDetailsObject.singleItem.ort.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.telefon.isNotEmpty() || topOrganisationDetailsObject.singleItem.fax.isNotEmpty() ||
                                     topOrganisationDetailsObject.singleItem.email.isNotEmpty() || topOrganisationDetailsObject.singleItem.lstrasse.isNotEmpty() || topOrganisationDetailsObject.singleItem.lhausnummer.isNotEmpty()
                                     || topOrganisationDetailsObject.singleItem.lplz.isNotEmpty() || topOrganisationDetailsObject.singleItem.lort.isNotEmpty()){
                                     val blockModel = OrganisationCollapseBlockObjectModel("footer", "CITIZEN_TOP_BORDER_REMOVE", TYPE_FOOTER_LINE)
                                     organisationCollapesBlockObjectModelTemp.add(blockModel)
                                 }

                                     // Nine collapsible text rows are added in a fixed order. Each
                                     // one survives the filter only when its text from the
                                     // response is non-empty, so an organisation with no such
                                     // texts shows none of them.
                                     val modelBarr = OrganisationCollapseBlockObjectModel(mainConfig.titleAccessibility, topOrganisationDetailsObject.singleItem.barrierefreiheit, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelBarr)

                                     val modelOeff = OrganisationCollapseBlockObjectModel(mainConfig.titleOpeningHours, topOrganisationDetailsObject.singleItem.oeffnungszeit, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelOeff)

                                     val modelPers = OrganisationCollapseBlockObjectModel(mainConfig.titlePublicTransport, topOrganisationDetailsObject.singleItem.personennahverkehr, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelPers)

                                     val modelAnfa = OrganisationCollapseBlockObjectModel(mainConfig.titleDirections, topOrganisationDetailsObject.singleItem.anfahrtsbeschreibung, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelAnfa)

                                     val modelPark = OrganisationCollapseBlockObjectModel(mainConfig.titleParking, topOrganisationDetailsObject.singleItem.parkplatz, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelPark)

                                     val modelServ = OrganisationCollapseBlockObjectModel(mainConfig.titleServicecenter, topOrganisationDetailsObject.singleItem.servicecenter, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelServ)

                                     val modelkurz = OrganisationCollapseBlockObjectModel(mainConfig.titleBriefly, topOrganisationDetailsObject.singleItem.kurz, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelkurz)

                                     val modelSons = OrganisationCollapseBlockObjectModel(mainConfig.titleOthers, topOrganisationDetailsObject.singleItem.sonstiges, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelSons)

                                     val modelZust = OrganisationCollapseBlockObjectModel(mainConfig.titleResponsibility, topOrganisationDetailsObject.singleItem.zustaendigkeit, TYPE_COLLAPSE)
                                     organisationCollapesBlockObjectModelTemp.add(modelZust)

                                 // The bottom border marker row is always added here. It is
                                 // removed further down when no section header row ends up in the
                                 // list.
                                 val blockModelLast = OrganisationCollapseBlockObjectModel("footer", "CITIZEN_BOTTOM_BORDER_REMOVE", TYPE_FOOTER_LINE)
                                 organisationCollapesBlockObjectModelTemp.add(blockModelLast)

                                 Timber.logMessage("OrgCollBlockSize", "organisationCollapesBlockObjectModel.size before:"+organisationCollapesBlockObjectModel.size)
                                 Timber.logMessage("OrgSizeFetch", "organisationCollapesBlockObjectModel.sizefetch before:"+organisationCollapesBlockObjectModelTemp.size)

                                 // For a non-empty parent list, a section header row is added,
                                 // then one row per parent. Each parent row's description is its
                                 // url, so a parent with an empty url is dropped by the filter.
                                 // The header row keeps its "details" description and stays in any
                                 // case.
                                 if (topOrganisationDetailsObject.singleItem.parent.size == 0){
                                     Timber.logMessage("TimberOut", "parentObject Zeroeed")
                                 } else {
                                     Timber.logMessage("TimberOut", "parentObjecttrerrerrr")
                                     val model = OrganisationCollapseBlockObjectModel(mainConfig.secTitleParentOrganisation, "details", TYPE_HEADER_TITLE)
                                     organisationCollapesBlockObjectModelTemp.add(model)
                                     for (parentObject in topOrganisationDetailsObject.singleItem.parent) {
                                         val model = OrganisationCollapseBlockObjectModel(parentObject.bezeichnung, parentObject.url, TYPE_PARENT)
                                         model.organisationModuleStreet=parentObject.strasse
                                         model.organisationModuleHouseNumber=parentObject.hausnummer
                                         model.organisationModulePost=parentObject.plz
                                         model.organisationModulePlace=parentObject.ort
                                         organisationCollapesBlockObjectModelTemp.add(model)
                                     }
                                 }

                                 if (topOrganisationDetailsObject.singleItem.childrenEntity.size == 0){
                                     Timber.logMessage("TimberOut", "childrenEntityObject Zero")
                                 } else {
                                     Timber.logMessage("TimberOut", "childrenEntityObjectrerrerrr")
                                     val model = OrganisationCollapseBlockObjectModel(mainConfig.secTitleChildrenOrganisation, "details", TYPE_HEADER_TITLE)
                                     organisationCollapesBlockObjectModelTemp.add(model)
                                     // Children with an empty bezeichnung are skipped. A null
                                     // entry in the list fails the !! check.
                                     for (childrenEntity in topOrganisationDetailsObject.singleItem.childrenEntity) {
                                         if (childrenEntity!!.bezeichnung != "") {
                                             val model = OrganisationCollapseBlockObjectModel(childrenEntity.bezeichnung, childrenEntity.url, TYPE_CHILDREN)
                                             model.organisationModuleStreet=childrenEntity.strasse
                                             model.organisationModuleHouseNumber=childrenEntity.hausnummer
                                             model.organisationModulePost=childrenEntity.plz
                                             model.organisationModulePlace=childrenEntity.ort
                                             organisationCollapesBlockObjectModelTemp.add(model)
                                             Timber.logMessage("TimberOut", "childrenObjectBlockObjectModelItemseeee")
                                         } else {
                                             Timber.logMessage("TimberOut", "childrenObjectBlockObjectEmptyyyyyyyy")
                                         }
                                     }
                                 }

                                 if (topOrganisationDetailsObject.singleItem.kontaktpersonenEntity.size == 0){
                                     Timber.logMessage("TimberOut", "kontaktObject Zero")
                                 } else {
                                     Timber.logMessage("TimberOut", "kontaktObjectrerrerrr")
                                     val model = OrganisationCollapseBlockObjectModel(mainConfig.secTitleContactPersonOrganis, "details", TYPE_HEADER_TITLE)
                                     organisationCollapesBlockObjectModelTemp.add(model)
                                     // Contact persons need a non-empty vorname. A row takes
                                     // anrede as its title and url as its description, and puts
                                     // the person's email, telefon and fax in the row's address
                                     // fields.
                                     for (contactPerson in topOrganisationDetailsObject.singleItem.kontaktpersonenEntity) {
                                         if (contactPerson!!.vorname != "") {
                                             val model = OrganisationCollapseBlockObjectModel(contactPerson.anrede, contactPerson.url, TYPE_CONTACT_PERSON)
                                             model.contactModuleFirstName=contactPerson.vorname
                                             model.contactModuleLastName=contactPerson.nachname
                                             model.contactModuleposition=contactPerson.position
                                             model.contactModuleImageUrl=contactPerson.bild
                                             model.addressModuleEmail=contactPerson.email
                                             model.addressModuleTelephone=contactPerson.telefon
                                             model.addressModuleFax=contactPerson.fax
                                             organisationCollapesBlockObjectModelTemp.add(model)
                                             Timber.logMessage("TimberOut", "contactObjectBlockObjectModelItemseeee")
                                         } else {
                                             Timber.logMessage("TimberOut", "contactObjectBlockObjectEmptyyyyyyyy")
                                         }
                                     }
                                 }

                                 if (topOrganisationDetailsObject.singleItem.leistungenEntity.size == 0){
                                     Timber.logMessage("TimberOut", "leistungServiceObject Zero")
                                 } else {
                                     Timber.logMessage("TimberOut", "leistungServiceObjectrerrerrr")
                                     val model = OrganisationCollapseBlockObjectModel(mainConfig.secTitleServices, "details", TYPE_HEADER_TITLE)
                                     organisationCollapesBlockObjectModelTemp.add(model)
                                     // Service rows need a non-empty bezeichnung and are always
                                     // marked as not being an online process.
                                     for (leistungen in topOrganisationDetailsObject.singleItem.leistungenEntity) {
                                         if (leistungen!!.bezeichnung != "")
                                         {
                                             val model = OrganisationCollapseBlockObjectModel(leistungen.bezeichnung, leistungen.url, TYPE_SERVICES)
                                             model.servicesOnlineProcess=false
                                             organisationCollapesBlockObjectModelTemp.add(model)
                                             Timber.logMessage("TimberOut", "servicesObjectBlockObjectModelItemseeee")
                                         } else {
                                             Timber.logMessage("TimberOut", "servicesObjectBlockObjectEmptyyyyyyyy")
                                         }
                                     }
                                 }

                                 // The filter keeps a top header with a title and an empty
                                 // description, and otherwise any row with a non-empty
                                 // description. Example: a header with bezeichnung "A" and
                                 // beschreibung "" is kept by the first branch, one with
                                 // beschreibung "B" by the second, and one with both empty is
                                 // dropped. A section header stays even when every item under it
                                 // was dropped.
                                 for (model in organisationCollapesBlockObjectModelTemp) {
                                     if (model.titleText != "" && model.descriptionHtml == "" && model.viewType==TYPE_TOP_HEADER){
                                         organisationCollapesBlockObjectModel.add(model)
                                         Timber.logMessage("TimberOut", "corganiCollapesBHeaderEmptyadded")
                                     }
                                     else
                                         if (model.descriptionHtml != ""){
                                             organisationCollapesBlockObjectModel.add(model)
                                             Timber.logMessage("TimberOut", "corganiCollapesBlockObjectModelItemseeee")
                                         }
                                         else {
                                             Timber.logMessage("TimberOut", "exceptions")
                                         }
                                 }

                                 // Without any further section the bottom border line is dropped
                                 if (organisationCollapesBlockObjectModel.stream().anyMatch { item -> item.viewType == TYPE_HEADER_TITLE }){
                                    Timber.logMessage("anyMatchFound", " ${organisationCollapesBlockObjectModel.size}")
                                 } else {
                                     // Removes every row carrying the bottom border marker. Only
                                     // the final border row added above carries it.
                                     organisationCollapesBlockObjectModel.removeIf { item -> item.descriptionHtml == "CITIZEN_BOTTOM_BORDER_REMOVE" }
                                     Timber.logMessage("anyMatchNotFound", " ${organisationCollapesBlockObjectModel.size}")
                                 }

                                 Timber.logMessage("organisationCollapesBlockObjectModel.size after", " ${organisationCollapesBlockObjectModel.size}")

                                 // Success is reported before the adapter is installed. The
                                 // handler given in onCreate only logs it.
                                 handler.onSuccess("alphabetA.url")

                                 // The adapter must be built and set on the UI thread. The rest of
                                 // this block therefore runs there, after the rows have been
                                 // rebuilt on the worker thread.
                                 activityForUiThread?.runOnUiThread {
                                     val animator = activityForUiThread.organisationDetailsRecyclerView.itemAnimator as SimpleItemAnimator
                                     animator.supportsChangeAnimations = false

                                     // The dashboard item's microsite flag picks the adapter
                                     // constructor: the longer one also gets the microsite and
                                     // submodule items. The !! requires that a DASHBOARD_ITEM
                                     // extra was given.
                                     if (activityForUiThread.dashboardItem!!.microsite)
                                         activityForUiThread.adapter = OrganisationDetailsListAdapter(activityForUiThread.organisationDetailsRecyclerView,
                                             this@OrganisationDetailsMainActivity, organisationCollapesBlockObjectModel, dashboardItem, dashboardMicrositeItem, dashboardSubSingleItem)
                                     else
                                         activityForUiThread.adapter = OrganisationDetailsListAdapter(activityForUiThread.organisationDetailsRecyclerView,
                                             this@OrganisationDetailsMainActivity, organisationCollapesBlockObjectModel, dashboardItem)

                                     // A new adapter replaces the previous one on each response,
                                     // and it wraps the same shared row list.
                                     activityForUiThread.organisationDetailsRecyclerView.setAdapter(activityForUiThread.adapter)
                                     // An empty bezeichnung shows the no-data text above the list;
                                     // otherwise it stays hidden. Pull-to-refresh stays off in
                                     // both cases.
                                     if (topOrganisationDetailsObject.singleItem.bezeichnung.isEmpty()) {
                                         activityForUiThread.findViewById<SwipeRefreshLayout>(R.id.organisation_details_swipeContainer).isEnabled = false
                                         activityForUiThread.noItemsFetchedTextView.visibility = View.VISIBLE
                                     } else {
                                         activityForUiThread.findViewById<SwipeRefreshLayout>(R.id.organisation_details_swipeContainer).isEnabled = false
                                         activityForUiThread.noItemsFetchedTextView.visibility = View.GONE
                                     }

                                     // This Handler is created on the UI thread, so the delayed
                                     // block runs there. After 1300 ms the list fades in and the
                                     // HUD is dismissed.
                                     Handler().postDelayed({
                                         activityForUiThread.runOnUiThread {
                                             activityForUiThread.swipeToRefreshLayout.alpha = 1f
                                             hud?.dismiss()
                                         }
                                     }, 1300)
                                 }
                                 }
                         }
                     } catch (e: JSONException) {
                         e.printStackTrace()
                     } catch (e: IllegalStateException){
                         // An IllegalStateException raised while parsing or building the rows
                         // reports failure, which dismisses the HUD, and then shows the error
                         // dialog.
                         handler.onFailure("failed", "doubleFailed")
                         showInternetErrorDialog()
                         e.printStackTrace()
                     } catch (e: JsonSyntaxException) {
                         // Malformed JSON only shows the error dialog. The handler is not told, so
                         // the HUD waits for a dialog button.
                         showInternetErrorDialog()
                         e.printStackTrace()
                     }
                 }
            }

        })
    }

    /**
     * Shows the yes/no alert with the broken-connection texts from MainConfig. Both buttons only
     * dismiss the HUD on the UI thread; neither one retries the fetch.
     */
    private fun showInternetErrorDialog()
    {
        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            // The show is wrapped so that an exception from the fragment manager is only logged
            // and does not end the app.
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        // set this OnYesNoClickListener to dialog
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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

    companion object {
        /**
         * Intent extra key constant whose value equals its own name.
         */
        const val EMPLOYEE_FETCH_URL = "EMPLOYEE_FETCH_URL"
    }

}
