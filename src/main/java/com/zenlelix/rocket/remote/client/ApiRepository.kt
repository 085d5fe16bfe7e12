/*
 * Thin repository that forwards each call to an UpdateApi built through the ServiceLocator's
 * createService, returning raw Retrofit Responses so callers must check success and body
 * themselves.
 */
package com.zenlelix.rocket.remote.client

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.remote.api.UpdateApi
import com.zenlelix.rocket.repository.bean.ResponseUpdateJson
import com.zenlelix.rocket.repository.bean.ShareConfigDto
import retrofit2.Response

class ApiRepository : ServiceLocator() {

    /**
     * Built once, on the first call that needs it.
     */
    private val api: UpdateApi by lazy { createService(UpdateApi::class.java) }

    suspend fun fetchUpdateJson(url: String): Response<ResponseUpdateJson> = api.fetchUpdateJson(url)

    suspend fun fetchLocation(url: String): Response<LocBean> = api.myloc(url)

    suspend fun fetchShareConfig(): Response<BaseResponse<ShareConfigDto>> = api.fetchShareConfig()
}
