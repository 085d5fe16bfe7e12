/*
 * Connects this app to the separate TapBox app through a bound service and forwards install,
 * uninstall and query requests to it. All outcomes go to the single listener given to init, which
 * also registers the package receiver and makes the first bind attempt. While unbound, most
 * operations start a bind and report failure at once rather than wait. Each install stores a job
 * keyed by package in a shared map. Service callbacks or cancelInstall mark the job finished, and
 * isJobFinished reads that state.
 */
package com.zenlelix.rocket.va.sdk

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.IBinder
import com.zenlelix.rocket.g.TapBoxInstallListener
import com.zenlelix.rocket.g.TapBoxInterface
import com.zenlelix.rocket.va.sdk.TapBoxListener.ErrorCode
import java.net.BindException

object TapBoxManager {
    private var service: TapBoxInterface? = null
    private val serviceConnection = TapBoxServiceConnection()
    private val installReceiver = AppInstallReceiver()
    var listener: TapBoxListener? = null
        private set
    /**
     * Accessed only inside synchronized(jobs), since install callbacks arrive on binder threads. A
     * later install for the same package replaces the earlier job.
     */
    private val jobs = HashMap<String, TapBoxInnerJob>() // package to job

    val isServiceBound: Boolean
        get() = service != null

    /**
     * The listener is stored before binding so that a bind failure inside bindAndNotify already
     * reaches it.
     */
    fun init(context: Context, resultBack: TapBoxListener) {
        listener = resultBack
        registerInstallReceiver(context)
        bindAndNotify(context)
    }

    /**
     * onBound fires only when byInstall is set and a new bind request was accepted. If a service
     * is already held, bindTapBoxService returns false and nothing is reported. Acceptance is not
     * connection: the service becomes usable only once onServiceConnected runs.
     */
    fun bindAndNotify(context: Context, byInstall: Boolean = false, forceBind: Boolean = false) {
        val postBinding = bindTapBoxService(context, forceBind)
        if (byInstall && postBinding) {
            listener?.onBound()
        }
    }

    /**
     * Returns true only when a new bind request was accepted. The second argument is passed
     * straight through as the first argument of onBindFailed, and bindAndNotify supplies its
     * forceBind value here.
     */
    private fun bindTapBoxService(context: Context, byInstall: Boolean): Boolean {
        if (service != null) {
            return false
        }
        val intent = Intent()
        intent.component =
            ComponentName("com.zenlelix.rocket.tapbox", "com.zenlelix.rocket.tapbox.service.TapBoxService")
        intent.action = "com.zenlelix.rocket.tapbox.permission.BIND_SERVICE"
        return try {
            // BIND_AUTO_CREATE starts the TapBox service if it is not already running.
            val bindResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            if (bindResult) {
                return true
            } else {
                listener?.onBindFailed(
                    byInstall, BindException("service bind error")
                )
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onBindFailed(byInstall, e)
            false
        }
    }

    private fun registerInstallReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PACKAGE_ADDED")
        filter.addAction("android.intent.action.PACKAGE_REMOVED")
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        context.registerReceiver(installReceiver, filter)
    }

    /**
     * Records the job and announces the start before checking the binding. With no service it
     * starts a bind and reports failure at once, so the caller must retry after onBound or
     * onConnected. Otherwise the result arrives later through InstallPathCallback.
     */
    fun installByPath(context: Context, pkg: String, path: String) {
        synchronized(jobs) { jobs[pkg] = TapBoxInnerJob() }
        listener?.onInstallStarted(pkg)
        if (service == null) {
            bindAndNotify(context, byInstall = true)
            listener?.onInstallFailed(pkg)
            return
        }
        try {
            service?.registerListener(path, InstallPathCallback(pkg))
        } catch (e: Throwable) {
            listener?.onInstallFailed(pkg)
        }
    }

    /**
     * Asks the system package manager rather than the service, so this works while unbound. Any
     * lookup failure, such as TapBox not being installed, yields null.
     */
    fun getTapBoxPackageInfo(context: Context): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo("com.zenlelix.rocket.tapbox", 0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same flow as installByPath, but hands the whole map of paths to the service in one call and
     * waits on InstallMapCallback.
     */
    fun installByPaths(context: Context, pkg: String, paths: HashMap<String, String>) {
        synchronized(jobs) { jobs[pkg] = TapBoxInnerJob() }
        listener?.onInstallStarted(pkg)
        if (service == null) {
            bindAndNotify(context, byInstall = true)
            listener?.onInstallFailed(pkg)
            return
        }
        try {
            service?.registerListeners(paths, InstallMapCallback(paths, pkg))
        } catch (e: Throwable) {
            listener?.onInstallFailed(pkg)
        }
    }

    /**
     * Marks any existing job finished and always reports Cancel, even when no job was recorded for
     * the package.
     */
    fun cancelInstall(packageName: String?) {
        if (packageName.isNullOrEmpty()) return
        val job = synchronized(jobs) { jobs[packageName] }
        if (job != null) {
            finishJob(packageName)
        }
        listener?.onInstallFailed(packageName, ErrorCode.Cancel)
    }

    /**
     * Returns true and notifies onUninstalled once the service call returns without throwing. An
     * unbound service triggers a bind and a false result.
     */
    fun uninstallPackage(context: Context, pkg: String): Boolean {
        if (service == null) {
            bindAndNotify(context, byInstall = true)
            return false
        }
        try {
            service?.uninstall(pkg)
        } catch (e: Throwable) {
            return false
        }
        listener?.onUninstalled(pkg)
        return true
    }

    /**
     * A false result can mean not installed, not bound (a bind is then started) or a failed call;
     * only a true result notifies onInstalled.
     */
    fun isInstalled(context: Context, pkg: String): Boolean {
        if (service == null) {
            bindAndNotify(context, byInstall = true)
            return false
        }
        val installedRes: Boolean = try {
            service?.isInstalled(pkg) ?: false
        } catch (e: Throwable) {
            false
        }
        if (installedRes) {
            listener?.onInstalled(pkg)
        }
        return installedRes
    }

    /**
     * Unlike the install methods, these queries never try to bind; they return null while unbound
     * or when the call throws.
     */
    fun getPackageInfo(packageName: String, flag: Int): PackageInfo? {
        if (service == null) {
            return null
        }
        return try {
            service?.getPackageInfo(packageName, flag)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Opens TapBox on the game; false when TapBox is not installed.
     */
    fun launchApp(context: Context, pkg: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage("com.zenlelix.rocket.tapbox") ?: return false
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and the target
        // package travels in the pkg extra.
        intent.putExtra("pkg", pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    fun getApplicationInfo(packageName: String, flag: Int): ApplicationInfo? {
        if (service == null) {
            return null
        }
        return try {
            service?.getApplicationInfo(packageName, flag)
        } catch (t: Throwable) {
            null
        }
    }

    private fun finishJob(packageName: String?) {
        if (packageName.isNullOrEmpty()) return
        synchronized(jobs) { jobs[packageName]?.setFinished(true) }
    }

    /**
     * A null or empty name, or a package with no recorded job, counts as finished. For example,
     * isJobFinished("a.b") is true until installByPath stores a job for "a.b", then false until a
     * callback or cancelInstall marks it.
     */
    fun isJobFinished(packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) return true
        return synchronized(jobs) { jobs[packageName]?.isFinished() ?: true }
    }

    private class AppInstallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val dataString: String? = intent?.data?.toString()
            // For a data string such as package:com.zenlelix.rocket.tapbox the split yields two
            // parts and the second is the package name. A string without a colon yields null,
            // which the check below rejects.
            val packageName = dataString?.split(":")?.let {
                if (it.size > 1) {
                    it[1]
                } else {
                    null
                }
            }
            if (packageName != "com.zenlelix.rocket.tapbox") return
            when (intent?.action) {
                // Rebinding uses the default flags, so onBound is not sent here; onConnected
                // arrives once the connection is made.
                Intent.ACTION_PACKAGE_ADDED -> bindAndNotify(context)
                // Calls the connection callback directly so the listener hears onDisconnected and
                // the held binder is dropped.
                Intent.ACTION_PACKAGE_REMOVED -> serviceConnection.onServiceDisconnected(null)
            }
        }
    }

    /**
     * Any onStatusChanged call counts as failure, whatever its status. Both callbacks finish the
     * job before notifying, so isJobFinished is already true inside the listener.
     */
    class InstallPathCallback(private val packageName: String) : TapBoxInstallListener.Stub() {
        override fun onPackageInstalled(name: String?, status: String?) {
            finishJob(packageName)
            listener?.onInstallSucceeded(packageName)
        }

        override fun onStatusChanged(name: String?, status: Int) {
            finishJob(packageName)
            listener?.onInstallFailed(packageName)
        }
    }

    /**
     * Behaves the same as InstallPathCallback for the package given at construction.
     */
    class InstallMapCallback(
        private val pathMap: HashMap<String, String>,
        private val packageName: String
    ) : TapBoxInstallListener.Stub() {
        override fun onPackageInstalled(name: String?, status: String?) {
            finishJob(packageName)
            listener?.onInstallSucceeded(packageName)
        }

        override fun onStatusChanged(name: String?, status: Int) {
            finishJob(packageName)
            listener?.onInstallFailed(packageName)
        }
    }

    class TapBoxServiceConnection : ServiceConnection {
        /**
         * The listener is told before the service field is set, so isServiceBound is still false
         * inside onConnected.
         */
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            listener?.onConnected()
            service = TapBoxInterface.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            listener?.onDisconnected()
            service = null
        }
    }

    /**
     * Equality and hash depend only on the finish flag, so any two unfinished jobs compare equal.
     */
    private class TapBoxInnerJob(private var finish: Boolean = false) {
        fun isFinished(): Boolean {
            return finish
        }

        fun setFinished(isFinished: Boolean) {
            finish = isFinished
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is TapBoxInnerJob) {
                return finish == other.finish
            }
            return false
        }

        override fun hashCode(): Int {
            return if (finish) 1 else 0
        }

        override fun toString(): String {
            return "TapBoxInnerJob(finish=$finish)"
        }
    }
}
