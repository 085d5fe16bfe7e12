/*
 * Holds one game board entry for kotlinx.serialization; each field is optional and becomes null
 * when absent.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class GameBoardItem(
    val content: String? = null,
    val gameIcon: String? = null,
    val smallIcon: String? = null,
    val jumpLink: String? = null
)
