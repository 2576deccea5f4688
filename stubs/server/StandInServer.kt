// Stand-in for the town's server (and its push server): a small working HTTP server on 127.0.0.1,
// serving JSON built from the data files in stubs/server/data. Each module's requests are registered by
// its Routes object; the app's URLs carry the request's name in the `action` query parameter.
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class Req(val method: String, val path: String, val query: Map<String, String>, val body: String, val headers: Map<String, String>,
          val rawQuery: String = "") {
    fun int(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
    fun text(name: String) = query[name].orEmpty()
    /** Every value of a repeated parameter such as `kategories[]` (query keeps only the last). */
    fun all(name: String): List<String> = rawQuery.split("&").map { it.split("=", limit = 2) + "" }
        .filter { URLDecoder.decode(it[0], "UTF-8") == name }.map { URLDecoder.decode(it[1], "UTF-8") }
}

/** A reply; `bytes`, when given, is sent instead of the body text (an image, for instance). */
class Reply(val status: Int, val body: String, val type: String = "application/json; charset=utf-8", val bytes: ByteArray? = null)

interface Routes {
    fun register(s: StandInServer)
}

object Data {
    val dir = File(System.getProperty("standin.data", "stubs/server/data"))
    fun text(name: String) = File(dir, name).readText()
    fun json(name: String): JsonElement = JsonParser.parseString(text(name))
}

class StandInServer private constructor(port: Int) {
    private val handlers = mutableMapOf<String, (Req) -> Any?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50)
    /** Every request the app made, newest last, for a run to read back. */
    val log: MutableList<Req> = CopyOnWriteArrayList()

    fun on(action: String, handler: (Req) -> Any?) {
        handlers[action] = handler
    }

    private fun handle(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val req = Req(ex.requestMethod, ex.requestURI.path, query, ex.requestBody.readBytes().toString(Charsets.UTF_8),
            ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }, ex.requestURI.rawQuery ?: "")
        synchronized(log) { log.add(req) }
        // A URL naming several actions (a list URL the server sent, plus the action the app appends)
        // is looked up first by the whole chain, e.g. "serviceBavariaLetter>serviceLimit".
        val handler = handlers[req.all("action").joinToString(">")] ?: handlers[query["action"] ?: ex.requestURI.path.trim('/')]
        val reply = try {
            when (val out = handler?.invoke(req)) {
                null -> Reply(404, """{"error":true,"message":"not found"}""")
                is Reply -> out
                is String -> Reply(200, out)
                else -> Reply(200, Gson().toJson(out))
            }
        } catch (e: Exception) {
            Reply(500, "<html><body>${e}</body></html>", "text/html")
        }
        val bytes = reply.bytes ?: reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PORT = 8370
        /** Each module's requests; a module adds its Routes object here. */
        val routes: List<Routes> = listOf(
            WeatherRoutes,
            NewsRoutes,
            CalendarRoutes,
            AbfallRoutes,
            DashboardRoutes,
            CitizenRoutes,
            BavariaRoutes,
            FirmenRoutes,
            GastronomieRoutes,
            VereineRoutes,
            NotdiensteRoutes,
            GeoRoutes,
            SettingsRoutes,
            PushRoutes,
            WebRoutes,
            MaengelRoutes,
            MitarbeiterRoutes,
        )
        private var running: StandInServer? = null

        @Synchronized
        fun start(): StandInServer = running ?: run {
            // Each Robolectric sandbox (e.g. a test with native graphics) loads this class anew: the server of
            // another sandbox gives the port up first, through the stop it left in the JVM's properties.
            (System.getProperties()["standin.stop"] as? Runnable)?.run()
            StandInServer(PORT).also { s ->
                routes.forEach { it.register(s) }
                s.server.createContext("/") { s.handle(it) }
                s.server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
                s.server.start()
                running = s
                System.getProperties()["standin.stop"] = Runnable { synchronized(this) { s.server.stop(0); running = null } }
            }
        }

        /** Takes the server down, so the town's server can't be reached until the next [start]. */
        fun stop() = (System.getProperties().remove("standin.stop") as Runnable).run()
    }
}

/** Paging as the app asks for it: `start` (0-based offset) and `amount`. */
fun <T> List<T>.page(req: Req, amount: Int = 10): List<T> {
    val start = req.int("start", 0).coerceAtLeast(0)
    return drop(start).take(req.int("amount", amount).coerceAtLeast(0))
}
