/*
 * Checks the events filter screen opened from the list's toolbar: a choice is made, "Fertig"
 * applies it, and the result is read by title from CalendarMainActivity.calendarItems. The first
 * test narrows by a category, adds a word on top of it, then resets and filters by a date range
 * counted from today; the second picks a from date, removes it with its cross, and checks that
 * neither the list nor the reopened filter keeps it. Expected titles and their order come from the
 * events the server returns.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar

import android.widget.SearchView
import android.widget.TextView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CalendarFilterTest {
    /** Filters the events by a category, then also by a word; after a reset, by a from/till date range. */
    @Test
    fun filterByCategoryWordAndDates() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Veranstaltungen")
        // Held once; the later assertions read this same activity after each apply, so they expect
        // the filter to update its list in place.
        val events = app.current as CalendarMainActivity
        // Read again after every apply; the !! fails the test if any item is null.
        fun titles() = events.calendarItems.map { it!!.bezeichnung }
        app.tap("calendar_toolbar_search_imageView")
        app.tap("Sport")
        app.tap("Fertig")
        assertEquals(listOf("Lauf um den Weinberg", "Fußballturnier der Jugend", "Wanderung zur Burg"), titles())

        // Reopening keeps the Sport choice, so the word narrows the three sport events to the one
        // whose title holds it.
        app.tap("calendar_toolbar_search_imageView")
        // With submit false the query only fills the field; it takes effect when "Fertig" is
        // tapped.
        app.current.findViewById<SearchView>(R.id.calendar_filter_searchView).setQuery("Weinberg", false)
        app.tap("Fertig")
        assertEquals(listOf("Lauf um den Weinberg"), titles())

        app.tap("calendar_toolbar_search_imageView")
        // Clears category and word first, so the date result below spans all categories.
        app.tap("Zurücksetzen")
        val today = LocalDate.now()
        // Dates counted from today keep the test independent of the day it runs: day 9 through day
        // 14 selects the three events expected below.
        app.pickDate("calendar_filter_from_main_relativeLayout", today.plusDays(9))
        app.pickDate("calendar_filter_till_main_relativeLayout", today.plusDays(14))
        app.tap("Fertig")
        assertEquals(listOf("Fußballturnier der Jugend", "Lesung in der Bücherei", "Wanderung zur Burg"), titles())
    }

    /** A from date removed again with its cross no longer filters, and the filter reopens without dates. */
    @Test
    fun removedDateNoLongerFilters() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Veranstaltungen")
        val events = app.current as CalendarMainActivity
        app.tap("calendar_toolbar_search_imageView")
        app.tap("Sport")
        app.pickDate("calendar_filter_from_main_relativeLayout", LocalDate.now().plusDays(9))
        // The cross clears the from date before applying, so only Sport remains in effect and all
        // three sport events come back.
        app.tap("calendar_filter_from_date_cross_imageView")
        app.tap("Fertig")
        assertEquals(listOf("Lauf um den Weinberg", "Fußballturnier der Jugend", "Wanderung zur Burg"), events.calendarItems.map { it!!.bezeichnung })

        app.tap("calendar_toolbar_search_imageView")
        // Both date fields read "--" when no date is set.
        assertEquals(listOf("--", "--"), listOf(R.id.calendar_filter_from_date_value_TextView, R.id.calendar_filter_till_date_value_TextView)
            .map { app.current.findViewById<TextView>(it).text.toString() })
    }
}
