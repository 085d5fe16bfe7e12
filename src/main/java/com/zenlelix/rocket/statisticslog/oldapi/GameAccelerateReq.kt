/*
 * Serializable request carrying one required gameId as a Long, with no default.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class GameAccelerateReq(
    val gameId: Long
)
