/*
 * Drives a screen's runtime permission flows for location and contacts, sizes its three contact
 * buttons, and shows fallback dialogs when no email or browser app can handle an action. A
 * permission check leads to a custom yes/no dialog, then to requestPermissions with code 1234 for
 * location or 573 for contacts. onRequestPermissionsResult either proceeds with getMyLocation or
 * addContactEntries, or, if a permission looks permanently denied, shows a snackbar that opens the
 * app's settings page. The snackbar action sets goToSettingsFlag or goToSettingsFlagForContact,
 * and onResume reads and clears that flag to recheck permissions once the user comes back. The
 * error dialogs depend on noEmailString, noBrowserString and urlIn being set before they are
 * shown.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter

/**
 * Acts as the map, map-type dialog, slider-click and page-change listener all at once, so those
 * callbacks arrive on this activity rather than on separate objects.
 */
class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    /**
     * Supplies every dialog and snackbar title, message, button label and the snackbar's line
     * limit.
     */
    private val mainConfig : MainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Used only to turn dp values into pixels for the button heights.
     */
    private val helper = HelperDate()

    /**
     * Reset to false at the start of every location permission result and set to true only when
     * the first result entry is granted or a return from settings finds both location permissions
     * granted.
     */
    private var mLocationPermissionsGranted = false

    /**
     * Armed only by the snackbar's settings action and cleared in onResume, so the location
     * recheck runs once per trip to the settings page.
     */
    private var goToSettingsFlag = false
    /**
     * The contacts counterpart of goToSettingsFlag, armed and cleared in the same way.
     */
    private var goToSettingsFlagForContact = false

    private var mContactPermissionsGranted = false

    /**
     * Anchor view for the snackbar; it must be initialised before snackBarShow runs or the
     * lateinit access throws.
     */
    private lateinit var mainTopCoordinatorLayout : CoordinatorLayout

    /**
     * These three must be initialised before buttonsWeightInLayout is called.
     */
    private lateinit var phoneBtnLinearLayout : LinearLayout
    private lateinit var emailBtnLinearLayout : LinearLayout
    private lateinit var webBtnLinearLayout : LinearLayout

    /**
     * Compared with "noEmailApp" when the email dialog's yes button is pressed, then emptied.
     */
    private var noEmailString = ""
    /**
     * Compared with "noBrowserApp" when the browser dialog's yes button is pressed; it gates
     * reopening urlIn.
     */
    private var noBrowserString = ""

    /**
     * Address opened with ACTION_VIEW from the browser dialog, so it has to be set before that
     * dialog appears.
     */
    private var urlIn = ""


    /**
     * Each button gets width 0 and a 50dp height, so the parent LinearLayout splits the row by
     * weight alone; the 1f passed to the constructor is replaced by the argument. For example,
     * weights 1, 1 and 0 give phone and email half the width each and hide web. Each view gets its
     * own params object so the weights stay independent.
     */
    private fun buttonsWeightInLayout(buttonFirst : Float, buttonSecond : Float, buttonThird : Float) {
        val params1 = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        params1.weight = buttonFirst
        phoneBtnLinearLayout.layoutParams = params1

        val params21 = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        params21.weight = buttonSecond
        emailBtnLinearLayout.layoutParams = params21

        val params22 = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        params22.weight = buttonThird
        webBtnLinearLayout.layoutParams = params22
    }

    // contacts permission check and alert dialog
    private fun getContactsPermission() {
        // Contact entries are added only when both READ_CONTACTS and WRITE_CONTACTS are granted;
        // if either is missing, the explanation dialog is shown.
        if (ContextCompat.checkSelfPermission(
                applicationContext
                , Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                applicationContext
                , Manifest.permission.WRITE_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // already granted
            addContactEntries()
        }
        else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")

            val alertContactServ = CustomAlertDialogFragment.newInstance(
                mainConfig.alertContactServicesTitle,
                mainConfig.alertContactServicesMessage,
                mainConfig.contactServicesActionTitleOne,
                mainConfig.contactServicesActionTitleTwo,
                2
            )
            // If show throws, the exception is only logged and the listener below is still
            // attached to the dialog.
            try{
                alertContactServ.show(supportFragmentManager, "yesNoAlert")
            }
            catch (ex : Exception) {
                ex.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }

            // The listener is attached after show, which works because a click can only happen
            // later on the main thread.
            alertContactServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    val permissionsToRequestContacts = arrayOf(
                        Manifest.permission.READ_CONTACTS
                        , Manifest.permission.WRITE_CONTACTS
                    )
                    // Code 573 is the value onRequestPermissionsResult matches to route the answer
                    // to the contacts branch.
                    ActivityCompat.requestPermissions(
                        this@VereinsSingleItemDetailsActivity
                        , permissionsToRequestContacts
                        , 573
                    )
                }

                override fun onNoClicked() {
                    Timber.logMessage("TimberOut", "onNoClicked")
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, vereins")

        // The flag must be non-null by the time onResume runs, or the !! throws. It is cleared
        // before the location check, so getMyLocation is attempted once per setting of the flag.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }

        // Runs only after the user left through the snackbar's location action. Fine location is
        // checked first, then coarse, and only both together count as granted; anything less calls
        // locationSavedFalse.
        if (goToSettingsFlag){
            goToSettingsFlag = false
            if(ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ){
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")

                if(ContextCompat.checkSelfPermission(
                        applicationContext
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ){
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")

                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else{
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")

                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        // After a trip to settings for contacts, both contact permissions must now be granted
        // before addContactEntries runs; otherwise the result is only logged.
        if (goToSettingsFlagForContact){
            goToSettingsFlagForContact = false

            if (ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addContactEntries()
            }
            else {
                Timber.logMessage("TimberOut", "nop permission")
            }
        }
    }

    // call this function after requesting runtime permission for contact, locations
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")

        // Request codes match those passed to requestPermissions: 1234 from the location dialog
        // and 573 from the contacts dialog.
        when (requestCode) {
            1234 -> {
                mLocationPermissionsGranted = false
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                    // Only the first entry decides the outcome, and that is ACCESS_FINE_LOCATION,
                    // the first permission requested. So fine denied with coarse granted still
                    // takes the denied branch.
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                            Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else{
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")

                        if(!mLocationPermissionsGranted){
                            var somePermissionsForeverDenied = false

                            // Each permission is sorted into one of three cases. If a rationale
                            // should be shown, it was denied but can be asked again. If no
                            // rationale is due and it is not granted, it is treated as never ask
                            // again. Otherwise it is granted. For example, fine denied with "don't
                            // ask again" gives rationale false and not granted, which sets the
                            // flag.
                            for(perm in permissions){
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                                    Timber.logMessage("TimberOut", "denied  $perm")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut", "allowed  $perm")
                                    } else {
                                        Timber.logMessage("TimberOut", "set to never ask again  $perm")
                                        //do something here like disabling the functionality that needs this permission
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }

                            if(somePermissionsForeverDenied){
                                // show snackbar with button and go to settings
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")

                                // Passing true for location arms goToSettingsFlag when the action
                                // is tapped, so onResume rechecks location on return.
                                snackBarShow(true, false)
                            }
                        }
                    }
                }
            }
            573 -> {
                Timber.logMessage("TimberOut", "PERMISSIONS_REQUEST_WRITE_CONTACT")
                // If request is cancelled, the result arrays are empty.
                mContactPermissionsGranted = false
                // The same logic as the location branch, except that a denial does not call
                // locationSavedFalse; only the first result, READ_CONTACTS, decides whether
                // addContactEntries runs.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true

                        addContactEntries()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false

                        var somePermissionsForeverDenied = false

                        // The same three-way sorting as in the location branch, used only to
                        // decide whether the settings snackbar is needed.
                        for(perm in permissions){
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                                Timber.logMessage("TimberOut", "denied  $perm")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                                    Timber.logMessage("TimberOut", "allowed  $perm")
                                } else {
                                    Timber.logMessage("TimberOut", "set to never ask again  $perm")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }

                        if(somePermissionsForeverDenied){
                            // show snackbar with button and go to settings
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")

                            // Arms only the contacts flag, so on return onResume rechecks the
                            // contacts permissions and not location.
                            snackBarShow(false, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The flags are written inside the action, not when the snackbar appears, so a snackbar that
     * times out untapped never triggers a recheck in onResume. Both flags are always assigned, so
     * a later tap overwrites the pending state of the earlier one.
     */
    private fun snackBarShow(goSettingsForLocation : Boolean, goSettingsForContacts : Boolean){
        val context = this
        val snackBar = Snackbar.make(
            mainTopCoordinatorLayout, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG
        ).setAction(mainConfig.snackbarContactBtnTitle, View.OnClickListener {
            context.goToSettingsFlagForContact = goSettingsForContacts
            context.goToSettingsFlag = goSettingsForLocation
            val intent = Intent(Intent.ACTION_VIEW)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The "package:" URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's own
            // details page, where the user can change its permissions.
            intent.data = Uri.parse("package:" + context.packageName)
            // Assigning flags replaces any earlier flags; NEW_TASK with EXCLUDE_FROM_RECENTS opens
            // settings in its own task, kept out of the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            context.startActivity(intent)
        })

        val snackBarView = snackBar.view
        // The message text view is looked up by the Material library id so its line limit can be
        // raised to the configured value, letting longer messages show in full.
        val snackBarTextView =
            snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        snackBarTextView.maxLines =
            mainConfig.maxLinesSnackBar
        snackBar.setCallback(object : Snackbar.Callback() {})
        snackBar.show()
    }

    /**
     * Offers location access; only the yes button actually requests both location permissions,
     * under code 1234, and no leaves permissions unchanged with nothing more than a log line.
     */
    private fun showCustomDialogForLocation() {
        val alertLocationServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

        try{
            alertLocationServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertLocationServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val permissionsToRequest = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                )
                ActivityCompat.requestPermissions(
                    this@VereinsSingleItemDetailsActivity
                    , permissionsToRequest
                    , 1234
                )
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Unlike the other dialogs, this one passes 1 as the last argument. Yes only clears
     * noEmailString when it holds "noEmailApp" and starts nothing.
     */
    private fun showNoEmailAppErrorDialog(){
        val alertEmailServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertEmailServicesTitle,
            mainConfig.alertEmailServicesMessage,
            mainConfig.emailServicesActionTitleOne,
            mainConfig.emailServicesActionTitleTwo,
            1
        )

        try{
            alertEmailServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertEmailServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (noEmailString == "noEmailApp"){
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }


    /**
     * Yes retries opening urlIn with a plain VIEW intent, but only while noBrowserString is
     * "noBrowserApp", and then clears it so a second tap does nothing.
     */
    private fun showNoBrowserAppErrorDialog() {
        val alertBrowserServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertBrowserServicesTitle,
            mainConfig.alertBrowserServicesMessage,
            mainConfig.browserServicesActionTitleOne,
            mainConfig.browserServicesActionTitleTwo,
            2
        )

        try{
            alertBrowserServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertBrowserServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (noBrowserString == "noBrowserApp"){
                    // startActivity here is not guarded, so with no app able to view the URI it
                    // throws ActivityNotFoundException.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                    noBrowserString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Removes both NotificationCenter observers and stops location updates when the activity is
     * destroyed; super.onDestroy runs before this cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "vereins onDestroy")
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()
    }

    /**
     * Required by ViewPagerEx.OnPageChangeListener; scroll progress needs no handling here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    companion object
}
