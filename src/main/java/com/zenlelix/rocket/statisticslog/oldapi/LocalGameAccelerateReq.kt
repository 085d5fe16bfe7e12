/*
 * Serializable request carrying one required taptapID as an Int, with no default.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class LocalGameAccelerateReq(
    val taptapID: Int
)
