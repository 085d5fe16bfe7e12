package com.zenlelix.rocket.brirorex.listener

import androidx.annotation.Keep

/**
 * Told when the app binds to the booster service and when that binding is lost.
 */
@Keep
interface BoosterProcessListener {

    /**
     * gameId is the game already boosting when the service was bound, or null.
     */
    fun onConnected(gameId: Long?)

    fun onDisConnected()
}
