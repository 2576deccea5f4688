// Stand-in server: the dashboard's requests. todayWeather answers the header's current weather from
// the weather data; dashboardContent sends the content tiles of the page the request names (its `id`),
// with the links' server addresses and the tile images (dashboardImage) on this server.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

object DashboardRoutes : Routes {

    /** {"items": {"temperatur": {"aktuell": ..}, "wetter": {"icon": ..}}} from the weather data's current reading. */
    fun todayWeather(): JsonObject {
        val now = Data.json("weather/weather.json").asJsonObject.getAsJsonObject("aktuell")
        return JsonObject().apply {
            add("items", JsonObject().apply {
                add("temperatur", JsonObject().apply { add("aktuell", now.get("temperatur")) })
                add("wetter", JsonObject().apply { add("icon", now.get("icon")) })
            })
        }
    }

    /** The tiles of page `id`; a link given by server action, id parameter and item gets its address on this server. */
    fun content(req: Req): JsonObject {
        val page = req.text("id")
        val base = "http://${req.headers["host"]}${req.path}?id=$page"
        val tiles = Data.json("dashboard/content_tiles.json").asJsonObject.getAsJsonArray(page)
        val items = JsonArray()
        if (tiles != null && tiles.size() > 0) {
            val out = JsonArray()
            tiles.forEach { raw ->
                val tile = raw.asJsonObject
                out.add(JsonObject().apply {
                    addProperty("bezeichnung", tile.get("bezeichnung").asString)
                    addProperty("image", "$base&action=dashboardImage&name=${tile.get("image").asString}")
                    add("links", JsonArray().also { links ->
                        tile.getAsJsonArray("links").forEach { l ->
                            val link = l.asJsonObject
                            links.add(JsonObject().apply {
                                addProperty("bezeichnung", link.get("bezeichnung").asString)
                                addProperty("urlType", link.get("urlType").asString)
                                addProperty("url", link.get("url")?.asString
                                    ?: "$base&action=${link.get("action").asString}&${link.get("param").asString}=${link.get("itemId").asInt}")
                            })
                        }
                    })
                })
            }
            items.add(JsonObject().apply { add("tiles", out) })
        }
        return JsonObject().apply { add("items", items) }
    }

    override fun register(s: StandInServer) {
        s.on("todayWeather") { todayWeather().toString() }
        s.on("dashboardContent") { req -> content(req).toString() }
        s.on("dashboardImage") { req ->
            val file = File(Data.dir, "dashboard/${req.text("name").filter { it.isLetterOrDigit() || it == '_' }}.png")
            if (file.isFile) Reply(200, "", "image/png", file.readBytes()) else Reply(404, """{"error":true}""")
        }
    }
}
