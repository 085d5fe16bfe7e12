// Stand-in for the TapTap account SDK's window helpers (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.util

import android.app.Activity
import android.view.View

object WindowHelper {
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    fun setNavigationBarColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = color
    }

    fun setFullScreenLayout(activity: Activity) {
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}

object StatusBarHelper {
    /** Dark status bar icons on a light page; light icons when night is true. */
    fun setLightMode(window: android.view.Window, night: Boolean) {
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (night) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        else flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
