// Stand-in server: the town's events. The list holds the events not yet over, by start; it pages by
// start/amount and filters by category ids (kategories[]), a word (volltext) and a date range
// (date_from/date_to, epoch seconds, whole days; 0 = open); calendarFilter names the categories;
// calendarDetails sends one event by its id, for pushes (the event's urlDetails points there).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

object CalendarRoutes : Routes {
    private val zone = ZoneId.systemDefault()
    private val textKeys = listOf("eintritt", "email", "fax", "homepage", "link", "mobil", "preis", "teaser", "telefon",
        "zusatz", "ansprechpartner", "anmeldung")

    private fun categories(): List<JsonObject> = Data.json("calendar/categories.json").asJsonArray.map { it.asJsonObject }

    private fun day(item: JsonObject, key: String): LocalDate = LocalDate.now(zone).plusDays(item.get(key).asLong)

    /**
     * The events with their days placed from today (offsets startTag/endeTag): startDatum and endeDatum
     * are the days' starts, startUhrzeit and endeUhrzeit the seconds after midnight ("00:00" = none).
     */
    fun items(req: Req): List<JsonObject> {
        val names = categories().associateBy { it.get("id").asInt }
        return Data.json("calendar/items.json").asJsonArray.map { it.asJsonObject }.map { raw ->
            raw.deepCopy().apply {
                remove("startTag"); remove("endeTag")
                addProperty("startDatum", day(raw, "startTag").atStartOfDay(zone).toEpochSecond())
                addProperty("endeDatum", day(raw, "endeTag").atStartOfDay(zone).toEpochSecond())
                for (key in listOf("startUhrzeit", "endeUhrzeit")) addProperty(key, LocalTime.parse(raw.get(key).asString).toSecondOfDay())
                add("kategorien", JsonArray().also { a -> raw.getAsJsonArray("kategorien").forEach { a.add(names.getValue(it.asInt)) } })
                if (!has("dateien")) add("dateien", JsonArray())
                textKeys.forEach { if (!has(it)) addProperty(it, "") }
                addProperty("urlDetails", "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=calendarDetails&eventId=${raw.get("id").asInt}")
            }
        }.sortedWith(compareBy({ it.get("startDatum").asLong }, { it.get("startUhrzeit").asInt }))
    }

    private fun dayOf(seconds: Long): LocalDate? = if (seconds == 0L) null else Instant.ofEpochSecond(seconds).atZone(zone).toLocalDate()

    fun filtered(req: Req): List<JsonObject> {
        val ids = req.all("kategories[]").mapNotNull { it.toIntOrNull() }.toSet()
        val word = req.text("volltext").trim().lowercase()
        val from = dayOf(req.text("date_from").toLongOrNull() ?: 0) ?: LocalDate.now(zone)
        val till = dayOf(req.text("date_to").toLongOrNull() ?: 0)
        return items(req).filter { item ->
            val start = Instant.ofEpochSecond(item.get("startDatum").asLong).atZone(zone).toLocalDate()
            val end = Instant.ofEpochSecond(item.get("endeDatum").asLong).atZone(zone).toLocalDate()
            !end.isBefore(from) && (till == null || !start.isAfter(till)) &&
                (ids.isEmpty() || item.getAsJsonArray("kategorien").any { it.asJsonObject.get("id").asInt in ids }) &&
                (word.isEmpty() || listOf("bezeichnung", "beschreibung", "veranstaltungsort", "veranstalter")
                    .any { item.get(it).asString.lowercase().contains(word) })
        }
    }

    private fun list(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }

    override fun register(s: StandInServer) {
        s.on("calendar") { req -> list(filtered(req).page(req)).toString() }
        s.on("calendarFilter") { list(categories()).toString() }
        s.on("calendarDetails") { req ->
            val item = items(req).firstOrNull { it.get("id").asInt == req.int("eventId", -1) }
            if (item == null) Reply(404, """{"status":"not found"}""")
            else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()
        }
    }
}
