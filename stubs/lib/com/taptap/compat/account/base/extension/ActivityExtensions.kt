// Stand-in for the TapTap account SDK's activity set-up (a sign-in service, not rebuilt here): its
// activities are created through the translucent-theme guard and drawn behind the system bars.
package com.taptap.compat.account.base.extension

import android.app.Activity
import java.util.WeakHashMap

object ActivityExtensions {
    private val entered = WeakHashMap<Activity, Boolean>()

    fun setEnterComplete(activity: Activity, complete: Boolean) {
        entered[activity] = complete
    }

    fun runOnEnter(activity: Activity, onCreate: () -> Unit) {
        activity.fixAndroidOTranslucentThrowException(onCreate)
    }

    fun initialize(activity: Activity) {
        activity.initFullSystemBar()
        activity.setStatusBarLightModeAuto()
    }
}
