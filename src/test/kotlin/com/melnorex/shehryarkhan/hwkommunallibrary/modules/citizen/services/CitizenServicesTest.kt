/*
 * Exercises the services module opened from the "Leistungen" tile: the letter A list and its next
 * page, switching letters, search and online-only filters with a reset, a phrase with an
 * ampersand, service details, and the contact person's details. The server is started and its log
 * length marked per test instance, and asked checks which query strings the app sent after that
 * mark or after a later logged index. The last test makes the server answer serviceLimit with a
 * 503 before launch and registers the normal routes again afterwards, so the first page fails and
 * the pull reloads it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services

import android.content.Intent
import android.provider.ContactsContract
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities.EmployeeDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServicesMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CitizenRoutes
import standin.Reply
import standin.StandInServer

/** Services A-Z, search, service details, employee details, from the "Leistungen" tile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class CitizenServicesTest {
    /**
     * Started as a field, before the log mark below is taken and before any test step.
     */
    private val server = StandInServer.start()
    private val mark = synchronized(server.log) { server.log.size }

    /**
     * A fresh app per call, already on the services list.
     */
    private fun services() = AppDriver().launch().apply { tap("Leistungen") }
    /**
     * Keeps the whole row texts with their prefix, so callers use contains or cut out the title
     * themselves.
     */
    private fun AppDriver.rows() = screenTexts().filter { it.startsWith("row") }
    private fun AppDriver.count() = current.findViewById<RecyclerView>(R.id.servicesRecyclerView).adapter!!.itemCount
    /**
     * Current log length, used as the starting index for asked after a later step.
     */
    private fun logged() = synchronized(server.log) { server.log.size }
    /** Whether the app asked for a URL holding [part] since the test began (or since [from]). */
    private fun asked(part: String, from: Int = mark) = synchronized(server.log) { server.log.drop(from).any { it.rawQuery.contains(part) } }

    @Test
    fun lettersOfAThenTheNextPage() {
        val app = services()
        assertTrue(app.current is ServicesMainActivity)
        assertTrue(app.rows().first().contains("Abfallberatung"))
        // The first page holds 15; the list, scrolled to its end, asks for the 3 left from offset 15.
        assertEquals(18, app.count())
        assertTrue(asked("letter=A&action=serviceLimit&start=15&amount=10"))
    }

    @Test
    fun anotherLetterFromTheAlphabet() {
        val app = services()
        app.tap("services_main_alphabet_linearLayout")
        // Picks letter B in the alphabet view; the list screen stays a ServicesMainActivity.
        app.tap("B")
        assertTrue(app.current is ServicesMainActivity)
        // The active letter title shows the letter just chosen.
        assertEquals("B", app.current.findViewById<TextView>(R.id.services_active_alphabet_title_textView).text)
        // Each row is cut to the text between ": " and " |", which is the service title.
        assertEquals(listOf("Bauantrag einreichen", "Baumfällung genehmigen lassen", "Bestattung anmelden"),
            app.rows().map { it.substringAfter(": ").substringBefore(" |") })
    }

    @Test
    fun searchOnlineOnlyThenReset() {
        val app = services()
        app.tap("services_toolbar_search_imageView")
        app.current.findViewById<SearchView>(R.id.service_filter_searchView).setQuery("pass", false)
        app.tap("Fertig")
        // single fails unless exactly one row is shown.
        assertTrue(app.rows().single().contains("Reisepass beantragen"))
        // Removes the search before the online-only box is set, so only the box applies.
        app.tap("Filter aufheben")
        app.tap("services_toolbar_search_imageView")
        app.tap("Nur Online-Dienste")
        app.tap("Fertig")
        // Only the box: the letter's URL with option1, paged, and the online services of all letters.
        assertTrue(asked("letter=A&&option1=1&start=0"))
        assertEquals(14, app.count())
        app.tap("services_toolbar_search_imageView")
        // Index taken just before the reset, so the two asked checks below see only what follows
        // it.
        val reset = logged()
        app.tap("Zurücksetzen")
        app.tap("back")
        // "No filter" from the filter screen: letter A is reloaded, with no filter request and no banner.
        assertTrue(asked("letter=A&action=serviceLimit&start=0&amount=15", reset))
        // No request may follow the reset in which letter=A is directly followed by start=; the
        // plain reload above has action= between the two.
        assertFalse(asked("letter=A&start=", reset))
        assertFalse(app.screenTexts().contains("Filter aktiv"))
    }

    @Test
    fun searchAPhraseWithAnAmpersand() {
        val app = services()
        app.tap("services_toolbar_search_imageView")
        // With submit false the phrase only fills the field; "Fertig" applies it.
        app.current.findViewById<SearchView>(R.id.service_filter_searchView).setQuery("Müll & Wertstoffe", false)
        app.tap("Fertig")
        // The whole phrase reaches the server, not just "Müll " (which every Müll service matches).
        assertEquals(listOf("Müll & Wertstoffe trennen"), app.rows().map { it.substringAfter(": ").substringBefore(" |") })
    }

    @Test
    fun serviceDetailsOpenAFormInTheBrowser() {
        val app = services()
        app.tap("Abmeldung einer Wohnung")
        assertTrue(app.current is ServiceDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Formulare", "Merkblatt: Abmeldung einer Wohnung", "Umzug", "Keller, Sabine", "Bürgerbüro").forEach { assertTrue(it, texts.contains(it)) }
        // The form link goes out as a view intent with the PDF address as data.
        app.tap("Antrag: Abmeldung einer Wohnung")
        assertEquals(Intent.ACTION_VIEW, app.external.last().action)
        assertEquals("https://formulare.bretzfeld.example/antrag-abmeldung-einer-wohnung.pdf", app.external.last().dataString)
    }

    @Test
    fun contactPersonCallAndAddToContacts() {
        val app = services()
        app.tap("Abmeldung einer Wohnung")
        app.tap("Keller, Sabine")
        assertTrue(app.current is EmployeeDetailsMainActivity)
        // The employee screen joins first name, surname and position in one text.
        assertTrue(app.screenTexts().any { it.contains("Sabine Keller | Leiterin Bürgerbüro") })
        app.tap("Anrufen")
        // "Anrufen" sends the employee's number as tel: data.
        assertEquals("tel:07946 7791-108", app.external.last().dataString)
        app.tap("Zu Kontakten hinzufügen")
        // The contact-access prompt's first action; after it the app sends the contacts insert
        // intent.
        app.tap(MainConfig().contactServicesActionTitleOne)
        val insert = app.external.last()
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
        // The contact name is taken as the row shows it, surname first.
        assertEquals("Keller, Sabine", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
    }

    /** When the first page failed, pulling down lists letter A once the server answers again. */
    @Test
    fun pullAfterAFailedFirstPageListsTheLetter() {
        // Set before launch so the app's first services request gets a 503 HTML page.
        server.on("serviceLimit") { Reply(503, "<html><body>busy</body></html>", "text/html") }
        val app = services()
        // Registering the citizen routes again makes later requests get normal answers.
        CitizenRoutes.register(server)
        // Dismisses the server error prompt with its configured action.
        app.tap(MainConfig().serverErrorActionTitle)
        val swipe = (app.current as ServicesMainActivity).swipeToRefreshLayout
        app.pull(swipe)
        // Gives the reload time to finish before the rows are read.
        app.settle(4000)
        assertTrue(app.rows().first().contains("Abfallberatung"))
    }
}
