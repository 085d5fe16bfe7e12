/*
 * Callback interface through which formatted log messages are pushed to a receiver.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import androidx.annotation.Keep

@Keep
interface LogListener {

    fun logUpdate(message: String)

}
