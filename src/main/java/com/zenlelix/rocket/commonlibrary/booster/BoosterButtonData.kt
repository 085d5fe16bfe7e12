/*
 * Holds the parent game, its game list, whether it has multiple areas, and the selected area text.
 */
package com.zenlelix.rocket.commonlibrary.booster

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean

data class BoosterButtonData(
    val parentGame: GameBean? = null,
    val gameList: List<GameBean> = emptyList(),
    val gameIsMutiArea: Boolean,
    val gameSelectedAreaText: String?
)
