package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails.GeoMapIISingleItemDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class GeoMapIITest {
    // Drawn natively, this class gets a sandbox of its own: the server may already run from another one.
    private val server = runCatching { StandInServer.start() }
    private val app = AppDriver().launch()

    private fun map(id: Int): GoogleMap {
        var map: GoogleMap? = null
        ((app.current as FragmentActivity).supportFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        app.settle(500)
        return map!!
    }

    private fun openMap(): GoogleMap {
        app.tap("Ortsplan")
        return map(R.id.geo_map_ii_map)
    }

    private fun GoogleMap.titles() = markers.mapNotNull { it.title }.sorted()

    private fun GoogleMap.icon(title: String) = markers.first { it.title == title }.icon!!.bitmap!!

    private fun Bitmap.has(color: Int) = (0 until width).any { x -> (0 until height).any { y -> getPixel(x, y) == color } }

    /** Each place is a glyph marker in its colour; a white one, or one of a colour the app lacks, is drawn green with a black glyph. */
    @Test
    fun tileShowsGlyphMarkersInTheirColours() {
        val map = openMap()
        assertEquals(9, map.titles().size)
        assertTrue(map.icon("Ärztehaus am Markt").has(Color.RED))
        assertTrue(map.icon("Bürgerbüro").has(Color.BLUE))
        val parking = map.icon("Parkplatz Bahnhof")
        assertTrue(parking.has(Color.parseColor("#008000")) && parking.has(Color.BLACK))
        assertTrue(map.icon("Jugendhaus").has(Color.parseColor("#008000")))
    }

    /** A category narrows the markers through the filter screen; clearing the filter brings all back. */
    @Test
    fun filterByCategoryAndClear() {
        val map = openMap()
        app.tap("geo_map_ii_toolbar_search_imageView")
        app.tap("Gesundheit")
        app.tap("Fertig")
        assertEquals(listOf("Rosen-Apotheke", "Tierarztpraxis Brettach", "Ärztehaus am Markt"), map.titles())
        app.tap("geo_map_ii_filter_active_mode_cancel_button")
        assertEquals(9, map.titles().size)
    }

    /** A marker's info window opens the place: its categories, file and its own glyph pin. */
    @Test
    fun markerOpensDetailsWithGlyphPin() {
        openMap()
        app.tap("info:Naturlehrpfad Hirschberg")
        assertTrue(app.current is GeoMapIISingleItemDetailsActivity)
        assertEquals("Naturlehrpfad Hirschberg", app.current.findViewById<TextView>(R.id.geo_map_ii_details_title_textView).text)
        assertTrue(app.screenTexts().containsAll(listOf("row 0: Freizeit & Natur", "Wegekarte", "Station Streuobstwiese")))
        assertTrue(map(R.id.geo_map_ii_details_map).icon("Naturlehrpfad Hirschberg").has(Color.parseColor("#008000")))
    }

    /** A place whose picture the server lacks still gets its window, and a tap on it opens the place. */
    @Test
    fun placeWithMissingPictureOpensDetails() {
        openMap()
        app.tap("info:Jugendhaus")
        assertTrue(app.current is GeoMapIISingleItemDetailsActivity)
    }

    /** Live location started on a place's screen rests while another screen covers it and follows the user again on return. */
    @Test
    fun liveLocationRestsWhileThePlaceIsCovered() {
        openMap()
        app.tap("info:Naturlehrpfad Hirschberg")
        val details = map(R.id.geo_map_ii_details_map)
        app.tap("geo_map_ii_map_find_me_button_imageView")
        val place = details.cameraPosition.target
        app.tap("launch")
        app.tap("here:49.3,9.5")
        assertEquals(place, details.cameraPosition.target)
        app.tap("back")
        assertEquals(9.5, details.cameraPosition.target.longitude, 1e-6)
    }

    /** The map type window turns the map to satellite. */
    @Test
    fun mapTypeTurnsToSatellite() {
        val map = openMap()
        app.tap("geo_map_ii_map_type_button_imageView")
        app.tap(MainConfig().mapTypeSatelliteTitle)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
    }

    /** "Find me", with location allowed at the start, shows the user and the places together and keeps the spot. */
    @Test
    fun findMeShowsTheUser() {
        val context = RuntimeEnvironment.getApplication()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.2; longitude = 29.4; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val map = openMap()
        app.tap("geo_map_ii_map_find_me_button_imageView")
        assertTrue(map.isMyLocationEnabled)
        assertEquals(19.4, map.cameraPosition.target.longitude, 0.1)
        assertEquals(29.4, GlobalApplication.userLongitude!!, 1e-9)
    }
}
