/*
 * Opens event rows 2 to 5 in turn, adds each to the calendar and compares the insert intent's
 * all-day flag, begin and end with the expected triple. UTC is made the default zone, so the app's
 * local times equal the UTC instants built by ms. Only the first add is followed by the permission
 * action, since the access allowed then holds for the later rows.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar

import android.provider.CalendarContract
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CalendarTimeCasesTest {
    /** All-day, only a start, only an end and several whole days each reach the calendar with their own begin and end. */
    @Test
    fun eachTimeCaseGoesToTheCalendarAsSuch() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Veranstaltungen")
        val today = LocalDate.now()
        // Epoch millis of today plus days at the given UTC time; milli is scaled to nanoseconds
        // for atTime, e.g. milli 999 gives 999_000_000 ns.
        fun ms(days: Long, h: Int, m: Int = 0, s: Int = 0, milli: Int = 0) =
            today.plusDays(days).atTime(h, m, s, milli * 1_000_000).toInstant(ZoneOffset.UTC).toEpochMilli()
        // row -> all day, begin, end
        val cases = mapOf(
            2 to Triple(true, ms(3, 0), ms(4, 0)),
            3 to Triple(false, ms(4, 9), ms(4, 23, 59, 59, 999)),
            4 to Triple(false, ms(5, 7, 59, 59, 999), ms(5, 20)),
            5 to Triple(true, ms(6, 0), ms(9, 0)))
        // Row 2 is all day and ends at midnight of the next day; row 3 has only a start at 9:00
        // and gets 23:59:59.999 of that day as end; row 4 has only an end at 20:00 and gets
        // 07:59:59.999 as begin; row 5 spans days 6 to 8 and ends at midnight of day 9.
        for ((row, expected) in cases) {
            app.tap("row:$row")
            app.tap("Zum Kalender hinzufügen")
            if (row == 2) app.tap(MainConfig().eventServicesActionTitleOne) // the first time, calendar access is asked for and allowed
            val insert = app.external.last()
            assertEquals("row $row", expected, Triple(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)))
            // Back to the list, so the next row tap finds its row.
            app.tap("back")
        }
    }
}
