/*
 * Activity helpers for window chrome. They locate the root content frame, read the status bar
 * height from system resources, and set the system UI flags and status bar colour.
 */
package com.zenlelix.rocket.base.util

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt

/**
 * Casts the android.R.id.content view, and throws ClassCastException if it is not a FrameLayout.
 */
val Activity.mContentView: FrameLayout
    get() = (findViewById<View>(android.R.id.content)) as FrameLayout


val Activity.mStatusBarHeight: Int
    get() {
        // If the dimension is not found, getIdentifier returns 0, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        return Resources.getSystem().getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android")
        )
    }


fun Activity.uiMode1Normal() {
    // LOW_PROFILE | LAYOUT_STABLE | LAYOUT_FULLSCREEN | IMMERSIVE_STICKY
    mUiSystem(5377)
    // keep the content below the status bar
    mContentView.setPadding(0, mStatusBarHeight, 0, 0)
}


fun Activity.mUiSystem(flag: Int) {
    window.decorView.systemUiVisibility = flag
}

fun Activity.setStatusColor(@ColorInt color: Int) {
    window.statusBarColor = color
}
