/*
 * Per-game timing update for one package, with ping info that may be absent.
 */
package com.zenlelix.rocket.brirorex.service

import androidx.annotation.Keep

import com.zenlelix.rocket.brirorex.bean.PingInfo

@Keep
class BoosterTimeUpdateBean(
    val gameId: Long,
    val packageName: String,
    val time: Long,
    val pingInfo: PingInfo?
)
