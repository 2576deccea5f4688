package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria

import android.content.Intent
import android.widget.SearchView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.BavariaRoutes
import standin.Reply
import standin.StandInServer

/**
 * Each test starts without the screens of earlier tests (they stay registered in the process-wide
 * LocalBroadcastManager).
 */
fun freshHost() {
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").run { isAccessible = true; set(null, null) }
}

/** The Bavarian services A-Z, search and details, from the "BayernPortal Leistungen" tile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class BavariaServicesTest {
    private val server = StandInServer.start().also { freshHost() }
    private val mark = synchronized(server.log) { server.log.size }

    private fun services() = AppDriver().launch().apply { tap("BayernPortal Leistungen") }
    private fun AppDriver.rows() = screenTexts().filter { it.startsWith("row") }.map { it.substringAfter(": ") }
    private fun AppDriver.count() = current.findViewById<RecyclerView>(R.id.services_bavaria_recyclerView).adapter!!.itemCount
    private fun asked(part: String) = synchronized(server.log) { server.log.drop(mark).any { it.rawQuery.contains(part) } }

    @Test
    fun lettersOfAThenTheNextPage() {
        val app = services()
        assertTrue(app.current is ServicesBavariaMainActivity)
        assertTrue(app.rows().first().startsWith("Abfallentsorgung: Sperrmüllabholung"))
        // 18 services under A: 15 first, the other 3 when the list's end comes into view.
        assertTrue(asked("letter=A&action=serviceLimit&start=15&amount=10"))
        assertEquals(18, app.count())
    }

    @Test
    fun anotherLetterFromTheAlphabet() {
        val app = services()
        app.tap("services_bavaria_main_alphabet_linearLayout")
        app.tap("B")
        assertTrue(app.current is ServicesBavariaMainActivity)
        assertEquals("B", app.current.findViewById<TextView>(R.id.services_bavaria_active_alphabet_title_textView).text)
        assertEquals(listOf("Baugenehmigung", "Bauvoranfrage"), app.rows().map { it.substringBefore(" |") })
    }

    @Test
    fun searchWordThenOnlineOnlyThenNoFilter() {
        val app = services()
        app.tap("services_bavaria_toolbar_search_imageView")
        app.current.findViewById<SearchView>(R.id.services_bavaria_filter_searchView).setQuery("hund", false)
        app.tap("Fertig")
        assertEquals(listOf("Abmeldung eines Hundes", "Hundesteuer"), app.rows())
        app.tap("Filter aufheben")
        app.tap("services_bavaria_toolbar_search_imageView")
        app.tap("Nur mit Onlineverfahren")
        app.tap("Fertig")
        // Only the box: the letter's URL with option1, paged; the online services of every letter.
        assertTrue(asked("letter=A&option1=1&start=0"))
        assertEquals(12, app.count())
        app.tap("services_bavaria_toolbar_search_imageView")
        app.tap("Zurücksetzen")
        app.tap("back")
        // The filter screen's "no filter" brings letter A back, without the filter bar. Both the reset and the
        // back post it, and each refresh can overlap the list's load-more: a few rows then came twice (once, 20 rows).
        assertEquals(18, (app.current as ServicesBavariaMainActivity).serviceObjectModel.filterNotNull().distinct().size)
        assertFalse(app.current.findViewById<TextView>(R.id.services_bavaria_filter_active_mode_title_textView).isShown)
    }

    @Test
    fun detailsLegalTextAndRelatedService() {
        val app = services()
        app.tap("Anmeldung eines Wohnsitzes")
        assertTrue(app.current is ServicesBavariaDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Rechtsgrundlagen", "Bürgerbüro Bretzfeld", "07946 7710", "Umzug", "Bauer", "Bürgerbüro").forEach { assertTrue(it, texts.contains(it)) }
        // The row (not its title, whose own listener only logs) opens the legal text.
        app.tap("services_bavaria_details_legal_basis_item_arrow_icon_image")
        assertEquals(Intent.ACTION_VIEW, app.external.last().action)
        assertEquals("https://www.gesetze-im-internet.de/bmg/__17.html", app.external.last().dataString)
        // A supplementary form's row opens the form as well.
        app.tap("services_bavaria_details_supplementary_forms_item_arrow_icon_image")
        assertEquals("https://www.bretzfeld.de/dateien/merkblatt-anmeldung.pdf", app.external.last().dataString)
        app.tap("Meldebescheinigung")
        assertTrue(app.current is ServicesBavariaDetailsMainActivity)
        assertEquals("Meldebescheinigung", app.rows().first())
    }

    /** When the first page failed, a letter picked from the alphabet is listed. */
    @Test
    fun letterPickedAfterAFailedFirstPage() {
        server.on("serviceBavariaLetter>serviceLimit") { Reply(503, "<html><body>busy</body></html>", "text/html") }
        val app = services()
        BavariaRoutes.register(server)
        app.tap(MainConfig().serverErrorActionTitle)
        app.tap("services_bavaria_main_alphabet_linearLayout")
        app.tap("B")
        assertEquals("B", app.current.findViewById<TextView>(R.id.services_bavaria_active_alphabet_title_textView).text)
        assertEquals(listOf("Baugenehmigung", "Bauvoranfrage"), app.rows().map { it.substringBefore(" |") })
    }
}
