// Stand-in for the app's HTTP APIs (booster gate, app/game API, account, statistics, downloads,
// ACL files, update check), which can't be had here: one local HTTP server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver) that answers each endpoint the code calls, in the envelope the code
// parses, from the data files in stubs/server/data and from the request.
// start() sets the system property "rocket.server" (ServerHost.SETTING) to its address; the app's
// fixed hosts are pointed at it through com.zenlelix.rocket.utils.ServerHost.
// Each area registers its endpoints in its own file here: object <Area>Endpoints : Endpoints.
package localserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One area's endpoints; LocalServer finds each by its name, localserver.<Area>Endpoints. */
interface Endpoints {
    fun register(server: LocalServer)
}

/** One request: path parameters come from "{name}" segments of the route. */
class Call(
    val method: String,
    val path: String,
    val headers: Map<String, String>,
    val query: Map<String, String>,
    val body: ByteArray,
    val pathParams: Map<String, String>
) {
    val text: String get() = String(body, Charsets.UTF_8)

    /** The urlencoded form of a POST body (empty for other bodies). */
    val form: Map<String, String> by lazy {
        if (header("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) LocalServer.parseQuery(text) else emptyMap<String, String>()
    }

    /** A field of a JSON body, as text. */
    fun json(name: String): String? = runCatching {
        JsonParser.parseString(text).asJsonObject.get(name)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    }.getOrNull()

    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value

    /** A parameter from the query, the form, the JSON body or the path, in that order. */
    fun param(name: String): String? = query[name] ?: form[name] ?: json(name) ?: pathParams[name]
}

class Reply(val status: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())

class LocalServer private constructor() {
    private class Route(val method: String?, val pattern: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()
    private lateinit var http: HttpServer
    lateinit var address: String
        private set

    /** Adds an endpoint: method null answers any method; "{name}" in the path matches one segment. */
    fun route(method: String?, path: String, handler: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex(path.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) })
        synchronized(routes) { routes.add(Route(method, pattern, names, handler)) }
    }

    fun get(path: String, handler: (Call) -> Reply) = route("GET", path, handler)
    fun post(path: String, handler: (Call) -> Reply) = route("POST", path, handler)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val method = exchange.requestMethod
            val found = synchronized(routes) {
                routes.asReversed().firstNotNullOfOrNull { r ->
                    r.pattern.matchEntire(path)?.takeIf { r.method == null || r.method == method }?.let { r to it }
                }
            }
            if (found == null) {
                System.err.println("LocalServer: no endpoint for $method $path")
                text(404, "no endpoint for $method $path")
            } else {
                val (route, match) = found
                val call = Call(
                    method, path,
                    exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" },
                    parseQuery(exchange.requestURI.rawQuery ?: ""),
                    exchange.requestBody.readBytes(),
                    route.names.zip(match.groupValues.drop(1).map { decode(it) }).toMap()
                )
                route.handler(call)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            text(500, e.toString())
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.responseHeaders.add("Content-Type", reply.type)
        val head = exchange.requestMethod == "HEAD"
        exchange.sendResponseHeaders(reply.status, if (head || reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (!head) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    companion object {
        /** The setting the app reads (com.zenlelix.rocket.utils.ServerHost.SETTING). */
        const val SETTING = "rocket.server"

        private val areas = listOf("Shared", "Start", "Engine", "Boost", "Games", "User", "Downloads", "Social", "Discovery")

        val gson: Gson = GsonBuilder().serializeNulls().create()

        @Volatile
        private var running: LocalServer? = null

        /** Starts the server once (later calls return it) and points the app's hosts at it. */
        @JvmStatic
        fun start(): LocalServer = synchronized(this) {
            running ?: LocalServer().apply {
                areas.forEach { area ->
                    val type = runCatching { Class.forName("localserver.${area}Endpoints") }.getOrNull() ?: return@forEach
                    ((type.kotlin.objectInstance ?: type.getDeclaredConstructor().newInstance()) as Endpoints).register(this)
                }
                http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
                http.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-server").apply { isDaemon = true } }
                http.createContext("/") { handle(it) }
                http.start()
                address = "http://127.0.0.1:${http.address.port}"
                System.setProperty(SETTING, address)
                running = this
            }
        }

        /** A data file under stubs/server/data. */
        fun dataFile(name: String): File = File(System.getProperty("basedir") ?: ".", "stubs/server/data/$name")

        fun data(name: String): String = dataFile(name).readText()

        fun json(body: Any?, status: Int = 200): Reply =
            Reply(status, (if (body is String) body else gson.toJson(body)).toByteArray(), "application/json; charset=utf-8")

        fun text(status: Int, body: String, type: String = "text/plain; charset=utf-8") = Reply(status, body.toByteArray(), type)

        /** The app's own API envelope (BaseResponse): {"result":{"errno","errmsg"},"data"}. */
        fun gate(data: Any?, errno: String = "OK", errmsg: String = ""): Reply =
            json(mapOf("result" to mapOf("errno" to errno, "errmsg" to errmsg), "data" to data))

        /** The TapTap API envelope (ApiResponse): {"success","data","now"}. */
        fun tap(data: Any?, success: Boolean = true, status: Int = 200): Reply =
            json(mapOf("success" to success, "data" to data, "now" to System.currentTimeMillis() / 1000), status)

        /** A TapTap API error: the data holds the error fields. */
        fun tapError(status: Int, error: String, description: String, msg: String = description): Reply =
            tap(mapOf("code" to status, "error" to error, "error_description" to description, "msg" to msg), false, status)

        fun parseQuery(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=').let(::decode) to decode(it.substringAfter('=', "")) }

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }
}
