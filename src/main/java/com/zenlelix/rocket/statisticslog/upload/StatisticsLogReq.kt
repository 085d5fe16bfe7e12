/*
 * Request body for the upload endpoint: the log strings to send, kept in the order given.
 */
package com.zenlelix.rocket.statisticslog.upload

import kotlinx.serialization.Serializable

@Serializable
data class StatisticsLogReq(
    val content: List<String>
)
