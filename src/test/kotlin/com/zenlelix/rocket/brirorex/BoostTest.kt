package com.zenlelix.rocket.brirorex

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.listener.GameCallBack
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLogProvider
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.log.statisticslog.BoosterStatisticsCenter
import com.zenlelix.rocket.brirorex.log.statisticslog.BriroRexStatisticsLog
import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.log.statisticslog.event.StatisticsEvent
import com.zenlelix.rocket.brirorex.log.statisticslog.event.StatisticsEvent.ApiResultEvent
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.IStatisticsLogUpload
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.StatisticsLogUpload
import com.zenlelix.rocket.stasticslog.f.StatisticsUploader
import com.zenlelix.rocket.statisticslog.upload.StatisticsLogUpload2
import com.zenlelix.rocket.brirorex.permission.VpnRequestActivity
import java.io.File
import localserver.EngineEndpoints
import localserver.SocialEndpoints
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The engine's jobs, each as the app calls it. */
class BoostTest : EngineTest() {

    @Test
    fun boostByIdThenStop() {
        val activity = startEngine(consent = false)
        BriroRex.boosterById(activity, 101)
        // No consent yet: the consent screen opens; once the user grants it, it starts the boost.
        val consent = shadowOf(activity).nextStartedActivity
        assertEquals(VpnRequestActivity::class.java.name, consent.component?.className)
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildActivity(VpnRequestActivity::class.java, consent).setup()
        started()
        assertEquals(listOf("Prepared") + (1..11).map { "Connecting$it" } + "Start 101", events)
        // The tunnel engine's config: the fastest node under each mode it serves, the game, its ACL files and DNS.
        assertEquals("jp-1", BriroRex.getNodeName())
        val conf = JSONObject(tclConfig())
        val nodes = conf.getJSONArray("nodes")
        assertEquals(listOf("BlackHouse", "HighSpeed", "Download"), (0 until nodes.length()).map { nodes.getJSONObject(it).getString("tag") })
        assertEquals(EngineEndpoints.nodePorts["jp-1"], nodes.getJSONObject(1).getInt("port"))
        assertEquals(101L, conf.getLong("appid"))
        assertEquals("[\"127.0.0.1\"]", conf.getJSONArray("remote_dns").toString())
        assertEquals(2, conf.getJSONArray("acl_cfg").length())

        events.clear()
        BriroRex.stopGameBooster()
        waitFor(20) { events.contains("Stop") && EngineEndpoints.statusReports.any { it.contains("BoosterStatus_Stop") } }
        assertEquals(listOf("Stopping", "Stop"), events)
        assertTrue(EngineEndpoints.statusReports.toString(), EngineEndpoints.statusReports.any { it.contains("BoosterStatus_Stop") })
    }

    @Test
    fun stopWhileConnectingThenBoostAgain() {
        val activity = startEngine()
        BriroRex.boosterById(activity, 101)
        waitFor(10) { events.contains("Connecting1") }
        // Stopped before the tunnel starts: the engine is free for the next boost.
        BriroRex.stopGameBooster()
        events.clear()
        BriroRex.boosterById(activity, 101)
        started()
        assertEquals("Start 101", events.last())
    }

    @Test
    fun boostByPackage() {
        BriroRex.boosterByPackage(startEngine(), "com.example.starfall")
        started()
        assertEquals("Start 101", events.last())
        assertEquals(101L, BriroRex.boosterGameId())
    }

    @Test
    fun unsupportedGameEndsInGameVerifyError() {
        val activity = startEngine()
        BriroRex.boosterById(activity, 999)
        started()
        assertEquals("Error ${BoosterError.GameVerifyError}", events.last())
        events.clear() // a package that no game has: the same error
        BriroRex.boosterByPackage(activity, "com.example.unknown")
        started()
        assertEquals("Error ${BoosterError.GameVerifyError}", events.last())
    }

    @Test
    fun nodeListPingPinAndAiBooster() {
        BriroRex.boosterById(startEngine(), 101)
        started()
        var pinged: List<BoosterNodeBean>? = null
        BriroRex.updateNodeListPing { pinged = it }
        waitFor(20) { pinged != null }
        assertEquals(listOf("jp-1", "sg-1", "hk-1"), pinged!!.sortedBy { it.delay }.map { it.name })
        // The boost's own list: sorted by the delays the chain measured, the node in use first.
        val nodes = BriroRex.getNodeList()!!
        assertEquals(nodes.sortedBy { it.delay }, nodes)
        assertEquals("jp-1", nodes.first().name)

        // The user pins a node: the boost restarts on it, and the AI choice is off for the game.
        events.clear()
        BriroRex.setNodeName("sg-1")
        waitFor(40) { events.any { it.startsWith("Start") } }
        assertEquals("sg-1", BriroRex.getNodeName())
        assertTrue(tclConfig().contains("\"port\":${EngineEndpoints.nodePorts["sg-1"]}"))
        assertFalse(BriroRex.isAiBooster(101))

        events.clear()
        BriroRex.setAiBooster(true)
        waitFor(40) { events.any { it.startsWith("Start") } }
        assertTrue(BriroRex.isAiBooster(101))
        assertEquals("jp-1", BriroRex.getNodeName())
    }

    @Test
    fun gameListFromTheApiCachedInRoom() {
        startEngine()
        // A first start: Room is empty and no list was fetched yet in this process.
        BriroRex.clearCache()
        idle()
        BoosterRepository.gameListUpdate = false
        // Not in Room: the game comes from the API, and the list is cached.
        var game0: String? = null
        BriroRex.getGameById(102, object : GameCallBack {
            override fun onSuccess(game: BoosterGameBean) { game0 = game.name }
            override fun onError(error: Throwable) { game0 = error.toString() }
        })
        waitFor(20) { game0 != null }
        assertEquals("Rift Racers", game0)
        BriroRex.updateGameList()
        waitFor(20) { BriroRex.getGameByPackage("com.example.starfall") != null }
        assertEquals("Starfall Arena", BriroRex.getGameByPackage("com.example.starfall")!!.name)
        // One package, two games: one entry with both regions.
        val supported = BriroRex.getSupportGames(listOf("com.example.riftracers", "com.example.unknown"))
        supported.observeForever {}
        waitFor(10) { supported.value != null }
        assertEquals(listOf(listOf(102L, 103L)), supported.value!!.map { g -> g.regions.map { it.gameId } })
    }

    @Test
    fun onlineLogExportsTheSessions() {
        val activity = startEngine()
        BriroRex.boosterById(activity, 101)
        started()
        BriroRex.stopGameBooster()
        waitFor(20) { events.contains("Stop") }
        Robolectric.setupContentProvider(RocketLogProvider::class.java, app.packageName)
        // The session's log is stored on a thread of its own: it is in the export once stored.
        var path: String? = null
        var log = ""
        waitFor(20) {
            path = null
            BriroRex.getOnlineLog { path = it ?: "" }
            waitFor(10) { path != null }
            log = File(path!!).readText()
            log.contains("GameVerifyInterceptor intercept start")
        }
        assertTrue(log, path!!.endsWith(".log") && log.contains("GameVerifyInterceptor intercept start"))
    }

    @Test
    fun statisticsRealTimeAtOnceOthersInBatches() {
        val activity = startEngine()
        BriroRexStatisticsLog.clearLogCache()
        val before = SocialEndpoints.uploads.size
        repeat(19) { BoosterStatisticsCenter.putEvent(ApiResultEvent("/game/start", result = "ok", userTime = "12", responseSize = "4321")) }
        BriroRex.boosterById(activity, 101)
        started()
        // The boost's start event goes at once, alone; the twentieth stored event sends all twenty.
        // Only uploads holding this test's events count: the service also sends what an earlier test left stored.
        val ours = { SocialEndpoints.uploads.drop(before).filter { it.any { e -> e.contains("4321") || e.contains("\"eventId\":\"2-1\"") && e.contains("\"gameId\":\"101\"") } } }
        assertTrue(waitFor(10) { ours().isNotEmpty() })
        BoosterStatisticsCenter.putEvent(ApiResultEvent("/game/start", result = "ok", userTime = "12", responseSize = "4321"))
        waitFor(10) { ours().size >= 2 }
        assertEquals(listOf(1, 20), ours().map { it.size })
        // The boost's time reaches the server when it stops.
        Thread.sleep(1500)
        BriroRex.stopGameBooster()
        assertTrue(EngineEndpoints.gameTimes.toString(), waitFor(20) { EngineEndpoints.gameTimes.any { it.contains("\"gameID\":101") } })
        // Stored events, a quality event among them, go with the timer's batch, one to two minutes after the service started.
        BoosterStatisticsCenter.putEvent(StatisticsEvent.RocketQualityEvent("101", "1", "jp-1", "Single", "4242", "0"))
        BoosterStatisticsCenter.putEvent(ApiResultEvent("/game/start", result = "ok", userTime = "12", responseSize = "5678"))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121))
        assertTrue(waitFor(10) { SocialEndpoints.uploads.drop(before).any { it.any { e -> e.contains("5678") } } })
        assertTrue(SocialEndpoints.uploads.drop(before).single { it.any { e -> e.contains("5678") } }.any { it.contains("4242") })
    }

    @Test
    fun statisticsUploadsThatTheServerRefusesFail() {
        startEngine()
        val results = mutableListOf<String>()
        SocialEndpoints.eventStatus = 500
        try {
            StatisticsLogUpload().uploadLogs(listOf(StatisticsLogBean(data = "{}")), object : IStatisticsLogUpload.LogsUploadCallBack {
                override fun onSuccess(list: List<StatisticsLogBean>) { results += "engine sent" }
                override fun onFailed(throwable: Throwable, list: List<StatisticsLogBean>) { results += "engine failed" }
            })
            StatisticsLogUpload2().send(com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean(data = "{}"), object : StatisticsUploader.BeanCallback {
                override fun onSuccess(bean: com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean) { results += "app sent" }
                override fun onFailed(e: Throwable, bean: com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean) { results += "app failed" }
            })
            waitFor(10) { results.size == 2 }
        } finally {
            SocialEndpoints.eventStatus = 200
        }
        assertEquals(setOf("engine failed", "app failed"), results.toSet())
    }
}
