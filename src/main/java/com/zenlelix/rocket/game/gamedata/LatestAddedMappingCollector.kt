/*
 * Forwards each bean's gameID list downstream; a null bean emits null rather than being skipped.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameNewAddedBean
import kotlinx.coroutines.flow.FlowCollector

internal class LatestAddedMappingCollector(val collector: FlowCollector<List<Long>?>) : FlowCollector<GameNewAddedBean?> {
    override suspend fun emit(value: GameNewAddedBean?) {
        collector.emit(value?.gameID)
    }
}
