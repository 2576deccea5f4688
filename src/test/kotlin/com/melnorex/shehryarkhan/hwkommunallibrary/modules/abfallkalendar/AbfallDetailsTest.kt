/*
 * Opens a waste pick-up from the Abfallkalender list and checks its details screen: the title, the
 * district and a relative day wording, and then the add-to-calendar flow. The AppDriver is
 * launched once per test instance, after the StandInServer starts, and text reads a TextView from
 * whatever screen is current. Rows are tapped by index, so the expected wording depends on the day
 * each row's pick-up falls relative to today.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import android.content.Intent
import android.provider.CalendarContract
import android.widget.TextView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails.AbfallSingleItemDetailsActivity
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AbfallDetailsTest {
    private val app = StandInServer.start().let { AppDriver().launch() }

    private fun text(id: Int) = app.current.findViewById<TextView>(id).text.toString()

    /** A row opens its pick-up; "add to calendar" explains first, asks for calendar access only when the user agrees, then hands an all-day event of that day to the calendar app. */
    @Test
    fun rowOpensDetailsAndAddsToCalendar() {
        app.tap("Abfallkalender")
        app.tap("row:2")
        assertTrue(app.current is AbfallSingleItemDetailsActivity)
        assertEquals("Restmüll", text(R.id.abfall_details_title_textView))
        assertEquals("Bretzfeld Nord", text(R.id.abfall_details_location_textView))
        assertEquals("In 2 Tagen", text(R.id.abfall_details_calendar_textView))

        // The number of intents sent so far is kept, so the test can check that the explanation
        // adds none and can take the two that follow by dropping that many.
        val asked = app.external.size
        app.tap("Zum Kalender hinzufügen")
        assertTrue(app.screenTexts().contains(MainConfig().alertEventServicesTitle))
        assertEquals(asked, app.external.size)
        app.tap(MainConfig().eventServicesActionTitleOne)
        // Destructuring takes the first two new intents: the permission request, then the calendar
        // insert.
        val (request, event) = app.external.drop(asked)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        assertEquals(Intent.ACTION_INSERT, event.action)
        assertEquals("Restmüll", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Bretzfeld Nord", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertTrue(event.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        // Begin is midnight of the pick-up day in the device's zone, in milliseconds; the row is
        // two days ahead, as "In 2 Tagen" shows.
        val begin = LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000
        assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // 86400000 ms is 24 hours, so the event runs from that midnight to 24 hours later.
        assertEquals(begin + 86400000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    /** Today's and tomorrow's pick-ups read "Heute" and "Morgen". */
    @Test
    fun todayAndTomorrowAreNamed() {
        app.tap("Abfallkalender")
        app.tap("row:0")
        assertEquals("Heute", text(R.id.abfall_details_calendar_textView))
        app.tap("back")
        // Back returns to the list, whose rows 0 and 1 fall on today and tomorrow.
        app.tap("row:1")
        assertEquals("Morgen", text(R.id.abfall_details_calendar_textView))
    }
}
