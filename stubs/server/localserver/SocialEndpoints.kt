// Stand-in server endpoints of the social area: the statistics log uploads (the app's
// StatisticsLogApi and the engine's BriroRexApi.event post the same path), the nine analytics posts
// and the push installation (LeanCloud). What each one receives is kept, in order of arrival.
package localserver

import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object SocialEndpoints : Endpoints {
    /** Each statistics log that arrived: one event's JSON. */
    val events = CopyOnWriteArrayList<String>()

    /** The events of each upload of statistics logs. */
    val uploads = CopyOnWriteArrayList<List<String>>()

    /** The HTTP status that the statistics log upload answers with; a test may set a server error. */
    @Volatile
    var eventStatus = 200

    /** Each analytics post that arrived: its path after v2/Android/ and its body. */
    val analytics = CopyOnWriteArrayList<Pair<String, String>>()

    /** Each push installation saved: installationId to its fields. */
    val installations = LinkedHashMap<String, Map<String, Any?>>()

    private val posts = listOf(
        "analytics/basic", "analytics/quality", "analytics/vpnpermission", "analytics/lifetime", "analytics/remain",
        "analytics/search", "analytics/channel_alert", "analytics/share", "game/accelerate"
    )

    override fun register(server: LocalServer) {
        server.post("/api/v2/Android/analytics/event") { call ->
            if (eventStatus != 200) return@post LocalServer.text(eventStatus, "refused")
            val content = runCatching { JsonParser.parseString(call.text).asJsonObject.getAsJsonArray("content") }.getOrNull()
                ?: return@post LocalServer.gate(null, "PARAM_ERROR", "content is missing")
            content.forEach { events.add(it.asString) }
            uploads.add(content.map { it.asString })
            LocalServer.gate(null)
        }
        posts.forEach { path ->
            server.post("/api/v2/Android/$path") { call ->
                if (runCatching { JsonParser.parseString(call.text).asJsonObject }.isFailure) {
                    return@post LocalServer.gate(null, "PARAM_ERROR", "body is not a JSON object")
                }
                analytics.add(path to call.text)
                LocalServer.gate(null)
            }
        }
        server.post("/1.1/installations") { call ->
            val fields = LocalServer.gson.fromJson(call.text, Map::class.java).mapKeys { it.key.toString() }
            val id = fields["installationId"]?.toString() ?: return@post LocalServer.json(mapOf("error" to "no installationId"), 400)
            val objectId = synchronized(installations) {
                installations[id] = fields
                UUID.nameUUIDFromBytes(id.toByteArray()).toString()
            }
            LocalServer.json(mapOf("objectId" to objectId, "createdAt" to System.currentTimeMillis().toString()))
        }
    }
}
