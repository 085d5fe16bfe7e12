/*
 * Serializable request that bundles delay and loss figures with location, network counters and
 * node identifiers into one payload.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

/**
 * boosterNodeID is the only field without a default, so it must be passed in code, and decoding
 * input that lacks it fails.
 */
@Serializable
data class AnalyticsQualityReq(
    val gameID: Long = 0,
    val boosterNodeID: String,
    val location: AnalyticsLocationDto = AnalyticsLocationDto(),
    val network: AnalyticsNetworkDto = AnalyticsNetworkDto(),
    val lanDelay: Int = 0,
    val lanLoss: Int = 0,
    val gameDelay: Int = 0,
    val gameLoss: Int = 0,
    val baseStation: String = "",
    val wifiContent: String = "",
    val nodeDelay: Int = 0,
    val nodeLoss: Int = 0,
    val nodeID: Int = 0
)
