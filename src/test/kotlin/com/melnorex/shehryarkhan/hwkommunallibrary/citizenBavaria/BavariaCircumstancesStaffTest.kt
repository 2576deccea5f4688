/*
 * Drives the Bavarian life-situation and staff screens from their dashboard tiles against the
 * StandInServer, checking the listed rows, the filters and the details screens. Each test instance
 * starts the server, clears LocalBroadcastManager through freshHost, and records how many requests
 * the log already holds. The asked helper then looks only at requests made after that mark, so
 * traffic from earlier tests can't satisfy it. The rows helper keeps only screen texts that start
 * with "row" and strips everything up to ": ", which leaves section letters and entries in their
 * order.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria

import android.content.ContentValues
import android.provider.ContactsContract
import android.widget.SearchView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** The Bavarian life situations and staff, from their tiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class BavariaCircumstancesStaffTest {
    private val server = StandInServer.start().also { freshHost() }
    /**
     * The size is read under the log's own lock, the same one that asked takes.
     */
    private val mark = synchronized(server.log) { server.log.size }

    private fun open(tile: String) = AppDriver().launch().apply { tap(tile) }
    private fun AppDriver.rows() = screenTexts().filter { it.startsWith("row") }.map { it.substringAfter(": ") }
    /**
     * The rawQuery is matched as a substring, so part must show its parameters in the same order
     * and spelling as the app sends them.
     */
    private fun asked(part: String) = synchronized(server.log) { server.log.drop(mark).any { it.rawQuery.contains(part) } }

    @Test
    fun circumstancesUnderLettersThenACategory() {
        val app = open("BayernPortal Lebenslagen")
        assertTrue(app.current is BavarianCircumstancesMainActivity)
        // Ä is filed under A; a row shows its category pill.
        assertEquals(listOf("A", "Älter werden | Persönliches", "Arbeitslosigkeit | Beruf"), app.rows().take(3))
        app.tap("circumstances_bavarian_toolbar_search_imageView")
        app.tap("Familie")
        app.tap("Fertig")
        // Picking Familie must make the list reload through the circumstancesBavarianItems action
        // with option2=1.
        assertTrue(asked("action=circumstancesBavarianItems&option2=1"))
        // substringBefore(" |") drops the category pill, so only letters and titles are compared;
        // letters with no Familie entry are gone from the list.
        assertEquals(listOf("G", "Geburt eines Kindes", "H", "Heirat", "K", "Kinderbetreuung", "T", "Todesfall"), app.rows().map { it.substringBefore(" |") })
    }

    @Test
    fun circumstanceDetailsLeadToAService() {
        val app = open("BayernPortal Lebenslagen")
        app.tap("Umzug")
        assertTrue(app.current is CircumstancesBavariaDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Umzug", "Bauen und Wohnen", "Anmeldung eines Wohnsitzes").forEach { assertTrue(it, texts.contains(it)) }
        app.tap("Anmeldung eines Wohnsitzes")
        assertTrue(app.current is ServicesBavariaDetailsMainActivity)
    }

    @Test
    fun staffBySurnameThenASearch() {
        val app = open("BayernPortal Mitarbeiter")
        assertTrue(app.current is EmployeesBavariaMainActivity)
        assertEquals(listOf("A", "Ägerter, Jonas | Ordnungsamt", "B", "Bauer, Anna | Sachbearbeiterin Bürgerbüro"), app.rows().take(4))
        app.tap("employees_bavaria_toolbar_search_imageView")
        // With submit set to false, setQuery only fills the field; the search runs when Fertig is
        // tapped.
        app.current.findViewById<SearchView>(R.id.employees_bavaria_filter_searchView).setQuery("bau", false)
        app.tap("Fertig")
        // The second entry's surname lacks bau, and only its role text contains it, so the search
        // is expected to match more than surnames.
        assertEquals(listOf("B", "Bauer, Anna | Sachbearbeiterin Bürgerbüro", "K", "Keller, Martin (Dr.) | Leiter Bauamt"), app.rows())
    }

    @Test
    fun staffDetailsCallAndAddToContacts() {
        val app = open("BayernPortal Mitarbeiter")
        app.tap("Bauer, Anna")
        assertTrue(app.current is EmployeesBavariaDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("0.12", "07946 77121", "anna.bauer@bretzfeld.de").forEach { assertTrue(it, texts.contains(it)) }
        app.tap("Anrufen")
        // external records the intents the app sent outside itself; the dial intent carries the
        // number as shown, space included.
        assertEquals("tel:07946 77121", app.external.last().dataString)
        // Without the contacts permission the screen first says what it needs it for.
        app.tap("Zu Kontakten hinzufügen")
        assertTrue(app.screenTexts().containsAll(listOf("Zugriff auf Kontakte", "Zugriff erlauben",
            "Um den Eintrag zu Ihren Kontakten hinzuzufügen, braucht die App Zugriff auf Ihre Kontakte.")))
        // Tapping MainConfig's first action title agrees to the explanation, after which the
        // contact insert intent is the last external intent.
        app.tap(MainConfig().contactServicesActionTitleOne)
        val insert = app.external.last()
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
        assertEquals("Bauer, Anna", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("Meldewesen, Pässe und Ausweise", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE))
        // The photo row carries the image that imageVcard names.
        val photo = insert.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
            .single { it.getAsString(ContactsContract.Data.MIMETYPE) == ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }
        // DATA15 holds the photo bytes of a Photo data row; the single call above fails if the
        // intent carries no photo row or more than one.
        assertTrue(photo.getAsByteArray(ContactsContract.Data.DATA15).isNotEmpty())
        assertTrue(asked("action=employeeBavariaPhoto&eid=11"))
    }
}
