// Stand-in server: the citizen services (modules/citizen). Services, forms and processes come by letter:
// *Alphabets names the letters there are, each with the URL of its list; the lists (services/serviceLimit,
// formula..., process...) page by start/amount and search by a word (volltext, which the filter screens add
// to the list URL) across all letters, services also by "online only" (option1=1). Forms and processes are
// sent as sections, one per service. Circumstances come as one sorted list (circumstancesItems, searched
// with volltext). The detail requests (getSBWLeistungenDetails, getSBWLebenslagenDetails, organisationDetails,
// employeeDetails) build their links from the relations in the data files; organisationsMain sends the
// organisation chart as a tree; employeePhoto sends an employee's photo.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.text.Collator
import java.util.Locale

object CitizenRoutes : Routes {
    private val collator = Collator.getInstance(Locale.GERMAN)

    private fun load(name: String): List<JsonObject> = Data.json("citizen/$name").asJsonArray.map { it.asJsonObject }
    private fun services() = load("services.json").sortedWith(compareBy(collator) { it.str("bezeichnung") })
    private fun forms() = load("forms.json")
    private fun processes() = load("processes.json")
    private fun circumstances() = load("circumstances.json").sortedWith(compareBy(collator) { it.str("bezeichnung") })
    private fun organisations() = load("organisations.json")
    private fun employees() = load("employees.json")

    private fun JsonObject.str(key: String) = if (has(key)) get(key).asString else ""
    private fun JsonObject.id() = get("id").asInt
    private fun JsonObject.ids(key: String) = if (has(key)) getAsJsonArray(key).map { it.asInt } else emptyList()

    /** The app's own address on this server, as the request reached it, with this action. */
    private fun url(req: Req, action: String, params: String = "") =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=$action$params"

    /** The section letter of a name: umlauts fold to their base letter ("Älter" -> "A"). */
    fun letter(name: String): String = when (val c = name.first().lowercaseChar()) {
        'ä' -> "A"; 'ö' -> "O"; 'ü' -> "U"
        else -> c.uppercase()
    }

    private fun list(items: List<JsonElement>) = JsonObject().apply {
        add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        addProperty("status", "ok")
    }

    private fun single(item: JsonObject?) =
        if (item == null) Reply(404, """{"status":"not found"}""")
        else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()

    private fun links(items: List<JsonObject>, url: (JsonObject) -> String, extra: JsonObject.(JsonObject) -> Unit = {}) =
        JsonArray().also { a -> items.forEach { o -> a.add(JsonObject().apply { addProperty("bezeichnung", o.str("bezeichnung")); addProperty("url", url(o)); extra(o) }) } }

    private fun serviceUrl(req: Req, s: JsonObject) = url(req, "getSBWLeistungenDetails", "&leistungId=${s.id()}")
    private fun circumstanceUrl(req: Req, c: JsonObject) = url(req, "getSBWLebenslagenDetails", "&lebenslageId=${c.id()}")
    private fun organisationUrl(req: Req, o: JsonObject) = url(req, "organisationDetails", "&orgId=${o.id()}")
    private fun employeeUrl(req: Req, e: JsonObject) = url(req, "employeeDetails", "&employeeId=${e.id()}")

    private val address: JsonObject.(JsonObject) -> Unit = { o -> listOf("strasse", "hausnummer", "plz", "ort").forEach { addProperty(it, o.str(it)) } }

    /** The letters the names start with, each with its list URL (the list's action and the letter). */
    private fun alphabet(req: Req, names: List<String>, action: String) =
        list(names.map { letter(it) }.distinct().sortedWith(collator).map { l ->
            JsonObject().apply { addProperty("buchstabe", l); addProperty("url", url(req, action, "&letter=$l")) }
        }).toString()

    /** A word or the online box searches all letters; otherwise the list holds the letter's entries. */
    private fun searching(req: Req) = req.text("volltext").isNotBlank() || req.text("option1") == "1"
    private fun matches(req: Req, vararg texts: String) =
        req.text("volltext").trim().lowercase().let { w -> w.isEmpty() || texts.any { it.lowercase().contains(w) } }
    private fun inLetter(req: Req, name: String) = searching(req) || req.text("letter").isEmpty() || letter(name) == req.text("letter")

    fun serviceList(req: Req): List<JsonObject> = services().filter { s ->
        inLetter(req, s.str("bezeichnung")) && matches(req, s.str("bezeichnung"), s.str("preamble")) &&
            (req.text("option1") != "1" || s.get("onlineprozess").asBoolean)
    }

    /** Forms or processes as sections: one per service (in name order) with its entries. */
    fun sections(req: Req, entries: List<JsonObject>): List<JsonObject> {
        val byService = entries.groupBy { it.get("leistung").asInt }
        return services().filter { byService.containsKey(it.id()) && inLetter(req, it.str("bezeichnung")) }.mapNotNull { s ->
            val own = byService.getValue(s.id()).filter { matches(req, s.str("bezeichnung"), it.str("bezeichnung")) }
            if (own.isEmpty()) null else JsonObject().apply {
                addProperty("bezeichnung", s.str("bezeichnung"))
                add("formulare", links(own, { it.str("url") }))
            }
        }
    }

    fun serviceDetails(req: Req, s: JsonObject): JsonObject {
        val orgIds = s.ids("organisationen")
        return JsonObject().apply {
            listOf("bezeichnung", "preamble", "voraussetzungen", "verfahrensablauf", "fristen", "unterlagen", "kosten", "sonstiges",
                "rechtsgrundlage", "bearbeitungsdauer", "zustaendigkeit", "vertiefende_informationen", "freigabevermerk")
                .forEach { addProperty(it, s.str(it)) }
            add("formulare", links(forms().filter { it.get("leistung").asInt == s.id() }, { it.str("url") }))
            add("prozesse", links(processes().filter { it.get("leistung").asInt == s.id() }, { it.str("url") }))
            add("lebenslagen", links(circumstances().filter { s.id() in it.ids("leistungen") }, { circumstanceUrl(req, it) }))
            add("kontaktpersonen", contacts(req, employees().filter { e -> e.ids("organisationen").any { it in orgIds } }))
            add("organisationseinheiten", links(organisations().filter { it.id() in orgIds }, { organisationUrl(req, it) }, address))
        }
    }

    private fun contacts(req: Req, people: List<JsonObject>) = JsonArray().also { a ->
        people.forEach { e ->
            a.add(JsonObject().apply {
                listOf("vorname", "nachname", "anrede", "titel", "position", "email", "fax", "telefon").forEach { addProperty(it, e.str(it)) }
                addProperty("id", e.id())
                addProperty("url", employeeUrl(req, e))
                addProperty("bild", photo(req, e))
                addProperty("urlType", "employee")
            })
        }
    }

    private fun photo(req: Req, e: JsonObject) = if (e.get("foto").asBoolean) url(req, "employeePhoto", "&employeeId=${e.id()}") else ""

    fun circumstanceDetails(req: Req, c: JsonObject): JsonObject {
        val all = circumstances()
        return JsonObject().apply {
            listOf("bezeichnung", "preamble", "rechtsgrundlage", "vertiefende_informationen", "freigabevermerk").forEach { addProperty(it, c.str(it)) }
            add("lebenslagen", links(c.ids("lebenslagen").mapNotNull { id -> all.firstOrNull { it.id() == id } }, { circumstanceUrl(req, it) }))
            add("leistungen", links(services().filter { it.id() in c.ids("leistungen") }, { serviceUrl(req, it) }))
        }
    }

    /** The chart from the organisations' parent links; a node with no parent (0) is a root. */
    fun tree(req: Req, parent: Int, all: List<JsonObject>): JsonArray = JsonArray().also { a ->
        all.filter { it.get("parent").asInt == parent }.forEach { o ->
            a.add(JsonObject().apply {
                addProperty("uid", o.id())
                addProperty("title", o.str("bezeichnung"))
                addProperty("url", organisationUrl(req, o))
                addProperty("urlType", "organisation")
                addProperty("collapsed", o.get("collapsed").asBoolean)
                add("children", tree(req, o.id(), all))
            })
        }
    }

    fun organisationDetails(req: Req, o: JsonObject): JsonObject {
        val all = organisations()
        return JsonObject().apply {
            listOf("bezeichnung", "beschreibung", "strasse", "hausnummer", "plz", "ort", "telefon", "fax", "email", "lstrasse", "lhausnummer",
                "lplz", "lort", "barrierefreiheit", "oeffnungszeit", "personennahverkehr", "anfahrtsbeschreibung", "parkplatz", "servicecenter",
                "kurz", "sonstiges", "zustaendigkeit").forEach { addProperty(it, o.str(it)) }
            add("parent", links(all.filter { it.id() == o.get("parent").asInt }, { organisationUrl(req, it) }, address))
            add("children", links(all.filter { it.get("parent").asInt == o.id() }, { organisationUrl(req, it) }, address))
            add("kontaktpersonen", contacts(req, employees().filter { o.id() in it.ids("organisationen") }))
            add("leistungen", links(services().filter { o.id() in it.ids("organisationen") }, { serviceUrl(req, it) }))
        }
    }

    fun employeeDetails(req: Req, e: JsonObject): JsonObject {
        val orgIds = e.ids("organisationen")
        return JsonObject().apply {
            listOf("titel", "anrede", "vorname", "nachname", "position", "telefon", "email", "fax", "gebaeude", "sprechzeiten", "zustaendigkeit")
                .forEach { addProperty(it, e.str(it)) }
            addProperty("bild", photo(req, e))
            add("leistungen", links(services().filter { s -> s.ids("organisationen").any { it in orgIds } }, { serviceUrl(req, it) }))
            add("organisationseinheiten", links(organisations().filter { it.id() in orgIds }, { organisationUrl(req, it) }, address))
        }
    }

    override fun register(s: StandInServer) {
        s.on("serviceAlphabets") { req -> alphabet(req, services().map { it.str("bezeichnung") }, "services") }
        for (action in listOf("services", "serviceLimit")) {
            s.on(action) { req ->
                list(serviceList(req).page(req, Int.MAX_VALUE).map { sv ->
                    JsonObject().apply {
                        addProperty("bezeichnung", sv.str("bezeichnung"))
                        addProperty("urlDetails", serviceUrl(req, sv))
                        addProperty("onlineprozess", sv.get("onlineprozess").asBoolean)
                    }
                }).toString()
            }
        }
        s.on("getSBWLeistungenDetails") { req -> single(services().firstOrNull { it.id() == req.int("leistungId", -1) }?.let { serviceDetails(req, it) }) }

        s.on("formulaAlphabets") { req -> alphabet(req, sections(req, forms()).map { it.str("bezeichnung") }, "formula") }
        for (action in listOf("formula", "formulaLimit")) s.on(action) { req -> list(sections(req, forms()).page(req, Int.MAX_VALUE)).toString() }
        s.on("processAlphabets") { req -> alphabet(req, sections(req, processes()).map { it.str("bezeichnung") }, "process") }
        for (action in listOf("process", "processLimit")) s.on(action) { req -> list(sections(req, processes()).page(req, Int.MAX_VALUE)).toString() }

        s.on("circumstancesItems") { req ->
            list(circumstances().filter { matches(req, it.str("bezeichnung"), it.str("preamble")) }.map { c ->
                JsonObject().apply {
                    addProperty("bezeichnung", c.str("bezeichnung"))
                    addProperty("id", c.id())
                    addProperty("url", circumstanceUrl(req, c))
                    addProperty("urlType", "circumstance")
                }
            }).toString()
        }
        s.on("getSBWLebenslagenDetails") { req -> single(circumstances().firstOrNull { it.id() == req.int("lebenslageId", -1) }?.let { circumstanceDetails(req, it) }) }

        s.on("organisationsMain") { req -> JsonObject().apply { add("items", JsonObject().apply { add("root", tree(req, 0, organisations())) }); addProperty("status", "ok") }.toString() }
        s.on("organisationDetails") { req -> single(organisations().firstOrNull { it.id() == req.int("orgId", -1) }?.let { organisationDetails(req, it) }) }
        s.on("employeeDetails") { req -> single(employees().firstOrNull { it.id() == req.int("employeeId", -1) }?.let { employeeDetails(req, it) }) }
        s.on("employeePhoto") { req ->
            val e = employees().firstOrNull { it.id() == req.int("employeeId", -1) && it.get("foto").asBoolean }
            if (e == null) Reply(404, """{"status":"not found"}""") else Reply(200, "", "image/png", File(Data.dir, "citizen/photo.png").readBytes())
        }
    }
}
