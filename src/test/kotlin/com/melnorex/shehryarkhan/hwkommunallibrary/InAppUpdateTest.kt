package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/** The in-app update (issue 4): the store stand-in offers what a run sets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class InAppUpdateTest {
    private fun start(offered: Int?): AppDriver {
        StandInServer.start()
        AppUpdateManagerFactory.setAvailableVersionCode(offered)
        return AppDriver().launch()
    }

    @After
    fun noUpdate() = AppUpdateManagerFactory.setAvailableVersionCode(null)

    /** A newer version: the store's update screen opens, the update downloads and the dashboard asks to restart. */
    @Test
    fun aNewerVersionRunsTheUpdateToItsPrompt() {
        val app = start(2)
        assertEquals(listOf("market://details?id=de.melnorex.bretzfeld"), app.external.map { it.dataString })
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains(MainConfig().updateDownloaded))
    }

    /** No update in the store: no store screen and no prompt. */
    @Test
    fun noUpdateNoPrompt() {
        val app = start(null)
        assertTrue(app.external.isEmpty())
        assertFalse(app.screenTexts().contains(MainConfig().updateDownloaded))
    }
}
