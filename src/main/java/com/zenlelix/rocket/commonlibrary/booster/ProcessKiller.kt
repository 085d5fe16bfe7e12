package com.zenlelix.rocket.commonlibrary.booster

import android.app.ActivityManager
import android.content.Context

object ProcessKiller {
    private val preMarshmallow: Boolean = (com.blankj.utilcode.util.i_2.d() <= 23)

    fun isPreMarshmallow(): Boolean = preMarshmallow

    fun killBackgroundApps(context: Context, packagesToExclude: List<String>) {
        val mActivityManager: ActivityManager? =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        j.h.a.a.a.a()?.forEach {
            val processName = it.d()
            // Kills only entries where c is true and whose name is not excluded; a null activity
            // manager kills nothing.
            if (it.c && processName !in packagesToExclude) {
                mActivityManager?.killBackgroundProcesses(processName)
            }
        }
    }
}
