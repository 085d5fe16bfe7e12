/*
 * Extension functions that send a page view to Analytics.Tracker for an Activity or a Fragment.
 * They take the current and previous screen URLs from the activity-info helpers or from
 * ScreenUrlProvider.
 */
package com.brirorex.analytics.tracking.pageview

import android.app.Activity
import androidx.fragment.app.Fragment
import com.brirorex.analytics.tracking.Analytics
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider

fun Activity.sendPageView() {
    if (this is ScreenUrlProvider) {
        Analytics.Tracker.trackPageView(getScreenUrl(), getPreScreenUrl())
    }
}

fun Fragment.sendPageView() {
    try {
        // A fragment that is attached and has child fragments reports its activity's URL through
        // getScreenUrl2, then returns. Otherwise, or when this check throws, it falls through to
        // its own ScreenUrlProvider URL. Nothing is sent if the fragment is not a provider.
        if (host != null && childFragmentManager.fragments.size > 0) {
            activity?.let {
                // check fragment active
                Analytics.Tracker.trackPageView(it.getScreenUrl2(), it.getPreScreenUrl())
                return@sendPageView
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    if (this is ScreenUrlProvider) {
        Analytics.Tracker.trackPageView(getScreenUrl(), activity?.getPreScreenUrl())
    }
}
