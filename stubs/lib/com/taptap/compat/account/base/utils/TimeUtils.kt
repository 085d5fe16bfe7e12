// Stand-in for the TapTap account SDK's clock (a sign-in service, not rebuilt here): now, in
// milliseconds; this stand-in keeps no server time offset.
package com.taptap.compat.account.base.utils

object TimeUtils {
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()
}
