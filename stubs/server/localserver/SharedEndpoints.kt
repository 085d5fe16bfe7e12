// Stand-in server endpoints of the shared layer: remote config, web pages, location.
package localserver

import com.google.gson.JsonParser

object SharedEndpoints : Endpoints {
    /** A switch: while on, the config service is down and answers 503 with no message. */
    @Volatile
    var configDown = false

    /** The version code the update host publishes as the latest; null: data/update.json's. */
    @Volatile
    var latestVersionCode: Int? = null

    override fun register(server: LocalServer) {
        // Remote config (GlobalConfigHelper): the TapTap envelope around data/remote-config.json.
        server.get("/config/v1/terms") {
            if (configDown) LocalServer.tapError(503, "server_error", "")
            else LocalServer.tap(JsonParser.parseString(LocalServer.data("remote-config.json")))
        }
        // The web pages the app opens (privacy policy, user terms, ...): data/pages/<path>.html.
        server.get("/{page}/for-client") { call ->
            val file = LocalServer.dataFile("pages/${call.pathParams["page"]}.html")
            if (file.isFile) LocalServer.text(200, file.readText(), "text/html; charset=utf-8") else LocalServer.text(404, "no page")
        }
        // The update check (VersionManager, then the update prompt): data/update.json is the latest version;
        // UpdateStatus is 0 for a client at it or newer (X-App-VersionCode or versionCode), 2 below
        // MinVersionCode (a forced update), else 1.
        server.get("/app/android/latest") { call ->
            val latest = JsonParser.parseString(LocalServer.data("update.json")).asJsonObject
            latestVersionCode?.let { latest.addProperty("VersionCode", it) }
            val client = (call.header("X-App-VersionCode") ?: call.param("versionCode"))?.toIntOrNull() ?: 0
            latest.addProperty("UpdateStatus", when {
                client >= latest["VersionCode"].asInt -> 0
                client < latest["MinVersionCode"].asInt -> 2
                else -> 1
            })
            latest.addProperty("DownloadUrl", System.getProperty(LocalServer.SETTING) + latest["DownloadUrl"].asString)
            LocalServer.json(latest)
        }
        // The share config (MainActivityV2: the share card's icon): data/share-config.json, its icon on this server.
        server.get("/api/v1/Android/common/share/config") {
            val config = JsonParser.parseString(LocalServer.data("share-config.json")).asJsonObject
            config.addProperty("iconUrl", System.getProperty(LocalServer.SETTING) + config["iconUrl"].asString)
            LocalServer.gate(config)
        }
        // The ip locator (GlobalRepository.fetchLocation, BriroRexApi.myloc): where the caller is.
        server.get("/my") { call ->
            LocalServer.json(mapOf(
                "country" to "Local", "city" to "Loopback", "latitude" to "0.0", "longitude" to "0.0",
                "timeZone" to "UTC", "country_code" to "CN", "continent_code" to "AS",
                "src_ip" to (call.header("X-Forwarded-For") ?: "127.0.0.1")
            ))
        }
    }
}
