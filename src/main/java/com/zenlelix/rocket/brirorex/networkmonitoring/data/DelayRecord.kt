/*
 * Pairs a send time with a receive time that stays 0 until it is set.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.data

data class DelayRecord(
    val sentTime: Long,
    var receivedTime: Long = 0
)
