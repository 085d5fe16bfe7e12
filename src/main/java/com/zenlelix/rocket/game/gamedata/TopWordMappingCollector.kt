/*
 * Emits one randomly chosen TopWordItem per upstream TopWord, or null when the bean or its
 * topWords is null.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.user.TopWord
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem
import kotlinx.coroutines.flow.FlowCollector

internal class TopWordMappingCollector(val collector: FlowCollector<TopWordItem?>) : FlowCollector<TopWord?> {
    override suspend fun emit(value: TopWord?) {
        collector.emit(value?.topWords?.random())
    }
}
