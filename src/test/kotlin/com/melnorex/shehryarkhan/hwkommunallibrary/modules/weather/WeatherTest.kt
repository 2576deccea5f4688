package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.AppDriver
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity.WeatherDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private val server = StandInServer.start()
    private val app = AppDriver().launch()

    private fun text(id: Int) = app.current.findViewById<TextView>(id).text.toString()

    /** The tile lists today and the coming days; today opens the current weather, a later day its own forecast. */
    @Test
    fun tileListsDaysAndEachOpensItsDetails() {
        app.tap("Wetter")
        assertTrue(app.current is WeatherMainActivity)
        assertEquals(5, app.current.findViewById<RecyclerView>(R.id.weather_RecyclerView).adapter!!.itemCount)

        app.tap("row:0")
        assertTrue(app.current is WeatherDetailsActivity)
        assertEquals("3°", text(R.id.weather_details_top_temp_textView))
        assertTrue(text(R.id.weather_details_top_details_textView).endsWith("Bedeckt"))

        app.tap("back")
        app.tap("row:2")
        assertEquals("1°", text(R.id.weather_details_top_temp_textView))
        assertTrue(text(R.id.weather_details_top_details_textView).endsWith("Schneefall"))
        assertEquals("3.5 mm", text(R.id.weather_details_snow_value_textView))
    }

    /** The first load finds the town's server unreachable; a pull once it answers again lists the days. */
    @Test
    fun pullAfterFailedFirstLoadListsTheDays() {
        StandInServer.stop() // the town's server can't be reached
        app.tap("Wetter")
        StandInServer.start()
        app.pull(app.current.findViewById(R.id.weather_swipeContainer))
        app.settle()
        assertEquals(5, app.current.findViewById<RecyclerView>(R.id.weather_RecyclerView).adapter!!.itemCount)
    }

    /** The dashboard's weather header opens the same list. */
    @Test
    fun headerOpensTheList() {
        app.tap("dashboard_parent_module_header_weather_relativeLayout")
        assertTrue(app.current is WeatherMainActivity)
        assertTrue(server.log.any { it.query["action"] == "weather" })
    }
}
