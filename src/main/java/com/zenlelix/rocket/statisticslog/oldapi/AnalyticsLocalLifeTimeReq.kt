/*
 * Kotlinx-serializable request body holding one nullable Long ID and three Int fields, all
 * defaulting to zero.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsLocalLifeTimeReq(
    /**
     * TapID
     */
    @SerialName("taptapID")
    val taptapID: Long? = 0L,
    @SerialName("nodeID")
    val nodeID: Int = 0,
    @SerialName("regionId")
    val regionId: Int = 0,
    @SerialName("time")
    val time: Int = 0,
)
