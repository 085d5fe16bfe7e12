/*
 * Converts a flow of nullable game-list responses into a flow of game lists; each collect routes
 * values through a new GameListCollector, which also updates repository state.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取游戏列表
 */
class GameListFlow(
    private val upstream: Flow<ResponseGames?>
): Flow<List<BoosterGameBean>> {

    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        upstream.collect(GameListCollector(collector, this))
    }
}
