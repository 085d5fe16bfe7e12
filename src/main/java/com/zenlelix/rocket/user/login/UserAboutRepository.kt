/*
 * Submits a feedback message as a Flow by handing the FeedbackRepository call to
 * CoroutinesRequestHandler.commRequest, together with this class's fixed retry, pending and
 * timeout settings.
 */
package com.zenlelix.rocket.user.login

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.commonlibrary.bean.user.SendFeedbackMsg
import com.zenlelix.rocket.user.repository.datasource.FeedbackRepository
import kotlinx.coroutines.flow.Flow

class UserAboutRepository {

    /**
     * Built on first use, so no feedback service exists until a message is sent.
     */
    private val repository: FeedbackRepository by lazy { FeedbackRepository() }

    private var retryTimes = 0
    private var isPending = false
    private val timeoutMillis = 100L

    suspend fun feedbackMsg(msg: SendFeedbackMsg): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest(
            {  repository.sendFeedbackMsg(msg)},
            retryTimes,
            isPending,
            timeoutMillis
        )
    }
}
