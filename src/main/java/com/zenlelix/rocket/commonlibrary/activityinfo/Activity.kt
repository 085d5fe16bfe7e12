/*
 * Extensions for launching activities with a screen-analytics trail, working around a
 * translucent-activity crash on API 26, and finding the top activity. startActivityWithPath asks
 * getScreenUrl2 for the current screen's URL and stores it in the outgoing intent, together with
 * the URL this activity was itself opened from. The launched activity then reads that value back
 * through getPreScreenUrl, so each hop carries the current and the previous screen.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.log.AnalyticsPath
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider

/**
 * On API 26, runs [catch] with the target SDK version temporarily capped at 26,
 * then restores the original value.
 */
inline fun Activity.fixAndroidOTranslucentThrowException(`catch`: () -> Unit) {
    // The original value is saved first and written back after the block, whether or not it was
    // lowered; it is lowered only on an API 26 device whose target is above 26.
    val version = applicationInfo.targetSdkVersion
    if (Build.VERSION.SDK_INT == 26 && applicationInfo.targetSdkVersion > 26) {
        applicationInfo.targetSdkVersion = 26
    }
    `catch`()
    applicationInfo.targetSdkVersion = version
}

@SuppressLint("RestrictedApi")
fun Activity.getScreenUrl2(): String? {
    if (this is FragmentActivity) {
        // Takes the first visible, added top-level fragment that provides a screen URL; the
        // activity's own URL is used only when no such fragment exists.
        val fragment =
            this.supportFragmentManager.fragments.find { it != null && it.isAdded && it.isMenuVisible && it.isVisible && it is ScreenUrlProvider }
        if (fragment != null) {
            val childFragment = fragment.childFragmentManager.fragments.find { it != null && it.isAdded && it.isMenuVisible && it.isVisible }
            // A child fragment's URL takes priority over its parent's. If the child is not a
            // provider, the parent's URL is returned, even if it is null.
            if (childFragment != null && childFragment is ScreenUrlProvider) {
                return childFragment.getScreenUrl()
            } else if (fragment is ScreenUrlProvider) {
                return fragment.getScreenUrl()
            }
        }
    }
    return (this as? ScreenUrlProvider)?.getScreenUrl()
}

fun Activity.startActivityWithPath(intent: Intent, bundle: Bundle? = null) {
    attachAnalyticsPath(intent)
    startActivity(intent, bundle)
}

fun Activity.getPreScreenUrl(): String? =
    intent?.getParcelableExtra<AnalyticsPath>("tap_booster_activity_analytics_path_key")?.screenUrl

@SuppressLint("RestrictedApi")
private fun Activity.attachAnalyticsPath(intent: Intent) {
    // With no current URL, the intent is left without the analytics extra.
    getScreenUrl2()?.let {
        intent.putExtra("tap_booster_activity_analytics_path_key", AnalyticsPath(it, getPreScreenUrl()))
    }
}


fun getTopActivity():Activity?{
    // Returns the first activity in the list order that is alive, is a CommonBaseActivity and is
    // not edge-to-edge; a null list or no match gives null.
    ActivityUtils.getActivityList()?.forEach { activity ->
        if(ActivityUtils.isActivityAlive(activity) && activity is CommonBaseActivity && !activity.isEdgeToEdge()){
            return activity
        }
    }
    return null
}
