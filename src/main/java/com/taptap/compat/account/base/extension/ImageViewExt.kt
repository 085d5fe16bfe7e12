/*
 * Tints an ImageView with one color using SRC_IN, or clears the tint.
 */
package com.taptap.compat.account.base.extension

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import androidx.annotation.ColorInt

fun ImageView.resetImageColor(@ColorInt sourceColor: Int) {
    // A color of 0 removes the filter rather than tinting with it.
    colorFilter = if (sourceColor == 0) {
        null
    } else {
        PorterDuffColorFilter(sourceColor, PorterDuff.Mode.SRC_IN)
    }
}
