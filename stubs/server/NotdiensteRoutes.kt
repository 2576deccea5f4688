// Stand-in server: the emergency duties (pharmacies on duty), placed around the day the server runs:
// each entry's "tag" (day offset from today), "von" (start time) and "stunden" (length) become the
// epoch seconds von/bis the app reads. notdienste (paged by start/amount), notdiensteMarkers (the
// placed duties; the app keeps today's), notdienstePopUp (title and address) and notdiensteDetails.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

object NotdiensteRoutes : Routes {
    private val zone = ZoneId.systemDefault()

    private fun url(req: Req, name: String, id: Int) =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=notdienste$name&item=$id"

    /** The duties in the order they start, with their times as epoch seconds. */
    fun items(): List<JsonObject> = Data.json("notdienste/items.json").asJsonArray.map { it.asJsonObject }.map { raw ->
        val start = LocalDate.now(zone).plusDays(raw.get("tag").asLong).atTime(LocalTime.parse(raw.get("von").asString)).atZone(zone)
        raw.deepCopy().apply {
            remove("tag"); remove("stunden")
            addProperty("von", start.toEpochSecond())
            addProperty("bis", start.plusHours(raw.get("stunden").asLong).toEpochSecond())
        }
    }.sortedBy { it.get("von").asLong }

    private fun list(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }.toString()

    private fun single(item: JsonObject?) =
        if (item == null) Reply(404, """{"status":"not found"}""")
        else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()

    private fun item(req: Req) = items().firstOrNull { it.get("id").asInt == req.int("item", -1) }

    override fun register(s: StandInServer) {
        s.on("notdienste") { req -> list(items().page(req)) }
        s.on("notdiensteMarkers") { req ->
            list(items().filter { it.get("lat").asString.isNotEmpty() }.map { item ->
                JsonObject().apply {
                    listOf("bezeichnung", "lat", "lng", "von").forEach { add(it, item.get(it)) }
                    addProperty("urlPopUp", url(req, "PopUp", item.get("id").asInt))
                }
            })
        }
        s.on("notdienstePopUp") { req ->
            single(item(req)?.let { item ->
                JsonObject().apply {
                    listOf("bezeichnung", "strasse", "plz", "ort").forEach { add(it, item.get(it)) }
                    addProperty("urlDetails", url(req, "Details", item.get("id").asInt))
                }
            })
        }
        s.on("notdiensteDetails") { req -> single(item(req)) }
    }
}
