/*
 * Declares the Retrofit login endpoints: guest login by device ID, TapTap login, and a new-UID
 * lookup by tapid. Each one posts its request object as the body and returns the raw Retrofit
 * response around a BaseResponse.
 */
package com.zenlelix.rocket.user.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.user.repository.bean.LoginGuestReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidResponse
import com.zenlelix.rocket.user.repository.bean.TapTapLoginDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

    @POST("v1/account/login/guest")
    suspend fun loginGuest(@Body req: LoginGuestReq): Response<BaseResponse<LoginInfoDto>>

    /**
     * loginTapTapCompat and loginTapTap post the same body type to the same path, so they differ
     * only in name.
     */
    @POST("v3/Android/account/login/taptap")
    suspend fun loginTapTapCompat(@Body dto: TapTapLoginDto): Response<BaseResponse<LoginInfoDto>>

    @POST("v3/Android/account/login/taptap")
    suspend fun loginTapTap(@Body dto: TapTapLoginDto): Response<BaseResponse<LoginInfoDto>>

    @POST("v3/Android/account/login/taptapNewUid")
    suspend fun loginTapIdNew(@Body req: TapIdNewUidReq): Response<BaseResponse<TapIdNewUidResponse>>

}
