package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Intent
import android.os.Looper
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
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import java.io.Serializable
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        // A new run of the app has not filled any push screen's list yet.
        GlobalApplication.newsNotificationVersionTwoObjectModel.clear()
        GlobalApplication.calendarNotificationVersionTwoObjectModel.clear()
        val app = AppDriver()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
        app.launch()
        repeat(40) { if (registrations < 3) app.settle(500) }
        return app.also { it.settle(2000) }
    }

    private fun View.find(text: String): View? =
        if (this is TextView && this.text.toString() == text) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(text) }

    private fun module(name: String): JsonObject =
        PushRoutes.devices.getValue(id).getAsJsonObject("settings").getAsJsonArray("push")[0].asJsonObject.getAsJsonObject(name)

    private fun news() = module("News")

    /** On the settings screen: switches off the category titled [title] on [screen]'s push screen and leaves it. */
    private fun switchOff(app: AppDriver, screen: String, title: String) {
        app.tap(screen)
        // The screen asks for each module's categories 500 ms apart.
        repeat(40) { if (app.current.window.decorView.find(title) == null) app.settle(500) }
        (app.current.window.decorView.find(title)!!.parent as View).findViewById<Switch>(R.id.notification_version_two_child_switch).performClick()
        app.tap("back")
    }

    /** The town's categories (the module entry that has [id]) as sent, id to on. */
    private fun town(module: String, id: String) =
        module(module).entrySet().map { it.value.asJsonObject }.first { it.has(id) }.entrySet().associate { it.key to it.value.asBoolean }

    /**
     * An event category switched off is sent on leaving, alone: the news choices the device registered stay.
     * A news category switched off then is sent under the same module keys the first launch registered.
     */
    @Test
    fun eventThenNewsCategorySwitchedOffReachThePushServer() {
        val app = launch()
        val launched = registrations
        val registered = news()
        app.tap("dashboard_toolbar_setting_imageView")
        switchOff(app, MainConfig().calendarName, "Märkte und Feste")
        assertEquals(launched + 1, registrations)
        assertEquals(registered, news())
        assertEquals(mapOf("1" to true, "2" to true, "3" to false, "4" to true), town("Veranstaltungen", "3"))
        switchOff(app, MainConfig().newsName, "Schule und Kinder")
        assertEquals(launched + 2, registrations)
        assertEquals(registered.keySet(), news().keySet())
        assertEquals(mapOf("1" to true, "2" to false, "3" to true, "4" to true), town("News", "2"))
    }

    /** Settings opened a second time: leaving a push screen registers once, not once more for the settings screen left before. */
    @Test
    fun settingsOpenedAgainSendsOnce() {
        val app = launch()
        app.tap("dashboard_toolbar_setting_imageView")
        app.tap("back")
        app.tap("dashboard_toolbar_setting_imageView")
        val before = registrations
        switchOff(app, MainConfig().calendarName, "Märkte und Feste")
        app.settle()
        assertEquals(before + 1, registrations)
    }

    /** A town without a news module: its news push screen still shows the master switch instead of spinning on. */
    @Test
    fun newsScreenOfATownWithoutNewsShowsTheSwitch() {
        StandInServer.start()
        AppDriver().launch()
        val items = ArrayList(GlobalApplication.dashboardModulesModel.filter { !it.microsite && it.moduleType != DashboardModuleType.NEWS.moduleType })
        val screen = Robolectric.buildActivity(SettingsPushNewsActivity::class.java,
            Intent().putExtra("DASHBOARD_ITEMS_ALL", items as Serializable)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.notification_settings_news_map_main_relativeLayout).visibility)
    }
}
