/*
 * Serializable holder for a nullable list of board items, null by default.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
class GameBoard(
    val items: List<GameBoardItem>? = null
)
