package com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener

import android.widget.TextView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity.DialogActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.WebRoutes

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class OfflineTest {
    /** Started offline, the app says there is no internet; when the connection is back, the notice closes. */
    @Test
    fun offlineStartShowsTheNoticeWhichClosesWhenOnline() {
        StandInServer.start()
        WebRoutes.internet(false)
        try {
            val app = AppDriver().launch()
            // Polls at most 40 times with 500 ms of settling each, so it waits up to 20 s for the
            // dialog. Once the dialog is current, the remaining rounds do nothing. If it never
            // appears, the cast on the next line throws.
            repeat(40) { if (app.current !is DialogActivity) app.settle(500) }
            val notice = app.current as DialogActivity
            assertEquals(MainConfig().alertInternetBrokenServicesTitle, notice.findViewById<TextView>(R.id.dialog_activity_title_textView).text)
            assertEquals("false", SharedPreference(notice).getValueString("INTERNET_AVAILABLE_FLAG"))

            app.tap("online")
            assertTrue(notice.isFinishing)
            assertEquals("true", SharedPreference(notice).getValueString("INTERNET_AVAILABLE_FLAG"))
        } finally {
            // Runs even when an assertion fails, so the switch is not left off for tests that run
            // later.
            WebRoutes.internet(true)
        }
    }
}
