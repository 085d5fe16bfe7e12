/*
 * Base for the engine tests: it brings the app, its modules and a BoosterService up as the app
 * would and stands in for the device's VPN consent, networks and services. Listener callbacks
 * become short strings in events, so tests compare whole sequences, and the latest PingInfo is
 * kept in lastPing. The engine's results reach the main looper, which Robolectric runs only when
 * idled, so waitFor polls in real time while idling it. A test calls startEngine, drives BriroRex,
 * waits with waitFor or started, and clears events before each new step. After every test, a
 * running boost is stopped and every service this class created is destroyed.
 */
package com.zenlelix.rocket.brirorex

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.listener.BoosterListener
import com.zenlelix.rocket.brirorex.listener.UserTokenProvider
import com.zenlelix.rocket.brirorex.log.statisticslog.BoosterStatisticsLogService
import com.zenlelix.rocket.brirorex.service.BoosterService
import java.io.File
import localserver.LocalServer
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService

/** Starts the engine as the app does and plays the device: the VPN, the networks, the services it starts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class, ShadowRealClock::class])
abstract class EngineTest {

    companion object {
        /**
         * The local server starts once per test class, before any test.
         */
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    /**
     * A copy-on-write list, so a reader that iterates while a callback appends does not throw.
     */
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * Written by the listener and read inside waitFor lambdas, so the field is volatile to keep
     * the newest value visible.
     */
    @Volatile var lastPing: PingInfo? = null
    /**
     * Every service controller built here goes in this list; stopEngine destroys them all.
     */
    val services = mutableListOf<ServiceController<*>>()
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Time updates only store the ping and add no event, so periodic ticks never break the
     * sequence assertions.
     */
    val listener = object : BoosterListener {
        override fun onBoostPrepared(id: Long, packageName: String) { events.add("Prepared") }
        // The retry count goes into the string, so a first connect without retries reads
        // Connecting1 to Connecting11.
        override fun onBoostConnecting(id: Long, packageName: String, retryCount: Int, maxRetry: Int) { events.add("Connecting$retryCount") }
        override fun onBoostStart(id: Long, packageName: String) { events.add("Start $id") }
        override fun onBoostTimeUpdate(id: Long, packageName: String, time: Long, pingInfo: PingInfo) { lastPing = pingInfo }
        override fun onStopping(id: Long, packageName: String) { events.add("Stopping") }
        override fun onBoostStop(id: Long, packageName: String, report: BoosterReport?) { events.add("Stop") }
        override fun onBoostReloadStart(id: Long, packageName: String) { events.add("Reload") }
        override fun onBoostError(id: Long, packageName: String, isForeground: Boolean, error: BoosterError, message: String?, cause: Throwable?) {
            events.add("Error $error")
        }
    }

    /** The app started (its modules init the engine), the engine's service bound, the networks up, and a screen to boost from. */
    fun startEngine(consent: Boolean = true): Activity {
        // What LaunchActivity does on the user's consent: the app loads the manifest's modules.
        AppPreferences.instance.isAgreedPolicy = true
        // Runs after the policy flag is set, as the app's start does, so the modules that set up
        // BriroRex.config initialize.
        BaseApplication.instance.initialize()
        // A signed-in user's token (the account service comes with the user area's module).
        BriroRex.config!!.setUserTokenProvider(object : UserTokenProvider {
            // Returns the same token whether or not a refresh was asked for.
            override fun tokenProvider(refresh: Boolean, callBack: (String?) -> Unit) = callBack("tap-token")
        })
        // create() runs only onCreate; the boost itself starts later through the bound connection.
        val controller = Robolectric.buildService(BoosterService::class.java).create()
        services.add(controller)
        // The device's networks come up: the service's Wi-Fi and cellular watchers hear of them.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Binding to BoosterService returns this controller's binder, so BriroRex's connection
        // talks to the service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BoosterService::class.java), controller.get().onBind(Intent()))
        // The services the booster started run.
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == BoosterStatisticsLogService::class.java.name }
            .forEach { services.add(Robolectric.buildService(BoosterStatisticsLogService::class.java, it).create()) }
        // Idling after connect delivers the bind callbacks before the listener is added and any
        // boost starts.
        BriroRex.connection.connect(app, true)
        idle()
        BriroRex.addGameBoosterListener(listener)
        // A null prepare result makes VpnService.prepare report consent as already given; without
        // it, the boost opens the consent screen first.
        if (consent) ShadowVpnService.setPrepareResult(null)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The newest service of type T; last() throws if none was built.
     */
    inline fun <reified T> serviceOf(): T = services.map { it.get() }.filterIsInstance<T>().last()

    /**
     * Runs only the tasks already due on the main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns done()'s final value and never throws on timeout, so callers assert the result or
     * check events afterwards; waitFor(10) polls about every 50 ms for 10 s.
     */
    fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(50)
        }
        // A last idle delivers anything posted just as the condition came true or the time ran
        // out.
        idle()
        return done()
    }

    /**
     * Returns as soon as any Start or Error is in events, so events left from an earlier step
     * would end the wait at once.
     */
    fun started() = waitFor(40) { events.any { it.startsWith("Start") || it.startsWith("Error") } }

    /**
     * The tunnel engine's config, written to the no-backup directory when a boost starts.
     */
    fun tclConfig() = File(BriroRex.config!!.noBackupFilesDir, "tap-booster.conf").readText()

    @After
    fun stopEngine() {
        // Stopping a live boost first keeps it from running on into the next test.
        if (BriroRex.isBooster()) {
            events.clear()
            BriroRex.stopGameBooster()
            waitFor(20) { events.contains("Stop") }
        }
        // Removing the listener keeps later tests from adding events to this instance's list.
        BriroRex.removeGameBoosterListener(listener)
        services.forEach { it.destroy() }
    }
}
