/*
 * Exposes the game list API as suspend functions, each forwarding its arguments to one GameListApi
 * call. Each returns the raw Retrofit Response around a BaseResponse, so callers must check both
 * the HTTP status and the body themselves; nothing here is cached or retried.
 */
package com.zenlelix.rocket.game.manager

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBoard
import com.zenlelix.rocket.commonlibrary.bean.game.GameLifeListBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameNewAddedBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorData
import com.zenlelix.rocket.commonlibrary.bean.user.TopWord
import com.zenlelix.rocket.game.repository.api.GameListApi
import com.zenlelix.rocket.game.repository.api.GameListResponse
import retrofit2.Response

class GameApiRepository : ServiceLocator() {
    /**
     * Built on first use through the inherited createService and reused by every method
     * afterwards; Kotlin's default lazy initialisation is synchronized, so concurrent first calls
     * still create it once.
     */
    private val gameApi by lazy { createService(GameListApi::class.java) }

    /**
     * The ids go out as a single string exactly as the caller built it; no splitting or joining
     * happens here.
     */
    suspend fun fetchBoosterGameExes(gameIds: String): Response<BaseResponse<GameListResponse<BoosterGameExBean>>> =
        gameApi.getGameExtend(gameIds)

    /**
     * The version string is forwarded unchanged, so any cache comparison is left to the caller.
     */
    suspend fun fetchBoosterGames(version: String): Response<BaseResponse<GameListResponse<BoosterGameBean>>> =
        gameApi.getGameList(version)

    suspend fun fetchNewAddedGames(): Response<BaseResponse<GameNewAddedBean>> =
        gameApi.getGameAddedList()

    suspend fun fetchTopWords(): Response<BaseResponse<TopWord>> =
        gameApi.getTopWordList()

    /**
     * The package list is passed through as given, empty or not.
     */
    suspend fun fetchOperatorData(packageNames: List<String>): Response<BaseResponse<GameOperatorData>> =
        gameApi.getGameOperatorList(packageNames)

    suspend fun fetchGameLifeList(): Response<BaseResponse<GameLifeListBean>> =
        gameApi.getGameLifeList()

    suspend fun fetchGameBoard(): Response<BaseResponse<GameBoard>> =
        gameApi.getBulletinBoard()
}
