/*
 * Runs the location and calendar permission flow on a calendar entry's detail screen, which also
 * receives map, dialog and image slider callbacks. When a permission is missing, a rationale
 * dialog appears first, and only its positive button sends the system request: code 1234 for the
 * two location permissions and code 123 for the two calendar permissions.
 * onRequestPermissionsResult then branches on that code. If a refusal is permanent, a snackbar
 * opens the app's settings page and sets goToSettingsFlag or goToSettingsFlagForCalendar; onResume
 * reads and clears these on return, re-checks the grants and resumes the interrupted action. A
 * location grant leads to getMyLocation, a calendar grant to addEventToDefaultCalendar.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

/**
 * Details screen of a calendar entry. Handles location and calendar permission
 * results, the location lookup after permission is granted, and the snackbars
 * that send the user to the app settings.
 */
class CalendarSingleItemDetailsActivity :
    BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {
    /**
     * Map used by moveCamera, which dereferences it with !!, so it must be assigned before any
     * location result arrives.
     */
    private var mMap: GoogleMap? = null
    /**
     * Set only by the location snackbar action just before the settings page opens; onResume
     * clears it and re-checks both location permissions, so that check runs once per trip to
     * settings.
     */
    private var goToSettingsFlag: Boolean = false
    /**
     * Anchor for both permission snackbars; it must be initialised before a permanent refusal
     * reaches the snackbar code, or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * True only after both location permissions have been confirmed, or after the first entry of a
     * 1234 result was granted; getDeviceLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Source of the last known location in getDeviceLocation, which dereferences it with !!, so it
     * has to be created before that method runs with permission granted.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Calendar counterpart of goToSettingsFlag: set by the calendar snackbar action, read and
     * cleared in onResume.
     */
    private var goToSettingsFlagForCalendar: Boolean = false
    /**
     * Written only in the 123 result branch: true when the first requested calendar permission was
     * granted, false otherwise.
     */
    private var mCalendarPermissionsGranted = false

    /**
     * Supplies every dialog and snackbar text, the snackbar line limit and the detail zoom level
     * used on this screen.
     */
    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    /**
     * These string fields are separate from the Double locals of the same names inside
     * getDeviceLocation, which shadow them there.
     */
    private var latitude: String = ""
    private var longitude: String = ""

    /**
     * Centres the map on the device's last known position at the configured detail zoom. The
     * lookup is asynchronous, and only a successful task with a non-null Location moves the
     * camera. An unsuccessful task or a null result, as happens when no fix is cached yet, shows
     * the inner location dialog instead. A SecurityException thrown by the lookup is caught and
     * ends the call with no further action.
     */
    private fun getDeviceLocation() {

        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                // Passing the activity as the first argument ties the listener to the activity's
                // lifecycle, so it is removed when the activity stops instead of firing into a
                // stopped screen.
                location.addOnCompleteListener(this@CalendarSingleItemDetailsActivity)
                { task: Task<Location?> ->
                    if (task.isSuccessful && task.result != null) {
                        // The condition above already checked task.result for null, so the !! here
                        // cannot throw.
                        val currentLocation: Location = task.result!!
                        val latitude: Double = currentLocation.latitude
                        val longitude: Double = currentLocation.longitude
                        // The zoom comes from a new MainConfig instance rather than the mainConfig
                        // field.
                        moveCamera(LatLng(latitude, longitude), MainConfig().detailsScreenPinZoom)
                    } else {
                        config.showCustomDialogForInnerLocation(this)
                        Timber.logMessage("toast reform", "nable to get current location")
                    }
                }
            }

        } catch (e: SecurityException) {
        }
    }

    /**
     * Jumps to latLng at the given zoom without animation; throws NullPointerException if mMap has
     * not been assigned yet.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))

    }

    /**
     * Adds the event right away only when both READ_CALENDAR and WRITE_CALENDAR are held. If
     * either is missing, a yes/no dialog comes first. Yes requests both permissions together under
     * code 123, so the answer returns to onRequestPermissionsResult; No only logs. The two
     * branches build the same dialog: one when read access is missing, the other when read is
     * granted but write is not.
     */
    private fun getCalendarPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                val dialog = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertEventServicesTitle,
                    mainConfig.alertEventServicesMessage,
                    mainConfig.eventServicesActionTitleOne,
                    mainConfig.eventServicesActionTitleTwo,
                    2
                )
                // A failed show, for example after the fragment manager has saved its state, is
                // logged and the listener below is still attached.
                try {
                    dialog.show(supportFragmentManager, "yesNoAlert")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", "$Unit")
                }
                dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                    override fun onYesClicked() {
                        Timber.logMessage("TimberOut", "onYesClicked")
                        // Both permissions are requested in this order, so in the 123 result
                        // grantResults[0] belongs to READ_CALENDAR.
                        ActivityCompat.requestPermissions(
                            this@CalendarSingleItemDetailsActivity,
                            arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                            ),
                            123
                        )

                    }

                    // Declining leaves the permissions untouched and the event not added; no retry
                    // is scheduled.
                    override fun onNoClicked() {
                        //denied
                        Timber.logMessage("TimberOut", "onNoClicked")
                    }
                })
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")
            val dialog = CustomAlertDialogFragment.newInstance(
                mainConfig.alertEventServicesTitle,
                mainConfig.alertEventServicesMessage,
                mainConfig.eventServicesActionTitleOne,
                mainConfig.eventServicesActionTitleTwo,
                2
            )
            try {
                dialog.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", "$Unit")
            }
            dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    ActivityCompat.requestPermissions(
                        this@CalendarSingleItemDetailsActivity,
                        arrayOf(
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                        ),
                        123
                    )

                }

                override fun onNoClicked() {
                    //denied
                    Timber.logMessage("TimberOut", "onNoClicked")
                }
            })
        }

    }

    /**
     * Asks for location only by way of a dialog. When both ACCESS_FINE_LOCATION and
     * ACCESS_COARSE_LOCATION are held, it marks permission as granted and calls getMyLocation.
     * Otherwise it shows the location services dialog, and onOkClicked, the activity's
     * GeneralDialogFragment listener callback, then sends the 1234 request. Either missing
     * permission, fine or coarse, leads to the same dialog.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                // The flag is set before getMyLocation runs, so it already matches the two checks
                // that just passed.
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                val dialog = GeneralDialogFragment.newInstance(
                    mainConfig.alertLocationServicesTitle,
                    mainConfig.alertLocationServicesMessage,
                    mainConfig.locationServicesActionTitleOne,
                    mainConfig.locationServicesActionTitleTwo
                )
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", "$Unit")
                }
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            val dialog = GeneralDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo
            )
            // If show fails, the error is only logged and no request is made, because onOkClicked
            // can then never fire.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", "$Unit")
            }
        }
    }

    /**
     * Handles three independent returns to this screen, one after the other. Each block clears its
     * own flag before acting, so a later resume without another settings visit does not repeat the
     * check.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, CalendarSingleItemDetailsActivity")

        // settingForLocationFlag is shared through GlobalApplication and dereferenced with !!, so
        // it must be non-null whenever this screen resumes. It is reset before
        // config.canGetLocation is consulted, so getMyLocation runs at most once per set flag.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage(
                "GlobalApplication()", " ${GlobalApplication.settingForLocationFlag!!}"
            )
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " ${GlobalApplication.settingForLocationFlag}")
                getMyLocation()
            }
        }

        // Back from the settings page after a location refusal: with both permissions now granted
        // it resumes getMyLocation; if fine or coarse is still missing it calls
        // locationSavedFalse.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }

            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        // Both calendar permissions must be held to add the event. Otherwise the return is only
        // logged and no dialog is shown again.
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()
            } else {
                Timber.logMessage("TimberOut", "nop permission")
            }
        }

    }

    /**
     * Requests fine and coarse location together under code 1234. grantResults[0] in the result
     * belongs to ACCESS_FINE_LOCATION.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            1234
        )
    }

    /**
     * Cancelling leaves mLocationPermissionsGranted unchanged and sends no request.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
    }

    /**
     * The slider page-change callback is required by ViewPagerEx.OnPageChangeListener but has no
     * effect here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Location updates are stopped after the superclass has handled destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }

    /**
     * Dispatches on the request code: 1234 for location, 123 for calendar; any other code only
     * reaches super and the log. Each branch decides on grantResults[0] alone, which is the first
     * permission in request order. An empty grantResults, which the platform delivers for an
     * interrupted request, leaves the branch's flag false and does nothing else.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            1234 -> {
                // The flag is reset first, so only an explicit grant in this result turns it back
                // on.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission granted"
                        )

                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        // On refusal the location is marked as not saved before each requested
                        // permission is classified below.
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission faffiled"
                        )
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied: Boolean = false

                            // Each permission is classified in turn. If a rationale is still
                            // allowed, it is a plain denial. No rationale but granted means that
                            // this permission alone was allowed, and getMyLocation is called. No
                            // rationale and not granted means "don't ask again", which triggers
                            // the snackbar. Example: fine refused with "don't ask again" and
                            // coarse granted calls locationSavedFalse, then getMyLocation, then
                            // shows the settings snackbar.
                            for (permission: String in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        this, permission
                                    )
                                ) {
                                    //denied
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(
                                            this,
                                            permission
                                        ) == PackageManager.PERMISSION_GRANTED
                                    ) {
                                        //allowed
                                        Timber.logMessage("TimberOut", "allowed  $permission")
                                        getMyLocation()
                                    } else {
                                        //set to never ask again
                                        Timber.logMessage(
                                            "TimberOut", "set to never ask again  $permission"
                                        )
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // The action sets goToSettingsFlag before leaving, so onResume
                                // re-checks location when the user comes back.
                                val snackbar: Snackbar = Snackbar.make(
                                    mainTopCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG
                                ).setAction(
                                    mainConfig.snackbarLocationBtnTitle, View.OnClickListener {
                                        goToSettingsFlag = true
                                        val intent: Intent =
                                            Intent(Intent.ACTION_VIEW)
                                        intent.action =
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // The package: URI selects this app's own details page
                                        // under the settings action.
                                        val uri = Uri.parse("package:$packageName")
                                        intent.data = uri
                                        // NEW_TASK opens settings in its own task, and
                                        // EXCLUDE_FROM_RECENTS keeps that task out of the recents
                                        // list.
                                        intent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                    }
                                )
                                // The message TextView is found by the Material snackbar_text id,
                                // so its line limit can be set to mainConfig.maxLinesSnackBar and
                                // a long message is not cut off.
                                val mView = snackbar.view
                                val mSnackbarActionButton: TextView =
                                    mView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                mSnackbarActionButton.maxLines = mainConfig.maxLinesSnackBar
                                // The dismiss and show callbacks are empty, so the snackbar's
                                // lifecycle triggers nothing.
                                snackbar.setCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(
                                        transientBottomBar: Snackbar?,
                                        event: Int
                                    ) {
                                    }

                                    override fun onShown(transientBottomBar: Snackbar?) {
                                    }
                                })
                                snackbar.show()

                                /*
                                now when the user returns after changing that permission then get its current
                                location
                                 */
                            }
                        }
                    }
                }
            }
            // Calendar results are classified the same way as location results, but only a "don't
            // ask again" outcome has an effect, the settings snackbar. Plain denials and partial
            // grants are only logged. Because grantResults[0] is READ_CALENDAR, READ granted with
            // WRITE refused still takes the granted path and calls addEventToDefaultCalendar.
            123 -> {
                mCalendarPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")

                        mCalendarPermissionsGranted = true
                        addEventToDefaultCalendar()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")

                        mCalendarPermissionsGranted = false
                        var somePermissionsForeverDenied: Boolean = false

                        // Unlike the location branch, a permission found granted here only logs
                        // and does not retry adding the event.
                        for (permission: String in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, permission
                                )
                            ) {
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
                                        "TimberOut", "set to never ask again  $permission"
                                    )
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                            val snackbar: Snackbar = Snackbar.make(
                                mainTopCoordinatorLayout,
                                mainConfig.snackbarCalendarMessage, Snackbar.LENGTH_LONG
                            ).setAction(
                                mainConfig.snackbarCalendarBtnTitle,
                                View.OnClickListener
                                {
                                    // goToSettingsFlagForCalendar makes onResume re-check both
                                    // calendar permissions and add the event on return.
                                    goToSettingsFlagForCalendar = true
                                    val intent: Intent =
                                        Intent(Intent.ACTION_VIEW)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri =
                                        Uri.parse("package:$packageName")
                                    intent.data = uri
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            )
                            val mView = snackbar.view
                            val mSnackbarActionButton: TextView =
                                mView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                            // The calendar snackbar text gets the same configured line limit as
                            // the location one.
                            mSnackbarActionButton.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(object : Snackbar.Callback() {
                                override fun onDismissed(
                                    transientBottomBar: Snackbar?,
                                    event: Int
                                ) {
                                }

                                override fun onShown(transientBottomBar: Snackbar?) {
                                }
                            })
                            snackbar.show()

                        }
                    }
                }
            }
        }
    }

    companion object
}
