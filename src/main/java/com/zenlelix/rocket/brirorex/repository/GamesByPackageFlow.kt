/*
 * Flow of game lists filtered by channel package; each collect wraps the downstream collector in a
 * GamesByPackageCollector that reads packageName from this flow.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据渠道包名查找游戏列表
 */
class GamesByPackageFlow(
    private val upstream: Flow<List<BoosterGameBean>>,
    val packageName: String
): Flow<List<BoosterGameBean>> {

    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        upstream.collect(GamesByPackageCollector(collector, this))
    }
}
