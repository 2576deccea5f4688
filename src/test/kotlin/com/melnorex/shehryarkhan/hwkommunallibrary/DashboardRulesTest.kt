/*
 * Checks values the dashboard's models hold after a launch, read from GlobalApplication's model
 * lists instead of the screen. Submodules are checked for the URL, tint, navigation title and push
 * key they take over, and microsite layouts for header heights derived from the display height and
 * for values from the default layout.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The rules the dashboard's start rests on, read from the dashboard the launcher opened. */
@RunWith(RobolectricTestRunner::class)
class DashboardRulesTest {
    private lateinit var app: AppDriver

    @Before
    fun start() {
        StandInServer.start()
        app = AppDriver().launch()
    }

    /**
     * Throws NoSuchElementException if no module has this title, which makes the test fail.
     */
    private fun module(title: String) = GlobalApplication.dashboardModulesModel.first { it.title == title }

    @Test
    fun submodulesTakeTheParentsUrlAndTintWhereTheyHaveNone() {
        val rathaus = module("Rathaus")
        val sitzung = rathaus.submodules.first { it.title == "Sitzungstermine" }
        assertEquals("http://127.0.0.1:8370/index.php?id=17001&baseFontSize=14&baseColor=D00218", rathaus.url)
        // The submodule keeps its parent's URL with only the baseColor parameter changed to its
        // own colour.
        assertEquals("http://127.0.0.1:8370/index.php?id=17001&baseFontSize=14&baseColor=1E88E5", sitzung.url)
        val ausflug = module("Tourismus").submodules.first { it.title == "Ausflugstipps" }
        assertEquals("#2E7D32", ausflug.subTintcolor)
        assertEquals(module("Tourismus").url, ausflug.url)
        assertEquals("Ausflugstipps", ausflug.navTitle)
        assertEquals("hwnews3", ausflug.pushInternalKey)
        // Only the length is checked, so any 8-character key passes.
        assertEquals(8, module("Tourismus").submodules.first { it.title == "Einkehren" }.pushInternalKey!!.length)
    }

    @Test
    fun micrositeLayoutsSizeFromTheScreenAndTakeTheDefaultLayoutsValues() {
        val height = app.current.resources.displayMetrics.heightPixels
        val rathaus = GlobalApplication.dashboardMicrositeLayoutModel.first { it.id == 17001 }
        val tourismus = GlobalApplication.dashboardMicrositeLayoutModel.first { it.id == 17002 }
        // The height is divided as a double and truncated by toInt, with a divisor of 5 for
        // Rathaus and 4.5 for Tourismus.
        assertEquals((height / 5.0).toInt(), rathaus.dashboardHeaderViewHeight)
        assertEquals((height / 4.5).toInt(), tourismus.dashboardHeaderViewHeight)
        // The global header height uses the same 4.5 divisor as Tourismus.
        assertEquals((height / 4.5).toInt(), GlobalApplication.dashboardHeaderViewHeightLayout)
        assertEquals("dashboard_town_logo", tourismus.logoImageName)
        assertEquals(false, rathaus.showImprint)
        assertEquals(true, tourismus.showImprint)
        assertEquals("", tourismus.accessibilityDeclarationUrl)
    }
}
