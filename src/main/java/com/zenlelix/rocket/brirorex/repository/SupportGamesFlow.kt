/*
 * Filters each emitted game list down to games whose channelPackages include at least one of the
 * given packages, keeping source order.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class SupportGamesFlow(private val source: Flow<List<BoosterGameBean>>, private val packages: List<String>) : Flow<List<BoosterGameBean>> {
    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        source.collect { games ->
            val collectList = ArrayList<BoosterGameBean>()
            games.forEach { game ->
                game.channelPackages.find { packages.contains(it) }?.also {
                    // Skips a game already collected, judged by equals, so a repeated bean appears
                    // only once.
                    if (!collectList.contains(game)) {
                        collectList.add(game)
                    }
                }
            }
            collector.emit(collectList)
        }
    }
}
