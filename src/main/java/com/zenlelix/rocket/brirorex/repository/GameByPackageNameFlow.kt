/*
 * Flow of game lists filtered by package name; each collect wraps the downstream collector in a
 * GameByPackageNameCollector that reads packageName from this flow.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据包名查找游戏
 */
class GameByPackageNameFlow(
    private val upstream: Flow<List<BoosterGameBean>>,
    val packageName: String
): Flow<List<BoosterGameBean>> {

    override suspend fun collect(collector: FlowCollector<List<BoosterGameBean>>) {
        upstream.collect(GameByPackageNameCollector(collector, this))
    }
}
