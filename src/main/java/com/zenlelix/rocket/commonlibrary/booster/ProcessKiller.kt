package com.zenlelix.rocket.commonlibrary.booster

import android.app.ActivityManager
import android.content.Context
import com.blankj.utilcode.util.DeviceUtils
import com.jaredrummler.android.processes.AndroidProcesses

object ProcessKiller {
    private val preMarshmallow: Boolean = (DeviceUtils.getSDKVersionCode() <= 23)

    fun isPreMarshmallow(): Boolean = preMarshmallow

    fun killBackgroundApps(context: Context, packagesToExclude: List<String>) {
        val mActivityManager: ActivityManager? =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        AndroidProcesses.getRunningAppProcesses()?.forEach {
            val processName = it.packageName
            // Kills only entries where foreground is true and whose name is not excluded; a null activity
            // manager kills nothing.
            if (it.foreground && processName !in packagesToExclude) {
                mActivityManager?.killBackgroundProcesses(processName)
            }
        }
    }
}
