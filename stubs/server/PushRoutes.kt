// Stand-in for the push server (path /push): a POST registers a device ({device_id, project,
// device_token, platform, framework_version, timestamp, delete_device, settings}) and answers
// {"error": false}, or {"error": true} when the body is not such a registration; delete_device true
// forgets the device. GET /push?device_id=... reads a device's record back, with how often it registered.
// A registration replaces the record but keeps the push modules (News, Veranstaltungen) it does not name.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object PushRoutes : Routes {
    /** The last registration of each device, by device_id. */
    val devices = mutableMapOf<String, JsonObject>()
    /** How many registrations each device has sent. */
    val registrations = mutableMapOf<String, Int>()

    private fun register(req: Req): String {
        val body = runCatching { JsonParser.parseString(req.body).asJsonObject }.getOrNull()
        val id = body?.get("device_id")?.asString.orEmpty()
        val valid = body != null && id.isNotBlank() && listOf("project", "device_token", "platform").all {
            body.get(it)?.asString.orEmpty().isNotBlank()
        } && body.getAsJsonObject("settings")?.getAsJsonArray("push") != null
        if (valid) synchronized(devices) {
            keepUnnamedModules(body!!, devices[id])
            if (body.get("delete_device")?.asBoolean == true) devices.remove(id) else devices[id] = body
            registrations[id] = (registrations[id] ?: 0) + 1
        }
        return """{"error": ${!valid}}"""
    }

    /** The settings screen sends only the modules whose lists it has filled: [earlier]'s other modules stay. */
    private fun keepUnnamedModules(body: JsonObject, earlier: JsonObject?) {
        val now = body.getAsJsonObject("settings").getAsJsonArray("push").firstOrNull() as? JsonObject ?: return
        val before = earlier?.getAsJsonObject("settings")?.getAsJsonArray("push")?.firstOrNull() as? JsonObject ?: return
        before.entrySet().filter { !now.has(it.key) }.forEach { now.add(it.key, it.value) }
    }

    override fun register(s: StandInServer) {
        s.on("push") { req ->
            if (req.method == "POST") register(req)
            else synchronized(devices) {
                devices[req.text("device_id")]?.deepCopy()?.apply { addProperty("registrations", registrations[req.text("device_id")]) }
            }?.toString() ?: Reply(404, """{"error": true}""")
        }
    }
}
