/*
 * Sends client messages to the debug logger and to one weakly held listener, unless the level is
 * None.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import androidx.annotation.Keep
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import java.lang.ref.WeakReference

@Keep
object RocketClientLog {

    const val TAG = "RocketClientLog"

    /**
     * Held weakly, so a collected listener is skipped silently.
     */
    private var logListener: WeakReference<LogListener>? = null

    fun addLog(message: String? = null) {
        if (BriroRex.config?.logLevel != BoosterLogLevel.None) {
            BoosterLogger.d("$TAG $message \n")
            logListener?.get()?.logUpdate("$message \n")
        }
    }

    /**
     * Ignored while the level is None.
     */
    fun setLogListener(listener: LogListener) {
        if (BriroRex.config?.logLevel != BoosterLogLevel.None) {
            logListener = WeakReference(listener)
        }
    }
}
