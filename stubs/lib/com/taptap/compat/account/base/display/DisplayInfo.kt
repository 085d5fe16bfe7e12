// Stand-in for the TapTap account SDK's device description (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.display

import android.content.Context
import android.os.Build

object DisplayInfo {
    @JvmStatic
    fun screenResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    @JvmStatic
    fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
