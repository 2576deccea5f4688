/*
 * Shows the detail screen for one gastronomy entry: a map pinned at the entry's coordinates,
 * buttons sized by weight for phone, email and web, and saving the entry to the device contacts.
 * initMap asks for the map asynchronously, and onMapReady then reads gastronomieItem, so the item
 * must be set before the map finishes loading. The contact strings are shared state used by the
 * dial, email and contact-saving actions. Location and contacts permissions are checked up front,
 * and onResume checks them again once when the user comes back with a flag set, so a grant made
 * outside the app still takes effect.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ContactEntities
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

/**
 * This activity is the callback passed to getMapAsync and also listens for the map-type dialog and
 * for image slider clicks and page changes.
 */
class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    companion object

    private val mainConfig = MainConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    private val config = AppConfig()

    /**
     * Set to true only after both fine and coarse location are found granted, either in
     * getLocationPermission or in onResume.
     */
    private var mLocationPermissionsGranted = false
    /**
     * When false, initMap skips loading the map and mapViewHeight collapses the map container
     * instead of sizing it.
     */
    private var mapExistenceFlag = true // DEFAULT IS TRUE

    /**
     * Stays null until onMapReady runs; moveCamera uses !! on it, so calling it earlier throws.
     */
    private var mMap: GoogleMap? = null

    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout

    /**
     * onMapReady and addContactEntries both use !! on this, so it must be assigned before either
     * runs.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null

    /**
     * These start empty and are read by callPhoneOnNumber, openEmailComposer and
     * addContactEntries.
     */
    private var locationString = ""
    private var telephoneString = ""
    private var emailString = ""
    private var webString = ""

    /**
     * Each flag is checked and cleared in onResume, so the permission re-check happens once per
     * return to the screen.
     */
    private var goToSettingsFlag = false
    private var goToSettingsFlagForContact = false

    /**
     * The visible branch is posted to the UI thread and sizes both the container and the map
     * fragment's own view to mainConfig.mapViewHeight dp converted to pixels. The hidden branch
     * runs on the calling thread.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()

                // This replaces the container's params with new ones that have MATCH_PARENT width
                // and the same pixel height.
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                // The !! throws if the fragment is not in the manager or its view has not been
                // created yet.
                val mapMainFrameLayout = supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                val layoutParams = mapMainFrameLayout?.view!!.layoutParams
                layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainFrameLayout.view!!.layoutParams = layoutParams
                scrollView.isScrollingEnabled = true
            }
        } else {

            // With zero height and INVISIBLE, the map area takes up no vertical room.
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE

        }
    }

    /**
     * This only asks for the map; the markers and camera are set later, when onMapReady is called
     * back.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag){
            val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /**
     * The camera first goes to the configured default position, then to the entry's pin at
     * detailsScreenPinZoom, so the pin is what the user sees.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear()
        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // The map leaves out 100 pixels at the bottom when it centres the camera and places its
        // controls.
        mMap!!.setPadding(0,0,0, 100)
        val defaultPinLocation = LatLng(gastronomieItem!!.lat.toDouble(),gastronomieItem!!.lng.toDouble())
        mMap!!.addMarker(MarkerOptions()
                .position(defaultPinLocation)
                .title(gastronomieItem!!.strasse)
                .snippet(gastronomieItem!!.plz + " " + gastronomieItem!!.ort)
                .icon(BitmapDescriptorFactory.defaultMarker(210F)))
        moveCamera(defaultPinLocation, MainConfig().detailsScreenPinZoom)
        // The adapter is set after the marker, and the map uses it whenever a marker's info window
        // is shown.
        val customInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customInfoWindow)
    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Both fine and coarse location must be granted; if either is missing,
     * showCustomDialogForLocation is called instead of getMyLocation.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            }else{
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * This passes the four contact strings plus the entry's name, street, town and postal code.
     */
    private fun addContactEntries(){
        val contactItemAdd = ContactEntities()
        contactItemAdd.addContactEntries(this,
                telephoneString, emailString, webString, locationString,
                gastronomieItem!!.bezeichnung, gastronomieItem!!.strasse, gastronomieItem!!.ort,
                gastronomieItem!!.plz)
    }

    /**
     * Any letter in the number makes it go to the split path below; otherwise the whole string is
     * dialled unchanged.
     */
    private fun callPhoneOnNumber(){
        val atLeastOneAlpha = telephoneString.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")

        if (atLeastOneAlpha){
            // Letters and colons act as separators; only the first segment is dialled
            val list = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            // Example: "0123 456 Fax: 0123 789" splits on "Fax: " into ["0123 456 ", "0123 789"],
            // and "0123 456 " is dialled. A leading label such as "Tel: 0123" gives an empty first
            // segment, so the Uri is just "tel:".
            val str = list[0]

            for (s in list){
                Timber.logMessage("str", "str  $s")
            }

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is checked here.
            val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str"))
            startActivity(intentCall)
        }else{

            val intentCall2 = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString"))
            startActivity(intentCall2)

        }

    }

    private fun openEmailComposer(){

        Timber.logMessage("TimberOut", "emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)

    }

    /**
     * Each button gets width 0 and a height of 50 dp, so the LinearLayout splits the width by
     * weight alone. For example, weights 1, 1, 0 give phone and email half each and web nothing.
     * The arguments map in order to phone, email and web.
     */
    private fun buttonsWeightInLayout(buttonFirst: Float, buttonSecond: Float, buttonThird: Float){

        // The weight of 1f given here is overwritten on the next line by the argument.
        var emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonFirst
        phoneBtnLinearLayout.layoutParams = emailBtnLayout

        emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonSecond
        emailBtnLinearLayout.layoutParams = emailBtnLayout

        emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonThird
        webBtnLinearLayout.layoutParams = emailBtnLayout

    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS are needed before the entry is saved; otherwise a
     * yes/no dialog is shown first.
     */
    private fun getContactsPermission() {
        if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
        }else{
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")
            val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertContactServicesTitle,
                    mainConfig.alertContactServicesMessage,
                    mainConfig.contactServicesActionTitleOne,
                    mainConfig.contactServicesActionTitleTwo,
                    2)

            // If show throws, the exception is caught and logged so the screen stays open.
            try {
                customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
            }catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }

            // The listener is attached right after show; the dialog is added through a fragment
            // transaction that runs later, so the listener is in place before the user can tap.
            customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked" )

                    // Yes asks for both contacts permissions together with request code 573; No
                    // only logs.
                    ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity,
                            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                            573)
                }

                override fun onNoClicked() {

                    Timber.logMessage("TimberOut", "onNoClicked" )
                }
            })


        }
    }

    /**
     * Three independent checks run here, each clearing its own flag before acting, so each runs at
     * most once per trigger.
     */
    override fun onResume() {
        super.onResume()

        Timber.logMessage("TimberOut", "onResume, gastronomie")

        // The !! throws if the global flag was never set. Clearing it first means the delayed
        // location fetch is scheduled only once.
        if (GlobalApplication.settingForLocationFlag!!) {

            Timber.logMessage("GlobalApplication()", " ${GlobalApplication.settingForLocationFlag}")
            GlobalApplication.settingForLocationFlag = false

            if (config.canGetLocation(this)) {
                // Handler() binds to the main looper because onResume runs there; getMyLocation
                // runs 900 ms later, and only if config.canGetLocation allows it.
                Handler().postDelayed({
                    getMyLocation()
                }, 900)
            }
        }

        // This repeats the fine-then-coarse check from getLocationPermission. If a permission is
        // still missing it calls locationSavedFalse and does not show the dialog again.
        if (goToSettingsFlag){
            goToSettingsFlag = false

            if (ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                }else{
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        // If both contacts permissions are now granted, the entry is saved at once; otherwise this
        // only logs and does not ask again.
        if (goToSettingsFlagForContact){

            goToSettingsFlagForContact = false

            if (ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            {
                    addContactEntries()
            } else {

                Timber.logMessage("TimberOut", "nop permission")

            }

        }


    }

}
