/*
 * Serializable game list response with a version and an update flag; any field missing from the
 * input becomes null.
 */
package com.zenlelix.rocket.game.repository.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameListResponse<T : Any>(
    @SerialName("games") val games: List<T>? = null,
    @SerialName("version") val version: String? = null,
    @SerialName("update") val update: Boolean? = null,
)
