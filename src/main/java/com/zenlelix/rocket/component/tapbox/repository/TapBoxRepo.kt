/*
 * Exposes the two sandbox calls as flows by passing each remote fetch, wrapped in a lambda, to
 * CoroutinesRequestHandler.commRequest. Both calls share one remote source, which is built lazily
 * on the first request.
 */
package com.zenlelix.rocket.component.tapbox.repository

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxBean
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxListBean
import com.zenlelix.rocket.component.tapbox.repository.remote.TapBoxRemoteSource
import kotlinx.coroutines.flow.Flow

class TapBoxRepo {

    /**
     * lazy accepts any () -> T, so the factory object runs once, on first access.
     */
    private val remoteSource: TapBoxRemoteSource by lazy(RemoteSourceFactory)

    private val maxRetries = 2
    private val retryDelay = 100L
    private val useCache = true

    suspend fun getTapBoxList(): Flow<TapBoxListBean> {
        return CoroutinesRequestHandler.commRequest(
            { remoteSource.fetchList() }, maxRetries, false, retryDelay
        )
    }

    /**
     * Differs from getTapBoxList only in passing useCache instead of false as the third argument.
     */
    suspend fun checkTapBoxUpdate(): Flow<TapBoxBean> {
        return CoroutinesRequestHandler.commRequest(
            { remoteSource.fetchVersion() }, maxRetries, useCache, retryDelay
        )
    }

    private object RemoteSourceFactory: ()-> TapBoxRemoteSource {
        override fun invoke(): TapBoxRemoteSource {
            return TapBoxRemoteSource()
        }
    }
}
