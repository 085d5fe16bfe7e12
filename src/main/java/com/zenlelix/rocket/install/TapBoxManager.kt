/*
 * Keeps a binder reference to the ITapVa service exported by package "io.busniess.va". start
 * registers a package add/remove receiver first, then binds at once if that package is already
 * installed, so an install after the check is still caught. An install of that package triggers a
 * bind, and its removal or a disconnect sets the reference back to null.
 */
package com.zenlelix.rocket.install

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.va.ITapVa

object TapBoxManager {

    /**
     * Null whenever no connection is live. It is set by the connection callbacks and cleared on
     * package removal.
     */
    private var service: ITapVa? = null

    private val appInstallReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val dataStr = intent?.data ?: return

            // Package broadcasts carry a URI like "package:io.busniess.va". Splitting on ':' gives
            // ["package", "io.busniess.va"], and index 1 is the package name. A URI without ':'
            // ends the handler here.
            val packageName = dataStr.toString().split(":").takeIf {
                it.size > 1
            }?.get(1) ?: return

            if (packageName != "io.busniess.va") {
                return
            }

            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> bindService()
                Intent.ACTION_PACKAGE_REMOVED -> service = null
            }
        }
    }

    private val serviceConnection = BoxServiceConnection()

    private class BoxServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder : IBinder) {
            service = ITapVa.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

    }

    private fun bindService() {
        // Skips binding while a connection is already live.
        if (service != null) {
            return
        }
        val intent = Intent()
        intent.component = ComponentName("io.busniess.va", "com.zenlelix.rocket.service.TapRocketVAService")
        intent.action = "com.zenlelix.rocket.va"
        try {
            // BIND_AUTO_CREATE starts the remote service if needed. The boolean result is ignored,
            // and thrown exceptions such as a SecurityException are only printed.
            BaseApplication.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerInstallReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        BaseApplication.instance.registerReceiver(appInstallReceiver, filter)
    }

    fun start() {
        registerInstallReceiver()
        if (SystemUtils.isPackageInstalled(BaseApplication.instance, "io.busniess.va")) {
            bindService()
        }
    }
}
