package com.brirorex.analytics

import android.app.Activity
import android.os.Looper
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.google.gson.JsonObject
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.log.LogAction
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider
import com.zenlelix.rocket.commonlibrary.router.AnalyticsActions
import localserver.EngineEndpoints
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The analytics as the app starts it: page views and events reach the analytics receiver, log actions the log store. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    class NodeListScreen : Activity(), ScreenUrlProvider {
        override fun getScreenUrl() = PagePaths.boostingNodeListPath + "101"
    }

    /** Events that arrived before this test began are not its own. */
    private var mark = 0

    private fun tracked(name: String): JsonObject {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            EngineEndpoints.trackedEvents.drop(mark).lastOrNull { it.get("#event_name").asString == name }?.let { return it.getAsJsonObject("properties") }
            Thread.sleep(50)
        }
        throw AssertionError("no $name in ${EngineEndpoints.trackedEvents}")
    }

    /** What LaunchActivity does on the user's consent: the app's modules start the analytics. */
    private fun startApp() {
        mark = EngineEndpoints.trackedEvents.size
        AppPreferences.instance.isAgreedPolicy = true
        BaseApplication.instance.initialize()
    }

    @Test
    fun pageViewThenEventOnThatPage() {
        startApp()
        Robolectric.buildActivity(NodeListScreen::class.java).setup().get().sendPageView()
        assertEquals("/BoostingPage/NodeList/101", tracked("ta_app_view").get("#url").asString)

        // Numbers go as text and only when positive; the event carries the page it was sent on.
        EventBuilder().setPath(PagePaths.boostingPagePath).setAction("click").setIdentify("101")
            .putParam("gameId", 101).putParam("delay", 0).putParam("loss", 0.5).trackClick()
        val click = tracked("ta_app_click")
        assertEquals(listOf("/BoostingPage/", "/BoostingPage/", "click", "101", "101", "/BoostingPage/NodeList/101"),
            listOf("path", "#url", "action", "identify", "gameId", "#screen_name").map { click.get(it).asString })
        assertFalse(click.has("delay") || click.has("loss"))
    }

    @Test
    fun logActionsReachTheLogStoreWithTheCommonFields() {
        startApp()
        val before = EngineEndpoints.storeLogs["logs"]?.size ?: 0
        // An action without parameters logs nothing; one with them goes to the "logs" store.
        AnalyticsActions.sendLogAction(LogAction("/download/new", hashMapOf()))
        AnalyticsActions.sendLogAction(LogAction("/download/new", hashMapOf("appId" to "101")))
        // Logs go in batches, and an earlier test's batch may arrive first: wait for this one's. A log
        // of the first action would have gone ahead of it, in its batch or an earlier one.
        fun logs() = EngineEndpoints.storeLogs["logs"].orEmpty().drop(before)
        val end = System.currentTimeMillis() + 20_000
        while (logs().none { it.get("appId")?.asString == "101" } && System.currentTimeMillis() < end) Thread.sleep(50)
        val logs = logs()
        val log = logs.single { it.get("appId")?.asString == "101" }
        assertEquals("ANDROID", log.get("OS").asString)
        assertTrue(log.get("X-UA").asString.isNotEmpty() && log.get("t_log_id").asString.isNotEmpty())
        // No log holds the common fields alone.
        val common = log.keySet() - "appId"
        assertTrue(logs.none { common.containsAll(it.keySet()) })
    }
}
