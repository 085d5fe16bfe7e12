/*
 * Serializable request carrying one required gameID as a String rather than a number.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class GameIdReq(
    val gameID: String
)
