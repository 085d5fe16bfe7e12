/*
 * Adapts a TopWord flow into single TopWordItem values: each upstream value passes through
 * TopWordMappingCollector, which picks one entry at random.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.user.TopWord
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TopWordItemFlow(val source: Flow<TopWord?>) : Flow<TopWordItem?> {

    override suspend fun collect(collector: FlowCollector<TopWordItem?>) {
        source.collect(TopWordMappingCollector(collector))
    }
}
