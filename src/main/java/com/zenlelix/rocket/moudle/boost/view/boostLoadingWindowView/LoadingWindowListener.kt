/*
 * Receives the loading window's two outcomes: completion at full progress, or a booster error.
 */
package com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView

import com.zenlelix.rocket.brirorex.listener.BoosterError

interface LoadingWindowListener {
    fun onLoadingComplete()
    fun onLoadingError(error: BoosterError)
}
