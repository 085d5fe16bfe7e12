/*
 * Turns each upstream game list into the game whose gameId equals the owning flow's id, or into
 * null when none match.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据 id 查找游戏
 */
class GameByIdCollector(
    private val collector: FlowCollector<BoosterGameBean?>,
    private val outer: GameByIdFlow
): FlowCollector<List<BoosterGameBean>> {

    override suspend fun emit(value: List<BoosterGameBean>) {

        // If several games share the id, only the first in list order is emitted.
        collector.emit(value.firstOrNull { it.gameId == outer.id })
    }
}
