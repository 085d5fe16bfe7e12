/*
 * Serializable game and node timing record; only boosterNodeID lacks a default, so decoding
 * requires it.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsLifeTimeReq(
    val gameID: Long = 0,
    val nodeID: Int = 0,
    val time: Long = 0,
    val boosterNodeID: String
)
