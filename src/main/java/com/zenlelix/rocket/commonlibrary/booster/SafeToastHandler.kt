package com.zenlelix.rocket.commonlibrary.booster

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Forwards messages to the wrapped handler and swallows any exception it throws.
 */
class SafeToastHandler(private val delegate: Handler?, safeLooper: Looper) : Handler(safeLooper) {
    /**
     * Runs on safeLooper, not the delegate's looper; only Exception is caught, so Errors still
     * propagate.
     */
    override fun handleMessage(msg: Message) {
        try {
            delegate?.handleMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
