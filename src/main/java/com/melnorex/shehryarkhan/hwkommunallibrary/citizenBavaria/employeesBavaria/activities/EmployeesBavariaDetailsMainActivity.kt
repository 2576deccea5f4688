/*
 * Shows one employee's details: onCreate reads the caller's intent extras, places the background
 * image, shows a progress HUD, sets up the toolbar and list, then fetches JSON over OkHttp. The
 * OkHttp callback parses it with Gson and turns the single item's fields into an ordered list of
 * block models tagged with TYPE_ codes. On the UI thread it then builds the adapter and fades the
 * list in. A successful parse also prepares contact photo bytes, which the contact button later
 * attaches to a prefilled system contact insert once both contacts permissions are granted. Row
 * taps open the service or organisation detail screens, and adapter buttons reach the dialer and
 * the email composer.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import android.Manifest
import android.app.ComponentCaller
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
import android.os.StrictMode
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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter.EmployeesBavariaDetailsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.AddressEmployeesBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeeBavariaSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaDetailsDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.LeistungenEmployeesBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.OrganisationsEmployeesBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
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

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements IClickItemListen so that the adapter, given this activity through setClickItem, can
 * report button taps by name to onItemClickDash. Whole-row taps are handled separately by the
 * touch listener set up in initView.
 */
class EmployeesBavariaDetailsMainActivity : BaseActivityOrientation(), IClickItemListen {

    /**
     * Parsed single item, assigned on the OkHttp callback thread before resultHandler.onSuccess
     * runs. bitmapProfileImageForContactAdd and addContactEntries read it with !!, so they must
     * only run after a successful parse. They are reached from that success path or from taps on
     * rows the adapter shows after it.
     */
    private var employeesBavariaDetailsItem: EmployeeBavariaSingleItemEntity? = null
    private lateinit var employeeDetailsRecyclerView: RecyclerView
    /**
     * Supplies the X-App-Version header value, the row and screen titles, and the texts of every
     * dialog and snackbar below.
     */
    private val mainConfig: MainConfig = MainConfig()
    /**
     * Used for the server-error dialog when the body looks like HTML, and for wrapping speaking
     * hours into HTML with the response's js and css. It also supplies the gender string compared
     * in bitmapProfileImageForContactAdd.
     */
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()
    /**
     * Opens an email app for the address passed with an EMPLOYEE_EMAIL tap.
     */
    private val emailHelper: EmailComposer = EmailComposer()
    /**
     * Shown after loading when the item has an empty nachname, and hidden otherwise and in
     * initView.
     */
    private lateinit var noItemsFetchedTextView: TextView
    /**
     * Kept disabled with an empty refresh listener. Its alpha starts at 0 and is set to 1 after
     * the list is bound, so it serves to hide and then reveal the list.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Created on the UI thread inside the fetch callback, once per successful fetch. Because it is
     * lateinit, reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: EmployeesBavariaDetailsListAdapter
    /**
     * Progress view created in progressLoadingView. It is dismissed by the success path after the
     * fade-in delay, by resultHandler.onFailure, and by either button of the internet error
     * dialog.
     */
    private var hud: KProgressHUD? = null
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Window size in pixels, filled by screenSize before the fetch starts. It is copied into the
     * top-image block so the adapter can size that row.
     */
    private var screenHeight : Int = 0
    private var screenWidth : Int = 0
    /**
     * Set when the user leaves through the snackbar for the app settings. onResume clears it and,
     * if both contacts permissions are now granted, opens the contact insert without another tap.
     */
    private var goToSettingsFlagForContact: Boolean = false
    /**
     * Assigned only when the item has no vCard image URL. It is recycled right after its PNG bytes
     * are copied into byteArray, so it must not be drawn or compressed again.
     */
    lateinit var profileImageBitmap: Bitmap
    /**
     * PNG bytes for the contact photo. They are written from the DoAsync block or from the OkHttp
     * callback thread and read by addContactEntries on the UI thread. A contact tap before the
     * download ends finds it null, and the photo row is then left out.
     */
    var byteArray: ByteArray? = null

    //the below 2 items are used for the Microsite functionality
    private var dashboardItem: DashboardEntity? = null
    /**
     * When the caller passes a microsite entity, its background image name, size, margins and
     * background colour replace the GlobalApplication layout values. It reaches the adapter only
     * when dashboardItem.microsite is true, and it is forwarded to the service and organisation
     * screens whenever it is non-null.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    //This variable is used for the layout that contains the services and organisation details
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    //Define attributes of Contact permissions
    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult, to
         * tell this request apart from others delivered to the activity.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
        private const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        private const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
        /**
         * Compared against requestCode in onActivityResult.
         */
        private const val CONTACT_SAVE_INTENT_REQUEST = 1
        /**
         * Intent extra key under which the caller passes the URL this screen fetches.
         */
        const val EMPLOYEES_BAVARIA_SINGLE_ITEM_URL = "EMPLOYEES_BAVARIA_SINGLE_ITEM_URL"
        /**
         * Intent extra key under which an organisation row's url is handed to
         * OrganisationBavariaDetailsMainActivity.
         */
        const val ORGANISATION_FETCH_URL = "ORGANISATION_FETCH_URL"
        /**
         * Title extra key. onCreate reads it for the toolbar title, and it is written with the
         * configured services or organisations title when a row opens the next screen.
         */
        const val NAVIGATION_TITLE = "NAVIGATION_TITLE"
    }

    //Define Attributes of Contact permissions Output
    private var mContactPermissionsGranted = false

    /**
     * Each activity builds its own client, with 10-second connect and write timeouts, a 30-second
     * read timeout and a retry on connection failure. The interceptor runs for every call made
     * through this client, so each request carries X-App-Version even if its builder did not add
     * it.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()
            // header() replaces any value already set under the same name, so the header added in
            // jsonEmployeesBavariaDetails is not sent twice.
            requestBuilder.header(
                "X-App-Version",
                mainConfig.appFrameVersion)
            chain.proceed(requestBuilder.build())
        }).build()


    /**
     * Row view types stored in each block model's viewType. Rows appear in the order onResponse
     * adds them, not in numeric order. The row click handler compares only against TYPE_SERVICES
     * and TYPE_ORGANISATION to decide on navigation.
     */
    val TYPE_TITLE_DETAILS = 1
    val TYPE_MAJOR_BUTTON = 2
    val TYPE_CONTACT_BUTTON = 3
    val TYPE_INFORMATION_LABELS = 4
    val TYPE_SPEAKING_WEBVIEW = 5
    val TYPE_RESPONSIBILITIES_WEBVIEW = 6
    /**
     * The top image has code 0 and, when the item's bild is non-empty, is the first row.
     */
    val TYPE_TOP_IMAGE = 0
    /**
     * Used for the services and organisation section titles and also for the empty row appended at
     * the end of every list.
     */
    val TYPE_HEADER_TITLE = 7
    val TYPE_SERVICES = 8
    val TYPE_ORGANISATION = 9
    /**
     * URL read from the EMPLOYEES_BAVARIA_SINGLE_ITEM_URL extra in onCreate. It keeps its initial
     * value when that extra is missing.
     */
    private var fetchUrlIndex: String = ""
    /**
     * Copied from GlobalApplication.employeesBavariaTintColor only when a DASHBOARD_ITEM extra is
     * present.
     */
    private var tintColorHex: String = ""
    /**
     * Found in onCreate before either background branch runs, because both branches set its
     * drawable, size and constraints.
     */
    lateinit var backgroundImageView : ImageView
    /**
     * Backing list handed to the adapter. onResponse clears and refills it on the OkHttp thread,
     * then posts adapter creation to the UI thread. The row click handler indexes it by adapter
     * position, so its order must match the adapter's rows.
     */
    private var employeesBavariaBlockObjectModel: MutableList<EmployeesBavariaBlockObjectModel> =
        ArrayList()

    /**
     * Toolbar title, taken from the NAVIGATION_TITLE extra or from dashboardItem.navTitle when
     * that extra is absent. The fallback uses !!, so a caller that omits both the title and
     * DASHBOARD_ITEM makes onCreate throw.
     */
    private var navigationTitle: String = ""

    /**
     * Order matters here. All extras and navigationTitle are read before initView, which uses the
     * microsite entity and the title. Screen size is measured before the fetch because the
     * top-image block copies it. The fetch comes last because its callbacks touch views found by
     * initView and the swipe layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.employees_bavaria_details_main_activity)

            //Get the url from previous activity which will be used to fetch the details of this activity
            if (intent.extras?.get(EMPLOYEES_BAVARIA_SINGLE_ITEM_URL) != null) {
                // The extra is cast to String, so a caller passing any other type throws
                // ClassCastException here.
                fetchUrlIndex = intent.extras?.get(EMPLOYEES_BAVARIA_SINGLE_ITEM_URL) as String
                Timber.logMessage("fetchUrlIndexdf", "$fetchUrlIndex ${javaClass.name}")
            } else {
                Timber.logMessage("fetchUrlIndex", "null ${javaClass.name}")
            }

            if (intent.extras?.get("DASHBOARD_ITEM") != null) {
                // Cast to DashboardEntity, which must therefore be what the caller put under
                // DASHBOARD_ITEM. Its microsite flag later picks the adapter constructor, and the
                // entity is forwarded to the next screens.
                dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
                Timber.logMessage("dashboardItem", "${dashboardItem!!.navTitle} ${javaClass.name}")
                tintColorHex = GlobalApplication.employeesBavariaTintColor
            } else {
                Timber.logMessage("dashboardItem", "null ${javaClass.name}")
            }
        //Define the background image view of the details screen
        backgroundImageView = findViewById(R.id.employees_bavaria_details_activity_background_imageView)
        // Read here so that it can be passed on unchanged to the service and organisation screens
        // when a row is tapped.
        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem =
                intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem!!.navTitle} ${javaClass.name}")
        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }
            // In the microsite branch, the image is looked up by name with getIdFromRes, which
            // falls back to dummy_empty when no such drawable exists. It is then sized from the
            // entity's width and height values converted with toInt. Its end and bottom margins
            // come from the entity's right and bottom constraint values.
            if (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
                dashboardMicrositeItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
                Timber.logMessage("DASHBOARD_MICROSITE_ITEM","")
                Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem!!.title}${javaClass.name}")

                val carrierCallImageId: Int = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
                val drawable = resources.getDrawable(carrierCallImageId)
                backgroundImageView.setImageDrawable(drawable)
                backgroundImageView.requestLayout()
                // The cast throws ClassCastException unless the parent's layout params extend
                // MarginLayoutParams. The same params object is changed and set back so that the
                // new size takes effect.
                val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
                params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
                params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
                backgroundImageView.layoutParams = params
                backgroundImageView.requestLayout()
                val imageConstraintLayout: ConstraintLayout = findViewById(R.id.employees_bavaria_details_background_image_constraintLayout)
                val imageConstraints = ConstraintSet()
                // clone copies the layout's current constraints, so only the END and BOTTOM
                // connections change. The start id 0 is ConstraintSet.PARENT_ID, which pins the
                // image to the parent's end and bottom with the given margins. applyTo writes the
                // set back to the layout.
                imageConstraints.clone(imageConstraintLayout)
                imageConstraints.connect(backgroundImageView.id, ConstraintSet.END,0, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
                imageConstraints.connect(backgroundImageView.id, ConstraintSet.BOTTOM,0, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
                imageConstraints.applyTo(imageConstraintLayout)
                imageConstraintLayout.requestLayout()
            } else {
                //if dashboardMicrositeItem is null then the background image follows the global details layout settings
                    Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: ${javaClass.name}")
                    // Without a microsite entity the same steps run with the global details-layout
                    // values from GlobalApplication, so a change to one branch usually belongs in
                    // the other as well.
                    val carrierCallImageId: Int = getIdFromRes(
                        "drawable",
                        this,
                        GlobalApplication.backgroundImageNameOnlyDetailsLayout
                    )
                    val drawable = resources.getDrawable(carrierCallImageId)
                    backgroundImageView.setImageDrawable(drawable)
                    backgroundImageView.requestLayout()
                    val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
                    params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
                    backgroundImageView.layoutParams = params
                    backgroundImageView.requestLayout()
                    val imageConstraintLayout: ConstraintLayout = findViewById(R.id.employees_bavaria_details_background_image_constraintLayout)
                    val imageConstraints = ConstraintSet()
                    imageConstraints.clone(imageConstraintLayout)
                    imageConstraints.connect(backgroundImageView.id, ConstraintSet.END,0, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
                    imageConstraints.connect(backgroundImageView.id, ConstraintSet.BOTTOM,0, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
                    imageConstraints.applyTo(imageConstraintLayout)
                    imageConstraintLayout.requestLayout()
            }
        // A NAVIGATION_TITLE extra wins. With no extras at all, or extras that lack it,
        // dashboardItem.navTitle is used instead, which throws if DASHBOARD_ITEM was also missing.
        if (intent.extras != null) {
            // Get the titleName from the previous activity through Intent
            val nameObject = intent.extras?.get(NAVIGATION_TITLE)
            if (nameObject != null) {
                navigationTitle = intent.extras?.get(NAVIGATION_TITLE) as String
            } else {
                navigationTitle = dashboardItem!!.navTitle
                Timber.logMessage(
                    "navigationTitle is null",
                    "${javaClass.name}"
                )
            }
        } else {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage(
                "navigationTitle is null",
                "${javaClass.name}"
            )
        }

        // Logs the URL about to be fetched. screenSize, the HUD and initView follow, and all three
        // must come before the fetch started below.
        Timber.logMessage("fetchUrlEmploBava",fetchUrlIndex)
        //Get the screen size to apply height and width dynamically
        screenSize()

        //Show progress loader
        progressLoadingView()
        //Initialize variables and views etc in this method
        initView()

        //Define Swipe to refresh layout
        swipeToRefreshLayout = findViewById(R.id.employees_bavaria_details_swipeContainer)
        // Pull-to-refresh stays disabled and its listener is empty, so this layout never triggers
        // a refetch.
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener {
        }

        //set the layout with alpha to 0 so that it is hidden until the data is loaded
        swipeToRefreshLayout.alpha = 0.0f

        //Fetch json from url and populate recyclerview
        jsonEmployeesBavariaDetails(fetchUrlIndex, object : DatabaseService.ResultHandler<String> {

            // Runs on the OkHttp callback thread after the list is filled and
            // employeesBavariaDetailsItem is set, but before the adapter is posted to the UI
            // thread. It starts preparing the contact photo bytes.
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw",data)
                bitmapProfileImageForContactAdd()
            }
            // Called for an HTML body, a null Gson result and an IllegalStateException.
            // JsonSyntaxException and network failures do not reach it, so in those cases only a
            // button of the internet error dialog dismisses the HUD.
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure",message)
                hud?.dismiss()
            }
        })



    }

    /**
     * Reads the default display's metrics in pixels. heightPixels and widthPixels follow the
     * orientation at the moment of the call, and this runs once per onCreate.
     */
    private fun screenSize() {
        val display = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(display)
        screenHeight = display.heightPixels
        screenWidth = display.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")
    }

    /**
     * Resolves a resource name to an id within this app's package. getIdentifier returns 0 for a
     * name that matches no drawable, and that case, like any RuntimeException, yields
     * R.drawable.dummy_empty. Callers therefore always receive a usable drawable id.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            return if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            // printStackTrace returns Unit, so only its string form is logged, while the trace
            // itself goes to standard error.
            Timber.logMessage("eefrfrfrf", "${e.printStackTrace()}")
        }
        return R.drawable.dummy_empty
    }

    /* Initialize views and variables etc in this method*/
    private fun initView() {
        // Finds the views used throughout the screen. The fetch callback reads
        // employeeDetailsRecyclerView and noItemsFetchedTextView, so this must run before
        // jsonEmployeesBavariaDetails.
        val toolbar: Toolbar = findViewById(R.id.employees_bavaria_details_toolbar)
        employeeDetailsRecyclerView = findViewById(R.id.employees_bavaria_details_RecyclerView)
        noItemsFetchedTextView = findViewById(R.id.employees_bavaria_details_no_data_item_textView)
        mainTopCoordinatorLayout = findViewById(R.id.employees_bavaria_details_activity_coordinatorLayout)
        // A transparent list background lets the coordinator layout's colour show behind the rows.
        // That colour is chosen below from the microsite entity or from the global layout.
        val drawableBackground = ContextCompat.getDrawable(this, android.R.color.transparent)

        if (dashboardMicrositeItem != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the colour values must be in a form such as #RRGGBB or #AARRGGBB.
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            employeeDetailsRecyclerView.background = drawableBackground
        } else {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            employeeDetailsRecyclerView.background = drawableBackground
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }

        Timber.logMessage("microNavTitl", "micrositenavigationTitle:$navigationTitle")

        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!)
        employeeDetailsRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)

        //Set the recyclerview size to be fixed, performance
        employeeDetailsRecyclerView.setHasFixedSize(true)
        employeeDetailsRecyclerView.setHasFixedSize(true)

        // Keeps up to 50 scrolled-off rows bound in the view cache before they go to the shared
        // recycled pool, so scrolling back to them needs no rebind.
        employeeDetailsRecyclerView.setItemViewCacheSize(50)

        //Hide textview and disable pull to refresh which contains message to the user to check
        //internet connection
        noItemsFetchedTextView.visibility = View.GONE
        // Same view as swipeToRefreshLayout, which onCreate assigns only after initView returns.
        val swiper: SwipeRefreshLayout = findViewById(R.id.employees_bavaria_details_swipeContainer)
        swiper.isEnabled = false


        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The title is set from navigationTitle here, which is why onCreate resolves it before
        // calling initView. Title and subtitle text are black whatever the tint.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            //set title here
            supportActionBar!!.title = navigationTitle
        }
        // Both navigation listeners call onBackPressed, and the later one replaces the earlier.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // SRC_ATOP keeps the icon's shape and paints it in the employees tint colour. parseColor
        // throws if that global string is not a valid colour.
        if (toolbar.navigationIcon != null) {
            toolbar.navigationIcon!!.setColorFilter(
                Color.parseColor(GlobalApplication.employeesBavariaTintColor),
                PorterDuff.Mode.SRC_ATOP
            )
        }

            // Handles taps on whole rows, unlike the buttons inside rows, which reach
            // onItemClickDash through the adapter. The position indexes
            // employeesBavariaBlockObjectModel, which is filled before the adapter is set, so the
            // two stay aligned.
            employeeDetailsRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(
                    this, employeeDetailsRecyclerView,
                    object : DashboardRecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            Timber.logMessage(
                                "toast reform",
                                "${position}. item clicked. " + javaClass.name
                            )
                            val getItem: EmployeesBavariaBlockObjectModel =
                                employeesBavariaBlockObjectModel[position]
                            Timber.logMessage(
                                "TimberOut",
                                "Number too lowwdqw" + getItem.titleText + " , " + getItem.viewType
                            )

                            // A services row carries the service's url in details, and it is
                            // passed on as SERVICES_SINGLE_ITEM_URL. The employees tint is copied
                            // into the global services tint so that the next screen uses the same
                            // colour.
                            if (getItem.viewType == TYPE_SERVICES) {
                                Timber.logMessage(
                                    "TYPE_SERVICES",
                                    " ${getItem.details}"
                                )

                                val servicesBavariaDetailsIntent =
                                    Intent(
                                        this@EmployeesBavariaDetailsMainActivity,
                                        ServicesBavariaDetailsMainActivity::class.java
                                    )
                                GlobalApplication.servicesBavariaTintColor =
                                    GlobalApplication.employeesBavariaTintColor

                                //Attach model item clicked through intent with next activity
                                servicesBavariaDetailsIntent.putExtra(
                                    "SERVICES_SINGLE_ITEM_URL",
                                    getItem.details as String
                                )

                                //Attach pagetitle through intent as well
                                servicesBavariaDetailsIntent.putExtra(
                                    NAVIGATION_TITLE,
                                    mainConfig.titleServices
                                )

                                // The sub-dashboard and microsite entities are forwarded only when
                                // present. The dashboard item is always put, cast to Serializable.
                                if (dashboardSubSingleItem != null) {
                                    //Attach the subDashboardItem clicked through intent with next activity
                                    servicesBavariaDetailsIntent.putExtra(
                                        "DASHBOARD_SUB_SINGLE_ITEM",
                                        dashboardSubSingleItem as Serializable
                                    )
                                }

                                //Attach the dashboardItem clicked through intent with next activity
                                servicesBavariaDetailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                                if (dashboardMicrositeItem != null) {
                                    //Attach the Microsite dashboard clicked through intent with the next activity
                                    servicesBavariaDetailsIntent.putExtra(
                                        "DASHBOARD_MICROSITE_ITEM",
                                        dashboardMicrositeItem as Serializable
                                    )
                                } else {
                                    Timber.logMessage("microsite is null", " ${javaClass.name}")
                                }

                                startActivity(servicesBavariaDetailsIntent)
                            } else if (getItem.viewType == TYPE_ORGANISATION) {
                                Timber.logMessage(
                                    "TYPE_ORGANISATION",
                                    " ${getItem.details}"
                                )

                                // An organisation row also sets the global organisation title. Its
                                // url goes under ORGANISATION_FETCH_URL only when details is
                                // non-empty, and otherwise the next screen receives no URL extra.
                                val organisationBavariaDetailsIntent =
                                    Intent(
                                        this@EmployeesBavariaDetailsMainActivity,
                                        OrganisationBavariaDetailsMainActivity::class.java
                                    )
                                GlobalApplication.organisationBavariaTintColor =
                                    GlobalApplication.employeesBavariaTintColor
                                GlobalApplication.organisationGlobalTitle =
                                    mainConfig.titleOrganisations

                                //Attach pagetitle through intent as well
                                organisationBavariaDetailsIntent.putExtra(
                                    NAVIGATION_TITLE,
                                    mainConfig.titleOrganisations
                                )

                                if (getItem.details.isNotEmpty()) {
                                    //Attach model item clicked through intent with next activity
                                    organisationBavariaDetailsIntent.putExtra(
                                        ORGANISATION_FETCH_URL,
                                        getItem.details as Serializable
                                    )
                                }

                                if (dashboardSubSingleItem != null) {
                                    //Attach the subDashboardItem clicked through intent with next activity
                                    organisationBavariaDetailsIntent.putExtra(
                                        "DASHBOARD_SUB_SINGLE_ITEM",
                                        dashboardSubSingleItem as Serializable
                                    )
                                }

                                //Attach the dashboardItem clicked through intent with next activity
                                organisationBavariaDetailsIntent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                                if (dashboardMicrositeItem != null) {
                                    //Attach the Microsite dashboard clicked through intent with the next activity
                                    organisationBavariaDetailsIntent.putExtra(
                                        "DASHBOARD_MICROSITE_ITEM",
                                        dashboardMicrositeItem as Serializable
                                    )
                                } else {
                                    Timber.logMessage("microsite is null", " ${javaClass.name}")
                                }
                                startActivity(organisationBavariaDetailsIntent)
                            }
                            // This branch on position only writes logs. Navigation depends only on
                            // the row's viewType above.
                            when (position) {
                                0 -> {
                                }
                                1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                                2 -> Timber.logMessage("TimberOut", "Number too low")
                                3 -> Timber.logMessage("TimberOut", "Number correct")
                                4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                                else -> Timber.logMessage("TimberOut", "Number too high")
                            }
                        }

                        // A long press only prints a fixed string to standard output.
                        override fun onItemLongClick(view: View, position: Int) {
                            print("wvdveveerv")
                        }
                    })
            )
    }

    //Show the loading view so that the user can take notice that details are being fetched
    private fun progressLoadingView() {
        // Cancellable, so the user can dismiss the spinner with back. This does not cancel the
        // OkHttp call, whose callbacks still run. A dim amount of 0.8 darkens the screen behind
        // it.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.8f)
            .show()
    }

    //Show the dialog that tells the user that internet is not working properly or not working at all
    //Also it tells the user that there can be problem on servers too. This dialog is shown when
    //error is returned when fetching the url through okhttp
    private fun showInternetErrorDialog() {
        // Called from the OkHttp callback thread. show sits in a try because a fragment
        // transaction can throw, for example IllegalStateException once the activity's state is
        // saved. Either button dismisses the HUD, posted to the UI thread.
        val dialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,2)
        try {
            dialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        dialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread { hud?.dismiss() }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread { hud?.dismiss() }
            }
        })
    }

    //Show the dialog that tells the user that no email app is available
    private fun showNoEmailAppErrorDialog() {
        // Both buttons only log, so the dialog just informs the user.
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertEmailServicesTitle,
            mainConfig.alertEmailServicesMessage,
            mainConfig.emailServicesActionTitleOne,
            mainConfig.emailServicesActionTitleTwo,1)
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Fetches the details JSON asynchronously. enqueue returns at once and both callbacks run on
     * an OkHttp worker thread, so parsing and list building happen there and every view change is
     * wrapped in runOnUiThread. The X-App-Version header is added here and again by the client's
     * interceptor.
     */
    private fun jsonEmployeesBavariaDetails(url: String, resultHandler: DatabaseService.ResultHandler<String>) {
        val request: Request = Request.Builder()
            .addHeader(
                "X-App-Version",
                mainConfig.appFrameVersion)
            .url(url).build()

        client.newCall(request).enqueue(object : Callback {
            //If response is successful then execute the code below
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                //after obtaining response store it into jsonData, nothing is done without a body
                val jsonData = response.body?.string() ?: return
                //Create a Gson Builder
                val gsonBuilder = GsonBuilder().create()
                try {
                    //build object from json by using Gson
                    if (jsonData.startsWith("<")) {
                        // A body starting with '<' is treated as an HTML error page rather than
                        // JSON. The server-error dialog is shown and the handler gets a failure,
                        // which dismisses the HUD, without Gson being tried.
                        config.showCustomDialogForServerError(this@EmployeesBavariaDetailsMainActivity)
                        resultHandler.onFailure("failed", "doubleFailed")
                    } else {
                        // Gson returns null for an empty body. In that case the handler fails, the
                        // internet dialog is shown, and the callback returns before touching the
                        // list.
                        val employeesBavariaResponse: EmployeesBavariaDetailsDataModel =
                            gsonBuilder.fromJson(
                                jsonData,
                                EmployeesBavariaDetailsDataModel::class.java
                            ) ?: run {
                                resultHandler.onFailure("failed", "doubleFailed")
                                showInternetErrorDialog()
                                return
                            }

                        Timber.logMessage("detailsFeed", " $employeesBavariaResponse")
                        // Kept for addContactEntries and for the photo preparation that onSuccess
                        // starts.
                        employeesBavariaDetailsItem = employeesBavariaResponse.singleItem //object

                        //Remove the previously fetched items
                        employeesBavariaBlockObjectModel.clear()
                        // js and css come with the item and are used only to wrap the
                        // speaking-hours HTML.
                        val js = employeesBavariaResponse.singleItem.js
                        val css = employeesBavariaResponse.singleItem.css
                        //BlockObjectModel arraylist which is used to contain all items fetched from the singleItem fetched object
                        //hence it is used to contain all items that are fetched data property that is used to populate views in the recyclerview
                        val employeesBavariaDetailsList: MutableList<EmployeesBavariaBlockObjectModel> =
                            ArrayList()


                        //adding the Top Image fetched model only if the url is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.bild != ""){
                            // Top image row, with titel as title and the image URL as details. It
                            // also carries the screen size for sizing and the vCard image URL.
                            val objectModel = EmployeesBavariaBlockObjectModel(
                                employeesBavariaResponse.singleItem.titel,
                                employeesBavariaResponse.singleItem.bild,
                                TYPE_TOP_IMAGE
                            )
                            objectModel.screenWidth = screenWidth
                            objectModel.screenHeight = screenHeight
                            objectModel.imageVcard = employeesBavariaResponse.singleItem.imageVcard
                            employeesBavariaDetailsList.add(objectModel)
                        }else{
                            Timber.logMessage("topImageUrlEmpty","topImageUrlEmpty")
                        }


                        //adding the Main title fetched model only if the data is not empty, otherwise should be left empty
                        var headerOne = employeesBavariaResponse.singleItem.funktion
                        val amtsBezeichnung = employeesBavariaResponse.singleItem.amtsbezeichnung
                        // The subtitle combines funktion F and amtsbezeichnung A. With both
                        // present the result is "F, A", with only A it is "A", with only F it
                        // stays "F", and with neither it is an empty string.
                        if (headerOne.isNotEmpty() && amtsBezeichnung.isNotEmpty()){
                            headerOne += ", $amtsBezeichnung"
                        }else if (headerOne.isEmpty() && amtsBezeichnung.isNotEmpty()){
                            headerOne = amtsBezeichnung
                        }else if (headerOne.isNotEmpty() && amtsBezeichnung.isEmpty()){
                        } else if (headerOne.isEmpty() && amtsBezeichnung.isEmpty()){
                            headerOne = ""
                        }
                        val vorname = employeesBavariaResponse.singleItem.vorname
                        val nachname = employeesBavariaResponse.singleItem.nachname
                        val titel = employeesBavariaResponse.singleItem.titel
                        val employeeName: String
                        // With nachname N, vorname V and titel T all present the display name is
                        // "N, V (T)". Without V it is "N, (T)", and without T it is "N, V". Every
                        // other case joins nachname and vorname with one space, so an empty
                        // nachname with vorname V gives " V".
                        employeeName = if (nachname.isNotEmpty() && vorname.isNotEmpty() && titel.isNotEmpty()){
                            "$nachname, $vorname ($titel)"
                        }else if (nachname.isNotEmpty() && vorname.isEmpty() && titel.isNotEmpty()){
                            "$nachname, ($titel)"
                        }else if (nachname.isNotEmpty() && vorname.isNotEmpty() && titel.isEmpty()){
                            "$nachname, $vorname"
                        }else{
                            "$nachname $vorname"
                        }
                        // The title row is always added, whatever the fields hold, and it carries
                        // the subtitle both in details and in titleFetch.
                        val objectModel = EmployeesBavariaBlockObjectModel(
                            employeeName,
                            headerOne,
                            TYPE_TITLE_DETAILS
                        )

                        //Setting extra properties of Object model for further testing of condition etc
                        objectModel.titleFetch = headerOne
                        employeesBavariaDetailsList.add(objectModel)


                        // The major-button row needs at least one of telefon and email to be
                        // non-empty. The contact-button row below uses the same test, so the two
                        // rows always appear together.
                        if (employeesBavariaResponse.singleItem.telefon == "" && employeesBavariaResponse.singleItem.email == "") {
                            Timber.logMessage("NotelefoneSec", "Exists")
                        } else {
                            //adding the Major button fetched model only if the data is not empty, otherwise should be left empty
                            val majorObjectModel = EmployeesBavariaBlockObjectModel(
                                employeesBavariaResponse.singleItem.telefon,
                                employeesBavariaResponse.singleItem.email,
                                TYPE_MAJOR_BUTTON
                            )
                            employeesBavariaDetailsList.add(majorObjectModel)
                        }

                        //adding the Contact fetched model only if the data is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.telefon == "" && employeesBavariaResponse.singleItem.email == "") {
                            Timber.logMessage("NoContactSec", "Exists")
                        } else {
                            val contactObjectModel = EmployeesBavariaBlockObjectModel(
                                employeesBavariaResponse.singleItem.telefon,
                                employeesBavariaResponse.singleItem.email,
                                TYPE_CONTACT_BUTTON
                            )
                            employeesBavariaDetailsList.add(contactObjectModel)
                        }


                        //Adding Information Labels fetched model only if the data is not empty, otherwise should be left empty
                        var address = ""
                        if (employeesBavariaResponse.singleItem.gebaeude == null){
                            Timber.logMessage("AddressBa", "Null")
                        }else {
                            // The address is bezeichnung, a space and a newline, strasse, a
                            // newline, then plz and ort separated by a space. A building B on
                            // street S with postcode P in town O therefore gives "B \nS\nP O".
                            address = employeesBavariaResponse.singleItem.gebaeude.bezeichnung+" \n"+employeesBavariaResponse.singleItem.gebaeude.strasse+"\n"+
                                    employeesBavariaResponse.singleItem.gebaeude.plz+" "+employeesBavariaResponse.singleItem.gebaeude.ort
                        }
                        // address is empty only when gebaeude is null. With a building present
                        // this row is always added, even when all other fields are empty.
                        if (employeesBavariaResponse.singleItem.zimmer == "" &&
                            address == "" &&
                            employeesBavariaResponse.singleItem.telefon == "" &&
                            employeesBavariaResponse.singleItem.mobil == "" &&
                            employeesBavariaResponse.singleItem.fax == "" &&
                            employeesBavariaResponse.singleItem.email == "") {
                            Timber.logMessage("NoInfoLabel", "Exists")
                        } else {
                            // The information-labels row reuses telefon and email as title and
                            // details and adds the building address, room, mobile and fax. It is
                            // skipped only when all six are empty.
                            val contactObjectModel = EmployeesBavariaBlockObjectModel(
                                employeesBavariaResponse.singleItem.telefon,
                                employeesBavariaResponse.singleItem.email,
                                TYPE_INFORMATION_LABELS
                            )
                            contactObjectModel.buildingString = address
                            contactObjectModel.roomString = employeesBavariaResponse.singleItem.zimmer
                            contactObjectModel.mobileString = employeesBavariaResponse.singleItem.mobil
                            contactObjectModel.faxString = employeesBavariaResponse.singleItem.fax
                            employeesBavariaDetailsList.add(contactObjectModel)
                        }

                        //adding Speaking WebView fetched model only if the data is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.sprechzeiten == "") {
                            Timber.logMessage("NoSpeaking", "Exists")
                        } else {

                            //Prepare Html Content first
                            val htmlText = config.prepareHTMLContent(
                                js,
                                css,
                                employeesBavariaResponse.singleItem.sprechzeiten
                            )
                            // Speaking hours are wrapped into a full HTML page with the response's
                            // js and css before being stored as the row's details.
                            val objectModel =
                                EmployeesBavariaBlockObjectModel(mainConfig.titleSpeaking,
                                    htmlText, TYPE_SPEAKING_WEBVIEW)
                            employeesBavariaDetailsList.add(objectModel)
                        }

                        //adding Responsibilities fetched model only if the data is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.stellenbezeichnung == "") {
                            Timber.logMessage("NoRoles", "Exists")
                        } else {
                            // Responsibilities go in as the raw stellenbezeichnung string, without
                            // the HTML wrapping used for speaking hours.
                            val objectModel =
                                EmployeesBavariaBlockObjectModel(mainConfig.titleResponsibilities,
                                    employeesBavariaResponse.singleItem.stellenbezeichnung,
                                    TYPE_RESPONSIBILITIES_WEBVIEW);
                            employeesBavariaDetailsList.add(objectModel)
                        }

                        //adding Services fetched model only if the data is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.leistungenEntity == null) {
                            // A null list and an empty list both leave the section out. Otherwise
                            // the header is added first, even if every service later turns out to
                            // have an empty name.
                            Timber.logMessage("ServiceIS", "Null")
                        } else if (employeesBavariaResponse.singleItem.leistungenEntity.size == 0) {
                            Timber.logMessage("NoService", "Exists")
                        } else {
                            Timber.logMessage("foundService", "Exists")
                            //Adding Object model with header title string
                            val servicesHeaderObjectModel =
                                EmployeesBavariaBlockObjectModel(mainConfig.secTitleServices,
                                    "details", TYPE_HEADER_TITLE)
                            employeesBavariaDetailsList.add(servicesHeaderObjectModel)

                            // Only an exactly empty name is skipped. The service url becomes
                            // details, and that url is what a tap passes to the services screen.
                            for (servicesObjectModel: LeistungenEmployeesBavariaEntity in employeesBavariaResponse.singleItem.leistungenEntity) {

                                //only add services that have a name
                                if (servicesObjectModel.bezeichnung != "") {
                                    val servicesObjectBlockObjectModel = EmployeesBavariaBlockObjectModel(
                                        servicesObjectModel.bezeichnung,
                                        servicesObjectModel.url, TYPE_SERVICES
                                    )
                                    servicesObjectBlockObjectModel.servicesOnlineProcess = false
                                    employeesBavariaDetailsList.add(servicesObjectBlockObjectModel)
                                    Timber.logMessage(
                                        "TimberOut",
                                        "servicesObjectBlockObjectModelItemseeee"
                                    )
                                } else {
                                    Timber.logMessage(
                                        "TimberOut",
                                        "servicesObjectBlockObjectEmptyyyyyyyy"
                                    )
                                }
                            }
                        }

                        //adding Organisation fetched model only if the data is not empty, otherwise should be left empty
                        if (employeesBavariaResponse.singleItem.organisationseinheitenEntity == null) {
                            // The rule is the same as for services: a null or empty list leaves
                            // the section out, and otherwise the header comes before the
                            // organisation rows.
                            Timber.logMessage("organiseIS", "Null")
                        } else if (employeesBavariaResponse.singleItem.organisationseinheitenEntity.size == 0) {
                            Timber.logMessage("NoOrganis", "Exists")
                        } else {
                            Timber.logMessage("foundOrganis", "Exists")
                            Timber.logMessage(
                                "TimberOut",
                                "organisationObjectrerrerrr"
                            )

                            //Adding Object model with header title string
                            val organisationHeaderObjectModel =
                                EmployeesBavariaBlockObjectModel(mainConfig.secTitleOrganisation,
                                    "details", TYPE_HEADER_TITLE)
                            employeesBavariaDetailsList.add(organisationHeaderObjectModel)

                            // Each named organisation becomes one row whose details is its url.
                            // The first five buildings at most fill the five address fields, in
                            // the same format as the employee's building, and further buildings
                            // are ignored. With two buildings, for example, One and Two are filled
                            // and Three to Five keep their defaults.
                            for (organisationObjectModel: OrganisationsEmployeesBavariaEntity in employeesBavariaResponse.singleItem.organisationseinheitenEntity) {

                                //only add organisations that have a name
                                if (organisationObjectModel.bezeichnung != "") {
                                    val organisationObjectBlockObjectModel =
                                        EmployeesBavariaBlockObjectModel(
                                            organisationObjectModel.bezeichnung,
                                            organisationObjectModel.url,
                                            TYPE_ORGANISATION
                                        )
                                    val buildings: List<AddressEmployeesBavariaEntity> = organisationObjectModel.gebaeude
                                    if (buildings.isNotEmpty()) {
                                        if (buildings[0] != null) {
                                            organisationObjectBlockObjectModel.organisationModuleAddressOne =
                                                buildings[0].bezeichnung+" \n"+buildings[0].strasse+"\n"+
                                                        buildings[0].plz+" "+buildings[0].ort
                                        } else {
                                            Timber.logMessage("OrganiAddress", "oneCrash")
                                        }
                                    } else {
                                        Timber.logMessage("OrganiAddress", "notExist")
                                    }

                                    if (buildings.size > 1) {
                                        if (buildings[1] != null) {
                                            organisationObjectBlockObjectModel.organisationModuleAddressTwo =
                                                buildings[1].bezeichnung+" \n"+buildings[1].strasse+"\n"+
                                                        buildings[1].plz+" "+buildings[1].ort
                                        } else {
                                            Timber.logMessage("OrganiAddress", "TwoCrash")
                                        }
                                    } else {
                                        Timber.logMessage("OrganiAddress", "TwoExist")
                                    }

                                    if (buildings.size > 2) {
                                        if (buildings[2] != null) {
                                            organisationObjectBlockObjectModel.organisationModuleAddressThree =
                                                buildings[2].bezeichnung+" \n"+buildings[2].strasse+"\n"+
                                                        buildings[2].plz+" "+buildings[2].ort
                                        } else {
                                            Timber.logMessage("OrganiAddress", "ThreeCrash")
                                        }
                                    } else {
                                        Timber.logMessage("OrganiAddress", "ThreeExist")
                                    }

                                    if (buildings.size > 3) {
                                        if (buildings[3] != null) {
                                            organisationObjectBlockObjectModel.organisationModuleAddressFour =
                                                buildings[3].bezeichnung+" \n"+buildings[3].strasse+"\n"+
                                                        buildings[3].plz+" "+buildings[3].ort
                                        } else {
                                            Timber.logMessage("OrganiAddress", "FourCrash")
                                        }
                                    } else {
                                        Timber.logMessage("OrganiAddress", "FourExist")
                                    }

                                    if (buildings.size > 4) {
                                        if (buildings[4] != null) {
                                            organisationObjectBlockObjectModel.organisationModuleAddressFive =
                                                buildings[4].bezeichnung+" \n"+buildings[4].strasse+"\n"+
                                                        buildings[4].plz+" "+buildings[4].ort
                                        } else {
                                            Timber.logMessage("OrganiAddress", "FiveCrash")
                                        }
                                    } else {
                                        Timber.logMessage("OrganiAddress", "FiveExist")
                                    }
                                    employeesBavariaDetailsList.add(organisationObjectBlockObjectModel)
                                    Timber.logMessage(
                                        "TimberOut",
                                        "organisationObjectBlockObjectModelItemseeee"
                                    )
                                } else {
                                    Timber.logMessage(
                                        "TimberOut",
                                        "organisationObjectBlockObjectEmptyyyyyyyy"
                                    )
                                }
                            }
                        }


                        //An empty header title is added at the end of the list in both cases,
                        //the check only decides what is logged
                        val value = employeesBavariaDetailsList.stream()
                            .anyMatch { hulple -> hulple.viewType == TYPE_HEADER_TITLE }
                        if (value){
                            Timber.logMessage("anyMatchFound", " ${employeesBavariaDetailsList.size}")
                            //to insert the empty object
                            val emptyItemObjectModel = EmployeesBavariaBlockObjectModel("", "details", TYPE_HEADER_TITLE)
                            employeesBavariaDetailsList.add(emptyItemObjectModel)
                        }else{
                            //to insert the empty object
                            val emptyItemObjectModel = EmployeesBavariaBlockObjectModel("", "details", TYPE_HEADER_TITLE)
                            employeesBavariaDetailsList.add(emptyItemObjectModel)
                            Timber.logMessage("anyMatchNotFound", " ${employeesBavariaDetailsList.size}")
                        }


                        //Now adding each item in the recyclerview's data property
                        for (obb in employeesBavariaDetailsList) {
                            // The list was cleared above, so after this copy it holds exactly this
                            // response's rows. The copy is complete before the adapter is created
                            // on the UI thread.
                            employeesBavariaBlockObjectModel.add(obb)
                        }

                        // The handler learns of the success before the UI work is posted, and its
                        // text is only logged.
                        resultHandler.onSuccess("employee21")

                        //In this section we update the adapter(list recyclerView) in UiThread
                        runOnUiThread {
                            Timber.logMessage("profileImage", " ${employeesBavariaResponse.singleItem.bild}")
                            //Check if the microsite is set true or not
                            if (dashboardItem?.microsite == true) {
                                Timber.logMessage("sizeBeforeMicro", " ${employeesBavariaBlockObjectModel.size}")
                                // When the dashboard item has microsite set, the adapter also
                                // receives the microsite entity. Otherwise the four-argument
                                // constructor is used.
                                adapter = EmployeesBavariaDetailsListAdapter(employeeDetailsRecyclerView, this@EmployeesBavariaDetailsMainActivity,
                                    employeesBavariaBlockObjectModel, dashboardItem, dashboardMicrositeItem)
                            } else {
                                Timber.logMessage("sizeBefore", " ${employeesBavariaBlockObjectModel.size}")
                                adapter = EmployeesBavariaDetailsListAdapter(employeeDetailsRecyclerView, this@EmployeesBavariaDetailsMainActivity,
                                    employeesBavariaBlockObjectModel, dashboardItem)
                            }
                            // Registers this activity so that button taps inside rows arrive in
                            // onItemClickDash. This has to be done for each new adapter, and one
                            // is created per successful fetch.
                            adapter.setClickItem(this@EmployeesBavariaDetailsMainActivity)
                            employeeDetailsRecyclerView.adapter = adapter
                            // An empty nachname shows the no-data text while the rows stay in
                            // place. Pull-to-refresh stays disabled either way.
                            if (employeesBavariaResponse.singleItem.nachname.isEmpty()) {
                                val swipeView: SwipeRefreshLayout =
                                    findViewById(R.id.employees_bavaria_details_swipeContainer)
                                swipeView.isEnabled = false
                                noItemsFetchedTextView.visibility = View.VISIBLE
                            } else {
                                val swipeView: SwipeRefreshLayout =
                                    findViewById(R.id.employees_bavaria_details_swipeContainer)
                                swipeView.isEnabled = false
                                noItemsFetchedTextView.visibility = View.GONE
                            }

                            //The list is not made visible at start, instead the alpha attribute
                            //is changed to 1 after a delay of 400ms
                            Handler().postDelayed({
                                //Update UI in this UI thread
                                runOnUiThread {
                                    // Handler() binds to the looper of the thread it is created
                                    // on, here the UI thread. The list therefore becomes visible
                                    // 400 ms after binding, and the HUD is dismissed at the same
                                    // moment.
                                    swipeToRefreshLayout.alpha = 1.0f
                                    //Once the data is populated, dismiss the showed
                                    //progress view
                                    hud?.dismiss()
                                }
                            }, 400)

                        }
                    }
                } catch (e: JSONException) {
                    // A JSONException is only printed. Neither the handler nor a dialog is called
                    // here.
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // An IllegalStateException during parsing or list building reports failure,
                    // which dismisses the HUD, and shows the internet error dialog.
                    resultHandler.onFailure("failed", "doubleFailed")
                    //If there is no internet connectivity or poor connection then show notice regarding that
                    //to the user
                    showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    //If there is no internet connectivity or poor connection then show notice regarding that
                    //to the user
                    showInternetErrorDialog()
                    // Unlike the branch above, a JsonSyntaxException does not call the handler, so
                    // only the dialog's buttons dismiss the HUD.
                    e.printStackTrace()
                }
            }

            // If there is some failure in the network related to okhttp framework, then
            //show the internet error dialog so that the user can know that its his internet which is creating issues
            override fun onFailure(call: Call, e: IOException) {
                // Network failures, including timeouts, arrive here. Only the dialog is shown, and
                // its buttons dismiss the HUD.
                e.printStackTrace()
                Timber.logMessage(
                    "TimberOut",
                    "failed"
                )
                showInternetErrorDialog()
            }
        })

    }

    //WE will create an intent related to contact permission
    private fun addContactEntries() {
        // Builds the DATA rows for the contact insert: phone, email and postal rows that carry
        // only their MIME type, plus a photo row when bytes exist. The named extras below carry
        // the actual values.
        val contactDetailValuesList = java.util.ArrayList<ContentValues>()
        val values = ContentValues()
        values.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        )
        contactDetailValuesList.add(values)
        val eValues = ContentValues()
        eValues.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        )
        contactDetailValuesList.add(eValues)
        val aValues = ContentValues()
        aValues.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        )
        contactDetailValuesList.add(aValues)
        // The photo row is added only when the item has a vCard image URL and the background
        // download has already filled byteArray. DATA15 is the column that holds the photo bytes.
        if (employeesBavariaDetailsItem!!.imageVcard.isNotEmpty() && byteArray != null){
            Timber.logMessage("matterVCard",employeesBavariaDetailsItem!!.imageVcard.toString())
            val byteData = byteArray
            val photoValues = ContentValues()
            photoValues.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
            photoValues.put(ContactsContract.Data.DATA15, byteData)
            contactDetailValuesList.add(photoValues)
        }
        // ACTION_INSERT on the contacts URI with the raw-contact type opens the system contact
        // editor, prefilled from the extras.
        val intent =
            Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
// Add contact details
        intent.putExtra(ContactsContract.Intents.Insert.NAME, employeesBavariaDetailsItem!!.nachname+", "+employeesBavariaDetailsItem!!.vorname)
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employeesBavariaDetailsItem!!.titel)
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, employeesBavariaDetailsItem!!.gebaeude)
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, employeesBavariaDetailsItem!!.email)
        // mobil goes in as the main phone and telefon as the secondary one.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, employeesBavariaDetailsItem!!.mobil)
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, employeesBavariaDetailsItem!!.telefon)
        // A second value under JOB_TITLE replaces the first, so the editor receives
        // stellenbezeichnung rather than titel.
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employeesBavariaDetailsItem!!.stellenbezeichnung)
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, employeesBavariaDetailsItem!!.amtsbezeichnung)
        // With room R and function F both set, the notes read "Zimmer: R, F". With only F they
        // read "F", and with only R "Zimmer: R". With neither, no notes extra is added.
        if (employeesBavariaDetailsItem!!.zimmer.isNotEmpty() && employeesBavariaDetailsItem!!.funktion.isNotEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, "Zimmer: ${employeesBavariaDetailsItem!!.zimmer}, ${employeesBavariaDetailsItem!!.funktion}")
        } else if (employeesBavariaDetailsItem!!.zimmer.isEmpty() && employeesBavariaDetailsItem!!.funktion.isNotEmpty()){
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, "${employeesBavariaDetailsItem!!.funktion}")
        }
        else if (employeesBavariaDetailsItem!!.zimmer.isNotEmpty() && employeesBavariaDetailsItem!!.funktion.isEmpty()){
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, "Zimmer: ${employeesBavariaDetailsItem!!.zimmer}")
        }else{
            Timber.logMessage("notesEmpty","nothingToAdd")
        }
        if (employeesBavariaDetailsItem!!.gebaeude == null){
            Timber.logMessage("AddressBa", "Null")
        }else{
            // When a building exists, POSTAL is put again as formatted text, replacing the earlier
            // value. The text is the list's address format followed by a newline and
            // "Deutschland".
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, employeesBavariaDetailsItem!!.gebaeude.bezeichnung+" \n"+employeesBavariaDetailsItem!!.gebaeude.strasse+"\n"+
                    employeesBavariaDetailsItem!!.gebaeude.plz+" "+employeesBavariaDetailsItem!!.gebaeude.ort+"\nDeutschland")
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactDetailValuesList)
        // NEW_TASK and EXCLUDE_FROM_RECENTS start the editor in its own task, which does not
        // appear in the recents list.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    /**
     * The download and decode run on Dispatchers.IO. Data that BitmapFactory cannot decode throws
     * IOException.
     */
    suspend fun getImageDataFromUrlCo(imageUrl: String): ByteArray {
        // Runs the whole download, decode and PNG re-encode on the IO dispatcher and returns the
        // bytes to the caller's coroutine. The quality value 90 has no effect for PNG, which is
        // lossless.
        return withContext(Dispatchers.IO) {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            val inputStream = connection.getInputStream()
            val bitmap = BitmapFactory.decodeStream(inputStream)
                ?: throw IOException("Image could not be decoded")

            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            val byteArray = outputStream.toByteArray()

            outputStream.close()

            byteArray
        }
    }
    /**
     * Blocking version, used by bitmapProfileImageForContactAdd inside DoAsync. It opens the URL,
     * decodes the stream into a bitmap and re-encodes it as PNG. Any IOException, including a
     * malformed URL or the decode failure, propagates to the caller.
     */
    private fun getImageDataFromUrl(imageUrl: String): ByteArray {
        // permitAll lifts StrictMode thread checks for whichever thread calls this, so network
        // access on that thread is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        val url = URL(imageUrl)
        val connection = url.openConnection()
        // use closes the stream even on failure, and finally disconnects HTTP connections. The
        // elvis after the try turns a null decode result into an IOException.
        val bitmap = try {
            connection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } finally {
            (connection as? HttpURLConnection)?.disconnect()
        } ?: throw IOException("Image could not be decoded")

        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
        val byteArray = outputStream.toByteArray()

        outputStream.close()

        return byteArray
    }


    /**
     * Fills byteArray for the contact photo. With a vCard image URL the image is downloaded in the
     * DoAsync block, and otherwise the bundled default profile drawable is rendered and encoded.
     * It is called from onSuccess, after employeesBavariaDetailsItem is set.
     */
    private fun bitmapProfileImageForContactAdd() {
        val imageVcard = employeesBavariaDetailsItem!!.imageVcard
        if (imageVcard.isNotEmpty()){
            DoAsync {
                try {
                    // Only IOException is caught, and the downloaded bytes replace any earlier
                    // value.
                    byteArray = getImageDataFromUrl(imageVcard)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }else{
            //Create variable which will contain the ProfileImage that will depend upon the gender which is
            //specified already in the api
            if (employeesBavariaDetailsItem!!.anrede == config.genderManString){
                // The !! expects the drawable to exist and to have a positive intrinsic size.
                // Otherwise getBitmapFromVectorDrawable returns null or throws.
                profileImageBitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_profile_default)!!
            }else{
                profileImageBitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_profile_default)!!
            }
            val stream = ByteArrayOutputStream()
            // Encoded as PNG at quality 100. The bytes are copied into byteArray before the bitmap
            // is recycled.
            profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            byteArray = stream.toByteArray()
            profileImageBitmap.recycle()
        }
    }

    /**
     * Renders any drawable, vector ones included, onto a new ARGB_8888 bitmap of the drawable's
     * intrinsic size. A drawable without an intrinsic size reports -1, and createBitmap throws
     * IllegalArgumentException for a width or height of zero or less.
     */
    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888) ?: return null
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    //Handle taps on the buttons of the details list
    override fun onItemClickDash(position: Int, title: String, details: String) {
        // The adapter reports a button by a fixed command string, with the related phone number or
        // email in details, and any other title is ignored. The mobile and phone buttons share
        // callPhoneOnNumber, and the contact button goes through the permission check.
        when (title) {
            "EMPLOYEE_MOBILE" -> {
                Timber.logMessage("MobileApplayout", "tapped")
                callPhoneOnNumber(details)
            }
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

    //Open the dialer with the given phone number
    private fun callPhoneOnNumber(phone: String) {
        //If the text contains letters, split it at letters and colons and dial the first non-blank part
        val regex = Regex("[a-zA-Z:]+\\s*")
        // "Tel: 0123 456" contains letters, splits at "Tel: " into an empty token and "0123 456",
        // and dials "0123 456". "0123 456 Zentrale" splits into "0123 456 " and an empty token,
        // and the first is dialled. Without any letter the string is dialled as given. If every
        // token is blank, the URI is plain tel:.
        val atLeastOneAlpha = phone.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage(
            "atLeastOneAlpha",
            "atLeastOneAlpha  $atLeastOneAlpha"
        )
        if (atLeastOneAlpha) {
            val tokens = regex.split(phone, 0)
            val str = tokens.firstOrNull { it.isNotBlank() } ?: ""
            for (details: String? in tokens) {
                Timber.logMessage("str", "str  $details")
            }
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no phone permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$str")
            startActivity(intent)
        } else {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$phone")
            startActivity(callIntent)
        }
    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS must already be granted to go straight to the contact
     * editor. Otherwise a yes/no dialog explains the request first. Yes starts the system
     * permission request, answered in onRequestPermissionsResult, and no does nothing.
     */
    private fun getContactsPermission() {
        if ((ContextCompat.checkSelfPermission(applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            addContactEntries()
        } else {
            Timber.logMessage(
                "TimberOut",
                "getLocationPermission: called 4"
            )

            //Ask the user whether the contact permissions should be requested
            val dialogFragment =
                CustomAlertDialogFragment.newInstance(
                    mainConfig.alertContactServicesTitle,
                    mainConfig.alertContactServicesMessage,
                    mainConfig.contactServicesActionTitleOne,
                    mainConfig.contactServicesActionTitleTwo,2)
            try {
                dialogFragment.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                Timber.logMessage("e", "${e.printStackTrace()}")
            }
            dialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage(
                        "TimberOut",
                        "onYesClicked"
                    )
                    val permissions = arrayOf(
                        READ_CONTACTS,
                        WRITE_CONTACTS
                    )
                    ActivityCompat.requestPermissions(
                        this@EmployeesBavariaDetailsMainActivity,
                        permissions,
                        PERMISSIONS_REQUEST_WRITE_CONTACT
                    )
                }

                override fun onNoClicked() {
                    Timber.logMessage(
                        "TimberOut",
                        "onNoClicked"
                    )
                }
            })
        }
    }

    //After the user gives or reject permissions, this code will be storing it and respectively call the necessary method
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only results for this activity's contacts request code are handled. The outcome is
        // judged by grantResults[0], which is READ_CONTACTS given the order of the requested
        // array, and a grant opens the contact editor.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("called", "onRequestPermissionsResult")
        if (requestCode == PERMISSIONS_REQUEST_WRITE_CONTACT) {
            Timber.logMessage("TimberOut", "PERMISSIONS_REQUEST_WRITE_CONTACT")
            mContactPermissionsGranted = false
            if (grantResults.isNotEmpty()) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage(
                        "TimberOut",
                        "onRequestPermissionsResult: permission granted"
                    )
                    mContactPermissionsGranted = true
                    addContactEntries()
                } else {
                    Timber.logMessage(
                        "TimberOut",
                        "onRequestPermissionsResult: permission not granted"
                    )
                    // A permission that is neither granted nor eligible for a rationale is treated
                    // as permanently denied. Only then is the snackbar offered, and denials that
                    // may be asked again are just logged.
                    var somePermissionsForeverDenied = false
                    mContactPermissionsGranted = false
                    for (permission in permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            //denied
                            Timber.logMessage("TimberOut", "denied  $permission")
                        } else {
                            if (ActivityCompat.checkSelfPermission(
                                    this,
                                    permission
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                //allowed
                                Timber.logMessage("TimberOut", "allowed  $permission")
                            } else {
                                //set to never ask again
                                Timber.logMessage(
                                    "TimberOut",
                                    "set to never ask again  $permission"
                                )
                                somePermissionsForeverDenied = true
                            }
                        }
                    }
                    if (somePermissionsForeverDenied) {
                        // user rejected the permission, show a snackbar leading to the app settings
                        Timber.logMessage(
                            "TimberOut",
                            "somePermissionsForeverDenied"
                        )
                        val snackbar =
                            Snackbar.make(
                                mainTopCoordinatorLayout,
                                mainConfig.snackbarContactMessage,
                                Snackbar.LENGTH_LONG
                            )
                                .setAction(mainConfig.snackbarContactBtnTitle) {
                                    // The flag lets onResume recheck the permissions when the user
                                    // returns from the app details settings screen.
                                    goToSettingsFlagForContact = true
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.action =
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                                    intent.data = Uri.parse("package:$packageName")
                                    intent.flags =
                                        (Intent.FLAG_ACTIVITY_NEW_TASK
                                                or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                    startActivity(intent)
                                }
                        val sbView = snackbar.view
                        val textView =
                            sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                        // The snackbar's text view is looked up by the material library's id so
                        // that it can show more lines than the default.
                        textView.maxLines = mainConfig.maxLinesSnackBar
                        snackbar.setCallback(object : Snackbar.Callback() {})
                        snackbar.show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage(
            "TimberOut",
            "mit onResume"
        )
        // The retry runs only once per trip to the settings, because the flag is cleared before
        // the check.
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false
            if ((ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                addContactEntries()
            } else {
                Timber.logMessage(
                    "TimberOut",
                    "nop permission"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only logs the result for CONTACT_SAVE_INTENT_REQUEST. Other request codes get only the base
     * class handling.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?,
        caller: ComponentCaller
    ) {
        super.onActivityResult(requestCode, resultCode, data, caller)
        if (requestCode == CONTACT_SAVE_INTENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Handle successful save
                Timber.logMessage("contact", "Handle success")
            } else {
                // Handle failure
                Timber.logMessage("contact33", "Handle failure")
            }
        }
    }
}
