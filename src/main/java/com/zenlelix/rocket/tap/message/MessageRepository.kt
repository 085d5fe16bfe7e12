/*
 * Reduces each message fetch result to the creation time of the first cached message, emitting
 * null when the result is not a success or the list is missing or empty.
 */
package com.zenlelix.rocket.tap.message

import com.zenlelix.rocket.tap.message.api.MessageApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tap.net.api.core.TapResult

class MessageRepository {

    private val api: MessageApi by lazy { MessageApi() }

    suspend fun loadMessageList(): Flow<Long?> {
        return api.fetchMessages().map {
            (it as? TapResult.SuccessResult)?.data?.cachedList?.firstOrNull()?.createdTime
        }
    }
}
