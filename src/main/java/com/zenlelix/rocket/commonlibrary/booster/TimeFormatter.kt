/*
 * Formats a millisecond duration as hours:minutes:seconds; e.g. 3,725,000 ms gives "01:02:05", and
 * hours beyond 99 print in full.
 */
package com.zenlelix.rocket.commonlibrary.booster

object TimeFormatter {

    fun formatDuration(millis: Long) : String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        return "${padTwoDigits(minutes / 60)}:${padTwoDigits(minutes % 60)}:${padTwoDigits(seconds % 60)}"
    }

    private fun padTwoDigits(value: Long) = "%02d".format(value)

}
