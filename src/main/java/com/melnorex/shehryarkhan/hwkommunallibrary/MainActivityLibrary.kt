/*
 * Runs the app's start screen. onCreate reads two bundled JSON resources into the global dashboard
 * module, submodule and layout lists, styles the header from the default layout, and fills a
 * two-column grid, in some cases only after content tiles fetched over HTTP have been spliced in.
 * Alongside this it starts the Play in-app update check, the header weather request, Firebase
 * token retrieval with push-server registration, and the location and notification permission
 * chain. Most state lives in GlobalApplication fields: parseJson and the two layout parsers write
 * them, and setUpDashboardLayout, setUpLayout and the tile tap handler read them, so the parsers
 * must run first. Network callbacks arrive on OkHttp threads and hand view work back through
 * runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Insets
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowMetrics
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenTechnicalService.processTSA.activities.ProcessTSAMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setStatusBarIconsLight
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities.FormulaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities.ProcessMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServicesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardParentAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubTextModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather.TodayWeatherModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCitizenModule
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardConfigObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardContentSizeObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardMicrositeLayoutModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutPreEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.Span.SpaceItemDecorator
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.DashboardContentModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.HomepageMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo.SettingsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationsServerPost.NotificationsFirstLaunchToServer
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.UninitializedPropertyAccessException
import kotlin.jvm.internal.Ref
import me.leolin.shortcutbadger.ShortcutBadger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Open so an app module can extend it. Implementing IDashSubModuleContentItemClickListen lets
 * DashboardParentAdapter report taps on content links back here: setUpLayout passes this activity
 * to adapter.setClickItem, and those taps arrive in contentChildClickPass. Beyond the block-model
 * list, the dashboard data is not held here. Module, submodule and layout lists live in
 * GlobalApplication and are shared with the screens this activity starts.
 */
open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    /**
     * Build-time settings read throughout the class: header text colours, weather and settings
     * tints, the update mode, alert texts, and the X-App-Version value sent with every HTTP
     * request.
     */
    private val mainConfig = MainConfig()
    /**
     * HelperDate supplies the dp/pixel conversions used in log output, the date text in the
     * weather header, and the parsing of a stored location string.
     */
    private val helper = HelperDate()
    /**
     * The AppConfig instance that onCreate stamps with the app label and package name. Content
     * URLs, the weather URL, location checks and the push-not-found and server-error dialogs go
     * through it, while several other places construct a fresh AppConfig() instead.
     */
    private val config = AppConfig()

    /**
     * Icon and temperature text from the last successful weather response. Both start empty, so
     * the header shows nothing until todayTempJsonFetch succeeds; dashboardHeaderReviseNotify
     * copies them into the TextViews.
     */
    private var todayWeatherIcon: String = ""
    private var todayWeatherTemp: String = ""
    /**
     * Header state flags. When true, dashboardHeaderReviseNotify shows the spinner or the
     * refresh-error icon; when false, it sets that view to GONE. setUpdateHeader and
     * setOnlyProgress change only these fields, so a dashboardHeaderReviseNotify call must follow
     * before the views change.
     */
    var progressBarLoadVisibility = false
    var refreshErrorIconVisible = false

    // Declare ImageView variable
    private lateinit var dashboardBackgroundImageView: ImageView
    /**
     * Header logo view, looked up in onCreate. setUpDashboardLayout later resizes it, swaps its
     * drawable and moves it with a ConstraintSet, so the lookup must come first.
     */
    private lateinit var dashboardHeaderTopLogo: ImageView

    /**
     * Pixel size of the default display, filled by screenSize at the start of setUpLayout; only
     * the width is passed to the adapter.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Vertical scroll offset in pixels, despite the X in its name. The NestedScrollView listener
     * overwrites it with scrollY, and the RecyclerView listener adds each dy to it; both listeners
     * then fade the settings button from this one value.
     */
    var overallXScroll = 0

    private var settingsFlag = false

    /**
     * Created in setUpLayout, which runs either directly from onCreate or after the content
     * request settles. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: DashboardParentAdapter

    /**
     * Header spinner and refresh-error icon; only dashboardHeaderReviseNotify switches their
     * visibility, based on the two flags above.
     */
    private lateinit var dashboardWeatherProgressBar: ProgressBar
    private lateinit var dashboardWeatherRefreshIcon: ImageView

    /**
     * Header TextViews for temperature, weather icon text and date. onCreate blanks all three, and
     * dashboardHeaderReviseNotify and setTextViews fill them.
     */
    private lateinit var todayTempTextView: TextView
    private lateinit var todayIconTextView: TextView
    private lateinit var todayDateTextView: TextView

    /**
     * Tapping this header area opens WeatherMainActivity. It stays disabled until a weather
     * response succeeds, and a network failure disables it again.
     */
    private lateinit var dashboardWeatherRelativeLayout: RelativeLayout
    /**
     * Settings button. Both scroll listeners in setUpLayout drive its alpha and enabled state, and
     * onCreate gives it the configured tint and the click that opens SettingsActivity.
     */
    private lateinit var settingsImageView: ImageButton

    /**
     * Microsite modules whose block is not RECTANGLETHEMEN, gathered in onCreate from
     * GlobalApplication.dashboardModulesModel; only their count is logged here.
     */
    private var dashboardThemenModulesModel = mutableListOf<DashboardEntity>()
    /**
     * Parallel to GlobalApplication.dashboardModulesModel: entry i describes module i. Every
     * insertion or removal around the content block is applied to both lists at the same index.
     * The adapter receives both lists, and the tap handler indexes the global list by adapter
     * position, so a mismatch would send taps to the wrong module.
     */
    private var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel> = ArrayList()
    private var dashboardContentSizeObjectModel: MutableList<DashboardContentSizeObjectModel> = ArrayList()
    /**
     * The module whose block is RECTANGLECONTENT. Its tint and push key are copied into each
     * fetched content tile, and contentChildClickPass sends it as DASHBOARD_ITEM. It stays null
     * when no such module exists.
     */
    var singleContentRawItem: DashboardEntity? = null

    /**
     * Assigned part-way through onCreate, after checkForUpdates is called and before
     * firebaseToken. Everything that reads it, including the update cap, the token callbacks and
     * the location chain, must run after that assignment.
     */
    lateinit var sharedPreference: SharedPreference
    /**
     * Full-screen spinner. progressLoadingView creates it only when a content module exists, so it
     * is nullable and always used with ?. The runnable in setUpLayout dismisses it 800 ms after
     * the grid is attached, and the error dialog's second button dismisses it too.
     */
    private var hud: KProgressHUD? = null

    /**
     * Top container. onCreate makes it transparent while content tiles load, setUpDashboardLayout
     * paints its background, and the update snackbar is anchored to it.
     */
    private lateinit var mainTopRelativeLayout: RelativeLayout

    //for update
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Chooses between the immediate and the flexible Play update flow for checkForUpdates,
     * startUpdateFlow, onStop and onResume.
     */
    private var appUpdateImmediate = false
    /**
     * Receives the result of the Play update screen. It is registered in onCreate, where
     * registerForActivityResult has to be called, and only a non-OK result is acted on.
     */
    private lateinit var updateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * HTTP client used only for the content-tile request: 10 s connect and write timeouts, a 30 s
     * read timeout, and retry on connection failure. Its interceptor sets X-App-Version on every
     * outgoing request. header() replaces any value already present, so the same header added in
     * jsonContentFetch ends up with a single value.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
            val request = requestBuilder.build()

            chain.proceed(request)
        }.build()

    /**
     * Same settings as client, but reserved for the header weather request in todayTempJsonFetch.
     * Its interceptor reads the version from the mainConfig field rather than from a new
     * MainConfig.
     */
    private val weatherClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                .header("X-App-Version", mainConfig.appFrameVersion)
            val request = requestBuilder.build()

            chain.proceed(request)
        }.build()

    // Boolean flag to verify location permissions
    private var mLocationPermissionsGranted = false
    /**
     * Mirrors the POST_NOTIFICATIONS outcome; set in requestForPushNotification and in
     * onRequestPermissionsResult.
     */
    private var mNotificationPermissionsGranted = false

    // Location services provider
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Returns the label the package manager reports for this application; onCreate stores it in
     * config.appName.
     */
    fun Context.getAppName(): String {
        return applicationInfo.loadLabel(packageManager).toString()
    }

    // Declare the BroadcastReceiver
    private val weatherCurrentResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Handle the received broadcast here
            Timber.logMessage("onReceive", "refresh")
            // Repeats the full weather request: the header spinner shows again, and the icon and
            // temperature are replaced when the new response arrives.
            todayTempJsonFetch()
        }
    }

    /**
     * Lazy lookups: each resolves on first access, which must come after setContentView in
     * onCreate. setUpDashboardLayout and setUpLayout are the first readers.
     */
    val dashboardHeaderMainTopRelativeLayout: RelativeLayout by lazy { findViewById(R.id.dashboard_parent_module_header_main_top_relativeLayout) }
    val dashboardSubViewNestedScrollView: NestedScrollView by lazy { findViewById(R.id.dashboard_parent_module_nestedScrollView) }
    val dashboardRecyclerView: RecyclerView by lazy { findViewById(R.id.dashboard_parent_module_recyclerView) }

    companion object {
        // Used for checking if location is granted
        const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val NOTIFICATION_PERMISSION_REQUEST_CODE = 112

        const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val NOTIFICATION_ASK = Manifest.permission.POST_NOTIFICATIONS

        const val LONG_DELAY_MILLIS = 200

        /**
         * Request code passed to the Play services error dialog shown by isServicesOK.
         */
        const val RC_HANDLE_GMS = 9001

        /**
         * Intent extra keys. The settings click handler and the tile tap handler pass the same
         * keys as literal strings, so renaming a key must touch both places.
         */
        const val DASHBOARD_ITEMS_ALL = "DASHBOARD_ITEMS_ALL"
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEMS_ALL = "DASHBOARD_MICROSITE_ITEMS_ALL"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        const val DASHBOARD_SUB_ITEMS_ALL = "DASHBOARD_SUB_ITEMS_ALL"
        const val DASHBOARD_SUB_SINGLE_ITEM = "DASHBOARD_SUB_SINGLE_ITEM"
    }

    /**
     * Position of the content module in GlobalApplication.dashboardModulesModel as found in
     * onCreate, or -1 when there is none. Every removal of the content slot and every tile
     * insertion uses this index, so neither list may change between onCreate and the content
     * response.
     */
    private var contentItemIndex = -1
    /**
     * Version code Play reports as available, -1 until checkForUpdates hears back.
     * updateAlertLimitNotReached stores it in preferences as a string and compares against it.
     */
    private var availableVersionCodeFetch = -1
    private val REQUEST_CODE_UPDATE = 100

    /**
     * Order matters here. The module JSON is parsed before the layout JSON, the layout defaults
     * are applied before the header is styled, and the block list is built before setUpLayout
     * creates the adapter. The push-notification extras, update check, weather fetch, Firebase
     * token and permission chain are started afterwards and finish on their own callbacks.
     */
    @SuppressLint("NotifyDataSetChanged", "SimpleDateFormat", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView so the window draws behind the system
        // bars from the first frame.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Inflates the layout whose views are looked up below; the lazy view properties depend on
        // this having happened.
        setContentView(R.layout.activity_main_library)

        val activity: Activity = this

        // The app label and package name are set on config before any of its other methods are
        // called.
        config.appName = getAppName()
        config.packageName = packageName

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val version = Build.VERSION.SDK_INT
        val versionRelease = Build.VERSION.RELEASE

        // The views the loading path and setUpDashboardLayout touch are looked up before any
        // method that uses them.
        dashboardHeaderTopLogo =
            findViewById(R.id.dashboard_parent_module_header_top_logo_imageView)
        dashboardWeatherProgressBar =
            findViewById(R.id.dashboard_parent_module_header_weather_progressBar)
        dashboardBackgroundImageView =
            findViewById(R.id.dashboard_parent_module_background_imageView)
        mainTopRelativeLayout =
            findViewById(R.id.dashboard_parent_module_main_top_relativelayout)

        // String.toBoolean is true only for "true" in any letter case; every other value selects
        // the flexible update flow.
        appUpdateImmediate = mainConfig.appUpdateTypeImmediate.toBoolean()

        Timber.logMessage("debug123", "thisBuildISDebugFromCore")

        Timber.logMessage("MyActivity", "manufacturer $manufacturer " +
                "\n                 model $model " +
                "\n                 version $version " +
                "\n                 versionRelease $versionRelease" +
                "\n                 frameworkVersion ${mainConfig.appFrameVersion}")


        // Both bundled JSON files are read in full on the main thread; use closes each reader even
        // if reading throws.
        val jsonString = resources.openRawResource(R.raw.dashboard_modules)
            .bufferedReader()
            .use { it.readText() }
        val jsonMicrositeLayoutString = resources.openRawResource(R.raw.dashboard_modules_layout)
            .bufferedReader()
            .use { it.readText() }

        // Runs synchronously and fills GlobalApplication.dashboardModulesModel and
        // dashboardSubmodulesModel, which the loops further down read. A parse failure shows the
        // network error dialog, but onCreate carries on with whatever the global lists then hold.
        parseJson(jsonString, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccess", "${data} - $data")
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", "$titleMessage - $message")

                showInternetErrorDialog()
            }
        })

        // The update manager and the result launcher must exist before checkForUpdates, which
        // starts the update flow through them.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        updateActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) {
                Timber.logMessage("updateRESULT_OK", "Update failed!")
                showToast(this, "Update failed!")
            }
        }
        // Only queries Play here; the answer arrives later in the task's success listener.
        checkForUpdates()

        // The default-layout values must be in GlobalApplication before parseMicrositeJson runs,
        // because that method fills each layout's missing fields from them; setUpDashboardLayout
        // then reads the final values. If the JSON parses to null, neither callback fires and the
        // header keeps its XML styling.
        dashboardMicrositesSetDefaults(jsonMicrositeLayoutString, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccessWWQ", "${data} - $data")
                parseMicrositeJson(
                    jsonMicrositeLayoutString,
                    object : DatabaseService.ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            Timber.logMessage("onSuccessMicrosite", data)
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            Timber.logMessage("onFailureMicrosite", "$titleMessage - $message")
                        }
                    }
                )
                // Called even when parseMicrositeJson reports a failure. In that case the header
                // uses the values dashboardMicrositesSetDefaults already placed in the globals.
                setUpDashboardLayout()
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage(
                    "onFailureBB",
                    "$titleMessage - $message"
                )

                showInternetErrorDialog()
            }
        })

        // The !! throws if the global list holds a null entry.
        for (themenModule in GlobalApplication.dashboardModulesModel) {
            if (themenModule!!.microsite && themenModule.block != DashboardBlockCode.RECTANGLETHEMEN.blockCode) {
                dashboardThemenModulesModel.add(themenModule)
            }
        }
        Timber.logMessage("daThemenModulesModel", "${dashboardThemenModulesModel.size}")

        Timber.logMessage("dashdThemsModeleee", "${dashboardThemenModulesModel.size % 2 == 0}")

        settingsImageView = findViewById(R.id.dashboard_toolbar_setting_imageView);

        dashboardWeatherRelativeLayout =
            findViewById(R.id.dashboard_parent_module_header_weather_relativeLayout)
        todayDateTextView = findViewById(R.id.dashboard_parent_module_header_date_textView)
        todayTempTextView = findViewById(R.id.dashboard_parent_module_header_temp_textView)
        todayIconTextView = findViewById(R.id.dashboard_parent_module_header_icon_textView)

        dashboardWeatherRefreshIcon =
            findViewById(R.id.dashboard_parent_module_header_weather_refresh_imageView)


        // Color.parseColor throws IllegalArgumentException for text it cannot read, so each
        // configured colour goes through ColorConfig().isValidColorHex first.
        todayDateTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.dateDayLabelTextColor)))
        todayTempTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.temperatureLabelTextColor)))
        todayIconTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.weatherIconTextColor)))


        // Pure black counts as unset: a configured #000000 is replaced by the app's default tint
        // for the weather views.
        if (mainConfig.weatherTintColor == "#000000") {
            GlobalApplication.weatherTintColor = AppConfig().defaultTintColorHex
        } else {
            GlobalApplication.weatherTintColor = mainConfig.weatherTintColor
        }


        // Same rule for the settings icon tint, which is applied to settingsImageView further
        // down.
        if (mainConfig.settingsIconTintColor == "#000000") {
            GlobalApplication.settingsIconTintColor = AppConfig().defaultTintColorHex
        } else {
            GlobalApplication.settingsIconTintColor = mainConfig.settingsIconTintColor
        }


        // first throws NoSuchElementException when no module has the RECTANGLECONTENT block; that
        // case becomes null and takes the no-content branch. A null entry met before a match would
        // still throw from the !!.
        val contentModule = try {
            GlobalApplication.dashboardModulesModel.first {
                it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode
            }
        } catch (e: NoSuchElementException) {
            Timber.logMessage("contentDoesNotExist", "noContent")
            null
        }
        if (contentModule != null) {
            Timber.logMessage("contentItemFound", "content")

            // This repeats the search above and yields the same element as contentModule.
            singleContentRawItem =
                GlobalApplication.dashboardModulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }

            val newsSubModuleFetchUrl =
                getString(R.string.base_url) + contentModule.url.toString()



            // While tiles load, a spinner is shown and the header and grid are made fully
            // transparent. The delayed runnable in setUpLayout restores alpha 1 and dismisses the
            // spinner.
            progressLoadingView()
            mainTopRelativeLayout.alpha = 0f
            dashboardRecyclerView.alpha = 0f


            // indexOf returns the first element equal to contentModule, which is the one first
            // found above.
            contentItemIndex = GlobalApplication.dashboardModulesModel.indexOf(contentModule)
            Timber.logMessage("fetchContentUrlIndex $contentItemIndex",contentModule.url.toString())
            // One block model per module, content module included, so both lists start with equal
            // length. The content slot is replaced by tiles or removed once the request settles.
            for (item in GlobalApplication.dashboardModulesModel) {

                val model =
                    DashboardCollapseBlockObjectModel(item!!.title!!, item.block, item.id!!)
                model.dashboardImageName = item.imagename.toString()
                model.tintColorContent = item.tintcolor.toString()
                dashboardBlockObjectModel.add(model)
            }


            // The raw module URL decides whether a request is made at all. An invalid URL removes
            // the content slot at once, without any network call.
            if (IsValidUrl(contentModule.url)) {
                jsonContentFetch(config.dashboardContentUrl(contentModule.url.toString()),
                    object : DatabaseService.ResultHandler<String> {
                        @RequiresApi(Build.VERSION_CODES.R)
                        override fun onSuccess(data: String) {
                            Timber.logMessage("onSuccesserw", data)
                            Timber.logMessage(
                                "fetchitemsmms",
                                dashboardBlockObjectModel.size.toString()
                            )
                            for (item in GlobalApplication.dashboardModulesModel) {
                                Timber.logMessage("onSuccitemsSub", item!!.block)
                            }
                            for (item in dashboardBlockObjectModel) {
                                Timber.logMessage("onBlockCodecon", item!!.descriptionHtml)
                            }
                            // jsonContentFetch calls onSuccess from inside its own runOnUiThread
                            // block, so this block runs straight away on the main thread.
                            runOnUiThread {
                                dashboardRecyclerView.isNestedScrollingEnabled = false

                                setUpLayout()
                            }
                        }

                        // This can be called on an OkHttp thread or on the main thread. Removing
                        // the slot keeps a content module without tiles out of the grid.
                        override fun onFailure(titleMessage: String, message: String) {
                            /** Removing the content item from the lists */
                            //if content item found
                            runOnUiThread {
                            if(contentItemIndex != -1) {
                                GlobalApplication.dashboardModulesModel.removeAt(contentItemIndex)

                                //remove item from dashboard layout list
                                dashboardBlockObjectModel.removeAt(contentItemIndex)
                                Timber.logMessage(
                                    "onFailure",
                                    "contentItemRemoveAt: $contentItemIndex"
                                )
                            }
                            }

                            // From a background thread this is queued after the removal block
                            // above, so the adapter is built from the shortened lists.
                            runOnUiThread {
                                dashboardRecyclerView.isNestedScrollingEnabled = false
                                setUpLayout()
                            }
                            Timber.logMessage("onFailure", "$message")
                        }
                    })
            } else {
                Timber.logMessage("ContentInvalid", "url")
                //if content item found
                if(contentItemIndex != -1) {

                    // Same removal as in the failure path, done directly because onCreate already
                    // runs on the main thread.
                    GlobalApplication.dashboardModulesModel.removeAt(contentItemIndex)
                    //remove item from dashboard layout list
                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                    Timber.logMessage(
                        "onFailure",
                        "contentItemRemoveAt: $contentItemIndex"
                    )
                }
                // Already on the main thread, so runOnUiThread runs the block immediately.
                runOnUiThread {
                    dashboardRecyclerView.isNestedScrollingEnabled = false

                    setUpLayout()
                }
            }

        } else {

            // Without a content module, no request is made and no spinner is shown; the block list
            // mirrors the module list one to one.
            Timber.logMessage("NoContentUrl", "noContent")
            //Dashboard layout json creations
            for (item in GlobalApplication.dashboardModulesModel) {

                val model =
                    DashboardCollapseBlockObjectModel(item!!.title!!, item.block, item.id!!)
                model.dashboardImageName = item.imagename.toString()
                model.tintColorContent = item.tintcolor.toString()

                dashboardBlockObjectModel.add(model)
            }


            dashboardRecyclerView.isNestedScrollingEnabled = false
            setUpLayout()
        }

        //Setting up object of FusedLocationProviderClient
        mFusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity)

        // The weather header starts empty and not clickable; todayTempJsonFetch at the end of
        // onCreate fills it.
        todayIconTextView.text = ""
        todayTempTextView.text = ""
        todayDateTextView.text = ""
        dashboardWeatherRelativeLayout.isEnabled = false


        Timber.logMessage("eurzu", "${colorAddUrl("trwzur")}")

         /** Push Notifications print, fetch and open full item screen */
        if (intent.extras != null) {
            // A push notification that opened the app carries module_name and item_url. Only
            // hwnews and hwveranstaltung are handled, and any other name falls through without
            // action.
            val moduleName = intent.extras!!.getString("module_name")
            val itemUrl = intent.extras!!.getString("item_url")

            if (!moduleName.isNullOrEmpty()) {

                //if push for news item
                if (moduleName == "hwnews") {
                    // Any non-empty URL containing "http" passes this test, since "https" contains
                    // "http" as well. A URL that fails shows the not-found dialog instead.
                    if (!itemUrl.isNullOrEmpty() && (itemUrl.contains("https") || itemUrl.contains("http"))) {
                        Timber.logMessage("correct", "moduleName $moduleName")
                        // colorAddUrl appends &baseColor= with the default tint minus its #, so
                        // the fetched item is requested in the app's default colour. The matching
                        // tint global is set to the same default before the detail screen starts.
                        MyFirebaseMessagingService().fetchJsonSingleNews(colorAddUrl(itemUrl),
                            object : DatabaseService.ResultHandler<NewsItems> {
                                override fun onSuccess(data: NewsItems) {
                                    val intent =
                                        Intent(
                                            this@MainActivityLibrary,
                                            NewsSingleItemDetailsActivity::class.java
                                        )
                                    // CLEAR_TOP closes any activities above an existing instance
                                    // of the detail screen before it is brought forward.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                                    intent.putExtra(
                                        "news_item",
                                        data
                                    )
                                    intent.putExtra(
                                        "module_name",
                                        moduleName as Serializable
                                    )
                                    intent.putExtra(
                                        "NAVIGATION_TITLE",
                                        mainConfig.titleNews as Serializable
                                    )
                                    // The detail screen takes its tint from this global, so the
                                    // global is set before startActivity.
                                    GlobalApplication.newsTintColor =
                                        AppConfig().defaultTintColorHex
                                    startActivity(intent)
                                }

                                // The fetch's own title becomes the dialog title; the dialog body
                                // texts come from MainConfig.
                                override fun onFailure(titleMessage: String, message: String) {
                                    Timber.logMessage(
                                        "onFailureere",
                                        "${titleMessage}$message"
                                    )
                                    config.showCustomDialogPushNotFound(
                                        this@MainActivityLibrary,
                                        titleMessage,
                                        mainConfig.alertTitleNewsPushNotFound,
                                        mainConfig.alertMessageNewsPushNotFound
                                    )
                                }
                            })
                    } else {
                        // An empty or non-http URL shows the not-found dialog right away, with an
                        // empty title.
                        config.showCustomDialogPushNotFound(
                            activity,
                            "",
                            mainConfig.alertTitleNewsPushNotFound,
                            mainConfig.alertMessageNewsPushNotFound
                        )
                    }
                }

                //if push for Calendar Veranstaltung item
                else if (moduleName == "hwveranstaltung") {
                    if (!itemUrl.isNullOrEmpty() && (itemUrl.contains("https") || itemUrl.contains("http"))) {
                        Timber.logMessage("correct", "moduleName $moduleName")
                        // Same flow as the news branch, but the item is fetched as CalendarItems
                        // and shown in CalendarSingleItemDetailsActivity under the CALENDAR_ITEM
                        // key.
                        MyFirebaseMessagingService().fetchJsonSingleVeranstaltung(
                            colorAddUrl(itemUrl),
                            object : DatabaseService.ResultHandler<CalendarItems> {
                                override fun onSuccess(data: CalendarItems) {
                                    val intent =
                                        Intent(
                                            this@MainActivityLibrary,
                                            CalendarSingleItemDetailsActivity::class.java
                                        )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.putExtra(
                                        "CALENDAR_ITEM",
                                        data
                                    )
                                    intent.putExtra(
                                        "module_name",
                                        moduleName as Serializable
                                    )
                                    intent.putExtra(
                                        "NAVIGATION_TITLE",
                                        mainConfig.titleCalendar as Serializable
                                    )
                                    GlobalApplication.calendarTintColor =
                                        AppConfig().defaultTintColorHex
                                    startActivity(intent)
                                }

                                override fun onFailure(titleMessage: String, message: String) {
                                    Timber.logMessage(
                                        "onFailureereCal",
                                        "${titleMessage}$message"
                                    )
                                    config.showCustomDialogPushNotFound(
                                        this@MainActivityLibrary,
                                        titleMessage,
                                        mainConfig.alertTitleCalendarPushNotFound,
                                        mainConfig.alertMessageCalendarPushNotFound
                                    )
                                }
                            })
                    } else {
                        // Same immediate not-found dialog as for news, using the calendar alert
                        // texts.
                        config.showCustomDialogPushNotFound(
                            activity,
                            "",
                            mainConfig.alertTitleCalendarPushNotFound,
                            mainConfig.alertMessageCalendarPushNotFound
                        )
                    }
                }


            } else {
                Timber.logMessage("NotPushUIIDIOpwe", "nothingOnPush")

            }

        } else {
            Timber.logMessage("wodieNoPush", "nothing")
        }


        Timber.logMessage("cutDeviceVersion", currentVersion().toString())
        Timber.logMessage(" getSDKCodeName", "${getSDKCodeName()}")

        // At this point both flags are false and both strings empty, so this call hides the
        // spinner and the refresh icon. It reads GlobalApplication.resoursesIn with !!, which must
        // already be set.
        dashboardHeaderReviseNotify()


        settingsImageView.setColorFilter(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.settingsIconTintColor)))

        // Hands the three global lists to SettingsActivity. The Serializable casts succeed only if
        // the lists' runtime classes are Serializable, as ArrayList is; otherwise the tap throws
        // ClassCastException.
        settingsImageView.setOnClickListener {

            val intent = Intent(this, SettingsActivity::class.java)

            Timber.logMessage(
                "asqssxs",
                GlobalApplication.dashboardSubmodulesModel.size.toString()
            )
            Timber.logMessage(
                "gbtnnzt",
                GlobalApplication.dashboardMicrositeLayoutModel.size.toString()
            )
            intent.putExtra("DASHBOARD_ITEMS_ALL", GlobalApplication.dashboardModulesModel as Serializable)
            intent.putExtra(
                "DASHBOARD_SUB_ITEMS_ALL",
                GlobalApplication.dashboardSubmodulesModel as Serializable
            )
            intent.putExtra(
                "DASHBOARD_MICROSITE_ITEMS_ALL",
                GlobalApplication.dashboardMicrositeLayoutModel as Serializable
            )

            startActivity(intent)
            Timber.logMessage("TimberOut", "settingsImageView   ")

        }

        // Only reachable once a weather response has re-enabled the layout.
        dashboardWeatherRelativeLayout.setOnClickListener {
            val intent = Intent(this, WeatherMainActivity::class.java)
            startActivity(intent)
        }



        // Each RefreshWeatherCurrent notification re-runs todayTempJsonFetch through
        // weatherCurrentResponseReceiver.
        NotificationCenter.addObserver(
            this,
            NotificationType.RefreshWeatherCurrent,
            weatherCurrentResponseReceiver
        )


        // Needed from here on by the update cap, the token callbacks, firstLaunchPushServer and
        // the location chain.
        sharedPreference = SharedPreference(this)
        // appVersion rethrows anything getPackageInfo throws, which would end onCreate at this
        // point.
        appVersion()


        // Only logs the result. When Play services are missing or out of date, isServicesOK has
        // already shown the Play error dialog.
        if (isServicesOK()) {
            Timber.logMessage("TimberOut", "mainActivity, isGooglePlayServicesAvailable true")

        } else {
            Timber.logMessage("TimberOut", "mainActivity, isGooglePlayServicesAvailable false")
        }

        // Turns on automatic token generation before the token is requested below.
        FirebaseMessaging.getInstance().isAutoInitEnabled = true


        // On success the token is in GlobalApplication.deviceToken and the device is registered
        // with the push server. On failure, PUSH_SERVER_FIRST is set to true so that a later
        // firstLaunchPushServer posts again, and the token is requested once more; a second
        // failure is only logged.
        firebaseToken(object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccessfirebaseToken", "$data")

                firstLaunchPushServer()

            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailurefirebaseToken", "$message")

                sharedPreference.save("PUSH_SERVER_FIRST", true)

                // Retries fetching the token once
                firebaseToken(object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Timber.logMessage("onSuccessfirebaseToken", "$data")

                        firstLaunchPushServer()
                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        Timber.logMessage("onFailurefirebaseToken", "$message")
                    }
                })
            }
        })

        /** Tracks the notification state for updating the UI */
        GlobalApplication.notificationStateFlag =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        Timber.logMessage(
            "notiState?MainActivity",
            "${
                NotificationManagerCompat.from(
                    this
                ).areNotificationsEnabled()
            }"
        )


        // Called by MyNetworkTask.onPostExecute when the push server answers with error true or
        // cannot be reached. Setting PUSH_SERVER_FIRST makes the next firstLaunchPushServer call
        // post the registration again.
        GlobalApplication.listenerPushResponse = {
            Timber.logMessage(
                "listenerPushResponse",
                "PushFailedForAnyReason"
            )
            sharedPreference.save("PUSH_SERVER_FIRST", true)

        }



        /** Device ID*/
        val deviceID =
            Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )

        // The Settings.Secure ANDROID_ID read just above is kept globally for other parts of the
        // app.
        GlobalApplication.deviceID = deviceID

        Timber.logMessage("Android", "Android ID : ${GlobalApplication.deviceID}")


        // Starts the location and notification permission chain. It relies on
        // mFusedLocationProviderClient, created above, because getMyLocation dereferences that
        // client with !!.
        getUserLocationStatusPreferences()

        // First header weather request; later refreshes arrive through
        // weatherCurrentResponseReceiver.
        todayTempJsonFetch()


    }

    private fun colorAddUrl(baseUrl: String): String {
        val color = AppConfig().defaultTintColorHex.replace("#", "")
        return "$baseUrl&baseColor=$color"
    }

    /**********************---App-Auto-In-App-Updates-STARTS---**********************/
    /**
     * appUpdateImmediate = AppConfig().appUpdateImmediate / true = IMMEDIATE / false = FLEXIBLE
     */

    private fun checkForUpdates() {
        // Asks Play once per call for update info. In immediate mode only IMMEDIATE-capable
        // updates are offered; in flexible mode only FLEXIBLE ones, and the install listener is
        // registered so popupSnackbarForCompleteUpdate runs once the download finishes. In both
        // modes an available update sets GlobalApplication.updateAvailable and passes through the
        // prompt cap in updateAlertLimitNotReached. When no update is found, the stored cap is
        // cleared so the next version starts counting from zero.
        Timber.logMessage("checkForUpdates", "Called")

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        /** For IMMEDIATE**/
        if (appUpdateImmediate) {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

                availableVersionCodeFetch = appUpdateInfo.availableVersionCode()
                // The version code was stored just before this, and it must be:
                // updateAlertLimitNotReached compares it with, and saves it to, preferences.
                showToast(this@MainActivityLibrary, "updateCodeFree: $availableVersionCodeFetch")

                // Both conditions must hold: Play reports an update, and the immediate type is
                // allowed for it.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    Timber.logMessage("AppUpdate", "ForIMMEDIATE - Availability")

                    /** Marks globally that an update is available **/
                    GlobalApplication.updateAvailable = true

                    /** Starts the update flow only while the alert limit is not reached **/
                    if (updateAlertLimitNotReached()) {
                        // startUpdateFlow also advances the stored prompt count once the Play
                        // screen has been requested.
                        startUpdateFlow(appUpdateInfo)
                    } else {
                        Timber.logMessage("UpdateAvailability", "updateAlertLimitAlreadyReached")
                        showToast(this@MainActivityLibrary, "updateAlertLimitAlreadyReached")
                    }
                } else {
                    // No immediate update: the global flag is cleared and the stored version code
                    // and prompt count are removed, so a later version gets a fresh set of
                    // prompts.
                    Timber.logMessage("AppUpdateNotFound", "NotingForIMMEDIATE")
                    showToast(this@MainActivityLibrary, "App is Up to date")
                    GlobalApplication.updateAvailable = false

                    /** Deletes Preference to start Alert Fresh for New Update ***/
                    if (sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") != null) {
                        sharedPreference.removeValue("UPDATE_AVAILABLE_CODE")
                        Timber.logMessage("VersionCode", "removed")
                    }
                    if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") != null) {
                        sharedPreference.removeValue("UPDATE_ALERT_COUNT")
                        Timber.logMessage("UpdateCount", "AlertCountRemoved")
                    }
                }
            }
        }
        /** For FLEXIBLE**/
        else {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

                availableVersionCodeFetch = appUpdateInfo.availableVersionCode()
                showToast(this@MainActivityLibrary, "updateCodeFree: $availableVersionCodeFetch")

                // Mirror of the immediate branch, checking the flexible type instead.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    Timber.logMessage("AppUpdate", "For-FLEXIBLE - Availability")

                    /** Marks globally that an update is available **/
                    GlobalApplication.updateAvailable = true

                    /** Starts the update flow only while the alert limit is not reached **/
                    if (updateAlertLimitNotReached()) {
                        startUpdateFlow(appUpdateInfo)
                    } else {
                        Timber.logMessage("UpdateAvailability", "updateAlertLimitAlreadyReached")
                        showToast(this@MainActivityLibrary, "updateAlertLimitAlreadyReached")
                    }
                }

                /** else: no flexible update -> set GlobalApplication.updateAvailable = false and delete the stored alert preferences **/
                else {
                    // Same clean-up as in immediate mode: flag cleared, stored version code and
                    // prompt count removed.
                    Timber.logMessage("AppUpdateNotFound", "NotingFor-FLEXIBLE")
                    GlobalApplication.updateAvailable = false

                    /** Deletes Preference to start Alert Fresh for New Update ***/
                    if (sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") != null) {
                        sharedPreference.removeValue("UPDATE_AVAILABLE_CODE")
                        Timber.logMessage("VersionCode", "removed")
                    }
                    if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") != null) {
                        sharedPreference.removeValue("UPDATE_ALERT_COUNT")
                        Timber.logMessage("UpdateCount", "AlertCountRemoved")
                    }
                }

                /** Logs whether a flexible update has been pending for at least 8 days * */
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() ?: -1 >= 8
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    // Reached when (staleness ?: -1) >= 8. Elvis binds tighter than >=, so a null
                    // staleness becomes -1 and never passes. Example: 10 days passes and 7 does
                    // not. The result is only logged.
                    Timber.logMessage("AppUpdateDaysPa", "DaysPassed8 - FLEXIBLE-Update")
                } else {
                    Timber.logMessage("AppUpdatePasNot", "NotingForPassDays")
                }
            }
            // Registered on every flexible check. onStop unregisters it, and onResume separately
            // shows the snackbar for a download that finished while the listener was not attached.
            appUpdateManager.registerListener(listener)
        }
    }

    /**
     * Only the flexible flow registers the install listener, so only that flow unregisters it.
     */
    override fun onStop() {
        super.onStop()
        if (appUpdateImmediate) {
            // No need to unregister the listener for an immediate update.
        } else {
            // Make sure to unregister the listener to avoid a memory leak.
            appUpdateManager.unregisterListener(listener)
        }
    }

    // Create a listener to track request state updates.
    val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            popupSnackbarForCompleteUpdate()
        }
    }

    // Handles the dismissal of the update snackbar.
    private inner class UpdateSnackbarCallback : Snackbar.Callback() {

        /**
         * Swipe, consecutive, action and manual dismissals clear the launcher badge and cancel the
         * update notification. UPDATE_NOTIFICATION_ID is dereferenced with !!, so it must be set.
         * A timeout is only logged; an indefinite snackbar is not dismissed by timeout.
         */
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            Timber.logMessage(
                "DismissSnack",
                "Snackbar was dismissed. Cancelling BackgroundDownloader notification."
            )
            when (event) {
                DISMISS_EVENT_SWIPE -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_SWIPE.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                DISMISS_EVENT_CONSECUTIVE -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_CONSECUTIVE.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                DISMISS_EVENT_ACTION -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_ACTION.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                DISMISS_EVENT_MANUAL -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_MANUAL.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                DISMISS_EVENT_TIMEOUT -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_TIMEOUT.toString())
                }
            }
        }

        override fun onShown(transientBottomBar: Snackbar?) {
            Timber.logMessage("ShownSnack", "Snackbar Shown.")
        }
    }

    // Displays the snackbar notification and call to action.
    private fun popupSnackbarForCompleteUpdate() {

        // Anchored to the top container and shown until dismissed; its action asks Play to install
        // the downloaded flexible update.
        val snackbar = Snackbar.make(
            findViewById(R.id.dashboard_parent_module_main_top_relativelayout),
            mainConfig.updateDownloaded,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(mainConfig.alertUpdateActionTitle) {

            /** Triggers the completion of the update of the app for the flexible flow **/
            appUpdateManager.completeUpdate()
        }
        // The Material snackbar text view is looked up by its library id so that the configured
        // line limit lets long messages wrap.
        val tv: TextView = snackbar.view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        tv.maxLines = mainConfig.maxLinesSnackBar// show multiple line
        snackbar.setCallback(UpdateSnackbarCallback())
        snackbar.show()
    }

    //-------To Start the Update Flow [to Start the Activity] ----------///
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        // Starts the Play screen with the same update type checkForUpdates tested, then advances
        // the prompt count. The count moves only if startUpdateFlowForResult returns without
        // throwing; a SendIntentException is printed and leaves the count as it was.
        if (appUpdateImmediate) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                    /** Pass -Info [which Was Obtained you while Checking for Update]**/
                    appUpdateInfo,

                    /** The launcher that starts the update flow **/
                    updateActivityResultLauncher,

                    /** Indicates the form of updating, used for IMMEDIATE
                     * ----------- -- "IMMEDIATE can be used to start an immediate, blocking update flow.
                     * ----------- In the AppUpdateOptions Object" **/
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                )
                updaterAlertCountSave()
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        } else {
            try {
                appUpdateManager.startUpdateFlowForResult(
                    /** Pass -Info [which Was Obtained you while Checking for Update]**/
                    appUpdateInfo,

                    /** The launcher that starts the update flow **/
                    updateActivityResultLauncher,

                    /** Indicates the form of updating, used for FLEXIBLE**/
                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(),
                )
                updaterAlertCountSave()
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves the stored prompt count one step: none becomes UPDATE_ONE, UPDATE_ONE becomes
     * UPDATE_TWO, and so on up to UPDATE_FIVE. UPDATE_FIVE and any other stored value stay
     * unchanged. Example: a version prompted three times since its count was cleared holds
     * UPDATE_THREE.
     */
    private fun updaterAlertCountSave() {
        if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") != null) {
            when (sharedPreference.getValueString("UPDATE_ALERT_COUNT")) {
                "UPDATE_ONE" -> {
                    /** Saves on Shared Preference[remember UpdateCount for After Button Click] **/
                    try {
                        sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_TWO")
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                        showToast(this@MainActivityLibrary, "updater:Crashes")
                    }
                }
                "UPDATE_TWO" -> {
                    /** Saves on Shared Preference[remember UpdateCount for After Button Click] **/
                    try {
                        sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_THREE")
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                        showToast(this@MainActivityLibrary, "updater:Crashes")
                    }
                }
                "UPDATE_THREE" -> {
                    /** Saves on Shared Preference[remember UpdateCount for After Button Click] Very Important **/
                    try {
                        sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_FOUR")
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                        showToast(this@MainActivityLibrary, "updater:Crashes")
                    }
                }
                "UPDATE_FOUR" -> {
                    /** Saves on Shared Preference[remember UpdateCount for After Button Click] Very Important **/
                    try {
                        sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_FIVE")
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                        showToast(this@MainActivityLibrary, "updater:Crashes")
                    }
                }
                else -> {
                    Timber.logMessage("updater:", "Five already reached")
                    // Reached for UPDATE_FIVE or any unexpected value; the count stays as it is.
                    showToast(this@MainActivityLibrary, "Five already reached")
                }
            }
        } else {
            /** Saves on Shared Preference[remember UpdateCount for After Button Click] **/
            sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_ONE")
            showToast(this@MainActivityLibrary, "updater:UPDATE_ONE")
        }
    }

    /**
     * Decides whether another update prompt may be shown. With no count stored, the available
     * version code is saved when known and the answer is true. With the count at UPDATE_FIVE, the
     * answer is true if no code is stored yet, or if the stored code differs from the one Play
     * reports, in which case the new code is saved and the count restarts at UPDATE_ONE. It is
     * false only after five prompts for the same version.
     */
    private fun updateAlertLimitNotReached() : Boolean {
        if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") == null) {
            try{
                if (availableVersionCodeFetch != -1) {
                    sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                }
                else {
                    showToast(this, "versionCodeNotFound")
                }
            }catch (e:UninitializedPropertyAccessException){
                e.printStackTrace()
                showToast(this, "updater:Crashes")
            }


            // The first prompt for any version is always allowed.
            return true
        } else if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") == "UPDATE_FIVE") {
            if(sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") == null) {
                try{
                    // With the count at UPDATE_FIVE but no stored code, the prompt is allowed even
                    // when Play gave no version code.
                    if (availableVersionCodeFetch != -1) {
                        sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                        return true
                    }
                    else {
                        showToast(this, "versionCodeNotFound")
                        return true
                    }
                }catch (e:UninitializedPropertyAccessException){
                    e.printStackTrace()
                    showToast(this, "updater:Crashes")
                    return true
                }

            }else if (sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") != availableVersionCodeFetch.toString()){
                // Example: stored count UPDATE_FIVE with stored code "41" while Play reports 42.
                // This saves "42" and resets the count, and startUpdateFlow then advances it to
                // UPDATE_TWO for this same prompt.
                sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                sharedPreference.save("UPDATE_ALERT_COUNT","UPDATE_ONE")
                return true
            }else {
                //the same version is available, show limited prompt
                return false
            }
        }
        // Counts UPDATE_ONE to UPDATE_FOUR end up here and always allow the prompt.
        return true
    }

    // Logs the usable screen size in dp, excluding the system bars
    private fun latestPixelsToDps() {
        val metrics: WindowMetrics = windowManager.currentWindowMetrics
        val insets: Insets = metrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        val widthPixels = metrics.bounds.width() - insets.left - insets.right
        val heightPixels = metrics.bounds.height() - insets.top - insets.bottom
        val displayMetrics = resources.displayMetrics
        val screenWidth = widthPixels / displayMetrics.density
        val screenHeight = heightPixels / displayMetrics.density
        Timber.logMessage("daspixelsWidth", helper.pixelsToDps(this, resources.displayMetrics.widthPixels).toString())
        Timber.logMessage("daspixelsHeight", helper.pixelsToDps(this, resources.displayMetrics.heightPixels).toString())
        Timber.logMessage("NewscreenWidth", screenWidth.toString())
        Timber.logMessage("NewUUscreenHeight", screenHeight.toString())
    }

    // Logs the full display size in dp using the default display metrics
    private fun latestPixelsToDpsOld() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels / metrics.density
        val screenHeight = metrics.heightPixels / metrics.density
        Timber.logMessage("OLdscreenWidth", screenWidth.toString())
        Timber.logMessage("OLdUUscreenHeight", screenHeight.toString())
    }


    /**
     * Applies the default microsite layout to this screen: window and status-bar colours, header
     * height, top logo size, image and top margin, and the background image size, image and
     * margins. It reads only GlobalApplication layout fields, so it must run after
     * dashboardMicrositesSetDefaults and parseMicrositeJson, and on the main thread.
     */
    internal fun setUpDashboardLayout() {

        val logoWidth = GlobalApplication.dashboardTopLogoWidthLayout
        val logoHeight = GlobalApplication.dashboardTopLogoHeightLayout
        Timber.logMessage("dashNerdee", "$logoWidth - $logoHeight")
        Timber.logMessage("dashNameLog", "${GlobalApplication.logoImageNameLayout} - ${GlobalApplication.dashboardLogoTopConstraintLayout}")
        Timber.logMessage("daspixelsToDpseww", "${helper.pixelsToDps(this,GlobalApplication.dashboardTopLogoWidthLayout.toInt())} - ${helper.pixelsToDps(this, GlobalApplication.dashboardTopLogoHeightLayout.toInt())}")
        Timber.logMessage("daspixelsToDpseeLog", helper.pixelsToDps(this, GlobalApplication.dashboardLogoTopConstraintLayout.toInt()).toString())

        val dashboardBackgroundHeight = GlobalApplication.dashboardBackgroundImgHeightConstraintLayout
        val dashboardBackgroundWidth = GlobalApplication.dashboardBackgroundImgWidthConstraintLayout
        Timber.logMessage("dashBackZTZU", "$dashboardBackgroundHeight - $dashboardBackgroundWidth")

        Timber.logMessage("dasdpsToPixelsww", "${helper.dpsToPixels(this,GlobalApplication.dashboardTopLogoWidthLayout.toInt())} - ${helper.dpsToPixels(this, GlobalApplication.dashboardTopLogoHeightLayout.toInt())}")
        Timber.logMessage("dasdpsToPixelseLog", helper.dpsToPixels(this, GlobalApplication.dashboardLogoTopConstraintLayout.toInt()).toString())

        // Color.parseColor throws on an unreadable dashboardViewBackgroundColorLayout, so that
        // global must hold a valid hex colour when this runs.
        window.apply {
            // Set the decor view's background color
            decorView.setBackgroundColor(Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout))
            // Set the status bar color and set status bar icons mode based on API level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For API level 30 (Android 11) and higher
                decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                )
                statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            } else {
                // For API level lower than 30
                statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            }
            statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            // The configured icon style is applied in a post on the decor view, so it runs after
            // the light-status-bar appearance set above.
            GlobalApplication.topNavigationStatusBarIconsLightLayout.let {
                window.decorView.post {
                    this@MainActivityLibrary.setStatusBarIconsLight(it)
                }
            }
        }


        mainTopRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout))
        // SRC_IN recolours the spinner drawable with the layout's progress tint while keeping its
        // shape.
        dashboardWeatherProgressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)

        // The global sizes are used as pixels in the layout params. getIdFromRes maps the
        // configured image name to a drawable id, and Resources.getDrawable throws
        // Resources.NotFoundException if no drawable has that id.
        with(dashboardHeaderTopLogo){
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.dashboardTopLogoHeightLayout.toInt()
            params.width =  GlobalApplication.dashboardTopLogoWidthLayout.toInt()
            layoutParams = params
            requestLayout()

            val target = "drawable"
            val resourceId = AppConfig().getIdFromRes(target, this@MainActivityLibrary,GlobalApplication.logoImageNameLayout)
            val imageDrawable = this@MainActivityLibrary.resources.getDrawable(resourceId)
            dashboardHeaderTopLogo.setImageDrawable(imageDrawable)
            requestLayout()

            // Clones the parent's current constraints, re-attaches the logo's top to the parent's
            // top with the configured margin in pixels, and applies the set back, leaving the
            // other constraints as they were.
            with(this@MainActivityLibrary.findViewById<ConstraintLayout>(R.id.dashboard_parent_header_top_logo_image_constraintLayout)){
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.connect(dashboardHeaderTopLogo.id, ConstraintSet.TOP,ConstraintSet.PARENT_ID, ConstraintSet.TOP,GlobalApplication.dashboardLogoTopConstraintLayout.toInt())
                constraintSet.applyTo(this)
                requestLayout()
            }


        }



        // Header height from the layout; requestLayout makes the new height take effect.
        dashboardHeaderMainTopRelativeLayout.layoutParams.apply {
            height = GlobalApplication.dashboardHeaderViewHeightLayout.toInt()
        }
        dashboardHeaderMainTopRelativeLayout.requestLayout()

        // Background image: drawable looked up by name, size taken from the layout, then pinned to
        // the parent's end and top with the configured margins, again in pixels.
        with(dashboardBackgroundImageView){
            val target = "drawable"
            val resourceId = AppConfig().getIdFromRes(target, this@MainActivityLibrary, GlobalApplication.backgroundImageNameOnlyDashboardLayout)
            val imageDrawable = this@MainActivityLibrary.resources.getDrawable(resourceId)
            dashboardBackgroundImageView.setImageDrawable(imageDrawable)
            requestLayout()

            val params = layoutParams as ViewGroup.MarginLayoutParams
            val dpsTop = helper.pixelsToDps(this@MainActivityLibrary,GlobalApplication.dashboardBackgroundImgTopConstraintLayout.toInt())
            val pixelsRight = helper.dpsToPixels(this@MainActivityLibrary,GlobalApplication.dashboardBackgroundImgRightConstraintLayout.toInt())
            params.height = GlobalApplication.dashboardBackgroundImgHeightConstraintLayout.toInt()
            params.width =  GlobalApplication.dashboardBackgroundImgWidthConstraintLayout.toInt()
            layoutParams = params
            requestLayout()

            with(this@MainActivityLibrary.findViewById<ConstraintLayout>(R.id.dashboard_parent_background_image_constraintLayout)){
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.connect(dashboardBackgroundImageView.id, ConstraintSet.END,ConstraintSet.PARENT_ID, ConstraintSet.END,GlobalApplication.dashboardBackgroundImgRightConstraintLayout.toInt())
                constraintSet.connect(dashboardBackgroundImageView.id, ConstraintSet.TOP,ConstraintSet.PARENT_ID, ConstraintSet.TOP,GlobalApplication.dashboardBackgroundImgTopConstraintLayout.toInt())
                constraintSet.applyTo(this)
                requestLayout()
            }


        }
    }


    /*Click event for content link item from the main dashboard item*/
    override fun contentChildClickPass(itemChild: ContentLinks) {

        // Routes a tap on a content link by its urlType. BROWSER, PROCESS and FORMULA types, plain
        // and Bavaria, open the URL in the external browser. SERVICES, CIRCUMSTANCES and
        // ORGANISATION types open their detail screen with the URL and the content module as
        // DASHBOARD_ITEM. EMPTY and unknown types are only logged. The Serializable casts throw if
        // singleContentRawItem is null, so the detail branches need a content module found in
        // onCreate.
        Timber.logMessage("clickMainCrtze", itemChild.urlType)

        if (itemChild.urlType == DashboardCitizenModule.BROWSER.citizenType) {
            Timber.logMessage("BROWSER", " " + itemChild.url)
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.SERVICES.citizenType) {
            Timber.logMessage("SERVICES", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, ServiceDetailsMainActivity::class.java)
            // Detail screens take their tint from these globals, so each global is set to the
            // default before the screen starts.
            GlobalApplication.servicesTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleServices)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.SERVICES_BAVARIA.citizenType) {
            Timber.logMessage("SERVICES_BAVARIA", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, ServicesBavariaDetailsMainActivity::class.java)
            GlobalApplication.servicesBavariaTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleServices)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES.citizenType) {
            Timber.logMessage("CIRCUMSTANCES", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, CircumstancesDetailsMainActivity::class.java)
            GlobalApplication.circumstancesTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES_BAVARIA.citizenType) {
            Timber.logMessage("CIRCUMSTANCES_BAVARIA", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, CircumstancesBavariaDetailsMainActivity::class.java)
            GlobalApplication.circumstancesTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.PROCESS.citizenType || itemChild.urlType == DashboardCitizenModule.PROCESS_BAVARIA.citizenType) {
            Timber.logMessage("PROCESS", " " + itemChild.url)
            // Process and formula links are not opened in the app; both variants go to the
            // external browser.
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.FORMULA.citizenType || itemChild.urlType == DashboardCitizenModule.FORMULA_BAVARIA.citizenType) {
            Timber.logMessage("FORMULA", " " + itemChild.url)
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.ORGANISATION.citizenType) {
            val intentDashboardDetailsActivity = Intent(this, OrganisationDetailsMainActivity::class.java)
            GlobalApplication.organisationTintColor = AppConfig().defaultTintColorHex
            GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
            // ORGANISATION_FETCH_URL is left out for an empty URL, so the receiving screen must
            // cope without it.
            if(itemChild.url.isNotEmpty()){
                intentDashboardDetailsActivity.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
            }
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.ORGANISATION_BAVARIA.citizenType) {
            val intentDashboardDetailsActivity = Intent(this, OrganisationBavariaDetailsMainActivity::class.java)
            GlobalApplication.organisationBavariaTintColor = AppConfig().defaultTintColorHex
            GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
            if(itemChild.url.isNotEmpty()){
                intentDashboardDetailsActivity.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
            }
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.EMPTY.citizenType) {
            // EMPTY links have nothing to open.
            Timber.logMessage("ModuleEmpty", "NoURLFound")
        }
        else {
            Timber.logMessage("ModuleNotFound", "NoValidModule")
        }
    }

    /**
     * Builds the two-column grid over GlobalApplication.dashboardModulesModel and
     * dashboardBlockObjectModel, fades the settings button while scrolling, and routes tile taps.
     * It must run on the main thread once the block list is final. Each call adds another
     * decoration and another scroll and touch listener, so it is meant to run once per activity
     * instance.
     */
    fun setUpLayout() {

        Timber.logMessage("setUpLayoutCalled", dashboardContentSizeObjectModel.size.toString())
        // screenSize must run first, because the adapter receives screenWidth.
        screenSize()
        // Receives both parallel lists, the content module and the screen width in pixels.
        adapter = DashboardParentAdapter(
            dashboardRecyclerView,
            this,
            this,
            screenWidth,
            dashboardBlockObjectModel,
            GlobalApplication.dashboardModulesModel,
            singleContentRawItem
        )
        adapter.setClickItem(this)
        // Two columns laid out vertically; StaggeredGridLayoutManager lets cells of different
        // heights sit side by side.
        val layoutManager: StaggeredGridLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        dashboardRecyclerView.layoutManager = layoutManager

        dashboardRecyclerView.addItemDecoration(SpaceItemDecorator(5, 3, 5, 3))
        (dashboardRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (dashboardRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Declares that adapter changes do not change the RecyclerView's own size. The item view
        // cache keeps up to 50 off-screen views, so scrolling back does not rebind them.
        dashboardRecyclerView.setHasFixedSize(true)
        dashboardRecyclerView.setHasFixedSize(true)
        dashboardRecyclerView.setItemViewCacheSize(50)

        // The adapter is attached last, after the layout manager, decoration and cache settings.
        dashboardRecyclerView.adapter = adapter

        // Runs 800 ms after the adapter is attached. It restores the header and grid made
        // transparent in onCreate and dismisses the loading spinner if one exists. In the
        // no-content path neither view was faded, so only the dismiss can matter there, and hud is
        // null then.
        val runnable = Runnable {
            mainTopRelativeLayout.alpha = 1.0f
            dashboardRecyclerView.alpha = 1.0f
            hud?.dismiss()
        }

        // Handler() binds to the calling thread's looper, which is the main looper because
        // setUpLayout runs on the main thread.
        Handler().postDelayed(runnable, 800)


        // Fades the settings button against the outer NestedScrollView's position. lastHeight is
        // half the measured height of its last child. Beyond it the button is hidden and disabled;
        // below it, alpha is 1 − scrollY / (lastHeight / 2.3). Example: a 2300 px child gives
        // lastHeight 1150 and a divisor of 500, so scrollY 250 gives alpha 0.5. A scrollY exactly
        // equal to lastHeight changes nothing.
        dashboardSubViewNestedScrollView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, _: Int, _: Int ->
            val lastView = v.getChildAt(v.getChildCount() - 1)
            var diff: Int = 0
            if (lastView != null) {
                val lastHeight: Int = lastView.getMeasuredHeight() / 2
                overallXScroll = scrollY
                if (overallXScroll > lastHeight) {
                    settingsImageView.alpha = 0.0f
                    settingsImageView.isEnabled = false
                } else if (overallXScroll < lastHeight) {
                    // Calculate alpha and apply fade out effect
                    val alphaValue =
                        1 - overallXScroll.toFloat() / (lastHeight / 2.3).toFloat()
                    settingsImageView.alpha = alphaValue
                    settingsImageView.isEnabled = true
                }
                diff = v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()
            }
        }

        // Scroll state changes are only logged.
        dashboardRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> Timber.logMessage("scroll", "idle")
                    RecyclerView.SCROLL_STATE_DRAGGING -> Timber.logMessage("scroll", "dragging")
                    RecyclerView.SCROLL_STATE_SETTLING -> Timber.logMessage("scroll", "settling")
                }
            }

            // Adds each dy to the shared offset and fades over the first 500 px. An offset of 125
            // gives alpha 0.75; beyond 500 the button is hidden and disabled; exactly 500 leaves
            // it as it was.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                overallXScroll += dy
                if (overallXScroll > 500) {
                    settingsImageView.alpha = 0.0f
                    settingsImageView.isEnabled = false
                } else if (overallXScroll < 500) {
                    // Calculate alpha and apply fade out effect
                    val alphaValue = 1 - overallXScroll / 500f
                    settingsImageView.alpha = alphaValue
                    settingsImageView.isEnabled = true
                }

            }


        })

        // Adapter positions are used directly as indexes into
        // GlobalApplication.dashboardModulesModel. This holds only while that list and the
        // adapter's items line up one to one.
        dashboardRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                dashboardRecyclerView!!,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Timber.logMessage("toast reform", "$position. item clicked.")
                        Timber.logMessage("module", "$position")
                        Timber.logMessage("moduleTypeCk", "${GlobalApplication.dashboardModulesModel[position]!!.moduleType}")

                        // Header and footer blocks are not tappable; a tap on one is only logged.
                        if ((GlobalApplication.dashboardModulesModel[position].block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode) or (GlobalApplication.dashboardModulesModel[position].block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode)
                            or (GlobalApplication.dashboardModulesModel[position].block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) or (GlobalApplication.dashboardModulesModel[position].block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode)
                        ) {
                            Timber.logMessage("Header", "Footer Tapped")
                        } else if (GlobalApplication.dashboardModulesModel[position].microsite) {
                            Timber.logMessage("click", "Microsites")

                            // first throws NoSuchElementException when no layout in
                            // GlobalApplication.dashboardMicrositeLayoutModel has the module's id.
                            // Every microsite module, website ones included, therefore needs a
                            // matching layout entry.
                            val microSiteModuleList: MicrositelayoutEntity? =
                                GlobalApplication.dashboardMicrositeLayoutModel.first { it!!.id == GlobalApplication.dashboardModulesModel[position].id }

                            if (microSiteModuleList != null) {
                                // A microsite flagged isWebsite opens as a web page, whatever its
                                // layout says.
                                if (GlobalApplication.dashboardModulesModel[position].isWebsite == true) {
                                    Timber.logMessage("ThemenTapped", "isWebsite: ${GlobalApplication.dashboardModulesModel[position].url}")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        HomepageMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        GlobalApplication.dashboardModulesModel[position]
                                    )
                                    startActivity(intent)
                                } else {
                                    // Picks the microsite screen from the layout header. Title and
                                    // subtitle both empty with no logo name opens
                                    // DashboardSubTextModuleMainActivity and returns. Both empty
                                    // with a logo name opens DashboardSubModuleMainActivity. Any
                                    // header text opens DashboardSubTextModuleMainActivity. The !!
                                    // throws if a text or the logo name is null, which
                                    // parseMicrositeJson prevents by filling missing ones from the
                                    // globals.
                                    if ((microSiteModuleList.dashboardHeaderTitleText!!
                                            .isEmpty()
                                        ) && (microSiteModuleList.dashboardHeaderSubTitleText!!
                                            .isEmpty())
                                    ) {
                                        if ((microSiteModuleList.dashboardHeaderTitleText!!
                                                .isEmpty()) && (microSiteModuleList.dashboardHeaderSubTitleText!!
                                                .isEmpty())
                                        ) {
                                            if (microSiteModuleList.logoImageName!!.isEmpty()) {
                                                Timber.logMessage("click", "MicrositeWithTopNothing(Nil)")
                                                val intent = Intent(
                                                    this@MainActivityLibrary,
                                                    DashboardSubTextModuleMainActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "DASHBOARD_ITEM",
                                                    GlobalApplication.dashboardModulesModel[position]
                                                )
                                                intent.putExtra(
                                                    "DASHBOARD_MICROSITE_ITEM",
                                                    microSiteModuleList
                                                )
                                                startActivity(intent)
                                                // Returns from onItemClick so that the logo-screen
                                                // start below is skipped.
                                                return
                                            }
                                        }
                                        Timber.logMessage("click", "Microsite with Top Logo")

                                        val intent = Intent(
                                            this@MainActivityLibrary,
                                            DashboardSubModuleMainActivity::class.java
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_ITEM",
                                            GlobalApplication.dashboardModulesModel[position]
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_MICROSITE_ITEM",
                                            microSiteModuleList
                                        )
                                        Timber.logMessage(
                                            "categoryColor", "FindColorBB: ${
                                                GlobalApplication.categoryLabelTextColorLayout
                                            }"
                                        )

                                        startActivity(intent)

                                    } else {
                                        Timber.logMessage("click", "Microsite with top text and details")

                                        val intent = Intent(
                                            this@MainActivityLibrary,
                                            DashboardSubTextModuleMainActivity::class.java
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_ITEM",
                                            GlobalApplication.dashboardModulesModel[position]
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_MICROSITE_ITEM",
                                            microSiteModuleList
                                        )
                                        Timber.logMessage(
                                            "categoryColor", "FindColor: ${
                                                GlobalApplication.categoryLabelTextColorLayout
                                            }"
                                        )

                                        startActivity(intent)

                                    }
                                }
                            }
                        }
                        else {
                            Timber.logMessage("click Not", "Microsite")

                            // Non-microsite modules are routed by moduleType, with the branches
                            // checked in order and the first match winning. CONTENTTILE modules
                            // and RECTANGLECONTENT blocks only log, and any moduleType not listed
                            // opens HomepageMainActivity with the module.
                            val tappedModule = GlobalApplication.dashboardModulesModel[position]
                            val moduleType =
                                GlobalApplication.dashboardModulesModel[position].moduleType
                            val block =
                                GlobalApplication.dashboardModulesModel[position].block
                            when {
                                moduleType == DashboardModuleType.CALENDAR.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Calendar",
                                        "$position"
                                    )
                                    // Each module screen receives the tapped DashboardEntity under
                                    // DASHBOARD_ITEM.
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        CalendarMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.NOTDIENSTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Notdienst",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        NotdiensteMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.NEWS.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Newsr",
                                        "${tappedModule.title}"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        NewsMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ABFALLKALENDAR.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module Abfall", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        AbfallMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FIRMENLISTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Firmen",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FirmenlisteMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.GASTRONOMIE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Gastro",
                                        "$position"
                                    )

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GastronomieMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.WETTER.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Weather",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        WeatherMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.VEREINSLISTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Verein",
                                        "$position"
                                    )
                                    val intent =
                                        Intent(this@MainActivityLibrary, VereinsMainActivity::class.java)
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.MITARBEITER.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Mitarbeiter",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        MitarbeiterMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.MAENGELMELDUNG.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Maengelmeldung",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        MaengelmeldungsMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                // GEOMAP opens the second map screen and GEOMAPOLD the first.
                                moduleType == DashboardModuleType.GEOMAP.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module GeoMap 2", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GeoMapIIMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.GEOMAPOLD.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module  GeoMap 1", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GeoMapIMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.SERVICES.moduleType -> {
                                    Timber.logMessage("$position", "DienstleistungenMainact")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ServicesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.CIRCUMSTANCES.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Circumstances",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        CircumstancesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FORMULA.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module FORMULA",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FormulaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.PROCESS.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module PROCESS",
                                        "$position"
                                    )

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.CONTENTTILE.moduleType -> {
                                    Timber.logMessage("MainActivContent", "$position")
                                }

                                moduleType == DashboardModuleType.PROCESSBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ProcessBavariaViewController"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FORMULABAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "formulaBavariaViewController"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FormulaBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.EMPLOYEESBAVARIA.moduleType -> {
                                    Timber.logMessage(
                                        "EMPLOYEESBAVARIA",
                                        "MainActivityLibrary module EMPLOYEESBAVARIA $position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        EmployeesBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.SERVICESBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "MBavarianDienstleistungen"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ServicesBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.CIRCUMSTANCESBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        "BavarianCircumstances",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        BavarianCircumstancesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ORGANISATIONS.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ORGANISATIONS"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        OrganisationMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ORGANISATIONSBAVARIA.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ORGANISATIONSBAVARIA"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        OrganisationBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.PROCESSTSA.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "PROCESSTSA"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessTSAMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        tappedModule
                                    )
                                    startActivity(intent)
                                }

                                // App-store tiles need both an Android URL and a bundle id.
                                // parseJson gives every module without store data an empty
                                // AppStoreDataEntity, so the !! holds for modules it produced;
                                // empty fields only log.
                                moduleType == DashboardModuleType.APPSTORE.moduleType -> {
                                    Timber.logMessage(" $position", "APPSTORE")

                                    val appStoreData =
                                        GlobalApplication.dashboardModulesModel[position].appStoreData!!

                                    if (appStoreData.androidURL!!.isNotEmpty() && appStoreData.androidBundleId!!.isNotEmpty()) {
                                        try {
                                            // launchApp starts the installed app or, failing that,
                                            // opens the store link.
                                            launchApp(appStoreData.androidBundleId!!, appStoreData.androidURL!!)
                                        } catch (ex: PackageManager.NameNotFoundException) {
                                            Timber.logMessage("AppNotFound", "$position")
                                        }
                                    } else {
                                        Timber.logMessage("appStoreDataFetchError", "URL: ${appStoreData.androidURL!!}, bundle: ${appStoreData.androidBundleId!!}")
                                    }
                                }

                                // Checked after every moduleType branch, so a content block whose
                                // moduleType matches one of them goes to that screen instead.
                                block == DashboardBlockCode.RECTANGLECONTENT.blockCode -> {
                                    Timber.logMessage("MainACContent", "ContentBlock")
                                }

                                else -> {
                                    // Fallback for module types not listed above: the module opens
                                    // in HomepageMainActivity.
                                    Timber.logMessage("unKnowMTypeHomepageMAc", "$position")

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        HomepageMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", tappedModule)
                                    startActivity(intent)
                                }
                            }
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        print("wvdveveerv")
                    }
                }
            )
        )
    }

    // Reports the view's size once layout has given it one, then unregisters itself
    private class DimensionsListener(
        private val view: View,
        private val layoutListener: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>,
        private val onDimensionsReady: (Int, Int) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Layout can pass with a zero width or height. The listener waits until both are positive,
         * then removes itself through the reference holder, which contains this same object, and
         * reports the size exactly once.
         */
        override fun onGlobalLayout() {
            val width = view.getWidth()
            val height = view.getHeight()

            if (width > 0 && height > 0) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener.element)
                onDimensionsReady(width, height)
            }
        }
    }

    /**
     * Registers a one-shot size callback on this view. The Ref is filled before registration so
     * that the listener can later find and remove the exact object that was added.
     */
    fun View.getDimensions(onDimensionsReady: (Int, Int) -> Unit) {
        val layoutListener = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>()
        layoutListener.element = DimensionsListener(this, layoutListener, onDimensionsReady)
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener.element)
    }

    /**
     * A missing launch intent is turned into ActivityNotFoundException so that the installed and
     * not-installed cases share one fallback: the store link opened with ACTION_VIEW. Any error
     * from that second attempt is printed and dropped.
     */
    private fun launchApp(pack: String, storeLink: String) {
        try {
            Timber.logMessage("launchIntent", "AppFound")
            val intent = packageManager.getLaunchIntentForPackage(pack)
                ?: throw ActivityNotFoundException()
            // startActivity can itself throw ActivityNotFoundException, which takes the same
            // store-link fallback.
            startActivity(intent)
        } catch (_e: ActivityNotFoundException) {
            Timber.logMessage("AppNotFound", "ActivityNotFoundException")
            try {
                val intent =
                    Intent("android.intent.action.VIEW", Uri.parse(storeLink))
                startActivityForResult(intent, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * False when the app's notifications are off or any of its channels has IMPORTANCE_NONE; true
     * otherwise, including when no channels exist. On API levels up to S_V2 its result is only
     * logged.
     */
    private fun isNotificationsEnabled(): Boolean {
        Timber.logMessage("isNotificationsEnabled", javaClass.getName())
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (!notificationManager.areNotificationsEnabled()) {
            System.out.print("checkIam not covered")
            return false
        }
        val channels: MutableList<NotificationChannel> =
            notificationManager.getNotificationChannels()
        for (channel in channels) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    /**
     * Used on API levels above S_V2. If the permission is already granted, the global flag is
     * refreshed and the device is registered with the push server. If the system says a rationale
     * should be shown, nothing is requested and only a log entry is written. Otherwise the runtime
     * dialog is shown, and onRequestPermissionsResult takes over.
     */
    private fun requestForPushNotification() {
        if ((Build.VERSION.SDK_INT > 32) && (!shouldShowRequestPermissionRationale("112"))) {
            Timber.logMessage("NOTIFICATION_ASKrt", "Build.VERSION.SDK_INT > 32")
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            Timber.logMessage("NOTIFICATION_ASK", "PERMISSION_GRANTED")
            GlobalApplication.notificationStateFlag =
                NotificationManagerCompat.from(
                    this
                )
                    .areNotificationsEnabled()

            // The granted flag is set before the push registration is posted.
            mNotificationPermissionsGranted = true
            firstLaunchPushServer()

        } else if (shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            Timber.logMessage("NOTIFICATION_ASK", "showInContextUI")
        } else {
            // You can directly ask for the permission.
            Timber.logMessage("NOTIFICATION_ASK", "Now")
            // The answer arrives in onRequestPermissionsResult under
            // NOTIFICATION_PERMISSION_REQUEST_CODE.
            requestPermissions(arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Fetches the content-tile JSON and, on the main thread, replaces the content slot in both
     * parallel lists with one entry per tile before reporting success. Network failure, an
     * HTML-looking body, missing data, no items or a Gson error each report failure, and the
     * caller then removes the slot.
     */
    private fun jsonContentFetch(
        detailsUrl: String,
        handler: DatabaseService.ResultHandler<String>
    ) {
        Timber.logMessage("jsonContentFetch", "called: $detailsUrl")

        // X-App-Version is added here and set again by the client's interceptor, which keeps one
        // value.
        val request = Request.Builder()
            .addHeader("X-App-Version", mainConfig.appFrameVersion)
            .url(detailsUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            // Runs on an OkHttp thread; the error dialog is shown before the caller hears of the
            // failure.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
                handler.onFailure("failed", "doubleFailed43")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is read here into a string and reused.
                val json = response.body?.string()

                if (json != null) {
                    val builder: GsonBuilder = GsonBuilder()
                    val gson: Gson? = builder.create()
                    try {
                        // A body starting with "<" is taken as an HTML or XML error page rather
                        // than JSON.
                        if (json.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MainActivityLibrary)
                            handler.onFailure("failed", "doubleFailed")
                            return
                        }
                        // Gson maps the body onto DashboardContentModel; a shape mismatch raises
                        // JsonSyntaxException, handled below.
                        val data: DashboardContentModel? =
                            gson?.fromJson<DashboardContentModel?>(
                                json,
                                DashboardContentModel::class.java
                            )
                        if (data != null) {
                            Timber.logMessage("contentfeedss", " " + data)
                            // Only the tiles of the first item are used.
                            if (data.getItems().isNotEmpty()) {
                                val tiles =
                                    data.getItems().get(0).getTiles()

                                val topImageUrl = ""
                                val submoduleContentList: MutableList<SubmodulesEntity> = ArrayList()
                                // One empty store record and one empty submodule list are shared
                                // by every tile entity built below.
                                val appStoreDataModel: AppStoreDataEntity =
                                    AppStoreDataEntity("", "", "", "")
                                val submoduleEntityData: MutableList<SubmodulesEntity?> =
                                    ArrayList<SubmodulesEntity?>(submoduleContentList)
                                submoduleEntityData.add(
                                    SubmodulesEntity(
                                        "",
                                        "",
                                        "",
                                        topImageUrl,
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                    )
                                )
                                // All list changes happen on the main thread, where the adapter
                                // reads the lists. Example: modules [A, C, B] with content C at
                                // index 1 and two tiles T0 and T1. Removing gives [A, B],
                                // inserting at 1 gives [A, T0, B], and inserting at 2 gives [A,
                                // T0, T1, B]. With zero tiles the content slot is simply removed
                                // and success is still reported.
                                runOnUiThread {
                                // The content placeholder is removed first, so tile k lands at
                                // contentItemIndex + k.
                                if (contentItemIndex != -1) {
                                    GlobalApplication.dashboardModulesModel
                                        .removeAt(contentItemIndex)
                                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                                    Timber.logMessage(
                                        "contentIteremoveAt",
                                        contentItemIndex.toString() + ""
                                    )
                                }
                                for (k in tiles.indices) {
                                    // The tile's id string comes from generateUniqueID.
                                    val contentItemUniqueId: Int =
                                        generateUniqueID()


                                    Timber.logMessage(
                                        "contentItemUuniqueID " + (contentItemIndex + k),
                                        contentItemUniqueId.toString() + ""
                                    )

                                    Timber.logMessage(
                                        "contentTitekdzz " + (contentItemIndex + k),
                                        tiles.get(k).getBezeichnung() + ""
                                    )
                                    // Inserting at contentItemIndex + k keeps the tiles in server
                                    // order. The !! calls throw if singleContentRawItem is null,
                                    // so that item must be set before this runs.
                                    if (contentItemIndex != -1) {
                                        // Tile name and image come from the server; tint and push
                                        // key come from the content module.
                                        GlobalApplication.dashboardModulesModel.add(
                                            contentItemIndex + k,
                                            DashboardEntity(
                                                tiles.get(k).getBezeichnung(),
                                                tiles.get(k).getBezeichnung(),
                                                DashboardBlockCode.RECTANGLECONTENT.getBlockCode(),
                                                singleContentRawItem!!.tintcolor,
                                                false,
                                                singleContentRawItem!!.pushInternalKey,
                                                0, singleContentRawItem!!.tintcolor,
                                                singleContentRawItem!!.tintcolor,
                                                singleContentRawItem!!.tintcolor,
                                                singleContentRawItem!!.tintcolor,
                                                "",
                                                contentItemUniqueId.toString() + "",
                                                tiles.get(k).getImage(),
                                                false,
                                                appStoreDataModel,
                                                submoduleContentList
                                            )
                                        )
                                        // The matching block model gets the tile's links as child
                                        // items, starts collapsed, and carries the tile image and
                                        // the content module's tint.
                                        dashboardBlockObjectModel.add(
                                            contentItemIndex + k,
                                            DashboardCollapseBlockObjectModel(
                                                tiles.get(k).getBezeichnung(),
                                                DashboardBlockCode.RECTANGLECONTENT.getBlockCode(),
                                                0
                                            )
                                                .apply {
                                                    val children: MutableList<Any?> =
                                                        ArrayList<Any?>()
                                                    for (m in tiles.get(k)
                                                        .getLinks().indices
                                                    ) {
                                                        children.add(tiles.get(k).getLinks()[m])
                                                    }
                                                    childItems = children
                                                    setExpanded(false)
                                                    val tileImage =
                                                        tiles.get(k).getImage()
                                                    setTopImageUrl(tileImage)
                                                    setTintColorContent(singleContentRawItem!!.tintcolor.toString())
                                                }
                                        )
                                    }
                                }
                                // Reported from inside the main-thread block, so the caller's
                                // onSuccess also runs on the main thread.
                                handler.onSuccess("ContentTilesSuccess")
                                }
                            } else {
                                Timber.logMessage("NoContentItems", " Empty")
                                // An empty item list leaves both lists untouched; the caller's
                                // onFailure removes the slot.
                                handler.onFailure("failed", "NoContentItems12")
                            }
                        } else {
                            handler.onFailure("failed", "NoContentData")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failed", "doubleFailed35")
                    } catch (e: IllegalStateException) {
                        handler.onFailure("failed", "doubleFailed32")
                        showInternetErrorDialog()
                        e.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        showInternetErrorDialog()
                        e.printStackTrace()
                        handler.onFailure("failed", "doubleFailed38")
                    }
                } else {
                    // A response without a body counts as failure.
                    handler.onFailure("failed", "NoContentBody")
                }
            }
        })
    }

    // Reads the microsite layouts from JSON and copies the settings of the
    // default layout into the global layout values.
    private fun dashboardMicrositesSetDefaults(jsonData: String?,
                                               resultHandler: DatabaseService.ResultHandler<String>
    ) {
        // Parses the layout JSON. For each entry whose id equals
        // GlobalApplication.defaultMicrositeLayoutID, it copies every non-null field into the
        // matching GlobalApplication *Layout value, passing dimension strings through
        // AppConfig().getScreenDimension and colours through isValidColorHex. Entries with a null
        // id are skipped. A missing category colour, Maengel URL or accessibility URL gets a
        // fallback instead of keeping the old value. If several entries share the default id, the
        // later one wins field by field.
        var gson: Gson? = null
        gson = GsonBuilder().create()
        try {
            if (gson !== null) {
                val microsite = gson.fromJson(
                        jsonData, DashboardMicrositeLayoutModel::class.java
                ) ?: return

                // The layout list is emptied here and rebuilt by parseMicrositeJson, which runs
                // only after this method reports success.
                GlobalApplication.dashboardMicrositeLayoutModel.clear()

                for (i in microsite.micrositelayoutEntity.indices) {

                    //Microsite id not null
                    if (microsite.micrositelayoutEntity[i].id !== null) {

                        // Default layout
                        val layoutId = microsite.micrositelayoutEntity[i].id
                        // GlobalApplication.defaultMicrositeLayoutID picks which entry supplies
                        // the defaults.
                        val defaultId = GlobalApplication.defaultMicrositeLayoutID

                        // fetch default layout data
                        if (layoutId?.toInt() == defaultId) {
                            // The title is kept so that parseMicrositeJson can give it to entries
                            // that have none.
                            if (microsite.micrositelayoutEntity[i].title != null) GlobalApplication.defaultMicrositeLayoutTitle = microsite.micrositelayoutEntity[i].title!!

                            val entity = microsite.micrositelayoutEntity[i]
                            if (entity.dashboardHeaderViewHeight != null) {
                                // Header height, logo sizes and image margins are dimension
                                // expressions that AppConfig().getScreenDimension converts for
                                // this screen before they are stored.
                                val h = AppConfig().getScreenDimension(entity.dashboardHeaderViewHeight!!, this)
                                Timber.logMessage("regex-ID", "dashboardHeaderViewHeight-ID $h")
                                GlobalApplication.dashboardHeaderViewHeightLayout = h
                            }
                            if (entity.dashboardHeaderTitleText != null) {
                                GlobalApplication.dashboardHeaderTitleTextLayout = entity.dashboardHeaderTitleText!!
                            }

                            if (entity.dashboardHeaderSubTitleText != null) {
                                GlobalApplication.dashboardHeaderSubTitleTextLayout =
                                        entity.dashboardHeaderSubTitleText!!
                            }
                            // Hex Colors
                            if (entity.dashboardHeaderTitleTextColor != null) {
                                GlobalApplication.dashboardHeaderTitleTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardHeaderTitleTextColor!!)
                            }
                            if (entity.dashboardHeaderSubTitleTextColor != null) {
                                GlobalApplication.dashboardHeaderSubTitleTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardHeaderSubTitleTextColor!!)
                            }
                            // dimens in dp or px
                            if (entity.dashboardHeaderTextPaddingTop != null) {
                                GlobalApplication.dashboardHeaderTextPaddingTopLayout =
                                        entity.dashboardHeaderTextPaddingTop!!

                            }
                            if (entity.dashboardHeaderTextPaddingBottom != null) {
                                GlobalApplication.dashboardHeaderTextPaddingBottomLayout =
                                        entity.dashboardHeaderTextPaddingBottom!!

                            }
                            // Hex Color
                            if (entity.categoryLabelTextColor != null) {
                                GlobalApplication.categoryLabelTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.categoryLabelTextColor!!)


                            }else {
                                // Without a category colour in the default entry, the MainConfig
                                // colour is used.
                                GlobalApplication.categoryLabelTextColorLayout =
                                        ColorConfig().isValidColorHex(mainConfig.categoryLabelTextColor)
                            }
                            if (entity.topNavigationTransparent != null) {
                                GlobalApplication.topNavigationTransparentLayout =
                                        entity.topNavigationTransparent!!

                            }
                            if (entity.topNavigationStatusBarIconsLight != null) {
                                GlobalApplication.topNavigationStatusBarIconsLightLayout =
                                        entity.topNavigationStatusBarIconsLight!!
                            }
                            // Hex Color
                            if (entity.mitarbeiterSectionIndexColor != null) {

                                GlobalApplication.mitarbeiterSectionIndexColorLayout =
                                        ColorConfig().isValidColorHex(entity.mitarbeiterSectionIndexColor!!)

                            }
                            if (entity.mitarbeiterSingleItemBackgroundImageName != null) {
                                GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout =
                                        entity.mitarbeiterSingleItemBackgroundImageName!!


                            }
                            // Hex Color
                            if (entity.progressBarTintColor != null) {
                                GlobalApplication.progressBarTintColorLayout =
                                        ColorConfig().isValidColorHex(entity.progressBarTintColor!!)


                            }
                            if (entity.listSectionTextColor != null) {
                                GlobalApplication.listSectionTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.listSectionTextColor!!)


                            }
                            if (entity.dashboardCellCornerRadius != null) {
                                GlobalApplication.dashboardCellCornerRadiusLayout =
                                        entity.dashboardCellCornerRadius!!
                            }
                            if (entity.curveViewTopFlag != null) {
                                GlobalApplication.curveViewTopFlagLayout =
                                        entity.curveViewTopFlag!!
                            }
                            if (entity.dashboardViewBackgroundColor != null) {
                                GlobalApplication.dashboardViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardViewBackgroundColor!!)


                            }
                            if (entity.listViewBackgroundColor != null) {
                                GlobalApplication.listViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.listViewBackgroundColor!!)


                            }
                            if (entity.detailViewBackgroundColor != null) {
                                GlobalApplication.detailViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.detailViewBackgroundColor!!)


                            }
                            if (entity.cardViewLogoImageName != null) {
                                GlobalApplication.cardViewLogoImageNameLayout = entity.cardViewLogoImageName!!

                            }
                            if (entity.cardViewLogoLeftConstant != null) {
                                GlobalApplication.cardViewLogoLeftConstantLayout = entity.cardViewLogoLeftConstant!!
                            }
                            if (entity.cardViewLogoRightConstant != null) {
                                GlobalApplication.cardViewLogoRightConstantLayout = entity.cardViewLogoRightConstant!!
                            }
                            if (entity.cardViewLogoTopConstant != null) {
                                GlobalApplication.cardViewLogoTopConstantLayout = entity.cardViewLogoTopConstant!!
                            }
                            if (entity.cardViewLogoBottomConstant != null) {
                                GlobalApplication.cardViewLogoBottomConstantLayout = entity.cardViewLogoBottomConstant!!
                            }
                            if (entity.cardViewBackgroundImageName != null) {
                                GlobalApplication.cardViewBackgroundImageNameLayout = entity.cardViewBackgroundImageName!!
                            }
                            if (entity.contentModeBackground != null) {
                                GlobalApplication.contentModeBackgroundLayout = entity.contentModeBackground!!
                            }
                            if (entity.cardViewBackgroundLeftConstant != null) {
                                GlobalApplication.cardViewBackgroundLeftConstantLayout = entity.cardViewBackgroundLeftConstant!!
                            }
                            if (entity.cardViewBackgroundTopConstant != null) {
                                GlobalApplication.cardViewBackgroundTopConstantLayout = entity.cardViewBackgroundTopConstant!!
                            }
                            if (entity.cardViewBackgroundRightConstant != null) {
                                GlobalApplication.cardViewBackgroundRightConstantLayout = entity.cardViewBackgroundRightConstant!!
                            }
                            if (entity.cardViewBackgroundBottomConstant != null) {
                                GlobalApplication.cardViewBackgroundBottomConstantLayout = entity.cardViewBackgroundBottomConstant!!
                            }
                            if (entity.logoImageName != null) {
                                GlobalApplication.logoImageNameLayout = entity.logoImageName!!

                            }
                            if (entity.dashboardTopLogoHeight != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardTopLogoHeight!!, this)
                                Timber.logMessage("regex-ID", "dashboardTopLogoHeight-ID $h")
                                GlobalApplication.dashboardTopLogoHeightLayout = h
                            }
                            if (entity.dashboardTopLogoWidth != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardTopLogoWidth!!, this)
                                Timber.logMessage("regex-ID", "dashboardTopLogoWidth-ID $h")
                                GlobalApplication.dashboardTopLogoWidthLayout = h
                            }
                            if (entity.dashboardLogoTopConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardLogoTopConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardLogoTopConstraint-ID $h")
                                GlobalApplication.dashboardLogoTopConstraintLayout = h
                            }
                            if (entity.backgroundImageNameOnlyDashboard != null) {
                                GlobalApplication.backgroundImageNameOnlyDashboardLayout = entity.backgroundImageNameOnlyDashboard!!

                            }
                            if (entity.dashboardBackgroundImgTopConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgTopConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgTopConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgTopConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgRightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgRightConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgRightConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgRightConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgHeightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgHeightConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgHeightConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgHeightConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgWidthConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgWidthConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgWidthConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgWidthConstraintLayout = h
                            }
                            if (entity.backgroundImageNameOnlyDetails != null) {
                                GlobalApplication.backgroundImageNameOnlyDetailsLayout = entity.backgroundImageNameOnlyDetails!!
                            }
                            if (entity.detailsViewBackgroundImageBottomConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageBottomConstraint!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageBottomConstraint-ID $h")
                                GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout = h
                            }
                            if (entity.detailsViewBackgroundImageRightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageRightConstraint!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageRightConstraint-ID $h")
                                GlobalApplication.detailsViewBackgroundImageRightConstraintLayout = h
                            }
                            if (entity.detailsViewBackgroundImageWidthConstant != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageWidthConstant!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageWidthConstant-ID $h")
                                GlobalApplication.detailsViewBackgroundImageWidthConstantLayout = h
                            }
                            if (entity.detailsViewBackgroundImageHeightConstant != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageHeightConstant!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageHeightConstant-ID $h")
                                GlobalApplication.detailsViewBackgroundImageHeightConstantLayout = h
                            }
                            if (entity.maengelCityName != null) {
                                GlobalApplication.maengelCityNameLayout = entity.maengelCityName!!

                            }
                            if (entity.maengelCityEmail != null) {
                                GlobalApplication.maengelCityEmailLayout = entity.maengelCityEmail!!

                            }

                            if (entity.maengelCityUrl != null) {
                                GlobalApplication.maengelCityUrlLayout = entity.maengelCityUrl!!

                            } else {
                                // Without a Maengel URL, the default entry points at the server
                                // URL that AppConfig builds from base_url.
                                val maengelUrl = AppConfig().maengelmeldungServerUrl(getString(R.string.base_url))
                                Timber.logMessage("defaultServerMaengelUrl", maengelUrl.toString())
                                GlobalApplication.maengelCityUrlLayout = maengelUrl
                            }

                            //custom Accessibility declaration url
                            if (entity.accessibilityDeclarationUrl != null) {
                                GlobalApplication.accessibilityDeclarationUrlLayout = entity.accessibilityDeclarationUrl!!
                            } else {
                                // A missing accessibility URL becomes an empty string, not the
                                // previous value.
                                GlobalApplication.accessibilityDeclarationUrlLayout = ""
                            }

                            //show privacy
                            if (entity.showPrivacy != null) {
                                GlobalApplication.showPrivacyLayout = entity.showPrivacy!!

                            }
                            //show imprint
                            if (entity.showImprint != null) {
                                GlobalApplication.showImprintLayout = entity.showImprint!!

                            }
                        }
                    }
                }
                // Success is reported even when no entry has the default id; the globals then keep
                // their previous values.
                resultHandler.onSuccess("dashboardesSetDefaultsSuccess")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Each exception type passes a distinct message. onCreate then shows the network error
            // dialog and skips the header styling.
            resultHandler.onFailure("failedAA", "JSONException")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Timber.logMessage("showInternetErrorDialog", "hhh")
            resultHandler.onFailure("failedBB", "IllegalStateException")
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Timber.logMessage("showInternetErrorDialog", "syntax")
            resultHandler.onFailure("failedCC", "JsonSyntaxException")
        }
    }

    /**
     * Builds GlobalApplication.dashboardMicrositeLayoutModel from the layout JSON in two passes.
     * The first pass fills every field the JSON leaves null, mostly from the globals
     * dashboardMicrositesSetDefaults has just set, so non-default layouts inherit the default
     * layout's texts, colours and images. The second pass converts dimension strings and colours
     * into one MicrositelayoutEntity per entry. Finally, the entry with the default id, if
     * present, is copied back into the globals.
     */
    private fun parseMicrositeJson(responseData: String, dbResultHandlerMicrositeLayout: DatabaseService.ResultHandler<String>) {
        val tempMicrositeLayoutList = mutableListOf<MicrositelayoutPreEntity>()
        val gsonMicrositeLayout = GsonBuilder().create()
        if (gsonMicrositeLayout != null)
            try {
                val dashboardMicrositeLayoutModelResponse = gsonMicrositeLayout.fromJson(
                    responseData,
                    DashboardMicrositeLayoutModel::class.java
                ) ?: return
                // Cleared before the loops; entries are then only appended, in JSON order.
                GlobalApplication.dashboardMicrositeLayoutModel.clear()
                for (m in 0 until dashboardMicrositeLayoutModelResponse.micrositelayoutEntity.size) {
                    // A missing id becomes the default layout id, so an id-less entry is treated
                    // as the default layout in the lookup at the end.
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].id == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].id =
                            GlobalApplication.defaultMicrositeLayoutID
                    // A missing title takes the default layout title that
                    // dashboardMicrositesSetDefaults stored.
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].title == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].title =
                            GlobalApplication.defaultMicrositeLayoutTitle
                    // Dimension fields fall back to the literal expression string "SCREENHEIGHT /
                    // 4.5" rather than to a global; the second pass hands it to
                    // AppConfig().getScreenDimension like any configured value.
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderViewHeight == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderViewHeight =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleText == null)
                        // Text, colour, padding and image fields fall back to the current globals,
                        // which hold the default layout's values at this point.
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleText =
                            GlobalApplication.dashboardHeaderTitleTextLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleText == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleText =
                            GlobalApplication.dashboardHeaderSubTitleTextLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardHeaderTitleTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardHeaderSubTitleTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingTop == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingTop =
                            GlobalApplication.dashboardHeaderTextPaddingTopLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingBottom == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingBottom =
                            GlobalApplication.dashboardHeaderTextPaddingBottomLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].categoryLabelTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].categoryLabelTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.categoryLabelTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationTransparent == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationTransparent =
                            GlobalApplication.topNavigationTransparentLayout
                    // Status-bar icons default to false and showPrivacy and showImprint to true.
                    // Together with the dimension strings and the empty accessibility URL, these
                    // are the only defaults not taken from a global.
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationStatusBarIconsLight == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationStatusBarIconsLight =
                            false
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSectionIndexColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSectionIndexColor =
                            ColorConfig().isValidColorHex(GlobalApplication.mitarbeiterSectionIndexColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSingleItemBackgroundImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSingleItemBackgroundImageName =
                            GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].progressBarTintColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].progressBarTintColor =
                            ColorConfig().isValidColorHex(GlobalApplication.progressBarTintColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listSectionTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listSectionTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardCellCornerRadius == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardCellCornerRadius =
                            GlobalApplication.dashboardCellCornerRadiusLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].curveViewTopFlag == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].curveViewTopFlag =
                            GlobalApplication.curveViewTopFlagLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.listViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.detailViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoImageName =
                            GlobalApplication.cardViewLogoImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoLeftConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoLeftConstant =
                            GlobalApplication.cardViewLogoLeftConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoRightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoRightConstant =
                            GlobalApplication.cardViewLogoRightConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoTopConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoTopConstant =
                            GlobalApplication.cardViewLogoTopConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoBottomConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoBottomConstant =
                            GlobalApplication.cardViewLogoBottomConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundImageName =
                            GlobalApplication.cardViewBackgroundImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].contentModeBackground == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].contentModeBackground =
                            GlobalApplication.contentModeBackgroundLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundLeftConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundLeftConstant =
                            GlobalApplication.cardViewBackgroundLeftConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundTopConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundTopConstant =
                            GlobalApplication.cardViewBackgroundTopConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundRightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundRightConstant =
                            GlobalApplication.cardViewBackgroundRightConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundBottomConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundBottomConstant =
                            GlobalApplication.cardViewBackgroundBottomConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].logoImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].logoImageName =
                            GlobalApplication.logoImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoHeight == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoHeight =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoWidth == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoWidth =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardLogoTopConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardLogoTopConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDashboard == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDashboard =
                            GlobalApplication.backgroundImageNameOnlyDashboardLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgTopConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgTopConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgRightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgRightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgHeightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgHeightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgWidthConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgWidthConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDetails == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDetails =
                            GlobalApplication.backgroundImageNameOnlyDetailsLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageBottomConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageBottomConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageRightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageRightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageWidthConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageWidthConstant =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageHeightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageHeightConstant =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityName =
                            GlobalApplication.maengelCityNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityEmail == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityEmail =
                            GlobalApplication.maengelCityEmailLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityUrl == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityUrl =
                            GlobalApplication.maengelCityUrlLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].accessibilityDeclarationUrl == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].accessibilityDeclarationUrl =
                            ""
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showPrivacy == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showPrivacy =
                            true
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showImprint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showImprint =
                            true
                    tempMicrositeLayoutList.add(dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m])
                }
                // Every field read here with !! was filled in the first pass when the JSON had
                // none, so the !! calls depend on that pass covering any newly added field as
                // well.
                tempMicrositeLayoutList.forEach {
                    // id and title are constructor arguments; every other property is assigned
                    // afterwards.
                    val microsite = MicrositelayoutEntity(it.id!!, it.title!!)
                    val headerViewHeight =
                        AppConfig().getScreenDimension(it.dashboardHeaderViewHeight!!, this)
                    microsite.dashboardHeaderViewHeight = headerViewHeight
                    microsite.dashboardHeaderTitleText = it.dashboardHeaderTitleText!!
                    microsite.dashboardHeaderSubTitleText = it.dashboardHeaderSubTitleText!!
                    microsite.dashboardHeaderTitleTextColor =
                        ColorConfig().isValidColorHex(it.dashboardHeaderTitleTextColor!!)
                    microsite.dashboardHeaderSubTitleTextColor =
                        ColorConfig().isValidColorHex(it.dashboardHeaderSubTitleTextColor!!)
                    microsite.dashboardHeaderTextPaddingTop =
                        (it.dashboardHeaderTextPaddingTop!!)
                    microsite.dashboardHeaderTextPaddingBottom =
                        (it.dashboardHeaderTextPaddingBottom!!)
                    microsite.categoryLabelTextColor =
                        ColorConfig().isValidColorHex(it.categoryLabelTextColor!!)
                    microsite.topNavigationTransparent = (it.topNavigationTransparent!!)
                    microsite.topNavigationStatusBarIconsLight =
                        (it.topNavigationStatusBarIconsLight!!)
                    microsite.mitarbeiterSectionIndexColor =
                        ColorConfig().isValidColorHex(it.mitarbeiterSectionIndexColor!!)
                    microsite.mitarbeiterSingleItemBackgroundImageName =
                        (it.mitarbeiterSingleItemBackgroundImageName!!)
                    microsite.progressBarTintColor =
                        ColorConfig().isValidColorHex(it.progressBarTintColor!!)
                    microsite.listSectionTextColor =
                        ColorConfig().isValidColorHex(it.listSectionTextColor!!)
                    microsite.dashboardCellCornerRadius =
                        (it.dashboardCellCornerRadius!!)
                    microsite.curveViewTopFlag = (it.curveViewTopFlag!!)
                    microsite.dashboardViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.dashboardViewBackgroundColor!!)
                    microsite.listViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.listViewBackgroundColor!!)
                    microsite.detailViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.detailViewBackgroundColor!!)
                    microsite.cardViewLogoImageName = (it.cardViewLogoImageName!!)
                    microsite.cardViewLogoLeftConstant = (it.cardViewLogoLeftConstant!!)
                    microsite.cardViewLogoRightConstant = (it.cardViewLogoRightConstant!!)
                    microsite.cardViewLogoTopConstant = (it.cardViewLogoTopConstant!!)
                    microsite.cardViewLogoBottomConstant = (it.cardViewLogoBottomConstant!!)
                    microsite.cardViewBackgroundImageName = it.cardViewBackgroundImageName!!
                    microsite.contentModeBackground = it.contentModeBackground!!
                    microsite.cardViewBackgroundLeftConstant =
                        it.cardViewBackgroundLeftConstant!!
                    microsite.cardViewBackgroundTopConstant = it.cardViewBackgroundTopConstant!!
                    microsite.cardViewBackgroundRightConstant =
                        it.cardViewBackgroundRightConstant!!
                    microsite.cardViewBackgroundBottomConstant =
                        it.cardViewBackgroundBottomConstant!!
                    microsite.logoImageName = (it.logoImageName!!)
                    microsite.dashboardTopLogoHeight =
                        AppConfig().getScreenDimension(it.dashboardTopLogoHeight!!, this)
                    microsite.dashboardTopLogoWidth =
                        AppConfig().getScreenDimension(it.dashboardTopLogoWidth!!, this)
                    microsite.dashboardLogoTopConstraint =
                        AppConfig().getScreenDimension(it.dashboardLogoTopConstraint!!, this)
                    microsite.backgroundImageNameOnlyDashboard =
                        (it.backgroundImageNameOnlyDashboard!!)
                    microsite.dashboardBackgroundImgTopConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgTopConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgRightConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgRightConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgHeightConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgHeightConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgWidthConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgWidthConstraint!!,
                            this
                        )
                    microsite.backgroundImageNameOnlyDetails =
                        (it.backgroundImageNameOnlyDetails!!)
                    val detailsBottomConstraint =
                        AppConfig()
                            .getScreenDimension(
                                it.detailsViewBackgroundImageBottomConstraint!!,
                                this
                            )
                    microsite.detailsViewBackgroundImageBottomConstraint = detailsBottomConstraint
                    microsite.detailsViewBackgroundImageRightConstraint =
                        AppConfig()
                            .getScreenDimension(
                                it.detailsViewBackgroundImageRightConstraint!!,
                                this
                            )
                    microsite.detailsViewBackgroundImageWidthConstant =
                        AppConfig().getScreenDimension(
                            it.detailsViewBackgroundImageWidthConstant!!,
                            this
                        )
                    microsite.detailsViewBackgroundImageHeightConstant =
                        AppConfig().getScreenDimension(
                            it.detailsViewBackgroundImageHeightConstant!!,
                            this
                        )
                    microsite.maengelCityName = it.maengelCityName!!
                    microsite.maengelCityEmail = it.maengelCityEmail!!
                    microsite.maengelCityUrl = it.maengelCityUrl!!
                    microsite.accessibilityDeclarationUrl =
                        it.accessibilityDeclarationUrl!!
                    microsite.showPrivacy = it.showPrivacy!!
                    microsite.showImprint = it.showImprint!!

                    Timber.logMessage(
                        "findMegz",
                        headerViewHeight.toString()
                    )
                    Timber.logMessage(
                        "findwe",
                        detailsBottomConstraint.toString()
                    )
                    Timber.logMessage(
                        "findMegedz",
                        AppConfig().getScreenHeight(this).toString()
                    )
                    AppConfig().getScreenWidthAndHeight(this)

                    // One entry is appended per layout, in JSON order.
                    GlobalApplication.dashboardMicrositeLayoutModel.add(microsite)
                }

                Timber.logMessage(
                    "dashbofindSIzedel",
                    GlobalApplication.dashboardMicrositeLayoutModel.size.toString()
                )
                // first throws when no layout has the default id. That case becomes null, and the
                // run block below only logs, leaving the globals as dashboardMicrositesSetDefaults
                // left them.
                try {
                    GlobalApplication.dashboardMicrositeLayoutModel.first {
                        it.id == GlobalApplication.defaultMicrositeLayoutID
                    }
                } catch (e: NoSuchElementException) {
                    Timber.logMessage("micrositezzzNotExist", "noDefaultMicrositeLayout")
                    null
                }?.also {
                    Timber.logMessage("micrositeExist", "defaultMicrositeLayout")
                    // The default layout's fully defaulted and converted values overwrite the
                    // globals, replacing the partial set copied by dashboardMicrositesSetDefaults.
                    GlobalApplication.defaultMicrositeLayoutTitle = it.title
                    GlobalApplication.dashboardHeaderViewHeightLayout = it.dashboardHeaderViewHeight
                    GlobalApplication.dashboardHeaderTitleTextLayout = it.dashboardHeaderTitleText
                    GlobalApplication.dashboardHeaderSubTitleTextLayout = it.dashboardHeaderSubTitleText
                    GlobalApplication.dashboardHeaderTitleTextColorLayout = ColorConfig().isValidColorHex(it.dashboardHeaderTitleTextColor)
                    GlobalApplication.dashboardHeaderSubTitleTextColorLayout =  ColorConfig().isValidColorHex(it.dashboardHeaderSubTitleTextColor)
                    GlobalApplication.dashboardHeaderTextPaddingTopLayout = it.dashboardHeaderTextPaddingTop
                    GlobalApplication.dashboardHeaderTextPaddingBottomLayout = it.dashboardHeaderTextPaddingBottom
                    GlobalApplication.categoryLabelTextColorLayout =  ColorConfig().isValidColorHex(it.categoryLabelTextColor)
                    GlobalApplication.topNavigationTransparentLayout = it.topNavigationTransparent
                    GlobalApplication.topNavigationStatusBarIconsLightLayout = it.topNavigationStatusBarIconsLight
                    GlobalApplication.mitarbeiterSectionIndexColorLayout =  ColorConfig().isValidColorHex(it.mitarbeiterSectionIndexColor)
                    GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout = it.mitarbeiterSingleItemBackgroundImageName
                    GlobalApplication.progressBarTintColorLayout =  ColorConfig().isValidColorHex(it.progressBarTintColor)
                    GlobalApplication.listSectionTextColorLayout =  ColorConfig().isValidColorHex(it.listSectionTextColor)
                    GlobalApplication.dashboardCellCornerRadiusLayout = it.dashboardCellCornerRadius
                    GlobalApplication.curveViewTopFlagLayout = it.curveViewTopFlag
                    GlobalApplication.dashboardViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.dashboardViewBackgroundColor)
                    GlobalApplication.listViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.listViewBackgroundColor)
                    GlobalApplication.detailViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.detailViewBackgroundColor)
                    GlobalApplication.cardViewLogoImageNameLayout = it.cardViewLogoImageName
                    GlobalApplication.cardViewLogoLeftConstantLayout = it.cardViewLogoLeftConstant
                    GlobalApplication.cardViewLogoRightConstantLayout = it.cardViewLogoRightConstant
                    GlobalApplication.cardViewLogoTopConstantLayout = it.cardViewLogoTopConstant
                    GlobalApplication.cardViewLogoBottomConstantLayout = it.cardViewLogoBottomConstant
                    GlobalApplication.cardViewBackgroundImageNameLayout = it.cardViewBackgroundImageName
                    GlobalApplication.contentModeBackgroundLayout = it.contentModeBackground
                    GlobalApplication.cardViewBackgroundLeftConstantLayout = it.cardViewBackgroundLeftConstant
                    GlobalApplication.cardViewBackgroundTopConstantLayout = it.cardViewBackgroundTopConstant
                    GlobalApplication.cardViewBackgroundRightConstantLayout = it.cardViewBackgroundRightConstant
                    GlobalApplication.cardViewBackgroundBottomConstantLayout = it.cardViewBackgroundBottomConstant
                    GlobalApplication.logoImageNameLayout = it.logoImageName
                    GlobalApplication.dashboardTopLogoHeightLayout = it.dashboardTopLogoHeight
                    GlobalApplication.dashboardTopLogoWidthLayout = it.dashboardTopLogoWidth
                    GlobalApplication.dashboardLogoTopConstraintLayout = it.dashboardLogoTopConstraint
                    GlobalApplication.backgroundImageNameOnlyDashboardLayout = it.backgroundImageNameOnlyDashboard
                    GlobalApplication.dashboardBackgroundImgTopConstraintLayout = it.dashboardBackgroundImgTopConstraint
                    GlobalApplication.dashboardBackgroundImgRightConstraintLayout = it.dashboardBackgroundImgRightConstraint
                    GlobalApplication.dashboardBackgroundImgHeightConstraintLayout = it.dashboardBackgroundImgHeightConstraint
                    GlobalApplication.dashboardBackgroundImgWidthConstraintLayout = it.dashboardBackgroundImgWidthConstraint
                    GlobalApplication.backgroundImageNameOnlyDetailsLayout = it.backgroundImageNameOnlyDetails
                    GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout = it.detailsViewBackgroundImageBottomConstraint
                    GlobalApplication.detailsViewBackgroundImageRightConstraintLayout = it.detailsViewBackgroundImageRightConstraint
                    GlobalApplication.detailsViewBackgroundImageWidthConstantLayout = it.detailsViewBackgroundImageWidthConstant
                    GlobalApplication.detailsViewBackgroundImageHeightConstantLayout = it.detailsViewBackgroundImageHeightConstant
                    GlobalApplication.maengelCityNameLayout = it.maengelCityName
                    GlobalApplication.maengelCityEmailLayout = it.maengelCityEmail
                    GlobalApplication.maengelCityUrlLayout = it.maengelCityUrl
                    GlobalApplication.accessibilityDeclarationUrlLayout = it.accessibilityDeclarationUrl
                    GlobalApplication.showPrivacyLayout = it.showPrivacy
                    GlobalApplication.showImprintLayout = it.showImprint
                    Timber.logMessage(
                        "maenLayout",
                        GlobalApplication.maengelCityNameLayout.toString()
                    )
                    Timber.logMessage(
                        "maenERtLayout",
                        GlobalApplication.maengelCityEmailLayout.toString()
                    )
                } ?: kotlin.run {
                    Timber.logMessage("micrositewwNotExist", "noDefaultMicrositeLayoutWWERE")
                }

                // Success is reported whether or not a default layout was found.
                dbResultHandlerMicrositeLayout.onSuccess("dashboardMicrositeLayoutModelSuccess")

            } catch (e: JSONException) {
                e.printStackTrace()
                // onCreate's handler only logs these failures; the header is styled anyway.
                dbResultHandlerMicrositeLayout.onFailure("failedAA", "JSONException")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "hhh")
                dbResultHandlerMicrositeLayout.onFailure("failedBB", "IllegalStateException")
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "syntax")
                dbResultHandlerMicrositeLayout.onFailure("failedCC", "JsonSyntaxException")

            }
    }

    //Helper func for generating random string
    private fun getRandomString(length: Int) : String {
        // Draws from 62 characters, each picked independently with Kotlin's default Random, so
        // every call produces a fresh string of the requested length.
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    /**
     * Parses the dashboard JSON configuration, fills in missing values and url/tint settings,
     * and sorts the results into the global dashboard module and submodule lists.
     */
    private fun parseJson(json: String, handler: DatabaseService.ResultHandler<String>) {
        // Create a new Gson object
        val gson: Gson? = GsonBuilder().create()
        // Parses the dashboard module JSON and gives every module and microsite submodule defaults
        // for missing fields. It folds each tint into its URL's baseColor parameter, then
        // publishes the results into GlobalApplication.dashboardModulesModel and
        // dashboardSubmodulesModel, dropping header and footer blocks that have no divider line.
        if (gson != null) {
            try {
                    // fromJson returns null for empty input. That case returns without calling the
                    // handler and leaves both global lists as they were.
                    val model = gson.fromJson(json, DashboardConfigObjectModel::class.java)
                    if (model != null) {
                        // Both global lists are cleared here before being refilled.
                        // Nothing is published to either global list until both loops below
                        // finish, so an exception inside the loop leaves both lists empty.
                        GlobalApplication.dashboardModulesModel.clear()
                        GlobalApplication.dashboardSubmodulesModel.clear()
                        val dashboardModels = ArrayList<DashboardEntity>()
                        val submoduleModels = ArrayList<SubmodulesEntity?>()
                        // One empty store record shared by every module and submodule that lacks
                        // store data.
                        val emptyAppStoreData = AppStoreDataEntity("", "", "", "")
                        // Copy Data from the model object to the dashboardModel
                        for (i in model.dashboardEntity.indices) {
                            // A missing id becomes 0, so several id-less modules can share that
                            // id.
                            if (model.dashboardEntity[i].id == null) model.dashboardEntity[i].id =
                                0

                            if (model.dashboardEntity[i].url != null && model.dashboardEntity[i].url != "" && model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                    val removeBaseTintUrl = exchangeBaseColorUrl(
                                        model.dashboardEntity[i].url!!,
                                        model.dashboardEntity[i].tintcolor!!
                                    )
                                Timber.logMessage("removeBaseTintUrl", removeBaseTintUrl.toString())
                                model.dashboardEntity[i].url = removeBaseTintUrl
                                Timber.logMessage("addTintColorUrl", model.dashboardEntity[i].url.toString())
                            }
                            // An empty URL falls back to base_url, with this module's tint swapped
                            // in when base_url carries a baseColor parameter.
                            if(model.dashboardEntity[i].url == null || model.dashboardEntity[i].url == ""){
                                if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                        val removeBaseTintUrl = exchangeBaseColorUrl(
                                            getString(R.string.base_url),
                                            model.dashboardEntity[i].tintcolor!!
                                        )
                                    Timber.logMessage("removeBaseTintDefault", removeBaseTintUrl.toString())
                                    model.dashboardEntity[i].url = removeBaseTintUrl
                                    Timber.logMessage("addTintColorDefault", model.dashboardEntity[i].url.toString())
                                } else {
                                    // No URL and no tint: base_url is used as it is.
                                    model.dashboardEntity[i].url =  getString(R.string.base_url)
                                }
                            }
                            if (model.dashboardEntity[i].title == null) model.dashboardEntity[i].title =
                                ""
                            // dummy_empty is the image name used when none is given.
                            if (model.dashboardEntity[i].imagename == null) model.dashboardEntity[i].imagename =
                                "dummy_empty"
                            if (model.dashboardEntity[i].dividerLine == null) model.dashboardEntity[i].dividerLine = true
                            Timber.logMessage("microstzrwwdu", model.dashboardEntity[i].microsite.toString())
                            if(model.dashboardEntity[i].moduleType == null) model.dashboardEntity[i].moduleType =  ""
                            // The default tint is set only after the URL steps, so a module with
                            // no tint keeps its URL's own baseColor.
                            if(model.dashboardEntity[i].tintcolor == null) model.dashboardEntity[i].tintcolor =  ColorConfig().isValidColorHex(config.defaultTintColorHex)
                            if(model.dashboardEntity[i].pushInternalKey == null || model.dashboardEntity[i].pushInternalKey == ""){
                                // A missing or empty key gets an 8-character value drawn from the
                                // entry's id and title, so it is the same on every parse.
                                model.dashboardEntity[i].pushInternalKey =  getRandomString(8)
                                // getRandomString draws new characters on every call, so a key
                                // filled in here differs from one parse to the next.
                                Timber.logMessage("randistrzzf", model.dashboardEntity[i].pushInternalKey.toString())
                            }
                            // Secondary tint and both text colours default to the module's tint,
                            // which is non-null by now.
                            if(model.dashboardEntity[i].secondaryTintcolor == null) model.dashboardEntity[i].secondaryTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].mainTextcolor == null) model.dashboardEntity[i].mainTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].secondaryTextcolor == null) model.dashboardEntity[i].secondaryTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].isWebsite == null) model.dashboardEntity[i].isWebsite = false
                            if(model.dashboardEntity[i].appStoreData == null) model.dashboardEntity[i].appStoreData = emptyAppStoreData

                            // Submodules are read only for microsite modules; other modules'
                            // submodules never reach the global submodule list.
                            if (model.dashboardEntity[i].microsite) {
                                for (j in model.dashboardEntity[i].submodules.indices) {
                                    if (model.dashboardEntity[i].submodules[j].id == null) model.dashboardEntity[i].submodules[j]
                                        .id = 0
                                    if (model.dashboardEntity[i].submodules[j].title == null) model.dashboardEntity[i].submodules[j]
                                        .title = ""
                                    if (model.dashboardEntity[i].submodules[j].imagename == null) model.dashboardEntity[i].submodules[j].imagename =
                                        "dummy_empty"
                                    if(model.dashboardEntity[i].submodules[j].pushInternalKey == null || model.dashboardEntity[i].submodules[j].pushInternalKey == ""){
                                        // Submodules get the same kind of random 8-character key
                                        // when theirs is missing.
                                        model.dashboardEntity[i].submodules[j].pushInternalKey =  getRandomString(8)
                                        Timber.logMessage("randisSubPush", model.dashboardEntity[i].submodules[j].pushInternalKey.toString())
                                    }
                                    if(model.dashboardEntity[i].submodules[j].moduleType == null) model.dashboardEntity[i].submodules[j].moduleType =  ""

                                    // A submodule URL takes the submodule's own tint if it has
                                    // one, otherwise the parent's tint; either one replaces its
                                    // baseColor value.
                                    if(model.dashboardEntity[i].submodules[j].url != null && model.dashboardEntity[i].submodules[j].url != ""){
                                        if(model.dashboardEntity[i].submodules[j].subTintcolor != null && model.dashboardEntity[i].submodules[j].subTintcolor != ""){
                                            val removeBaseTintUrlSub = exchangeBaseColorUrl(model.dashboardEntity[i].submodules[j].url!!, model.dashboardEntity[i].submodules[j].subTintcolor!!)
                                            Timber.logMessage("removeBaseTintUrlSub", removeBaseTintUrlSub.toString())
                                            model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSub
                                            Timber.logMessage("addTintColorUrlSub", model.dashboardEntity[i].submodules[j].url.toString())
                                        } else {
                                            Timber.logMessage("DoNothingURLSub", "DoNothingHereSubItemMightUrlExtraColor")
                                            if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != ""){
                                                val removeBaseTintUrlSubStill = exchangeBaseColorUrl(model.dashboardEntity[i].submodules[j].url!!, model.dashboardEntity[i].tintcolor!!)
                                                Timber.logMessage("removeBaseTintStill", removeBaseTintUrlSubStill.toString())
                                                model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSubStill
                                                Timber.logMessage("addTintColorUrlStill", model.dashboardEntity[i].submodules[j].url.toString())
                                            } else {
                                                Timber.logMessage("DoNothingURLStill", "DoNothingHereStillItemMightUrlExtraColor")
                                            }
                                        }
                                    }
                                    // An empty submodule URL inherits the parent URL, which
                                    // already holds the parent's tint by now, and swaps in the
                                    // submodule tint when there is one.
                                    if(model.dashboardEntity[i].submodules[j].url == null || model.dashboardEntity[i].submodules[j].url == ""){
                                        if(model.dashboardEntity[i].url != null && model.dashboardEntity[i].url != ""){
                                            if(model.dashboardEntity[i].submodules[j].subTintcolor != null && model.dashboardEntity[i].submodules[j].subTintcolor != ""){
                                                val removeBaseTintUrlSubEmpty = exchangeBaseColorUrl(model.dashboardEntity[i].url!!, model.dashboardEntity[i].submodules[j].subTintcolor!!)
                                                Timber.logMessage("removeBaseTintUrlSubEmpty", removeBaseTintUrlSubEmpty.toString())
                                                model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSubEmpty
                                                Timber.logMessage("addTintColorUrlSubEmpty", model.dashboardEntity[i].submodules[j].url.toString())
                                            } else {
                                                Timber.logMessage("AddParentUrlToChild", "ParentBaseTintColorStay")
                                                model.dashboardEntity[i].submodules[j].url = model.dashboardEntity[i].url
                                                Timber.logMessage("AddParentUrlToChild", model.dashboardEntity[i].submodules[j].url.toString())
                                            }
                                        } else {
                                            model.dashboardEntity[i].submodules[j].url =  getString(R.string.base_url)
                                        }
                                    }

                                    // A missing submodule tint takes the parent's tint.
                                    if(model.dashboardEntity[i].submodules[j].subTintcolor == null  || model.dashboardEntity[i].submodules[j].subTintcolor == ""){
                                        if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                            model.dashboardEntity[i].submodules[j].subTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                        } else {
                                            model.dashboardEntity[i].submodules[j].subTintcolor =  ColorConfig().isValidColorHex(config.defaultTintColorHex)
                                        }
                                    }
                                    if(model.dashboardEntity[i].submodules[j].dividerLine == null) model.dashboardEntity[i].submodules[j].dividerLine = true
                                    if(model.dashboardEntity[i].submodules[j].secondaryTintcolor == null) model.dashboardEntity[i].submodules[j].secondaryTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    if(model.dashboardEntity[i].submodules[j].mainTextcolor == null) model.dashboardEntity[i].submodules[j].mainTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    if(model.dashboardEntity[i].submodules[j].secondaryTextcolor == null) model.dashboardEntity[i].submodules[j].secondaryTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    // Missing store data gets the shared empty record, as for
                                    // modules.
                                    if(model.dashboardEntity[i].submodules[j].appStoreData == null) {
                                        model.dashboardEntity[i].submodules[j].appStoreData = emptyAppStoreData
                                    } else {
                                        Timber.logMessage("subModuleAppStoreData", "appStoreAvaoie"+model.dashboardEntity[i].submodules[j].title)
                                        model.dashboardEntity[i].submodules[j].appStoreData =  model.dashboardEntity[i].submodules[j].appStoreData
                                    }
                                    // navTitle falls back to the title, or to an empty string when
                                    // there is no title.
                                    if(model.dashboardEntity[i].submodules[j].navTitle == null){
                                        Timber.logMessage("TimberOut", "dashboardEntityNulll    I am null")
                                        if(model.dashboardEntity[i].submodules[j].title != null){
                                            model.dashboardEntity[i].submodules[j].navTitle = model.dashboardEntity[i].submodules[j].title.toString()
                                        } else {
                                            model.dashboardEntity[i].submodules[j].navTitle = ""
                                        }
                                    } else {
                                        Timber.logMessage("TimberOut", "dashdelnavTitleNotNull   "+model.dashboardEntity[i].submodules[j].navTitle)
                                    }

                                    // Submodules from all microsite modules accumulate in one list
                                    // across the outer loop.
                                    submoduleModels.add(model.dashboardEntity[i].submodules[j])
                                    Timber.logMessage(
                                        "TimberOut",
                                        "dashboardSubmodulesModel    " + submoduleModels.size
                                    )
                                    Timber.logMessage(
                                        "TimberOut",
                                        "dashboardSubmodulesModelin    " + submoduleModels[j]!!.title
                                    )
                                }
                                val dashboardModelsSize: Int = submoduleModels.size
                                for (k in 0 until dashboardModelsSize) {
                                    if(submoduleModels[k]?.navTitle == null){
                                        Timber.logMessage("TimberOut", "dashboardSubmodulesModelnavTitleNull   "+submoduleModels[k]!!.navTitle)
                                        if(submoduleModels[k]?.title != null){
                                            submoduleModels[k]!!.navTitle = submoduleModels[k]!!.title.toString()
                                        } else {
                                            submoduleModels[k]!!.navTitle = ""
                                        }

                                    }
                                }
                            }
                            // dashboardModels[i] below relies on exactly one add per loop turn,
                            // which keeps the list index equal to the JSON index.
                            dashboardModels.add(model.dashboardEntity[i])
                            Timber.logMessage("TimberOut", "dashboardModulesModel    " + dashboardModels.size)
                            if (dashboardModels[i]?.navTitle == null) {
                                Timber.logMessage("TimberOut", "dashboardModulesModelinnavTitleNull   " + dashboardModels[i]!!.navTitle)
                                if (dashboardModels[i]!!.title != null) {
                                    dashboardModels[i]!!.navTitle = dashboardModels[i]!!.title.toString()
                                } else {
                                    dashboardModels[i]!!.navTitle = ""
                                }
                            }
                            Timber.logMessage("TimberOut", "dashboardModulesModelinnavTitle   " + dashboardModels[i]!!.navTitle)
                        }
                        // Skip header/footer blocks without divider line (headers also need an empty title)
                        for (submodule in submoduleModels) {
                            if(submodule!!.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode && !submodule.dividerLine!! && submodule.title == ""){
                                Timber.logMessage("dividerFoundConH", "removeIt")
                            } else if(submodule.block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode && !submodule.dividerLine!! && submodule.title == "") {
                                Timber.logMessage("dividerFoundThemH", "removeIt")
                            } else if(submodule.block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode && !submodule.dividerLine!!) {
                                Timber.logMessage("dividerFoundConF", "removeIt")
                            } else if(submodule.block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode && !submodule.dividerLine!!) {
                                Timber.logMessage("dividerFoundThemF", "removeIt")
                            } else {
                                GlobalApplication.dashboardSubmodulesModel.add(submodule)
                            }
                        }
                        for(module in dashboardModels){
                            if(module.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode && !module.dividerLine!! && module.title == ""){
                                Timber.logMessage("dividerFoundConH", "removeIt")
                            } else if(module.block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode && !module.dividerLine!! && module.title == "") {
                                Timber.logMessage("dividerFoundThemH", "removeIt")
                            } else if(module.block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode && !module.dividerLine!!) {
                                Timber.logMessage("dividerFoundConF", "removeIt")
                            } else if(module.block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode && !module.dividerLine!!) {
                                Timber.logMessage("dividerFoundThemF", "removeIt")
                            } else {
                                // Modules keep their JSON order in the published list.
                                GlobalApplication.dashboardModulesModel.add(module)
                            }
                        }
                    } else {
                        return
                    }
                // Success is reported after both global lists are filled.
                handler.onSuccess("dashboardModuleSuccess")
            } catch (e: JSONException) {
                // Each exception type passes distinct codes; onCreate shows the network error
                // dialog for any of them.
                e.printStackTrace()
                handler.onFailure("failedA", "doubleFailedAA")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "hhh")
                handler.onFailure("failedB", "doubleFailedBB")
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "syntax")
                handler.onFailure("failedC", "doubleFailedCC")
            }
        }
        }

    // Wetter exchange basecolor url
    private fun exchangeBaseColorUrl(url: String, color: String): String = if (url.contains("&baseColor")) {
        val lastPart = when(color.startsWith("#")){
            true -> color.replace("#", "")
            false -> color
        }

        url.replace("&baseColor=[^&]*".toRegex(),"") + "&baseColor=" + lastPart
    } else {
        url
    }

    // set On Dashboard
    fun setUpdateHeader(progressBarVisibility: Boolean, todayWeatherIconString: String, todayWeatherTempString: String, refreshErrorIconVisibleValue: Boolean) {
        // Stores new header values without touching any view; dashboardHeaderReviseNotify applies
        // them.
        progressBarLoadVisibility = progressBarVisibility
        todayWeatherIcon = todayWeatherIconString
        todayWeatherTemp = todayWeatherTempString
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    /**
     * Changes only the two visibility flags, leaving the last icon and temperature in place.
     */
    fun setOnlyProgress(progressBarVisibility: Boolean, refreshErrorIconVisibleValue: Boolean) {
        progressBarLoadVisibility = progressBarVisibility
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    // Error Icon
    fun dashboardHeaderReviseNotify() {
        // Applies the header fields to the views and picks the date handling from two string
        // resources read through GlobalApplication.resoursesIn, which must be set. When
        // wetter_module_top_in_dashboard_hide_flag reads true, the date is blank or today's date
        // depending on the second flag. When it reads false, setTextViews writes the date, the
        // temperature with its °c suffix and the icon. Must run on the main thread.
        if (refreshErrorIconVisible) {
            dashboardWeatherRefreshIcon.visibility = View.VISIBLE
        } else {
            dashboardWeatherRefreshIcon.visibility = View.GONE
        }

        if (progressBarLoadVisibility) {
            dashboardWeatherProgressBar.visibility = View.VISIBLE
        } else {
            dashboardWeatherProgressBar.visibility = View.GONE
        }

        Timber.logMessage("AgaintodayWeatherIcon", todayWeatherIcon.toString())
        Timber.logMessage("AgaintodayWeatherTemp", todayWeatherTemp.toString())

        // Raw values go in first; setTextViews may replace the temperature with its suffixed form.
        todayIconTextView.text = todayWeatherIcon
        todayTempTextView.text = todayWeatherTemp

        //for dateTimeShownorHide
        val isShowInTop = GlobalApplication.resoursesIn!!.getString(R.string.wetter_module_top_in_dashboard_hide_flag).toBoolean()
        val isShowDateInTop = GlobalApplication.resoursesIn!!.getString(R.string.wetter_date_module_top_in_dashboard_hide_flag).toBoolean()

        if (isShowInTop) {
            if (isShowDateInTop) {
                todayDateTextView.text = ""
            } else {
                // Date shown with letter spacing; the temperature and icon stay raw, without the
                // °c suffix.
                todayDateTextView.text = helper.todayDateWithDay()
                todayDateSet()
            }
        } else {
            setTextViews()
        }
    }

    /**
     * Writes today's date, the temperature with a degree sign and "c" appended, and the icon text.
     * Example: "12" becomes "12°c". An empty temperature leaves the text the caller set. Errors
     * are logged, and the letter spacing is still applied.
     */
    private fun setTextViews() {
        // date
        try {
            todayDateTextView.text = helper.todayDateWithDay()
            if (todayWeatherTemp.isNotEmpty()) {
                todayTempTextView.text = "$todayWeatherTemp" + "\u00B0" + "c"
            }
            todayIconTextView.text = todayWeatherIcon
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        todayDateSet()
    }

    /**
     * letterSpacing is measured in ems, so 0.2 adds a fifth of the text size between letters.
     */
    private fun todayDateSet() {
        todayDateTextView.letterSpacing = (0.2).toFloat()
    }

    /**
     * Requests today's weather for the header. When the hide-flag resource reads true, no request
     * is made and the header keeps its current text. Otherwise the spinner shows and the request
     * runs on weatherClient. Each handled outcome either fills the header and re-enables the
     * weather tap area, or hides the spinner and shows the refresh icon through
     * weatherFetchFailed.
     */
    private fun todayTempJsonFetch() {
        Timber.logMessage("todayTempJsonFetch", "todayTempJsonFetchCalled")

        val hideFlag = getString(R.string.wetter_module_top_in_dashboard_hide_flag)

        // Same resource that dashboardHeaderReviseNotify reads as its first flag.
        if (hideFlag.toBoolean()) {
            Timber.logMessage("wetterHideFlag", getString(R.string.wetter_module_top_in_dashboard_hide_flag))
        } else {
            // The progress bar is shown before the request is queued. The callbacks below clear it
            // on every outcome.
            setOnlyProgress(true, false)
            // Makes the spinner visible before the request is queued.
            dashboardHeaderReviseNotify()

            val wetterTodayURLForNormal = config.todayWeatherUrl

            Timber.logMessage("WetterTodayOriginal", wetterTodayURLForNormal.toString())

            // X-App-Version is added here and again by weatherClient's interceptor, which replaces
            // it with the same value.
            val request = Request.Builder()
                .addHeader("X-App-Version", mainConfig.appFrameVersion)
                .url(wetterTodayURLForNormal)
                .build()

            weatherClient.newCall(request).enqueue(object : Callback {

                // On the OkHttp thread: the error dialog is shown, the weather area is disabled
                // and the refresh icon appears.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                    runOnUiThread { dashboardWeatherRelativeLayout.isEnabled = false }
                    weatherFetchFailed()
                }

                override fun onResponse(call: Call, response: Response) {
                    // A response with no body hides the progress bar and shows the refresh icon.
                    val body = response.body?.string() ?: return weatherFetchFailed()

                    val gson = GsonBuilder().create()

                    try {
                        // An HTML-looking body is treated as a server error page: the server error
                        // dialog is shown and the fetch counts as failed.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MainActivityLibrary)
                            weatherFetchFailed()
                        } else {
                            Timber.logMessage("body", body.toString())
                            Timber.logMessage("bodyIn", body.toString())

                            // Gson returns null for an empty body, which is handled like a failure.
                            val todayWeatherModel = gson.fromJson(body.toString(), TodayWeatherModel::class.java) ?: return weatherFetchFailed()

                            Timber.logMessage("checkTod", todayWeatherModel.items.temperatur.aktuell.toString())
                            Timber.logMessage("icon", todayWeatherModel.items.wetter.icon)

                            // Written on the OkHttp thread and read inside the main-thread block
                            // below.
                            todayWeatherTemp = todayWeatherModel.items.temperatur.aktuell.toString()
                            todayWeatherIcon = todayWeatherModel.items.wetter.icon

                            try {
                                runOnUiThread {
                                    setUpdateHeader(false, todayWeatherIcon, todayWeatherTemp, false)
                                    setOnlyProgress(false, false)
                                    dashboardHeaderReviseNotify()

                                    // Only a successful response makes the weather area tappable.
                                    dashboardWeatherRelativeLayout.isEnabled = true
                                }
                            } catch (e: Exception) {
                                Timber.logMessage("e", e.printStackTrace().toString())
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        weatherFetchFailed()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                        weatherFetchFailed()
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                        weatherFetchFailed()
                    }
                }
            })
        }
    }

    /**
     * On the main thread: spinner hidden, refresh icon shown, header text left as it was.
     */
    private fun weatherFetchFailed() {
        runOnUiThread {
            setOnlyProgress(false, true)
            dashboardHeaderReviseNotify()
        }
    }

    /**
     * Cancellable, so the back button dismisses it early. Each call replaces the stored reference,
     * and only the stored reference is dismissed later.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    // Server Registration For Framework Version 2 For Push Notifications
    internal fun firstLaunchPushServer() {

        // Posts the push registration when the stored framework version is missing or differs from
        // config.frameworkVersionPushServer, and again when PUSH_SERVER_FIRST is true or absent.
        // The two checks are independent, so one call can post twice; for example, with neither
        // key stored, both checks post.
        Timber.logMessage("firstLaunchPushServer", "MainActvitx")

        if (sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO") != null) {
            if (sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO") == config.frameworkVersionPushServer) {
                Timber.logMessage("CommentsMainActivity432", "This frame work is V2 already")

            } else {
                NotificationsFirstLaunchToServer(this).pushServerPostRequest()

                Timber.logMessage(
                    "versionExchangeOLD",
                    "ThisOLDFrame: " + sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO")
                )
                Timber.logMessage("versionExchange", "TheNewFrameworkIs: " + config.frameworkVersionPushServer)
            }
        } else {
            NotificationsFirstLaunchToServer(this).pushServerPostRequest()
            Timber.logMessage("CommentsMainActivity12", "This frame work is shifted from V1 to V2")

        }

        // true is passed as the fallback value, so an absent key counts as a first launch.
        if (sharedPreference.getValueBoolean("PUSH_SERVER_FIRST", true)) {
            Timber.logMessage("Comments", "FirstPushServerLaunch")
            NotificationsFirstLaunchToServer(this).pushServerPostRequest()
        } else {
            Timber.logMessage("Comments", "NOTFirstPushServerNotLaunch")
        }
    }

    // Android Version related
    open fun getSDKCodeName(): String {
        // Reflects over the public static fields of Build.VERSION_CODES and returns the name of
        // the last one whose value equals SDK_INT. Reflection order is not fixed, so when several
        // names share that value, any of them may be returned. getInt ignores its argument for
        // static fields. No match gives an empty string.
        val fields = Build.VERSION_CODES::class.java.fields

        var codeName = ""
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1

            try {
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                codeName = fieldName
            }
        }
        return codeName
    }

    fun currentVersion(): String {

        // The regex keeps the leading "major.minor" and drops the rest; a release with no dot is
        // left whole. Examples: "8.1.0" becomes 8.1, giving "Oreo"; "14" becomes 14.0, giving
        // "Unsupported v14.0, API Level: " followed by SDK_INT.
        val version = Build.VERSION.RELEASE.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()
        var strVersion = "Unsupported"

        if (version >= 4.1 && version < 4.4)
            strVersion = "Jelly Bean"
        else if (version < 5.0)
            strVersion = "Kit Kat"
        else if (version < 6.0)
            strVersion = "Lollipop"
        else if (version < 7.0)
            strVersion = "Marshmallow"
        else if (version < 8.0)
            strVersion = "Nougat"
        else if (version < 9.0)
            strVersion = "Oreo"

        return strVersion + " v" + version + ", API Level: " + Build.VERSION.SDK_INT
    }

    /**
     * Closes any dialog under the yesNoAlert tag, then shows a two-button network error dialog
     * under the same tag. A failure to show, for example after the state has been saved, is
     * logged. The second button dismisses the loading spinner; the first only logs.
     */
    internal fun showInternetErrorDialog() {
        dismissAlert()
        val alertDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)

        try {
            alertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        alertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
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
     * Stores versionName in GlobalApplication.version. Any Throwable, such as
     * NameNotFoundException, is rethrown to the caller.
     */
    private fun appVersion() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            GlobalApplication.version = pInfo.versionName
            Timber.logMessage("PackageName = " + pInfo.packageName,
                    "\nVersionCode = " + pInfo.versionCode
                            + "\nVersionName = " + pInfo.versionName
                            + "\nPermissions = " + pInfo.permissions)
        } catch (e: Throwable) {
            throw e
        }

    }

    /**
     * In the completion listener, a failed task or a null token reports failure. A token is stored
     * in GlobalApplication.deviceToken before onSuccess runs, so the handler can read it there.
     */
    private fun firebaseToken(handler: DatabaseService.ResultHandler<String>) {

        FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Timber.logMessage("Tag", "getInstanceId failed: " + task.exception)
                        handler.onFailure("firebaseToken", "Failed")
                        return@addOnCompleteListener
                    }

                    if (task.isSuccessful) {
                        if (task.result != null) {
                            GlobalApplication.deviceToken = task.result!!
                            Timber.logMessage("TokenFire", GlobalApplication.deviceToken)
                            handler.onSuccess("TokenFire: " + GlobalApplication.deviceToken)
                        } else {
                            handler.onFailure("firebaseTokenBottom", "Failed")
                            Timber.logMessage("TokenFire is nUll", GlobalApplication.deviceToken)
                        }

                    }
                }

    }

    private fun showErrorDialog(title: String, message: String) {

        val alertDialogFragment = CustomAlertDialogFragment.newInstance(
                title, message,
                "", "OK", 1)

        alertDialogFragment.isCancelable = false

        try {
            alertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        alertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {

            }

            override fun onNoClicked() {

            }
        })
    }

    private fun dismissAlert() {
        // Posted to the main looper, where the dialog currently under the tag is looked up. It is
        // dismissed a further 50 ms later, so a dialog the caller shows afterwards stays open.
        Handler(Looper.getMainLooper()).post(Runnable {

            // The cast assumes the fragment under this tag is a CustomAlertDialogFragment; the
            // dialog helpers in this class show their dialogs under this tag.
            val alertDialogFragment = supportFragmentManager.findFragmentByTag("yesNoAlert")
            val runnable = Runnable {

                if (alertDialogFragment != null) {
                    (alertDialogFragment as CustomAlertDialogFragment).dismiss()
                }
            }
            Handler().postDelayed(runnable, 50)
        })
    }

    /**
     * True only when Play services report SUCCESS. Any other status shows Play's error dialog with
     * RC_HANDLE_GMS and returns false.
     */
    private fun isServicesOK(): Boolean {
        val available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (available != ConnectionResult.SUCCESS) {
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, available, RC_HANDLE_GMS)
            dialog!!.show()

        } else if (available == ConnectionResult.SUCCESS) {
            return true
        } else {
            Timber.logMessage("toast reform", "you cant make map requests")

        }
        return false
    }

    /**
     * Rechecks the update state on every resume. An update started earlier and still in progress
     * is resumed, still subject to the prompt cap, and the resume counts as another prompt. In
     * flexible mode, a download that finished while the activity was away brings up the restart
     * snackbar.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("mainActivity", "onResume")

        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                if (updateAlertLimitNotReached()) {
                    startUpdateFlow(appUpdateInfo)
                } else {
                    Timber.logMessage("UpdateAvailability", "updateAlertLimitAlreadyReached")
                    showToast(this, "updateAlertLimitAlreadyReached")
                }
            }
            if (!appUpdateImmediate) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                }
            }
        }
    }

    /**
     * Stops the weather refresh broadcasts registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.removeObserver(applicationContext, weatherCurrentResponseReceiver)
    }

    /**
     * Pixel size from the default display's metrics, stored for the adapter.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        Timber.logMessage("TimberOut", "screenHeight  " + screenHeight)
        Timber.logMessage("sescreenWidth", screenWidth.toString() + "")

    }

    /**
     * Both location preferences being set means a decision was stored earlier. The notification
     * step is then scheduled 200 ms later, and the location is fetched only if both location
     * permissions are granted and config.canGetLocation agrees; otherwise the stored location is
     * cleared. With either preference missing, getLocationPermission asks for permission or
     * proceeds instead.
     */
    private fun getUserLocationStatusPreferences() {

        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null) {

            // Posting and then delaying 200 ms keeps the notification request out of onCreate. On
            // API levels up to S_V2 the step only logs isNotificationsEnabled.
            Handler(Looper.getMainLooper()).post(Runnable {
                val runnable: Runnable = Runnable {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        requestForPushNotification()
                    } else {
                        Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabled().toString())
                    }
                }

                Handler().postDelayed(runnable,  200)
            })

            Timber.logMessage("TimberOut", "USER_LOCATION not null")
            // Fine location is checked first, then coarse. If either is missing, the stored
            // location is cleared; in this branch no permission dialog is shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
                    ) === PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) === PackageManager.PERMISSION_GRANTED) {
                    // config.canGetLocation decides whether a position is read even when both
                    // permissions are granted.
                    if (config.canGetLocation(this)) {
                        mLocationPermissionsGranted = true
                        Timber.logMessage("TimberOut", "getLocationPermission: called granted")

                        // Both preferences were checked non-null at the top, so these !! calls
                        // hold.
                        val sharedPreferenceValue = sharedPreference.getValueString("USER_LOCATION")!!
                        val locationFlag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                        Timber.logMessage("toast reform", "sharedPreference "+ sharedPreferenceValue)
                        Timber.logMessage("TimberOut", "sharedPreference  $sharedPreferenceValue")
                        Timber.logMessage("TimberOut", "sharedPreference flag $locationFlag")
                        getMyLocation()
                    } else {
                        locationSavedFalse()
                    }
                } else {
                    Timber.logMessage("toast reform", "called not granted")
                    locationSavedFalse()
                }
            } else {
                locationSavedFalse()
            }
        } else {
            Timber.logMessage("toast reform", "user location null")
            Timber.logMessage("TimberOut", "USER_LOCATION null")
            getLocationPermission()

        }
    }

    /**
     * With both location permissions granted, it fetches the location when config.canGetLocation
     * allows and then schedules the notification step. Otherwise both permissions are requested
     * together, and onRequestPermissionsResult fetches the location and schedules the notification
     * step.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
            ) === PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) === PackageManager.PERMISSION_GRANTED
            ) {
                if (config.canGetLocation(this)) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called granted")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    locationSavedFalse()
                }
                Handler(Looper.getMainLooper()).post(Runnable {
                    val runnable: Runnable = Runnable {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            requestForPushNotification()
                        } else {
                            Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabled().toString())
                        }
                    }

                    Handler().postDelayed(runnable,  200)
                })
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                // Both permissions are requested together under LOCATION_PERMISSION_REQUEST_CODE.
                requestPermissions(
                        arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            requestPermissions(
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Does nothing unless mLocationPermissionsGranted is set. lastLocation may be absent even when
     * the task succeeds; that case, like a failed task, clears the stored location. A
     * SecurityException from a revoked permission is swallowed.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                // mFusedLocationProviderClient is created in onCreate before this can run.
                val location = mFusedLocationProviderClient!!.lastLocation
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result
                        // LatLng's string form is what gets stored; locationSavedTrue parses it
                        // back into two numbers with HelperDate.userLocationReturn.
                        val latLng = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
                        Timber.logMessage("TimberOut", "latLng  $latLng")
                        locationSavedTrue(latLng.toString())
                    } else {
                        locationSavedFalse()
                    }
                }
            }
        } catch (e: SecurityException) {

        }

    }

    /**
     * Saves the position and a "true" flag for the next launch and sets the global coordinates.
     * userLocationReturn must return a non-null list of at least two numeric strings, latitude
     * first.
     */
    private fun locationSavedTrue(latLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        val coordinates = HelperDate().userLocationReturn(latLng)
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = coordinates!![0].toDouble()
        GlobalApplication.userLongitude = coordinates[1].toDouble()
    }

    /**
     * Stores an empty location and a "false" flag rather than removing the keys, and sets the
     * global coordinates to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0

    }

    // <RequestPermissionOnResult>
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Location: only grantResults[0], the fine-location result, is checked. A grant fetches
        // the location when config.canGetLocation allows, and a denial clears the stored location;
        // either way the notification step follows 200 ms later. An empty result array, as when
        // the dialog is cancelled, does neither. Notification: a grant registers with the push
        // server, and in both cases the global notification flag is refreshed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult:")
        when (requestCode) {
            // location permission request
            LOCATION_PERMISSION_REQUEST_CODE -> {

                // The flag is reset first, so every outcome except a grant with location available
                // leaves it false.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        if (config.canGetLocation(this)) {
                            mLocationPermissionsGranted = true
                            getMyLocation()
                        }
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            Handler().postDelayed({
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                    requestForPushNotification()
                                } else {
                                    val isNotificationsEnabledBelow33 =
                                         isNotificationsEnabled()

                                    Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabledBelow33.toString())

                                }
                            }, 200)

                        }

                    } else {
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not")
                        locationSavedFalse()
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            Handler().postDelayed({
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                    requestForPushNotification()
                                } else {

                                    val isNotificationsEnabledBelow33 =
                                         isNotificationsEnabled()

                                    Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabledBelow33.toString())


                                }
                            }, 200)
                        }

                    }
                }
            }
            // notification permission request
            NOTIFICATION_PERMISSION_REQUEST_CODE -> {
                mNotificationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED
                    ) {

                        GlobalApplication.notificationStateFlag =
                             NotificationManagerCompat.from(this).areNotificationsEnabled()
                        Timber.logMessage("onRequestPermissionsResultFirstScreen?",
                             NotificationManagerCompat.from(this).areNotificationsEnabled().toString())
                        // Registration is posted directly, without the version and first-launch
                        // checks in firstLaunchPushServer.
                        NotificationsFirstLaunchToServer(this).pushServerPostRequest()

                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mNotificationPermissionsGranted = true
                    } else {
                        GlobalApplication.notificationStateFlag =
                             NotificationManagerCompat.from(this).areNotificationsEnabled()

                        mNotificationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not")
                    }
                }
                return
            }
            else -> {
                return
            }
        }
    }

    //</RequestPermissionOnResult>

    // <validation>
    open fun IsValidUrl(urlString: String?): Boolean {
        // Three checks must all pass: java.net.URL must accept the string, URLUtil.isValidUrl must
        // accept it, and Patterns.WEB_URL must match the whole string. A relative path such as
        // "news/1" fails the first check and returns false.
        return try {
            URL(urlString)
            URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }


    private fun showToast(context: Context, str: String) {
    }

    /**
     * Sum of a random 0–999 and the current time in milliseconds modulo 10,000,000, so results lie
     * between 0 and 10,000,998 and fit in an Int. Example: a time ending in 1234567 and a draw of
     * 42 give 1234609. Distinct results are not enforced.
     */
    fun generateUniqueID(): Int {
        val random = Random()
        val timeInMillis: Long = System.currentTimeMillis()
        return (random.nextInt(1000) + (timeInMillis % 10000000)).toInt()
    }

    //</validation>

    //need to work on leaks
    class MyNetworkTask(activity: Activity) :
        AsyncTask<String, Void, String>() {
        var mWeakActivity: Activity

        init {
            mWeakActivity = activity
        }


        /**
         * Runs off the main thread. It POSTs urls[0] as a UTF-8 body to MainConfig().pushServerUrl
         * and returns the server's "error" field as "true" or "false". Any exception, an empty
         * body or unreadable JSON yields "true", so only an explicit error false counts as
         * success. The connection is closed in every case.
         */
        override fun doInBackground(vararg urls: String): String {

            var error = "true"
            var con: HttpURLConnection? = null
            var json = ""
            try {
                Timber.logMessage("urls[0]", urls[0])
                var requestBody = urls[0]
                val config = MainConfig()
                val pushServerUrl = config.pushServerUrl

                val pushUrl =
                    URL(pushServerUrl)
                // A new connection per call, using POST with output enabled so the body can be
                // written.
                con = pushUrl.openConnection() as HttpURLConnection
                con.setRequestMethod("POST")
                con.setDoOutput(true)

                val os: OutputStream = con.outputStream
                val input: ByteArray = requestBody.toByteArray(Charset.forName("UTF-8"))
                os.write(input)
                os.close()
                con.inputStream
                val responseCode: Int =
                    con.responseCode // gets the server response code first
                // Status 200 reads the normal stream; any other status reads the error stream.
                val inputStream: InputStream? = if (responseCode == 200) {
                    con.inputStream
                } else {
                    con.errorStream
                }

                try {
                    // The 8 passed here is the reader's buffer size in characters.
                    val reader = BufferedReader(
                        InputStreamReader(inputStream, "UTF-8"),
                        8
                    )

                    val builder = StringBuilder()
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null
                    ) {

                        builder.append(
                            """
                ${line}
                
                """.trimIndent()
                        )
                    }
                    inputStream?.close()
                    json = builder.toString()

                    Timber.logMessage("JSON", json)
                } catch (e: Exception) {
                    Timber.logMessage("Buffer Error", "Error converting result $e")
                }
                // getBoolean throws when "error" is missing or cannot be read as a boolean; the
                // catch logs it and error stays "true".
                if (json != "") {
                    try {
                        val status =
                            JSONObject(json)

                        Timber.logMessage("PushResponse", status.toString(2))
                        Timber.logMessage(
                            "PushErrorValue",
                            status.getBoolean("error").toString()
                        )

                        error = status.getBoolean("error").toString()

                    } catch (e: Throwable) {
                        Timber.logMessage("PushresFai", "Could not parse malformed JSON: \"$json\"")
                    }

                }
                return error
            } catch (e: Exception) {
                Timber.logMessage("Server", "exception: $e")
                return "true"
            } finally {
                con?.disconnect()
            }
        }

        /**
         * Runs on the main thread. "true" clears pushServerSuccessFlag and calls
         * listenerPushResponse, which onCreate sets so that PUSH_SERVER_FIRST is marked for a
         * retry; "false" sets the flag. An unset listener throws from the !!, and the catch turns
         * that into a log entry.
         */
        override fun onPostExecute(result: String) {
            try {


                Timber.logMessage("PusnPostExecute", result)
                if (result ==  "true") {
                    Timber.logMessage("FailPush", result)
                    GlobalApplication.pushServerSuccessFlag = false
                    GlobalApplication.listenerPushResponse!!.invoke()

                } else if (result == "false") {
                    Timber.logMessage("SuccessPushed", "true")
                    GlobalApplication.pushServerSuccessFlag = true


                }
            } catch (e: Exception) {
                Timber.logMessage("Exception", result  )

            }
        }

    }
}
