/*
 * Schedules a reconnect after the binder dies: waits one second, then connects again on the main
 * thread with the configured application's context.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun BoosterConnection.reconnectAfterBinderDied(
    coroutineScope: CoroutineScope
) {
    delay(1000L)
    coroutineScope.launch(Dispatchers.Main) {
        // With no configured application, nothing connects.
        BriroRex.config?.application?.let {
            connect(it.applicationContext)
        }
    }
}
