/*
 * Adapts a GameNewAddedBean flow into a flow of its gameID lists via LatestAddedMappingCollector;
 * null beans come through as null.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameNewAddedBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LatestAddedFlow(val source: Flow<GameNewAddedBean?>) : Flow<List<Long>?> {

    override suspend fun collect(collector: FlowCollector<List<Long>?>) {
        source.collect(LatestAddedMappingCollector(collector))
    }
}
