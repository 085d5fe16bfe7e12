/*
 * View visibility helpers with 300 ms alpha fades and touch blocking.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.view.View

fun View.setAlphaZero() {
    this.alpha = 0f
}

fun View.setAlphaOne() {
    this.alpha = 1f
}

fun View.fadeIn() {
    if (alpha == 1F && visibility == View.VISIBLE) {
        return
    }
    // A visible but partly transparent view fades from its current alpha to 1.
    if (alpha != 1F && visibility == View.VISIBLE) {
        this.animate().setDuration(300).alpha(1F)
    }
    if (visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
        // A hidden view is made visible at alpha 0 first, so it fades in rather than popping in.
        this.alpha = 0F
        this.animate().setDuration(300).alpha(1F)
    }
}

fun View.fadeOut() {
    // Only visible, non-transparent views fade out. The view stays VISIBLE at alpha 0, so it still
    // takes up layout space.
    if (alpha == 0F || visibility != View.VISIBLE) {
        return
    }
    this.visibility = View.VISIBLE
    this.animate().setDuration(300).alpha(0F)
}

fun View.forbidMove() {
    this.setOnTouchListener(TouchBlocker)
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
    // Alpha is reset to 1 so that a view left faded out appears again.
    this.alpha = 1f
}
