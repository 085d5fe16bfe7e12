/*
 * Tagged logging, with each call gated by the level in BriroRex.config as read at call time.
 */
package com.zenlelix.rocket.brirorex.utils

import android.util.Log

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel

object BoosterLogger {

    private const val TAG = "BriroRex"

    /**
     * Logs at info priority whenever the level is not None, including when config is null.
     */
    fun d(log: String) {
        val config = BriroRex.config
        if (config?.logLevel != BoosterLogLevel.None) {
            Log.i(TAG, log)
        }
    }


    /**
     * A null config counts as None; the exception trace is printed with printStackTrace, not
     * through Log.
     */
    fun e(log: String, e: Exception? = null) {
        if ((BriroRex.config?.logLevel ?: BoosterLogLevel.None).level <= BoosterLogLevel.Warn.level) {
            Log.e(TAG, log)
            e?.printStackTrace()
        }
    }

    fun i(log: String) {
        if ((BriroRex.config?.logLevel ?: BoosterLogLevel.None).level <= BoosterLogLevel.Info.level) {
            Log.i(TAG, log)
        }
    }

}
