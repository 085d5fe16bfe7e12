/*
 * Serializable content and url pair, each null when absent from input.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class GameOperatorItems(
        val content: String? = null,
        val url: String? = null)
