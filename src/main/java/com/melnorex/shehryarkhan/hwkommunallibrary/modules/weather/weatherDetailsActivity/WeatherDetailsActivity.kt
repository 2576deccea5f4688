/*
 * Shows one day's weather on a full screen. onCreate sets up the tinted toolbar, picks the source
 * entity from the launching intent's extras and passes its fields to show, which writes each into
 * its TextView with rounding and units. The current-weather case and the forecast case feed the
 * same show call, so both share one layout and one format. The intent must carry the Serializable
 * extra that the chosen branch reads, or the cast to a non-null type throws.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.AktuellEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.VorhersageEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import kotlin.math.roundToInt

/**
 * The weather of one day: today's current weather (WEATHER_ITEM_TODAY) when WEATHER_ITEM_FIRST says
 * WEATHER_ITEM_FIRST, else the forecast day in WEATHER_ITEM.
 */
class WeatherDetailsActivity : BaseActivityOrientation() {

    /**
     * One date formatter, shared by the title and by the sunrise and sunset times.
     */
    private val helper = HelperDate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before every findViewById below.
        setContentView(R.layout.weather_details_activity)

        val toolbar = findViewById<Toolbar>(R.id.weather_details_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.weather_title)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The configured tint goes through ColorConfig().isValidColorHex before parseColor. The
        // same tint colours both the back arrow and the icon text.
        val tint = Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.weatherTintColor))
        // SRC_ATOP keeps the arrow's shape and replaces its colour with the tint.
        toolbar.navigationIcon?.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
        findViewById<TextView>(R.id.weather_details_icon_textView).setTextColor(tint)

        // Today's branch is taken only when the WEATHER_ITEM_FIRST extra holds the constant's own
        // value. A missing extra gives null, and control falls to the forecast branch.
        if (intent.getStringExtra(WeatherMainActivity.WEATHER_ITEM_FIRST) == WeatherMainActivity.WEATHER_ITEM_FIRST) {
            val today = intent.getSerializableExtra(WeatherMainActivity.WEATHER_ITEM_TODAY) as AktuellEntity
            // Today's title is the today string plus the formatted date, and its big temperature
            // is the current temperatur.
            show("${getString(R.string.weather_today)}, ${helper.getDateTime(today.datum)}", today.temperatur, today.icon,
                today.beschreibung, today.tempMax, today.tempMin, today.luftfeuchtigkeit, today.luftdruck, today.regen,
                today.schnee, today.wind, today.windboeen, today.bewoelkung, today.sonnenaufgang, today.sonnenuntergang)
        } else {
            val day = intent.getSerializableExtra(WeatherMainActivity.WEATHER_ITEM) as VorhersageEntity
            // A forecast day has no current temperature, so tempMax fills both the big temperature
            // and the high value. The title starts with the spelled-out weekday.
            show("${helper.getOnlyDaySpell(day.datum)}, ${helper.getDateTime(day.datum)}", day.tempMax, day.icon,
                day.beschreibung, day.tempMax, day.tempMin, day.luftfeuchtigkeit, day.luftdruck, day.regen,
                day.schnee, day.wind, day.windboeen, day.bewoelkung, day.sonnenaufgang, day.sonnenuntergang)
        }
    }

    /**
     * Takes fifteen values in a fixed order. Both call sites must pass them in exactly this order,
     * because several share a type and a swap would still compile.
     */
    private fun show(title: String, temp: Double, icon: String, description: String, high: Double, low: Double,
                     humidity: Int, pressure: Int, rain: Double, snow: Double, wind: Double, gusts: Double,
                     clouds: Int, sunrise: Long, sunset: Long) {
        text(R.id.weather_details_top_details_textView, "$title\n$description")
        // Temperatures and wind are rounded to whole numbers: 21.5 becomes 22 and -0.4 becomes 0.
        // Rain and snow keep their decimals. roundToInt throws on NaN.
        text(R.id.weather_details_top_temp_textView, "${temp.roundToInt()}°")
        // The icon string is shown as text, not as an image.
        text(R.id.weather_details_icon_textView, icon)
        text(R.id.weather_details_high_temp_value_textView, "${high.roundToInt()} °C")
        text(R.id.weather_details_low_temp_value_textView, "${low.roundToInt()} °C")
        text(R.id.weather_details_humidity_value_textView, "$humidity %")
        text(R.id.weather_details_pressure_value_textView, "$pressure hPa")
        text(R.id.weather_details_rain_value_textView, "$rain mm")
        text(R.id.weather_details_snow_value_textView, "$snow mm")
        text(R.id.weather_details_wind_value_textView, "${wind.roundToInt()} km/h")
        text(R.id.weather_details_wind_stock_value_textView, "${gusts.roundToInt()} km/h")
        text(R.id.weather_details_cloud_value_textView, "$clouds %")
        // Sunrise and sunset go through getTimeOnly and get the suffix Uhr.
        text(R.id.weather_details_sunrise_value_textView, "${helper.getTimeOnly(sunrise)} Uhr")
        text(R.id.weather_details_sunset_value_textView, "${helper.getTimeOnly(sunset)} Uhr")
    }

    /**
     * Looks the view up on every call. An id missing from the layout gives null, and setting text
     * on it throws.
     */
    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }
}
