/*
 * Patch reply read by kotlinx.serialization; every field has a default, so missing keys decode to
 * false or empty values.
 */
package com.zenlelix.rocket.game.repository.api

import kotlinx.serialization.Serializable

@Serializable
data class TapGameDbPatchResponse(
    val update: Boolean = false,
    val version: String = "",
    val full: Boolean = false,
    val fullUrl: String = "",
    val patchUrl: List<String> = emptyList()
)
