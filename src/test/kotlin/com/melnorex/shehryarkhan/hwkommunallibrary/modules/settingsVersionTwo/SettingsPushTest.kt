package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.provider.Settings
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.google.gson.JsonObject
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.PushRoutes
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SettingsPushTest {
    private fun launch(id: String): AppDriver {
        StandInServer.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
        return AppDriver().launch().also { it.settle(4000) }
    }

    private fun news(id: String): JsonObject =
        PushRoutes.devices.getValue(id).getAsJsonObject("settings").getAsJsonArray("push")[0].asJsonObject.getAsJsonObject("News")

    /** A news category switched off is sent on leaving, under the same module keys the first launch registered. */
    @Test
    fun newsCategorySwitchedOffReachesThePushServer() {
        val app = launch("settings-news")
        val registered = news("settings-news").keySet()
        app.tap("dashboard_toolbar_setting_imageView")
        app.tap(MainConfig().newsName)
        val row = app.current.findViewById<View>(R.id.notification_settings_news_recyclerView).touchables
            .filterIsInstance<Switch>().first { s -> (s.parent as View).findViewById<TextView>(R.id.notification_version_two_child_title_textView).text == "Schule und Kinder" }
        row.performClick()
        app.tap("back")
        assertEquals(2, PushRoutes.registrations["settings-news"])
        assertEquals(registered, news("settings-news").keySet())
        val town = news("settings-news").entrySet().map { it.value.asJsonObject }.first { it.has("2") }
        assertEquals(mapOf("1" to true, "2" to false, "3" to true, "4" to true), town.entrySet().associate { it.key to it.value.asBoolean })
    }

    /** A closed settings screen no longer sends when a push screen reports back. */
    @Test
    fun closedSettingsScreenSendsNothing() {
        val app = launch("settings-closed")
        app.tap("dashboard_toolbar_setting_imageView")
        app.tap("back")
        NotificationCenter.postNotification(app.current, NotificationType.ServerSendData, mapOf("BackNotify" to "BackNotify"))
        app.settle()
        assertEquals(1, PushRoutes.registrations["settings-closed"])
    }
}
