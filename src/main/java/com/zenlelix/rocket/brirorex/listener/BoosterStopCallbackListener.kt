/*
 * Holds one callback, onStop, that is used when a boost stops.
 */
package com.zenlelix.rocket.brirorex.listener

import androidx.annotation.Keep

@Keep
interface BoosterStopCallbackListener {
    /**
     * 停止加速回调
     */
    fun onStop()
}
