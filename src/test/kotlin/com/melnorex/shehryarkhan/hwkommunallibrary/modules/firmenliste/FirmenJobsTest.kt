/*
 * Exercises the company directory: the paged list and its map markers, a category and word filter
 * and clearing it, details with call and mail, marker info windows, the find-me distance, the map
 * type and the full-screen map. The server and a launched AppDriver are fields, so each test
 * starts on the home screen, and openList taps the directory tile and returns the list activity.
 * Assertions read the activity's firmenItems, firmenMarkerItems and mMap, plus the server log for
 * the paging offsets; the map is driven through markers, tapMarker, tapInfoWindow and
 * shownInfoWindow on mMap.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.installApp
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class FirmenJobsTest {
    /**
     * Declared before app so the server is running when the app launches and sends its first
     * requests.
     */
    private val server = StandInServer.start()
    private val app = AppDriver().launch()

    private fun openList(): FirmenlisteMainActivity {
        app.tap("Firmenverzeichnis")
        return app.current as FirmenlisteMainActivity
    }

    /**
     * Nulls are skipped so only loaded entries give titles.
     */
    private fun FirmenlisteMainActivity.titles() = firmenItems.filterNotNull().map { it.bezeichnung }

    /** The tile lists ten companies, scrolling to the end loads the other two; the map gets every placed one. */
    @Test
    fun tileListsCompaniesPageByPageAndMapsThem() {
        val firmen = openList()
        // The first page holds ten companies.
        assertEquals(10, firmen.firmenItems.size)
        assertEquals("Apotheke am Markt", firmen.titles().first())
        // Two scrolls to the end: the first loads the last two companies, the second asks again
        // from offset 12, as the starts below show.
        repeat(2) { app.tap("end") }
        assertEquals(listOf("Weinhandel Rebstock", "Zahnarztpraxis Lächeln"), firmen.titles().drop(10))
        // Start offsets of every company request in log order; distinct drops repeats, so the
        // check is on the offsets asked, not on how often.
        val starts = synchronized(server.log) { server.log.filter { it.query["action"] == "firmen" }.map { it.query["start"] } }
        assertEquals(listOf("0", "10", "12"), starts.distinct())
        // 11 marker items for 12 listed companies, so one company gets no marker.
        assertEquals(11, firmen.firmenMarkerItems.size)
        // The !! fails the test if the map is not ready.
        assertTrue(firmen.mMap!!.markers.isNotEmpty())
    }

    /** A category and a word narrow the list and the markers; clearing the filter brings all back. */
    @Test
    fun filterByCategoryAndText() {
        val firmen = openList()
        app.tap("firmen_toolbar_search_imageView")
        app.tap("Handwerk")
        app.current.findViewById<SearchView>(R.id.firmen_filter_searchView).setQuery("holz", false)
        app.tap("Fertig")
        assertEquals(listOf("Schreinerei Holzmann"), firmen.titles())
        // The markers are narrowed by the same filter as the list.
        assertEquals(listOf("Schreinerei Holzmann"), firmen.firmenMarkerItems.map { it!!.bezeichnung })
        // The active-filter bar is shown while a filter applies.
        assertEquals(View.VISIBLE, firmen.findViewById<View>(R.id.firmen_filter_active_mode_relativeLayout).visibility)

        // Clearing through the bar's cancel button brings back the first page of ten and all 11
        // markers once the wait has passed.
        app.tap("firmen_filter_active_mode_cancel_button")
        app.settle(4000)
        assertEquals(10, firmen.firmenItems.size)
        assertEquals(11, firmen.firmenMarkerItems.size)
    }

    /** A word erased again in the filter and "Fertig" bring every company back. */
    @Test
    fun erasedWordShowsAllCompaniesAgain() {
        val firmen = openList()
        app.tap("firmen_toolbar_search_imageView")
        app.current.findViewById<SearchView>(R.id.firmen_filter_searchView).setQuery("holz", false)
        app.tap("Fertig")
        // Without a category the word matches two companies.
        assertEquals(listOf("Bäckerei Sonnenkorn", "Schreinerei Holzmann"), firmen.titles())
        app.tap("firmen_toolbar_search_imageView")
        // An empty query applied with "Fertig" counts as no word filter, so the first page of ten
        // returns.
        app.current.findViewById<SearchView>(R.id.firmen_filter_searchView).setQuery("", false)
        app.tap("Fertig")
        app.settle(4000)
        assertEquals(10, firmen.firmenItems.size)
    }

    /** A row opens the company's details; its buttons dial the number's first part and write a mail. */
    @Test
    fun rowOpensDetailsThatCallAndMail() {
        // Registers an app for mailto send intents, so the mail button has something to open.
        installApp("mail", Intent.ACTION_SENDTO, scheme = "mailto")
        openList()
        app.tap("Steuerbüro Klarblick")
        val details = app.current as FirmenSingleItemDetailsActivity
        assertEquals("Steuerbüro Klarblick", details.findViewById<TextView>(R.id.firmen_details_title_textView).text)
        assertEquals("Schulstraße 8\n74626 Bretzfeld", details.findViewById<TextView>(R.id.firmen_details_location_textView).text.toString())
        app.tap("Anrufen")
        app.tap("E-Mail")
        // The expected dial data is only the number's first part, ending with a space, followed by
        // the mailto address of the second tap.
        assertEquals(listOf(Intent.ACTION_DIAL to "tel:07946 1205 ", Intent.ACTION_SENDTO to "mailto:klarblick@firmen.invalid"),
            app.external.takeLast(2).map { it.action to it.dataString })
    }

    /** A marker's tap shows its info window once popup and details have come; a tap on it opens the details. */
    @Test
    fun markerInfoWindowOpensDetails() {
        val firmen = openList()
        val map = firmen.mMap!!
        // Moves the camera close to the area at zoom 17 before a marker is tapped; the settle
        // gives the move time to finish.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(49.1812, 9.429), 17f))
        app.settle(500)
        map.tapMarker(map.markers.first { it.title == "Elektro Funke" })
        app.settle()
        // shownInfoWindow is null until a window is shown, so the !! fails the test if none
        // appears.
        assertEquals("Bahnhofstraße 3", map.shownInfoWindow!!.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView).text)
        map.tapInfoWindow()
        app.settle()
        val details = app.current as FirmenSingleItemDetailsActivity
        assertEquals("Elektro Funke", details.findViewById<TextView>(R.id.firmen_details_title_textView).text)
    }

    /** A tap on the next marker's window before its details have come opens no other company. */
    @Test
    fun nextMarkersWindowOpensNoOtherCompany() {
        val firmen = openList()
        val map = firmen.mMap!!
        map.tapMarker(map.markers.first { it.title == "Dachdecker Ziegel" })
        app.settle()
        // The second marker's window is tapped at once, with no settle, so its details have not
        // come yet.
        map.tapMarker(map.markers.first { it.title == "Getränke Quelle" })
        map.tapInfoWindow()
        app.settle()
        // That early tap opens nothing; in particular the previous company's details do not open.
        assertTrue(app.current is FirmenlisteMainActivity)
        // After the settle the details have come, and the same tap opens Getränke Quelle.
        map.tapInfoWindow()
        app.settle()
        assertEquals("Getränke Quelle", app.current.findViewById<TextView>(R.id.firmen_details_title_textView).text)
    }

    /** "Find me" without location access asks, and once allowed the list shows each company's distance from the user. */
    @Test
    fun findMeShowsDistances() {
        val context = RuntimeEnvironment.getApplication()
        // A last-known GPS fix at 49.2, 9.3, stamped with the current time.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.2; longitude = 9.3; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        // Denied before the list opens, so find-me must ask; the location prompt's first action
        // then allows access.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) // as if refused at the start
        val firmen = openList()
        app.tap("firmen_map_find_me_button_imageView")
        app.tap(MainConfig().locationServicesActionTitleOne)
        val first = firmen.firmenItems.first()!!
        // The expected text uses the same helper the app is checked against, from the user's fix
        // to the first company's position.
        val expected = HelperDate().getDistanceBetween(LatLng(49.2, 9.3), LatLng(first.lat.toDouble(), first.lng.toDouble()))
        // Row 0's holder; the !! fails the test if that row is not laid out.
        val row = firmen.findViewById<RecyclerView>(R.id.firmen_RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$expected entfernt", row.findViewById<TextView>(R.id.firmen_item_distance_textView).text)
    }

    /** The map type window turns the map to satellite and closes. */
    @Test
    fun mapTypeTurnsToSatellite() {
        val firmen = openList()
        app.tap("firmen_map_type_button_imageView")
        app.tap(MainConfig().mapTypeSatelliteTitle)
        // The satellite choice sets MAP_TYPE_HYBRID, satellite imagery with labels.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, firmen.mMap!!.mapType)
        // The satellite title is no longer on screen, so the type window has closed.
        assertTrue(MainConfig().mapTypeSatelliteTitle !in app.screenTexts())
    }

    /** Full screen gives the map the screen's height; a second tap gives the list its place back. */
    @Test
    fun fullScreenTogglesTheMap() {
        val firmen = openList()
        val box = firmen.findViewById<View>(R.id.firmen_map_main_relativeLayout)
        app.tap("firmen_map_full_button_imageView")
        // In full screen the map box is the display height minus 120 pixels tall.
        assertEquals(firmen.resources.displayMetrics.heightPixels - 120, box.layoutParams.height)
        app.tap("firmen_map_full_button_imageView")
        // After the second tap the box is under half the display height, leaving the rest for the
        // list.
        assertTrue(box.layoutParams.height < firmen.resources.displayMetrics.heightPixels / 2)
    }
}
