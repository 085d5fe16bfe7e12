/*
 * Holds one probe's send time and its receive time; receivedTime is mutable and defaults to 0, so
 * it can be filled in after the send.
 */
package com.zenlelix.rocket.moudle.boost.data.record

data class DelayRecord(
    val sentTime: Long,
    var receivedTime: Long = 0
)
