/*
 * Serializable payload of Long game IDs; gameID has no default, so decoding requires it.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import kotlinx.serialization.Serializable

@Serializable
data class GameNewAddedBean(
    val gameID: List<Long>
)
