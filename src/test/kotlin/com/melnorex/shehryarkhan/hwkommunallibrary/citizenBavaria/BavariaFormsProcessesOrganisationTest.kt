/*
 * Walks the Bavarian forms, online processes and organisation chart from their dashboard tiles
 * against the StandInServer. It checks the rows, the paging requests, the intents handed to the
 * browser or dialer, and the screens that open. Setup matches the other Bavarian tests: start the
 * server, clear LocalBroadcastManager with freshHost, and mark the log so asked sees only this
 * test's requests. The two private helpers walk the current window's decor view depth first:
 * textView returns the first shown TextView with an exact text, and openNode finds a tree node by
 * title, clicks its open view and settles.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaContractMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/** The Bavarian forms, online processes and organisation chart, from their tiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class BavariaFormsProcessesOrganisationTest {
    private val server = StandInServer.start().also { freshHost() }
    private val mark = synchronized(server.log) { server.log.size }

    private fun open(tile: String) = AppDriver().launch().apply { tap(tile) }
    private fun AppDriver.rows() = screenTexts().filter { it.startsWith("row") }.map { it.substringAfter(": ") }
    private fun asked(part: String) = synchronized(server.log) { server.log.drop(mark).any { it.rawQuery.contains(part) } }

    @Test
    fun formsByGroupBrowserAndContract() {
        val app = open("BayernPortal Formulare")
        assertTrue(app.current is FormulaBavariaMainActivity)
        // 13 groups under A: 10 first, the other 3 from offset 10.
        assertTrue(asked("letter=A&action=formulaBavariaLimit&start=10&amount=10"))
        val a = app.current.findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).adapter!!
        // Only items of view type 0 are counted, so rows of any other type do not change the
        // expected 13.
        assertEquals(13, (0 until a.itemCount).count { a.getItemViewType(it) == 0 })
        app.tap("Antrag: Abmeldung eines Hundes")
        assertEquals("https://formulare.bayern.de/formular/2", app.external.last().dataString)
        // The icon is tapped by its view id name, and it opens the contract screen inside the app
        // rather than sending an external intent.
        app.tap("formula_bavaria_child_item_contract_icon_image")
        assertTrue(app.current is FormulaBavariaContractMainActivity)
    }

    @Test
    fun processesByGroupToTheBrowser() {
        val app = open("BayernPortal Prozesse")
        assertTrue(app.current is ProcessBavariaMainActivity)
        // The first two rows are a process and its online variant; only the Online: row leads to
        // the browser.
        assertEquals(listOf("Anmeldung eines Wohnsitzes", "Online: Anmeldung eines Wohnsitzes"), app.rows().take(2))
        app.tap("Online: Anmeldung eines Wohnsitzes")
        assertEquals(Intent.ACTION_VIEW, app.external.last().action)
        assertEquals("https://www.bayernportal.de/prozess/18", app.external.last().dataString)
    }

    @Test
    fun organisationTreeToDetailsChildAndContact() {
        val app = open("BayernPortal Organigramm")
        assertTrue(app.current is OrganisationBavariaMainActivity)
        val tree = app.screenTexts().joinToString("\n")
        // Root, its units and their sub-units, down to a grandchild.
        listOf("Gemeindeverwaltung Bretzfeld", "Bauamt", "Bürgerbüro", "Hochbau", "Gebäudeunterhalt").forEach { assertTrue(it, tree.contains(it)) }
        // A unit collapsed by a tap stays collapsed when its row is bound again, as after scrolling.
        app.tap("Hochbau")
        // notifyItemChanged(0) rebinds the first row, the way a RecyclerView rebinds a row that
        // scrolls back into view; settle lets that bind run before the texts are read.
        app.current.findViewById<RecyclerView>(R.id.root_rv_organization).adapter!!.notifyItemChanged(0)
        app.settle()
        // The grandchild under Hochbau must stay hidden after the rebind.
        assertFalse(app.screenTexts().joinToString("\n").contains("Gebäudeunterhalt"))
        // Tapping the title only toggles a node, as the Hochbau tap did; openNode clicks the
        // node's separate open view, which leads to the details screen.
        openNode(app, "Bauamt")
        assertTrue(app.current is OrganisationBavariaDetailsMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        listOf("Technisches Rathaus", "Hochbau", "Baugenehmigung", "Keller").forEach { assertTrue(it, texts.contains(it)) }
        // The short name, shown as plain text.
        assertEquals("Bauen und Planen", app.current.findViewById<TextView>(R.id.organisation_bavaria_details_subtitle_textView).text.toString())
        // Tapping the phone number sends a dial intent with the number exactly as shown.
        app.tap("07946 77150")
        assertEquals("tel:07946 77150", app.external.last().dataString)
        app.tap("Hochbau")
        assertTrue(app.current is OrganisationBavariaDetailsMainActivity)
        assertTrue(asked("action=organisationBavariaDetails&oid=7"))
        app.tap("Keller")
        // A staff name on a unit's details screen leads to the same staff details screen the
        // Mitarbeiter tile reaches.
        assertTrue(app.current is EmployeesBavariaDetailsMainActivity)
    }

    /** On a phone-sized screen, a form's subtitle stays below its title once the list has been scrolled. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun formSubtitleBelowTitleAfterScrolling() {
        val app = open("BayernPortal Formulare")
        // Two end taps scroll to the list's end twice, the second one after whatever the first one
        // loaded.
        app.tap("end")
        app.tap("end")
        val title = textView(app, "Antrag: Aufenthaltserlaubnis")
        // The subtitle is looked up in the title's parent, so it belongs to the same row as this
        // title.
        val subtitle = (title.parent as View).findViewById<TextView>(R.id.formula_bavaria_child_items_sub_title_textView)
        assertEquals("Nur für Bretzfeld", subtitle.text.toString())
        // Both views share a parent, so their top and bottom are in the same coordinates; overlap
        // would put the subtitle's top above the title's bottom.
        assertTrue("subtitle top ${subtitle.top} < title bottom ${title.bottom}", subtitle.top >= title.bottom)
    }

    /** The shown TextView whose text is [text]. */
    private fun textView(app: AppDriver, text: String): TextView {
        fun find(v: View): TextView? {
            // isShown is false for a view that is hidden or has a hidden ancestor, such as a row
            // of a collapsed group, so matching text out of sight is not returned.
            if (v is TextView && v.isShown && v.text.toString() == text) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The !! fails the test with a NullPointerException when no shown view has that text.
        return find(app.current.window.decorView)!!
    }

    /** Taps the "open" text of the tree node titled [title]. */
    private fun openNode(app: AppDriver, title: String) {
        fun find(v: View): View? {
            // The open view is taken from the title's parent, so it belongs to the same node; the
            // search stops at the first matching title, visible or not.
            if (v is TextView && v.text == title) return (v.parent as View).findViewById(R.id.organisation_main_opacity_textView)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The !! fails the test when no node has that title; settle then lets the opened screen
        // come up.
        find(app.current.window.decorView)!!.performClick()
        app.settle()
    }
}
