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
import r.t

/**
 * Each call passes straight to the API service, which is created on first use. Exceptions are not
 * caught here and reach the caller.
 */
class GameApiRepository : ServiceLocator() {
    private val gameApi by lazy { createService(GameListApi::class.java) }

    /**
     * All ids go to the service in one string.
     */
    suspend fun fetchBoosterGameExes(gameIds: String): t<BaseResponse<GameListResponse<BoosterGameExBean>>> =
        gameApi.getGameExtend(gameIds)

    suspend fun fetchBoosterGames(version: String): t<BaseResponse<GameListResponse<BoosterGameBean>>> =
        gameApi.getGameList(version)

    suspend fun fetchNewAddedGames(): t<BaseResponse<GameNewAddedBean>> =
        gameApi.getGameAddedList()

    suspend fun fetchTopWords(): t<BaseResponse<TopWord>> =
        gameApi.getTopWordList()

    suspend fun fetchOperatorData(packageNames: List<String>): t<BaseResponse<GameOperatorData>> =
        gameApi.getGameOperatorList(packageNames)

    suspend fun fetchGameLifeList(): t<BaseResponse<GameLifeListBean>> =
        gameApi.getGameLifeList()

    suspend fun fetchGameBoard(): t<BaseResponse<GameBoard>> =
        gameApi.getBulletinBoard()
}
