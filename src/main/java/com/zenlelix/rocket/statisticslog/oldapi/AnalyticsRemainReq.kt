/*
 * Serializable request pairing a page string with an integer time, both defaulted.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsRemainReq(
    val page: String = "",
    val time: Int = 0
)
