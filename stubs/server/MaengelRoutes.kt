// Stand-in for the town's defect-report address (action maengelmeldungServer): takes the POSTed form
// body `data=<URI-encoded JSON {name, email, beschreibung, latitude, longitude, images:[data URIs]}>`,
// checks it, keeps each accepted report (with its decoded photos) in `reports` for a run to read back,
// and answers {"status":{"title","text"}}: the thanks the app shows (title "Vielen Dank") when kept,
// else 422 with the reason.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.Base64

object MaengelRoutes : Routes {
    class Report(val name: String, val email: String, val beschreibung: String, val latitude: Double, val longitude: Double,
                 val images: List<ByteArray>)

    /** The accepted reports, oldest first. */
    val reports = mutableListOf<Report>()

    private const val JPEG = "data:image/jpeg;base64,"
    private val email = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    private fun status(title: String, text: String) =
        JsonObject().apply { add("status", JsonObject().apply { addProperty("title", title); addProperty("text", text) }) }.toString()

    /** The report, or the reason it is refused. */
    private fun read(req: Req): Any {
        if (!req.body.startsWith("data=")) return "Keine Meldung erhalten."
        val json = runCatching { JsonParser.parseString(URLDecoder.decode(req.body.removePrefix("data="), "UTF-8")).asJsonObject }
            .getOrNull() ?: return "Die Meldung ist kein JSON."
        fun text(key: String) = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().trim()
        fun number(key: String) = json.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
        if (listOf("name", "email", "beschreibung").any { text(it).isEmpty() }) return "Name, E-Mail und Beschreibung sind nötig."
        if (!email.matches(text("email"))) return "Die E-Mail-Adresse ist ungültig."
        val lat = number("latitude") ?: return "Breitengrad fehlt."
        val lng = number("longitude") ?: return "Längengrad fehlt."
        if (lat !in -90.0..90.0 || lng !in -180.0..180.0) return "Der Ort liegt außerhalb der Karte."
        val images = json.getAsJsonArray("images") ?: return "Die Fotoliste fehlt."
        if (images.size() > 4) return "Höchstens 4 Fotos."
        val photos = images.map { uri ->
            val bytes = uri.asString.takeIf { it.startsWith(JPEG) }?.let { runCatching { Base64.getDecoder().decode(it.removePrefix(JPEG)) }.getOrNull() }
            if (bytes == null || bytes.size < 2 || bytes[0] != 0xFF.toByte() || bytes[1] != 0xD8.toByte()) return "Ein Foto ist kein JPEG."
            bytes
        }
        return Report(text("name"), text("email"), text("beschreibung"), lat, lng, photos)
    }

    override fun register(s: StandInServer) {
        s.on("maengelmeldungServer") { req ->
            if (req.method != "POST") return@on Reply(405, status("Fehler", "Meldungen werden per POST gesendet."))
            when (val r = read(req)) {
                is Report -> synchronized(reports) {
                    reports.add(r)
                    status("Vielen Dank", "Ihre Meldung Nr. ${reports.size} ist eingegangen.")
                }
                else -> Reply(422, status("Meldung abgelehnt", r.toString()))
            }
        }
    }
}
