// Stand-in server: the town's web site as the homepage web view asks for it. index.php without an
// action is a page of the site (data/web/page_<id>.html; a page the site lacks is a 404 page);
// download.php sends a stored file (data/web/files/<file>) as a download, application/octet-stream,
// whatever it holds. Both answer a `Range: bytes=a-b` header with just those bytes (206).
// The internet: the app is online when google.com resolves (NetworkChangeReceiver). The test JVM reads
// names from target/hosts (pom: -Djdk.net.hosts.file; stubs/net.security turns name caches off), which
// internet(true), also run at the start, writes with google.com as this host; internet(false) leaves
// google.com out, so that it doesn't resolve.
package standin

import java.io.File

object WebRoutes : Routes {

    private val notFound = Reply(404, "<html><body>not found</body></html>", "text/html")

    private fun ranged(req: Req, bytes: ByteArray, type: String): Reply {
        val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(req.headers["range"].orEmpty())
            ?: return Reply(200, "", type, bytes)
        val from = range.groupValues[1].toInt().coerceAtMost(bytes.size)
        val to = (range.groupValues[2].toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
        return Reply(206, "", type, bytes.copyOfRange(from, maxOf(from, to + 1)))
    }

    fun internet(up: Boolean) {
        val hosts = System.getProperty("jdk.net.hosts.file") ?: return
        File(hosts).writeText("127.0.0.1 localhost\n" + (if (up) "127.0.0.1 google.com\n" else ""))
    }

    override fun register(s: StandInServer) {
        internet(true)
        s.on("index.php") { req ->
            val page = File(Data.dir, "web/page_${req.int("id", 0)}.html")
            if (page.isFile) ranged(req, page.readBytes(), "text/html; charset=utf-8") else notFound
        }
        s.on("download.php") { req ->
            val file = File(Data.dir, "web/files/" + File(req.text("file")).name)
            if (file.isFile) ranged(req, file.readBytes(), "application/octet-stream") else notFound
        }
    }
}
