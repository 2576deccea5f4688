// Stand-in server: the town's waste collection. Each schedule in data/abfall/schedules.json collects
// one waste type in one district every intervallTage days, from ersterTag days after the day the server
// runs; the list holds the pick-ups of the coming year by day. It pages by start/amount (no amount: all,
// as the export asks), filters by waste type ids (kategories[]), district ids (kategories2[]) and a date
// range (date_from/date_to, epoch seconds, whole days; 0 = open); abfallMuelltype and abfallDistrict name
// the types and districts.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object AbfallRoutes : Routes {
    private val zone = ZoneId.systemDefault()

    private fun list(name: String): List<JsonObject> = Data.json("abfall/$name.json").asJsonArray.map { it.asJsonObject }

    private fun one(o: JsonObject) = JsonArray().also { it.add(o) }

    /** Every pick-up from today until a year ahead, earliest first (same day: by type, then district). */
    fun items(): List<Pair<LocalDate, JsonObject>> {
        val types = list("types").associateBy { it.get("id").asInt }
        val districts = list("districts").associateBy { it.get("id").asInt }
        val today = LocalDate.now(zone)
        return list("schedules").flatMapIndexed { s, plan ->
            val type = plan.get("muelltyp").asInt
            val district = plan.get("bezirk").asInt
            generateSequence(today.plusDays(plan.get("ersterTag").asLong)) { it.plusDays(plan.get("intervallTage").asLong) }
                .takeWhile { !it.isAfter(today.plusYears(1)) }
                .mapIndexed { n, day ->
                    day to JsonObject().apply {
                        addProperty("id", (s + 1) * 1000 + n)
                        add("datum", JsonObject().apply {
                            addProperty("date", "$day 00:00:00.000000")
                            addProperty("timezone_type", 3)
                            addProperty("timezone", zone.id)
                        })
                        add("muelltypen", one(types.getValue(type)))
                        add("bezirke", one(districts.getValue(district).deepCopy().apply { remove("id") }))
                        addProperty("typ", type); addProperty("bezirk", district)
                    }
                }.toList()
        }.sortedWith(compareBy({ it.first }, { it.second.get("typ").asInt }, { it.second.get("bezirk").asInt }))
    }

    private fun dayOf(seconds: Long): LocalDate? = if (seconds == 0L) null else Instant.ofEpochSecond(seconds).atZone(zone).toLocalDate()

    fun filtered(req: Req): List<JsonObject> {
        val types = req.all("kategories[]").mapNotNull { it.toIntOrNull() }.toSet()
        val districts = req.all("kategories2[]").mapNotNull { it.toIntOrNull() }.toSet()
        val from = dayOf(req.text("date_from").toLongOrNull() ?: 0)
        val till = dayOf(req.text("date_to").toLongOrNull() ?: 0)
        return items().filter { (day, item) ->
            (from == null || !day.isBefore(from)) && (till == null || !day.isAfter(till)) &&
                (types.isEmpty() || item.get("typ").asInt in types) && (districts.isEmpty() || item.get("bezirk").asInt in districts)
        }.map { it.second.apply { remove("typ"); remove("bezirk") } }
    }

    private fun reply(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }.toString()

    override fun register(s: StandInServer) {
        s.on("abfallkalender") { req -> reply(filtered(req).let { if (req.query.containsKey("amount")) it.page(req) else it }) }
        s.on("abfallMuelltype") { reply(list("types").map { JsonObject().apply { add("id", it.get("id")); add("bezeichnung", it.get("bezeichnung")) } }) }
        s.on("abfallDistrict") { reply(list("districts")) }
    }
}
