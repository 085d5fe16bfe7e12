/*
 * Serializable request carrying search text and a game ID, both defaulted.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsSearchReq(
    val text: String = "",
    val gameID: Long = 0
)
