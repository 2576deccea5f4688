/*
 * Checks the Abfallkalender filter screen by reading the list activity's abfallItems after each
 * Fertig. The rows helper renders each item as the date part of its datum, its first waste type
 * and its first district, which matches what the row helper builds from today plus a day offset.
 * The first test filters by type and district, then resets and picks a date range. The second
 * checks that clearing a picked till date with its cross removes that date both from the filter
 * and from the reopened screen.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import android.widget.TextView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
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
class AbfallFilterTest {
    /** Filters by a waste type and a district; after a reset, by a from/till date range. */
    @Test
    fun filterByTypeDistrictAndDates() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Abfallkalender")
        val list = app.current as AbfallMainActivity
        val today = LocalDate.now()
        // take(10) keeps the date part of the datum string and drops the time that follows it.
        fun rows() = list.abfallItems.map { "${it!!.datum.date.take(10)} ${it.muelltypenEntity[0].bezeichnung} ${it.bezirkeEntity[0].bezeichnung}" }
        fun row(day: Long, what: String) = "${today.plusDays(day)} $what"
        app.tap("abfall_toolbar_search_imageView")
        app.tap("Biomüll")
        app.tap("Bretzfeld Süd")
        app.tap("Fertig")
        // Ten Biomüll pick-ups in Bretzfeld Süd a week apart, starting tomorrow: offsets 1, 8, 15
        // and so on up to 1+7*9 = 64 days.
        assertEquals((0L until 10L).map { row(1 + 7 * it, "Biomüll Bretzfeld Süd") }, rows())
        assertTrue(app.screenTexts().contains("Filter aktiv"))
        // While a filter is active, the export entry is not shown.
        assertTrue(!app.screenTexts().contains("Termine exportieren"))

        app.tap("abfall_toolbar_search_imageView")
        app.tap("Zurücksetzen")
        // With bounds 7 and 20 days ahead, the expected rows run from day 7 to day 20, so both
        // ends are included.
        app.pickDate("abfall_filter_from_main_relativeLayout", today.plusDays(7))
        app.pickDate("abfall_filter_till_main_relativeLayout", today.plusDays(20))
        app.tap("Fertig")
        assertEquals(listOf(row(7, "Biomüll Bretzfeld Nord"), row(8, "Biomüll Bretzfeld Süd"), row(9, "Restmüll Ortsteil Rappach"),
            row(12, "Gelber Sack Ortsteil Rappach"), row(14, "Biomüll Bretzfeld Nord"), row(15, "Biomüll Bretzfeld Süd"),
            row(16, "Restmüll Bretzfeld Nord"), row(17, "Restmüll Bretzfeld Süd"), row(20, "Papier Bretzfeld Süd")), rows())
    }

    /** A till date removed again with its cross no longer filters, and the filter reopens without dates. */
    @Test
    fun removedDateNoLongerFilters() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Abfallkalender")
        val list = app.current as AbfallMainActivity
        app.tap("abfall_toolbar_search_imageView")
        app.tap("Biomüll")
        app.pickDate("abfall_filter_till_main_relativeLayout", LocalDate.now().plusDays(20))
        app.tap("abfall_filter_till_date_cross_imageView")
        app.tap("Fertig")
        // Without the till date, the type filter alone leaves ten rows, all of them Biomüll.
        assertEquals(10, list.abfallItems.size)
        assertTrue(list.abfallItems.all { it!!.muelltypenEntity[0].bezeichnung == "Biomüll" })

        app.tap("abfall_toolbar_search_imageView")
        // "--" is the text shown for an unset date on both bounds.
        assertEquals(listOf("--", "--"), listOf(R.id.abfall_filter_from_date_value_TextView, R.id.abfall_filter_till_date_value_TextView)
            .map { app.current.findViewById<TextView>(it).text.toString() })
    }
}
