package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the locally cached game list once to this collector.
 */
private suspend fun FlowCollector<List<BoosterGameBean>>.emitCachedGameList() {
    BoosterRepository.localDataSource.cacheGameList.also { emit(it) }
}
