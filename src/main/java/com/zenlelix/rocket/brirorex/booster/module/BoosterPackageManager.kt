/*
 * Turns package install and removal broadcasts into two callbacks for a service. The receiver
 * registers itself on construction, so unRegisterReceiver must be called to release it. Every
 * added package triggers installCallBack directly in onReceive. A removal triggers
 * interruptCallBack on the main thread only when the removed package equals the game package
 * reported by a BoosterService and the removal is not part of an update.
 */
package com.zenlelix.rocket.brirorex.booster.module

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.zenlelix.rocket.brirorex.service.BoosterService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BoosterPackageManager(private val service: Service) : BroadcastReceiver() {

    var installCallBack: (() -> Unit)? = null
    var interruptCallBack: (() -> Unit)? = null


    init {
        registerReceiver()
    }

    private fun registerReceiver() {
        service.registerReceiver(
            this,
            IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addDataScheme("package")
            }
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_PACKAGE_REMOVED -> {
                if (intent?.getBooleanExtra(Intent.EXTRA_REPLACING, false) == true) {
                    return  //跳过app更新引起的移除
                }

                // The data URI has the form "package:com.example.app", so splitting on ':' leaves
                // the name at index 1; without a colon the name is null.
                val uriName = intent?.data?.toString()
                val split = uriName?.split(":")
                val packageName = if (split != null && split.size > 1) {
                    split[1]
                } else null

                // Removals are ignored below API 21, for services that are not a BoosterService,
                // and when no game package is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val pkg =
                        if (service is BoosterService) {
                            service.getBoosterGamePkg()
                        } else {
                            null
                        }

                    if (pkg != null && pkg.isNotEmpty()) {
                        if (pkg == packageName) {
                            //应用卸载
                            GlobalScope.launch(Dispatchers.Main) {
                                interruptCallBack?.invoke()
                            }
                        }
                    }
                }

            }
            // No EXTRA_REPLACING check or package match is made here, so any added package,
            // including an update, reaches the callback.
            Intent.ACTION_PACKAGE_ADDED -> {
                installCallBack?.invoke()
            }
        }
    }

    /**
     * A failing unregister, such as a second call, is only logged.
     */
    fun unRegisterReceiver() {
        try {
            service.unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
