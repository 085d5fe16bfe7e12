/*
 * Underlines a TextView's text, replacing the text only when one is given.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.graphics.Paint
import android.widget.TextView

fun TextView.setUnderlineText(text: String? = null) {
    // Assignment replaces every existing paint flag.
    paint.flags = Paint.UNDERLINE_TEXT_FLAG
    paint.isAntiAlias = true
    text?.let {
        this.text = it
    }
}
