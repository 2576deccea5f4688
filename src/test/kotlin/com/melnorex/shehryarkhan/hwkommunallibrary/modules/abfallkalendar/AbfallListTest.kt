/*
 * Checks the Abfallkalender list against the StandInServer: the first page of ten pick-ups, the
 * load-more when the list's end is reached, and recovery after a failed page. Dates are compared
 * as the server's datum strings, which are today plus a day offset followed by a zero time.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AbfallListTest {
    /** The tile lists the coming pick-ups, ten at a time; scrolling to the end loads the next ten. */
    @Test
    fun tileListsPickUpsAndScrollingLoadsMore() {
        val server = StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Abfallkalender")
        val list = app.current as AbfallMainActivity
        val today = LocalDate.now()
        assertEquals(listOf(0, 1, 2, 3, 5, 7, 8, 9, 12, 14).map { "${today.plusDays(it.toLong())} 00:00:00.000000" },
            list.abfallItems.map { it!!.datum.date })
        // Row 2 is the pick-up two days ahead, shown as type | district.
        assertTrue(app.screenTexts().any { it.startsWith("row 2:") && it.contains("Restmüll | Bretzfeld Nord") })
        assertTrue(app.screenTexts().contains("Termine exportieren"))

        app.tap("end")
        // Counting distinct non-null items shows that the second page added ten new pick-ups to
        // the first ten.
        assertEquals(20, list.abfallItems.filterNotNull().toSet().size)
        // The second page is requested with start=10, the offset after the first ten.
        assertTrue(server.log.any { it.query["action"] == "abfallkalender" && it.query["start"] == "10" })
    }

    /** When the next page can't be loaded, "retry" shows the first page again, each pick-up once. */
    @Test
    fun retryAfterFailedPageListsEachPickUpOnce() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Abfallkalender")
        val list = app.current as AbfallMainActivity
        // With the server stopped, the load-more at the end fails and brings up the
        // broken-connection dialog; the server is started again before retry is tapped.
        StandInServer.stop() // the town's server can't be reached
        app.tap("end")
        StandInServer.start()
        app.tap(MainConfig().internetBrokenServicesActionTitleOne)
        val today = LocalDate.now()
        // After retry the list must equal the first page exactly, so items from before the failure
        // are not kept alongside the reloaded ones.
        assertEquals(listOf(0, 1, 2, 3, 5, 7, 8, 9, 12, 14).map { "${today.plusDays(it.toLong())} 00:00:00.000000" },
            list.abfallItems.map { it!!.datum.date })
    }
}
