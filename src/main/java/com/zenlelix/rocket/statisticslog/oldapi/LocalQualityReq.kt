/*
 * Serializable record of one quality report: delay and loss for the LAN, the game and the node,
 * with location and network details.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only taptapID and nodeID have no default, so decoding needs both keys.
 */
@Serializable
data class LocalQualityReq(
    @SerialName("taptapID")
    val taptapID: Long,
    @SerialName("nodeID")
    val nodeID: Int,
    val location: AnalyticsLocationDto = AnalyticsLocationDto(),
    val network: AnalyticsNetworkDto = AnalyticsNetworkDto(),
    val lanDelay: Int = 0,
    val lanLoss: Int = 0,
    val gameDelay: Int = 0,
    val gameLoss: Int = 0,
    val baseStation: String = "",
    val wifiContent: String = "",
    val regionId: Int = 0,
    val nodeDelay: Int = 0,
    val nodeLoss: Int = 0,

    )
