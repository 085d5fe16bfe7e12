/*
 * Broadcasts wifi and cellular availability to each listener whose reference is still live.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex

internal fun notifyNetworkChange(isWifiAvailable: Boolean, isCellarAvailable: Boolean) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onNetworkChange(isWifiAvailable, isCellarAvailable)
    }
}
