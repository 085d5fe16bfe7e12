/*
 * Keeps, from each upstream game list, only the games whose channelPackages contain the owning
 * flow's packageName, and emits them as a new list.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 根据渠道包名查找游戏列表
 */
class GamesByPackageCollector(
    private val collector: FlowCollector<List<BoosterGameBean>>,
    private val outer: GamesByPackageFlow
): FlowCollector<List<BoosterGameBean>> {

    override suspend fun emit(value: List<BoosterGameBean>) {
        // A new list is built for each emission, and it is emitted even when it stays empty.
        val games = ArrayList<BoosterGameBean>()
        value.forEach {
            if (it.channelPackages.contains(outer.packageName)) {
                games.add(it)
            }
        }

        collector.emit(games)
    }
}
