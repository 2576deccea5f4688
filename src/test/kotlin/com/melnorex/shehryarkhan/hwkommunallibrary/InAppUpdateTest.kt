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

/** The in-app update: the store stand-in offers what a run sets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class InAppUpdateTest {
    /** The app, on a device with the Play Store (whose page the update flow opens). */
    private fun start(offered: Int?): AppDriver {
        StandInServer.start()
        AppUpdateManagerFactory.setAvailableVersionCode(offered)
        return AppDriver().withStore().launch()
    }

    private fun storeOpened(app: AppDriver) = app.external.filter { it.dataString.orEmpty().startsWith("market:") }.map { it.dataString }

    @After
    fun noUpdate() = AppUpdateManagerFactory.setAvailableVersionCode(null)

    /** A newer version: the store's update screen opens, the update downloads and the dashboard asks to restart. */
    @Test
    fun aNewerVersionRunsTheUpdateToItsPrompt() {
        val app = start(2)
        assertEquals(listOf("market://details?id=de.melnorex.bretzfeld"), storeOpened(app))
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains(MainConfig().updateDownloaded))
    }

    /** No update in the store: no store screen and no prompt. */
    @Test
    fun noUpdateNoPrompt() {
        val app = start(null)
        assertTrue(storeOpened(app).isEmpty())
        assertFalse(app.screenTexts().contains(MainConfig().updateDownloaded))
    }
}
