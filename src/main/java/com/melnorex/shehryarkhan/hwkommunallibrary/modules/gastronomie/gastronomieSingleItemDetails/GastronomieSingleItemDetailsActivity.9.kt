/*
 * Handles what happens after the user is asked for contact or location permission on a gastronomy
 * detail screen, plus the dialogs and snackbar around those requests. For location,
 * showCustomDialogForLocation asks first, and on yes requests the permissions with code 1234.
 * onRequestPermissionsResult then either continues on a grant or, when a permission can no longer
 * be prompted for, offers a snackbar that opens the app's system settings. The no-email and
 * no-browser dialogs read the shared marker fields and urlIn, so those must be set before the user
 * taps yes. onDestroy removes the notification observers and stops location updates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter

/**
 * The activity itself is the map callback, the map-type dialog listener, the slider click listener
 * and the pager listener, so these events arrive as methods on this class.
 */
class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Set only inside the snackbar action, just before the settings page opens. They record
     * whether that trip to settings was for location or for contacts.
     */
    private var goToSettingsFlag = false
    private var goToSettingsFlagForContact = false

    /**
     * Both flags are cleared at the start of each matching permission result and set true only
     * when the first grant result is PERMISSION_GRANTED.
     */
    private var mLocationPermissionsGranted = false
    private var mContactPermissionsGranted = false

    /**
     * lateinit, and snackBarShow reads it, so it must be assigned before any permission result can
     * lead to a snackbar.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    /**
     * Supplies every user-facing title, message and button text used here, plus the snackbar's
     * line limit.
     */
    private val mainConfig: MainConfig = MainConfig()

    /**
     * Marker strings. The dialogs act only when noEmailString equals "noEmailApp" or
     * noBrowserString equals "noBrowserApp", and they reset the marker to empty afterwards. urlIn
     * is the address opened when the browser dialog is confirmed.
     */
    private var noEmailString = ""
    private var noBrowserString = ""
    private var urlIn = ""

    /**
     * The request code picks the branch, and any other code is ignored. An empty grantResults
     * array, which means the request was interrupted, leaves the matching flag false and does
     * nothing else.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")

        when(requestCode){

            // contact write permission request
            573 ->{
                Timber.logMessage("TimberOut","PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted = false
                if (grantResults.isNotEmpty()){
                    // Only the first entry decides the outcome, even when several permissions were
                    // requested together.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true
                        addContactEntries()
                    }else{
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false
                        // For each denied permission, a true rationale result means it was a plain
                        // denial that can be asked again. A false rationale combined with a
                        // missing grant means the system will not prompt again, so only the
                        // settings screen can change it. Example: the user picks "don't ask again"
                        // on a request. Rationale is false and the check is not granted, so the
                        // flag becomes true and the snackbar appears.
                        var somePermissionsForeverDenied = false
                        for (per in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this@GastronomieSingleItemDetailsActivity,
                                        per)) {
                                Timber.logMessage("TimberOut","denied  "+per)
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, per)
                                    == PackageManager.PERMISSION_GRANTED) {
                                    Timber.logMessage("TimberOut","allowed  $per")
                                } else {
                                    Timber.logMessage("TimberOut","set to never ask again  $per")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut","somePermissionsForeverDenied")
                            // Only the contacts flag is passed as true, so a trip to settings from
                            // here is recorded as being for contacts.
                            snackBarShow(goSettingsForLocation = false,goSettingsForContacts = true)

                        }
                    }
                }
            }

            // location permission request
            1234 ->{
                // Same decision structure as the contacts branch. This code matches the request
                // sent from showCustomDialogForLocation.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()){
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    }else{
                        // locationSavedFalse runs here and again for each denied permission in the
                        // loop, so one result can call it several times.
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission faffiled")
                        // The flag was cleared just above, so this block runs on every denial in
                        // this branch.
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            for (per in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this@GastronomieSingleItemDetailsActivity,
                                        per)) {
                                    Timber.logMessage("TimberOut","denied  "+per)
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, per)
                                        == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut","allowed  $per")
                                    } else {
                                        Timber.logMessage("TimberOut","set to never ask again  $per")
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut","somePermissionsForeverDenied")
                                // Marks the settings trip as being for location.
                                snackBarShow(goSettingsForLocation = true,goSettingsForContacts = false)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Callers always pass exactly one of the two booleans as true. Tapping the action stores them
     * in the settings flags and opens this app's details page in system settings.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean,goSettingsForContacts: Boolean){

        val snackbar = Snackbar.make(mainTopCoordinatorLayout, mainConfig.getSnackbarContactMessage(), Snackbar.LENGTH_LONG)
            .setAction(mainConfig.getSnackbarContactBtnTitle()) {
                goToSettingsFlagForContact = goSettingsForContacts
                goToSettingsFlag = goSettingsForLocation
                val intent = Intent(Intent.ACTION_VIEW)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI names this app to the application details settings screen.
                intent.data = Uri.parse("package:" + packageName)
                // NEW_TASK opens settings in its own task, and EXCLUDE_FROM_RECENTS keeps that
                // task out of the recent apps list.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }
        val snackbarView = snackbar.view
        // Raises the snackbar text's line limit to the configured value so that long messages are
        // not cut off.
        val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = mainConfig.getMaxLinesSnackBar()

        snackbar.setCallback(object : Snackbar.Callback() {})
        snackbar.show()

    }

    /**
     * Asks the user before the system prompt appears. A failure in show is caught and logged
     * rather than crashing the activity.
     */
    private fun showCustomDialogForLocation(){
        val yesNoDialog = CustomAlertDialogFragment.newInstance(mainConfig.getAlertLocationServicesTitle(),mainConfig.getAlertLocationServicesMessage(), mainConfig.getLocationServicesActionTitleOne(),mainConfig.getLocationServicesActionTitleTwo(),2)
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        yesNoDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                // Fine and coarse location are requested together, and the answer comes back
                // through onRequestPermissionsResult under code 1234.
                val permissions = arrayOf<String>(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity, permissions, 1234)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * On yes, this only clears the no-email marker when it is set. No other action follows.
     */
    private fun showNoEmailAppErrorDialog(){
        val yesNoDialogForEmailError = CustomAlertDialogFragment.newInstance(mainConfig.getAlertEmailServicesTitle(),mainConfig.getAlertEmailServicesMessage(), mainConfig.getEmailServicesActionTitleOne(),mainConfig.getEmailServicesActionTitleTwo(),2)
        try {
            yesNoDialogForEmailError.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogForEmailError.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                if (noEmailString == "noEmailApp"){
                    noEmailString = ""
                }
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * On yes, when the no-browser marker is set, this opens urlIn with a plain ACTION_VIEW intent
     * in a new task, then clears the marker so a later yes does not open it again.
     */
    private fun showNoBrowserAppErrorDialog(){
        val yesNoDialogForEmailError = CustomAlertDialogFragment.newInstance(mainConfig.getAlertBrowserServicesTitle(),mainConfig.getAlertBrowserServicesMessage(), mainConfig.getBrowserServicesActionTitleOne(),mainConfig.getBrowserServicesActionTitleTwo(),2)
        try {
            yesNoDialogForEmailError.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogForEmailError.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                if (noBrowserString == "noBrowserApp"){
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                    noBrowserString = ""
                }
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * Removes both receivers from NotificationCenter, with this activity as owner, so they stop
     * being called after destruction. It then stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "gastronomie onDestroy")
        NotificationCenter.removeObserver(this,noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this,noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()
    }

    /**
     * Scroll progress of the image pager is not used here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    companion object

}
