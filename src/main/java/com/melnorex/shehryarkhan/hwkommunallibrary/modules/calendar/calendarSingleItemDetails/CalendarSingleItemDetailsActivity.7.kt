/*
 * Shows a calendar item's detail screen: an image slider whose caption panel follows the selected
 * page, and a Google map that frames the user's position together with any markers. getMyLocation
 * tries the fused provider's last known location first; if there is none, it either prompts about
 * location services or starts live updates. Both paths store the position through
 * locationSavedTrue and animate the camera the same way. mMap, mFusedLocationProviderClient and
 * sharedPreference must be assigned before these methods run, because they are dereferenced
 * without checks.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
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
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

class CalendarSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    companion object

    private val mainConfig: MainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Null until assigned. Both camera paths use !! on it, so they throw if they run before the
     * map is set.
     */
    private var mMap: GoogleMap? = null

    /**
     * Gates getMyLocation. While false, that method does nothing at all.
     */
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Late-initialised. locationSavedTrue throws UninitializedPropertyAccessException if this is
     * read before it is assigned.
     */
    private lateinit var sharedPreference: SharedPreference

    private lateinit var imagesTitleTextView: TextView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout


    /**
     * Read-only view. Each marker's position is added to the camera bounds beside the user's own
     * location.
     */
    private val markerList: List<MarkerOptions> = ArrayList()


    /**
     * Index of the slider page last reported by onPageSelected.
     */
    private var imageOnSliderSelected: Int = 0
    /**
     * Captions matched to slider pages by index. An empty string means that page has no caption.
     */
    private var listImageTitles = arrayListOf<String>()

    private var latitude: String = ""
    private var longitude: String = ""

    /**
     * Shows or collapses the caption panel for the new page. With titles ["A", ""], page 0 shows
     * "A" with 10 dp top padding, and pages 1 and 2 collapse it to zero height and GONE. When the
     * list is empty, the panel keeps whatever state it had before.
     */
    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut","onPageSelected  $position")
        imageOnSliderSelected = position

        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()
                ) {
                    sliderImagesTitlesLinearLayout.layoutParams.height =
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        helper.dpsToPixels(this, 10),
                        0,
                        0
                    )
                    // Changing layoutParams.height in place does not trigger a relayout on its
                    // own, so a relayout is requested here.
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = ""
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                // Index past the end of the caption list, so the page is treated as having no
                // caption.
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height =
                    0
                sliderImagesTitlesLinearLayout.setPadding(
                    0,
                    0,
                    0,
                    0
                )
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
        Timber.logMessage("toast reform", "eeee $position")
    }


    /**
     * Receives a live fix, stores it, and frames it with the markers, exactly as the success path
     * of getMyLocation does.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")

        val latLng = LatLng(location.latitude, location.longitude)
        val latLngString = latLng.toString()
        locationSavedTrue(latLngString)
        // With no markers, the bounds hold a single point. newLatLngBounds then centres on that
        // point at the closest zoom the map allows.
        val builder = LatLngBounds.Builder()

        builder.include(latLng)


        if (markerList.isNotEmpty()) {
            for (marker in markerList) {
                val markerLatLng = marker.position
                builder.include(LatLng(markerLatLng.latitude, markerLatLng.longitude))
            }
        }

        val bounds = builder.build()
        // The 50 is edge padding in pixels. This overload of newLatLngBounds requires the map view
        // to have been laid out already.
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
        mMap!!.animateCamera(cu)
    }


    /**
     * Reads the cached last location asynchronously. The completion listener is bound to this
     * activity, so it is dropped when the activity stops.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val locationResult = mFusedLocationProviderClient!!.lastLocation
                // Turns on the map's own my-location layer before the result arrives. This setter
                // needs the location permission.
                mMap!!.isMyLocationEnabled = true
                locationResult.addOnCompleteListener(
                    this
                ) { task ->
                    if (task.isSuccessful && task.result != null) {

                        // The null check above makes these !! safe within this branch.
                        val latLng = LatLng(task.result!!.latitude, task.result!!.longitude)
                        val latLngString = latLng.toString()

                        locationSavedTrue(latLngString)

                        val builder = LatLngBounds.Builder()

                        builder.include(latLng)


                        if (markerList.isNotEmpty()) {
                            for (marker in markerList) {
                                val markerLatLng = marker.position
                                builder.include(LatLng(markerLatLng.latitude, markerLatLng.longitude))
                            }
                        }

                        val bounds = builder.build()
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(cu)

                    } else {
                        // No cached fix. If location can't be obtained at all, a dialog is shown;
                        // otherwise live updates are started.
                        if (!config.canGetLocation(this@CalendarSingleItemDetailsActivity)) {
                            config.showCustomDialogForInnerLocation(this@CalendarSingleItemDetailsActivity)
                            Timber.logMessage("toast reform", "nable to get current location")

                        } else {

                            // Create the location request to start receiving updates
                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            // Updates are requested every 8000 ms, and accepted as often as every
                            // 6000 ms.
                            mLocationRequest!!.interval = 8000
                            mLocationRequest!!.fastestInterval = 6000

                            // Create LocationSettingsRequest object using location request
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest!!)
                            val locationSettingsRequest = builder.build()

                            // Check whether location settings are satisfied
                            val settingsClient = LocationServices.getSettingsClient(this@CalendarSingleItemDetailsActivity)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            // Updates go to mLocationCallback on this thread's looper. Because the
                            // completion listener runs on the main thread, that looper is the main
                            // one.
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest!!,
                                mLocationCallback, Looper.myLooper()!!
                            )
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")

                        }
                    }
                }
            }
        } catch (e: SecurityException) {

        }

    }

    /**
     * Removes updates registered with mLocationCallback. It must be given the same callback
     * instance that was passed to requestLocationUpdates.
     */
    private fun stopLocationUpdates() {

        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)


    }

    private fun showCustomDialogForInnerLocation() {

        // Yes/no dialog. The trailing 2 is passed through to CustomAlertDialogFragment unchanged.
        val f = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

        // show can throw, for example after the activity state has been saved. The exception is
        // caught, so the listener below is still attached.
        try {
            f.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e","${Unit.toString()}")
        }

        f.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")

                // Opens the system location-settings screen so the user can turn location on.
                this@CalendarSingleItemDetailsActivity.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })

    }

    /**
     * Stores a LatLng string in preferences and publishes the parsed coordinates to
     * GlobalApplication. Old values are removed before the new ones are saved.
     */
    private fun locationSavedTrue(latlngString: String) {
        Timber.logMessage("TimberOut","locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latlngString)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.setUserLocationFlag(true)

        // Parsed from LatLng.toString output. Index 0 is read as latitude and index 1 as
        // longitude.
        val userLocation = helper.userLocationReturn(latlngString)

        // Throws NullPointerException if parsing returned null, and NumberFormatException if a
        // part is not a number.
        GlobalApplication.setUserLatitude(userLocation!![0].toDouble())
        GlobalApplication.setUserLongitude(userLocation[1].toDouble())

    }


}
