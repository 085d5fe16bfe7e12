/*
 * Serializable request body that carries a list of TapTap IDs as Longs.
 */
package com.zenlelix.rocket.game.repository.api

import kotlinx.serialization.Serializable

@Serializable
data class TapTapPosterReq(
    val taptapID: List<Long>,
)
