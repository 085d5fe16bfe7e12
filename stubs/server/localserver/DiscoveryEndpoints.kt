// Stand-in server endpoints of the Discovery tab, the game search and the official messages:
// the search box's top words (data/discovery/top-words.json), the newly added booster
// games (the highest game ids of data/games/games.json), the TapTap app search over that file's
// apps, the missing-game feedback (kept in `feedback`) and the messages of an app
// (data/discovery/messages.json), newest first.
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList

object DiscoveryEndpoints : Endpoints {
    private const val NEW_ADDED_COUNT = 6

    /** The feedback bodies received, in order. */
    val feedback = CopyOnWriteArrayList<JsonObject>()

    private fun games(): JsonObject = JsonParser.parseString(LocalServer.data("games/games.json")).asJsonObject

    private fun array(name: String) = JsonParser.parseString(LocalServer.data(name)).asJsonArray.map { it.asJsonObject }

    /** One page of a TapTap list from the "from" and "limit" parameters, with the next page's URL while more remain. */
    private fun page(call: Call, items: List<JsonObject>, extra: String): Map<String, Any> {
        val from = call.param("from")?.toIntOrNull() ?: 0
        val limit = call.param("limit")?.toIntOrNull() ?: 10
        val end = minOf(items.size, from + limit)
        val next = if (end < items.size) "${call.path}?$extra&from=$end&limit=$limit" else ""
        return mapOf("list" to items.subList(minOf(from, end), end), "total" to items.size, "next_page" to next)
    }

    override fun register(server: LocalServer) {
        server.get("/api/v4/Android/topWord/list") { LocalServer.gate(mapOf("topWords" to array("discovery/top-words.json"))) }
        server.get("/api/v2/Android/game/added/list") {
            val ids = games().getAsJsonArray("boosterGames").map { it.asJsonObject.get("gameId").asLong }
            LocalServer.gate(mapOf("gameID" to ids.sortedDescending().take(NEW_ADDED_COUNT)))
        }
        server.post("/app-search/v1/by-keyword") { call ->
            val keyword = call.param("kw").orEmpty().trim()
            val apps = games().getAsJsonArray("apps").map { it.asJsonObject }.filter { app ->
                keyword.isNotEmpty() && listOf("title", "identifier").any { app.get(it)?.asString?.contains(keyword, true) == true }
            }
            LocalServer.tap(page(call, apps, "kw=" + java.net.URLEncoder.encode(keyword, "UTF-8")))
        }
        server.post("/api/v2/Android/account/feedback/message") { call ->
            feedback.add(JsonParser.parseString(call.text).asJsonObject)
            LocalServer.gate(null)
        }
        server.get("/feed/v6/simple-by-app") { call ->
            val appId = call.param("app_id")
            val messages = array("discovery/messages.json").filter { it.get("app_id").asString == appId }
                .sortedByDescending { it.get("created_time").asLong }
            LocalServer.tap(page(call, messages, "app_id=$appId"))
        }
    }
}
