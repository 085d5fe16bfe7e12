/*
 * Serializable per-game record: a required String gameId plus two GameOperatorItems lists,
 * operatorItems and announcement, that default to null when absent.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class GameOperator(
    val gameId: String,
    val operatorItems: List<GameOperatorItems>? = null,
    val announcement: List<GameOperatorItems>? = null
)
