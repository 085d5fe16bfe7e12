/*
 * Declares the Retrofit endpoints that post analytics and game events, each as a suspend POST
 * sending one request object as its body. Paths are relative to the Retrofit base URL, and the
 * body converter comes from whatever Retrofit instance creates the interface. Each call returns
 * the raw Response wrapping BaseResponse<Unit>, so callers can check the HTTP status and envelope,
 * but no payload comes back.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import com.zenlelix.rocket.base.net.http.response.BaseResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {
    @POST("v2/Android/analytics/basic")
    suspend fun postAnalyticsBasic(@Body req: AnalyticsBasicReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/quality")
    suspend fun postAnalyticsQuality(@Body req: AnalyticsQualityReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/vpnpermission")
    suspend fun postAnalyticsVpnPermission(@Body req: AnalyticsVPNPermissionReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/lifetime")
    suspend fun postAnalyticsLifeTime(@Body req: AnalyticsLifeTimeReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/remain")
    suspend fun postAnalyticsRemain(@Body req: AnalyticsRemainReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/search")
    suspend fun postAnalyticsSearch(@Body req: AnalyticsSearchReq): Response<BaseResponse<Unit>>

    /**
     * The channel_alert path takes a ChangeDualChannelReq body, so the request type and endpoint
     * name differ.
     */
    @POST("v2/Android/analytics/channel_alert")
    suspend fun postChannelAlert(@Body req: ChangeDualChannelReq): Response<BaseResponse<Unit>>

    @POST("v2/Android/analytics/share")
    suspend fun postShareEvent(@Body req: ShareEventReq): Response<BaseResponse<Unit>>

    /**
     * This endpoint is under the game path instead of analytics, but it shares the same Unit
     * envelope.
     */
    @POST("v2/Android/game/accelerate")
    suspend fun postGameAccelerate(@Body req: GameAccelerateReq): Response<BaseResponse<Unit>>
}
