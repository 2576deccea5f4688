package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class NotdiensteJobsTest {
    private val server = StandInServer.start()
    private val app = AppDriver().launch()

    private fun openList(): NotdiensteMainActivity {
        app.tap("Apothekennotdienst")
        return app.current as NotdiensteMainActivity
    }

    /** Each row's header ("" under the first of its day); a past duty's row is collapsed (null). */
    private fun NotdiensteMainActivity.headers(): List<String?> {
        val list = findViewById<RecyclerView>(R.id.notdienste_RecyclerView)
        return (0 until list.adapter!!.itemCount).map { i ->
            list.findViewHolderForAdapterPosition(i)!!.itemView.takeIf { it.visibility == View.VISIBLE }
                ?.findViewById<TextView>(R.id.notdienste_item_header_textView)?.text?.toString()?.substringBefore(" (")
        }
    }

    private fun text(id: Int) = app.current.findViewById<TextView>(id).text.toString()

    /** The tile lists the duties under Heute / Morgen / Ab (the one that ended yesterday collapsed); the map gets today's. */
    @Test
    fun tileListsDutiesByDayAndMapsToday() {
        val notdienste = openList()
        assertEquals(listOf(null, "Heute", "", "", "Morgen", "Ab", ""), notdienste.headers())
        assertEquals(listOf("Stadt-Apotheke Öhringen", "Brunnen-Apotheke"), notdienste.notdiensteMarkerItems.filterNotNull().map { it.bezeichnung })
        assertTrue(app.screenTexts().any { it.contains("Brunnen-Apotheke | Brunnenweg 4 \n74626 Bretzfeld-Bitzfeld") })
    }

    /** Pulling reloads list and markers; each day shows its header again. */
    @Test
    fun pullToRefreshReloads() {
        val notdienste = openList()
        val swipe = notdienste.swipeToRefreshLayout
        fun requests(action: String) = server.log.count { it.query["action"] == action }
        val before = requests("notdienste") to requests("notdiensteMarkers")
        app.pull(swipe)
        app.settle(4000)
        assertFalse(swipe.isRefreshing)
        assertEquals(before.first + 1 to before.second + 1, requests("notdienste") to requests("notdiensteMarkers"))
        assertEquals(listOf(null, "Heute", "", "", "Morgen", "Ab", ""), notdienste.headers())
    }

    /** A row opens the duty's details; the call button dials the number before any words. */
    @Test
    fun rowOpensDetailsAndCalls() {
        openList()
        app.tap("Stadt-Apotheke Öhringen")
        assertTrue(app.current is NotdiensteSingleItemDetailsActivity)
        assertEquals("Marktplatz 5\n74613 Öhringen", text(R.id.notdienste_details_location_textView))
        assertTrue(text(R.id.notdienste_details_time_textView).matches(Regex("Von: .* 08:30 Uhr \nBis: .* 08:30 Uhr")))
        app.tap("Anrufen")
        assertEquals("tel:07941 3030 ", app.external.last().dataString)
    }

    /** A marker's info window shows the address and leads to the details. */
    @Test
    fun markerInfoWindowOpensDetails() {
        openList()
        app.tap("marker:Brunnen-Apotheke")
        assertTrue("Brunnenweg 4" in app.screenTexts())
        app.tap("info:Brunnen-Apotheke")
        assertEquals("Brunnen-Apotheke", text(R.id.notdienste_details_title_textView))
    }

    /** A duty without address or place: its details show neither an address row nor a map. */
    @Test
    fun dutyWithoutAddressHidesAddressAndMap() {
        openList()
        app.tap("Kelter-Apotheke")
        val details = app.current
        assertEquals(0, details.findViewById<View>(R.id.notdienste_details_location_linearLayout).layoutParams.height)
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.notdienste_details_map_main_relativeLayout).visibility)
    }

    /** With a known location (allowed at the start) the rows with a place show their distance, the one without none. */
    @Test
    fun knownLocationShowsDistances() {
        SharedPreference(RuntimeEnvironment.getApplication()).apply {
            save("USER_LOCATION", "lat/lng: (49.1795,9.438)")
            save(AppConfig.USER_LOCATION_FLAG, "true")
        }
        GlobalApplication.userLocationFlag = true
        openList()
        val rows = app.screenTexts().filter { it.startsWith("row ") }
        assertTrue(rows.first { "Stadt-Apotheke" in it }.contains(" entfernt"))
        assertFalse(rows.first { "Kelter-Apotheke" in it }.contains(" entfernt"))
    }

    /** Location updates asked for by "find me" pause while a duty's details are in front and go on on return. */
    @Test
    fun locationUpdatesPauseBehindDetails() {
        val stored = SharedPreference(RuntimeEnvironment.getApplication())
        openList()
        app.tap("notdienste_map_find_me_button_imageView") // no position known yet: updates are asked for
        app.tap("Stadt-Apotheke Öhringen")
        app.tap("here:49.2,9.4")
        assertEquals("", stored.getValueString("USER_LOCATION") ?: "")
        app.tap("back")
        assertEquals("lat/lng: (49.2,9.4)", stored.getValueString("USER_LOCATION"))
    }
}
