/*
 * Wraps a like or unlike for a user id in a request body and sends it through the shared coroutine
 * request handler, passing both calls the same retry count, retry flag and timeout.
 */
package com.zenlelix.rocket.game.repository

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.commonlibrary.bean.user.UserLikeReq
import com.zenlelix.rocket.game.manager.UserLikeRepository

class GameBusinessRepository {

    /**
     * Created on the first request and then reused by both calls.
     */
    private val client by lazy { UserLikeRepository() }

    private val retryCount = 2
    private var shouldRetry = false
    private val timeoutMillis: Long = 100

    suspend fun userLike(id: Long) = CoroutinesRequestHandler.commRequest({
        client.likeUser(UserLikeReq(id))
    }, retryCount, shouldRetry, timeoutMillis)

    suspend fun userUnLike(id: Long) = CoroutinesRequestHandler.commRequest({
        client.cancelLike(UserLikeReq(id))
    }, retryCount, shouldRetry, timeoutMillis)
}
