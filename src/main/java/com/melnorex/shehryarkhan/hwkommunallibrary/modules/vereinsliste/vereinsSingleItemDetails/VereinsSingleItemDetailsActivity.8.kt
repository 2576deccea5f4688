/*
 * Fills the detail screen for one VereinsItemsEntity: a website row, an owner-name row, an HTML
 * block in a WebView and a map view. Each content method reads string fields (webString,
 * ownerNameString, webHtmlString) and vereinsItem, so these must be set first, and the lateinit
 * views must be bound before any of them runs. Empty content gets a height from
 * mainConfig.zeroFloat and no padding; filled content gets top padding. The map part uses mMap and
 * mFusedLocationProviderClient, so both must be assigned before getMyLocation runs. It frames the
 * user's last known position together with the entry's coordinates, or requests fresh updates when
 * no last position exists.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Besides map readiness, it takes map-type dialog clicks and image slider click and page events.
 */
class VereinsSingleItemDetailsActivity: BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener  {


    companion object {
    }


    /**
     * Set from LocationServices elsewhere; getMyLocation dereferences it with !! and throws if it
     * is still null.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * getMyLocation does nothing unless this is true.
     */
    private var mLocationPermissionsGranted = false
    private var mMap: GoogleMap? = null
    private var webView: WebView? = null
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var webTextTextView: TextView
    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var ownerTextTextView: TextView
    private lateinit var ownerTextLinearLayout: LinearLayout

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Nullable, but ownerTextContent and getMyLocation use it with !!, so it must be set before
     * either runs.
     */
    private var vereinsItem: VereinsItemsEntity ?= null
    private var webString = ""
    private var ownerNameString = ""
    /**
     * Kept as strings; the map code reads coordinates from vereinsItem.lat and lng instead.
     */
    private var latitude = ""
    private var longitude = ""
    private var webHtmlString = ""






    private fun webTextContent() {
        if (webString.length > 0) {
            if (webString.contains("http://")) {
                webTextTextView.text = webString.replace("http://", "")
            }
            // Checked after the http case, so when both prefixes appear, only the https removal is
            // shown.
            if (webString.contains("https://")) {
                webTextTextView.text = webString.replace("https://", "")
            }
            // Adds 10 dp top spacing to separate the filled row from the content above.
            webTextLinearLayout.setPadding(0, (helper.dpsToPixels(this, 10)), 0, 0)
            webTextLinearLayout.requestLayout()
        }
        else {
            webTextTextView.text = webString
            // Uses the height from mainConfig.zeroFloat and clears padding, so this row loses the
            // spacing the filled branch gives it.
            webTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            webTextLinearLayout.setPadding(0, 0, 0,0)
            webTextLinearLayout.requestLayout()
        }
        textViewHighlight(webTextTextView)
        webTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "webTextTextView tapped")
            // Any exception from building or launching the Custom Tab is swallowed, so a failed
            // launch just does nothing on tap.
            try {
                val intent = CustomTabsIntent.Builder()
                    .build()

                // Opens the page in a new task that is kept out of the recent apps list.
                intent.intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                intent.launchUrl(this, Uri.parse(webString))

            } catch (e: Exception) { }
        }

    }
    private fun ownerTextContent() {
        // Treated as empty only when both names are "" or both are a single space. A mix, such as
        // "" with " ", takes the else branch.
        if ((vereinsItem!!.nachname == "" && vereinsItem!!.vorname == "") ||
            (vereinsItem!!.nachname == " " && vereinsItem!!.vorname == " ")) {
            ownerTextTextView.text = ""
            ownerTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            ownerTextLinearLayout.setPadding(0, 0, 0, 0)
            ownerTextLinearLayout.requestLayout()
        }
        else {
            // Shows ownerNameString, not the raw name fields checked above.
            ownerTextTextView.text = ownerNameString
            ownerTextLinearLayout.setPadding(0, (helper.dpsToPixels(this, 10)), 0, 0)
            ownerTextLinearLayout.requestLayout()

        }
        textViewHighlight(ownerTextTextView)

    }


    private fun webViewContentSettings() {
        Timber.logMessage("TimberOut", "webHtmlString $webHtmlString")

        // JavaScript and the custom clients are set up only when there is HTML to show.
        if (webHtmlString.isNotEmpty()) {

            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Throws if webView is null. The ?. calls around it would otherwise skip silently.
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false
            // Loads the string as UTF-8 HTML with no base URL, so no page address is fetched.
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
            // The HTML block gets 20 dp of top spacing, twice the gap of the text rows.
            webViewRelativeLayout.setPadding(0, (helper.dpsToPixels(this, 20)), 0, 0)
            webViewRelativeLayout.requestLayout()
        }
        else {
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0,0)
            webViewRelativeLayout.requestLayout()
        }

    }


    /**
     * Centres on the new fix at zoom 18 and passes the LatLng's string form to locationSavedTrue.
     * Throws if mMap is unset.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        val lng = LatLng(location.latitude, location.longitude)
        val update:CameraUpdate = CameraUpdateFactory.newLatLngZoom(lng, 18f)
        mMap!!.animateCamera(update)
        this.locationSavedTrue(lng.toString())
    }


    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                // lastLocation can succeed with a null result, which is why the listener checks
                // task.result.
                val location: Task<Location> = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true

                // Bound to this activity, so the listener runs on the main thread after the lookup
                // completes.
                location.addOnCompleteListener(this) { task ->
                    if(task.isSuccessful && task.result != null) {

                        val currentLocation =
                            task.result // save current location in latitude and longitude
                        val latitudeCurrentLoc = currentLocation.latitude
                        val longitudeCurrentLoc = currentLocation.longitude

                        val currentLatLng = LatLng(latitudeCurrentLoc, longitudeCurrentLoc)

                        // The bounds span both points, and newLatLngBounds keeps 50 px padding
                        // around them so neither sits on the edge.
                        val boundsBuilder = LatLngBounds.builder()
                        boundsBuilder.include(currentLatLng) // get user current location

                        // lat and lng must parse as doubles. The SecurityException catch does not
                        // reach inside this listener.
                        boundsBuilder.include(LatLng(vereinsItem!!.lat.toDouble(), vereinsItem!!.lng.toDouble())) // get other location
                        val bounds = boundsBuilder.build()


                        val update: CameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(update)

                        locationSavedTrue(currentLatLng.toString())

                    }
                    else {
                        // When canGetLocation reports false, a dialog is shown instead of
                        // requesting updates.
                        if(!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "Unable to current location ")
                        }
                        else {
                            // Asks for high-accuracy fixes every 8000 ms, and no more often than
                            // every 6000 ms. Requires mLocationRequest to be non-null.
                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest!!.interval = 8000
                            mLocationRequest!!.fastestInterval = 6000
                            var builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest!!)
                            var locationSettingsRequest = builder.build()
                            var mSettingsClient: SettingsClient = LocationServices.getSettingsClient(this)
                            mSettingsClient.checkLocationSettings(locationSettingsRequest)
                            // Updates go to mLocationCallback on the calling thread's looper. Here
                            // that is the main looper, because the listener runs on the activity.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper()!!)
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")
                        }
                    }
                }
            }
        }
        catch (e: SecurityException) { }
    }


}
