// Stand-in for the TapTap account SDK's double-tap guard (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.utils

import android.os.SystemClock

object ClickGuard {
    private var last = 0L

    /** True for a tap within 500 ms of the last one that passed. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < 500) return true
        last = now
        return false
    }
}
