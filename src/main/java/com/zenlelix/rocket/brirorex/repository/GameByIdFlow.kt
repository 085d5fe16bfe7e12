/*
 * Narrows a flow of game lists to a flow of one nullable game; each collect wraps the downstream
 * collector in a GameByIdCollector that reads id from this flow.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据 id 查找游戏
 */
class GameByIdFlow(
    private val upstream: Flow<List<BoosterGameBean>>,
    val id: Long
): Flow<BoosterGameBean?> {

    override suspend fun collect(collector: FlowCollector<BoosterGameBean?>) {
        upstream.collect(GameByIdCollector(collector, this))
    }
}
