// Stand-in server endpoints of the game data: the booster game list and its extension,
// operators, play times and notice board (the app's gate, under /api/), the likes, the TapTap game
// database's patches and files, and the TapTap app endpoints the My Games tab calls. Everything
// is answered from data/games (games.json, the tapgamedb files), the downloads stand-in's files and
// the request; likes are counted while the server runs.
package localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object GamesEndpoints : Endpoints {
    private val data: JsonObject by lazy {
        JsonParser.parseString(LocalServer.data("games/games.json")).asJsonObject.apply {
            // An app's download carries the name, size and MD5 of its APK and OBBs, as the downloads stand-in serves them.
            getAsJsonArray("apps").mapNotNull { it.asJsonObject.getAsJsonObject("download") }.forEach { download ->
                val files = LocalServer.gson.toJsonTree(DownloadsEndpoints.download(download.get("apk_id").asString)).asJsonObject
                files.getAsJsonObject("apk").entrySet().forEach { (key, value) -> download.getAsJsonObject("apk").add(key, value) }
                files.get("obbs")?.let { download.add("obbs", it) }
            }
        }
    }
    val likes = ConcurrentHashMap<Long, Long>()

    private fun apps(): List<JsonObject> = data.getAsJsonArray("apps").map { it.asJsonObject }

    /** A versioned list: everything when the caller's version is not the current one. */
    private fun versioned(current: String, list: JsonArray, version: String?): Any =
        if (version == current) mapOf("games" to emptyList<Any>(), "version" to current, "update" to false)
        else mapOf("games" to list, "version" to current, "update" to true)

    private fun extend(): JsonArray = JsonArray().apply {
        data.getAsJsonArray("gameExtend").forEach { item ->
            val ext = item.asJsonObject.deepCopy()
            val id = ext.get("gameId").asLong
            ext.addProperty("likeCount", ext.get("likeCount").asLong + (likes[id] ?: 0L))
            add(ext)
        }
    }

    /** The TapTap paged list form: {"list", "total", "next_page"}. */
    private fun page(list: List<JsonObject>) = mapOf("list" to list, "total" to list.size, "next_page" to "")

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    override fun register(server: LocalServer) {
        server.get("/api/v4/Android/game/list/{version}") { call ->
            LocalServer.gate(versioned(data.get("gameListVersion").asString, data.getAsJsonArray("boosterGames"), call.pathParams["version"]))
        }
        server.get("/api/v4/Android/game/list/") { LocalServer.gate(versioned(data.get("gameListVersion").asString, data.getAsJsonArray("boosterGames"), "")) }
        server.get("/api/v4/Android/game/extend/{version}") { call ->
            LocalServer.gate(versioned(data.get("gameExtendVersion").asString, extend(), call.pathParams["version"]))
        }
        server.get("/api/v4/Android/game/extend/") { LocalServer.gate(versioned(data.get("gameExtendVersion").asString, extend(), "")) }
        // Operators of the games asked for (gameIds may come once, comma-joined, or repeated).
        server.get("/api/v1/Android/gameOperator/list") { call ->
            val ids = call.query["gameIds"].orEmpty().split(',').filter { it.isNotEmpty() }
            val operators = data.getAsJsonObject("operators")
            LocalServer.gate(mapOf("games" to ids.mapNotNull { id ->
                operators.getAsJsonObject(id)?.deepCopy()?.apply { addProperty("gameId", id) }
            }))
        }
        server.get("/api/v2/Android/game/life/list") {
            LocalServer.gate(mapOf("config" to mapOf("showCardTime" to data.get("showCardTime").asInt), "gameTime" to data.getAsJsonObject("gameTime")))
        }
        server.get("/api/v2/Android/sandBox/bulletinBoard") { LocalServer.gate(mapOf("items" to data.getAsJsonArray("bulletinBoard"))) }
        server.post("/api/v1/game/like/add") { call ->
            call.param("gameId")?.toLongOrNull()?.let { id -> likes.merge(id, 1L, Long::plus) }
            LocalServer.gate(null)
        }
        server.post("/api/v1/game/like/del") { call ->
            call.param("gameId")?.toLongOrNull()?.let { id -> likes.merge(id, -1L, Long::plus) }
            LocalServer.gate(null)
        }
        // The TapTap game database: patches from the caller's version on, or the whole file when
        // the version is not one the patches start from.
        server.post("/api/v1/Android/tapgamedb/patch") { call ->
            val versions = data.getAsJsonArray("tapGameDbVersions").map { it.asString }
            val version = call.param("version").orEmpty()
            val base = "${LocalServer.start().address}/tapgamedb"
            LocalServer.gate(when (val index = versions.indexOf(version)) {
                versions.lastIndex -> mapOf("update" to false, "version" to version)
                -1 -> mapOf("update" to true, "version" to versions.last(), "full" to true, "fullUrl" to "$base/game.db")
                else -> mapOf("update" to true, "version" to versions.last(), "full" to false,
                    "patchUrl" to versions.drop(index + 1).map { "$base/$it.sql" })
            })
        }
        server.get("/tapgamedb/{file}") { call ->
            val file = LocalServer.dataFile("games/tapgamedb/${call.pathParams["file"]}")
            if (!file.isFile) LocalServer.text(404, "no file") else file.readBytes().let { bytes ->
                Reply(200, bytes, "application/octet-stream", mapOf("x-cos-meta-md5" to md5(bytes)))
            }
        }
        // TapTap apps by package name (identifiers, comma-joined).
        server.post("/app/v1/mini-multi-get") { call ->
            val wanted = call.param("identifiers").orEmpty().split(',')
            LocalServer.tap(page(apps().filter { it.get("identifier").asString in wanted }))
        }
        // The signed-in user's apps, each under "app".
        server.get("/user-app/v2/by-me") { call ->
            if (call.header("Authorization")?.startsWith("MAC ") != true) { // a user's token, not the device's
                LocalServer.tapError(401, "invalid_token", "not signed in")
            } else {
                val mine = data.getAsJsonArray("userApps").map { it.asString }
                LocalServer.tap(page(apps().filter { it.get("identifier").asString in mine }.map { JsonObject().apply { add("app", it) } }))
            }
        }
        // The download button's flags: an app with a download may be downloaded (flag 1), others not (0).
        val buttonFlags = { call: Call ->
            val ids = call.param("ids").orEmpty().split(',')
            LocalServer.tap(page(apps().filter { it.get("id").asString in ids }.map { app ->
                JsonObject().apply {
                    add("id", app.get("id"))
                    add("identifier", app.get("identifier"))
                    addProperty("button_flag", if (app.has("download")) 1 else 0)
                    app.get("download")?.let { add("download", it) }
                }
            }))
        }
        server.post("/app/v1/button-flag", buttonFlags)
        server.post("/app/v1/button-flag-with-device", buttonFlags)
    }
}
