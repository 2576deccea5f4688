package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class NewsListTest {
    /** The news tile lists ten news, scrolling to the end loads the rest, and a further end says so. */
    @Test
    fun newsTileListsTheNewsPageByPage() {
        val server = StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        val news = app.current as NewsMainActivity
        assertEquals("Gemeinderat tagt am Donnerstag", news.newsItems.first()!!.bezeichnung)
        repeat(2) { app.tap("end") }
        assertEquals(14, news.newsItems.size)
        assertEquals("Blutspende im Bürgerhaus", news.newsItems.last()!!.bezeichnung)
        val starts = synchronized(server.log) { server.log.filter { it.query["action"] == "news" }.map { it.query["start"] } }
        assertEquals(listOf("0", "10", "14"), starts.distinct())
        assertEquals(MainConfig().noMoreItemText, ShadowToast.getTextOfLatestToast())
    }

    /** A pull to refresh that can't reach the town's server stops its spinner. */
    @Test
    fun failedPullStopsTheSpinner() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        val swipe = (app.current as NewsMainActivity).swipeToRefreshLayout
        StandInServer.stop() // the town's server can't be reached
        app.pull(swipe)
        app.settle(4000)
        assertFalse(swipe.isRefreshing)
    }
}
