package com.zenlelix.rocket.testing

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.gp.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission

/**
 * Starts the app as a user does: its launcher activity from the manifest, through the real
 * Application; answers the privacy dialog; follows the screens that one screen opens.
 */
object AppStart {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs what the main thread has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The launcher activity, created, started and resumed, with [link] as its data when given. First the manifest's
     * content providers are created, as Android creates them when the app's process starts (Robolectric leaves that out).
     */
    @Suppress("UNCHECKED_CAST")
    fun launch(link: Uri? = null): Activity {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setData(link))
    }

    /** The privacy dialog when it is on screen. */
    fun privacyDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.confirm) != null }

    /** Taps Agree or Disagree on the privacy dialog. */
    fun answerPrivacy(agree: Boolean) {
        privacyDialog()!!.findViewById<View>(if (agree) R.id.confirm else R.id.cancel).performClick()
        idle()
    }

    /** A user who has agreed to the privacy policy: what LaunchActivity does on Agree, so the modules run. */
    fun agreed() {
        AppPreferences.instance.isAgreedPolicy = true
        BaseApplication.instance.initialize()
        idle()
    }

    /**
     * With no remote config on show, the next start fetches it, as on a new install. GlobalConfigHelper lives for the
     * process: an earlier test's start may have fetched the config and ended before it was shown (the helper then holds
     * it alone), or ended with its error toast still queued for the main thread (its request then never completes).
     */
    fun configFetchedAgainIfLost() {
        if (BriroRexState.boostEvent.value != null) return
        val helper = Class.forName("com.zenlelix.rocket.analytics.GlobalConfigHelper")
        listOf("config", "job").forEach { helper.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    }

    /** Waits up to 10 s for [done], running the main thread's queue meanwhile. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /** The activity that [from] started last, created, started and resumed; null when it started none. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { start(it) }

    /** A new user up to the main screen: launcher, privacy agreed, the screen that opens then. */
    fun toMainScreen(): Activity {
        val launch = launch()
        answerPrivacy(true)
        return next(launch)!!
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Thrown in place of ending the JVM. */
    class ExitCalled(val status: Int) : SecurityException("exit($status)")

    /** Runs [block]; a call that would end the process (exitProcess, System.exit) ends the block instead. Returns its status, or null. */
    fun exitStatusOf(block: () -> Unit): Int? {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitCalled(status)
            override fun checkPermission(perm: Permission) {}
        })
        return try {
            block()
            null
        } catch (e: ExitCalled) {
            e.status
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
