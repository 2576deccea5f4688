/*
 * Shows the detail page for one circumstance. onCreate reads the fetch URL, the dashboard entities
 * and the title from intent extras, sizes the background image and builds the views through
 * initView, then jsonCircumstancesDetails loads the URL with OkHttp. On the network thread, Gson
 * turns the reply into header, footer, section-title, circumstance and service rows, which go into
 * circumstancesCollapesBlockObjectModel; the adapter is then bound on the UI thread. The click
 * listener indexes that same list, so a tapped position maps straight to a row. A progress HUD
 * covers the screen until binding or an error path dismisses it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities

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

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.CircumstancesBavariaDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model.CircumstancesBavariaDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model.CircumstancesBavariaDetailsSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesCollapseBlockObjectModel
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

class CircumstancesBavariaDetailsMainActivity : BaseActivityOrientation() {
    /**
     * View type codes stored in each CircumstancesCollapseBlockObjectModel. onResponse assigns
     * them while building rows, and the click listener compares them to pick the next screen.
     * TYPE_TOP_HEADER is 0 and can be read from outside, but only this class can change it.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES_PARENT = 4
    val TYPE_CIRCUMSTANCES = 5
    val TYPE_SERVICES = 6

    /**
     * The three dashboard entities come from intent extras and are passed on unchanged to the
     * screens opened from a row click.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Holds singleItem from the most recent successful parse.
     */
    private var circumstancesDetailsTopItem: CircumstancesBavariaDetailsSingleItemEntity? = null
    private val mainConfig = MainConfig()
    private lateinit var circumstancesDetailsRecyclerView: RecyclerView

    lateinit var backgroundImageView: ImageView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    lateinit var adapter: CircumstancesBavariaDetailsListAdapter
    /**
     * Rows shown by the list. The same instance goes to the adapter and is indexed by click
     * position, so it is cleared and refilled in place.
     */
    private  var circumstancesCollapesBlockObjectModel: MutableList<CircumstancesCollapseBlockObjectModel> = mutableListOf()
    private lateinit var noItemsFetchedTextView: TextView
    private var navigationTitle = ""
    private var tintColorHex = ""
    /**
     * The URL from the CIRCUMSTANCES_SINGLE_ITEM_URL extra, or an empty string when that extra is
     * absent.
     */
    private var fetchUrlIndex = ""
    /**
     * Created in progressLoadingView and nullable, so every dismiss uses a safe call.
     */
    private var hud: KProgressHUD? = null
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * NAVIGATION_TITLE has the same text as the literal key read in onCreate and written into
     * intents for the next screens.
     */
    companion object {
        const val NAVIGATION_TITLE: String = "NAVIGATION_TITLE"
        const val ORGANISATION_FETCH_URL: String = "ORGANISATION_FETCH_URL"
    }

    /**
     * Connect and write time out after 10 seconds, reads after 30, and failed connections are
     * retried. The interceptor sets X-App-Version with header(), which replaces any value with
     * that name, so the copy also added in jsonCircumstancesDetails is sent once.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
            builder.header("X-App-Version",MainConfig().appFrameVersion)
            chain.proceed(builder.build())
        }.build()

    /**
     * Order matters here: extras are read before the views use them, because initView needs
     * dashboardMicrositeItem and navigationTitle, and the HUD is shown before the request starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circumstances_bavaria_details_main_activity)

        // The extra is cast to String, so it must hold the JSON URL as a string.
        if (intent.extras?.get("CIRCUMSTANCES_SINGLE_ITEM_URL") != null) {
            fetchUrlIndex = intent.extras?.get("CIRCUMSTANCES_SINGLE_ITEM_URL") as String
            Timber.logMessage("fetchUrlIndexdf",fetchUrlIndex + " " + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }
        else {

            Timber.logMessage("fetchUrlIndex","null "  + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }

        // DASHBOARD_ITEM is required in practice. The title fallback below and the adapter choice
        // in onResponse both dereference dashboardItem with !!, which throws NullPointerException
        // when it is missing.
        if (intent.extras?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = (intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity?)!!
            Timber.logMessage("dashboardItem",dashboardItem!!.navTitle + " " + CircumstancesBavariaDetailsMainActivity::class.java.name)
            // tintColorHex is copied from GlobalApplication only when a dashboard item came in.
            tintColorHex = GlobalApplication.circumstancesTintColor
        }
        else {
            Timber.logMessage("dashboardItem","null " + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }

        // The image view must be looked up before either branch below sizes and positions it.
        backgroundImageView = findViewById(R.id.circumstances_bavaria_details_activity_background_imageView)

        // The submodule entity is only stored here and forwarded when a row is clicked.
        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem = intent.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
            Timber.logMessage("dashboardSubSingleItem",dashboardSubSingleItem!!.navTitle + " " + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }
        else {
            Timber.logMessage("dashboardItem","null " + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }

        // A microsite entity overrides the global defaults for the background image, its size and
        // its margins. Otherwise the else branch repeats the same steps with GlobalApplication
        // values.
        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            dashboardMicrositeItem = (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?)!!
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM","")
            Timber.logMessage("IAmMicrosite","${dashboardMicrositeItem!!.title + CircumstancesBavariaDetailsMainActivity::class.java.name}")

            // getIdFromRes falls back to dummy_empty, so getDrawable always receives a resource id
            // that exists.
            val imageResource = getIdFromRes("drawable",this@CircumstancesBavariaDetailsMainActivity,dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val image = resources.getDrawable(imageResource)
            backgroundImageView.setImageDrawable(image)
            backgroundImageView.requestLayout()
            // The cast requires the parent to supply MarginLayoutParams. The entity's constants
            // are converted with toInt and applied as pixel sizes.
            val params = backgroundImageView.layoutParams as (ViewGroup.MarginLayoutParams)
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout: ConstraintLayout = findViewById(R.id.circumstances_bavaria_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            // clone copies the current constraints, so only the END and BOTTOM connections set
            // below change and all others are kept.
            constraintSet.clone(constraintLayout)

            // Pins the image's end to the parent's end, using the right constant as the margin.
            // For example, 24 leaves 24 pixels between the image and the right edge.
            constraintSet.connect(
                backgroundImageView.id, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt()
            )

            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt()
            )

            // applyTo writes the edited set back to the layout. Without it, the connect calls have
            // no visible effect.
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()
        }
        else {
            Timber.logMessage("IAmNULLMicrosite", CircumstancesBavariaDetailsMainActivity::class.java.name)
            // Same resizing and anchoring as the microsite branch, but with the layout-wide
            // defaults from GlobalApplication.
            val imageResource = getIdFromRes("drawable",this@CircumstancesBavariaDetailsMainActivity,GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val image = resources.getDrawable(imageResource)
            backgroundImageView.setImageDrawable(image)
            backgroundImageView.requestLayout()
            val params = backgroundImageView.layoutParams as (ViewGroup.MarginLayoutParams)
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout: ConstraintLayout = findViewById(R.id.circumstances_bavaria_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            constraintSet.connect(
                backgroundImageView.id, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt()
            )

            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt()
            )

            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()
        }

        // An explicit title extra wins. Otherwise the dashboard item's navTitle is used.
        if (intent.extras?.get("NAVIGATION_TITLE") != null) {
            navigationTitle = intent.extras?.get("NAVIGATION_TITLE") as String
        }
        else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("navigationTitle is null",CircumstancesBavariaDetailsMainActivity::class.java.name)
        }

        Timber.logMessage("fetchUrlIndex",fetchUrlIndex)

        // The HUD goes up first so it covers view setup and the request. initView runs after
        // navigationTitle is set, because it puts that title on the action bar.
        progressLoadingView()
        initView()
        // Pull-to-refresh stays disabled with an empty listener. Alpha 0 hides the list container
        // until the delayed runnable in onResponse sets it back to 1.
        swipeToRefreshLayout = findViewById(R.id.circumstances_bavaria_details_swipeContainer)
        swipeToRefreshLayout.setEnabled(false)
        swipeToRefreshLayout.setOnRefreshListener {
        }
        swipeToRefreshLayout.alpha = 0f

        // This handler only logs on success. Its onFailure dismisses the HUD, which is how the
        // markup and null-body paths close it.
        jsonCircumstancesDetails(fetchUrlIndex, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw",data)
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure",message)
                hud?.dismiss()
            }

        })
    }

    /**
     * Looks up a resource by name and type in the app's own package. getIdentifier returns 0 when
     * nothing matches, so 0, like a RuntimeException, falls back to R.drawable.dummy_empty. For
     * example, a missing name gives 0 and then dummy_empty.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return id
            }
            Timber.logMessage("NotFound", "getIdFromRes")
            return R.drawable.dummy_empty
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Timber.logMessage("eefrfrfrf", Unit.toString())
            return R.drawable.dummy_empty
        }

    }

    /**
     * Wires up the views, colors, divider, toolbar and row click handling. It relies on
     * dashboardMicrositeItem and navigationTitle already being set by onCreate.
     */
    private fun initView() {
        //Initialize Variables
        val toolbar = findViewById<View>(R.id.circumstances_bavaria_details_toolbar) as Toolbar
        circumstancesDetailsRecyclerView =
            findViewById<View>(R.id.circumstances_bavaria_details_RecyclerView) as RecyclerView
        noItemsFetchedTextView =
            findViewById<View>(R.id.circumstances_bavaria_details_no_data_item_textView) as TextView
        val customLayoutManager = NewsCustomLinearLayoutManager(this@CircumstancesBavariaDetailsMainActivity)
        circumstancesDetailsRecyclerView.setLayoutManager(customLayoutManager)

        // A transparent drawable used as the list background, so the coordinator's color and the
        // background image show through.
        val transparentDivider = ContextCompat.getDrawable(this@CircumstancesBavariaDetailsMainActivity, android.R.color.transparent)

        //Coordinatelayout
        mainCoordinatorLayout = findViewById<View>(R.id.circumstances_bavaria_details_activity_coordinatorLayout) as CoordinatorLayout

        // Color.parseColor throws IllegalArgumentException for strings it cannot read, so both
        // color sources must hold valid values such as "#FFFFFF".
        if (dashboardMicrositeItem != null) {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            circumstancesDetailsRecyclerView.setBackground(transparentDivider)
        }
        else {
            mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            circumstancesDetailsRecyclerView.setBackground(transparentDivider)
            Timber.logMessage("microsite is null", " " + CircumstancesBavariaDetailsMainActivity::class.java.name)
        }


        Timber.logMessage("microNavTitl","micrositenavigationTitle:"+navigationTitle)

        // Draws the divider shape between rows. The !! requires item_divider_shape to resolve to a
        // drawable.
        val dividerItemDecoration = DividerItemDecoration(
            this@CircumstancesBavariaDetailsMainActivity, DividerItemDecoration.VERTICAL
        )
        val dividerDrawable = ContextCompat.getDrawable(this@CircumstancesBavariaDetailsMainActivity, R.drawable.item_divider_shape)
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        circumstancesDetailsRecyclerView.addItemDecoration(dividerItemDecoration)
        (circumstancesDetailsRecyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )

        circumstancesDetailsRecyclerView.setHasFixedSize(true)
        circumstancesDetailsRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen rows bound instead of sending them to the recycled pool.
        circumstancesDetailsRecyclerView.setItemViewCacheSize(50)
        noItemsFetchedTextView.visibility = View.GONE
        val swipeContainer =  findViewById<View>(R.id.circumstances_bavaria_details_swipeContainer) as SwipeRefreshLayout
        // This is the same view as swipeToRefreshLayout, looked up again and kept disabled.
        swipeContainer.setEnabled(false)
        // Use the custom toolbar as the action bar
        setSupportActionBar(toolbar)
        // get a reference to the action bar of the current activity
        var actionbar = supportActionBar
        // see if the action bar is currently available
        if (null != actionbar) {
            // if it is available, enable the home button / back button
            setSupportActionBar(toolbar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)

        }
        // The toolbar's navigation icon behaves like the system back action.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Use the custom toolbar as the action bar
        setSupportActionBar(toolbar)
        // get a reference to the action bar of the current activity
        actionbar = supportActionBar
        // see if the action bar is currently available
        if (null != actionbar) {
            // if it is available, enable the home button / back button and set the title
            setSupportActionBar(toolbar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
            // Title and subtitle are drawn in black whatever tint is active, and the action bar
            // title is navigationTitle.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            actionbar.setTitle(navigationTitle)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        // Tint the back arrow
        val backArrow = toolbar.navigationIcon
        if (backArrow != null) {

            // SRC_ATOP keeps the arrow's shape and alpha but replaces its color with the
            // circumstances tint.
            backArrow.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // position indexes circumstancesCollapesBlockObjectModel, the list the adapter shows, so
        // it matches the visible row. For circumstance and service rows, descriptionHtml holds the
        // row's URL, as built in onResponse.
        val listener: DashboardRecyclerItemClickListener.OnItemClickListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", position.toString() + ". item clicked. " + javaClass.name)
                var entity = circumstancesCollapesBlockObjectModel.get(position)
                Timber.logMessage("TimberOut", "Number too lowwdqw" + entity.titleText + " , " + entity.viewType)

                // Parent rows only log and open nothing.
                if (entity.viewType == TYPE_CIRCUMSTANCES_PARENT) {
                    Timber.logMessage("CaleTapped", " TYPE_CIRCUMSTANCES_PARENT")
                }

                // A service row opens the services detail screen with its URL. The tint is copied
                // first, so that screen reuses this screen's color.
                if (entity.viewType == TYPE_SERVICES) {
                    Timber.logMessage("TYPE_SERVICES", " " + entity.descriptionHtml)

                    val intent = Intent(this@CircumstancesBavariaDetailsMainActivity, ServicesBavariaDetailsMainActivity::class.java)
                    GlobalApplication.servicesBavariaTintColor = GlobalApplication.circumstancesTintColor
                    val cirDescriptionHtml = entity.descriptionHtml as String
                    intent.putExtra("SERVICES_SINGLE_ITEM_URL", cirDescriptionHtml)
                    val titleServices = mainConfig.titleServices
                    intent.putExtra("NAVIGATION_TITLE", titleServices)
                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }

                    // DASHBOARD_ITEM is always put, cast to Serializable, because the next screen
                    // reads it the same way this one does.
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " " + javaClass.name)
                    }
                    startActivity(intent)
                }

                // A circumstance row opens a new instance of this same activity on top of the
                // stack, which then loads the row's URL.
                if (entity.viewType == TYPE_CIRCUMSTANCES) {
                    Timber.logMessage("TYPE_CIRCUMSTANCESClickedTopUrl", " " + entity.descriptionHtml)

                    val intent = Intent(this@CircumstancesBavariaDetailsMainActivity, CircumstancesBavariaDetailsMainActivity::class.java)
                    GlobalApplication.circumstancesTintColor = GlobalApplication.circumstancesTintColor
                    val titleCircumstances = mainConfig.titleCircumstances
                    intent.putExtra("NAVIGATION_TITLE", titleCircumstances)

                    // The URL extra is only added when it is non-empty. Rows that pass the filter
                    // in onResponse always have a non-empty description.
                    if (entity.descriptionHtml.length > 0) {
                        val cirDescriptionHtml = entity.descriptionHtml as String
                        intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", cirDescriptionHtml)
                    }

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }

                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " " + javaClass.name)
                    }
                    startActivity(intent)
                }

                // This switch on position only writes log lines and changes nothing.
                when (position) {
                    0 -> {
                    }
                    1 -> {Timber.logMessage("TimberOut", "Number too lowwdqw")
                    }
                    2 -> {Timber.logMessage("TimberOut", "Number too low")
                    }
                    3 -> {Timber.logMessage("TimberOut", "Number correct")
                    }
                    4 -> {Timber.logMessage("TimberOut", "Number too high, but acceptable")
                    }
                    else -> {Timber.logMessage("TimberOut", "Number too high")
                    }
                }
            }

            // A long press only prints to standard output.
            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }
        // The listener is registered as an item touch listener on the list.
        circumstancesDetailsRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this@CircumstancesBavariaDetailsMainActivity,
                circumstancesDetailsRecyclerView,
                listener as DashboardRecyclerItemClickListener.OnItemClickListener
            )
        )
    }

    /**
     * Shows a spinning, indeterminate HUD over a background dimmed to 0.8. It is cancellable, so
     * the user can close it before loading ends.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this@CircumstancesBavariaDetailsMainActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.8f)
            .show()
    }

    /**
     * enqueue runs the request asynchronously, and the callbacks arrive on an OkHttp worker
     * thread. That is why rows are built there while every view change is wrapped in
     * runOnUiThread.
     */
    fun jsonCircumstancesDetails(detailsUrl: String,  handler: DatabaseService.ResultHandler<String>) {
        var request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(detailsUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // When the response has no body, nothing below runs.
                response.body?.let {
                    // string() reads the whole body, and a body can only be consumed once.
                    val data = it.string()
                    if (data != null) {
                        val gson = GsonBuilder().create()
                        try {
                            // A body starting with "<" is markup rather than JSON. A server-error
                            // dialog is shown and failure is reported, which dismisses the HUD
                            // through the handler from onCreate.
                            if (data.startsWith("<")) {
                                config.showCustomDialogForServerError(this@CircumstancesBavariaDetailsMainActivity)
                                handler.onFailure("failed", "doubleFailed")
                                return
                            } else {
                                // Gson returns null for an empty body. In that case failure is
                                // reported, the connection dialog is shown, and the list is left
                                // untouched.
                                val circumstanceDetails = gson.fromJson(data, CircumstancesBavariaDetailsDataModel::class.java) ?: run {
                                    handler.onFailure("failed", "doubleFailed")
                                    showInternetErrorDialog()
                                    return
                                }
                                Timber.logMessage("TimberOut", circumstanceDetails.singleItem.bezeichnung)
                                // The list is cleared before it is refilled, so a second load
                                // replaces the rows instead of appending to them.
                                circumstancesDetailsTopItem = circumstanceDetails.singleItem
                                circumstancesCollapesBlockObjectModel.clear()
                                val cirJs = circumstanceDetails.singleItem.js
                                val cirCss = circumstanceDetails.singleItem.css
                                val blockObjectModelData = mutableListOf<CircumstancesCollapseBlockObjectModel>()
                                // The header row combines js, css, the short and the long
                                // description through prepareTwoHTMLContent, under the item's
                                // bezeichnung.
                                val cirHtmlData = config.prepareTwoHTMLContent(cirJs, cirCss, circumstanceDetails.singleItem.kurzbeschreibung, circumstanceDetails.singleItem.langbeschreibung)
                                val circumstancesCollapesHeaderAllItem = CircumstancesCollapseBlockObjectModel(circumstanceDetails.singleItem.bezeichnung, cirHtmlData, TYPE_TOP_HEADER)
                                blockObjectModelData.add(circumstancesCollapesHeaderAllItem)

                                // The footer row carries a non-empty marker string as its
                                // description, so it passes the filter below.
                                val orgHeaderBoarderFooter = CircumstancesCollapseBlockObjectModel("footer", "CITIZEN_TOP_BORDER_REMOVE", TYPE_FOOTER_LINE)
                                blockObjectModelData.add(orgHeaderBoarderFooter)

                                Timber.logMessage("CirCollBlockSize","circumstancesCollapesBlockObjectModel.size before:"+ circumstancesCollapesBlockObjectModel.size)
                                Timber.logMessage("CirSizeFetch","circumstancesCollapesBlockObjectModel.sizefetch before:"+ blockObjectModelData.size)

                                // Parent entries are only logged and add no rows.
                                if (circumstanceDetails.singleItem.parent.size == 0) {
                                    Timber.logMessage("TimberOut", "circumstancesParent Zero")
                                }
                                else {
                                    Timber.logMessage("TimberOut", "circumstancesObjectrerrerrr")

                                    for (i in circumstanceDetails.singleItem.parent) {
                                        when(i.bezeichnung) {
                                            "" -> {
                                                Timber.logMessage("TimberOut","circumstancesObjectBlocBParentEmptyyyyyyyy")
                                            }
                                            else -> {
                                                Timber.logMessage("TimberOut","circumstancesObjectBParentItems")
                                            }
                                        }
                                    }
                                }

                                // The section title is added only when entries exist, and its
                                // description "details" keeps it through the filter. Entries with
                                // an empty bezeichnung are skipped, and the others become
                                // TYPE_CIRCUMSTANCES rows with the url stored as the description.
                                if (circumstanceDetails.singleItem.lebenslagenEntity.size == 0) {
                                    Timber.logMessage("TimberOut", "circumstancesObject Zero")
                                }
                                else {
                                    Timber.logMessage("TimberOut", "circumstancesObjectrerrerrr")

                                    val secTitle = mainConfig.secTitleCircumstances
                                    val secTitleModel = CircumstancesCollapseBlockObjectModel(secTitle, "details",
                                        TYPE_HEADER_TITLE)
                                    blockObjectModelData.add(secTitleModel)

                                    for (i in circumstanceDetails.singleItem.lebenslagenEntity) {
                                        when(i.bezeichnung) {
                                            "" -> {
                                                Timber.logMessage("TimberOut","circumstancesObjectBlockObjectEmptyyyyyyyy")
                                            }
                                            else -> {
                                                val circumstanceRow = CircumstancesCollapseBlockObjectModel(i.bezeichnung, i.url, TYPE_CIRCUMSTANCES)
                                                blockObjectModelData.add(circumstanceRow)
                                                Timber.logMessage("TimberOut","circumstancesObjectBlockObjectModelItemseeee")
                                            }
                                        }
                                    }

                                }

                                // Same pattern for services. Each service row also gets
                                // setServicesOnlineProcess(false).
                                if (circumstanceDetails.singleItem.leistungenEntity.size == 0) {
                                    Timber.logMessage("TimberOut", "leistungServiceObject Zero")
                                }
                                else {
                                    Timber.logMessage("TimberOut", "leistungServiceObjectrerrerrr")

                                    val secTitle = mainConfig.secTitleServices
                                    val secTitleModel = CircumstancesCollapseBlockObjectModel(secTitle, "details",
                                        TYPE_HEADER_TITLE)
                                    blockObjectModelData.add(secTitleModel)

                                    for (i in circumstanceDetails.singleItem.leistungenEntity) {
                                        when(i.bezeichnung) {
                                            "" -> {
                                                Timber.logMessage("TimberOut","servicesObjectBlockObjectEmptyyyyyyyy")
                                            }
                                            else -> {
                                                val serviceRow = CircumstancesCollapseBlockObjectModel(i.bezeichnung, i.url, TYPE_SERVICES)
                                                serviceRow.setServicesOnlineProcess(false)
                                                blockObjectModelData.add(serviceRow)
                                                Timber.logMessage("TimberOut","servicesObjectBlockObjectModelItemseeee")
                                            }
                                        }
                                    }

                                }

                                // A row is kept when its description is non-empty, or when it is
                                // the top header with a title and an empty description. For
                                // example, a service named "A" with url "" is built above but
                                // matches neither branch here and is dropped.
                                for (i in blockObjectModelData) {
                                    when {
                                        i.titleText != "" && i.getDescriptionHtml() == "" && i.viewType == TYPE_TOP_HEADER -> {
                                            circumstancesCollapesBlockObjectModel.add(i)
                                            Timber.logMessage("TimberOut","ccircumstancesCollapesBHeaderEmptyadded")
                                        }
                                        i.getDescriptionHtml() != "" -> {
                                            circumstancesCollapesBlockObjectModel.add(i)
                                            Timber.logMessage("TimberOut","corganiCollapesBlockObjectModelItemseeee")
                                        }
                                        else -> {
                                            Timber.logMessage("TimberOut","exceptions")
                                        }
                                    }
                                }

                                // Rows whose description equals the bottom-border marker are
                                // removed only when the list holds no TYPE_COLLAPSE row.
                                if (circumstancesCollapesBlockObjectModel.stream().anyMatch { t -> t.viewType == TYPE_COLLAPSE }) {
                                    Timber.logMessage("anyMatchFound"," "+circumstancesCollapesBlockObjectModel.size)
                                }
                                else {
                                    circumstancesCollapesBlockObjectModel.removeIf {
                                        it.getDescriptionHtml() == "CITIZEN_BOTTOM_BORDER_REMOVE" }
                                    Timber.logMessage("anyMatchNotFound"," "+circumstancesCollapesBlockObjectModel.size)
                                }

                                Timber.logMessage("circumstancesCollapesBlockObjectModel.size after"," "+circumstancesCollapesBlockObjectModel.size)

                                //Action
                                handler.onSuccess("alphabetA.url")

                                // Building the adapter and changing the views are posted to the
                                // main thread. The onSuccess call just before this has already run
                                // on the network thread.
                                runOnUiThread {
                                    val itemAnimator: RecyclerView.ItemAnimator? = circumstancesDetailsRecyclerView.getItemAnimator()
                                    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                                    // Needs dashboardItem. Its microsite flag decides whether the
                                    // adapter also receives the microsite and submodule entities.
                                    if (dashboardItem!!.microsite) {
                                        adapter = CircumstancesBavariaDetailsListAdapter(circumstancesDetailsRecyclerView,
                                            this@CircumstancesBavariaDetailsMainActivity,
                                            circumstancesCollapesBlockObjectModel,
                                            dashboardItem,
                                            dashboardMicrositeItem,
                                            dashboardSubSingleItem)
                                    } else {
                                        adapter = CircumstancesBavariaDetailsListAdapter(circumstancesDetailsRecyclerView,
                                            this@CircumstancesBavariaDetailsMainActivity,
                                            circumstancesCollapesBlockObjectModel,
                                            dashboardItem)
                                    }
                                    // Setting the adapter replaces any previous one, so each load
                                    // binds the list again.
                                    circumstancesDetailsRecyclerView.adapter = adapter


                                    // Show the empty view when the item has no title
                                    if (circumstanceDetails.singleItem.bezeichnung.length == 0) {
                                        // An empty bezeichnung shows the no-items text. In both
                                        // cases the swipe container stays disabled.
                                        findViewById<SwipeRefreshLayout>(R.id.circumstances_bavaria_details_swipeContainer).setEnabled(
                                            false)
                                        noItemsFetchedTextView.setVisibility(View.VISIBLE)
                                    } else {
                                        findViewById<SwipeRefreshLayout>(R.id.circumstances_bavaria_details_swipeContainer).setEnabled(
                                            false)
                                        noItemsFetchedTextView.setVisibility(View.GONE)
                                    }
                                    // After 1300 ms the list container becomes visible and the HUD
                                    // is dismissed. Handler() is created here on the main thread,
                                    // so it posts to the main looper. This local val shadows the
                                    // ResultHandler parameter inside this block.
                                    val r = Runnable {
                                        runOnUiThread {
                                            swipeToRefreshLayout.alpha = 1f
                                            hud?.dismiss()
                                        }
                                    }
                                    val handler = Handler()
                                    handler.postDelayed(r, 1300)
                                }
                            }
                        } catch (e: JSONException) {
                            // Only prints the stack trace. No dialog or failure callback follows.
                            e.printStackTrace()
                        } catch (ise: IllegalStateException) {
                            // Reports failure, which dismisses the HUD, and shows the error
                            // dialog.
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            ise.printStackTrace()
                        }
                        catch (json: JsonSyntaxException) {
                            // Malformed JSON shows the dialog without calling onFailure, so the
                            // HUD closes only through a dialog button.
                            showInternetErrorDialog()
                            json.printStackTrace()
                        }
                    }
                }
            }

            // Covers timeouts and connection errors. Only the dialog is shown, and its buttons
            // dismiss the HUD.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
        })
    }

    /**
     * Builds the yes/no dialog from mainConfig texts. If show throws, the exception is logged and
     * swallowed. The click listener is attached after show.
     */
    private fun showInternetErrorDialog() {
        val yesNoCustomDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        try {
            yesNoCustomDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e",Unit.toString())
        }
        yesNoCustomDialogFragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // runOnUiThread makes the dismiss run on the main thread whichever thread calls
                // back.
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
}
