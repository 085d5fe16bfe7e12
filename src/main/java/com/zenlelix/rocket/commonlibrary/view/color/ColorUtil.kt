/*
 * Builds ARGB colors from hex strings. replaceAlpha rebuilds an opaque color as "#" + alpha +
 * RRGGBB and parses it with parseArgb, which adds a missing "#" before Color.parseColor.
 */
package com.zenlelix.rocket.commonlibrary.view.color

import android.graphics.Color

/**
 * 保持原色(必须不透明)，替换透明度
 */
fun Int.replaceAlpha(alpha: String): Int{
    var result = this
    if (Color.alpha(this) == 255) {
        val red = Integer.toHexString(Color.red(this))
        val green = Integer.toHexString(Color.green(this))
        val blue = Integer.toHexString(Color.blue(this))
        // Each channel is padded to two digits, so 0xFF0A0B0C with "cc" gives "#cc0a0b0c".
        val colorStr = "#$alpha${if (red.length == 1) "0$red" else red}${if (green.length == 1) "0$green" else green}${if (blue.length == 1) "0$blue" else blue}"
        try {
            result = parseArgb(colorStr)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            result = 0xFC888888.toInt()
        }
    }
    return result
}

@Throws(IllegalArgumentException::class)
fun parseArgb(argb: String): Int {
    val argb = if (argb.startsWith("#")) argb else "#${argb}"
    return Color.parseColor(argb)
}
