package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.Reply
import standin.StandInServer
import standin.VereineRoutes

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class VereinsJobsTest {
    private val server = StandInServer.start()
    private val app = AppDriver().launch()

    private fun openList(): VereinsMainActivity {
        app.tap("Vereine")
        return app.current as VereinsMainActivity
    }

    private fun VereinsMainActivity.titles() = vereinsItems.filterNotNull().map { it.bezeichnung }

    /** The tile lists ten clubs, the end of the list loads the eleventh; the map gets every placed one. */
    @Test
    fun tileListsClubsAndMapsThem() {
        val vereine = openList()
        assertEquals(10, vereine.vereinsItems.size)
        app.tap("end")
        assertEquals(11, vereine.titles().size)
        assertEquals("Theatergruppe Vorhang", vereine.titles().last())
        assertEquals(10, vereine.vereinsMarkerItems.size)
    }

    /** A tap on the loading row at the list's end, while the next page is awaited, opens nothing. */
    @Test
    fun loadingRowTapOpensNothing() {
        val vereine = openList()
        vereine.scrollView.scrollTo(0, Int.MAX_VALUE / 2)
        app.settle(500)
        assertEquals(null, vereine.vereinsItems.last())
        app.tap("row:10")
        assertTrue(app.current === vereine)
        assertEquals(11, vereine.titles().size)
    }

    /** A pull that the server answers with its error page stops the spinner. */
    @Test
    fun pullAnsweredByAnErrorPageStopsTheSpinner() {
        val vereine = openList()
        server.on("vereins") { Reply(503, "<html><body>busy</body></html>", "text/html") }
        app.pull(vereine.swipeToRefreshLayout)
        app.settle()
        VereineRoutes.register(server)
        assertFalse(vereine.swipeToRefreshLayout.isRefreshing)
    }

    /** A category and a word narrow list and markers. */
    @Test
    fun filterByCategoryAndText() {
        val vereine = openList()
        app.tap("vereins_toolbar_search_imageView")
        app.tap("Sport")
        app.current.findViewById<SearchView>(R.id.vereins_filter_searchView).setQuery("platz", false)
        app.tap("Fertig")
        assertEquals(listOf("Sportverein Bretzfeld"), vereine.titles())
        assertEquals(listOf("Sportverein Bretzfeld"), vereine.vereinsMarkerItems.map { it!!.bezeichnung })
    }

    /** A row opens the club's details with its board member; a salutation with a surname only reads "Vorstand: Herr Alt". */
    @Test
    fun rowOpensDetailsWithTheBoard() {
        openList()
        app.tap("Sportverein Bretzfeld")
        val details = app.current as VereinsSingleItemDetailsActivity
        assertEquals("Vorstand: Herr Karl Läufer", details.findViewById<TextView>(R.id.vereins_details_owner_textView).text.toString())
        app.tap("back")
        app.tap("Heimatverein")
        assertEquals("Vorstand: Herr Alt", app.current.findViewById<TextView>(R.id.vereins_details_owner_textView).text.toString())
    }

    /** A finger on the marker, through the overlay above the map, opens its info window, which leads to the club's details. */
    @Test
    fun markerOpensDetails() {
        val vereine = openList()
        var found: GoogleMap? = null
        val fragment = vereine.supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment
        fragment.getMapAsync { found = it }
        app.settle(200)
        val map = found!!
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(49.1829, 9.4302), 17f)) // zoomed in, the club's pin stands alone
        app.settle(200)
        // The pin stands at the camera's centre, above the map's 100 px bottom padding; the window gets the touch.
        val surface = fragment.requireView()
        val at = IntArray(2).also { surface.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            surface.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + surface.width / 2f, at[1] + (surface.height - 100) / 2f - 10, 0))
        app.settle()
        map.tapInfoWindow()
        app.settle()
        val details = app.current as VereinsSingleItemDetailsActivity
        assertEquals("Musikverein Harmonie", details.findViewById<TextView>(R.id.vereins_details_title_textView).text.toString())
    }

    /** "Find me" without location access asks, and once allowed the list shows each club's distance from the user. */
    @Test
    fun findMeShowsDistances() {
        val context = RuntimeEnvironment.getApplication()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.2; longitude = 9.4; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) // as if refused at the start
        val vereine = openList()
        app.tap("vereins_map_find_me_button_imageView")
        app.tap(MainConfig().locationServicesActionTitleOne)
        val first = vereine.vereinsItems.first()!!
        val expected = HelperDate().getDistanceBetween(LatLng(49.2, 9.4), LatLng(first.lat.toDouble(), first.lng.toDouble()))
        val row = vereine.findViewById<RecyclerView>(R.id.vereins_RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$expected entfernt", row.findViewById<TextView>(R.id.vereins_item_distance_textView).text.toString())
    }

    /** The map type window turns the map to satellite and closes. */
    @Test
    fun mapTypeTurnsToSatellite() {
        val vereine = openList()
        var map: GoogleMap? = null
        (vereine.supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment).getMapAsync { map = it }
        app.tap("vereins_map_type_button_imageView")
        app.tap(MainConfig().mapTypeSatelliteTitle)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map!!.mapType)
        assertTrue(MainConfig().mapTypeSatelliteTitle !in app.screenTexts())
    }

    /** Full screen gives the map the screen's height; a second tap gives the list its place back. */
    @Test
    fun fullScreenTogglesTheMap() {
        val vereine = openList()
        val box = vereine.findViewById<View>(R.id.vereins_map_main_relativeLayout)
        app.tap("vereins_map_full_button_imageView")
        assertEquals(vereine.resources.displayMetrics.heightPixels - 120, box.layoutParams.height)
        app.tap("vereins_map_full_button_imageView")
        assertTrue(box.layoutParams.height < vereine.resources.displayMetrics.heightPixels / 2)
    }
}
