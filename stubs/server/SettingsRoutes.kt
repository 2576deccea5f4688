// Stand-in server: the settings' requests. newsCategories / calendarCategories name the push categories
// of the page the request names (its `id`; a page without any has none); datenschutz / impressum send the
// town's texts and datenschutzMicrosite / impressumMicrosite a page's own ({"htmlContent": ...});
// barrierefreiheit is a page's accessibility statement as a web page. A text the page lacks is a 404 page.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object SettingsRoutes : Routes {

    fun categories(req: Req, kind: String): String {
        val page = Data.json("settings/categories.json").asJsonObject.getAsJsonObject(req.text("id"))
        return JsonObject().apply {
            add("items", page?.getAsJsonArray(kind) ?: JsonArray())
            addProperty("status", "ok")
        }.toString()
    }

    private fun text(req: Req, kind: String): String? =
        Data.json("settings/texts.json").asJsonObject.getAsJsonObject(req.text("id"))?.get(kind)?.asString

    private fun notFound() = Reply(404, "<html><body>not found</body></html>", "text/html")

    private fun htmlContent(req: Req, kind: String): Any =
        text(req, kind)?.let { JsonObject().apply { addProperty("htmlContent", it) }.toString() } ?: notFound()

    override fun register(s: StandInServer) {
        s.on("newsCategories") { req -> categories(req, "news") }
        s.on("calendarCategories") { req -> categories(req, "calendar") }
        for (kind in listOf("datenschutz", "impressum")) {
            s.on(kind) { req -> htmlContent(req, kind) }
            s.on(kind + "Microsite") { req -> htmlContent(req, kind) }
        }
        s.on("barrierefreiheit") { req ->
            text(req, "barrierefreiheit")?.let { Reply(200, "<html><body>$it</body></html>", "text/html; charset=utf-8") } ?: notFound()
        }
    }
}
