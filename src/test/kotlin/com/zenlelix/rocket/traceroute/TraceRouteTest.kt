package com.zenlelix.rocket.traceroute

import android.app.Application
import android.os.Looper
import com.zenlelix.rocket.traceroute.callback.TraceRouteListener
import com.zenlelix.rocket.traceroute.model.ProbeSettings
import com.zenlelix.rocket.traceroute.model.TraceConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Traceroute to this machine, set up as the boost module does (8 hops at most). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraceRouteTest {

    @Test
    fun tracerouteOnLoopbackGivesHopLinesAndAResult() {
        // A network check stopped mid-run in an earlier test drops the post that clears jniIsAlive: start idle.
        TraceRoute.stopTask()
        TraceRoute.jniIsAlive = false
        TraceRoute.init(RuntimeEnvironment.getApplication())
        TraceRoute.traceRouteConfig(TraceConfig(maxTTl = 8))
        val text = StringBuilder()
        var result: ProbeSettings? = null
        TraceRoute.setCallback(object : TraceRouteListener {
            override fun onResult(traceRouteResult: ProbeSettings) { result = traceRouteResult }
            override fun onComplete() {}
            override fun onText(text0: String, traceRouteResult: ProbeSettings) { text.append(text0) }
            override fun onError(code: Int, reason: String) { text.append("error $code") }
        })
        repeat(2) { // a second trace's result holds its own lines alone
            result = null
            TraceRoute.traceRoute("127.0.0.1")
            val end = System.currentTimeMillis() + 120_000 // a loaded machine starts processes slowly
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            assertNotNull(text.toString(), result)
            assertEquals(text.toString(), 1, Regex("(?m)^\\s*1\\s+.*127\\.0\\.0\\.1").findAll(result!!.host).count())
        }
    }
}
