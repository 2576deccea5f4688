package com.melnorex.shehryarkhan.hwkommunallibrary

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD

// Main activity of the library. Among others it handles the screen size, the Firebase token,
// the alert dialogs, the app update check and the user location permissions and saving.
open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    private lateinit var appUpdateManager: AppUpdateManager
    private var appUpdateImmediate: Boolean = false
    lateinit var sharedPreference: SharedPreference
    private var hud: KProgressHUD? = null
    private val mainConfig = MainConfig()
    private var screenHeight = 0
    private var screenWidth = 0

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private val config = AppConfig()
    private var mLocationPermissionsGranted: Boolean = false

    internal fun showInternetErrorDialog() {
        // Closes any "yesNoAlert" dialog before a new one is shown under the same tag. The close
        // itself happens later, as dismissAlert defers it.
        dismissAlert()
        val alertDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2)

        try {
            // show() throws IllegalStateException once the activity state has been saved. It is
            // caught here so the click listener below is still attached.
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
                // runOnUiThread keeps the HUD dismissal on the main thread, whichever thread
                // delivers the click.
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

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
     * The handler receives exactly one callback: onFailure if the task fails or returns null,
     * onSuccess otherwise.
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
                            // The global token is set before the handler runs, so onSuccess can
                            // already read it.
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

        // Not cancelable, so the dialog only closes through its button.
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
        // Posted to the main looper and then delayed a further 50 ms, so the lookup runs after the
        // caller returns. If the tag already names a newly shown dialog by then, that dialog is
        // the one dismissed.
        Handler(Looper.getMainLooper()).post(Runnable {

            val runnable = Runnable {
                val alertDialogFragment = supportFragmentManager.findFragmentByTag("yesNoAlert")

                if (alertDialogFragment != null) {
                    (alertDialogFragment as CustomAlertDialogFragment).dismiss()
                }
            }
            Handler().postDelayed(runnable, 50)
        })
    }

    private fun isServicesOK(): Boolean {
        val available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (available != ConnectionResult.SUCCESS) {
            // Request code 9001 identifies the result of this Play services resolution dialog.
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, available, 9001)
            dialog!!.show()

        } else if (available == ConnectionResult.SUCCESS) {
            return true
        } else {
            Timber.logMessage("toast reform", "you cant make map requests")

        }
        return false
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("mainActivity", "onResume")

        // appUpdateManager must be initialised before the first onResume, or the lateinit access
        // throws.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                if (updateAlertLimitNotReached()) {
                    // Resumes an update that is already running only while the alert limit allows
                    // it.
                    startUpdateFlow(appUpdateInfo)
                } else {
                    Timber.logMessage("UpdateAvailability", "updateAlertLimitAlreadyReached")
                    showToast(this, "updateAlertLimitAlreadyReached")
                }
            }
            // Only for non-immediate updates: a download finished in the background prompts the
            // user to complete the install.
            if (!appUpdateImmediate) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the weather receiver from NotificationCenter so it does not outlive the
        // activity.
        NotificationCenter.removeObserver(applicationContext, weatherCurrentResponseReceiver)
    }

    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        // Values are in pixels for the default display.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        Timber.logMessage("TimberOut", "screenHeight  " + screenHeight)
        Timber.logMessage("sescreenWidth", screenWidth.toString() + "")

    }

    private fun getUserLocationStatusPreferences() {

        // The stored-location path needs both keys present. Otherwise the permission check below
        // runs and may prompt the user.
        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null) {

            Handler(Looper.getMainLooper()).post(Runnable {
                val runnable: Runnable = Runnable {
                    // S_V2 is API 32, so this branch runs on API 33 and above. Older versions only
                    // log whether notifications are enabled.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        requestForPushNotification()
                    } else {
                        Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabled().toString())
                    }
                }

                Handler().postDelayed(runnable,  200)
            })

            Timber.logMessage("TimberOut", "USER_LOCATION not null")
            // Fine and coarse permission plus canGetLocation must all hold. Any failure clears the
            // stored location through locationSavedFalse.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
                    ) === PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) === PackageManager.PERMISSION_GRANTED) {
                    if (config.canGetLocation(this)) {
                        mLocationPermissionsGranted = true
                        Timber.logMessage("TimberOut", "getLocationPermission: called granted")

                        // The non-null checks above cover these two reads.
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
                // The notification step is only scheduled when both permissions are already
                // granted, not after a permission request.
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
                // Both permissions are requested together under request code 1234. The answer
                // arrives asynchronously, so no location is saved on this path.
                requestPermissions(
                        arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION), 1234
                )
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            requestPermissions(
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION), 1234
            )
        }
    }

    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                // mFusedLocationProviderClient must be assigned before this runs, or the !!
                // throws.
                val location = mFusedLocationProviderClient!!.lastLocation
                // Binding the listener to this activity removes it when the activity stops, so it
                // never fires on a stopped screen.
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result
                        val latLng = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
                        Timber.logMessage("TimberOut", "latLng  $latLng")
                        // LatLng.toString() gives a string like "lat/lng: (48.1,11.5)". This text
                        // is what gets stored and parsed back below.
                        locationSavedTrue(latLng.toString())
                    } else {
                        locationSavedFalse()
                    }
                }
            }
        } catch (e: SecurityException) {

        }

    }

    private fun locationSavedTrue(latLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        // The parsed result must hold latitude at index 0 and longitude at index 1.
        val latLn = HelperDate().userLocationReturn(latLng)
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = latLn!![0].toDouble()
        GlobalApplication.userLongitude = latLn[1].toDouble()
    }

    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        // The key is kept as an empty string rather than removed. The coordinates reset to 0.0, so
        // readers must check userLocationFlag before using them.
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0

    }

    private val weatherCurrentResponseReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only sets the global flag; the receiver does no other work.
            GlobalApplication.hwLoadingFrontCard = true
        }
    }

    companion object {

    }
}
