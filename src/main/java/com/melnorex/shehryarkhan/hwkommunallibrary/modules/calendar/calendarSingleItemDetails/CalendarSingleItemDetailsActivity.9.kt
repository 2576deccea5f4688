/*
 * Shows one calendar entry's details, with an optional Google map pinned at the event's place and
 * a way to copy the event into the device calendar. initMap asks for the map asynchronously, and
 * onMapReady then centres it, drops one marker built from the stored calendarItem and installs a
 * custom info window adapter. The map-type dialog callbacks switch the map's tiles, record the
 * chosen name and close the dialog shortly after. mapExistenceFlag decides whether the map area is
 * sized and loaded or collapsed. calendarItem must be set before onMapReady or fromTillCase run,
 * since both dereference it with !!.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.content.Intent
import android.os.Handler
import android.provider.CalendarContract
import android.view.View
import android.widget.RelativeLayout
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
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems

/**
 * Acts as its own map callback, map-type dialog listener, general dialog listener and image slider
 * listener.
 */
class CalendarSingleItemDetailsActivity() : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * When false, initMap never requests the map and mapViewHeight collapses the map container
     * instead of sizing it.
     */
    private var mapExistenceFlag = true

    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var scrollView: LockableNestedScrollView

    private val mainConfig = MainConfig()
    /**
     * Holds the name of the last map type picked: "STANDARD", "SATELLITE" or "GROUNDS".
     */
    private var selectedTypeMapView = "STANDARD"

    private var mMap: GoogleMap? = null

    /**
     * Keeps the options of every marker added in onMapReady.
     */
    private val markerList: MutableList<MarkerOptions> = ArrayList()

    private val helper = HelperDate()
    private var calendarItem: CalendarItems? = null
    private var mainTitleIn = ""
    /**
     * Placed before the street, house number, postcode and town in the calendar event's location.
     */
    private var locationString = ""

    /**
     * Opens the system calendar's insert-event screen, pre-filled from calendarItem.
     */
    private fun fromTillCase() {
        Timber.logMessage("fuluood", "fromTillCase")
        val startDatum = calendarItem!!.startDatum
        val startUhrzeit = calendarItem!!.startUhrzeit
        val endDatum = calendarItem!!.endeDatum
        val endUhrzeit = calendarItem!!.endeUhrzeit
        // Start and end times are normalised to 24-hour form before being combined with their
        // dates; both conversions must return non-null or the !! throws.
        val startUhrzeit24 = helper.getOnly24HTimeNew(startUhrzeit)
        val endUhrzeit24 = helper.getOnly24HTimeNew(endUhrzeit)
        val beginTime = helper.getDateCorrectEventNew(startDatum, startUhrzeit24!!)
        val endTime = helper.getDateCorrectEventNew(endDatum, endUhrzeit24!!)
        // The title is also used as the description, and the location joins its parts with single
        // spaces; for example "Hall", "Main", "5", "12345", "Town" gives "Hall Main 5 12345 Town".
        val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(
                CalendarContract.Events.DESCRIPTION,
                mainTitleIn
            )
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION, locationString + " " + calendarItem!!
                    .strasse + " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " +
                        calendarItem!!.ort
            )
        startActivity(intent)
    }

    //Map specific code

    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = "STANDARD"
        Timber.logMessage("TimberOut", "onStandardClicked")
        // STANDARD maps to the normal tile type, SATELLITE below to hybrid and GROUNDS to terrain;
        // each needs onMapReady to have set mMap first.
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the dialog tagged "dialog" 50 ms later on the thread that built the Handler; if no
     * such fragment exists, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        //dismiss the map type dialog
        val runnable = Runnable {
            val mapViewTypeDialog =
                supportFragmentManager.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
            mapViewTypeDialog?.dismiss()
        }
        val handler = Handler()
        handler.postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                // The height is set twice: first on the current params, then on fresh
                // RelativeLayout params that also force full width.
                mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val rl = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(
                        this,
                        mainConfig.mapViewHeight
                    )
                )
                mapMainRelativeLayout.layoutParams = rl
                mapMainRelativeLayout.requestLayout()

                // The map fragment's own view gets the same height; requireView throws if the
                // fragment's view has not been created yet.
                val mapFragment =
                    supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
                val fragmentParams = mapFragment!!.requireView().layoutParams
                fragmentParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)

                mapFragment.requireView().layoutParams = fragmentParams

                scrollView.setScrollingEnabled(true)
            }
        } else {
            // Without a map the container gets zero height and is hidden, so it takes no space.
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")

        if (mapExistenceFlag) {
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    override fun onMapReady(p0: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = p0
        // Clears anything drawn earlier, then starts at the configured default position before
        // moving to the event.
        mMap!!.clear()
        val yourPos = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(yourPos, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        // Adds 100 pixels of bottom padding to the map's controls and camera area.
        mMap!!.setPadding(0, 0, 0, 100)

        val latitude = calendarItem!!.lat.toDouble()
        val longitude = calendarItem!!.lng.toDouble()
        val newUserPos = LatLng(latitude, longitude)
        // With a street or town the title is split over three lines (place, street and number,
        // postcode and town); otherwise the parts are joined on one line. Both branches use the
        // same snippet and a 210° hue (azure) pin.
        if (calendarItem!!.strasse.isNotEmpty() || calendarItem!!.ort.isNotEmpty()) {
            val marker = MarkerOptions().position(newUserPos)
                .title(
                    calendarItem!!.veranstaltungsort + "\n" + calendarItem!!.strasse + " " + calendarItem!!.hausnummer + "\n" + calendarItem!!.plz + " " + calendarItem!!.ort
                ).snippet(calendarItem!!.veranstalter).icon(BitmapDescriptorFactory.defaultMarker(210f))
            mMap!!.addMarker(marker)
            markerList.add(marker)
        } else {
            val marker = MarkerOptions().position(newUserPos)
                .title(
                    calendarItem!!.veranstaltungsort + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " + calendarItem!!.ort
                ).snippet(calendarItem!!.veranstalter)
                .icon(BitmapDescriptorFactory.defaultMarker(210f))

            mMap!!.addMarker(marker)
            markerList.add(marker)
        }
        // The camera ends on the event pin at the details zoom level, replacing the default view
        // set above.
        moveCamera(newUserPos, MainConfig().detailsScreenPinZoom)

        // Installed after the marker is added; it applies to every info window opened afterwards.
        val customMarkerInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindow)
    }

}
