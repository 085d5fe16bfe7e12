/*
 * Sets isDied and disconnects, but only when an application is configured.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex

internal fun BoosterConnection.handleRetryMoreTimes() {
    BriroRex.config?.application?.let {
        isDied = true
        disconnect(it)
    }
}
