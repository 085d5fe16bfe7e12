/*
 * Retrofit calls that add or remove a game like; both POST the same UserLikeReq body and return a
 * Response whose BaseResponse carries no data.
 */
package com.zenlelix.rocket.game.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.commonlibrary.bean.user.UserLikeReq
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface GameLikeApi {

    /**
     * 取消喜欢
     */
    @POST("v1/game/like/del")
    suspend fun unlikeGame(@Body userFollowReq: UserLikeReq): Response<BaseResponse<Unit>>

    /**
     * 添加喜欢
     */
    @POST("v1/game/like/add")
    suspend fun likeGame(@Body userFollowReq: UserLikeReq): Response<BaseResponse<Unit>>
}
