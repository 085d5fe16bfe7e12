/*
 * Groups the DelayRecord samples for one address in a copy-on-write list, so any iteration reads a
 * fixed snapshot.
 */
package com.zenlelix.rocket.moudle.boost.data.record

import java.util.concurrent.CopyOnWriteArrayList

data class AddressRecord(
    val delayRecord: CopyOnWriteArrayList<DelayRecord> = CopyOnWriteArrayList()
)
