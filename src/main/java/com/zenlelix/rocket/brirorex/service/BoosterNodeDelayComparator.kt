/*
 * Orders booster nodes by ascending delay; every element must be a BoosterNodeBean or the cast
 * throws.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

internal class BoosterNodeDelayComparator<T> : Comparator<T> {

    override fun compare(oa: T, ob: T): Int {
        return compareValues((oa as BoosterNodeBean).delay, (ob as BoosterNodeBean).delay)
    }
}
