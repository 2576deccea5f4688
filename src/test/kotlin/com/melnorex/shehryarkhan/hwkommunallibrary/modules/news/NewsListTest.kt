package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import org.junit.Assert.assertEquals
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
        val list = news.findViewById<RecyclerView>(R.id.newsRecyclerView)
        repeat(2) {
            list.scrollToPosition(news.newsItems.size - 1)
            app.settle(4000)
        }
        assertEquals(14, news.newsItems.size)
        assertEquals("Blutspende im Bürgerhaus", news.newsItems.last()!!.bezeichnung)
        val starts = synchronized(server.log) { server.log.filter { it.query["action"] == "news" }.map { it.query["start"] } }
        assertEquals(listOf("0", "10", "14"), starts.distinct())
        assertEquals(MainConfig().noMoreItemText, ShadowToast.getTextOfLatestToast())
    }
}
