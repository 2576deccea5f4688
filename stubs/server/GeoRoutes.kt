// Stand-in server: the town's two maps of places, geo map I ("Stadtplan", actions geoMapI...) and
// geo map II ("Ortsplan", geoMapII...). Each serves its markers (`<map>Markers`, filtered by
// category ids, kategories[] (any of them), and a word, volltext), its categories (`<map>Filter`),
// a marker's popup (`<map>PopUp`: name, address, picture, urlDetails) and the whole place
// (`<map>Details`: description, categories, files, pictures). Geo map II's places also name the
// glyph and colour of their marker ("icon"). Pictures and category icons come from `geoBild`, the
// places' files from `geoDatei`.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.File

object GeoRoutes : Routes {
    /** [iconImages]: a category's icon is a picture (geo map I), else a glyph's name (geo map II). */
    private class GeoMap(val action: String, val dir: String, val iconImages: Boolean) {
        fun categories(): List<JsonObject> = Data.json("geo/${dir}_categories.json").asJsonArray.map { it.asJsonObject }

        fun places(): List<JsonObject> = Data.json("geo/${dir}_places.json").asJsonArray.map { it.asJsonObject }

        fun url(req: Req, name: String, params: String) =
            "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=$name&$params"

        /** Places of any of the asked categories (all when none) whose name, address or text holds the word. */
        fun filtered(req: Req): List<JsonObject> {
            val ids = req.all("kategories[]").mapNotNull { it.toIntOrNull() }.toSet()
            val word = req.text("volltext").trim().lowercase()
            return places().filter { place ->
                (ids.isEmpty() || place.getAsJsonArray("kategorien").any { it.asInt in ids }) &&
                    (word.isEmpty() || listOf("bezeichnung", "adresse", "beschreibung").any { place.get(it).asString.lowercase().contains(word) })
            }
        }

        /** A place as the app reads it; [full] adds the description, files and pictures. */
        fun item(req: Req, place: JsonObject, full: Boolean) = JsonObject().apply {
            val id = place.get("id").asInt
            addProperty("bezeichnung", place.get("bezeichnung").asString)
            addProperty("urlPopUp", url(req, "${action}PopUp", "item=$id"))
            add("data", if (place.has("lat")) JsonObject().apply {
                add("coords", JsonArray().also { a -> a.add(JsonObject().apply { add("lat", place.get("lat")); add("lng", place.get("lng")) }) })
            } else JsonNull.INSTANCE)
            if (place.has("icon")) add("icon", place.get("icon"))
            val names = categories().associateBy { it.get("id").asInt }
            add("kategorien", JsonArray().also { a ->
                place.getAsJsonArray("kategorien").forEach { c ->
                    val category = names.getValue(c.asInt)
                    a.add(JsonObject().apply {
                        add("bezeichnung", category.get("bezeichnung"))
                        val icon = category.get("icon").asString
                        addProperty("icon", if (iconImages) url(req, "geoBild", "name=$icon") else icon)
                    })
                }
            })
            if (full) {
                addProperty("beschreibung", place.get("beschreibung").asString)
                add("dateien", JsonArray().also { a ->
                    place.getAsJsonArray("dateien").forEach { f ->
                        a.add(JsonObject().apply {
                            add("bezeichnung", f.asJsonObject.get("bezeichnung"))
                            addProperty("url", url(req, "geoDatei", "name=${f.asJsonObject.get("name").asString}"))
                        })
                    }
                })
                add("bilder", JsonArray().also { a ->
                    place.getAsJsonArray("bilder").forEach { b ->
                        a.add(JsonObject().apply {
                            addProperty("url", url(req, "geoBild", "name=${b.asJsonObject.get("name").asString}"))
                            add("bezeichnung", b.asJsonObject.get("bezeichnung"))
                        })
                    }
                })
            }
        }

        fun list(items: List<JsonObject>) = JsonObject().apply {
            add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
            addProperty("status", "ok")
        }.toString()

        fun single(item: JsonObject?) =
            if (item == null) Reply(404, """{"status":"not found"}""")
            else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()

        fun place(req: Req) = places().firstOrNull { it.get("id").asInt == req.int("item", -1) }

        fun register(s: StandInServer) {
            s.on("${action}Markers") { req -> list(filtered(req).map { item(req, it, false) }) }
            s.on("${action}Filter") {
                list(categories().map { c -> JsonObject().apply { add("bezeichnung", c.get("bezeichnung")); add("id", c.get("id")) } })
            }
            s.on("${action}PopUp") { req ->
                single(place(req)?.let { place ->
                    JsonObject().apply {
                        add("bezeichnung", place.get("bezeichnung"))
                        add("id", place.get("id"))
                        add("beschreibung", place.get("adresse"))
                        add("bild", if (place.getAsJsonArray("bilder").size() > 0) JsonObject().apply {
                            addProperty("url", url(req, "geoBild", "name=${place.getAsJsonArray("bilder")[0].asJsonObject.get("name").asString}"))
                        } else JsonNull.INSTANCE)
                        addProperty("urlDetails", url(req, "${action}Details", "item=${place.get("id").asInt}"))
                    }
                })
            }
            s.on("${action}Details") { req -> single(place(req)?.let { item(req, it, true) }) }
        }
    }

    private fun file(req: Req, ext: String) = File(Data.dir, "geo/${req.text("name").filter { it.isLetterOrDigit() || it == '_' }}.$ext")

    override fun register(s: StandInServer) {
        GeoMap("geoMapI", "geo1", true).register(s)
        GeoMap("geoMapII", "geo2", false).register(s)
        s.on("geoBild") { req ->
            val png = file(req, "png")
            if (png.isFile) Reply(200, "", "image/png", png.readBytes()) else Reply(404, """{"status":"not found"}""")
        }
        s.on("geoDatei") { req ->
            val text = file(req, "txt")
            if (text.isFile) Reply(200, text.readText(), "text/plain; charset=utf-8") else Reply(404, """{"status":"not found"}""")
        }
    }
}
