package com.zenlelix.rocket.analytics

import android.content.Context

/**
 * Starts the remote config fetch when the app module attaches.
 */
object ConfigInitializer {
    fun init(context: Context) {
        GlobalConfigHelper.initialize(context)
    }
}
