/*
 * Feeds hand-made requests straight into the news-details WebView's client and reads back the
 * intent that each link starts. A tel: link gives a dial intent, and a mailto: link gives a send
 * intent with its address and subject. A download URL naming a PDF gives the PDF type, and an .mp4
 * file gives a video type.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CustomWebViewClientTest {
    /**
     * Only the URL varies between requests. Every request claims to be a main-frame GET with a
     * gesture, no redirect and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** In a news text a phone link dials, a mail link writes to its address, a PDF opens as PDF, a video as video. */
    @Test
    fun aNewsTextsLinksGoWhereTheirKindSays() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        app.tap("row:2")
        val web = app.current.findViewById<WebView>(R.id.news_details_webView)
        val host = shadowOf(RuntimeEnvironment.getApplication())
        // Stops Robolectric from throwing when no installed activity can handle the started
        // intent.
        host.checkActivities(false)
        app.following = false
        fun tap(url: String): Intent {
            // The client's return value is ignored; only the intent it starts is checked.
            // nextStartedActivity hands back and removes the next intent, or null if none was
            // started.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url))
            return host.nextStartedActivity
        }
        assertEquals(Intent.ACTION_DIAL, tap("tel:+4979461234").action)
        val mail = tap("mailto:rathaus@bretzfeld.example?subject=Anfrage")
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The address before "?" goes into the EXTRA_EMAIL array, and the subject query parameter
        // goes into EXTRA_SUBJECT.
        assertEquals("rathaus@bretzfeld.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Anfrage", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The ".pdf" sits in the file query parameter, not in the path, yet the intent must still
        // be typed as PDF.
        assertEquals("application/pdf", tap("http://127.0.0.1:8370/download.php?file=satzung.pdf").type)
        assertEquals("video/*", tap("http://127.0.0.1:8370/files/rundgang.mp4").type)
    }
}
