/*
 * Records each response's version, persists its games to local storage and emits them. Unlike
 * GameListMappedFlow, an empty or null response still triggers the update and emits an empty list.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class UpdatedGameListFlow(private val source: Flow<ResponseGames?>) : Flow<List<BoosterGameBean>> {
    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        source.collect { games ->
            BoosterRepository.localDataSource.setGameListVersion(games?.version)
            val gameList = games?.games ?: emptyList()
            BoosterRepository.localDataSource.updateGameList(gameList) {
                // Clears the updating flag when the local update reports back through this
                // callback.
                BoosterRepository.updating = false
            }
            collector.emit(gameList)
        }
    }
}
