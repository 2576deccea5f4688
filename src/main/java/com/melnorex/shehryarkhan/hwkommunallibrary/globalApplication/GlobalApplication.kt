/*
 * Sets up process-wide app state and reacts when the app moves between background and foreground.
 * onCreate publishes this instance and its resources through the companion, creates the
 * SharedPreference store, initializes Fresco and registers an AppLifecycleHandler built with this
 * object. onAppBackgrounded and onAppForegrounded read that store and switch the
 * NetworkChangeReceiver component off and on, so onCreate must have run first. The companion holds
 * mutable globals that any code can read and overwrite: user and location flags, dashboard model
 * lists, listener lambdas, and layout defaults such as hex colour strings, image names and sizes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.content.ComponentName
import android.content.pm.PackageManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleCategoryObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference


/**
 * Implements LifeCycleDelegate so that onAppBackgrounded and onAppForegrounded can be called on
 * this object.
 */
class GlobalApplication : Application(), LifeCycleDelegate {




    /**
     * Assigned only in onCreate, so using it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreference: SharedPreference
    /**
     * Unlike the companion fields, this belongs to the instance, so other code reaches it through
     * GlobalApplication.instance.
     */
    var newsFilterSearchBarText: String = ""

    /**
     * Companion fields are static for the whole process: every change is visible to all readers,
     * and a new process starts again from these defaults.
     */
    companion object {
        /** Id of the app's in-app update notification, which the update listener cancels. */
        @JvmField var UPDATE_NOTIFICATION_ID: Int? = 1
        /**
         * Only onCreate assigns it, because the setter is private. Reading it before onCreate
         * throws.
         */
        lateinit var instance: GlobalApplication
            private set
        /**
         * Stays null until onCreate has run, so callers must handle null.
         */
        var resoursesIn: Resources? = null
            private set

        @JvmField var topNavigationStatusBarIconsLightLayout: Boolean = false
        @JvmField var updateAvailable: Boolean = false

        /**
         * These flags and user values are nullable even though they start non-null, so readers
         * must still handle null if some code assigns it.
         */
        var settingForLocationFlag: Boolean? = false
        var userLocationFlag: Boolean? = false
        var pushServerSuccessFlag: Boolean? = false
        var userLatitude: Double? = 0.0
        var userLongitude: Double? = 0.0
        var userID: String? = ""
        var userEmail: String? = ""

        var version: String? = ""
        var datenschutzUrl: String? = ""
        var impressumUrl: String? = ""

        var notificationStateFlag: Boolean? = true
        var deviceID: String = ""
        var deviceToken: String = ""

        /**
         * Each list is one shared ArrayList that starts empty. Changes made through any reference
         * are seen by every reader.
         */
        var newsNotificationVersionTwoObjectModel: ArrayList<SettingsSubModuleCategoryObjectModel> = arrayListOf()
        var calendarNotificationVersionTwoObjectModel: ArrayList<SettingsSubModuleCategoryObjectModel> = arrayListOf()
        var dashboardModulesModel: ArrayList<DashboardEntity> = arrayListOf()
        var dashboardSubmodulesModel: ArrayList<SubmodulesEntity> = arrayListOf()
        var dashboardMicrositeLayoutModel: ArrayList<MicrositelayoutEntity> = arrayListOf()

        /**
         * Null until some code assigns a callback, so call it as
         * listenerAnimateImageView?.invoke().
         */
        var listenerAnimateImageView: (()->Unit)? = null
        var listenerPushResponse: (()->Unit)? = null

        /**
         * Colours are kept as "#RRGGBB" strings and all default to white ("#FFFFFF"). Callers turn
         * them into colour ints themselves.
         */
        @JvmField var newsTintColor: String = "#FFFFFF"
        @JvmField var calendarTintColor: String = "#FFFFFF"
        @JvmField var notdiensteTintColor: String = "#FFFFFF"
        @JvmField var abfallTintColor: String = "#FFFFFF"
        @JvmField var firmenTintColor: String = "#FFFFFF"
        @JvmField var gastronomieTintColor: String = "#FFFFFF"
        @JvmField var vereinsTintColor: String = "#FFFFFF"
        @JvmField var employeeTintColor: String = "#FFFFFF"
        @JvmField var contentTitleTintColor: String = "#FFFFFF"
        @JvmField var contentItemTintColor: String = "#FFFFFF"
        @JvmField var maengelTintColor: String = "#FFFFFF"
        @JvmField var geomapOneTintColor: String = "#FFFFFF"
        @JvmField var geomapTwoTintColor: String = "#FFFFFF"
        @JvmField var homepageTintColor: String = "#FFFFFF"
        @JvmField var servicesTintColor: String = "#FFFFFF"
        @JvmField var circumstancesTintColor: String = "#FFFFFF"
        @JvmField var formulaTintColor: String = "#FFFFFF"
        @JvmField var processTintColor: String = "#FFFFFF"
        @JvmField var processBavariaTintColor: String = "#FFFFFF"
        @JvmField var formulaBavariaTintColor: String = "#FFFFFF"
        @JvmField var employeesBavariaTintColor: String = "#FFFFFF"
        @JvmField var weatherTintColor: String = "#FFFFFF"
        @JvmField var settingsIconTintColor: String = "#FFFFFF"
        @JvmField var categoryLabelTextColorLayout: String = "#FFFFFF"
        @JvmField var organisationTintColor: String = "#FFFFFF"
        @JvmField var organisationBavariaTintColor: String = "#FFFFFF"
        @JvmField var organisationGlobalTitle: String = ""
        @JvmField var servicesBavariaTintColor: String = "#FFFFFF"

        @JvmField var defaultMicrositeLayoutID: Int = 17000
        @JvmField var defaultMicrositeLayoutTitle: String = "DefaultProjectConstant"

        /**
         * Declared as Number, so it can hold either an Int (300 here) or a Double (0.0 below).
         * Readers must convert it, for example with toInt() or toFloat().
         */
        @JvmField var dashboardHeaderViewHeightLayout: Number = 300
        @JvmField var dashboardHeaderTitleTextLayout: String = ""
        @JvmField var dashboardHeaderSubTitleTextLayout: String = ""
        @JvmField var dashboardHeaderTitleTextColorLayout: String = "#F2F2F2"
        @JvmField var dashboardHeaderSubTitleTextColorLayout: String = "#F2F2F2"
        @JvmField var dashboardHeaderTextPaddingTopLayout: Number = 0.0
        @JvmField var dashboardHeaderTextPaddingBottomLayout: Number = 8.0
        @JvmField var topNavigationTransparentLayout: Boolean = true

        @JvmField var mitarbeiterSectionIndexColorLayout: String = "#2596be"
        /**
         * "dummy_empty" is the shared default image name for every *ImageNameLayout field.
         */
        @JvmField var mitarbeiterSingleItemBackgroundImageNameLayout: String = "dummy_empty"
        @JvmField var progressBarTintColorLayout: String = "#FFFFFF"
        @JvmField var listSectionTextColorLayout: String = "#000000"
        @JvmField var dashboardCellHoldCornerRadius: Double = 8.0
        @JvmField var dashboardCellCornerRadiusLayout: Double = 8.0

        @JvmField var curveViewTopHoldFlagLayout : Boolean = true
        @JvmField var curveViewTopFlagLayout : Boolean = true

        @JvmField var dashboardViewBackgroundColorLayout: String = "#F2F2F2"
        @JvmField var listViewBackgroundColorLayout : String = "#F2F2F2"
        @JvmField var detailViewBackgroundHoldColorLayout : String = "#F2F2F2"
        @JvmField var detailViewBackgroundColorLayout : String = "#F2F2F2"

        @JvmField var cardViewLogoImageNameLayout: String = "dummy_empty"
        @JvmField var cardViewLogoLeftConstantLayout:Number = 0.0
        @JvmField var cardViewLogoRightConstantLayout: Number = 0.0
        @JvmField var cardViewLogoTopConstantLayout: Number = 0.0
        @JvmField var cardViewLogoBottomConstantLayout: Number = 0.0

        @JvmField var cardViewBackgroundImageNameLayout: String = "dummy_empty"
        @JvmField var contentModeBackgroundLayout: String = "fit" // fit is default
        @JvmField var cardViewBackgroundLeftConstantLayout: Number = 0.0
        @JvmField var cardViewBackgroundTopConstantLayout: Number = 0.0
        @JvmField var cardViewBackgroundRightConstantLayout: Number = 0.0
        @JvmField var cardViewBackgroundBottomConstantLayout: Number = 0.0

        @JvmField var logoImageNameLayout: String = "dummy_empty"
        @JvmField var dashboardTopLogoHeightLayout: Number = 100.0
        @JvmField var dashboardTopLogoWidthLayout: Number = 100.0
        @JvmField var dashboardLogoTopConstraintLayout:Number = 100.0

        @JvmField var backgroundImageNameOnlyDashboardLayout: String = "dummy_empty"
        @JvmField var dashboardBackgroundImgTopConstraintLayout: Number = 100.0
        @JvmField var dashboardBackgroundImgRightConstraintLayout: Number = 100.0
        @JvmField var dashboardBackgroundImgHeightConstraintLayout: Number = 100.0
        @JvmField var dashboardBackgroundImgWidthConstraintLayout: Number = 100.0

        @JvmField var backgroundImageNameOnlyDetailsLayout: String = "dummy_empty"
        @JvmField var detailsViewBackgroundImageBottomConstraintLayout:Number = 100.0
        @JvmField var detailsViewBackgroundImageRightConstraintLayout:Number = 100.0
        @JvmField var detailsViewBackgroundImageWidthConstantLayout: Number = 100.0
        @JvmField var detailsViewBackgroundImageHeightConstantLayout: Number = 100.0

        @JvmField var maengelCityNameLayout: String = "der Stadt"
        @JvmField var maengelCityEmailLayout: String = ""
        @JvmField var maengelCityUrlLayout: String = ""
        @JvmField var maengelCityUrlHold: String = ""

        @JvmField var accessibilityDeclarationUrlLayout: String = ""
        @JvmField var showPrivacyLayout: Boolean = true
        @JvmField var showImprintLayout: Boolean = true

        @JvmField var updateStoreUrl: String = ""

    }


    /**
     * Order matters: instance, resources and sharedPreference are set before the lifecycle handler
     * is registered. This means no lifecycle callback can reach the lateinit store before it
     * exists.
     */
    override fun onCreate() {
        super.onCreate()

        instance = this
        resoursesIn = resources
        sharedPreference = SharedPreference(this)

        Fresco.initialize(this)

        registerLifecycleHandler(AppLifecycleHandler(this))
    }

    /**
     * Returns the companion flag as it is, so the result may be null.
     */
    fun getSettingForLocation(): Boolean? {
        return settingForLocationFlag
    }
    /**
     * Unwraps ContextWrapper layers one baseContext at a time until it finds an Activity. For
     * example, a wrapper around a wrapper around an Activity returns that Activity on the third
     * call. It returns null when the chain ends in a context that is neither an Activity nor a
     * wrapper. As a member extension, it can only be used inside this class's scope.
     */
    fun Context.activity(): Activity? = when(this) {
        is Activity -> this
        else -> (this as? ContextWrapper)?.baseContext?.activity()
    }


    /**
     * Saves the last-active timestamp, logs, disables the network receiver, and clears the saved
     * homepage URL key.
     */
    override fun onAppBackgrounded() {
        //App in background
        saveLastUpdate()
        Timber.logMessage("Awww", "App in background")

        // Disabling the component stops the system from delivering broadcasts to
        // NetworkChangeReceiver while the app is in the background. DONT_KILL_APP keeps the
        // running process alive. The setting lasts until onAppForegrounded enables the component
        // again.
        val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
        packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        // Removes the key and logs only when getValueString returns a value, so backgrounding with
        // no stored URL does nothing here.
        if(sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE")!=null){
            sharedPreference.removeValue("HAS_LAST_SAVE_URL_HOMEPAGE")
            Timber.logMessage("_URL_Homepage", "removed")
        }
    }
    /**
     * Stores the HelperDate timestamp as a string under "LAST_ACTIVE", replacing any earlier
     * value.
     */
    private fun saveLastUpdate(){
        val helperDate = HelperDate()
        sharedPreference.save("LAST_ACTIVE", helperDate.todayDateDefaultTimestamp().toString())
    }

    /**
     * Posts a RefreshWeatherCurrent notification with WEATHER_REFRESH=refresh so that observers
     * reload the weather, then re-enables the receiver disabled on backgrounding.
     */
    override fun onAppForegrounded() {
        //App in foreground

        val homeLinkParameters = HashMap<String, String>()
        homeLinkParameters["WEATHER_REFRESH"] = "refresh"
        NotificationCenter.postNotification(this, NotificationType.RefreshWeatherCurrent, homeLinkParameters)

        Timber.logMessage("Yeeey", "App in foreground")
        val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
        packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * The same handler object is registered twice: for activity events, and for component
     * callbacks such as memory trimming. Without this, neither kind of event reaches it.
     */
    private fun registerLifecycleHandler(lifeCycleHandler: AppLifecycleHandler) {
        // Register the AppLifecycleHandler to listen for Activity events
        this.registerActivityLifecycleCallbacks(lifeCycleHandler)
        // Register the AppLifecycleHandler to listen for Application events (ie. onTrimMemory, onLowMemory, etc.)
        this.registerComponentCallbacks(lifeCycleHandler)
    }


}
