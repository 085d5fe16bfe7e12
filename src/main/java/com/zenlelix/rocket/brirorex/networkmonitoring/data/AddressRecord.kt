/*
 * Keeps the delay records for one address and averages their round-trip times, with negative
 * differences counted as zero.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.data

import java.util.concurrent.CopyOnWriteArrayList

data class AddressRecord(
    val delayRecord: CopyOnWriteArrayList<DelayRecord> = CopyOnWriteArrayList()
) {
    fun calculateDelay() {
        delayRecord.map {
            val delay = it.receivedTime - it.sentTime
            if (delay > 0) delay else 0L
        }.average()
    }

    /**
     * For example, records (100, 130) and (200, 190) give delays 30 and 0, so the average is 15.0;
     * an empty list gives NaN.
     */
    fun getAvgDelay(): Double = delayRecord.map {
        val delay = it.receivedTime - it.sentTime
        if (delay > 0) delay else 0L
    }.average()
}
