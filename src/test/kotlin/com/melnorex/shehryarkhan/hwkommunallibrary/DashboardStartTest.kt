package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.gson.JsonParser
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DashboardRoutes
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DashboardStartTest {
    @Test
    fun launcherOpensTheDashboardWithTheBundledTilesAndTodaysTemperature() {
        StandInServer.start()
        val app = AppDriver().launch()

        assertTrue(app.current is MainActivityLibrary)
        val texts = app.screenTexts().joinToString("\n")
        val raw = app.current.resources.openRawResource(R.raw.dashboard_modules).bufferedReader().readText()
        JsonParser.parseString(raw).asJsonObject.getAsJsonArray("dashboard").map { it.asJsonObject }
            .filter { it.get("block").asString == DashboardBlockCode.RECTANGLETHEMEN.blockCode }
            .forEach { assertTrue(it.get("title").asString, texts.contains(it.get("title").asString)) }
        val temperature = DashboardRoutes.todayWeather().getAsJsonObject("items").getAsJsonObject("temperatur").get("aktuell").asString
        assertTrue(texts, texts.contains("$temperature\u00B0c"))
        assertTrue(texts, texts.contains("Bauen & Wohnen"))
    }
}
