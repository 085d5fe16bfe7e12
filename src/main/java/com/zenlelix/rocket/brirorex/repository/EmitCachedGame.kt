/*
 * Emits the given cached game, which may be null, to the receiving flow collector.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回缓存的游戏
 */
internal suspend fun FlowCollector<BoosterGameBean?>.emitCachedGame(cacheGameBean: BoosterGameBean?) {

    emit(cacheGameBean)
}
