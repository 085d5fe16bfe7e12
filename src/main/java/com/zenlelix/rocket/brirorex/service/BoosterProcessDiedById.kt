/*
 * Records a BoosterProcessDied failure for the game in the status report, then tells each listener
 * whose reference is still set, passing an empty package name.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.repository.BoosterStatusReportManager

internal fun boosterProcessDiedById(gameId: Long) {
    BoosterStatusReportManager.failed(gameId, BoosterError.BoosterProcessDied)
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoostError(gameId, "", false, BoosterError.BoosterProcessDied)
    }
}
