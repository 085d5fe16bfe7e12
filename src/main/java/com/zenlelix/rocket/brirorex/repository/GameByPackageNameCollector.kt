/*
 * Filters each upstream game list down to the games whose packageName equals the owning flow's
 * packageName, keeping their order.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据包名查找游戏
 */
class GameByPackageNameCollector(
    private val collector: FlowCollector<List<BoosterGameBean>>,
    private val outer: GameByPackageNameFlow
): FlowCollector<List<BoosterGameBean>> {

    override suspend fun emit(value: List<BoosterGameBean>) {

        // An empty list is still emitted when nothing matches, so there is one downstream value
        // per upstream list.
        collector.emit(value.filter {
            it.packageName == outer.packageName
        })
    }
}
