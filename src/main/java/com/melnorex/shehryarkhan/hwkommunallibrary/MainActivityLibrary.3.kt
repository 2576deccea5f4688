package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.NotificationManager
import android.content.Context
import android.content.IntentSender
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import kotlin.UninitializedPropertyAccessException
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Open base activity that drives Play in-app updates. sharedPreference, appUpdateManager and
 * updateActivityResultLauncher must be assigned before checkForUpdates runs, or the first access
 * throws UninitializedPropertyAccessException.
 */
open class MainActivityLibrary : BaseActivityOrientation(),
    IDashSubModuleContentItemClickListen {

    lateinit var sharedPreference: SharedPreference
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var updateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private val mainConfig = MainConfig()
    /**
     * Read once when the activity is built. It picks the update type for the whole instance and
     * decides whether the install listener is registered and unregistered.
     */
    private var appUpdateImmediate = AppConfig().appUpdateImmediate
    /**
     * Holds 0 until the first successful appUpdateInfo callback. After that it is overwritten on
     * every check, whether or not an update is available.
     */
    private var availableVersionCodeFetch = 0

    /**
     * Appends the tint colour with every '#' removed, so a colour of "#336699" turns "base?x=1"
     * into "base?x=1&baseColor=336699". baseUrl must already carry a query string, because a '&'
     * is always appended.
     */
    private fun colorAddUrl(baseUrl: String): String {
        val color = AppConfig().defaultTintColorHex.replace("#", "")
        return "$baseUrl&baseColor=$color"
    }

    /**********************---App-Auto-In-App-Updates-STARTS---**********************/
    /**
     * appUpdateImmediate = AppConfig().appUpdateImmediate / true = IMMEDIATE / false = FLEXIBLE
     */

    private fun checkForUpdates() {
        Timber.logMessage("checkForUpdates", "Called")

        // The task is asynchronous and only success listeners are attached. A failed lookup gives
        // no callback, and updateAvailable and the stored counters stay as they were.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        /** For IMMEDIATE**/
        if (appUpdateImmediate) {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

                availableVersionCodeFetch = appUpdateInfo.availableVersionCode()
                showToast(this@MainActivityLibrary, "updateCodeFree: $availableVersionCodeFetch")

                // Any other availability lands in the else branch and clears the stored counters.
                // This includes an update that exists but is not allowed as IMMEDIATE.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    Timber.logMessage("AppUpdate", "ForIMMEDIATE - Availability")

                    /** Marks globally that an update is available **/
                    GlobalApplication.updateAvailable = true

                    /** Starts the update flow only while the alert limit is not reached **/
                    if (updateAlertLimitNotReached()) {
                        // startUpdateFlow also advances UPDATE_ALERT_COUNT, so each started flow
                        // uses up one step of the alert sequence.
                        startUpdateFlow(appUpdateInfo)
                    } else {
                        Timber.logMessage("UpdateAvailability", "updateAlertLimitAlreadyReached")
                        showToast(this@MainActivityLibrary, "updateAlertLimitAlreadyReached")
                    }
                } else {
                    Timber.logMessage("AppUpdateNotFound", "NotingForIMMEDIATE")
                    showToast(this@MainActivityLibrary, "App is Up to date")
                    GlobalApplication.updateAvailable = false

                    /** Deletes Preference to start Alert Fresh for New Update ***/
                    if (sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") != null) {
                        // Removing both keys resets the counter, so the next available update
                        // starts again at UPDATE_ONE.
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

                // Same decision as the IMMEDIATE branch, but the FLEXIBLE branch shows no "up to
                // date" toast.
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
                    // Reached only when the update is available, FLEXIBLE is allowed and staleness
                    // is at least 8 days. A null staleness becomes -1 because ?: binds tighter
                    // than >=, so an unknown staleness never counts as stale.
                    Timber.logMessage("AppUpdateDaysPa", "DaysPassed8 - FLEXIBLE-Update")
                } else {
                    Timber.logMessage("AppUpdatePasNot", "NotingForPassDays")
                }
            }
            // Registered right away, before the info callback fires, so a download started by this
            // check is tracked. Registration happens only in FLEXIBLE mode, which matches the
            // unregister in onStop.
            appUpdateManager.registerListener(listener)
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the FLEXIBLE path registers the listener, so only that path unregisters it.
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

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            Timber.logMessage(
                "DismissSnack",
                "Snackbar was dismissed. Cancelling BackgroundDownloader notification."
            )
            // Swipe, consecutive, action and manual dismissals clear the launcher badge and the
            // update notification. TIMEOUT only logs, and any other event code does nothing.
            when (event) {
                DISMISS_EVENT_SWIPE -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_SWIPE.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The !! throws NullPointerException if UPDATE_NOTIFICATION_ID was never set.
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                DISMISS_EVENT_CONSECUTIVE -> {
                    Timber.logMessage("OnDismissedSnack", DISMISS_EVENT_CONSECUTIVE.toString())
                    ShortcutBadger.removeCount(this@MainActivityLibrary)
                    val nManager: NotificationManager =
                        this@MainActivityLibrary.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nManager.cancel(GlobalApplication.UPDATE_NOTIFICATION_ID!!)
                }
                // By this point the action button has already called completeUpdate.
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

        // The current layout must contain this view id. LENGTH_INDEFINITE keeps the snackbar up
        // until it is dismissed or its action is tapped.
        val snackbar = Snackbar.make(
            findViewById(R.id.dashboard_parent_module_main_top_relativelayout),
            mainConfig.updateDownloaded,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(mainConfig.alertUpdateActionTitle) {

            /** Triggers the completion of the update of the app for the flexible flow **/
            appUpdateManager.completeUpdate()
        }
        val tv: TextView = snackbar.view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        // Raises the text line limit so that longer update messages are not cut off.
        tv.maxLines = mainConfig.maxLinesSnackBar// show multiple line
        snackbar.setCallback(UpdateSnackbarCallback())
        snackbar.show()
    }

    //-------To Start the Update Flow [to Start the Activity] ----------///
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        if (appUpdateImmediate) {
            try {
                // The returned Boolean is ignored. If SendIntentException is thrown,
                // updaterAlertCountSave is skipped and the counter does not advance.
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
                // The counter advances as soon as the flow is started, whatever the user then
                // chooses in the update dialog.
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
     * Advances UPDATE_ALERT_COUNT one step per call: absent -> UPDATE_ONE -> UPDATE_TWO ->
     * UPDATE_THREE -> UPDATE_FOUR -> UPDATE_FIVE. Once it is at UPDATE_FIVE, or holds any
     * unrecognised string, the value is left unchanged and only logged.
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
                    showToast(this@MainActivityLibrary, "Five already reached")
                }
            }
        } else {
            /** Saves on Shared Preference[remember UpdateCount for After Button Click] **/
            sharedPreference.save("UPDATE_ALERT_COUNT", "UPDATE_ONE")
            // Unlike the other steps, the first save is not wrapped in a try block.
            showToast(this@MainActivityLibrary, "updater:UPDATE_ONE")
        }
    }

    companion object
}
