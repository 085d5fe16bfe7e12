/*
 * Tells each listener whose reference is still set that the process died for this package, with
 * game id 0L.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError

internal fun boosterProcessDiedByPkg(pkg: String) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoostError(0L, pkg, false, BoosterError.BoosterProcessDied)
    }
}
