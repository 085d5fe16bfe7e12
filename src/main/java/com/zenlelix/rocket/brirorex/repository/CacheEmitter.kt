/*
 * Emits the cached string stored under a key in the repository's cache source.
 */
package com.zenlelix.rocket.brirorex.repository

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String?>.emitCache(key: String) {
    emit(BoosterRepository.cacheDataSource.getCache(key))
}
