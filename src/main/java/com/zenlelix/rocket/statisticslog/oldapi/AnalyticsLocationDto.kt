/*
 * Serializable, mutable latitude and longitude pair; both default to 0.0, so missing keys still
 * decode.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsLocationDto(
    @SerialName("latitude")
    var latitude: Double = 0.0,
    @SerialName("longitude")
    var longitude: Double = 0.0,
)
