/*
 * Forwards a booster time update to every live listener, putting in a default PingInfo when the
 * report has none so listeners never get null.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.PingInfo

internal fun notifyBoosterTimeUpdate(bean: BoosterTimeUpdateBean) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoostTimeUpdate(
            bean.gameId,
            bean.packageName,
            bean.time,
            bean.pingInfo ?: PingInfo()
        )
    }
}
