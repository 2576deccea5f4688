package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import java.util.UUID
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
    private val id: String get() = Settings.Secure.getString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID)
    private val registrations get() = PushRoutes.registrations[id] ?: 0

    /** The app from its launcher as a new device, registered by both first-launch posts, with no observer left from an earlier test's screens in the process. */
    private fun launch(): AppDriver {
        StandInServer.start()
        // An earlier test's first launch may still be fetching its categories (500 ms apart) and would then
        // register under the id this launch sets: let it finish first.
        Thread.sleep(3000)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val app = AppDriver()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
        app.launch()
        repeat(40) { if (registrations < 2) app.settle(500) }
        return app.also { it.settle(2000) }
    }

    private fun View.find(text: String): View? =
        if (this is TextView && this.text.toString() == text) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(text) }

    private fun news(): JsonObject =
        PushRoutes.devices.getValue(id).getAsJsonObject("settings").getAsJsonArray("push")[0].asJsonObject.getAsJsonObject("News")

    /** A news category switched off is sent on leaving, under the same module keys the first launch registered. */
    @Test
    fun newsCategorySwitchedOffReachesThePushServer() {
        val app = launch()
        val launched = registrations
        val registered = news().keySet()
        app.tap("dashboard_toolbar_setting_imageView")
        app.tap(MainConfig().newsName)
        // The screen asks for each news module's categories 500 ms apart.
        repeat(40) { if (app.current.window.decorView.find("Schule und Kinder") == null) app.settle(500) }
        val title = app.current.window.decorView.find("Schule und Kinder")!!
        (title.parent as View).findViewById<Switch>(R.id.notification_version_two_child_switch).performClick()
        app.tap("back")
        assertEquals(launched + 1, registrations)
        assertEquals(registered, news().keySet())
        val town = news().entrySet().map { it.value.asJsonObject }.first { it.has("2") }
        assertEquals(mapOf("1" to true, "2" to false, "3" to true, "4" to true), town.entrySet().associate { it.key to it.value.asBoolean })
    }

    /** A closed settings screen no longer sends when a push screen reports back. */
    @Test
    fun closedSettingsScreenSendsNothing() {
        val app = launch()
        val launched = registrations
        app.tap("dashboard_toolbar_setting_imageView")
        app.tap("back")
        NotificationCenter.postNotification(app.current, NotificationType.ServerSendData, mapOf("BackNotify" to "BackNotify"))
        app.settle()
        assertEquals(launched, registrations)
    }
}
