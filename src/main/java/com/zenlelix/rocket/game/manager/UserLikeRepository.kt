/*
 * Sends like and unlike requests through a lazily created GameLikeApi service. Both take the same
 * UserLikeReq and return the raw Retrofit Response with a Unit payload, leaving status checks to
 * callers.
 */
package com.zenlelix.rocket.game.manager

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.commonlibrary.bean.user.UserLikeReq
import com.zenlelix.rocket.game.repository.api.GameLikeApi
import retrofit2.Response

class UserLikeRepository : ServiceLocator() {
    private val userLikeApi by lazy { createService(GameLikeApi::class.java) }

    suspend fun likeUser(userLikeReq: UserLikeReq): Response<BaseResponse<Unit>> =
        userLikeApi.likeGame(userLikeReq)

    suspend fun cancelLike(userLikeReq: UserLikeReq): Response<BaseResponse<Unit>> =
        userLikeApi.unlikeGame(userLikeReq)
}
