/*
 * Turns a byte count into a string with two decimals and a unit from B up to TB. It divides by
 * 1024 until the value drops below 1024, and adds only the last remainder as a fraction.
 */
package com.zenlelix.rocket.commonlibrary.booster

import kotlin.math.floor

object FileSizeFormatter {
    fun formatFileSize(
        fileSizeParam : Long
    ) = run {
        var prettyFileSize = fileSizeParam
        var unit = 0
        var remainder = 0
        while (prettyFileSize >= 1024) {
            remainder = (prettyFileSize % 1024).toInt()
            // Example: 1536 gives remainder 512 and prettyFileSize 1, with unit 1, so the output
            // is "1.50 KB".
            prettyFileSize = floor(prettyFileSize / 1024.0).toLong()
            unit++
        }

        val unitList = listOf(
            "B",
            "KB",
            "MB",
            "GB",
            "TB"
        )
        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        String.format("%.2f %s", prettyFileSize.toDouble() + remainder / 1024.0f, unitList.getOrNull(unit) ?: "TB")
    }
}
