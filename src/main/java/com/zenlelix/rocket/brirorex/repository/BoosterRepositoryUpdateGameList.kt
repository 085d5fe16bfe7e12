/*
 * Fetches the game list from the remote data source, maps each response to a list of
 * BoosterGameBean, and passes the result to optional callbacks. The callable class holds the
 * pipeline, and the extension function starts it from a coroutine scope. On success it sets
 * BoosterRepository.gameListUpdate, and on failure it clears BoosterRepository.updating.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

private class BoosterRepositoryUpdateGameList(
    private val onFailed: ((throwable: Throwable) -> Unit)?,
    private val onSuccess: ((gameList: List<BoosterGameBean>) -> Unit)?
) : (suspend CoroutineScope.() -> Unit) {

    override suspend fun invoke(scope: CoroutineScope) {
        // If no config is set, the language falls back to an empty string.
        BoosterRepository.remoteDataSource.getGameList(
            BriroRex.config?.apiLanguage ?: "",
            ""
        )
            .map { response -> response.mapGameList() }
            // Mapping runs on the IO dispatcher; failures reset the updating flag.
            .flowOn(Dispatchers.IO)
            .catch { throwable ->
                BoosterRepository.updating = false
                // Catch only sees upstream errors from the fetch or the mapping, so an exception
                // thrown by onSuccess in collect is not handled here.
                onFailed?.invoke(throwable)
            }
            .collect { result ->
                BoosterRepository.gameListUpdate = true
                onSuccess?.invoke(result)
            }
    }

}

/**
 * Suspends until the flow completes, and the callbacks run in the caller's context because flowOn
 * only moves the upstream work.
 */
internal suspend fun CoroutineScope.updateGameListBlock(
    onFailed: ((throwable: Throwable) -> Unit)?,
    onSuccess: ((gameList: List<BoosterGameBean>) -> Unit)?
) = BoosterRepositoryUpdateGameList(onFailed, onSuccess).invoke(this)
