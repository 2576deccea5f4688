// Stand-in server: the shape the town's three directories share (companies, gastronomy, clubs).
// Each has a list (`<action>`, paged by start/amount), its map markers (`<action>Markers`), its
// categories (`<action>Filter`); list and markers filter by category ids (kategories[], any of them)
// and a word (volltext). A marker's urlPopUp leads to `<action>PopUp` (title and address), whose
// urlDetails leads to `<action>Details` (the whole entry). Images are served by `<action>Bild`.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

abstract class PlacesRoutes(private val dir: String, private val action: String) : Routes {
    private val textKeys = listOf("strasse", "plz", "ort", "lat", "lng", "telefon", "fax", "email", "homepage", "beschreibung")

    private fun categories(): List<JsonObject> = Data.json("$dir/categories.json").asJsonArray.map { it.asJsonObject }

    private fun url(req: Req, name: String, params: String) =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=$action$name&$params"

    /** What a module adds to an entry as the app reads it (its images, for instance). */
    protected open fun complete(req: Req, raw: JsonObject, item: JsonObject) {}

    protected fun imageUrl(req: Req, name: String) = url(req, "Bild", "name=$name")

    /** The entries by name, their categories named, blank texts where the data has none. */
    fun items(req: Req): List<JsonObject> {
        val names = categories().associate { it.get("id").asInt to it.get("bezeichnung").asString }
        return Data.json("$dir/items.json").asJsonArray.map { it.asJsonObject }.map { raw ->
            raw.deepCopy().apply {
                textKeys.forEach { if (!has(it)) addProperty(it, "") }
                add("kategorien", JsonArray().also { a -> raw.getAsJsonArray("kategorien").forEach { a.add(names.getValue(it.asInt)) } })
                complete(req, raw, this)
            }
        }.sortedBy { it.get("bezeichnung").asString }
    }

    /** Entries of any of the given categories (all when none) whose name, address or text holds the word. */
    fun filtered(req: Req): List<JsonObject> {
        val ids = req.all("kategories[]").mapNotNull { it.toIntOrNull() }.toSet()
        val word = req.text("volltext").trim().lowercase()
        val raw = Data.json("$dir/items.json").asJsonArray.associate { it.asJsonObject.get("id").asInt to it.asJsonObject }
        return items(req).filter { item ->
            (ids.isEmpty() || raw.getValue(item.get("id").asInt).getAsJsonArray("kategorien").any { it.asInt in ids }) &&
                (word.isEmpty() || listOf("bezeichnung", "strasse", "ort", "beschreibung").any { item.get(it).asString.lowercase().contains(word) })
        }
    }

    private fun list(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }

    private fun single(item: JsonObject?) =
        if (item == null) Reply(404, """{"status":"not found"}""")
        else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()

    private fun item(req: Req) = items(req).firstOrNull { it.get("id").asInt == req.int("item", -1) }

    override fun register(s: StandInServer) {
        s.on(action) { req -> list(filtered(req).page(req)).toString() }
        s.on("${action}Filter") { list(categories()).toString() }
        s.on("${action}Markers") { req ->
            list(filtered(req).filter { it.get("lat").asString.isNotEmpty() }.map { item ->
                JsonObject().apply {
                    listOf("bezeichnung", "lat", "lng").forEach { add(it, item.get(it)) }
                    addProperty("urlPopUp", url(req, "PopUp", "item=${item.get("id").asInt}"))
                }
            }).toString()
        }
        s.on("${action}PopUp") { req ->
            single(item(req)?.let { item ->
                JsonObject().apply {
                    listOf("bezeichnung", "strasse", "plz", "ort").forEach { add(it, item.get(it)) }
                    addProperty("urlDetails", url(req, "Details", "item=${item.get("id").asInt}"))
                }
            })
        }
        s.on("${action}Details") { req -> single(item(req)) }
        s.on("${action}Bild") { req ->
            val file = File(Data.dir, "$dir/${req.text("name").filter { it.isLetterOrDigit() || it == '_' }}.png")
            if (file.isFile) Reply(200, "", "image/png", file.readBytes()) else Reply(404, """{"status":"not found"}""")
        }
    }
}
