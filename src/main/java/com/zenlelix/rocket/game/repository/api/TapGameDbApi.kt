/*
 * Retrofit calls for TapGameDb: a POST for patch details and a raw download from a URL the caller
 * passes in.
 */
package com.zenlelix.rocket.game.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface TapGameDbApi {

    /**
     * 请求 TapGameDb 补丁信息
     */
    @POST("v1/Android/tapgamedb/patch")
    suspend fun patchTapGameDb(@Body req: TapGameDbPatchReq): Response<BaseResponse<TapGameDbPatchResponse>>

    @Streaming
    @GET
    fun downloadByUrl(@Url url: String): retrofit2.Call<ResponseBody>
}
