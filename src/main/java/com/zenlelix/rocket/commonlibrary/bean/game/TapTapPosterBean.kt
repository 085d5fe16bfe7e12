/*
 * Serializable map from game id to TapTapPosterItem, empty when games is absent.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class TapTapPosterBean(
    val games: Map<Long, TapTapPosterItem> = emptyMap()
)
