package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.content.*
import android.database.MatrixCursor
import android.graphics.*
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.MaengelRoutes
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MaengelTest {
    private val server = StandInServer.start()
    private val host = RuntimeEnvironment.getApplication()
    private val app = AppDriver().launch()
    private lateinit var form: MaengelmeldungsMainActivity
    private lateinit var map: GoogleMap

    /** The gallery app's provider: a picked image's _data is the file path in the URI. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(u.path)) }
        override fun getType(u: Uri) = "image/jpeg"
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun open() {
        app.tap("Mängelmelder")
        form = app.current as MaengelmeldungsMainActivity
        (form.supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment).getMapAsync { map = it }
        app.settle()
    }

    private fun fill(name: String, email: String, text: String, terms: Boolean = true) {
        form.findViewById<EditText>(R.id.maengel_name_editText).setText(name)
        form.findViewById<EditText>(R.id.maengel_email_editText).setText(email)
        form.findViewById<EditText>(R.id.maengel_details_editText).setText(text)
        form.findViewById<CheckBox>(R.id.maengel_terms_checkBox).isChecked = terms
    }

    private fun send() = app.tap("maengel_send_button_linearLayout")
    private fun shows(id: Int) = app.screenTexts().let { assertTrue(it.toString(), it.any { t -> t.contains(form.getString(id)) }) }
    private fun jpeg(w: Int, h: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** Pin, fields, a camera and a gallery photo (scaled 0.6 and 0.5), terms: the town keeps the report and thanks; the form is emptied. */
    @Test
    fun reportWithPinAndTwoPhotosIsSent() {
        shadowOf(host).grantPermissions(CAMERA, READ_MEDIA_IMAGES)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        for ((action, name) in listOf(MediaStore.ACTION_IMAGE_CAPTURE to "Camera", Intent.ACTION_GET_CONTENT to "Gallery")) {
            val c = ComponentName("org.example.$name", name)
            shadowOf(host.packageManager).addActivityIfNotPresent(c)
            shadowOf(host.packageManager).addIntentFilterForActivity(c, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); if (name == "Gallery") addDataType("image/*") })
        }
        Robolectric.setupContentProvider(Gallery::class.java, "org.example.gallery")
        open()
        map.tapMap(LatLng(49.18, 9.43))
        fill("Erika Muster", "erika@example.org", "Schlagloch vor Nr. 5")
        app.tap("Foto hinzufügen")
        app.tap("Kamera")
        val shot = app.external.last()
        // The camera writes its photo into the file the app's FileProvider URI names (in Pictures/<app name>).
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bretzfeld/" + shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment).writeBytes(jpeg(200, 100))
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null)
        app.settle()
        val pick = File(host.filesDir, "pick.jpg").apply { writeBytes(jpeg(100, 80)) }
        app.tap("Foto hinzufügen")
        app.tap("Galerie")
        shadowOf(form).receiveResult(app.external.last(), Activity.RESULT_OK, Intent().setData(Uri.parse("content://org.example.gallery" + pick.path)))
        app.settle()
        assertEquals(3, form.findViewById<RecyclerView>(R.id.maengel_image_recyclerView).adapter!!.itemCount)
        send()
        val r = MaengelRoutes.reports.last()
        assertEquals(listOf("Erika Muster", "erika@example.org", "Schlagloch vor Nr. 5", 49.18, 9.43), listOf(r.name, r.email, r.beschreibung, r.latitude, r.longitude))
        assertEquals(listOf(120 to 60, 50 to 40), r.images.map { BitmapFactory.decodeByteArray(it, 0, it.size).let { b -> b.width to b.height } })
        shows(R.string.titleMaengleSuccessAlert)
        assertTrue(app.screenTexts().any { it == "Ihre Meldung Nr. ${MaengelRoutes.reports.size} ist eingegangen." })
        assertEquals("", form.findViewById<EditText>(R.id.maengel_name_editText).text.toString())
        assertTrue(map.markers.isEmpty())
    }

    /** An empty field, a bad address or unticked terms each get their prompt, and nothing is sent. */
    @Test
    fun emptyOrWrongFieldsAreNotSent() {
        open()
        // The terms' notice is the consent text, not the prompt to accept them.
        assertTrue(form.findViewById<TextView>(R.id.maengel_terms_notice_details_textView).text.startsWith("Ich bin einverstanden, dass meine Angaben"))
        fill("Erika", "erika@example.org", "")
        send()
        shows(R.string.detailsMessage)
        fill("Erika", "erika(at)example", "Laterne aus")
        send()
        shows(R.string.messageMaengleAlert)
        fill("Erika", "erika@example.org", "Laterne aus", terms = false)
        send()
        shows(R.string.noticeTermsAlert)
        assertTrue(server.log.none { it.query["action"] == "maengelmeldungServer" })
    }

    /** Without a pin the form asks first; confirming sends the report with no position (0, 0). */
    @Test
    fun withoutPinItAsksThenSendsNoPosition() {
        open()
        fill("Max Ohnepin", "max@example.org", "Ast auf dem Radweg")
        send()
        shows(R.string.noLocationSelectedMessage)
        assertTrue(server.log.none { it.query["action"] == "maengelmeldungServer" })
        ((form.supportFragmentManager.findFragmentByTag("yesNoAlert") as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle()
        assertEquals(listOf("Max Ohnepin", 0.0, 0.0), MaengelRoutes.reports.last().let { listOf(it.name, it.latitude, it.longitude) })
    }

    /** A new tap moves the one pin that is sent; "remove pin" clears it. */
    @Test
    fun mapTapsKeepOnePin() {
        open()
        map.tapMap(LatLng(49.1, 9.4))
        map.tapMap(LatLng(49.2, 9.5))
        assertEquals(listOf(49.2), map.markers.map { it.position.latitude })
        assertEquals(49.2 to 9.5, form.latitude to form.longitude)
        app.tap("Markierung entfernen")
        assertTrue(map.markers.isEmpty())
        assertEquals(0.0 to 0.0, form.latitude to form.longitude)
    }

    /** "Find me" without a pin pins the user's position. */
    @Test
    fun findMeWithoutPinPinsTheUser() {
        shadowOf(host).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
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
        val url = GlobalApplication.maengelCityUrlLayout
        GlobalApplication.maengelCityUrlLayout = "http://127.0.0.1:9/"
        open()
        map.tapMap(LatLng(49.1, 9.4))
        fill("Max", "max@example.org", "Bank kaputt")
        send()
        GlobalApplication.maengelCityUrlLayout = url
        shows(R.string.messageMaengleAlertServerNotReach)
        assertEquals("Max", form.findViewById<EditText>(R.id.maengel_name_editText).text.toString())
    }
}
