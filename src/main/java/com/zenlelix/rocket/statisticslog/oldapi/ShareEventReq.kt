/*
 * Serializable body for the share event. os defaults to "Android".
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class ShareEventReq(
    val os: String = "Android",
    val channel: String,
    val gameID: String,
    val openApp: Boolean
)
