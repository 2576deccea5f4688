/*
 * Tests the news filter screen by filtering the Aktuelles list several times through the toolbar
 * search screen, comparing the activity's newsItems titles after each pass, then clearing the
 * filter from the list screen.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import android.widget.SearchView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class NewsFilterTest {
    /**
     * Reads titles straight from the activity's newsItems, and !! fails the test on any null
     * entry.
     */
    private fun titles(news: NewsMainActivity) = news.newsItems.map { it!!.bezeichnung }

    /** Filters the news by a category, then also by a word, then by a word nothing holds; reset lists all again. */
    @Test
    fun filterByCategoryAndWordThenReset() {
        StandInServer.start()
        val app = AppDriver().launch()
        app.tap("Aktuelles")
        val news = app.current as NewsMainActivity
        // Each call reopens the filter screen, taps the given category labels, and types the word
        // without submitting it (false), so nothing applies until "Fertig".
        fun filter(word: String?, vararg taps: String) {
            app.tap("news_toolbar_search_imageView")
            taps.forEach { app.tap(it) }
            word?.let { app.current.findViewById<SearchView>(R.id.news_filter_searchView).setQuery(it, false) }
            app.tap("Fertig")
        }
        filter(null, "Vereine")
        assertEquals(listOf("Musikverein sucht Nachwuchs", "Jahresbericht der Feuerwehr", "Sportverein feiert Jubiläum",
            "Blutspende im Bürgerhaus"), titles(news))
        // No category is tapped here, and the single result is one of the four Vereine news.
        filter("feiert Jubiläum")
        assertEquals(listOf("Sportverein feiert Jubiläum"), titles(news))
        filter("Weinlese")
        assertEquals(emptyList<String>(), titles(news))
        // When nothing matches, the list's no-data text is shown.
        assertEquals(View.VISIBLE, news.findViewById<View>(R.id.news_main_no_data_item_textView).visibility)
        app.tap("Filter aufheben")
        // After the reset, the unfiltered first news is back at the top and the active-filter bar
        // is gone.
        assertEquals("Gemeinderat tagt am Donnerstag", titles(news).first())
        assertEquals(View.GONE, news.findViewById<View>(R.id.news_filter_active_mode_relativeLayout).visibility)
    }
}
