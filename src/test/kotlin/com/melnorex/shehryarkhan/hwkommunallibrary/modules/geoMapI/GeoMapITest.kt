/*
 * Robolectric tests for the GeoMapI city map ("Stadtplan") module, driven by AppDriver against a
 * StandInServer that also logs each request it receives. openMap opens the module, stores the
 * activity in main and returns the GoogleMap delivered by getMapAsync, so every test must call it
 * before it reads main or the map. The tests cover which markers are drawn and their icons, a
 * filter that is both sent to the server and applied to the markers, the marker popup leading to
 * the details screen with its image viewer and its file link, the map type, and "find me".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import com.glide.slider.library.SliderLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails.GeoMapISingleItemDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class GeoMapITest {
    private val server = StandInServer.start()
    private val app = AppDriver().launch()
    /**
     * Set only by openMap, so reading it in a test that has not called openMap throws.
     */
    private lateinit var main: GeoMapIMainActivity

    private fun openMap(): GoogleMap {
        app.tap("Stadtplan")
        main = app.current as GeoMapIMainActivity
        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentById(R.id.geo_map_i_map) as SupportMapFragment).getMapAsync { map = it }
        app.settle()
        return map!!
    }

    /**
     * Markers without a title are skipped and the rest are sorted, so the tests compare against
     * alphabetical lists.
     */
    private fun GoogleMap.titles() = markers.mapNotNull { it.title }.sorted()

    private fun GoogleMap.tap(title: String) = tapMarker(markers.first { it.title == title })

    /** The tile shows each place that has a position as a marker drawn with its category's icon (in the marker view, not a blank pixel). */
    @Test
    fun tileShowsPlacesWithCategoryIcons() {
        val map = openMap()
        // There are seven marker items but six titled markers in the list below, so the two counts
        // are checked separately.
        assertEquals(7, main.geoMapIMarkerItems.size)
        assertEquals(listOf("Freibad Brettachtal", "Gemeindebücherei", "Grundschule Bretzfeld", "Parkplatz Festhalle",
            "Rathaus Bretzfeld", "Spielplatz Lindenpark"), map.titles())
        // Each icon must have a bitmap larger than 1x1; a null icon or null bitmap fails the
        // check.
        assertTrue(map.markers.all { m -> m.icon?.bitmap.let { it != null && it.width > 1 && it.height > 1 } })
    }

    /** A category and a word narrow the markers and show the filter bar; clearing it brings all back. */
    @Test
    fun filterByCategoryAndText() {
        val map = openMap()
        app.tap("geo_map_i_toolbar_search_imageView")
        app.tap("Bildung")
        app.current.findViewById<SearchView>(R.id.geo_map_i_filter_searchView).setQuery("schule", false)
        app.tap("Fertig")
        assertEquals(listOf("Grundschule Bretzfeld"), map.titles())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.geo_map_i_filter_active_mode_relativeLayout).visibility)
        // The most recent request with action geoMapIMarkers is taken; last throws if the filter
        // never reached the server.
        val query = server.log.last { it.query["action"] == "geoMapIMarkers" }
        // The chosen category goes out as the kategories[] values and the typed word as volltext,
        // checked here as one pair.
        assertEquals(listOf("2") to "schule", query.all("kategories[]") to query.text("volltext"))

        app.tap("geo_map_i_filter_active_mode_cancel_button")
        // Clearing the filter restores the six titled markers seen when the map first opened.
        assertEquals(6, map.titles().size)
        assertEquals(View.GONE, main.findViewById<View>(R.id.geo_map_i_filter_active_mode_relativeLayout).visibility)
    }

    /** A marker's popup shows name, address and picture; its tap opens the place with its picture full screen and its file. */
    @Test
    fun markerPopupOpensDetails() {
        openMap()
        app.tap("marker:Rathaus Bretzfeld")
        assertTrue("Rathausstraße 1, 74626 Bretzfeld" in app.screenTexts())
        app.tap("info:Rathaus Bretzfeld")
        val details = app.current as GeoMapISingleItemDetailsActivity
        // The details screen's visible texts must include the title, the category row and the
        // image caption.
        assertTrue(app.screenTexts().containsAll(listOf("Rathaus Bretzfeld", "row 0: Verwaltung", "Haupteingang am Rathausplatz")))

        // The same depth-first search for the first view with a click listener, used here to reach
        // a clickable page inside the slider.
        fun page(v: View): View? = if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { page(g.getChildAt(it)) } }
        page(details.findViewById<SliderLayout>(R.id.geo_map_i_details_images_slider))!!.performClick()
        app.settle()
        val viewer = ShadowDialog.getLatestDialog()
        assertEquals("Haupteingang am Rathausplatz", viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
        viewer.dismiss()

        app.tap("Öffnungszeiten (Aushang)")
        // The file link leaves the app as an ACTION_VIEW intent, and its data's name query
        // parameter identifies the file.
        assertEquals(Intent.ACTION_VIEW to "geo_rathaus_oeffnungszeiten", app.external.last().let { it.action to it.data!!.getQueryParameter("name") })
    }

    /** The map type window turns the map to satellite. */
    @Test
    fun mapTypeTurnsToSatellite() {
        val map = openMap()
        app.tap("geo_map_i_map_type_button_imageView")
        app.tap(MainConfig().mapTypeSatelliteTitle)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
    }

    /** "Find me", with location allowed at the start, shows the user and the places together and keeps the spot. */
    @Test
    fun findMeShowsTheUser() {
        val context = RuntimeEnvironment.getApplication()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.2; longitude = 29.4; time = System.currentTimeMillis() }
        // No permission is denied here, so "find me" can use this last known fix without any
        // prompt.
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val map = openMap()
        app.tap("geo_map_i_map_find_me_button_imageView")
        assertTrue(map.isMyLocationEnabled)
        // 19.4 is halfway between the user's longitude of 29.4 and 9.4, so the camera is expected
        // to frame both the user and the places.
        assertEquals(19.4, map.cameraPosition.target.longitude, 0.1)
        // The user's longitude is kept in GlobalApplication's static field, unrounded.
        assertEquals(29.4, GlobalApplication.userLongitude!!, 1e-9)
    }
}
