/*
 * Emits the local data source's cached game list to the receiving collector as one value.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<BoosterGameBean>>.emitCachedGameList() {
    emit(BoosterRepository.localDataSource.cacheGameList)
}
