/*
 * Turns app foreground and background events into the two optional callbacks. The background
 * callback is delayed five seconds on the main thread, and coming back to the foreground within
 * that time cancels it, so only the foreground callback runs.
 */
package com.zenlelix.rocket.commonlibrary.livedata

import android.app.Activity
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppStatusListener(val onBackgroundAction: (() -> Unit)? = null, val onForegroundAction: (() -> Unit)? = null) : Utils.OnAppStatusChangedListener {

    /**
     * Holds the pending delayed background callback so it can be cancelled.
     */
    private var backgroundJob: Job? = null

    override fun onForeground(activity: Activity) {
        backgroundJob?.cancel()
        onForegroundAction?.invoke()
    }

    override fun onBackground(activity: Activity) {
        // Cancels any earlier pending timer first, so at most one delayed background callback is
        // waiting at a time.
        backgroundJob?.cancel()
        backgroundJob = GlobalScope.launch(Dispatchers.Main) {
            // 1000 * 5 is a 5000 ms delay.
            delay(1000 * 5)
            onBackgroundAction?.invoke()
        }
    }
}
