/*
 * Shows one club entry from a VereinsItemsEntity as an azure marker on a Google map, and offers
 * dialing its phone number, composing an email and adding it as a contact. initMap asks the map
 * fragment for the map, and onMapReady stores it in mMap. The map-type callbacks and moveCamera
 * use mMap, so they rely on onMapReady having run first. mapExistenceFlag decides both whether the
 * map is loaded and whether mapViewHeight sizes its container or collapses it. The user's location
 * is kept in two places, SharedPreference and GlobalApplication, and locationSavedTrue and
 * locationSavedFalse update both together.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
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
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ContactEntities
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Acts as the callback target for the map, the map-type dialog, the image slider and its pager, so
 * the fragments and views report back into this activity.
 */
class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    private lateinit var mapMainRelativeLayout: RelativeLayout

    // For Map

    private lateinit var scrollView: LockableNestedScrollView


    /**
     * Only dereferenced with !!, so it must be assigned before stopLocationUpdates runs.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Stays null until onMapReady; every later use asserts it non-null.
     */
    private var mMap: GoogleMap? = null
    /**
     * Set to true only when both fine and coarse location are granted in getLocationPermission.
     */
    private var mLocationPermissionsGranted = false

    private var vereinsItem: VereinsItemsEntity? = null

    /**
     * Holds the same keys the map-type callbacks write: "STANDARD", "SATELLITE" or "GROUNDS".
     */
    private var selectedTypeMapView = "STANDARD"

    private val mainConfig = MainConfig()
    private val helper = HelperDate()

    private lateinit var sharedPreference: SharedPreference

    // Email Helper
    private val emailHelper = EmailComposer()
    // Contacts
    private var locationString = ""
    /**
     * These contact strings are passed positionally to addContactEntries and read by
     * callPhoneOnNumber and openEmailComposer.
     */
    private var telephoneString = ""
    private var emailString = ""
    private var webString = ""
    // whether the map is shown in the UI
    private var mapExistenceFlag: Boolean = true

    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each key is removed and then saved again, so the stored pair always reflects the latest
     * location. The helper must split myLatLng into at least two numeric parts, with latitude at
     * index 0 and longitude at index 1.
     */
    private fun locationSavedTrue(myLatLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")

        sharedPreference.save("USER_LOCATION", myLatLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true

        val lat: Double
        val lng: Double
        val userLocationString = helper.userLocationReturn(myLatLng)

        lat = userLocationString!![0].toDouble()
        lng = userLocationString[1].toDouble()
        GlobalApplication.userLatitude = lat
        GlobalApplication.userLongitude = lng
    }

    /**
     * Unlike locationSavedTrue, this keeps the keys and overwrites them with an empty location and
     * "false", and resets the global coordinates to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * The dismissal is posted 50 ms later on this thread's Handler rather than run at once. If no
     * fragment is tagged "dialog", nothing happens. A fragment found under that tag is assumed to
     * be a MapViewTypeCustomDialog.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        handler.postDelayed({
            val prev = supportFragmentManager
                .findFragmentByTag("dialog")
            if (prev != null) {
                val df = prev as MapViewTypeCustomDialog
                df.dismiss()
            }
        }, 50)
    }

    /**
     * When the map is shown, the height is applied three times on the UI thread: to the
     * container's current params, again through fresh MATCH_PARENT params of the same height, and
     * to the map fragment's own view. Scrolling is then enabled on the lockable scroll view.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
                val mapParams = mapFragment?.view!!.layoutParams
                mapParams.height = helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                mapFragment.view!!.layoutParams = mapParams
                scrollView.setScrollingEnabled(true)
            }
        } else {
            // no map: collapse and hide its container
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The camera first jumps to the configured default position. moveCamera then re-centres it on
     * the club at detailsScreenPinZoom, so the club's location is the one the user sees.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")

        mMap = googleMap
        googleMap.clear()

        val latInCall = mainConfig.defaultLatitude
        val lngInCall = mainConfig.defaultLongitude
        val latLngInCall = LatLng(latInCall, lngInCall)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngInCall, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // Adds 100 pixels of bottom padding, which shifts map controls and the camera centre up by
        // that amount.
        mMap!!.setPadding(0, 0, 0, 100);
        val latitude = vereinsItem!!.lat.toDouble()
        val longitude = vereinsItem!!.lng.toDouble()


        val latLng = LatLng(latitude, longitude)
        // The snippet joins plz and ort with a space, for example plz 12345 and ort "Musterstadt"
        // give "12345 Musterstadt"; the street becomes the title.
        val markerOption = MarkerOptions().position(latLng).title(vereinsItem!!.strasse).snippet("" + vereinsItem!!.plz + " " + vereinsItem!!.ort).icon(
            BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_AZURE))

        mMap!!.addMarker(markerOption)

        moveCamera(latLng, MainConfig().detailsScreenPinZoom)

        // With this adapter, marker info windows are drawn by CustomMarkerInfoWindow instead of
        // the default bubble.
        val markerInfoWindow =
            CustomMarkerInfoWindow(this@VereinsSingleItemDetailsActivity)
        mMap!!.setInfoWindowAdapter(markerInfoWindow)


    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Each map-type callback records its key, sets the matching map type and closes the dialog.
     * "SATELLITE" maps to MAP_TYPE_HYBRID, which shows satellite imagery with labels, and
     * "GROUNDS" maps to MAP_TYPE_TERRAIN.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = "STANDARD"
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * getMapAsync leads to onMapReady. Nothing is loaded when the map is hidden or the fragment is
     * not found.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag) { // means map is available
            val mapFrag = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
            mapFrag?.getMapAsync(this)
        }

    }

    /**
     * Both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION must be granted before getMyLocation
     * runs. If either is missing, the custom location dialog is shown instead.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                this.getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }

    }

    /**
     * The arguments are positional: the contact strings come first, then the club's bezeichnung,
     * strasse, ort and plz.
     */
    private fun addContactEntries() {
        val contactEntriesObj = ContactEntities()
        contactEntriesObj.addContactEntries(
            this,
            telephoneString,
            emailString,
            webString,
            locationString,
            vereinsItem!!.bezeichnung,
            vereinsItem!!.strasse,
            vereinsItem!!.ort,
            vereinsItem!!.plz,
                            )
    }

    private fun callPhoneOnNumber() {
        var str = ""
        // Any letter anywhere in the string routes to the splitting branch; purely numeric strings
        // are dialed unchanged.
        val atLeastOneAlpha = telephoneString.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")
        if (atLeastOneAlpha) {
            // strip letter prefixes such as "Tel:" and dial the first number
            val array = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            str = array[0]
            for (string in array) {
                Timber.logMessage("str", "str  $string")
            }
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // confirm the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        } else {

            str = telephoneString
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        }


    }

    /**
     * Hands emailString to EmailComposer, which opens it through emailOpenInDefault.
     */
    private fun openEmailComposer() {
        Timber.logMessage("TimberOut", "emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)
    }

}
