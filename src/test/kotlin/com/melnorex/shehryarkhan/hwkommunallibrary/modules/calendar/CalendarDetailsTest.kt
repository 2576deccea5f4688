/*
 * Drives the app through AppDriver from the events tile into the first row's details, checks the
 * texts on screen, opens the picture slider's first clickable page to check the full-screen
 * viewer's caption, then adds the event to the calendar and checks the insert intent the app sends
 * out. The steps must run in this order: the viewer dialog is dismissed before the add tap, and
 * the calendar-access action is tapped before the last external intent is read. The expected begin
 * and end are built in UTC, so the default zone is set to UTC before the app starts.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.glide.slider.library.SliderLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CalendarDetailsTest {
    /** A row opens the event: its times, place and pictures; a picture opens full screen with its caption; once calendar access is allowed, it goes to the device calendar. */
    @Test
    fun rowOpensTheEventItsPicturesAndAddsItToTheCalendar() {
        // Pinning the JVM default zone to UTC makes the app's local 17:00 the same instant as the
        // 17:00 UTC value asserted below; under any other default zone the millis would differ by
        // that zone's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Started before launch so the app's first requests find the server answering.
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Veranstaltungen")
        app.tap("row:0")
        // Trimmed so surrounding whitespace in a view's text does not break the match; the whole
        // list is the assertion message, so a failure shows everything that was on screen.
        val texts = app.screenTexts().map { it.trim() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Weinfest auf dem Marktplatz", "Von 17:00 Uhr bis 23:00 Uhr",
            "Marktplatz\nMarktplatz 1\n74626 Bretzfeld", "Gewerbeverein", "Bild 1: Weinfest auf dem Marktplatz")))

        // Depth-first search for the first view with a click listener: returns the view itself if
        // it has one, otherwise the first match among its children in child order, or null when
        // nothing in the subtree is clickable. This reaches a slider page without relying on the
        // slider's inner layout.
        fun page(v: View): View? = if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { page(g.getChildAt(it)) } }
        // The !! fails the test at once if the slider holds no clickable view.
        page(app.current.findViewById<SliderLayout>(R.id.calendar_details_images_slider))!!.performClick()
        app.settle()
        // The latest dialog is the image viewer the click just opened.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        assertEquals("Bild 1: Weinfest auf dem Marktplatz",
            viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
        // Dismissed so the next taps reach the details screen rather than the dialog.
        viewer.dismiss()

        app.tap("Zum Kalender hinzufügen")
        app.tap(MainConfig().eventServicesActionTitleOne)
        // app.external records the intents the app sent outside itself; the last one is the
        // calendar insert.
        val insert = app.external.last()
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Weinfest auf dem Marktplatz", insert.getStringExtra(CalendarContract.Events.TITLE))
        // The first row's event lies one day after today, so begin is tomorrow at 17:00 and end
        // tomorrow at 23:00, the same times as the "Von 17:00 Uhr bis 23:00 Uhr" text checked
        // above; 0 is only the fallback when an extra is missing.
        val day = LocalDate.now().plusDays(1)
        assertEquals(day.atTime(17, 0).toInstant(ZoneOffset.UTC).toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(day.atTime(23, 0).toInstant(ZoneOffset.UTC).toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }
}
