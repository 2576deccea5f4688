// Stand-in server: the town's news. The list pages by start/amount and filters by category ids
// (kategories[]) and a word (volltext); newsFilter names the categories; newsDetails sends one entry
// by its id, for the details screen and for pushes (the entry's urlDetails points there).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId

object NewsRoutes : Routes {
    private val zone = ZoneId.systemDefault()

    private fun categories(): List<JsonObject> = Data.json("news/categories.json").asJsonArray.map { it.asJsonObject }

    /** Its own details address on this server, as the request reached it. */
    private fun detailsUrl(req: Req, id: Int) =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=newsDetails&newsId=$id"

    /** The entries, newest first, dated on the day the server runs (day offset "tag", 10:00). */
    fun items(req: Req): List<JsonObject> {
        val names = categories().associateBy { it.get("id").asInt }
        return Data.json("news/items.json").asJsonArray.map { it.asJsonObject }.map { raw ->
            raw.deepCopy().apply {
                remove("tag")
                addProperty("datum", LocalDate.now(zone).plusDays(raw.get("tag").asLong).atTime(10, 0).atZone(zone).toEpochSecond())
                add("kategorien", JsonArray().also { a -> raw.getAsJsonArray("kategorien").forEach { a.add(names.getValue(it.asInt)) } })
                addProperty("urlDetails", detailsUrl(req, raw.get("id").asInt))
            }
        }.sortedByDescending { it.get("datum").asLong }
    }

    /** Entries of any of the given categories (all when none) whose title, teaser or text holds the word. */
    fun filtered(req: Req): List<JsonObject> {
        val ids = req.all("kategories[]").mapNotNull { it.toIntOrNull() }.toSet()
        val word = req.text("volltext").trim().lowercase()
        return items(req).filter { item ->
            (ids.isEmpty() || item.getAsJsonArray("kategorien").any { it.asJsonObject.get("id").asInt in ids }) &&
                (word.isEmpty() || listOf("bezeichnung", "teasertext", "content").any { item.get(it).asString.lowercase().contains(word) })
        }
    }

    private fun list(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }

    override fun register(s: StandInServer) {
        s.on("news") { req -> list(filtered(req).page(req)).toString() }
        s.on("newsFilter") { list(categories()).toString() }
        s.on("newsDetails") { req ->
            val item = items(req).firstOrNull { it.get("id").asInt == req.int("newsId", -1) }
            if (item == null) Reply(404, """{"status":"not found"}""")
            else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()
        }
    }
}
