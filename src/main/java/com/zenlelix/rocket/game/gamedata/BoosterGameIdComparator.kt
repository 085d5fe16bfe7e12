/*
 * Orders values by taptapID ascending, casting each to BoosterGameBean, so any other element type
 * throws ClassCastException.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean

// 加速器游戏排序器
internal class BoosterGameIdComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        o1 as BoosterGameBean
        o2 as BoosterGameBean
        return compareValues(o1.taptapID, o2.taptapID)
    }
}
