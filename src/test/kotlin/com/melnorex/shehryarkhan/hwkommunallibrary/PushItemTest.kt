/*
 * Launches the app through AppDriver with the two extras a push carries, then checks which screen
 * ends up in front. Each test starts the StandInServer first, so item_url points at it and the
 * named item is fetched from there; settle lets the launch's work finish before current is read. A
 * found news item or event opens its details screen with the item passed as a serializable extra,
 * and a missing one leaves the dashboard showing a not-found alert.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.AlertDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** A push's data as the host hands it to the launcher: module_name and item_url. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PushItemTest {
    /**
     * The action text is put into the URL as it stands, so it can carry more parameters, such as
     * newsId=3, that become part of item_url's query.
     */
    private fun open(module: String, action: String): AppDriver {
        StandInServer.start()
        val url = "http://127.0.0.1:8370/index.php?id=1&action=$action"
        return AppDriver().launch("module_name" to module, "item_url" to url).also { it.settle() }
    }

    @Test
    fun pushedNewsItemOpensItsDetails() {
        val screen = open("hwnews", "newsDetails&newsId=3").current
        assertTrue(screen is NewsSingleItemDetailsActivity)
        assertEquals("Sperrung der Hauptstraße", (screen.intent.getSerializableExtra("news_item") as NewsItems).bezeichnung)
    }

    @Test
    fun pushedEventOpensItsDetails() {
        val screen = open("hwveranstaltung", "calendarDetails&eventId=2").current
        assertTrue(screen is CalendarSingleItemDetailsActivity)
        assertEquals("Konzert des Musikvereins", (screen.intent.getSerializableExtra("CALENDAR_ITEM") as CalendarItems).bezeichnung)
    }

    /** An item the server no longer has: the dashboard stays and says so. */
    @Test
    fun pushedNewsItemTheServerLacksShowsNotFound() {
        val app = open("hwnews", "newsDetails&newsId=999")
        assertTrue(app.current is MainActivityLibrary)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The expected title comes from MainConfig, so this test follows any change to that text
        // there.
        assertEquals(MainConfig().alertTitleNewsPushNotFound, org.robolectric.Shadows.shadowOf(dialog).title)
    }
}
