/*
 * Runs an unbound Android service whose main-thread coroutine asks BriroRex.connection to check
 * the booster process every three seconds. onCreate raises the shared isRunning flag and starts
 * the loop. onDestroy lowers the flag and cancels the scope, which ends the loop at its next
 * delay.
 */
package com.zenlelix.rocket.brirorex.job

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.BriroRex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BoosterAliveService: Service(), CoroutineScope by MainScope() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        checkBoosterProcess()
    }

    private fun checkBoosterProcess() {
        launch(Dispatchers.Main) {
            // Both checks are needed: the loop stops when the flag is cleared or when the scope is
            // cancelled.
            while (isRunning && isActive) {
                // The first check runs only after one full PERIOD_CHECK, so 3000 ms after
                // creation.
                delay(PERIOD_CHECK)
                BriroRex.connection.checkBoosterProcess()
            }
        }
    }

    override fun onDestroy() {
        isRunning = false
        cancel()
        super.onDestroy()
    }

    companion object {
        private const val PERIOD_CHECK = 3000L
        /**
         * Only this class can write the flag; BoosterAliveJobManager reads it before it calls
         * startService.
         */
        var isRunning = false
            private set
    }
}
