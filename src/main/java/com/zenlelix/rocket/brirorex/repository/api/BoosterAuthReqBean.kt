/*
 * Request body naming a game, its mode strings, region and architecture.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterAuthReqBean(
    val gameId: Long,
    val modes: List<String>,
    val regionId: String,
    val arch: String
)
