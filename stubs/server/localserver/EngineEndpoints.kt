// Stand-in server endpoints of the booster engine, the booster gate that BriroRexApi
// calls: the game light list (the games of data/games/games.json), the node list of a game, the
// game start with its ACL files and their MD5, the node auth, game time and
// status reports, and the ACL files themselves (data/engine); and the two receivers the analytics
// stand-ins post to (ThinkingData's /sync, the Aliyun log's /logstores/{store}). The game nodes are UDP echo endpoints
// on 127.0.0.1, each answering after the delay data/engine/booster.json gives it. What the reports
// bring is kept, in order of arrival.
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object EngineEndpoints : Endpoints {
    private val data: JsonObject by lazy { JsonParser.parseString(LocalServer.data("engine/booster.json")).asJsonObject }
    private val games: JsonObject by lazy { JsonParser.parseString(LocalServer.data("games/games.json")).asJsonObject }

    /** Each node's UDP echo port on 127.0.0.1, by node name. */
    val nodePorts = ConcurrentHashMap<String, Int>()

    /** Nodes that have gone down: their echo endpoints drop what they get. */
    val downNodes: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Each status report and each game time report that arrived: its JSON body. */
    val statusReports = CopyOnWriteArrayList<String>()
    val gameTimes = CopyOnWriteArrayList<String>()

    /** Each tracked analytics event (its JSON) and each log that reached a log store, by store. */
    val trackedEvents = CopyOnWriteArrayList<JsonObject>()
    val storeLogs = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun nodes() = data.getAsJsonArray("nodes").map { it.asJsonObject }

    private fun game(id: Long?) = games.getAsJsonArray("boosterGames").map { it.asJsonObject }.firstOrNull { it.get("gameId").asLong == id }

    private fun lightList(version: String?): Any {
        val current = games.get("gameListVersion").asString
        val list = games.getAsJsonArray("boosterGames").map { g ->
            mapOf("gameId" to g.asJsonObject.get("gameId"), "name" to g.asJsonObject.get("name"), "packageChannel" to g.asJsonObject.get("packageChannel"))
        }
        return if (version == current) mapOf("games" to emptyList<Any>(), "version" to current, "update" to false)
        else mapOf("games" to list, "version" to current, "update" to true)
    }

    /** A UDP endpoint that sends every datagram back to its sender after the node's delay. */
    private fun startEcho(node: JsonObject) {
        val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        nodePorts[node.get("name").asString] = socket.localPort
        val delay = node.get("echoDelayMs")?.asLong ?: 0L
        Thread({
            val buffer = ByteArray(2048)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                if (node.get("name").asString in downNodes) continue
                if (delay > 0) Thread.sleep(delay)
                socket.send(DatagramPacket(packet.data.copyOf(packet.length), packet.length, packet.socketAddress))
            }
        }, "echo-${node.get("name").asString}").apply { isDaemon = true }.start()
    }

    private fun aclFile(call: Call, acl: JsonObject): Map<String, String> {
        val name = acl.get("name").asString
        return mapOf(
            "name" to name,
            "downloadURL" to "http://${call.header("Host")}/booster/acl/$name",
            "version" to acl.get("version").asString,
            "fileMD5" to md5(LocalServer.dataFile("engine/acl/$name").readBytes())
        )
    }

    override fun register(server: LocalServer) {
        nodes().forEach { startEcho(it) }
        server.get("/api/v4/Android/game/lightList/{version}") { call -> LocalServer.gate(lightList(call.pathParams["version"])) }
        server.get("/api/v4/Android/game/lightList/") { LocalServer.gate(lightList("")) }
        server.get("/api/v2/Android/booster/region/list") { call ->
            if (game(call.query["gameId"]?.toLongOrNull()) == null) return@get LocalServer.gate(null, "GAME_NOT_FOUND", "no such game")
            LocalServer.gate(mapOf("list" to nodes().map { node ->
                mapOf(
                    "name" to node.get("name"), "title" to node.get("title"), "area" to node.get("area"),
                    "country" to node.get("country"), "city" to node.get("city"), "optional" to node.get("optional"),
                    "modes" to node.get("modes"), "ping" to mapOf("host" to "127.0.0.1", "port" to nodePorts[node.get("name").asString])
                )
            }))
        }
        server.post("/api/v2/Android/booster/game/start") { call ->
            val game = game(call.param("gameID")?.toLongOrNull()) ?: return@post LocalServer.gate(null, "GAME_NOT_FOUND", "no such game")
            LocalServer.gate(mapOf(
                "boosterConfig" to "",
                "aclFile" to aclFile(call, data.getAsJsonObject("gameAcl")),
                "defaultAclFile" to aclFile(call, data.getAsJsonObject("defaultAcl")),
                "dnsList" to data.get("dnsList"),
                "packageList" to game.getAsJsonArray("packageChannel").map { it.asJsonObject.get("packageName").asString }
            ))
        }
        // Auth of one node for the modes the ACL files need.
        server.post("/api/v2/Android/booster/auth") { call ->
            val node = nodes().firstOrNull { it.get("name").asString == call.param("regionId") }
                ?: return@post LocalServer.gate(null, "NODE_NOT_FOUND", "no such node")
            val modes = JsonParser.parseString(call.json("modes") ?: "[]").asJsonArray.map { it.asString }
            val nodeModes = node.getAsJsonArray("modes").map { it.asString }
            if (!nodeModes.containsAll(modes)) return@post LocalServer.gate(null, "MODE_NOT_SUPPORTED", "node lacks $modes")
            val name = node.get("name").asString
            LocalServer.gate(mapOf("nodes" to listOf(mapOf(
                "addr" to "127.0.0.1", "port" to nodePorts[name], "arch" to call.param("arch")?.substringBefore(','),
                "key" to md5("key-$name".toByteArray()), "nonce" to md5("nonce-$name".toByteArray()).take(12),
                "token" to md5("${call.header("Authorization")}-$name".toByteArray()), "modes" to nodeModes
            ))))
        }
        server.post("/api/v2/Android/game/life/add") { call -> gameTimes.add(call.text); LocalServer.gate(null) }
        server.post("/api/v2/Android/analytics/boosterStatusReport") { call -> statusReports.add(call.text); LocalServer.gate(null) }
        server.post("/sync") { call ->
            val events = runCatching { JsonParser.parseString(call.text).asJsonObject.getAsJsonArray("data") }.getOrNull()
                ?: return@post LocalServer.text(400, "data is missing")
            events.forEach { trackedEvents.add(it.asJsonObject) }
            LocalServer.text(200, "{\"code\":0}")
        }
        server.post("/logstores/{store}") { call ->
            val logs = runCatching { JsonParser.parseString(call.text).asJsonObject.getAsJsonArray("__logs__") }.getOrNull()
                ?: return@post LocalServer.text(400, "__logs__ is missing")
            logs.forEach { storeLogs.getOrPut(call.pathParams.getValue("store")) { CopyOnWriteArrayList() }.add(it.asJsonObject) }
            LocalServer.text(200, "")
        }
        server.get("/booster/acl/{name}") { call ->
            val file = LocalServer.dataFile("engine/acl/${call.pathParams["name"]}")
            if (file.isFile) Reply(200, file.readBytes(), "text/plain") else LocalServer.text(404, "no acl")
        }
    }
}
