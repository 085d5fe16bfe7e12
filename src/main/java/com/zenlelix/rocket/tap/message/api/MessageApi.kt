/*
 * Fetches messages by building a MessageListRequest with paging (0, 10) and returning its flow;
 * getAppId supplies the request's default app id, one of two fixed values chosen by
 * SystemUtils.isIoChannel().
 */
package com.zenlelix.rocket.tap.message.api

import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.tap.message.bean.MessageInfoListParser
import kotlinx.coroutines.flow.Flow
import tap.net.api.core.TapResult

class MessageApi {

    companion object {
        fun getAppId(): Int = if (SystemUtils.isIoChannel()) 199535 else 180786
    }

    suspend fun fetchMessages(): Flow<TapResult<MessageInfoListParser>> {
        val request = MessageListRequest()
        request.applyPaging(0, 10)
        return request.execute()
    }
}
