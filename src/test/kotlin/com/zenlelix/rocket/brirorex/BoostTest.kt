package com.zenlelix.rocket.brirorex

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import org.robolectric.shadows.ShadowNetwork
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.config.BriroRexConfig
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.listener.BoosterListener
import com.zenlelix.rocket.brirorex.listener.UserTokenProvider
import com.zenlelix.rocket.brirorex.service.BoosterService
import java.io.File
import localserver.EngineEndpoints
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import com.zenlelix.rocket.brirorex.permission.VpnRequestActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowVpnBuilder::class])
class BoostTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    private val events = mutableListOf<String>()

    private val listener = object : BoosterListener {
        override fun onBoostPrepared(id: Long, packageName: String) { events.add("Prepared") }
        override fun onBoostConnecting(id: Long, packageName: String, retryCount: Int, maxRetry: Int) { events.add("Connecting$retryCount") }
        override fun onBoostStart(id: Long, packageName: String) { events.add("Start $id") }
        override fun onStopping(id: Long, packageName: String) { events.add("Stopping") }
        override fun onBoostStop(id: Long, packageName: String, report: BoosterReport?) { events.add("Stop") }
        override fun onBoostReloadStart(id: Long, packageName: String) { events.add("Reload") }
        override fun onBoostError(id: Long, packageName: String, isForeground: Boolean, error: BoosterError, message: String?, cause: Throwable?) {
            events.add("Error $error $message")
        }
    }

    private fun startEngine(): Activity {
        val app = RuntimeEnvironment.getApplication()
        BriroRex.init(BriroRexConfig(app, Intent()).setUserTokenProvider(object : UserTokenProvider {
            override fun tokenProvider(refresh: Boolean, callBack: (String?) -> Unit) = callBack("tap-token")
        }))
        val service = Robolectric.buildService(BoosterService::class.java).create().get()
        // The device's networks come up: the service's Wi-Fi and cellular watchers hear of them.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BoosterService::class.java), service.onBind(Intent()))
        BriroRex.connection.connect(app, true)
        shadowOf(Looper.getMainLooper()).idle()
        BriroRex.addGameBoosterListener(listener)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun boostByIdThenStop() {
        val activity = startEngine()
        BriroRex.boosterById(activity, 101)
        // No consent yet: the consent screen opens; once the user grants it, it starts the boost.
        val consent = shadowOf(activity).nextStartedActivity
        assertEquals(VpnRequestActivity::class.java.name, consent.component?.className)
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildActivity(VpnRequestActivity::class.java, consent).setup()
        waitFor(40) { events.any { it.startsWith("Start") || it.startsWith("Error") } }
        assertEquals(listOf("Prepared") + (1..11).map { "Connecting$it" } + "Start 101", events)
        // The chosen node is the one written for the tunnel engine.
        val conf = File(BriroRex.config!!.noBackupFilesDir, "tap-booster.conf").readText()
        assertTrue(conf, conf.contains("\"port\":${EngineEndpoints.nodePorts[BriroRex.getNodeName()]}"))

        events.clear()
        BriroRex.stopGameBooster()
        waitFor(20) { events.contains("Stop") && EngineEndpoints.statusReports.any { it.contains("BoosterStatus_Stop") } }
        assertEquals(listOf("Stopping", "Stop"), events)
        assertTrue(EngineEndpoints.statusReports.toString(), EngineEndpoints.statusReports.any { it.contains("BoosterStatus_Stop") })
    }
}
