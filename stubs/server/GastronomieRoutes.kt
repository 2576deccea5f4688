// Stand-in server: the town's places to eat and drink (see PlacesRoutes): gastronomie,
// gastronomieMarkers, gastronomieFilter, gastronomiePopUp, gastronomieDetails, gastronomieBild.
// Each place's slider images ("bilder": url and caption) are served here; "bild" is the first one.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object GastronomieRoutes : PlacesRoutes("gastronomie", "gastronomie") {
    override fun complete(req: Req, raw: JsonObject, item: JsonObject) {
        val images = raw.getAsJsonArray("bilder").map { it.asJsonObject }
        item.add("bilder", JsonArray().also { a ->
            images.forEach { a.add(JsonObject().apply { addProperty("url", imageUrl(req, it.get("name").asString)); add("bezeichnung", it.get("bezeichnung")) }) }
        })
        item.addProperty("bild", images.firstOrNull()?.let { imageUrl(req, it.get("name").asString) } ?: "")
    }
}
