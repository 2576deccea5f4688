/*
 * Robolectric tests for the defect report form ("Mängelmelder"): a map pin, name, e-mail,
 * description, terms checkbox and photos, sent to a town server whose received reports
 * MaengelRoutes collects. open must run first; it sets form and map, then fill writes all four
 * inputs at once, and send taps the send button. shows checks that a string resource's text
 * appears somewhere on screen, and tests that expect nothing to be sent check the server's request
 * log. Native graphics mode is on, so photos can be decoded and measured.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.MaengelRoutes
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MaengelTest {
    /**
     * Started before the app so the launched app can reach it; field initializers run in this
     * order.
     */
    private val server = StandInServer.start()
    private val host = RuntimeEnvironment.getApplication()
    private val app = AppDriver().launch()
    private lateinit var form: MaengelmeldungsMainActivity
    /**
     * Assigned in the getMapAsync callback; open calls settle so the callback has run before any
     * test reads it.
     */
    private lateinit var map: GoogleMap

    private fun open() {
        app.tap("Mängelmelder")
        form = app.current as MaengelmeldungsMainActivity
        (form.supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment).getMapAsync { map = it }
        app.settle()
    }

    /**
     * Every call overwrites all four inputs, so each case below changes only the one value under
     * test.
     */
    private fun fill(name: String, email: String, text: String, terms: Boolean = true) {
        form.findViewById<EditText>(R.id.maengel_name_editText).setText(name)
        form.findViewById<EditText>(R.id.maengel_email_editText).setText(email)
        form.findViewById<EditText>(R.id.maengel_details_editText).setText(text)
        form.findViewById<CheckBox>(R.id.maengel_terms_checkBox).isChecked = terms
    }

    private fun send() = app.tap("maengel_send_button_linearLayout")
    /**
     * The whole list of screen texts becomes the failure message, and a match only has to contain
     * the resource's text.
     */
    private fun shows(id: Int) = app.screenTexts().let { assertTrue(it.toString(), it.any { t -> t.contains(form.getString(id)) }) }

    /** Pin, fields, a camera and a gallery photo (200x100 and 100x80, scaled 0.6 and 0.5), terms: the town keeps the report and thanks; the form is emptied. */
    @Test
    fun reportWithPinAndTwoPhotosIsSent() {
        open()
        assertEquals(MainConfig().noteForMaengelmeldung, form.findViewById<TextView>(R.id.maengel_note_text_textView).text.toString())
        // A "map:" tap places the report pin at those coordinates.
        app.tap("map:49.18,9.43")
        fill("Erika Muster", "erika@example.org", "Schlagloch vor Nr. 5")
        app.tap("Foto hinzufügen")
        app.tap("Kamera")
        app.tap(MainConfig().cameraServicesActionTitleOne)
        app.tap("Foto hinzufügen")
        app.tap("Galerie")
        app.tap(MainConfig().galleryServicesActionTitleOne)
        // Two added photos give an item count of three, so the adapter holds one entry besides the
        // photos.
        assertEquals(3, form.findViewById<RecyclerView>(R.id.maengel_image_recyclerView).adapter!!.itemCount)
        send()
        val r = MaengelRoutes.reports.last()
        // The coordinates arrive as the exact doubles that were tapped.
        assertEquals(listOf("Erika Muster", "erika@example.org", "Schlagloch vor Nr. 5", 49.18, 9.43), listOf(r.name, r.email, r.beschreibung, r.latitude, r.longitude))
        // The decoded sizes show the scaling: 200x100 at 0.6 gives 120x60 and 100x80 at 0.5 gives
        // 50x40.
        assertEquals(listOf(120 to 60, 50 to 40), r.images.map { BitmapFactory.decodeByteArray(it, 0, it.size).let { b -> b.width to b.height } })
        shows(R.string.titleMaengleSuccessAlert)
        // The thank-you text numbers the report by the count of reports the server has kept so
        // far.
        assertTrue(app.screenTexts().any { it == "Ihre Meldung Nr. ${MaengelRoutes.reports.size} ist eingegangen." })
        assertEquals("", form.findViewById<EditText>(R.id.maengel_name_editText).text.toString())
        // A successful send also removes the pin from the map.
        assertTrue(map.markers.isEmpty())
    }

    /** Camera picked, its access declined, then the report sent with no photo: the town thanks and the form is emptied. */
    @Test
    fun declinedCameraThenSentReportEmptiesTheForm() {
        open()
        app.tap("map:49.18,9.43")
        fill("Erika Muster", "erika@example.org", "Laterne aus")
        app.tap("Foto hinzufügen")
        app.tap("Kamera")
        // The second action of the camera prompt is the one that declines access.
        app.tap(MainConfig().cameraServicesActionTitleTwo)
        send()
        shows(R.string.titleMaengleSuccessAlert)
        assertEquals("", form.findViewById<EditText>(R.id.maengel_name_editText).text.toString())
        server.log.clear() // the cases that send nothing read the shared server's log
    }

    /** An empty field, a bad address or unticked terms each get their prompt, and nothing is sent. */
    @Test
    fun emptyOrWrongFieldsAreNotSent() {
        open()
        // The terms' notice is the consent text, not the prompt to accept them.
        assertTrue(form.findViewById<TextView>(R.id.maengel_terms_notice_details_textView).text.startsWith("Ich bin einverstanden, dass meine Angaben"))
        // Only the description is empty here, so only its prompt is expected.
        fill("Erika", "erika@example.org", "")
        send()
        shows(R.string.detailsMessage)
        // The address has no "@", so the e-mail prompt is expected.
        fill("Erika", "erika(at)example", "Laterne aus")
        send()
        shows(R.string.messageMaengleAlert)
        fill("Erika", "erika@example.org", "Laterne aus", terms = false)
        send()
        shows(R.string.noticeTermsAlert)
        // None of the three failed sends produced a request with action maengelmeldungServer.
        assertTrue(server.log.none { it.query["action"] == "maengelmeldungServer" })
    }

    /** Without a pin the form asks first; confirming sends the report with no position (0, 0). */
    @Test
    fun withoutPinItAsksThenSendsNoPosition() {
        open()
        fill("Max Ohnepin", "max@example.org", "Ast auf dem Radweg")
        send()
        // The missing-pin question comes first, before any request is sent.
        shows(R.string.noLocationSelectedMessage)
        assertTrue(server.log.none { it.query["action"] == "maengelmeldungServer" })
        ((form.supportFragmentManager.findFragmentByTag("yesNoAlert") as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // settle lets the send that follows confirmation finish before the report is read.
        app.settle()
        assertEquals(listOf("Max Ohnepin", 0.0, 0.0), MaengelRoutes.reports.last().let { listOf(it.name, it.latitude, it.longitude) })
    }

    /** A new tap moves the one pin that is sent; "remove pin" clears it. */
    @Test
    fun mapTapsKeepOnePin() {
        open()
        app.tap("map:49.1,9.4")
        app.tap("map:49.2,9.5")
        assertEquals(listOf(49.2), map.markers.map { it.position.latitude })
        // The form's latitude and longitude fields hold the last tap, not the first one.
        assertEquals(49.2 to 9.5, form.latitude to form.longitude)
        app.tap("Markierung entfernen")
        assertTrue(map.markers.isEmpty())
        // Removing the pin resets both fields to 0.0, the same values that are sent when no pin is
        // set.
        assertEquals(0.0 to 0.0, form.latitude to form.longitude)
    }

    /** "Find me" without a pin pins the user's position. */
    @Test
    fun findMeWithoutPinPinsTheUser() {
        // The fix is simulated before the form opens, so a position is already known when "Mein
        // Standort" is tapped.
        shadowOf(host.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 49.19; longitude = 9.43; time = System.currentTimeMillis()
        })
        open()
        app.tap("Mein Standort")
        assertEquals(listOf(49.19 to 9.43), map.markers.map { it.position.latitude to it.position.longitude })
        assertEquals(49.19 to 9.43, form.latitude to form.longitude)
    }

    /** A town server that cannot be reached: the form says so and keeps what was typed. */
    @Test
    fun unreachableServerKeepsTheForm() {
        // The shared static URL is saved so it can be put back after this test.
        val url = GlobalApplication.maengelCityUrlLayout
        GlobalApplication.maengelCityUrlLayout = "http://127.0.0.1:9/"
        open()
        app.tap("map:49.1,9.4")
        fill("Max", "max@example.org", "Bank kaputt")
        send()
        // The URL is restored right after the send and before the assertions, so a failing
        // assertion cannot leave the changed value in the static field for later tests.
        GlobalApplication.maengelCityUrlLayout = url
        shows(R.string.messageMaengleAlertServerNotReach)
        // The typed name is still in the field, so a failed send does not clear the form.
        assertEquals("Max", form.findViewById<EditText>(R.id.maengel_name_editText).text.toString())
    }
}
