/*
 * Callbacks for a booster request's lifecycle: connecting steps, connected, reconnecting,
 * stopping, stop, cancel and error, plus tips and elapsed-time updates.
 */
package com.zenlelix.rocket.brirorex.booster

import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.service.BoosterStep

interface BoosterCoreListener {

    fun onConnecting(request: BoosterRequest, step: BoosterStep)

    fun onConnected(request: BoosterRequest, isRetryInterrupt: Boolean)

    fun onReconnecting(request: BoosterRequest, step: BoosterStep)

    fun onStopping(request: BoosterRequest)

    fun onStop(request: BoosterRequest)

    fun onCancel(request: BoosterRequest)

    fun onError(request: BoosterRequest)

    fun onTips(tips: BoosterTips)

    fun onBoosterTimeUpdate(request: BoosterRequest, ns: Long)
}
