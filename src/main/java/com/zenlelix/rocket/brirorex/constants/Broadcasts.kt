/*
 * Sends a broadcast limited to this app's package, silently ignoring any exception.
 */
package com.zenlelix.rocket.brirorex.constants

import android.content.Context
import android.content.Intent

internal fun Context.sendBroadcastSelf(intent: Intent) {
    try {
        sendBroadcast(intent.setPackage(packageName))
    } catch (e: Exception) {
    }
}
