/*
 * Retrofit interface for the two sandbox endpoints; each returns the raw Response, so callers see
 * the HTTP status as well as the BaseResponse body.
 */
package com.zenlelix.rocket.component.tapbox.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxBean
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxListBean
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST

internal interface TapBoxApi {

    @GET("v2/Android/sandBox/list")
    suspend fun fetchList(): Response<BaseResponse<TapBoxListBean>>

    /**
     * Sent as a POST with no body or parameters.
     */
    @POST("v2/Android/sandBox/version")
    suspend fun fetchVersion(): Response<BaseResponse<TapBoxBean>>

}
