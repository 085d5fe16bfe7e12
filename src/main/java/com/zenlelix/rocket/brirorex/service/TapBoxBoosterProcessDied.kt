/*
 * Tells each listener still referenced that the process died for this game, without writing a
 * status report.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError

internal fun tapBoxBoosterProcessDied(gameId: Long) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoostError(gameId, "", false, BoosterError.BoosterProcessDied)
    }
}
