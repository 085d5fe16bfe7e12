/*
 * Wraps a flow of game responses so that each response refreshes local storage before anything is
 * emitted. Every item first records its version. A non-empty list is persisted and emitted. An
 * empty or null response instead emits the locally cached list. In both cases gameListUpdate is
 * set before emitting.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class GameListMappedFlow(private val source: Flow<ResponseGames?>) : Flow<List<BoosterGameBean>> {
    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        source.collect { games ->
            BoosterRepository.localDataSource.setGameListVersion(games?.version)
            val gameList = games?.games ?: emptyList()
            if (gameList.isNotEmpty()) {
                BoosterRepository.localDataSource.updateGameList(gameList) {
                    // Clears the flag that markUpdating sets, once the local update calls back.
                    BoosterRepository.updating = false
                }
                gameList
            } else {
                BoosterRepository.localDataSource.cacheGameList
            }.also {
                BoosterRepository.gameListUpdate = true
                collector.emit(it)
            }
        }
    }
}
