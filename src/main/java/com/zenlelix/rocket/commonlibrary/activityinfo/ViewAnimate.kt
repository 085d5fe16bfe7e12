/*
 * Creates a view size animator, plus linear interpolation between integers.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.view.View

fun View.paramsAnimate() = ViewSizeAnimator(this)

fun lerpInt(
    fraction: Float, start: Int, end: Int
) = if (start == end) start else {
    (start + (end - start) * fraction).toInt()
}
