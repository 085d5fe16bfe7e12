/*
 * Forwards feedback messages to FeedbackApi and returns the raw Retrofit response without
 * inspecting it.
 */
package com.zenlelix.rocket.user.repository.datasource

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.commonlibrary.bean.user.SendFeedbackMsg
import com.zenlelix.rocket.user.repository.api.FeedbackApi
import retrofit2.Response

class FeedbackRepository: ServiceLocator() {

    /**
     * The service is created through createService the first time api is read, and that same
     * instance is reused afterwards.
     */
    private val apiLazy = lazy { createService(FeedbackApi::class.java) }

    private val api: FeedbackApi
        get() = apiLazy.value

    suspend fun sendFeedbackMsg(msg: SendFeedbackMsg): Response<BaseResponse<Unit>> {
        return api.sendFeedbackMsg(msg)
    }
}
