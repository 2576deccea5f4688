// Stand-in server: the town's staff directory (modules/mitarbeiter). The list (mitarbeiter; with volltext, a
// search by a word across name, position, building and responsibilities) sends the staff sorted by surname;
// mitarbeiterDetails sends one person by id (each entry's urlDetails points there); mitarbeiterPhoto sends
// the photo of those who have one (their bild points there).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.text.Collator
import java.util.Locale

object MitarbeiterRoutes : Routes {
    private val collator = Collator.getInstance(Locale.GERMAN)
    private val texts = listOf("titel", "anrede", "vorname", "nachname", "position", "telefon", "mobil", "email", "fax",
        "gebaeude", "zimmer", "sprechzeiten", "zustaendigkeit")

    private fun staff(): List<JsonObject> = Data.json("mitarbeiter/staff.json").asJsonArray.map { it.asJsonObject }
        .sortedWith(compareBy(collator) { it.get("nachname").asString })

    private fun url(req: Req, action: String, id: Int) =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=$action&mitarbeiterId=$id"

    /** A person as the app reads it: the data's texts, photo and details addresses, no page id (pid 0). */
    private fun entry(req: Req, p: JsonObject) = JsonObject().apply {
        texts.forEach { addProperty(it, p.get(it).asString) }
        val id = p.get("id").asInt
        addProperty("id", id)
        addProperty("pid", 0)
        addProperty("bild", if (p.get("foto").asBoolean) url(req, "mitarbeiterPhoto", id) else "")
        addProperty("urlDetails", url(req, "mitarbeiterDetails", id))
    }

    private fun list(req: Req): String {
        val word = req.text("volltext").trim().lowercase()
        val found = staff().filter { p ->
            word.isEmpty() || listOf("vorname", "nachname", "position", "gebaeude", "zustaendigkeit").any { p.get(it).asString.lowercase().contains(word) }
        }
        return JsonObject().apply {
            add("items", JsonArray().also { a -> found.forEach { a.add(entry(req, it)) } })
            addProperty("status", "ok")
        }.toString()
    }

    private fun person(req: Req) = staff().firstOrNull { it.get("id").asInt == req.int("mitarbeiterId", -1) }

    override fun register(s: StandInServer) {
        s.on("mitarbeiter") { req -> list(req) }
        s.on("mitarbeiterDetails") { req ->
            val p = person(req)
            if (p == null) Reply(404, """{"status":"not found"}""")
            else JsonObject().apply {
                add("singleItem", entry(req, p).apply { add("leistungen", JsonArray()); add("organisationseinheiten", JsonArray()) })
                addProperty("status", "ok")
            }.toString()
        }
        s.on("mitarbeiterPhoto") { req ->
            val p = person(req)?.takeIf { it.get("foto").asBoolean }
            if (p == null) Reply(404, """{"status":"not found"}""")
            else Reply(200, "", "image/png", File(Data.dir, "mitarbeiter/photo.png").readBytes())
        }
    }
}
