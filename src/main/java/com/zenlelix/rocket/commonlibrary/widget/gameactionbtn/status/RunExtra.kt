package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.brirorex.BriroRex

/**
 * gameList defaults to empty, so containsBoosterGame is false until filled. A non-null gameBean
 * also makes the run icon appear.
 */
data class RunExtra(
    var gameBean: GameBean? = null,
    var gameList: List<GameBean> = mutableListOf(),
) {
    fun hasGameBean() = gameBean != null

    // True when a game bean is set and the game currently boosted is in the list
    fun containsBoosterGame() =
        hasGameBean() && gameList.map { it.gameId }.contains(BriroRex.boosterGameId())
}
