/*
 * Robolectric tests that drive the Gastronomie module through AppDriver taps on a 360x760 dp xhdpi
 * screen, against a StandInServer started for each test instance. openList opens the module from
 * its tile, and the tests then read the activity's gastronomieItems and gastronomieMarkerItems,
 * its views, dialogs shown through ShadowDialog, and the intents recorded in app.external. Tests
 * that depend on location set up the LocationManager shadow and permissions before they open the
 * list. Expected distances are computed with the app's own HelperDate.getDistanceBetween, so the
 * tests check how the distance is wired and formatted, not the formula.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity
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
class GastronomieJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server start and app
     * launch.
     */
    private val server = StandInServer.start()
    /**
     * Kotlin runs property initializers in declaration order, so the server is already started
     * when the app launches.
     */
    private val app = AppDriver().launch()

    /**
     * This returns whatever screen is current after the tap, so the cast fails if the tile did not
     * open GastronomieMainActivity.
     */
    private fun openList(): GastronomieMainActivity {
        app.tap("Gastronomie")
        return app.current as GastronomieMainActivity
    }

    /**
     * Null entries are dropped before the names are read, so titles().size can be smaller than
     * gastronomieItems.size.
     */
    private fun GastronomieMainActivity.titles() = gastronomieItems.filterNotNull().map { it.bezeichnung }

    /** The tile lists ten places, the end of the list loads the eleventh; the map gets every placed one. */
    @Test
    fun tileListsPlacesAndMapsThem() {
        val gastronomie = openList()
        // This checks the raw list size, nulls included, before any further page is loaded.
        assertEquals(10, gastronomie.gastronomieItems.size)
        app.tap("end")
        assertEquals("Weinstube Kelter", gastronomie.titles().last())
        assertEquals(11, gastronomie.titles().size)
        // Eleven listed places against ten markers means one loaded place gets no marker, so the
        // list and the marker collection are counted separately.
        assertEquals(10, gastronomie.gastronomieMarkerItems.size)
    }

    /** A category and a word narrow list and markers. */
    @Test
    fun filterByCategoryAndText() {
        val gastronomie = openList()
        app.tap("gastronomie_toolbar_search_imageView")
        app.tap("Café")
        // The query is set with submit false and only takes effect when "Fertig" is tapped.
        app.current.findViewById<SearchView>(R.id.gastronomie_filter_searchView).setQuery("kuchen", false)
        app.tap("Fertig")
        assertEquals(listOf("Café Morgenrot", "Hofladen-Café Wiese"), gastronomie.titles())
        // Both cafés match the list filter, but only one of them appears among the markers, so
        // markers are filtered apart from the list.
        assertEquals(listOf("Café Morgenrot"), gastronomie.gastronomieMarkerItems.map { it!!.bezeichnung })
    }

    /** The details show the place; its image opens full screen with its caption; it calls, adds a contact, and says when there is no mail app. */
    @Test
    fun rowOpensDetails() {
        openList()
        app.tap("Gasthaus zur Linde")
        val details = app.current as GastronomieSingleItemDetailsActivity
        assertEquals("Gaststube", details.findViewById<TextView>(R.id.gastronomie_details_images_titles_textView).text)
        // The slider has no click listener of its own, so clickable searches its descendants for
        // the first one that has one; settle lets the viewer dialog show.
        clickable(details.findViewById(R.id.gastronomie_details_images_slider))!!.performClick()
        app.settle()
        val viewer = ShadowDialog.getLatestDialog()
        assertEquals("Gaststube", viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
        viewer.dismiss()
        app.tap("Anrufen")
        // The dial intent's data carries the phone number exactly as stored, space included, after
        // "tel:".
        assertEquals("tel:07946 2201", app.external.last().dataString)
        app.tap("Zu Kontakten hinzufügen")
        // The contact action goes through a prompt whose first action, taken from MainConfig, has
        // to be chosen before the insert intent goes out.
        app.tap(MainConfig().contactServicesActionTitleOne)
        assertEquals("Gasthaus zur Linde", app.external.last().getStringExtra(ContactsContract.Intents.Insert.NAME))
        app.tap("E-Mail")
        // With no mail app available, no intent is recorded; instead the MainConfig alert text is
        // expected on screen.
        assertTrue(MainConfig().alertEmailServicesMessage in app.screenTexts())
    }

    /** A marker's info window leads to the place's details. */
    @Test
    fun markerInfoWindowOpensDetails() {
        openList()
        app.tap("marker:49.1845,9.4375") // the town centre's cluster zooms in
        app.tap("marker:Pizzeria Vesuv")
        // The address appears in the marker's info window before the window itself is tapped.
        assertTrue("Schulstraße 2" in app.screenTexts())
        app.tap("info:Pizzeria Vesuv")
        val details = app.current as GastronomieSingleItemDetailsActivity
        assertEquals("Pizzeria Vesuv", details.findViewById<TextView>(R.id.gastronomie_details_title_textView).text.toString())
    }

    /** "Find me" without location access asks, and once allowed the list shows each place's distance from the user. */
    @Test
    fun findMeShowsDistances() {
        val context = RuntimeEnvironment.getApplication()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.2; longitude = 9.4; time = System.currentTimeMillis() }
        // The last known fix is set before the module opens, so the app can read it as soon as the
        // permission is granted.
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) // as if refused at the start
        val gastronomie = openList()
        app.tap("gastronomie_map_find_me_button_imageView")
        // The first action of the location prompt is the one that leads to the permission being
        // allowed.
        app.tap(MainConfig().locationServicesActionTitleOne)
        val first = gastronomie.gastronomieItems.first()!!
        // The expected text is derived from the first item's own lat and lng strings, so no
        // distance value is hard-coded.
        val expected = HelperDate().getDistanceBetween(LatLng(49.2, 9.4), LatLng(first.lat.toDouble(), first.lng.toDouble()))
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // then fails the test.
        val row = gastronomie.findViewById<RecyclerView>(R.id.gastronomie_RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$expected entfernt", row.findViewById<TextView>(R.id.gastronomie_item_distance_textView).text.toString())
    }

    /** A user west of Greenwich sees each place's distance from where they are, the longitude's sign kept. */
    @Test
    fun distanceFromWestOfGreenwich() {
        // The negative longitude is passed in as given, so a dropped sign would give a different
        // expected distance and the assertion would fail.
        app.tap("here:38.72,-9.14")
        // Permissions are denied after the location is set, so "find me" has to go through the
        // permission prompt again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gastronomie = openList()
        app.tap("gastronomie_map_find_me_button_imageView")
        app.tap(MainConfig().locationServicesActionTitleOne)
        val first = gastronomie.gastronomieItems.first()!!
        val expected = HelperDate().getDistanceBetween(LatLng(38.72, -9.14), LatLng(first.lat.toDouble(), first.lng.toDouble()))
        val row = gastronomie.findViewById<RecyclerView>(R.id.gastronomie_RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$expected entfernt", row.findViewById<TextView>(R.id.gastronomie_item_distance_textView).text.toString())
    }

    /** "Find me" on a place's map with no known position centres on the first fix, then leaves the camera where it is. */
    @Test
    fun detailsFindMeCentresOnce() {
        openList()
        app.tap("Gasthaus zur Linde")
        val details = app.current as GastronomieSingleItemDetailsActivity
        var map: GoogleMap? = null
        (details.supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment).getMapAsync { map = it }
        app.tap("gastronomie_details_map_find_me_button_imageView")
        // This first fix, at 49.19, 9.42, is the position the camera is expected to centre on.
        app.tap("here:49.19,9.42")
        app.settle(9000) // the next fix comes 9 s later, elsewhere
        // The second fix is stamped with the elapsed realtime after the 9 s advance, so it is
        // newer than the first and still must not move the camera.
        shadowOf(details.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 49.1; longitude = 9.3; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        app.settle()
        assertEquals(LatLng(49.19, 9.42), map!!.cameraPosition.target)
    }

    /** The map type window turns the map to satellite and closes. */
    @Test
    fun mapTypeTurnsToSatellite() {
        val gastronomie = openList()
        var map: GoogleMap? = null
        (gastronomie.supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment).getMapAsync { map = it }
        app.tap("gastronomie_map_type_button_imageView")
        app.tap(MainConfig().mapTypeSatelliteTitle)
        // The satellite choice is expected to show as MAP_TYPE_HYBRID, not MAP_TYPE_SATELLITE.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map!!.mapType)
        // The window's option title must no longer be on screen, which shows that the choice also
        // closed the window.
        assertTrue(MainConfig().mapTypeSatelliteTitle !in app.screenTexts())
    }

    /**
     * A depth-first search that returns the view itself if it has a click listener, otherwise the
     * first such descendant in child order, or null if none has one.
     */
    private fun clickable(v: View): View? {
        if (v.hasOnClickListeners()) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) clickable(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Full screen gives the map the screen's height; a second tap gives the list its place back. */
    @Test
    fun fullScreenTogglesTheMap() {
        val gastronomie = openList()
        val box = gastronomie.findViewById<View>(R.id.gastronomie_map_main_relativeLayout)
        app.tap("gastronomie_map_full_button_imageView")
        // In full screen the map box's height is expected to be exactly the display height in
        // pixels minus 120 px.
        assertEquals(gastronomie.resources.displayMetrics.heightPixels - 120, box.layoutParams.height)
        app.tap("gastronomie_map_full_button_imageView")
        // After the second tap only an upper bound is checked: under half of the display height.
        assertTrue(box.layoutParams.height < gastronomie.resources.displayMetrics.heightPixels / 2)
    }
}
