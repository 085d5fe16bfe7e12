/*
 * Eases in and out along half a cosine wave: 0 maps to 0, 0.5 to 0.5 and 1 to 1.
 */
package com.zenlelix.rocket.commonlibrary.booster.interpolator

import android.animation.TimeInterpolator
import kotlin.math.cos

class CosineInterpolator: TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return (0.5f * (1 - cos(input * Math.PI))).toFloat()
    }
}
