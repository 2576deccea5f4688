/*
 * On each map tap, removes all markers and other overlays from the map, stores the tapped
 * coordinates on the activity, and reverse-geocodes the point through activity.geocoder for at
 * most one address. The address fields are read into strings that stay empty when lookup or
 * reading fails, and they are combined into the title and snippet of one azure marker at the tap
 * point. A new CustomMarkerInfoWindow is then set as the map's info window adapter.
 * activity.geocoder must be set before the first tap, since it is dereferenced with !!.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.location.Address
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import java.io.IOException

class MapClickListener(val map: GoogleMap, private val activity: MaengelmeldungsMainActivity) :
    GoogleMap.OnMapClickListener {
    override fun onMapClick(point: LatLng) {
        // Clearing first means only the marker of the latest tap stays on the map.
        map.clear()
        Timber.logMessage("positionOfClick", "" + point.toString())
        activity.latitude = 0.0
        activity.longitude = 0.0
        activity.latitude = point.latitude
        activity.longitude = point.longitude
        var geoCodeMatches: List<Address> = ArrayList()
        try {
            // A null result is turned into an empty list, so the reading step below always has a
            // list.
            geoCodeMatches = activity.geocoder!!.getFromLocation(point.latitude, point.longitude, 1) ?: ArrayList()
        } catch (e: IndexOutOfBoundsException) {
            Timber.logMessage("ssException", "IndexOutOfBoundsException" + e.printStackTrace())
        } catch (e: IOException) {
            Timber.logMessage("IOException", "" + e.printStackTrace())
        }

        var addressLine = ""
        var thoroughfare = ""
        var locality = ""
        var adminArea = ""
        var countryName = ""
        var postalCode = ""
        var featureName = ""

        // Fields read before a failure keep their value, the rest stay empty
        try {
            // An empty match list throws here on the first read, so every field stays empty and
            // the marker title is only a space.
            addressLine = geoCodeMatches.get(0).getAddressLine(0) ?: ""
            if (geoCodeMatches.get(0).thoroughfare != null) {
                thoroughfare = geoCodeMatches.get(0).thoroughfare
            }
            locality = geoCodeMatches.get(0).locality ?: ""
            adminArea = geoCodeMatches.get(0).adminArea ?: ""
            countryName = geoCodeMatches.get(0).countryName ?: ""
            postalCode = geoCodeMatches.get(0).postalCode ?: ""
            featureName = geoCodeMatches.get(0).featureName ?: ""
        } catch (e: IndexOutOfBoundsException) {
            Timber.logMessage("ssException", "IndexOutOfBoundsException" + e.printStackTrace())
        } catch (e: IOException) {
            Timber.logMessage("IOException", "" + e.printStackTrace())
        }

        // Built only for the log line; the marker uses the separate title and snippet below.
        val location = addressLine + " \n " +
                thoroughfare + " \n " +
                adminArea + " \n " +
                countryName + " \n " +
                featureName
        Timber.logMessage("GeoCode", "" + location)
        var truncateStreet = ""

        // An empty street falls back to the full address line, while the placeholder street
        // 'Straße ohne Straßennamen' leaves the street part empty.
        if (thoroughfare.isEmpty()) {
            truncateStreet = addressLine
        } else if (thoroughfare != "Straße ohne Straßennamen") {
            truncateStreet = thoroughfare
        }

        val hausNumber: String
        // Example: featureName "5", postalCode "12345", locality "Ort" and thoroughfare "Markt"
        // give the title "Markt 5" and the snippet "12345 Ort"; if featureName is the placeholder,
        // postal code and locality stand in for the house number.
        hausNumber = if (featureName == "Straße ohne Straßennamen") {
            "$postalCode $locality"
        } else {
            "$featureName"
        }
        map.addMarker(
            MarkerOptions().position(point)
                .title("$truncateStreet $hausNumber").snippet(
                    "$postalCode $locality"
                )
                .icon(
                    BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_AZURE
                    )
                )
        )
        // A new adapter is created and installed on every tap.
        val customAdaptor = CustomMarkerInfoWindow(activity)
        map.setInfoWindowAdapter(customAdaptor)
    }

}
