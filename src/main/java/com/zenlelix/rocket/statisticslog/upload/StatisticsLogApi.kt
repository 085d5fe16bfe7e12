/*
 * Declares the Retrofit endpoint that posts a batch of log strings as the request body.
 */
package com.zenlelix.rocket.statisticslog.upload

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface StatisticsLogApi {
    /**
     * The path is relative, so it resolves against the injected Retrofit instance's base URL.
     */
    @POST("v2/Android/analytics/event")
    suspend fun postLogs(@Body req: StatisticsLogReq): Response<BaseResponse<Unit>>
}
