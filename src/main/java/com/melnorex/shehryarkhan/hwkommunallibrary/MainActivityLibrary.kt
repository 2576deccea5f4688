package com.melnorex.shehryarkhan.hwkommunallibrary

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardParentAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardContentSizeObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    private val mainConfig = MainConfig()
    private val helper = HelperDate()
    private val config = AppConfig()

    private var todayWeatherIcon: String = ""
    private var todayWeatherTemp: String = ""
    var progressBarLoadVisibility = false
    var refreshErrorIconVisible = false

    // Declare ImageView variable
    private var dashboardBackgroundImageView: ImageView? = null
    private var dashboardHeaderTopLogo: ImageView? = null

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var overallXScroll = 0

    private var settingsFlag = false

    lateinit var adapter: DashboardParentAdapter

    private var dashboardWeatherProgressBar: ProgressBar? = null
    private var dashboardWeatherRefreshIcon: ImageView? = null

    private var todayTempTextView: TextView? = null
    private var todayIconTextView: TextView? = null
    private var todayDateTextView: TextView? = null

    private var dashboardWeatherRelativeLayout: RelativeLayout? = null
    private var settingsImageView: ImageButton? = null

    /**
     * These lists start empty and stay that way until the dashboard data is assigned.
     */
    private var dashboardThemenModulesModel: List<DashboardEntity> = ArrayList()
    private var dashboardBlockObjectModel: List<DashboardCollapseBlockObjectModel> = ArrayList()
    private var dashboardContentSizeObjectModel: List<DashboardContentSizeObjectModel> = ArrayList()
    var singleContentRawItem: DashboardEntity? = null

    internal var sharedPreference: SharedPreference? = null
    private var hud: KProgressHUD? = null

    private var mainTopRelativeLayout: RelativeLayout? = null

    //for update
    private var appUpdateManager: AppUpdateManager? = null
    private var appUpdateImmediate = false
    private var updateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    /**
     * Connect and write give up after 10 s and read after 30 s. The interceptor builds a new
     * MainConfig for each request to read the version header.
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
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
            val request = requestBuilder.build()

            chain.proceed(request)
        }.build()

    /**
     * Same timeouts and header as client, but the version is read from this activity's mainConfig
     * instance.
     */
    private val clientBWeather = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                .addHeader("X-App-Version", mainConfig.appFrameVersion)
            val request = requestBuilder.build()

            chain.proceed(request)
        }.build()

    // Boolean flag to verify location permissions
    private var mLocationPermissionsGranted = false
    private var mNotificationPermissionsGranted = false

    // Location services provider
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Member extension, so it can only be called inside this class with a Context receiver. It
     * returns the app label from the package manager.
     */
    fun Context.getAppName(): String {
        return applicationInfo.loadLabel(packageManager).toString()
    }

    // Declare the BroadcastReceiver
    private val weatherCurrentResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Handle the received broadcast here
            Timber.logMessage("onReceive", "refresh")
            todayTempJsonFetch()
        }
    }

    /**
     * Each lazy view is looked up once and then cached. It must be first read only after the
     * layout is set, or the lookup fails and the non-null type throws.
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
        /**
         * The POST_NOTIFICATIONS runtime permission only exists from API 33 on.
         */
        const val NOTIFICATION_ASK = Manifest.permission.POST_NOTIFICATIONS

        const val LONG_DELAY_MILLIS = 200

        const val RC_HANDLE_GMS = 9001

        const val DASHBOARD_ITEMS_ALL = "DASHBOARD_ITEMS_ALL"
        const val DASHBOARD_ITEM = "DASHBOARD_ITEM"
        const val DASHBOARD_MICROSITE_ITEMS_ALL = "DASHBOARD_MICROSITE_ITEMS_ALL"
        const val DASHBOARD_MICROSITE_ITEM = "DASHBOARD_MICROSITE_ITEM"
        const val DASHBOARD_SUB_ITEMS_ALL = "DASHBOARD_SUB_ITEMS_ALL"
        const val DASHBOARD_SUB_SINGLE_ITEM = "DASHBOARD_SUB_SINGLE_ITEM"
    }

    /**
     * Both start at -1 so an unset state can be told apart from a real index or version code,
     * which are never negative.
     */
    private var contentItemIndex = -1
    private var availableVersionCodeFetch = -1
    private val REQUEST_CODE_UPDATE = 100
    /**
     * Fires only while the status is still DOWNLOADING and the downloaded byte count equals the
     * total, so a DOWNLOADED status by itself does not show the snackbar.
     */
    private val listener = InstallStateUpdatedListener { state: InstallState ->
        if (state.installStatus() == InstallStatus.DOWNLOADING && state.bytesDownloaded() == state.totalBytesToDownload()) {
            popupSnackbarForCompleteUpdate()
        }
    }
}
