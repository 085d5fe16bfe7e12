/*
 * Handles each game-list response in turn: it stores the version, saves a non-empty list to the
 * local data source or else falls back to the cached list, marks the repository as updated, and
 * then emits the chosen list.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取游戏列表
 */
class GameListCollector(
    private val collector: FlowCollector<List<BoosterGameBean>>,
    private val outer: GameListFlow
): FlowCollector<ResponseGames?> {

    override suspend fun emit(value: ResponseGames?) {
        val games = value
        // 更新 gameListVersion
        BoosterRepository.localDataSource.setGameListVersion(games?.version)
        val gameList = games?.games ?: emptyList()
        // For example, a response with three games saves and emits those three, while a null
        // response or an empty list emits cacheGameList and does not reach the callback that
        // clears updating.
        val list = when {
            gameList.isNotEmpty() -> {
                BoosterRepository.localDataSource.updateGameList(gameList) {
                    // 游戏列表更新完成
                    BoosterRepository.updating = false
                }
                gameList
            }
            else -> {
                BoosterRepository.localDataSource.cacheGameList
            }
        }

        // This flag is set for every response, whichever branch ran.
        BoosterRepository.gameListUpdate = true

        collector.emit(list)
    }
}
