/*
 * Defines the callbacks a host receives during a boost session for one game, identified by id and
 * package name. They cover preparing, connecting with retries, start, timed updates with ping
 * data, stopping, stop with an optional report, reload, errors, network changes and tips. Methods
 * with empty bodies are optional to override. onBoostStart, onBoostStop, onBoostReloadStart and
 * onBoostError have no body, so every implementer must supply them.
 */
package com.zenlelix.rocket.brirorex.listener

import androidx.annotation.Keep
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo

@Keep
interface BoosterListener {

    fun onBoostPrepared(id: Long, packageName: String) {}

    /**
     * retryCount is the current attempt and maxRetry is its limit.
     */
    fun onBoostConnecting(id: Long, packageName: String, retryCount: Int, maxRetry: Int) {}

    fun onBoostStart(id: Long, packageName: String)

    /**
     * 加速中
     */
    fun onBoostTimeUpdate(id: Long, packageName: String, time: Long, pingInfo: PingInfo) {}

    fun onStopping(id: Long, packageName: String) {}

    /**
     * 加速停止
     */
    fun onBoostStop(id: Long, packageName: String, report: BoosterReport?)

    fun onBoostReloadStart(id: Long, packageName: String)

    /**
     * message 为错误描述
     *
     * cause 为错误原因
     */
    fun onBoostError(id: Long, packageName: String, isForeground: Boolean, error: BoosterError,
                     message: String? = null, cause: Throwable? = null)

    fun onNetworkChange(hasNetwork: Boolean, isWIFI: Boolean) {}

    /**
     * 加速提示
     */
    fun onBoosterTips(id: Long, packageName: String, tips: BoosterTips) {}

}
