/*
 * Checks what the dashboard's tiles do when tapped, each test starting from a fresh launch made in
 * the @Before method. Tests that check where a tap leads set app.following to false and then read
 * the next started intent with started(), comparing its data URL, component class or extras. Tests
 * that replace a server route restore every route with DashboardRoutes.register in a finally
 * block, so a failed assertion cannot leave the changed route in place for later tests.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubTextModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DashboardRoutes
import standin.Reply
import standin.StandInServer

/** The dashboard's jobs, each from the dashboard the launcher opened. */
@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest {
    /**
     * Set anew before each test, so every test begins on the dashboard the launcher opened.
     */
    private lateinit var app: AppDriver

    @Before
    fun start() {
        // Started before the launch so the requests the launched dashboard makes are answered.
        StandInServer.start()
        app = AppDriver().launch()
    }

    /**
     * Pops the next intent from Robolectric's queue of started activities, so each call consumes
     * one and calls must follow the order of the taps; it is null when nothing was started.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aContentTilesLinkGoesWhereItsUrlTypeSays() {
        app.tap("Bauen & Wohnen")
        assertTrue(app.screenTexts().any { it.contains("Bebauungspläne") })
        // Set before the taps whose started intents this test reads with started().
        app.following = false
        app.tap("Bebauungspläne")
        // A URL-type link is expected to start an intent whose data is the link's URL.
        assertEquals("https://www.bretzfeld.example/bauen/bebauungsplaene", started().dataString)
        app.tap("Abwassergebühren")
        val service = started()
        // Only the part after the last dot is compared, so the check does not depend on the
        // activity's package.
        assertEquals("ServiceDetailsMainActivity", service.component!!.shortClassName.substringAfterLast('.'))
        // Only the end of the URL extra is checked, so the service with leistungId 3 must be the
        // one requested, whatever host and path come before it.
        assertTrue(service.getStringExtra("SERVICES_SINGLE_ITEM_URL")!!.endsWith("&action=getSBWLeistungenDetails&leistungId=3"))
    }

    /** The BayernPortal tile's links open the portal's service, life situation and authority, each filled from the server. */
    @Test
    fun bavarianPortalLinksOpenFilledScreens() {
        app.tap("BayernPortal")
        // Each pair is a link's text and a title that must appear on the screen it opens; tapping
        // back after each one returns to the BayernPortal screen for the next link.
        for ((link, title) in listOf("Leistung im BayernPortal" to "Anmeldung eines Wohnsitzes",
                "Lebenslage im BayernPortal" to "Umzug", "Behörde im BayernPortal" to "Gemeindeverwaltung Bretzfeld")) {
            app.tap(link)
            // The link is the assertion message, so a failure names the link whose screen lacked
            // its title.
            assertTrue(link, app.screenTexts().any { it.contains(title) })
            app.tap("back")
        }
    }

    @Test
    fun aMicrositeTileOpensItsPageWhoseSubModulesRouteWithTheMicrosite() {
        app.tap("Rathaus")
        // A microsite tile is expected to open this activity rather than start an outside screen.
        assertTrue(app.current is DashboardSubModuleMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        assertTrue(texts, texts.contains("Sitzungstermine") && texts.contains("Rathaus digital"))
        app.following = false
        app.tap("Rathaus-Nachrichten")
        val news = started()
        assertEquals("NewsMainActivity", news.component!!.shortClassName.substringAfterLast('.'))
        // The news screen gets both the tapped submodule and the microsite it belongs to, so the
        // submodule is routed together with its microsite.
        assertEquals("Rathaus-Nachrichten", (news.getSerializableExtra("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity).title)
        // 17001 is the id of the Rathaus microsite layout, as DashboardRulesTest also reads it.
        assertEquals(17001, (news.getSerializableExtra("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity).id)
    }

    @Test
    fun aMicrositeWithHeaderTextOpensTheTextPageWithoutAContentBlockThatHasNoTiles() {
        app.tap("Tourismus")
        assertTrue(app.current is DashboardSubTextModuleMainActivity)
        val texts = app.screenTexts().joinToString("\n")
        assertTrue(texts, texts.contains("Willkommen in Bretzfeld") && texts.contains("Ausflugstipps"))
        // The content block titled Tourismus-Themen has no tiles and must not appear on the page.
        assertFalse(texts, texts.contains("Tourismus-Themen"))
    }

    @Test
    fun anAppStoreTileOpensTheStorePageWhenTheAppIsNotInstalled() {
        app.following = false
        app.tap("Bürger-App")
        // The test package manager has no such package, so the tap is expected to open the store
        // page URL instead.
        assertEquals("https://play.google.com/store/apps/details?id=de.melnorex.buergerservice", started().dataString)
    }

    @Test
    fun anAppStoreTileOpensTheAppWhenItIsInstalled() {
        // Registering an activity with a MAIN and LAUNCHER filter makes the package count as
        // installed and launchable, so the tap is expected to start exactly this component.
        val installed = ComponentName("de.melnorex.buergerservice", "de.melnorex.buergerservice.Main")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(installed)
            addIntentFilterForActivity(installed, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        app.following = false
        app.tap("Bürger-App")
        assertEquals(installed, started().component)
    }

    /** The server answers a microsite's content request with an empty body: both kinds of microsite page still show their tiles. */
    @Test
    fun micrositePagesShowWhenTheirContentIsAnsweredEmpty() {
        // The returned server is used only to replace the dashboardContent route for this test.
        val server = StandInServer.start()
        // A 200 answer with an empty body; the microsite pages must still show their tiles.
        server.on("dashboardContent") { Reply(200, "") }
        try {
            app.tap("Rathaus")
            assertTrue(app.current is DashboardSubModuleMainActivity)
            assertTrue(app.screenTexts().any { it.contains("Sitzungstermine") })
            app.tap("back")
            app.tap("Tourismus")
            assertTrue(app.current is DashboardSubTextModuleMainActivity)
            assertTrue(app.screenTexts().any { it.contains("Ausflugstipps") })
        } finally {
            // Restores the routes even when an assertion above fails.
            DashboardRoutes.register(server)
        }
    }

    @Test
    fun eachRoutedModuleTypeStartsItsScreenWithItsTile() {
        // Maps each module type to the simple name of the activity its tile must start;
        // byp_prozesse and tsa_prozesse both lead to ProcessBavariaMainActivity.
        val screens = mapOf(
            "veranstaltungen" to "CalendarMainActivity", "apothekennotdienst" to "NotdiensteMainActivity", "news" to "NewsMainActivity",
            "abfallkalender" to "AbfallMainActivity", "firma" to "FirmenlisteMainActivity", "gastronomie" to "GastronomieMainActivity",
            "wetter" to "WeatherMainActivity", "verein" to "VereinsMainActivity", "sbw_mitarbeiter" to "MitarbeiterMainActivity",
            "maengelmeldung" to "MaengelmeldungsMainActivity", "geomap_v2" to "GeoMapIIMainActivity", "geomap_v1" to "GeoMapIMainActivity",
            "sbw_leistungen" to "ServicesMainActivity", "sbw_lebenslagen" to "CircumstancesMainActivity", "sbw_formulare" to "FormulaMainActivity",
            "sbw_prozesse" to "ProcessMainActivity", "sbw_organigramm" to "OrganisationMainActivity", "byp_leistungen" to "ServicesBavariaMainActivity",
            "byp_lebenslagen" to "BavarianCircumstancesMainActivity", "byp_formulare" to "FormulaBavariaMainActivity",
            "byp_prozesse" to "ProcessBavariaMainActivity", "byp_mitarbeiter" to "EmployeesBavariaMainActivity",
            "byp_organigramm" to "OrganisationBavariaMainActivity", "tsa_prozesse" to "ProcessBavariaMainActivity", "website" to "HomepageMainActivity")
        app.following = false
        // Only non-microsite tiles of this block whose type is in the map are tapped.
        val tiles = GlobalApplication.dashboardModulesModel.filter { it.block == DashboardBlockCode.RECTANGLETHEMEN.blockCode && !it.microsite && it.moduleType in screens }
        // With 25 map entries, the loaded model must hold exactly 25 such tiles, so a missing
        // routed type fails here instead of being skipped.
        assertEquals(screens.size, tiles.size)
        for (tile in tiles) {
            app.tap(tile.title!!)
            val intent = started()
            // The tile title is the message, so a failure names the tile that started the wrong
            // activity.
            assertEquals(tile.title, screens[tile.moduleType], intent.component!!.className.substringAfterLast('.'))
            // The started screen must get the tapped tile itself, matched by id.
            assertEquals(tile.title, (intent.getSerializableExtra("DASHBOARD_ITEM") as DashboardEntity).id, tile.id)
        }
    }
}
