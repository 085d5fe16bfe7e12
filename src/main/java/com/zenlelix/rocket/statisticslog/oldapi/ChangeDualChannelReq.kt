/*
 * Serializable request with a single open flag, which defaults to true when not supplied.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class ChangeDualChannelReq(
    val open: Boolean = true
)
