/*
 * Tells each listener still referenced that the process is not initialised for this game, without
 * writing a status report.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError

internal fun tapBoxBoosterProcessNotInit(gameId: Long) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoostError(gameId, "", false, BoosterError.BoosterProcessNotInit)
    }
}
