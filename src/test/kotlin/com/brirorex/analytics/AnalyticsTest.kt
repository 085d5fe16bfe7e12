package com.brirorex.analytics

import android.app.Activity
import android.os.Looper
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.google.gson.JsonObject
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider
import localserver.EngineEndpoints
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The analytics as the app starts it: page views and events reach the analytics receiver. */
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

    private fun tracked(name: String): JsonObject {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            EngineEndpoints.trackedEvents.lastOrNull { it.get("#event_name").asString == name }?.let { return it.getAsJsonObject("properties") }
            Thread.sleep(50)
        }
        throw AssertionError("no $name in ${EngineEndpoints.trackedEvents}")
    }

    @Test
    fun pageViewThenEventOnThatPage() {
        EngineEndpoints.trackedEvents.clear() // events that earlier tests' pages sent
        // What LaunchActivity does on the user's consent: the app's modules start the analytics.
        AppPreferences.instance.isAgreedPolicy = true
        BaseApplication.instance.initialize()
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
}
