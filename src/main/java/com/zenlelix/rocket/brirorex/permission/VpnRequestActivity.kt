/*
 * Gets the user's VPN permission and then starts a boost for one game. openVpnRequest packs the
 * game id, package name and tap-box flag into the intent, and onCreate reads them back. If the
 * screen is locked, the request waits for ACTION_USER_PRESENT. request routes every outcome
 * through onActivityResult, which either starts the boost or reports a VPN permission error, and
 * then finishes the activity.
 */
package com.zenlelix.rocket.brirorex.permission

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.repository.BoosterStatusReportManager

class VpnRequestActivity : Activity() {

    companion object {
        private const val TAG = "VpnRequestActivity"
        private const val GAME_ID = "gameId"
        private const val GAME_PACKAGE_NAME = "gamePackageName"
        private const val GAME_IS_TAP_BOX = "isTapBox"
        private const val REQUEST_CONNECT = 1

        /**
         * Any exception while building or starting the intent is swallowed, so a failed launch
         * gives the caller no signal.
         */
        fun openVpnRequest(
            context: Activity,
            gameId: Long,
            packageName: String,
            isTapBox: Boolean,
        ) {
            try {
                val intent = Intent(context, VpnRequestActivity::class.java)
                intent.putExtra(GAME_ID, gameId)
                intent.putExtra(GAME_PACKAGE_NAME, packageName)
                intent.putExtra(GAME_IS_TAP_BOX, isTapBox)
                context.startActivity(intent)
            } catch (e: Exception) {
            }

        }
    }

    private var gameId: Long = 0
    private var gamePackageName: String = ""
    private var isTapBox: Boolean = false
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val targetSdkVersion = applicationInfo.targetSdkVersion
        // On API 26 only, a targetSdkVersion above O is lowered to O for the duration of
        // super.onCreate and restored right after.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && applicationInfo.targetSdkVersion > Build.VERSION_CODES.O) {
            applicationInfo.targetSdkVersion = Build.VERSION_CODES.O
        }
        super.onCreate(savedInstanceState)
        applicationInfo.targetSdkVersion = targetSdkVersion
        // Missing extras fall back to 0, an empty package name and false; that combination leads
        // to the boosterById path.
        gameId = intent.getLongExtra(GAME_ID, 0)
        gamePackageName = intent.getStringExtra(GAME_PACKAGE_NAME) ?: ""
        isTapBox = intent.getBooleanExtra(GAME_IS_TAP_BOX, false)
        val keyguardManager = ContextCompat.getSystemService(this, KeyguardManager::class.java)
        // While the keyguard is locked, the permission request is deferred until the user unlocks;
        // the receiver is kept so onDestroy can unregister it.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    request()
                }
            }
            registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_PRESENT))
        } else {
            request()
        }
    }

    private fun request() {
        try {
            //请求用户开启VPN权限
            val intent = VpnService.prepare(this@VpnRequestActivity)
            // A null intent from VpnService.prepare means permission is already granted, so
            // RESULT_OK is delivered directly with no dialog; any exception is treated as a
            // cancel.
            if (intent == null) {
                onActivityResult(REQUEST_CONNECT, Activity.RESULT_OK, null)
            } else {
                startActivityForResult(intent, REQUEST_CONNECT)
            }
        } catch (e: Exception) {
            onActivityResult(REQUEST_CONNECT, Activity.RESULT_CANCELED, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val gameId = gameId
        when (requestCode) {
            REQUEST_CONNECT -> {
                // The package name takes priority over the tap-box flag, so package "x" with
                // isTapBox true still boosts by package.
                if (resultCode == Activity.RESULT_OK) {
                    //开启VPN
                    if (gamePackageName.isNotEmpty()) {
                        BriroRex.boosterByPackage(this, gamePackageName)
                    } else if (isTapBox) {
                        BriroRex.tapBoxBoosterById(this, gameId)
                    } else {
                        BriroRex.boosterById(this, gameId)
                    }
                } else {
                    BoosterStatusReportManager.failed(gameId, BoosterError.VPNPermissionError)
                    // Entries whose get() returns null are skipped.
                    BriroRex.boosterListener?.forEach {
                        it.get()
                            ?.onBoostError(gameId, gamePackageName, false, BoosterError.VPNPermissionError)
                    }
                }
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null when the screen was unlocked in onCreate, since the receiver is only registered in
        // the locked case.
        receiver?.let {
            unregisterReceiver(receiver)
        }
    }
}
