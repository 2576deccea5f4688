package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar

import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CalendarListTest {
    /** The events tile lists the coming events page by page; pulling down reloads them and the spinner stops. */
    @Test
    fun eventsTileListsPagesAndRefreshes() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Veranstaltungen")
        val events = app.current as CalendarMainActivity
        assertEquals("Weinfest auf dem Marktplatz", events.calendarItems.first()!!.bezeichnung)
        repeat(2) { app.tap("end") }
        assertEquals(13, events.calendarItems.size)
        assertEquals("Tanz in den Mai", events.calendarItems.last()!!.bezeichnung)

        val swipe = events.swipeToRefreshLayout
        app.pull(swipe)
        app.settle(4000)
        assertFalse(swipe.isRefreshing)
        assertEquals("Weinfest auf dem Marktplatz", events.calendarItems.first()!!.bezeichnung)
    }

    /** When the first page could not be loaded, pulling down loads it once the server answers again. */
    @Test
    fun pullAfterFailedFirstLoadListsEvents() {
        StandInServer.start()
        val app = AppDriver().launch()
        StandInServer.stop() // the town's server can't be reached
        app.tap("Veranstaltungen")
        val events = app.current as CalendarMainActivity
        app.tap(MainConfig().internetBrokenServicesActionTitleTwo)
        StandInServer.start()

        val swipe = events.swipeToRefreshLayout
        app.pull(swipe)
        app.settle(4000)
        assertFalse(swipe.isRefreshing)
        assertEquals("Weinfest auf dem Marktplatz", events.calendarItems.first()!!.bezeichnung)
    }
}
