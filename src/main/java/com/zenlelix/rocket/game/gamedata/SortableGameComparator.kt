/*
 * Orders values by TapTapGameBean id ascending; any element that is not a TapTapGameBean throws
 * ClassCastException.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.game.info.dao.TapTapGameBean

// 可排序的游戏排序器
internal class SortableGameComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        o1 as TapTapGameBean
        o2 as TapTapGameBean
        return compareValues(o1.id, o2.id)
    }
}
