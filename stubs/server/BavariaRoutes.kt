// Stand-in server: the Bavarian portal (citizenBavaria). Services, forms and processes come by letter:
// *BavariaAlphabets names the letters there are, each with its list URL (action serviceBavariaLetter,
// formulaBavariaLetter or processBavariaLetter with the letter); the app pages that URL as it is or with its
// *Limit action (start/amount) and searches it with volltext added (services also option1=1 for "online
// only"), which searches all letters. Forms and processes come as groups, one per service, paged by group.
// Life situations (circumstancesBavarianItems, filtered with volltext and option1..3 for the three
// categories) and staff (employeesBavariaItem, filtered with volltext) come as whole sorted lists; the
// organisation chart (organisationsBavariaMain) as a tree. Detail requests build their links from the
// relations in the data files; employeeBavariaPhoto sends a staff photo.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.text.Collator
import java.util.Locale

object BavariaRoutes : Routes {
    private val collator = Collator.getInstance(Locale.GERMAN)

    private fun load(name: String): List<JsonObject> = Data.json("bavaria/$name").asJsonArray.map { it.asJsonObject }
    private fun services() = load("services.json").sortedWith(compareBy(collator) { it.str("bezeichnung") })
    private fun forms() = load("forms.json")
    private fun processes() = load("processes.json")
    private fun circumstances() = load("circumstances.json").sortedWith(compareBy(collator) { it.str("bezeichnung") })
    private fun organisations() = load("organisations.json")
    private fun employees() = load("employees.json").sortedWith(compareBy(collator) { it.str("nachname") })

    private fun JsonObject.str(key: String) = if (has(key)) get(key).asString else ""
    private fun JsonObject.bool(key: String) = has(key) && get(key).asBoolean
    private fun JsonObject.id() = get("id").asInt
    private fun JsonObject.ids(key: String) = if (has(key)) getAsJsonArray(key).map { it.asInt } else emptyList()
    private fun JsonObject.copy(from: JsonObject, vararg keys: String) = keys.forEach { addProperty(it, from.str(it)) }

    /** The app's own address on this server, as the request reached it, with this action. */
    private fun url(req: Req, action: String, params: String = "") =
        "http://${req.headers["host"]}${req.path}?id=${req.text("id")}&action=$action$params"

    /** The section letter of a name: umlauts fold to their base letter ("Ölheizung" -> "O"). */
    private fun letter(name: String): String = when (val c = name.first().lowercaseChar()) {
        'ä' -> "A"; 'ö' -> "O"; 'ü' -> "U"
        else -> c.uppercase()
    }

    private fun array(items: List<JsonElement>) = JsonArray().also { a -> items.forEach { a.add(it) } }
    private fun list(items: List<JsonElement>, extra: JsonObject.() -> Unit = {}) =
        JsonObject().apply { add("items", array(items)); addProperty("status", "ok"); extra() }.toString()

    private fun single(item: JsonObject?) =
        if (item == null) Reply(404, """{"status":"not found"}""")
        else JsonObject().apply { add("singleItem", item); addProperty("status", "ok") }.toString()

    /** Words of the search box: every word must appear in one of the texts. */
    private fun matches(req: Req, vararg texts: String) = req.text("volltext").trim().lowercase().split(Regex("\\s+"))
        .filter { it.isNotEmpty() }.all { w -> texts.any { it.lowercase().contains(w) } }

    private fun searching(req: Req) = req.text("volltext").isNotBlank() || req.text("option1") == "1"
    private fun inLetter(req: Req, name: String) = searching(req) || req.text("letter").isEmpty() || letter(name) == req.text("letter")

    private fun alphabet(req: Req, names: List<String>, action: String) =
        list(names.map { letter(it) }.distinct().sortedWith(collator).map { l ->
            JsonObject().apply { addProperty("buchstabe", l); addProperty("url", url(req, action, "&letter=$l")) }
        })

    private fun serviceUrl(req: Req, s: JsonObject) = url(req, "serviceBavariaDetails", "&sid=${s.id()}")
    private fun circumstanceUrl(req: Req, c: JsonObject) = url(req, "circumstanceBavariaDetails", "&cid=${c.id()}")
    private fun organisationUrl(req: Req, o: JsonObject) = url(req, "organisationBavariaDetails", "&oid=${o.id()}")
    private fun employeeUrl(req: Req, e: JsonObject) = url(req, "employeeBavariaDetails", "&eid=${e.id()}")
    private fun photo(req: Req, e: JsonObject) = if (e.bool("foto")) url(req, "employeeBavariaPhoto", "&eid=${e.id()}") else ""

    /** A link entry: name, id, url and urlType, plus what `extra` adds. */
    private fun link(o: JsonObject, url: String, urlType: String, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("bezeichnung", o.str("bezeichnung")); addProperty("id", o.id()); addProperty("url", url); addProperty("urlType", urlType); extra()
    }

    private fun buildings(o: JsonObject, vararg keys: String) =
        array(if (o.has("gebaeude")) o.getAsJsonArray("gebaeude").map { g -> JsonObject().apply { copy(g.asJsonObject, *keys) } } else emptyList())

    private fun organisationLink(req: Req, o: JsonObject) =
        link(o, organisationUrl(req, o), "bayernOrganisation") { add("gebaeude", buildings(o, "bezeichnung", "strasse", "plz", "ort")) }

    private fun contact(req: Req, e: JsonObject) = JsonObject().apply {
        copy(e, "titel", "anrede", "vorname", "nachname", "funktion")
        addProperty("geschlecht", e.str("anrede"))
        addProperty("bild", photo(req, e))
        addProperty("id", e.id())
        addProperty("url", employeeUrl(req, e))
        addProperty("urlType", "bayernMitarbeiter")
    }

    // ******** Services
    private fun serviceList(req: Req) = services().filter { s ->
        inLetter(req, s.str("bezeichnung")) && matches(req, s.str("bezeichnung"), s.str("kurzbeschreibung")) &&
            (req.text("option1") != "1" || s.bool("onlineprozess"))
    }

    private fun entries(items: List<JsonObject>, vararg keys: String) = array(items.map { f ->
        JsonObject().apply {
            copy(f, *keys)
            addProperty("regionaleErgaenzungBool", f.str("regionaleErgaenzungTitle").isNotEmpty())
        }
    })

    private fun serviceDetails(req: Req, s: JsonObject): JsonObject {
        val all = services()
        val orgIds = s.ids("organisationen")
        return JsonObject().apply {
            copy(s, "bezeichnung", "kurzbeschreibung", "langbeschreibung", "verantwortlicheBehoerde", "fristen", "kosten", "hinweise",
                "voraussetzungen", "rechtsbehelf", "verfahrensablauf", "bearbeitungsdauer", "unterlagen")
            addProperty("id", s.id()); addProperty("js", ""); addProperty("css", "body{font-family:sans-serif;}")
            add("rechtsvorschriften", entries(s.getAsJsonArray("rechtsvorschriften").map { it.asJsonObject }, "bezeichnung", "url", "beschreibung", "regionaleErgaenzungTitle"))
            add("leistungLink", entries(s.getAsJsonArray("leistungLink").map { it.asJsonObject }, "bezeichnung", "beschreibung", "url", "regionaleErgaenzungTitle"))
            add("dateien", s.getAsJsonArray("dateien"))
            add("zustaendigkeit", s.getAsJsonArray("zustaendigkeit"))
            add("formulare", entries(forms().filter { it.get("leistung").asInt == s.id() }, "bezeichnung", "url", "regionaleErgaenzungTitle"))
            add("prozesse", entries(processes().filter { it.get("leistung").asInt == s.id() }, "bezeichnung", "url", "regionaleErgaenzungTitle"))
            add("lebenslagen", array(circumstances().filter { s.id() in it.ids("leistungen") }.map { link(it, circumstanceUrl(req, it), "bayernLebenslage") }))
            add("leistungen", array(all.filter { it.id() in s.ids("leistungen") }.map { link(it, serviceUrl(req, it), "bayernLeistung") }))
            add("konktaktpersonen", array(employees().filter { s.id() in it.ids("leistungen") }.map { contact(req, it) }))
            add("organisationseinheiten", array(organisations().filter { it.id() in orgIds }.map { organisationLink(req, it) }))
        }
    }

    // ******** Forms and processes: groups (one per service with entries), paged by group
    private fun groups(req: Req, entries: List<JsonObject>, keys: Array<String>, more: JsonObject.(JsonObject) -> Unit): List<JsonObject> {
        val byService = entries.groupBy { it.get("leistung").asInt }
        return services().filter { byService.containsKey(it.id()) && inLetter(req, it.str("bezeichnung")) }.mapNotNull { s ->
            val own = byService.getValue(s.id()).filter { matches(req, s.str("bezeichnung"), it.str("bezeichnung")) }
            if (own.isEmpty()) null else JsonObject().apply {
                addProperty("bezeichnung", s.str("bezeichnung"))
                add("formulare", array(own.map { f ->
                    JsonObject().apply {
                        copy(f, *keys)
                        addProperty("regionaleErgaenzungBool", f.str("regionaleErgaenzungTitle").isNotEmpty())
                        more(f)
                    }
                }))
            }
        }
    }

    private fun formGroups(req: Req) = groups(req, forms(), arrayOf("bezeichnung", "langbeschreibung", "schriftformErfordernis", "regionaleErgaenzungTitle", "url")) {
        addProperty("vorausfuellbar", it.bool("vorausfuellbar"))
    }

    private fun processGroups(req: Req) = groups(req, processes(), arrayOf("bezeichnung", "beschreibung", "regionaleErgaenzungTitle", "url")) {}

    private val pageStyle: JsonObject.() -> Unit = { addProperty("js", ""); addProperty("css", "body{font-family:sans-serif;}") }

    // ******** Life situations
    private val categories = listOf("option1" to "Persönliches", "option2" to "Familie", "option3" to "Beruf")

    private fun circumstanceList(req: Req): List<JsonObject> {
        val wanted = categories.filter { req.text(it.first) == "1" }.map { it.second }
        return circumstances().filter { c ->
            matches(req, c.str("bezeichnung"), c.str("kurzbeschreibung")) && (wanted.isEmpty() || c.str("kategorie") in wanted)
        }
    }

    private fun circumstanceDetails(req: Req, c: JsonObject): JsonObject {
        val all = circumstances()
        return JsonObject().apply {
            copy(c, "bezeichnung", "kurzbeschreibung", "langbeschreibung")
            addProperty("id", c.id()); addProperty("js", ""); addProperty("css", "")
            add("lebenslagen", array(all.filter { it.id() in c.ids("lebenslagen") }.map { link(it, circumstanceUrl(req, it), "bayernLebenslage") }))
            add("parent", array(all.filter { c.id() in it.ids("lebenslagen") }.map { link(it, circumstanceUrl(req, it), "bayernLebenslage") }))
            add("leistungen", array(services().filter { it.id() in c.ids("leistungen") }.map { link(it, serviceUrl(req, it), "bayernLeistung") }))
        }
    }

    // ******** Staff
    private fun employeeList(req: Req) = employees().filter { e ->
        matches(req, e.str("vorname"), e.str("nachname"), e.str("funktion"), e.str("titel"))
    }

    private fun employeeDetails(req: Req, e: JsonObject): JsonObject {
        val orgIds = e.ids("organisationen")
        return JsonObject().apply {
            copy(e, "titel", "anrede", "vorname", "nachname", "email", "fax", "telefon", "mobil", "zimmer", "funktion", "stellenbezeichnung",
                "amtsbezeichnung", "sprechzeiten")
            addProperty("geschlecht", e.str("anrede"))
            addProperty("id", e.id()); addProperty("js", ""); addProperty("css", "")
            addProperty("bild", photo(req, e)); addProperty("imageVcard", photo(req, e))
            addProperty("urlDetails", employeeUrl(req, e))
            add("gebaeude", e.getAsJsonObject("gebaeude"))
            add("leistungen", array(services().filter { it.id() in e.ids("leistungen") }.map { link(it, serviceUrl(req, it), "bayernLeistung") }))
            add("organisationseinheiten", array(organisations().filter { it.id() in orgIds }.map { organisationLink(req, it) }))
        }
    }

    // ******** Organisation chart
    private fun tree(req: Req, parent: Int, all: List<JsonObject>): JsonArray = array(all.filter { it.get("parent").asInt == parent }.map { o ->
        JsonObject().apply {
            addProperty("uid", o.id())
            addProperty("title", o.str("bezeichnung"))
            addProperty("url", organisationUrl(req, o))
            addProperty("urlType", "bayernOrganisation")
            addProperty("collapsed", o.bool("collapsed"))
            add("children", tree(req, o.id(), all))
        }
    })

    private fun organisationDetails(req: Req, o: JsonObject): JsonObject {
        val all = organisations()
        return JsonObject().apply {
            copy(o, "bezeichnung", "kurz", "email")
            addProperty("id", o.id()); addProperty("js", ""); addProperty("css", "")
            add("gebaeude", buildings(o, "bezeichnung", "strasse", "plz", "ort", "telefon", "fax", "oeffnungszeiten"))
            // A top unit has no parent: the portal sends an empty array then.
            all.firstOrNull { it.id() == o.get("parent").asInt }?.let { add("parent", organisationLink(req, it)) } ?: add("parent", JsonArray())
            add("children", array(all.filter { it.get("parent").asInt == o.id() }.map { organisationLink(req, it) }))
            add("leistungen", array(services().filter { o.id() in it.ids("organisationen") }.map { link(it, serviceUrl(req, it), "bayernLeistung") }))
            add("kontaktpersonen", array(employees().filter { o.id() in it.ids("organisationen") }.map { contact(req, it) }))
        }
    }

    override fun register(s: StandInServer) {
        s.on("serviceBavariaAlphabets") { req -> alphabet(req, services().map { it.str("bezeichnung") }, "serviceBavariaLetter") }
        for (action in listOf("serviceBavariaLetter", "serviceBavariaLetter>serviceLimit")) {
            s.on(action) { req ->
                list(serviceList(req).page(req, Int.MAX_VALUE).map { sv ->
                    JsonObject().apply {
                        addProperty("bezeichnung", sv.str("bezeichnung"))
                        addProperty("onlineprozess", sv.bool("onlineprozess"))
                        addProperty("urlDetails", serviceUrl(req, sv))
                    }
                })
            }
        }
        s.on("serviceBavariaDetails") { req -> single(services().firstOrNull { it.id() == req.int("sid", -1) }?.let { serviceDetails(req, it) }) }

        s.on("formulaBavariaAlphabets") { req -> alphabet(req, formGroups(req).map { it.str("bezeichnung") }, "formulaBavariaLetter") }
        for (action in listOf("formulaBavariaLetter", "formulaBavariaLetter>formulaBavariaLimit")) {
            s.on(action) { req -> list(formGroups(req).page(req, Int.MAX_VALUE), pageStyle) }
        }
        s.on("processBavariaAlphabets") { req -> alphabet(req, processGroups(req).map { it.str("bezeichnung") }, "processBavariaLetter") }
        for (action in listOf("processBavariaLetter", "processBavariaLetter>processBavariaLimit")) {
            s.on(action) { req -> list(processGroups(req).page(req, Int.MAX_VALUE), pageStyle) }
        }

        s.on("circumstancesBavarianItems") { req ->
            list(circumstanceList(req).map { c ->
                JsonObject().apply {
                    copy(c, "bezeichnung", "kategorie")
                    addProperty("id", c.id())
                    addProperty("url", circumstanceUrl(req, c))
                    addProperty("urlType", "bayernLebenslage")
                }
            })
        }
        s.on("circumstanceBavariaDetails") { req -> single(circumstances().firstOrNull { it.id() == req.int("cid", -1) }?.let { circumstanceDetails(req, it) }) }

        s.on("employeesBavariaItem") { req ->
            list(employeeList(req).map { e ->
                JsonObject().apply {
                    copy(e, "titel", "vorname", "nachname", "funktion")
                    addProperty("geschlecht", e.str("anrede"))
                    addProperty("bild", photo(req, e))
                    addProperty("id", e.id())
                    addProperty("urlDetails", employeeUrl(req, e))
                    addProperty("urlType", "bayernMitarbeiter")
                }
            })
        }
        s.on("employeeBavariaDetails") { req -> single(employees().firstOrNull { it.id() == req.int("eid", -1) }?.let { employeeDetails(req, it) }) }
        s.on("employeeBavariaPhoto") { req ->
            val e = employees().firstOrNull { it.id() == req.int("eid", -1) && it.bool("foto") }
            if (e == null) Reply(404, """{"status":"not found"}""") else Reply(200, "", "image/png", File(Data.dir, "bavaria/photo.png").readBytes())
        }

        s.on("organisationsBavariaMain") { req -> JsonObject().apply { add("items", JsonObject().apply { add("root", tree(req, 0, organisations())) }); addProperty("status", "ok") }.toString() }
        s.on("organisationBavariaDetails") { req -> single(organisations().firstOrNull { it.id() == req.int("oid", -1) }?.let { organisationDetails(req, it) }) }
    }
}
