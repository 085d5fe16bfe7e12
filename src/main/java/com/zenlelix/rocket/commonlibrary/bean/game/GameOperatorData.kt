/*
 * Serializable wrapper holding the list of GameOperator entries under the key games.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class GameOperatorData(val games: List<GameOperator>)
