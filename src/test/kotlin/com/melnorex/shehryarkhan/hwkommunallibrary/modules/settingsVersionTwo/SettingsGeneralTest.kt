package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMainActivity
import java.io.Serializable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SettingsGeneralTest {
    /**
     * A getter, so every use builds a new MainConfig; it serves only as a source of row labels
     * here.
     */
    private val config get() = MainConfig()

    private fun settings(): AppDriver {
        StandInServer.start()
        return AppDriver().withStore().launch().also { it.tap("dashboard_toolbar_setting_imageView") }
    }

    /**
     * Only content loaded through loadDataWithBaseURL is seen here; a page loaded by URL would not
     * show up.
     */
    private fun html(web: WebView) = shadowOf(web).lastLoadDataWithBaseURL.data

    /** Privacy lists the pages that have their own; a page's text comes from the server. */
    @Test
    fun privacyListsThePagesAndShowsTheirText() {
        val app = settings()
        app.tap(config.dateschutz)
        // Row 0 is left out of the comparison, and the remaining rows are the pages with their own
        // privacy text.
        assertEquals(listOf("row 1: Rathaus", "row 2: Tourismus", "row 3: Bretzfeld"), app.screenTexts().filter { it.startsWith("row ") }.drop(1))
        app.tap("Tourismus")
        assertTrue(html(app.current.findViewById(R.id.daten_privacy_microsite_main_webView)).contains("Datenschutz Tourismus"))
    }

    /** Accessibility lists the pages with a statement; a tap opens it in the browser. */
    @Test
    fun accessibilityOpensTheStatement() {
        val app = settings()
        app.tap(config.accessibility)
        app.tap("Rathaus")
        assertEquals("http://127.0.0.1:8370/index.php?id=17001&action=barrierefreiheit", app.external.last().dataString)
    }

    /** The version row shows the version; with an update offered a tap opens the store's page. */
    @Test
    fun versionRowOpensTheStoreWhenAnUpdateIsOffered() {
        // Sets the version code the update manager reports as available; the finally block resets
        // it so later tests see no update.
        AppUpdateManagerFactory.setAvailableVersionCode(2)
        try {
            val app = settings()
            // Counting the intents first lets single() demand exactly one new intent from the tap.
            val sent = app.external.size
            // The version row's text is the app version, here "1.0".
            app.tap("1.0")
            assertEquals("market://details?id=de.melnorex.bretzfeld", app.external.drop(sent).single().dataString)
        } finally {
            AppUpdateManagerFactory.setAvailableVersionCode(null)
        }
    }

    /** A town without microsites: the imprint is the town's own text, fetched when the screen opens. */
    @Test
    fun imprintWithoutMicrositesShowsTheTownsText() {
        StandInServer.start()
        AppDriver().launch()
        // Dropping every microsite module makes the screen behave as for a town without
        // microsites.
        val items = ArrayList(GlobalApplication.dashboardModulesModel.filter { !it.microsite })
        val screen = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent().putExtra("DASHBOARD_ITEMS_ALL", items as Serializable)).setup().get()
        // Forty rounds of 50 ms looper time and 15 ms real time give the imprint fetch started on
        // open time to finish and post its result.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(15) }
        screen.findViewById<android.widget.ListView>(R.id.settings_version_two_listView).touchables
            .filterIsInstance<TextView>().first { it.text.toString() == config.impresum }.performClick()
        // Takes the intent the click started and builds the privacy screen from it, since the
        // click alone does not create that activity.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val privacy = Robolectric.buildActivity(DatenPrivacyMainActivity::class.java, next).setup().get()
        assertTrue(html(privacy.findViewById(R.id.daten_privacy_main_webView)).contains("Gemeinde Bretzfeld, Rathausstraße 1"))
    }
}
