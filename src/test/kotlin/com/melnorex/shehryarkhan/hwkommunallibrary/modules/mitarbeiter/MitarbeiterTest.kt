/*
 * Drives the staff screens through AppDriver against a StandInServer and checks five things: the
 * surname list with its letter headers and letter bar, search and its reset, the details screen's
 * text, the intents it sends for dialling, mail and new contacts, and the permission prompt before
 * a contact is filled in. JUnit creates a new instance for each test, so each test gets its own
 * server and a freshly launched app, which opens on the dashboard. Intents that leave the app pile
 * up in app.external in the order they were sent, and the tests read them by position.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.installApp
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity.MitarbeiterDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterFilterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MitarbeiterTest {
    /**
     * Properties initialise in declaration order, so the server is already running when the app
     * launches below.
     */
    private val server = StandInServer.start()
    private val app = AppDriver().launch()
    /**
     * This is a getter rather than a stored value, so each use looks the RecyclerView up again in
     * whichever activity is current, including after a return from details.
     */
    private val list get() = app.current.findViewById<WildScrollRecyclerView>(R.id.mitarbeiter_RecyclerView)
    /**
     * Keeps only the driver's row labels, such as "row 1: Albrecht, Claudia | Hauptamt", which
     * hold the adapter position and the row's text.
     */
    private fun rows() = app.screenTexts().filter { it.startsWith("row ") }

    /** A finger on the letter bar at the [index]th of its 27 letters (A–Z, #). */
    private fun touchLetter(index: Int) {
        // Each letter gets an equal slice of the list's height; with a height of 2700 px the step
        // is 100, so index 7 is touched at y = 750, the middle of its slice, 5 px in from the
        // right edge.
        val step = list.height / 27f
        // Down and up share one timestamp and one position, so the list sees a tap with no
        // movement.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, list.width - 5f, step * index + step / 2, 0))
        // Lets the jump scroll finish before firstShown reads the position.
        app.settle(500)
    }

    /**
     * Gives the adapter position of the first visible item, and that count includes header rows,
     * so 2 means the "B" header.
     */
    private fun firstShown() = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    private fun search(word: String) {
        app.tap("Mitarbeiter suchen")
        assertTrue(app.current is MitarbeiterFilterMainActivity)
        // Passing true submits the query rather than only typing it, which starts the filtered
        // reload.
        app.current.findViewById<SearchView>(R.id.mitarbeiter_filter_searchView).setQuery(word, true)
        app.settle()
    }

    /** The tile lists the staff by surname under letter headers (umlauts under their base letter); the bar jumps. */
    @Test
    fun tileListsStaffUnderLettersAndTheBarJumps() {
        app.tap("Mitarbeiter")
        // The 14 items count letter headers and people together.
        assertEquals(14, list.adapter!!.itemCount)
        assertEquals(listOf("row 0: A", "row 1: Albrecht, Claudia | Hauptamt", "row 2: B", "row 3: Bauer, Stefan | Ordnungsamt"), rows().take(4))

        touchLetter(7) // H
        // Position 5 is where the H header sits in the full list.
        assertEquals(5, firstShown())
        touchLetter(2) // C: no one, so the next letter there is (H)
        assertEquals(5, firstShown())
        touchLetter(1) // B
        assertEquals(2, firstShown())

        // Row 11 is the person under the O header at row 10, so the umlaut surname was sorted by
        // its base letter.
        app.tap("row:11")
        assertEquals("Özdemir, Ayse", app.current.findViewById<TextView>(R.id.mitarbeiter_details_name_textView).text)
        app.tap("back")
        assertTrue(rows().any { it == "row 10: O" })
    }

    /** A search lists those it finds under the filter bar; clearing the filter brings back everyone. */
    @Test
    fun searchAndClear() {
        app.tap("Mitarbeiter")
        search("bau")
        // Six items: three letter headers and three people, the fifth row being the Z header.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(listOf("row 0: B", "row 1: Bauer, Stefan | Ordnungsamt", "row 2: M", "row 3: Müller, Lukas | Bauamt", "row 4: Z"), rows().take(5))
        assertTrue("Filter aktiv" in app.screenTexts())
        // all("action") must equal a one-element list, so the search request carries action
        // exactly once, together with volltext=bau.
        assertTrue(server.log.any { it.query["volltext"] == "bau" && it.all("action") == listOf("mitarbeiter") })

        app.tap("Filter aufheben")
        assertEquals(14, list.adapter!!.itemCount)
        assertFalse("Filter aktiv" in app.screenTexts())
    }

    /** Reset in the search screen clears the filter with one plain reload: no filter bar, no search request. */
    @Test
    fun resetInTheSearchScreenShowsEveryoneWithoutFilterBar() {
        app.tap("Mitarbeiter")
        search("bau")
        // Only requests made after this point are checked below for the absence of volltext.
        val before = server.log.size
        app.tap("Mitarbeiter suchen")
        app.tap("Zurücksetzen")
        app.tap("Fertig")
        assertFalse("Filter aktiv" in app.screenTexts())
        assertEquals(14, list.adapter!!.itemCount)
        assertEquals(listOf("row 0: A", "row 1: Albrecht, Claudia | Hauptamt"), rows().take(2))
        assertTrue(server.log.drop(before).none { it.query.containsKey("volltext") })
    }

    /** A row shows the person; the buttons dial, write a mail and fill the contacts app's new contact with the photo. */
    @Test
    fun rowShowsDetailsAndCallsMailsAndAddsContact() {
        // Gives ACTION_SENDTO with mailto a receiver; without one, the screen shows the no-mail
        // dialog instead, as in noMailAppShowsDialog.
        installApp("mail", Intent.ACTION_SENDTO, scheme = "mailto")
        app.tap("Mitarbeiter")
        app.tap("row:6")
        assertTrue(app.current is MitarbeiterDetailsActivity)
        val texts = app.screenTexts()
        for (t in listOf("Hofmann, Markus", "Bürgermeister", "Rathaus, Zimmer 10", "07946 7791-100", "07946 7791-190", "hofmann@bretzfeld.example"))
            assertTrue(t, t in texts)

        // Clearing app.external first means the first two intents collected afterwards are the
        // dial and the mail.
        app.external.clear()
        app.tap("Anrufen")
        app.tap("E-Mail schreiben")
        app.settle()
        app.tap("Als Kontakt speichern")
        // Confirms the contact action whose label comes from MainConfig; only after this does the
        // insert intent go out.
        app.tap(MainConfig().contactServicesActionTitleOne)
        val (dial, mail) = app.external
        val contact = app.external.last()
        assertEquals("tel:07946 7791-100", dial.dataString)
        assertEquals("mailto:hofmann@bretzfeld.example", mail.dataString)
        assertEquals("Hofmann, Markus", contact.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("Bürgermeister", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE))
        // In the insert's DATA rows, index 0 is the phone number and index 3 is the photo.
        val data = contact.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
        assertEquals("07946 7791-100", data[0].getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))
        val photo = data[3].getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO)
        // A decoded width of 32 tells the server's image apart from a default picture.
        assertEquals(32, BitmapFactory.decodeByteArray(photo, 0, photo.size).width) // the server's photo
    }

    /** Without the contacts permission the screen asks first; once allowed, the contact (default picture) is filled in. */
    @Test
    fun addContactAsksForPermissionFirst() {
        app.tap("Mitarbeiter")
        app.tap("row:1")
        app.tap("Als Kontakt speichern")
        // Before confirmation, no insert intent has been sent.
        assertTrue(app.external.none { it.action == ContactsContract.Intents.Insert.ACTION })
        app.tap(MainConfig().contactServicesActionTitleOne)
        // The last two intents are the permission request followed by the contact insert.
        val (request, contact) = app.external.takeLast(2)
        assertTrue(Manifest.permission.WRITE_CONTACTS in request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!)
        assertEquals("Albrecht, Claudia", contact.getStringExtra(ContactsContract.Intents.Insert.NAME))
        val photo = contact.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!![3]
            .getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO)
        assertTrue(photo.isNotEmpty())
    }

    /** Without a mail app the screen says so instead of failing. */
    @Test
    fun noMailAppShowsDialog() {
        app.tap("Mitarbeiter")
        app.tap("row:1")
        app.tap("E-Mail schreiben")
        assertTrue("E-Mail-Programm öffnen?" in app.screenTexts())
    }
}
