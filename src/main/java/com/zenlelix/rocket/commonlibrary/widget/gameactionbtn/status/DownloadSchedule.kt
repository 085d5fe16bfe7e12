/*
 * Loading progress: the bar fill is current divided by total.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status

data class DownloadSchedule(
    var current: Long = 0,
    var total: Long = 0,
    var speed: Long = 0,
)
