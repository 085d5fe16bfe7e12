/*
 * Serializable request body that carries the game database version for a patch request.
 */
package com.zenlelix.rocket.game.repository.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapGameDbPatchReq(
    @SerialName("version") val version: String
)
