package com.melnorex.shehryarkhan.hwkommunallibrary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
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
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo.SettingsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.io.Serializable

/**
 * This is the dashboard entry activity. It builds the module layout from bundled JSON, optionally
 * fetches one content block, and routes push extras to news or calendar detail screens. It also
 * registers for weather refreshes and push token setup.
 */
open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    companion object

    private lateinit var sharedPreference: SharedPreference

    private var updateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    private var appUpdateManager: AppUpdateManager? = null
    private var appUpdateImmediate: Boolean = false
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient

    private lateinit var dashboardHeaderTopLogo: ImageView
    private lateinit var dashboardBackgroundImageView: ImageView
    private lateinit var mainTopRelativeLayout: RelativeLayout
    private lateinit var dashboardWeatherProgressBar: ProgressBar
    private lateinit var settingsImageView: ImageButton
    private lateinit var dashboardWeatherRelativeLayout: RelativeLayout
    private lateinit var todayDateTextView: TextView
    private lateinit var todayTempTextView: TextView
    private lateinit var todayIconTextView: TextView
    private lateinit var dashboardWeatherRefreshIcon: ImageView
    private val mainConfig = MainConfig()

    private val config = AppConfig()

    // Refreshes the dashboard header when current weather data arrives
    private val weatherCurrentResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            dashboardHeaderReviseNotify()
        }
    }
    private var dashboardThemenModulesModel = mutableListOf<DashboardEntity>()
    private var dashboardBlockObjectModel = mutableListOf<DashboardCollapseBlockObjectModel?>()
    private var singleContentRawItem: DashboardEntity? = null
    /**
     * This is the position of the content module in both module lists. It stays 0 when there is no
     * content block.
     */
    private var contentItemIndex: Int = 0

    @SuppressLint("NotifyDataSetChanged", "SimpleDateFormat", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_library)

        val activity: Activity = this

        config.appName = getAppName(this)
        config.packageName = packageName

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val version = Build.VERSION.SDK_INT
        val versionRelease = Build.VERSION.RELEASE

        dashboardHeaderTopLogo =
            findViewById(R.id.dashboard_parent_module_header_top_logo_imageView)
        dashboardWeatherProgressBar =
            findViewById(R.id.dashboard_parent_module_header_weather_progressBar)
        dashboardBackgroundImageView =
            findViewById(R.id.dashboard_parent_module_background_imageView)
        mainTopRelativeLayout =
            findViewById(R.id.dashboard_parent_module_main_top_relativelayout)

        // String.toBoolean gives true only for "true" in any letter case. Every other value
        // selects the non-immediate update type.
        appUpdateImmediate = mainConfig.appUpdateTypeImmediate.toBoolean()

        Timber.logMessage("debug123", "thisBuildISDebugFromCore")

        Timber.logMessage("MyActivity", "manufacturer $manufacturer " +
                "\n                 model $model " +
                "\n                 version $version " +
                "\n                 versionRelease $versionRelease" +
                "\n                 frameworkVersion ${mainConfig.appFrameVersion}")


        // Both raw JSON resources are read whole into memory. use() closes each reader even if the
        // read throws.
        val jsonString = resources.openRawResource(R.raw.dashboard_modules)
            .bufferedReader()
            .use { it.readText() }
        val jsonMicrositeLayoutString = resources.openRawResource(R.raw.dashboard_modules_layout)
            .bufferedReader()
            .use { it.readText() }

        // The loops further down read GlobalApplication.dashboardModulesModel directly, so that
        // list must be filled by the time this call returns.
        parseJson(jsonString, object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccess", "${data} - $data")
            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", "$titleMessage - $message")

                showInternetErrorDialog()
            }
        })

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // AndroidX only allows registerForActivityResult before the activity reaches STARTED, so
        // this has to stay in onCreate.
        updateActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) {
                Timber.logMessage("updateRESULT_OK", "Update failed!")
                showToast(this, "Update failed!")
            }
        }
        // This runs after updateActivityResultLauncher and appUpdateManager are assigned, so both
        // are non-null by the time the update check starts.
        checkForUpdates()

        // setUpDashboardLayout runs only on success, after parseMicrositeJson has been started. A
        // microsite parse failure is only logged and does not stop the layout.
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

        // Only microsite modules that are not rectangle-themen blocks are kept. A null entry in
        // the global list throws here.
        for (themenModuel in GlobalApplication.dashboardModulesModel) {
            if (themenModuel!!.microsite && themenModuel.block != DashboardBlockCode.RECTANGLETHEMEN.blockCode) {
                dashboardThemenModulesModel.add(themenModuel)
            }
        }
        Timber.logMessage("daThemenModulesModel", "${dashboardThemenModulesModel.size}")

        // This logs whether the themen module count is even, e.g. 4 modules gives true and 5 gives
        // false.
        Timber.logMessage("dashdThemsModeleee", "${dashboardThemenModulesModel.size % 2 == 0}")

        settingsImageView = findViewById(R.id.dashboard_toolbar_setting_imageView);

        dashboardWeatherRelativeLayout =
            findViewById(R.id.dashboard_parent_module_header_weather_relativeLayout)
        todayDateTextView = findViewById(R.id.dashboard_parent_module_header_date_textView)
        todayTempTextView = findViewById(R.id.dashboard_parent_module_header_temp_textView)
        todayIconTextView = findViewById(R.id.dashboard_parent_module_header_icon_textView)

        dashboardWeatherRefreshIcon =
            findViewById(R.id.dashboard_parent_module_header_weather_refresh_imageView)


        // Each configured color goes through isValidColorHex before Color.parseColor, which throws
        // on unparseable input.
        todayDateTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.dateDayLabelTextColor)))
        todayTempTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.temperatureLabelTextColor)))
        todayIconTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(mainConfig.weatherIconTextColor)))


        // An exact "#000000" counts as unset and is replaced by the default tint. Pure black
        // therefore cannot be configured as the weather tint.
        if (mainConfig.weatherTintColor == "#000000") {
            GlobalApplication.weatherTintColor = AppConfig().defaultTintColorHex
        } else {
            GlobalApplication.weatherTintColor = mainConfig.weatherTintColor
        }


        // This uses the same rule as the weather tint: "#000000" falls back to the default tint
        // hex.
        if (mainConfig.settingsIconTintColor == "#000000") {
            GlobalApplication.settingsIconTintColor = AppConfig().defaultTintColorHex
        } else {
            GlobalApplication.settingsIconTintColor = mainConfig.settingsIconTintColor
        }


        // first() throws NoSuchElementException when no module has the content block code, and
        // that case maps to null. A null element still throws a NullPointerException from the !!
        // operator, which this catch does not handle.
        val isSubmoduleAvailable = try {
            GlobalApplication.dashboardModulesModel.first {
                it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode
            }
        } catch (e: NoSuchElementException) {
            Timber.logMessage("contentDoesNotExist", "noContent")
            null
        }
        if (isSubmoduleAvailable != null) {
            Timber.logMessage("contentItemFound", "content")

            // This repeats the search above and yields the same element as isSubmoduleAvailable.
            singleContentRawItem =
                GlobalApplication.dashboardModulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }

            val newsSubModuleFetchUrl =
                getString(R.string.base_url) + isSubmoduleAvailable.url.toString()



            // The header and the list stay invisible (alpha 0) while the content block is fetched,
            // until setUpLayout builds the dashboard.
            progressLoadingView()
            mainTopRelativeLayout.alpha = 0f
            dashboardRecyclerView.alpha = 0f


            // dashboardBlockObjectModel starts empty and gets one entry per module, in the same
            // order as GlobalApplication.dashboardModulesModel. So this index names the same
            // module in both lists, and the paired removeAt calls below depend on that. If the
            // list holds the same element twice, indexOf returns the first match.
            contentItemIndex = GlobalApplication.dashboardModulesModel.indexOf(isSubmoduleAvailable)
            Timber.logMessage("fetchContentUrlIndex $contentItemIndex",isSubmoduleAvailable.url.toString())
            for (item in GlobalApplication.dashboardModulesModel) {

                // A module with a null title or id throws NullPointerException here.
                val model =
                    DashboardCollapseBlockObjectModel(item!!.title!!, item.block, item.id!!)
                model.dashboardImageName = item.imagename.toString()
                model.tintColorContent = item.tintcolor.toString()
                dashboardBlockObjectModel.add(model)
            }


            if (IsValidUrl(isSubmoduleAvailable.url)) {
                jsonContentFetch(config.dashboardContentUrl(isSubmoduleAvailable.url.toString()),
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
                            // Views are touched only inside runOnUiThread, whatever thread invokes
                            // this callback.
                            runOnUiThread {
                                dashboardRecyclerView.isNestedScrollingEnabled = false

                                setUpLayout()
                            }
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            /** Removing the content item from the lists */
                            //if content item found
                            if(contentItemIndex != -1) {
                                // The global module list and the local layout list are both
                                // shortened at the same index. The failed content block is then
                                // left out of setUpLayout, and the change is visible to every
                                // reader of GlobalApplication.dashboardModulesModel.
                                GlobalApplication.dashboardModulesModel.removeAt(contentItemIndex)

                                //remove item from dashboard layout list
                                dashboardBlockObjectModel.removeAt(contentItemIndex)
                                Timber.logMessage(
                                    "onFailure",
                                    "contentItemRemoveAt: $contentItemIndex"
                                )
                            }

                            runOnUiThread {
                                dashboardRecyclerView.isNestedScrollingEnabled = false
                                setUpLayout()
                            }
                            Timber.logMessage("onFailure", "$message")
                        }
                    })
            } else {
                // An invalid content URL takes the same path as a failed fetch: the block is
                // removed from both lists before the layout is built.
                Timber.logMessage("ContentInvalid", "url")
                //if content item found
                if(contentItemIndex != -1) {

                    GlobalApplication.dashboardModulesModel.removeAt(contentItemIndex)
                    //remove item from dashboard layout list
                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                    Timber.logMessage(
                        "onFailure",
                        "contentItemRemoveAt: $contentItemIndex"
                    )
                }
                runOnUiThread {
                    dashboardRecyclerView.isNestedScrollingEnabled = false

                    setUpLayout()
                }
            }

        } else {

            Timber.logMessage("NoContentUrl", "noContent")
            //Dashboard layout json creations
            for (item in GlobalApplication.dashboardModulesModel) {

                val model =
                    DashboardCollapseBlockObjectModel(item!!.title!!, item.block, item.id!!)
                model.dashboardImageName = item.imagename.toString()
                model.tintColorContent = item.tintcolor.toString()

                dashboardBlockObjectModel.add(model)
            }


            // With no content block there is nothing to wait for, so the layout is built
            // synchronously on the main thread during onCreate.
            dashboardRecyclerView.isNestedScrollingEnabled = false
            setUpLayout()
        }

        //Setting up object of FusedLocationProviderClient
        mFusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity)

        // The header starts blank and the weather area ignores taps. dashboardHeaderReviseNotify
        // and the weather broadcast refill the header.
        todayIconTextView.text = ""
        todayTempTextView.text = ""
        todayDateTextView.text = ""
        dashboardWeatherRelativeLayout.isEnabled = false


        Timber.logMessage("eurzu", "${colorAddUrl("trwzur")}")

         /** Push Notifications print, fetch and open full item screen */
        if (intent.extras != null) {
            // The push payload arrives as "module_name" and "item_url" extras. Only "hwnews" and
            // "hwveranstaltung" are handled; other names fall through silently.
            val moduleName = intent.extras!!.getString("module_name")
            val itemUrl = intent.extras!!.getString("item_url")

            if (!moduleName.isNullOrEmpty()) {

                //if push for news item
                if (moduleName == "hwnews") {
                    // A URL passes when "http" appears anywhere in the string; it does not have to
                    // be a prefix. Null or empty URLs go to the not-found dialog.
                    if (!itemUrl.isNullOrEmpty() && (itemUrl.contains("https") || itemUrl.contains("http"))) {
                        Timber.logMessage("correct", "moduleName $moduleName")
                        MyFirebaseMessagingService().fetchJsonSingleNews(colorAddUrl(itemUrl),
                            object : DatabaseService.ResultHandler<NewsItems> {
                                override fun onSuccess(data: NewsItems) {
                                    val intent =
                                        Intent(
                                            this@MainActivityLibrary,
                                            NewsSingleItemDetailsActivity::class.java
                                        )
                                    // CLEAR_TOP: if the detail activity is already in the task,
                                    // the activities above it are cleared and that instance is
                                    // reused.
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
                                    // The news tint is reset to the default before the detail
                                    // screen starts, so that screen picks up this value.
                                    GlobalApplication.newsTintColor =
                                        AppConfig().defaultTintColorHex
                                    startActivity(intent)
                                }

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
                        // Without a usable URL there is no fetch error text, so the dialog gets an
                        // empty title message.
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
                                    // The calendar tint is reset to the default before the detail
                                    // screen starts, so that screen picks up this value.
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

        // This is an initial header refresh, independent of any later broadcast.
        dashboardHeaderReviseNotify()


        // This depends on settingsIconTintColor having been resolved above. Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        settingsImageView.setColorFilter(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.settingsIconTintColor)))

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
            // Each cast throws ClassCastException if the list's runtime class is not Serializable.
            // These lists are passed to SettingsActivity as they stand at tap time, including any
            // removals made above.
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

        dashboardWeatherRelativeLayout.setOnClickListener {
            val intent = Intent(this, WeatherMainActivity::class.java)
            startActivity(intent)
        }



        // Each RefreshWeatherCurrent notification re-runs dashboardHeaderReviseNotify through
        // weatherCurrentResponseReceiver.
        NotificationCenter.addObserver(
            this,
            NotificationType.RefreshWeatherCurrent,
            weatherCurrentResponseReceiver
        )


        // sharedPreference is lateinit, and the token callbacks and listenerPushResponse below use
        // it. They are registered only after this assignment, so they never touch it
        // uninitialized.
        sharedPreference = SharedPreference(this)
        appVersion()


        if (isServicesOK()) {
            Timber.logMessage("TimberOut", "mainActivity, isGooglePlayServicesAvailable true")

        } else {
            Timber.logMessage("TimberOut", "mainActivity, isGooglePlayServicesAvailable false")
        }

        FirebaseMessaging.getInstance().isAutoInitEnabled = true


        firebaseToken(object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccessfirebaseToken", "$data")

                firstLaunchPushServer()

            }

            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailurefirebaseToken", "$message")

                // PUSH_SERVER_FIRST is saved as true whenever the first token fetch fails.
                // listenerPushResponse below does the same when a push response fails.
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
        // This queries NotificationManagerCompat again instead of reading the stored flag. Both
        // come from the same call at nearly the same moment.
        Timber.logMessage(
            "notiState?MainActivity",
            "${
                NotificationManagerCompat.from(
                    this
                ).areNotificationsEnabled()
            }"
        )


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

        // Since Android 8.0, ANDROID_ID is scoped to the app signing key, the user and the device.
        // It also changes after a factory reset.
        GlobalApplication.deviceID = deviceID

        Timber.logMessage("Android", "Android ID : ${GlobalApplication.deviceID}")


        getUserLocationStatusPreferences()

        todayTempJsonFetch()


    }

}
