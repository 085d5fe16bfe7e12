/*
 * Retrofit interface of suspend GET calls; the update and location calls take their full URL at
 * call time through @Url, while share config uses a fixed path resolved against the base URL.
 */
package com.zenlelix.rocket.remote.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.repository.bean.ResponseUpdateJson
import com.zenlelix.rocket.repository.bean.ShareConfigDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface UpdateApi {
    @GET
    suspend fun fetchUpdateJson(@Url url: String): Response<ResponseUpdateJson>
    @GET
    suspend fun myloc(@Url url: String): Response<LocBean>
    @GET("v1/Android/common/share/config")
    suspend fun fetchShareConfig(): Response<BaseResponse<ShareConfigDto>>
}
