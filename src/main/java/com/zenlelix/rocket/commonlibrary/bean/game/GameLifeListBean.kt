/*
 * Serializable game-life data: a display config plus a gameTime map of Long to Long whose default,
 * linkedMapOf, keeps insertion order.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
data class GameLifeListBean(
    val config: GameLifeConfig = GameLifeConfig(),
    var gameTime: Map<Long, Long> = linkedMapOf()
) {

    /**
     * If showCardTime is absent when decoding, it becomes Int.MAX_VALUE.
     */
    @Keep
    @Serializable
    data class GameLifeConfig(
        val showCardTime: Int = Int.MAX_VALUE
    )

}
