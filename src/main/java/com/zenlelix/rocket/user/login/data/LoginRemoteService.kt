/*
 * Gives the login flow four suspend calls, each passing its argument unchanged to the matching
 * LoginApi endpoint. LoginApi comes from the inherited createService the first time any method
 * reads api, and this instance reuses it afterwards. Each call suspends until its HTTP exchange is
 * done.
 */
package com.zenlelix.rocket.user.login.data

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.user.repository.api.LoginApi
import com.zenlelix.rocket.user.repository.bean.LoginGuestReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidResponse
import com.zenlelix.rocket.user.repository.bean.TapTapLoginDto
import retrofit2.Response

class LoginRemoteService : ServiceLocator() {

    /**
     * serviceLazy runs once per repository, on the first access of api.
     */
    private val apiLazy = lazy { createService(LoginApi::class.java) }

    /**
     * Kotlin's default lazy is synchronized, so first reads arriving together on different threads
     * still build a single LoginApi.
     */
    private val api: LoginApi
        get() = apiLazy.value

    /**
     * Each method returns the raw Response without checking its status.
     */
    suspend fun loginGuest(req: LoginGuestReq): Response<BaseResponse<LoginInfoDto>> {
        return api.loginGuest(req)
    }

    suspend fun loginTapTapCompat(dto: TapTapLoginDto): Response<BaseResponse<LoginInfoDto>> {
        return api.loginTapTapCompat(dto)
    }

    suspend fun loginTapTap(dto: TapTapLoginDto): Response<BaseResponse<LoginInfoDto>> {
        return api.loginTapTap(dto)
    }

    suspend fun loginTapIdNew(req: TapIdNewUidReq): Response<BaseResponse<TapIdNewUidResponse>> {
        return api.loginTapIdNew(req)
    }

}
