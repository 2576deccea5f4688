package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class NewsDetailsTest {
    /** A row opens its news, fetched by its details url; its web link goes to the browser, its mail link says there is no mail app. */
    @Test
    fun rowOpensTheNewsAndItsLinks() {
        val server = StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        app.tap("row:2")
        val details = app.current as NewsSingleItemDetailsActivity
        val texts = app.screenTexts()
        assertTrue(texts.toString(), texts.contains("Sperrung der Hauptstraße") && texts.any { it.contains("Bauen und Verkehr") })
        assertTrue(synchronized(server.log) { server.log.any { it.query["action"] == "newsDetails" && it.query["newsId"] == "3" } })

        val web = details.findViewById<WebView>(R.id.news_details_webView)
        val client = shadowOf(web).webViewClient
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(web, "https://www.gemeinde.invalid/rathaus")
        app.settle()
        assertEquals(Intent.ACTION_VIEW, app.external.last().action)
        assertEquals("https://www.gemeinde.invalid/rathaus", app.external.last().dataString)
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(web, "mailto:info@gemeinde.invalid")
        app.settle()
        assertTrue(app.screenTexts().contains(MainConfig().alertEmailServicesTitle))
    }

    /** When the town's server can't be reached, a row still opens its news, as the list passed it. */
    @Test
    fun rowShowsItsNewsWhenTheDetailsCantBeFetched() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        StandInServer.stop() // the town's server can't be reached
        app.tap("row:2")
        val texts = app.screenTexts()
        assertTrue(texts.toString(), texts.contains("Sperrung der Hauptstraße"))
        assertEquals(1f, app.current.findViewById<View>(R.id.news_details_coordinator_layout).alpha)
    }
}
