// Stand-in server: the town's clubs (see PlacesRoutes): vereins, vereinsMarkers, vereinsFilter,
// vereinsPopUp, vereinsDetails, vereinsBild. A club names its board member (anrede, vorname,
// nachname); "bild", its one image, is empty when the club has none.
package standin

import com.google.gson.JsonObject

object VereineRoutes : PlacesRoutes("vereine", "vereins") {
    override fun complete(req: Req, raw: JsonObject, item: JsonObject) {
        listOf("anrede", "vorname", "nachname").forEach { if (!item.has(it)) item.addProperty(it, "") }
        item.addProperty("bild", if (raw.has("bild")) imageUrl(req, raw.get("bild").asString) else "")
    }
}
