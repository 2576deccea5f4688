/*
 * Shows the details of one GastronomieItemsEntity: a link row that opens webString in a Custom
 * Tab, an HTML block rendered in a WebView, and a Google map that frames the item together with
 * the user's position. Position comes from the fused provider's last known fix, or from live
 * updates when none exists, and feeds both the camera and the stored user location kept in
 * SharedPreference and GlobalApplication. The map-type dialog callbacks switch mMap's type and
 * record the choice in selectedTypeMapView. Map and location paths dereference mMap and
 * mFusedLocationProviderClient with !!, so both must be set before those paths run.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

    companion object

    private var gastronomieItem: GastronomieItemsEntity? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Gate for getMyLocation: while false, no location request is made at all.
     */
    private var mLocationPermissionsGranted: Boolean = false
    private var mMap: GoogleMap? = null

    private lateinit var sharedPreference: SharedPreference
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private var latitude: String = ""
    private var longitude: String = ""

    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var webTextTextView: TextView
    /**
     * Raw link text; the full value is what a tap opens, while only the scheme-stripped form is
     * displayed.
     */
    private var webString: String = ""

    private var webHtmlString: String = ""
    private lateinit var webViewRelativeLayout: RelativeLayout
    private var webView: WebView? = null

    /**
     * Fills the link row from webString, or collapses it to mainConfig.zeroFloat height and zero
     * padding when empty, so no blank gap remains.
     */
    private fun webTextContent() {
        if (webString.isNotEmpty()) {

            if (webString.contains("http://")) {
                webTextTextView.text = webString.replace("http://", "")
            }
            if (webString.contains("https://")) {
                webTextTextView.text = webString.replace("https://", "")
            }

            webTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            webTextLinearLayout.requestLayout()
        } else {
            webTextTextView.text = webString

            webTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            webTextLinearLayout.setPadding(0, 0, 0, 0)
            webTextLinearLayout.requestLayout()
        }

        textViewHighlight(webTextTextView)

        webTextTextView.setOnClickListener {

            Timber.logMessage("TimberOut", "webTextTextView tapped")

            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                // NEW_TASK with EXCLUDE_FROM_RECENTS opens the tab as its own task that stays out
                // of the recents list.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                // Any exception from building or launching the tab is caught and ignored, so a tap
                // never ends the activity.
                customTabsIntent.launchUrl(this, Uri.parse(webString))
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun webViewContentSettings() {

        Timber.logMessage("TimberOut", "webHtmlString $webHtmlString")
        // Precondition: webView must be non-null here, because CustomWebViewClient receives
        // webView!!.
        if (webHtmlString.isNotEmpty()) {
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Clients are attached before loadDataWithBaseURL so they already handle the first
            // load.
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false
            // Null base URL and null history URL; the string is loaded directly as UTF-8 HTML.
            webView?.loadDataWithBaseURL(
                null,
                webHtmlString, "text/html", "UTF-8",
                null
            )
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
            webViewRelativeLayout.setPadding(0, helper.dpsToPixels(this,20), 0, 0)
            webViewRelativeLayout.requestLayout()
        } else {

            // Empty HTML collapses the container exactly as the empty link row does.
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRelativeLayout.requestLayout()
        }
    }

    /**
     * Frames the user and the item together when a last known fix exists; otherwise shows the
     * location dialog if location cannot be obtained, or starts live updates handled through
     * mLocationCallback.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {


                val task = mFusedLocationProviderClient!!.lastLocation
                // Turns on the blue my-location layer before the asynchronous result arrives.
                mMap!!.isMyLocationEnabled = true

                // The listener is bound to this activity, so it is dropped when the activity
                // stops.
                task.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val result = task.result
                        val currentLatLng = LatLng(result!!.latitude, result.longitude)
                        // A bounds holding both points always contains the user and the item,
                        // whatever their distance.
                        val builder = LatLngBounds.builder()
                        builder.include(currentLatLng)

                        //Current land mark location
                        builder.include(
                            LatLng(
                                gastronomieItem!!.lat.toDouble(),
                                gastronomieItem!!.lng.toDouble()
                            )
                        )
                        val bounds = builder.build()


                        // 50 pixels of padding keep both points off the map edge.
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(cu)

                        // store the current location
                        locationSavedTrue(currentLatLng.toString())


                    } else {

                        // A null or failed last location lands here; canGetLocation decides
                        // between prompting the user and requesting fresh fixes.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "Unable to get current location ")
                        } else {

                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest!!.interval = 8000
                            // Fastest interval is three quarters of the regular one: 8000 * 3 / 4
                            // = 6000 ms.
                            mLocationRequest!!.fastestInterval = (8000 * 3 / 4).toLong()
                            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
                            val locationSettingsRequest = builder.build()
                            val locationServices = LocationServices.getSettingsClient(this)
                            locationServices.checkLocationSettings(locationSettingsRequest)

                            // Updates are delivered on the calling thread's looper, which must
                            // exist because of the !!.
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest,
                                mLocationCallback,
                                Looper.myLooper()!!
                            )

                            Timber.logMessage(
                                "result()",
                                " $mLocationPermissionsGranted"
                            )
                        }
                    }
                }
            }
        } catch (e: SecurityException) {

        }
    }

    private fun stopLocationUpdates() {
        // Removes the same mLocationCallback registered in getMyLocation.
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Recenters on each fix at zoom 18, a street-level view, then stores the fix as the user
     * location.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        //center camera to current location
        val latLng = LatLng(location.latitude, location.longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(cameraUpdate)
        // store the current location
        locationSavedTrue(latLng.toString())
    }

    /**
     * Persists a fix in SharedPreference and mirrors it in GlobalApplication; the flag is written
     * as "true" only after USER_LOCATION holds the new value.
     */
    private fun locationSavedTrue(latLng: String) {

        Timber.logMessage("TimberOut", "locationSavedTrue")

        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)

        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true
        val latlngTrimmed = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latlngTrimmed!![0].toDouble()
        GlobalApplication.userLongitude = latlngTrimmed[1].toDouble()
    }

    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        // clear the stored location
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * Records the last chosen map type as STANDARD, SATELLITE or GROUNDS; it starts as STANDARD.
     */
    private var  selectedTypeMapView = "STANDARD"
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {

        selectedTypeMapView = "STANDARD"

        Timber.logMessage("TimberOut", "onStandardClicked")

        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        // SATELLITE is shown as the hybrid type, imagery with labels.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    private fun dismissMapTypeDialog() {
        // The 50 ms delay lets the click return before the dialog is dismissed; the dialog is
        // found by the tag "dialog", so it must be shown under that tag.
        Handler().postDelayed({
            val dialogFragment: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (dialogFragment != null) {
                (dialogFragment as MapViewTypeCustomDialog).dismiss()
            }
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {

        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        // GROUNDS maps to the terrain type.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

}
