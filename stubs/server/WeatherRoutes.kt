// Stand-in server: the weather (current weather and forecast), placed on the day the server runs.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

object WeatherRoutes : Routes {
    private val zone = ZoneId.systemDefault()

    /** A day's entry with its date (day offset "tag" from today) and sun times as epoch seconds. */
    private fun placed(day: JsonObject, offset: Long): JsonObject {
        val date = LocalDate.now(zone).plusDays(offset)
        return day.deepCopy().apply {
            remove("tag")
            addProperty("datum", date.atStartOfDay(zone).toEpochSecond())
            for (key in listOf("sonnenaufgang", "sonnenuntergang")) {
                addProperty(key, date.atTime(LocalTime.parse(day.get(key).asString)).atZone(zone).toEpochSecond())
            }
        }
    }

    fun weather(): JsonObject {
        val data = Data.json("weather/weather.json").asJsonObject
        val forecast = com.google.gson.JsonArray()
        data.getAsJsonArray("vorhersage").forEach { forecast.add(placed(it.asJsonObject, it.asJsonObject.get("tag").asLong)) }
        val hwwetter = JsonObject().apply {
            add("aktuell", placed(data.getAsJsonObject("aktuell"), 0))
            add("vorhersage", forecast)
        }
        return JsonObject().apply { add("items", JsonObject().apply { add("hwwetter", hwwetter) }) }
    }

    override fun register(s: StandInServer) {
        s.on("weather") { weather().toString() }
    }
}
