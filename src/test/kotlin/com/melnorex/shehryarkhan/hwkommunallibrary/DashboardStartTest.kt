/*
 * Checks the dashboard the launcher opens: its tiles and today's temperature on a normal start,
 * and that it still shows when the content answer is empty or the weather answer fails. Each test
 * starts StandInServer itself and launches its own AppDriver, and tests that replace a route
 * restore every route with DashboardRoutes.register in a finally block.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.view.View
import com.google.gson.JsonParser
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DashboardRoutes
import standin.Reply
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DashboardStartTest {
    @Test
    fun launcherOpensTheDashboardWithTheBundledTilesAndTodaysTemperature() {
        StandInServer.start()
        val app = AppDriver().launch()

        assertTrue(app.current is MainActivityLibrary)
        val texts = app.screenTexts().joinToString("\n")
        // The expected titles come from the bundled dashboard_modules resource, so the test
        // follows whatever tiles that file lists.
        val raw = app.current.resources.openRawResource(R.raw.dashboard_modules).bufferedReader().readText()
        // Only entries of this block are required on screen, and each missing title is named in
        // the failure message.
        JsonParser.parseString(raw).asJsonObject.getAsJsonArray("dashboard").map { it.asJsonObject }
            .filter { it.get("block").asString == DashboardBlockCode.RECTANGLETHEMEN.blockCode }
            .forEach { assertTrue(it.get("title").asString, texts.contains(it.get("title").asString)) }
        // The temperature is read from the same weather JSON the server answers with, at
        // items.temperatur.aktuell; for an aktuell of 12, the header must show 12°c.
        val temperature = DashboardRoutes.todayWeather().getAsJsonObject("items").getAsJsonObject("temperatur").get("aktuell").asString
        assertTrue(texts, texts.contains("$temperature\u00B0c"))
        assertTrue(texts, texts.contains("Bauen & Wohnen"))
    }

    /** The server answers the content tiles' request with an empty body: the dashboard still shows its tiles. */
    @Test
    fun anEmptyContentAnswerStillShowsTheDashboard() {
        val server = StandInServer.start()
        // A 200 answer with an empty body for the content tiles' request.
        server.on("dashboardContent") { Reply(200, "") }
        try {
            val texts = AppDriver().launch().screenTexts().joinToString("\n")
            // Both titles must still be shown although the content answer is empty.
            assertTrue(texts, texts.contains("Aktuelles") && texts.contains("Tourismus"))
        } finally {
            DashboardRoutes.register(server)
        }
    }

    /** The server can't answer today's weather: the error dialog stays up and the header offers the refresh icon instead of a spinner. */
    @Test
    fun aFailedWeatherAnswerShowsTheErrorAndTheRefreshIcon() {
        val server = StandInServer.start()
        // A 503 answer with a plain-text body stands for a weather request that fails.
        server.on("todayWeather") { Reply(503, "Service Unavailable", "text/plain") }
        try {
            val app = AppDriver().launch()
            val texts = app.screenTexts().joinToString("\n")
            // The error dialog's title comes from MainConfig, so the check follows whatever text
            // is configured there.
            assertTrue(texts, texts.contains(MainConfig().alertInternetBrokenServicesTitle))
            // isShown is true only when the view and all of its ancestors are visible.
            assertTrue(app.current.findViewById<View>(R.id.dashboard_parent_module_header_weather_refresh_imageView).isShown)
            assertFalse(app.current.findViewById<View>(R.id.dashboard_parent_module_header_weather_progressBar).isShown)
        } finally {
            DashboardRoutes.register(server)
        }
    }
}
