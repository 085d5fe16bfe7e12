/*
 * Formats counts into short strings. Chinese-language contexts get the wan unit with one decimal
 * digit, and others get " k". selectFormat returns a Triple of whole part, optional decimal digit
 * and optional unit, which formatCount joins together.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.content.Context
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import java.text.DecimalFormat

fun formatNumber(count: Long): String {
    // Uses the default locale's grouping separator, for example 1234567 becomes "1,234,567".
    return DecimalFormat().apply {
        applyPattern("#,###")
    }.format(count.toDouble())
}

fun formatCount(count: Long, context: Context?): String {
    return selectFormat(count, context).run {
        "${formatNumber(this.first)}${this.second?.let { ".$it" } ?: ""}${this.third ?: ""}"
    }
}

private fun formatWan(count: Long, context: Context): Triple<Long, Long?, String?> {
    return if (count > 9999) {
        // For example, 12345 gives Triple(1, 2, wan), which is shown as "1.2" plus the wan unit.
        // The decimal digit is truncated, not rounded.
        Triple(count / 10000, (count / 1000 % 10), context.getString(R.string.unitWan))
    } else {
        Triple(count, null, null)
    }
}

private fun selectFormat(count: Long, context: Context?): Triple<Long, Long?, String?> {
    // A null context cannot be checked for language, so it falls back to the " k" format.
    return if (context == null) {
        formatK(count)
    } else {
        if (SystemUtils.isChineseLanguage(context)) {
            formatWan(count, context)
        } else {
            formatK(count)
        }
    }
}

private fun formatK(count: Long): Triple<Long, Long?, String?> {
    return if (count > 999) {
        // For example, 12345 gives "12.3 k" and 1999 gives "1.9 k". Counts of 999 or less,
        // including negative ones, are shown whole.
        Triple(count / 1000, (count / 100 % 10), " k")
    } else {
        Triple(count, null, null)
    }
}

fun formatInt(count: Int, context: Context?): String {
    return formatCount(
        count.toLong(),
        context
    )
}
