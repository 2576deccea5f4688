/*
 * Exercises the Abfallkalender export screen. The user picks a waste type and a district, exports
 * and agrees to calendar access, and the app then fetches the matching dates, writes them into an
 * .ics file and hands that file to a calendar app. The server log size is noted right after
 * launch. The exports helper keeps the later abfallkalender requests that have no start parameter,
 * which separates an export fetch from the list's paged loads.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import android.content.Intent
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallExportAppointmentActivity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AbfallExportTest {
    private val server = StandInServer.start()
    private val app = AppDriver().launch()
    private val seen = server.log.size
    private fun exports() = server.log.drop(seen).filter { it.query["action"] == "abfallkalender" && !it.query.containsKey("start") }

    /** The chosen type and district's dates of the coming year go, once calendar access is allowed, into an .ics file that a calendar app opens. */
    @Test
    fun exportWritesIcsAndOpensIt() {
        app.tap("Abfallkalender")
        app.tap("Termine exportieren")
        assertTrue(app.current is AbfallExportAppointmentActivity)
        app.tap("Restmüll")
        app.tap("Bretzfeld Nord")
        app.tap("abfall_export_termin_btn_relativeLayout")
        app.tap(MainConfig().eventServicesActionTitleOne)
        val export = exports().single()
        // Each chosen box is sent as a repeated array parameter; all collects every value, and
        // comparing sets ignores how often a value repeats.
        assertEquals(setOf("1"), export.all("kategories[]").toSet())
        assertEquals(setOf("1"), export.all("kategories2[]").toSet())

        val open = app.external.last()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/calendar", open.type)
        // The file is read from the app's files directory under the fixed name event_abfall.ics.
        val ics = File(RuntimeEnvironment.getApplication().filesDir, "event_abfall.ics").readText()
        val starts = ics.lines().filter { it.startsWith("DTSTART") }
        val ends = ics.lines().filter { it.startsWith("DTEND") }
        val first = LocalDate.now().plusDays(2)
        // There are 26 pick-ups two weeks apart, starting two days ahead: entry n starts on first
        // plus 14n days, so n=1 is today plus 16 days, written in yyyyMMdd form.
        assertEquals((0L until 26L).map { "DTSTART;VALUE=DATE:${first.plusDays(14 * it).format(DateTimeFormatter.BASIC_ISO_DATE)}" }, starts)
        // Each DTEND is the day after its DTSTART, the exclusive end that iCalendar uses for an
        // all-day entry.
        assertEquals((0L until 26L).map { "DTEND;VALUE=DATE:${first.plusDays(14 * it + 1).format(DateTimeFormatter.BASIC_ISO_DATE)}" }, ends)
        assertEquals(26, ics.lines().count { it == "SUMMARY:Restmüll" })
        assertEquals(26, ics.lines().count { it == "LOCATION:Bretzfeld Nord" })
    }

    /** With nothing chosen, export only says so. */
    @Test
    fun nothingChosenIsReported() {
        app.tap("Abfallkalender")
        app.tap("Termine exportieren")
        app.tap("abfall_export_termin_btn_relativeLayout")
        assertTrue(app.screenTexts().contains("Keine Termine ausgewählt"))
        // With nothing chosen, no abfallkalender request without start may reach the server.
        assertTrue(exports().isEmpty())
    }
}
