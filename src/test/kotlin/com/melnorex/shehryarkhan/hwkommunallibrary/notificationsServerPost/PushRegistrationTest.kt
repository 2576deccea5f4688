package com.melnorex.shehryarkhan.hwkommunallibrary.notificationsServerPost

import android.provider.Settings
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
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
class PushRegistrationTest {
    private val id: String get() = Settings.Secure.getString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID)

    /** Launches the app as a new device, checks it registered three times (a first launch posts twice, and once more when notifications are allowed), and returns the push server's record of its settings. */
    private fun firstLaunch(): JsonObject {
        StandInServer.start()
        // An earlier test's first launch may still be fetching its categories and would register under this id.
        Thread.sleep(3000)
        val app = AppDriver()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
        app.launch()
        repeat(40) { if ((PushRoutes.registrations[id] ?: 0) < 3) app.settle(500) }
        app.settle(2000)
        assertEquals(3, PushRoutes.registrations[id])
        return PushRoutes.devices.getValue(id).getAsJsonObject("settings").getAsJsonArray("push")[0].asJsonObject
    }

    /** A first launch registers the device, with its token and every news and event module's categories on. */
    @Test
    fun firstLaunchRegistersTheDevice() {
        val push = firstLaunch()
        assertEquals(FirebaseMessaging.getInstance().token.result, PushRoutes.devices.getValue(id).get("device_token").asString)
        assertEquals(3, push.getAsJsonObject("News").size())
        assertEquals(3, push.getAsJsonObject("Veranstaltungen").size())
        val town = push.getAsJsonObject("News").entrySet().map { it.value.asJsonObject }.first { it.has("2") }
        assertEquals(mapOf("1" to true, "2" to true, "3" to true, "4" to true), town.entrySet().associate { it.key to it.value.asBoolean })
    }
}
