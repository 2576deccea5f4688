/*
 * Exercises the citizen modules reached from the home tiles: circumstances under letter headers,
 * their search and reset, circumstance details, forms and processes loaded section by section, and
 * the organisation chart down to unit and employee details. Each test opens a fresh app on one
 * tile, reads the row texts through AppDriver, and checks both the screen and the queries found in
 * the server's request log. The log size taken when the test object is built lets asked look only
 * at requests made by this test, and logged gives a later index for checks after one step. The
 * tall screen qualifier gives the lists more height to lay out rows.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen

import android.content.Intent
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.activities.EmployeeDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/** Circumstances, forms, processes and the organisation chart, each from its tile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class CitizenModulesTest {
    /**
     * Started as a field initializer, so the server runs before any test step opens the app.
     */
    private val server = StandInServer.start()
    /**
     * Log length at the start; every read of server.log here synchronizes on the list itself.
     */
    private val mark = synchronized(server.log) { server.log.size }

    /**
     * Launches a fresh app and taps the named tile, returning the driver for the next steps.
     */
    private fun open(tile: String) = AppDriver().launch().apply { tap(tile) }
    /**
     * Keeps only row texts and, of each, what follows the first ": ", which is the text the
     * assertions compare.
     */
    private fun AppDriver.rows() = screenTexts().filter { it.startsWith("row") }.map { it.substringAfter(": ") }
    /**
     * Item count of the RecyclerView's adapter, so header rows count as well as entries, including
     * rows not on screen.
     */
    private fun AppDriver.count(id: Int) = current.findViewById<RecyclerView>(id).adapter!!.itemCount
    private fun logged() = synchronized(server.log) { server.log.size }
    /**
     * True when any request logged from index from on has a raw query containing part; from
     * defaults to this test's start mark.
     */
    private fun asked(part: String, from: Int = mark) = synchronized(server.log) { server.log.drop(from).any { it.rawQuery.contains(part) } }

    @Test
    fun circumstancesUnderLetterHeaders() {
        val app = open("Lebenslagen")
        assertTrue(app.current is CircumstancesMainActivity)
        // Ä is filed under A: one header before "Abfall", "Älter werden", "Arbeit und Beruf".
        assertEquals(listOf("A", "Abfall", "Älter werden", "Arbeit und Beruf", "B", "Bauen und Wohnen"), app.rows().take(6))
        // The adapter counts letter headers and entries together, 24 rows in all.
        assertEquals(13 + 11, app.count(R.id.circumstances_RecyclerView))
    }

    @Test
    fun circumstancesSearchThenReset() {
        val app = open("Lebenslagen")
        app.tap("circumstances_toolbar_search_imageView")
        app.current.findViewById<SearchView>(R.id.circumstances_filter_searchView).setQuery("umzug", false)
        app.tap("Fertig")
        // A single match still keeps its letter header, so one result gives two rows.
        assertEquals(listOf("U", "Umzug"), app.rows())
        app.tap("circumstances_toolbar_search_imageView")
        // Index taken just before the reset, so asked below sees only requests that follow it.
        val reset = logged()
        app.tap("Zurücksetzen")
        app.tap("back")
        // "No filter": the whole list again, no banner.
        assertTrue(asked("action=circumstancesItems", reset))
        assertEquals(24, app.count(R.id.circumstances_RecyclerView))
        assertFalse(app.screenTexts().contains("Filter aktiv"))
    }

    @Test
    fun circumstanceDetailsLeadToRelatedOnes() {
        val app = open("Lebenslagen")
        app.tap("Umzug")
        // Tapping the circumstance title opens its details screen.
        assertTrue(app.current is CircumstancesDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Geburt", "Anmeldung einer Wohnung", "Rechtsgrundlage").forEach { assertTrue(it, texts.contains(it)) }
        app.tap("Anmeldung einer Wohnung")
        assertTrue(app.current is ServiceDetailsMainActivity)
    }

    @Test
    fun formsPageBySectionsAndOpenInTheBrowser() {
        val app = open("Formulare")
        // 14 services of letter A have forms: 10 sections first, the other 4 from offset 10; then
        // the list, at its end again, asks from offset 14.
        assertTrue(asked("letter=A&action=formulaLimit&start=10&amount=10"))
        assertTrue(asked("letter=A&action=formulaLimit&start=14&amount=10"))
        assertTrue(app.rows().contains("Ausweis für Kinder"))
        val a = app.current.findViewById<RecyclerView>(R.id.formulaRecyclerView).adapter!!
        // Counting only view type 0 gives 14, the number of services with forms named in the
        // comment above; rows of other view types are left out.
        assertEquals(14, (0 until a.itemCount).count { a.getItemViewType(it) == 0 })
        app.tap("Antrag: Abfallberatung")
        // The form opens outside the app as an intent whose data is the PDF address.
        assertEquals("https://formulare.bretzfeld.example/antrag-abfallberatung.pdf", app.external.last().dataString)
    }

    @Test
    fun processesPageBySections() {
        val app = open("Prozesse")
        // Same paging as the forms: 13 services, the first ten sections, then the rest from offset
        // 10, then the list's end asks again from 13.
        assertTrue(asked("letter=A&action=processLimit&start=10&amount=10"))
        assertTrue(asked("letter=A&action=processLimit&start=13&amount=10"))
        val a = app.current.findViewById<RecyclerView>(R.id.processRecyclerView).adapter!!
        assertEquals(13, (0 until a.itemCount).count { a.getItemViewType(it) == 0 })
        // 26 rows in all, so rows of other view types add another 13 to the 13 of view type 0.
        assertEquals(26, a.itemCount)
    }

    @Test
    fun organisationChartToDetailsToContact() {
        val app = open("Organigramm")
        // A lambda, so each call reads the chart as it is at that moment.
        val chart = { app.screenTexts().joinToString(" | ") }
        listOf("Gemeindeverwaltung Bretzfeld", "Bürgermeisteramt", "Hauptamt", "Bürgerbüro").forEach { assertTrue(it, chart().contains(it)) }
        // Steueramt stays hidden until Rechnungsamt is tapped and expanded.
        assertFalse(chart().contains("Steueramt"))
        app.tap("Rechnungsamt")
        assertTrue(chart().contains("Steueramt"))
        // The expanded unit stays open when its row is bound again, as after scrolling.
        app.current.findViewById<RecyclerView>(R.id.root_rv_organization).adapter!!.notifyItemChanged(0)
        app.settle()
        assertTrue(chart().contains("Steueramt"))
        // The unit's details open from the text beside its title, found through node.
        node(app, "Bürgerbüro").performClick()
        app.settle()
        assertTrue(app.current is OrganisationDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Hauptamt", "Keller, Sabine", "Abmeldung einer Wohnung").forEach { assertTrue(it, texts.contains(it)) }
        // Tapping the number sends a dial intent.
        app.tap("07946 7791-108")
        assertEquals(Intent.ACTION_DIAL, app.external.last().action)
        app.tap("Keller, Sabine")
        assertTrue(app.current is EmployeeDetailsMainActivity)
    }

    @Test
    fun organisationNumberWithWordDials() {
        val app = open("Organigramm")
        node(app, "Standesamt").performClick()
        app.settle()
        app.tap("Telefon 07946 7791-109")
        // The number is shown after a word; the dial data holds only the number, keeping its space
        // and hyphen.
        assertEquals("tel:07946 7791-109", app.external.last().dataString)
    }

    /** The "open" text beside a node's title in the chart. */
    private fun node(app: AppDriver, title: String): View {
        // Depth-first search for a TextView whose text equals title; the first match in child
        // order wins.
        fun find(v: View): TextView? = if (v is TextView && v.text == title) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The open text is found through the title's parent, so it must be a sibling of the title;
        // the !! fails the test if the title is not on screen.
        return (find(app.current.window.decorView)!!.parent as View).findViewById(R.id.organisation_main_opacity_textView)
    }
}
