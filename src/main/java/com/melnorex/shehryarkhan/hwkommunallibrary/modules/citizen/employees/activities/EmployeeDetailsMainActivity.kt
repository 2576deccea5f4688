/*
 * Fetches one employee record as JSON from a URL passed in the launching intent and shows it as a
 * vertical list of typed blocks, then lets the user email, dial or save the employee as a contact.
 * onCreate reads the intent extras, sizes and places the background image from either the
 * microsite entity or GlobalApplication settings, prepares the toolbar and list, shows a progress
 * HUD and starts the request. The OkHttp callback parses the response on a worker thread, builds
 * the block list in a fixed order, and attaches the adapter on the UI thread, revealing the list
 * and dismissing the HUD 400 ms later. A successful parse also prepares PNG bytes for the contact
 * photo, which addContactEntries attaches when it is ready. Adapter button taps come back through
 * onItemClickDash; adding a contact goes through an explanatory dialog, the system permission
 * request, a snackbar that opens app settings, and a retry in onResume.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.adapter.EmployeeDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.EmployeeBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.EmployeeSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.EmployeesDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.LeistungenEmployeeEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.OrganisationsEmployeeEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Implements IClickItemListen so the adapter, given this activity through setClickItem, can report
 * email, phone and contact button taps to onItemClickDash.
 */
class EmployeeDetailsMainActivity : BaseActivityOrientation(), IClickItemListen {

    /**
     * Kept disabled, and fully transparent from onCreate until the delayed runnable after a
     * successful load sets its alpha back to 1; its refresh listener does nothing.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Assigned only on the UI thread after a response has been parsed, so reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: EmployeeDetailsListAdapter
    lateinit var backgroundImageView: ImageView
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * Every request made with this client passes through the interceptor, which sets X-App-Version
     * with header(); header() replaces any existing value, so the same header added in
     * jsonEmployeeDetails still ends up sent once. Connect and write time out after 10 s, reads
     * after 30 s.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val ongoing = chain.request().newBuilder()
                ongoing.header("X-App-Version", mainConfig.appFrameVersion)
                chain.proceed(ongoing.build())
            }
            .build()
    /**
     * View-type codes stored in each EmployeeBlockObjectModel; the touch listener compares against
     * TYPE_SERVICES and TYPE_ORGANISATION to decide whether a tapped row opens another screen.
     * TYPE_TOP_IMAGE has a private setter and is never changed here, so it stays 0.
     */
    var TYPE_TOP_IMAGE = 0
        private set
    val TYPE_TITLE_DETAILS = 1
    val TYPE_MAJOR_BUTTON = 2
    val TYPE_CONTACT_BUTTON = 3
    val TYPE_INFORMATION_LABELS = 4
    val TYPE_SPEAKING_WEBVIEW = 5
    val TYPE_RESPONSIBILITIES_WEBVIEW = 6
    val TYPE_HEADER_TITLE = 7
    val TYPE_SERVICES = 8
    val TYPE_ORGANISATION = 9
    /**
     * The list shared by the adapter and the touch listener, which indexes it by tapped position,
     * so its order must match the rows shown. It is cleared and refilled on each parsed response.
     */
    private var employeeBlockObjectModel: MutableList<EmployeeBlockObjectModel> = ArrayList()
    private var navigationTitle: String = ""
    private var tintColorHex: String = ""
    /**
     * Request URL taken from the EMPLOYEE_SINGLE_ITEM_URL extra; if the extra is missing it stays
     * empty, and Request.Builder.url rejects an empty string with IllegalArgumentException.
     */
    private var fetchUrlIndex: String = ""
    /**
     * Pixel size of the default display, filled by screenSize before the fetch starts and copied
     * into the top image block.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * The parsed singleItem; addContactEntries and bitmapProfileImageForContactAdd force-unwrap
     * it, so both need a successful response first.
     */
    private var employeeDetailsItem: EmployeeSingleItemEntity? = null
    /**
     * Working bitmap that is encoded into byteArray; for the default drawable it is recycled right
     * after encoding.
     */
    private lateinit var profileImageBitmap: Bitmap
    /**
     * PNG bytes for the contact photo. They can be written off the main thread, by the OkHttp
     * callback or the DoAsync block, and are read on the UI thread. addContactEntries checks
     * isInitialized, so the photo row is left out while the bytes are still missing, for example
     * during or after a failed download.
     */
    @Volatile
    private lateinit var byteArray: ByteArray
    /**
     * The three dashboard entities come from intent extras and are forwarded unchanged to the
     * services and organisation detail screens.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Shown by progressLoadingView in onCreate. It is dismissed after a successful load, by the
     * result handler's onFailure, or by either button of the internet error dialog.
     */
    private var hud: KProgressHUD? = null
    /**
     * Records the outcome of the last contacts permission request in onRequestPermissionsResult.
     */
    private var mContactPermissionsGranted: Boolean = false
    private lateinit var employeeDetailsRecyclerView: RecyclerView
    private lateinit var noItemsFetchedTextView: TextView
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Set when the user opens app settings from the snackbar; onResume reads it once, clears it,
     * and retries adding the contact if both permissions are then granted.
     */
    private var goToSettingsFlagForContact = false

    /**
     * Order matters: screenSize must run before the fetch because the top image block copies the
     * sizes, and initView must run before the response can attach the adapter to the RecyclerView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.employee_details_main_activity)
        // intent.extras?.get gives null when the bundle or key is missing; a present value that is
        // not a String makes the cast throw ClassCastException.
        val extrasUrl = intent.extras?.get("EMPLOYEE_SINGLE_ITEM_URL")
        if (extrasUrl != null) {
            fetchUrlIndex = extrasUrl as String
            Timber.logMessage("fetchUrlIndexdf", "$fetchUrlIndex ${javaClass.name}")
        } else {
            Timber.logMessage("fetchUrlIndex", "null ${javaClass.name}")
        }
        // When a DASHBOARD_ITEM extra is present, the employee tint from GlobalApplication is also
        // stored in tintColorHex.
        val extras = intent.extras?.get("DASHBOARD_ITEM")
        if (extras != null) {
            dashboardItem = extras as DashboardEntity
            Timber.logMessage("dashboardItem", "${dashboardItem?.navTitle} ${javaClass.name}")
            tintColorHex = GlobalApplication.employeeTintColor

        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }

        // Looked up before the microsite branch because both branches resize and constrain this
        // same view.
        backgroundImageView = findViewById(R.id.employee_details_activity_background_imageView) as ImageView

        val extrasDashboardSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")
        if (extrasDashboardSingleItem != null) {
            dashboardSubSingleItem = extrasDashboardSingleItem as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem?.navTitle} ${javaClass.name}")
        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }
        // With a microsite entity, the background image name, size and margins come from that
        // entity; without one, from the GlobalApplication layout values. Every force-unwrapped
        // field must be set, or a NullPointerException ends onCreate.
        val extrasMicrosite = intent.extras?.get("DASHBOARD_MICROSITE_ITEM")
        if (extrasMicrosite != null) {
            dashboardMicrositeItem = extrasMicrosite as MicrositelayoutEntity
            Timber.logMessage("DASHBOARD_MICROSITE_ITEM", "")
            Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem?.title}${javaClass.name}")
            // getIdFromRes falls back to R.drawable.dummy_empty, so getDrawable always receives an
            // existing resource id even for an unknown name.
            val imageResource = getIdFromRes("drawable", this, dashboardMicrositeItem?.backgroundImageNameOnlyDetails!!)
            val backgroundDrawable = resources.getDrawable(imageResource)
            backgroundImageView.setImageDrawable(backgroundDrawable)
            backgroundImageView.requestLayout()
            // The cast needs margin-type layout params on the image view; other params would throw
            // ClassCastException. Width and height are taken as raw pixels.
            val lp = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            lp.height = dashboardMicrositeItem?.detailsViewBackgroundImageHeightConstant!!
            lp.width = dashboardMicrositeItem?.detailsViewBackgroundImageWidthConstant!!
            backgroundImageView.layoutParams = lp
            backgroundImageView.requestLayout()


            // clone copies the layout's current constraints, connect pins the image's end and
            // bottom to the parent with the entity's margins in pixels, and applyTo writes them
            // back; for example, a right constraint of 24 puts the image's end 24 px from the
            // parent's end.
            val constraintLayout = findViewById<ConstraintLayout>(R.id.employee_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem?.detailsViewBackgroundImageRightConstraint!!)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem?.detailsViewBackgroundImageBottomConstraint!!)

            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
            // Same steps as the microsite branch, using GlobalApplication values, each of which
            // must be non-null before toInt() is applied.
            var imageResource = getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val backgroundDrawable = resources.getDrawable(imageResource)
            backgroundImageView.setImageDrawable(backgroundDrawable)
            backgroundImageView.requestLayout()
            val lp = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            lp.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout!!.toInt()
            lp.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout!!.toInt()
            backgroundImageView.layoutParams = lp
            backgroundImageView.requestLayout()

            val constraintLayout = findViewById<ConstraintLayout>(R.id.employee_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout!!.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout!!.toInt())

            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }
        // The toolbar title comes from NAVIGATION_TITLE, else from dashboardItem.navTitle; if both
        // extras are missing, the force-unwrap throws NullPointerException.
        val extrasData = intent.extras?.get("NAVIGATION_TITLE")
        if (extrasData != null) {
            navigationTitle = extrasData as String
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("navigationTitle is null", "${javaClass.name}")
        }
        Timber.logMessage("fetchUrl", fetchUrlIndex)
        screenSize()
        progressLoadingView()
        initView()

        swipeToRefreshLayout = findViewById(R.id.employee_details_swipeContainer)
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener {
        }

        swipeToRefreshLayout.alpha = 0.0f
        // onSuccess is called from the OkHttp callback thread after the block list is built, so
        // bitmapProfileImageForContactAdd also starts there, before the UI-thread work is posted.
        // onFailure is used for an error-page response and for IllegalStateException during
        // parsing; a network failure never reaches this handler.
        jsonEmployeeDetails(fetchUrlIndex, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", "$data")
                bitmapProfileImageForContactAdd()
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", "$message")
                hud?.dismiss()
            }
        })

    }

    /**
     * Reads the default display's metrics in pixels into screenHeight and screenWidth.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")
    }


    /**
     * Function to look up a resource id by name, falling back to the empty placeholder drawable
     * */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package; both that case and any RuntimeException map to R.drawable.dummy_empty. For
        // example, name "bg_main" with type "drawable" returns R.drawable.bg_main if it exists.
        try {
            val resourceId = context.resources.getIdentifier(name, defType, context.packageName)
            return if (resourceId != 0) {
                Timber.logMessage("found", "getIdFromRes")
                resourceId
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", "${e.printStackTrace()}")

        }
        return R.drawable.dummy_empty
    }

    /**
     * Sets up the background colours, the list, the toolbar and the row touch handling; called
     * from onCreate after the extras are read, so navigationTitle and dashboardMicrositeItem are
     * already known.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.employee_details_toolbar)
        employeeDetailsRecyclerView = findViewById(R.id.employee_details_RecyclerView)
        noItemsFetchedTextView = findViewById(R.id.employee_details_no_data_item_textView)
        val transparentDrawable = ContextCompat.getDrawable(this, android.R.color.transparent)
        mainTopCoordinatorLayout = findViewById(R.id.employee_details_activity_coordinatorLayout)
        // The RecyclerView is made transparent so the coordinator's colour shows behind the rows.
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on other text.
        if (dashboardMicrositeItem != null) {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.detailViewBackgroundColor))
            employeeDetailsRecyclerView.background = transparentDrawable
        } else {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            employeeDetailsRecyclerView.background = transparentDrawable
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }


        Timber.logMessage("microNavTitl", "micrositenavigationTitle:$navigationTitle")
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!)
        // setItemViewCacheSize(50) keeps up to 50 off-screen rows attached to their bound data
        // before they go to the shared recycled pool, so scrolling back does not rebind them.
        employeeDetailsRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        employeeDetailsRecyclerView.setHasFixedSize(true)
        employeeDetailsRecyclerView.setHasFixedSize(true)
        employeeDetailsRecyclerView.setItemViewCacheSize(50)
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.employee_details_swipeContainer).isEnabled = false

        setSupportActionBar(toolbar)

        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)

        // Once the toolbar is the action bar, the up arrow is enabled, the title and subtitle text
        // are black, and the title is set to navigationTitle.
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = navigationTitle
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // navigationIcon is null when no up indicator is shown, so tinting is skipped; SRC_ATOP
        // colours only the icon's opaque pixels with the employee tint.
        val arrow = toolbar.navigationIcon
        if (arrow != null) {
            arrow.setColorFilter(Color.parseColor(GlobalApplication.employeeTintColor), PorterDuff.Mode.SRC_ATOP)
        }


        // Maps a tapped position to employeeBlockObjectModel; only service and organisation rows
        // open another screen, and all other rows just log.
        employeeDetailsRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this, employeeDetailsRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", "$position. item clicked. ${javaClass.name}")
                val item = employeeBlockObjectModel[position]
                Timber.logMessage("TimberOut", "Number too lowwdqw${item.titleText} , ${item.viewType}")
                // Before opening the services screen, the employee tint is copied to the services
                // tint so that screen uses the same colour, and the row's details string is passed
                // as its fetch URL. dashboardItem must be set here, because casting null to the
                // non-null Serializable throws.
                if (item.viewType == TYPE_SERVICES) {
                    Timber.logMessage("TYPE_SERVICESUrl", " ${item.details}")
                    val servicesDetailsMainActivity = Intent(this@EmployeeDetailsMainActivity, ServiceDetailsMainActivity::class.java)
                    GlobalApplication.servicesTintColor = GlobalApplication.employeeTintColor
                    servicesDetailsMainActivity.putExtra("SERVICES_SINGLE_ITEM_URL", item.details as String)
                    servicesDetailsMainActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleServices)
                    if (dashboardSubSingleItem != null) {
                        servicesDetailsMainActivity.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    servicesDetailsMainActivity.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                    if (dashboardMicrositeItem != null) {
                        servicesDetailsMainActivity.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }
                    startActivity(servicesDetailsMainActivity)
                } else if (item.viewType == TYPE_ORGANISATION) {
                    Timber.logMessage("TYPE_ORGANISATIONClickedTopUrl", " ${item.details}")
                    val organisationsDetailsMainActivity = Intent(this@EmployeeDetailsMainActivity, OrganisationDetailsMainActivity::class.java)
                    GlobalApplication.organisationTintColor = GlobalApplication.employeeTintColor
                    GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                    organisationsDetailsMainActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
                    if (item.details.isNotEmpty()) {
                        organisationsDetailsMainActivity.putExtra("ORGANISATION_FETCH_URL", item.details as Serializable)
                    }
                    if (dashboardSubSingleItem != null) {
                        organisationsDetailsMainActivity.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    organisationsDetailsMainActivity.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                    if (dashboardMicrositeItem != null) {
                        organisationsDetailsMainActivity.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("microsite is null", " ${javaClass.name}")
                    }
                    startActivity(organisationsDetailsMainActivity)
                }

                // These position cases only log and have no effect on navigation.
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
                    4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                    else -> {
                        Timber.logMessage("TimberOut", "Number too high")
                    }
                }
            }

            // Long presses only print to standard output.
            override fun onItemLongClick(view: View?, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))
    }

    /**
     * Cancellable, so the back key can close the HUD; it spins indefinitely and dims the screen
     * behind it to 0.8.
     */
    private fun progressLoadingView() {
        /*  starting progress bar to load data*/
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.8f)
                .show()
    }

    /**
     * enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why every
     * view change below goes through runOnUiThread.
     */
    private fun jsonEmployeeDetails(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        val request = Request.Builder()
                .addHeader("X-App-Version", mainConfig.appFrameVersion)
                .url(detailsUrl)
                .build()


        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A missing body returns without calling the handler or touching the HUD.
                val mResponse = response.body?.string() ?: return
                val gson = GsonBuilder().create()
                try {

                    // A body starting with "<" is treated as a markup error page rather than JSON:
                    // the server error dialog is shown and the handler's onFailure dismisses the
                    // HUD.
                    if (mResponse.startsWith("<")) {
                        config.showCustomDialogForServerError(this@EmployeeDetailsMainActivity)
                        handler.onFailure("failed", "doubleFailed")
                    } else {
                        // fromJson returns null for an empty body, which ends processing here;
                        // malformed JSON throws JsonSyntaxException, caught below.
                        val employeesDetailsDataModel: EmployeesDetailsDataModel = gson.fromJson(mResponse, EmployeesDetailsDataModel::class.java) ?: return
                        Timber.logMessage("detailsFeed", " $employeesDetailsDataModel")
                        // Kept for the contact functions, which read name, phone, email, building,
                        // position and image URL from it.
                        employeeDetailsItem = employeesDetailsDataModel.singleItem
                        employeeBlockObjectModel.clear()
                        // Blocks are collected in a local list and copied into the shared list
                        // only after every section is built, so an exception partway through
                        // leaves the shared list empty after the clear above. Only the exact empty
                        // string counts as absent; whitespace counts as present. For example, an
                        // employee with only an email and no image yields title, major buttons,
                        // contact button, information labels and the trailing header: 5 rows.
                        val employeeBlockObjectModelItems: MutableList<EmployeeBlockObjectModel> = ArrayList()

                        // top image
                        if (employeesDetailsDataModel.singleItem.bild != "") {
                            // Carries the titel and bild URL plus the screen size measured in
                            // onCreate.
                            val topImageBlockObjectModel = EmployeeBlockObjectModel(employeesDetailsDataModel.singleItem.titel, employeesDetailsDataModel.singleItem.bild, TYPE_TOP_IMAGE)
                            topImageBlockObjectModel.screenHeight = screenHeight
                            topImageBlockObjectModel.screenWidth = screenWidth
                            employeeBlockObjectModelItems.add(topImageBlockObjectModel)
                        } else {
                            Timber.logMessage("topImageUrlEmpty", "topImageUrlEmpty")
                        }
                        // title with first and last name
                        val employeeTitleObjectBlockObjectModelObject = EmployeeBlockObjectModel(employeesDetailsDataModel.singleItem.vorname, employeesDetailsDataModel.singleItem.nachname, TYPE_TITLE_DETAILS)
                        employeeTitleObjectBlockObjectModelObject.position = employeesDetailsDataModel.singleItem.position
                        employeeBlockObjectModelItems.add(employeeTitleObjectBlockObjectModelObject)
                        // major buttons
                        if (employeesDetailsDataModel.singleItem.telefon == "" && employeesDetailsDataModel.singleItem.email == "") {
                            Timber.logMessage("NotelefoneSec", "Exists")
                        } else {
                            val employeeMajorButtonsObjectBlockObjectModelObject = EmployeeBlockObjectModel(employeesDetailsDataModel.singleItem.telefon, employeesDetailsDataModel.singleItem.email, TYPE_MAJOR_BUTTON)
                            employeeBlockObjectModelItems.add(employeeMajorButtonsObjectBlockObjectModelObject)
                        }
                        // contact button
                        if (employeesDetailsDataModel.singleItem.telefon == "" && employeesDetailsDataModel.singleItem.email == "") {
                            Timber.logMessage("NoContactSec", "Exists")
                        } else {
                            val employeeContactButtonObjectBlockObjectModelObject = EmployeeBlockObjectModel(employeesDetailsDataModel.singleItem.telefon, employeesDetailsDataModel.singleItem.email, TYPE_CONTACT_BUTTON)
                            employeeBlockObjectModelItems.add(employeeContactButtonObjectBlockObjectModelObject)
                        }
                        // information labels
                        if (employeesDetailsDataModel.singleItem.gebaeude == "" && employeesDetailsDataModel.singleItem.telefon == "" && employeesDetailsDataModel.singleItem.fax == "" && employeesDetailsDataModel.singleItem.email == "") {
                            Timber.logMessage("NoInfoLabel", "Exists")

                        } else {
                            val employeeInformationButtonsObjectBlockObjectModelObject = EmployeeBlockObjectModel(employeesDetailsDataModel.singleItem.telefon, employeesDetailsDataModel.singleItem.email, TYPE_INFORMATION_LABELS)
                            employeeInformationButtonsObjectBlockObjectModelObject.buildingString = employeesDetailsDataModel.singleItem.gebaeude
                            employeeInformationButtonsObjectBlockObjectModelObject.faxString = employeesDetailsDataModel.singleItem.fax
                            employeeBlockObjectModelItems.add(employeeInformationButtonsObjectBlockObjectModelObject)
                        }
                        // WebViewSection HTML
                        if (employeesDetailsDataModel.singleItem.sprechzeiten == "") {
                            Timber.logMessage("NoSpeaking", "Exists")
                        } else {
                            val employeeHTMLContactWebViewObjectBlockObjectModelObject = EmployeeBlockObjectModel(mainConfig.titleSpeaking, employeesDetailsDataModel.singleItem.sprechzeiten, TYPE_SPEAKING_WEBVIEW)
                            employeeBlockObjectModelItems.add(employeeHTMLContactWebViewObjectBlockObjectModelObject)
                        }
                        // WebViewSection HTML
                        if (employeesDetailsDataModel.singleItem.zustaendigkeit == "") {
                            Timber.logMessage("NoRoles", "Exists")
                        } else {
                            val employeeHTMLRolesResponsibilityWebViewObjectBlockObjectModelObject = EmployeeBlockObjectModel(mainConfig.titleResponsibilities, employeesDetailsDataModel.singleItem.zustaendigkeit, TYPE_RESPONSIBILITIES_WEBVIEW)
                            employeeBlockObjectModelItems.add(employeeHTMLRolesResponsibilityWebViewObjectBlockObjectModelObject)
                        }
                        // A null list and an empty list are both skipped. The header is added
                        // whenever the list is non-empty, and rows with an empty bezeichnung are
                        // skipped, so a header can appear with no service rows beneath it.
                        if (employeesDetailsDataModel.singleItem.leistungenEntity == null) {
                            Timber.logMessage("ServiceIS", "Null")

                        } else if (employeesDetailsDataModel.singleItem.leistungenEntity!!.size == 0) {
                            Timber.logMessage("NoService", "Exists")

                        } else {
                            Timber.logMessage("foundService", "Exists")
                            // Adding servicesTitle header
                            val servicesObjectBlockObjectModelHeaderTitle = EmployeeBlockObjectModel(mainConfig.secTitleServices, "details", TYPE_HEADER_TITLE)
                            employeeBlockObjectModelItems.add(servicesObjectBlockObjectModelHeaderTitle)
                            for (singleItem: LeistungenEmployeeEntity in employeesDetailsDataModel.singleItem.leistungenEntity!!) {
                                if (singleItem.bezeichnung != "") {
                                    // Each service row carries its bezeichnung and url; the url
                                    // becomes the details string sent to
                                    // ServiceDetailsMainActivity on tap.
                                    val servicesObjectBlockObjectModel = EmployeeBlockObjectModel(singleItem.bezeichnung, singleItem.url, TYPE_SERVICES)
                                    servicesObjectBlockObjectModel.servicesOnlineProcess = false
                                    employeeBlockObjectModelItems.add(servicesObjectBlockObjectModel)
                                    Timber.logMessage("TimberOut", "servicesObjectBlockObjectModelItemseeee")
                                } else {
                                    Timber.logMessage("TimberOut", "servicesObjectBlockObjectEmptyyyyyyyy")
                                }
                            }
                        }
                        // Same rule as the services section: a null or empty list adds nothing,
                        // while a non-empty list adds the header and then one row per entry with a
                        // non-empty bezeichnung.
                        if (employeesDetailsDataModel.singleItem.organisationseinheitenEntity == null) {
                            Timber.logMessage("organiseIS", "Null")

                        } else if (employeesDetailsDataModel.singleItem.organisationseinheitenEntity!!.size == 0) {
                            Timber.logMessage("NoOrganis", "Exists")
                        } else {
                            Timber.logMessage("foundOrganis", "Exists")
                            // Adding organisationTitle header

                            Timber.logMessage("TimberOut", "organisationObjectrerrerrr")
                            val organisationObjectBlockObjectModelHeaderTitle = EmployeeBlockObjectModel(mainConfig.secTitleOrganisation, "details", TYPE_HEADER_TITLE)
                            employeeBlockObjectModelItems.add(organisationObjectBlockObjectModelHeaderTitle)

                            for (singleItem: OrganisationsEmployeeEntity in employeesDetailsDataModel.singleItem.organisationseinheitenEntity!!) {
                                if (singleItem.bezeichnung != "") {
                                    // Organisation rows also carry street, house number, postcode
                                    // and place for display.
                                    val organisationObjectBlockObjectModel = EmployeeBlockObjectModel(singleItem.bezeichnung, singleItem.url, TYPE_ORGANISATION)
                                    organisationObjectBlockObjectModel.organisationModuleStreet = singleItem.strasse
                                    organisationObjectBlockObjectModel.organisationModuleHouseNumber = singleItem.hausnummer
                                    organisationObjectBlockObjectModel.organisationModulePost = singleItem.plz
                                    organisationObjectBlockObjectModel.organisationModulePlace = singleItem.ort
                                    employeeBlockObjectModelItems.add(organisationObjectBlockObjectModel)
                                    Timber.logMessage("TimberOut", "organisationObjectBlockObjectModelItemseeee")
                                } else {
                                    Timber.logMessage("TimberOut", "organisationObjectBlockObjectEmptyyyyyyyy")
                                }
                            }

                        }

                        // Both branches append the same empty-titled header, so the list always
                        // ends with it whether or not a section header exists; for example, 5
                        // blocks become 6.
                        val summaryStrings = employeeBlockObjectModelItems.stream().anyMatch { it.viewType == TYPE_HEADER_TITLE }
                        if (summaryStrings) {
                            Timber.logMessage("anyMatchFound", " ${employeeBlockObjectModelItems.size}")
                            employeeBlockObjectModelItems.add(EmployeeBlockObjectModel("", "details", TYPE_HEADER_TITLE))
                        } else {
                            employeeBlockObjectModelItems.add(EmployeeBlockObjectModel("", "details", TYPE_HEADER_TITLE))
                            Timber.logMessage("anyMatchNotFound", " ${employeeBlockObjectModelItems.size}")

                        }


                        for (item in employeeBlockObjectModelItems) {
                            employeeBlockObjectModel.add(item)
                        }




                        // Reported before the UI work is posted, so contact photo preparation
                        // starts on this worker thread while the adapter is still being created.
                        handler.onSuccess("employee21")

                        // Adapter creation runs on the UI thread. dashboardItem is
                        // force-unwrapped; when its microsite flag is set, the adapter also
                        // receives dashboardMicrositeItem.
                        runOnUiThread {
                            Timber.logMessage("profileImage", " ${employeesDetailsDataModel.singleItem.bild}")
                            if (dashboardItem!!.microsite) {
                                Timber.logMessage("sizeBeforeMicro", " ${employeeBlockObjectModel.size}")
                                adapter = EmployeeDetailsListAdapter(employeeDetailsRecyclerView, this@EmployeeDetailsMainActivity, employeeBlockObjectModel, dashboardItem, dashboardMicrositeItem)
                            } else {
                                Timber.logMessage("sizeBefore", " ${employeeBlockObjectModel.size}")
                                adapter = EmployeeDetailsListAdapter(employeeDetailsRecyclerView, this@EmployeeDetailsMainActivity, employeeBlockObjectModel, dashboardItem)
                            }
                            // Registers this activity as the button listener, linking the
                            // adapter's taps to onItemClickDash.
                            adapter.setClickItem(this@EmployeeDetailsMainActivity)
                            employeeDetailsRecyclerView.adapter = adapter

                            // An empty first name counts as no data and shows the empty-state
                            // text; pull-to-refresh stays disabled either way.
                            if (employeesDetailsDataModel.singleItem.vorname.isEmpty()) {
                                findViewById<SwipeRefreshLayout>(R.id.employee_details_swipeContainer).setEnabled(false)
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                findViewById<SwipeRefreshLayout>(R.id.employee_details_swipeContainer).setEnabled(false)
                                noItemsFetchedTextView.visibility = View.GONE
                            }


                            // After 400 ms the list becomes visible and the HUD is dismissed.
                            // Handler() binds to the current thread's looper, which is the main
                            // looper because this code runs inside runOnUiThread.
                            val runnable = Runnable {
                                runOnUiThread {
                                    swipeToRefreshLayout.alpha = 1.0f
                                    hud?.dismiss()
                                }
                            }
                            val handler = Handler()
                            handler.postDelayed(runnable, 400)
                        }
                    }


                } catch (e: JSONException) {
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

            // Covers timeouts and connection errors after OkHttp's retry; only the error dialog is
            // shown, and its buttons dismiss the HUD.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
        })

    }

    /**
     * Function to add employee information to contacts app and attach image file with it
     * */
    private fun addContactEntries() {
        // Each ContentValues row names its data kind with MIMETYPE; the list goes in the
        // Insert.DATA extra, so the contacts app opens a prefilled new-contact editor. Nothing is
        // saved until the user confirms there. Empty phone or email values are still added as
        // rows.
        val contactData = ArrayList<ContentValues>()
        // Adding telefon
        val telephoneValues = ContentValues()
        telephoneValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        telephoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, employeeDetailsItem!!.telefon)
        contactData.add(telephoneValues)

        // Adding email
        val emailValues = ContentValues()
        emailValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
        emailValues.put(ContactsContract.CommonDataKinds.Email.DATA, employeeDetailsItem!!.email)
        contactData.add(emailValues)

        val streetValues = ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)

            // The building text is used both as the street of a structured postal row and as the
            // POSTAL extra below.
            put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                employeeDetailsItem!!.gebaeude)
        }
        contactData.add(streetValues)

        // The photo row is added only once byteArray has been written; otherwise the contact opens
        // without a picture.
        if (::byteArray.isInitialized) {
            val values = ContentValues().apply {
                put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray)
            }
            contactData.add(values)
        }

        // make contact intent
        val contactIntent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
            // Sets the MIME type to match the Contacts Provider
            type = ContactsContract.RawContacts.CONTENT_TYPE

            // The name is "nachname, vorname", for example "Muster, Anna"; the job title is the
            // employee's position.
            putExtra(ContactsContract.Intents.Insert.NAME, employeeDetailsItem!!.nachname + ", " + employeeDetailsItem!!.vorname)
            putExtra(ContactsContract.Intents.Insert.COMPANY, "")
            putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employeeDetailsItem!!.position)
            putExtra(ContactsContract.Intents.Insert.POSTAL, employeeDetailsItem!!.gebaeude)
            putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData)
            // NEW_TASK starts the contacts editor in its own task, and EXCLUDE_FROM_RECENTS keeps
            // that task out of the recent apps list.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        }

        startActivity(contactIntent)
    }

    /**
     * Function to load the employee image, or the default profile drawable, as contact photo bytes
     * */
    private fun bitmapProfileImageForContactAdd() {
        // With a non-empty bild URL, the image is downloaded and encoded inside the DoAsync block.
        // Any exception there, including a failed download or an image that cannot be decoded into
        // the non-null property, is caught and leaves byteArray unset. With an empty URL, a
        // default drawable is encoded at once on the calling thread.
        var bitmap: Bitmap
        val employeeImageUrl = employeeDetailsItem!!.bild

        if (employeeImageUrl.isNotEmpty()) {
            DoAsync {
                try {
                    val imageStream = URL(employeeImageUrl).openStream()
                    profileImageBitmap = imageStream.use { BitmapFactory.decodeStream(it) }
                    val stream = ByteArrayOutputStream()
                    // For PNG the quality argument is ignored because the format is lossless; the
                    // stream's bytes become the contact photo.
                    profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    byteArray = stream.toByteArray()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Both branches load R.drawable.ic_profile_default, so anrede does not change the
            // default picture.
            when {
                employeeDetailsItem!!.anrede == config.genderManString -> {
                    bitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_profile_default)!!
                    profileImageBitmap = bitmap
                }
                else -> {
                    bitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_profile_default)!!
                    profileImageBitmap = bitmap
                }
            }
            val stream = ByteArrayOutputStream()
            profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            byteArray = stream.toByteArray()
            // The bitmap is recycled only after its bytes were copied out, so byteArray stays
            // usable.
            profileImageBitmap.recycle()
        }
    }

    /**
     * Function to load drawable image file to bitmap object.
     * */
    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? {
        // Returns null when the drawable cannot be loaded, and the callers' force-unwrap then
        // throws. The bitmap takes the drawable's intrinsic size; createBitmap throws
        // IllegalArgumentException if either dimension is 0 or below, as with drawables that have
        // no intrinsic size.
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null


        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        val canvas = bitmap?.let { Canvas(it) }
        canvas?.let {
            // setBounds to the full canvas makes draw fill the whole ARGB_8888 bitmap.
            drawable.setBounds(0, 0, it.width, it.height)
        }
        canvas?.let {
            drawable.draw(it)
        }

        return bitmap
    }

    /**
     * Both buttons dismiss the progress HUD on the UI thread, so this dialog is how the HUD closes
     * after network and syntax failures.
     */
    private fun showInternetErrorDialog() {
        /* starting alertDialog for response */
        val yesNoCustomDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        // Any exception from show is only logged; the listener is still attached afterwards.
        try {
            yesNoCustomDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: java.lang.Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")

        }
        yesNoCustomDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                /* handle "Yes" action */
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }

            override fun onNoClicked() {
                /* handle "No" action */
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
        /* end of alertDialog for response */
    }

    /**
     * The adapter passes a fixed title key and the tapped value: an email address, phone text, or
     * nothing for the contact button. Unknown keys are ignored.
     */
    override fun onItemClickDash(position: Int, title: String, details: String) {
        when (title) {
            "EMPLOYEE_EMAIL" -> {
                Timber.logMessage("emailBtnLinearLayout", "tapped $details")
                emailHelper.emailOpenInDefault(this, details)
            }
            "EMPLOYEE_PHONE" -> {
                Timber.logMessage("phoneBtnLinearLayout", "tapped")
                callPhoneOnNumber(details)
            }
            "EMPLOYEE_CONTACT" -> {
                Timber.logMessage("contactApplayout", "tapped")
                getContactsPermission()
            }
        }

    }

    /**
     * Both buttons of this dialog only log.
     */
    private fun showNoEmailAppErrorDialog() {
        /* starting alertDialog for response */
        val yesNoCustomDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertEmailServicesTitle, mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo, 1)
        try {
            yesNoCustomDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: java.lang.Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")

        }
        yesNoCustomDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                /* handle "Yes" action */
                Timber.logMessage("TimberOut", "onYesClicked")

            }

            override fun onNoClicked() {
                /* handle "No" action */
                Timber.logMessage("TimberOut", "onNoClicked")

            }
        })
        /* end of alertDialog for response */
    }

    /**
     * Only the first non-blank part between runs of letters or colons is dialed. For example, "0123
     * 456 Zentrale: 789" splits into "0123 456 " and "789", and the dialer opens with "0123 456 ".
     * ACTION_DIAL only prefills the dialer, so no call permission is needed.
     */
    private fun callPhoneOnNumber(phoneText: String) {
        var callablePhoneNumber: String
        // Only ASCII letters trigger splitting; for example, "Durchwahl: 45 67" splits into "" and
        // "45 67", and "45 67" is dialed. Text of letters only, such as "Zentrale", leaves no
        // non-blank part and opens the dialer with an empty number.
        val atLeastOneAlpha: Boolean = phoneText.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")

        if (atLeastOneAlpha) {
            val strArray = phoneText.split("[a-zA-Z:]+\\s*".toRegex()).toTypedArray()
            callablePhoneNumber = strArray.firstOrNull { it.isNotBlank() } ?: ""
            for (str in strArray) {
                Timber.logMessage("str", "str  $str")
            }
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$callablePhoneNumber")
            startActivity(dialIntent)
        } else {
            // Without letters, the text is passed unchanged, spaces and slashes included, to the
            // tel: URI.
            callablePhoneNumber = phoneText
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$callablePhoneNumber")
            startActivity(dialIntent)
        }


    }

    /**
     * With both contact permissions granted, the contact editor opens directly. Otherwise an
     * explanatory dialog comes first: Yes starts the system request with code 573, and No does
     * nothing.
     */
    private fun getContactsPermission() {
        val permissions = arrayOf(READ_CONTACTS, WRITE_CONTACTS)
        if (ContextCompat.checkSelfPermission(this.applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this.applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            addContactEntries()
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")

            /* starting alertDialog for response */
            val yesNoCustomDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertContactServicesTitle, mainConfig.alertContactServicesMessage, mainConfig.contactServicesActionTitleOne, mainConfig.contactServicesActionTitleTwo, 2)
            try {
                yesNoCustomDialog.show(supportFragmentManager, "yesNoAlert")
            } catch (e: java.lang.Exception) {
                Timber.logMessage("e", "${e.printStackTrace()}")

            }
            yesNoCustomDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    /* handle "Yes" action */
                    Timber.logMessage("TimberOut", "onYesClicked")
                    ActivityCompat.requestPermissions(this@EmployeeDetailsMainActivity, permissions, PERMISSIONS_REQUEST_WRITE_CONTACT)
                }

                override fun onNoClicked() {
                    /* handle "No" action */
                    Timber.logMessage("TimberOut", "onNoClicked")

                }
            })
            /* end of alertDialog for response */


        }
    }

    /**
     * Handle the result of the request for read/write contacts permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("called", "onRequestPermissionsResult")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                Timber.logMessage("TimberOut", "PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted = false
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true
                        addContactEntries()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false
                        // A permission that is neither granted nor eligible for a rationale is
                        // treated as permanently denied, and only then is the snackbar offering
                        // app settings shown.
                        var somePermissionsForeverDenied = false
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                //denied
                                Timber.logMessage("TimberOut", "denied  $permission")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    //allowed
                                    Timber.logMessage("TimberOut", "allowed  $permission")
                                } else {
                                    //set to never ask again
                                    Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                            // open app settings

                            val activity = this
                            // The action opens this package's app details settings page and sets
                            // the flag that onResume checks, so returning from settings retries
                            // the contact add.
                            val snackbar = Snackbar.make(mainTopCoordinatorLayout, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG)
                                    .setAction(mainConfig.snackbarContactBtnTitle) {
                                        goToSettingsFlagForContact = true
                                        val myAppSettings = Intent(Intent.ACTION_VIEW)
                                        myAppSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
                                        myAppSettings.data = Uri.parse("package:" + activity.packageName)
                                        myAppSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        activity.startActivity(myAppSettings)
                                    }
                            val snackBarView = snackbar.view
                            val textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                            // The message's line limit is raised to mainConfig.maxLinesSnackBar so
                            // longer text is not cut off; the dismiss callback only logs.
                            textView.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(object : Snackbar.Callback() {

                                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                    Timber.logMessage("TimberOut", "onDismissed")
                                }
                            })
                            snackbar.show()
                        }
                    }
                }
            }
        }

    }

    /**
     * The flag is consumed on the first resume after opening settings, so later resumes do not
     * reopen the contact editor.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "mit onResume")
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
            } else {
                Timber.logMessage("TimberOut", "nop permission")

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Intent extra keys and the contacts permission constants; 573 is the request code matched in
     * onRequestPermissionsResult.
     */
    companion object {
        @JvmField
        val EMPLOYEE_SINGLE_ITEM_URL = "EMPLOYEE_SINGLE_ITEM_URL"
        const val ORGANISATION_FETCH_URL: String = "ORGANISATION_FETCH_URL"
        const val NAVIGATION_TITLE = "NAVIGATION_TITLE"
        private const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
        private const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
    }
}
