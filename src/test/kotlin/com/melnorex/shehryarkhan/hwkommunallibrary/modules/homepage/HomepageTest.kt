/*
 * Robolectric tests for the Homepage module's WebView screen. The first test launches the whole
 * app from its dashboard and checks that the website URL is probed with a ranged request before it
 * is loaded, that the toolbar menu reloads the page or hands it to a browser, and that a tel: link
 * becomes a dial intent. The second test builds HomepageMainActivity directly from a hand-made
 * DashboardEntity, so it needs no dashboard data. Each test starts the server itself rather than
 * in a field.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class HomepageTest {
    /**
     * A getter, so every use fetches the application's shadow again.
     */
    private val host get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The homepage tile loads its url (asked first whether it is a PDF); the menu and the page's links act on it. */
    @Test
    fun homepageTileLoadsItsUrlAndItsMenuAndLinksAct() {
        val server = StandInServer.start()
        val app = AppDriver().launch()
        // first throws if no dashboard module has moduleType "website".
        val url = GlobalApplication.dashboardModulesModel.first { it.moduleType == "website" }.url!!
        app.tap("Homepage")
        val web = (app.current as HomepageMainActivity).findViewById<WebView>(R.id.homepage_main_webView)
        assertTrue(url, url.startsWith("http://127.0.0.1:8370/index.php?id=1&"))
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The server's log is read while holding its lock; the request must ask for the first 1024
        // bytes and its query must end the loaded URL.
        assertTrue(synchronized(server.log) { server.log.any { it.headers["range"] == "bytes=0-1023" && url.endsWith(it.rawQuery) } })
        assertNotNull(shadowOf(web).downloadListener)
        // The probed page is not treated as a file to open outside the app, so no view intent has
        // gone out.
        assertTrue(app.external.none { it.action == Intent.ACTION_VIEW })

        // Page-load callbacks are completed before the menu is used.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        app.tap("homepage_main_toolbar_favorite_imageView")
        app.tap("Aktualisieren")
        assertEquals(1, shadowOf(web).reloadInvocations)
        app.tap("homepage_main_toolbar_favorite_imageView")
        app.tap("Im Browser öffnen")
        assertEquals(url, app.external.last().dataString)

        // With activity checking off, starting an activity that no installed app resolves does not
        // throw.
        host.checkActivities(false)
        app.following = false
        // shouldOverrideUrlLoading with a String argument is deprecated; this overload is the one
        // called here.
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:+4979461234")
        // nextStartedActivity takes the next intent off the recorded queue, so it is the one the
        // tel: link produced.
        assertEquals(Intent.ACTION_DIAL, host.nextStartedActivity.action)
    }

    private fun homepage(url: String): HomepageMainActivity {
        StandInServer.start()
        // Only the fields HomepageMainActivity reads are needed here; an empty submodules list is
        // enough.
        val item = DashboardEntity(title = "Homepage", navTitle = "Homepage", block = "rectangleThemen", moduleType = "website",
            tintcolor = "#546E7A", url = url, submodules = mutableListOf())
        val intent = Intent(RuntimeEnvironment.getApplication(), HomepageMainActivity::class.java).putExtra("DASHBOARD_ITEM", item)
        // setup runs the activity through to resumed, so its first load starts before the loop
        // below.
        val page = Robolectric.buildActivity(HomepageMainActivity::class.java, intent).setup().get()
        // Idling the main looper 40 times with 25 ms pauses, about one second in all, lets
        // background network replies post back to the UI thread.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        return page
    }

    /** A PDF the server sends as a plain download is known by its first bytes and opens outside the app. */
    @Test
    fun aPdfSentAsDownloadOpensOutside() {
        homepage("http://127.0.0.1:8370/download.php?file=satzung.pdf")
        assertEquals("http://127.0.0.1:8370/download.php?file=satzung.pdf", host.nextStartedActivity.dataString)
    }
}
