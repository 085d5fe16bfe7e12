/*
 * Keeps a rolling history of the latest ping samples from BriroRex, registering itself as a
 * listener when the object is first touched and emptying the history when a boost ends; it also
 * swaps a game for its cached parent game when one is found.
 */
package com.zenlelix.rocket.moudle.boost.viewmodel

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.PingInfo

object BoostPingMonitor : BoosterLogListener {

    private val pingHistory = mutableListOf<PingInfo>()

    init {
        BriroRex.addGameBoosterListener(this)
    }

    fun getPingHistory(): List<PingInfo> = pingHistory

    override fun timeUpdated(boosterId: Long, time: Long, pingInfo: PingInfo) {
        pingHistory.add(pingInfo)
        // Caps the history at 30 samples by dropping the oldest, so the 31st sample evicts the
        // first.
        if (pingHistory.size > 30) {
            pingHistory.removeAt(0)
        }
    }

    override fun ended() {
        pingHistory.clear()
    }

    fun resolveCachedGame(gameBean: GameBean?): GameBean? {
        if (gameBean == null) return null
        val parentId = gameBean.parentID?.toLong()
        if (parentId != null) {
            val cached = MyGameActions.getGameById(parentId)
            if (cached != null) return cached
        }
        return gameBean
    }
}
