/*
 * Declares the Retrofit endpoint that posts a feedback message as the request body and returns the
 * raw response around an empty BaseResponse.
 */
package com.zenlelix.rocket.user.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.commonlibrary.bean.user.SendFeedbackMsg
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackApi {

    @POST("v2/Android/account/feedback/message")
    suspend fun sendFeedbackMsg(@Body msg: SendFeedbackMsg): Response<BaseResponse<Unit>>

}
