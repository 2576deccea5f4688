/*
 * Gson data classes, one per nested JSON object, from items down to the current temperature and
 * the icon string. Gson can leave these non-null Kotlin fields null when a key is missing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather

import com.google.gson.annotations.SerializedName

/**
 * Today's weather for the dashboard header: {"items": {"temperatur": {"aktuell": 12.5}, "wetter": {"icon": "..."}}}.
 */
data class TodayWeatherModel(@SerializedName("items") var items: TodayWeatherItems)

data class TodayWeatherItems(
    @SerializedName("temperatur") var temperatur: TodayWeatherTemperatur,
    @SerializedName("wetter") var wetter: TodayWeatherWetter
)

data class TodayWeatherTemperatur(@SerializedName("aktuell") var aktuell: Number)

data class TodayWeatherWetter(@SerializedName("icon") var icon: String)
