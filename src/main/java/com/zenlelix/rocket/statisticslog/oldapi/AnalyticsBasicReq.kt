/*
 * Serializable request bundling device, app version, location and network details with a sign
 * string; every field has a default, so decoding fills absent keys.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsBasicReq(
    val deviceID: String = "",
    val model: String = "",
    val systemVersion: String = "",
    val version: String = "",
    val location: AnalyticsLocationDto = AnalyticsLocationDto(),
    val network: AnalyticsNetworkDto = AnalyticsNetworkDto(),
    val sign: String = "",
    val versionType: String = "",
    val versionCode: String = "",
)
