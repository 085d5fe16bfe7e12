/*
 * Serializable request holding a single pass flag that defaults to true.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsVPNPermissionReq(
    val pass: Boolean = true
)
