/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions. Relative paths resolve against
 * the Retrofit base URL, and the @Url methods take a full address instead. Most calls return a
 * Retrofit Response around an ApiResponse envelope, so callers check the HTTP status first and
 * then the envelope. myloc and downloadFile return their body types directly.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.StatisticsLogReq
import com.zenlelix.rocket.utils.ServerHost
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

@Keep
interface BriroRexApi {
    /**
     * Analytics：统计 - 事件
     * @param body StatisticsLogReq
     * @return ApiResponse<Unit>
     */
    @POST("v2/Android/analytics/event")
    suspend fun event(@Body body: StatisticsLogReq): Response<ApiResponse<Unit>>

    @POST("v2/Android/booster/auth")
    suspend fun boosterAuth(@Body body: BoosterAuthReqBean): Response<ApiResponse<BoosterAuthResponseBean>>

    /**
     * The version fills the {version} path segment and lang is sent as a query parameter, so
     * getGameList("3", "en") requests v4/Android/game/lightList/3?lang=en.
     */
    @GET("v4/Android/game/lightList/{version}")
    suspend fun getGameList(
        @Path("version") version: String,
        @Query("lang") lang: String,
    ): Response<ApiResponse<ResponseGames>>

    @POST("v3/Android/account/login/taptap")
    suspend fun userOauth(
        @Body body: UserOauthReqBean,
    ): Response<ApiResponse<UserOauthResponseBean>>

    /**
     * Both lang and gameId go in the query string, and the region list comes back wrapped in
     * BaseListResponse inside the envelope.
     */
    @GET("v2/Android/booster/region/list")
    suspend fun getRegionList(@Query("lang") lang: String, @Query("gameId") gameId: Long): Response<ApiResponse<BaseListResponse<BoosterNodeBean>>>

    @POST("v2/Android/game/life/add")
    suspend fun lifeAdd(@Body body: GameLifeAddReqBean): Response<ApiResponse<Unit>>

    @POST("v2/Android/booster/game/start")
    suspend fun boosterStart(@Body body: BoosterStartReqBean): Response<ApiResponse<BoosterStartBean>>

    @POST("v2/Android/analytics/boosterStatusReport")
    suspend fun boosterStatusReport(@Body body: BoosterStatusReportReqBean): Response<ApiResponse<Unit>>


    /**
     * When a caller omits url, the default built by ServerHost.of is sent. The body is parsed
     * straight into LocBean with no ApiResponse envelope.
     */
    @GET
    suspend fun myloc(@Url url: String = ServerHost.of("https://iplookup.example/my")): Response<LocBean>

    @Streaming
    @GET
    suspend fun downloadFile(
        @Url url:String,
    ): Response<ResponseBody>
}
