/*
 * Two shared cubic-Bezier curves: easeIn starts slowly, and easeOut ends slowly.
 */
package com.zenlelix.rocket.commonlibrary.booster.interpolator

import android.view.animation.PathInterpolator

object BezierInterpolators {
    val easeIn = PathInterpolator(0.42f, 0f, 1f, 1f)
    val easeOut = PathInterpolator(0f, 0f, 0.58f, 1f)
}
