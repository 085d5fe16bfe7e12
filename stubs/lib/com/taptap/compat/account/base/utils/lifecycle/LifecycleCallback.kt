// Stand-in for the TapTap account SDK's activity lifecycle hook (a sign-in service, not rebuilt
// here): the SDK's activities report their lifecycle to the one that the app sets in AccountConfig.
package com.taptap.compat.account.base.utils.lifecycle

import android.app.Activity
import android.content.res.Configuration

open class LifecycleCallback {
    open fun onCreate(activity: Activity) {}
    open fun onStart(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onStop(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}
    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
}
