package com.zenlelix.rocket.game.repository.api

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBoard
import com.zenlelix.rocket.commonlibrary.bean.game.GameLifeListBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameNewAddedBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorData
import com.zenlelix.rocket.commonlibrary.bean.user.TopWord
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 游戏列表相关接口
 */
interface GameListApi {

    /**
     * 获取游戏扩展信息
     */
    @GET("v4/Android/game/extend/{version}")
    suspend fun getGameExtend(
        @Path("version") version: String
    ): Response<BaseResponse<GameListResponse<BoosterGameExBean>>>

    /**
     * 获取指定游戏的运营数据
     */
    @GET("v1/Android/gameOperator/list")
    suspend fun getGameOperatorList(
        @Query("gameIds") gameIds: List<String>,
    ): Response<BaseResponse<GameOperatorData>>

    /**
     * 获取顶部文字列表
     */
    @GET("v4/Android/topWord/list")
    suspend fun getTopWordList(): Response<BaseResponse<TopWord>>

    /**
     * 获取加速器游戏列表
     */
    @GET("v4/Android/game/list/{version}")
    suspend fun getGameList(
        @Path("version") version: String
    ): Response<BaseResponse<GameListResponse<BoosterGameBean>>>

    /**
     * 获取加速器新增列表
     */
    @GET("v2/Android/game/added/list")
    suspend fun getGameAddedList(): Response<BaseResponse<GameNewAddedBean>>

    /**
     * 获取游戏生命周期列表
     */
    @GET("v2/Android/game/life/list")
    suspend fun getGameLifeList(): Response<BaseResponse<GameLifeListBean>>

    /**
     * 获取公告内容
     */
    @GET("v2/Android/sandBox/bulletinBoard")
    suspend fun getBulletinBoard(): Response<BaseResponse<GameBoard>>

}
