/*
 * Wraps an ApiRepository, built lazily on first use, to fetch location, update info and share
 * configuration. The first two pass the raw Retrofit Response straight back from the suspend call,
 * while the share config goes through CoroutinesRequestHandler.commRequest and comes back as a
 * Flow.
 */
package com.zenlelix.rocket.global

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.remote.client.ApiRepository
import com.zenlelix.rocket.repository.bean.ResponseUpdateJson
import com.zenlelix.rocket.repository.bean.ShareConfigDto
import com.zenlelix.rocket.utils.ServerHost
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

class GlobalRepository {

    private var retries = 0
    private val timeoutMillis = 100L
    private val enabled = true
    private val api by lazy { ApiRepository() }

    suspend fun fetchLocation(url: String = ServerHost.of("https://ip.locator.example/my")): Response<LocBean> {
        return api.fetchLocation(url)
    }

    suspend fun fetchUpdateInfo(url: String): Response<ResponseUpdateJson> {
        return api.fetchUpdateJson(url)
    }

    /**
     * The fixed fields give commRequest 0 retries, a 100 ms retry delay and ignoreErrors true, and
     * callers cannot change them.
     */
    suspend fun getShareConfig(): Flow<ShareConfigDto> {
        return CoroutinesRequestHandler.commRequest({ api.fetchShareConfig() },
                retryCount = retries,
                ignoreErrors = enabled,
                retryDelay = timeoutMillis)
    }
}
