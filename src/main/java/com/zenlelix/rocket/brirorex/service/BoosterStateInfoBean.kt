/*
 * Immutable snapshot of a booster's state for one game and package, optionally carrying the
 * current step, a report and a core error.
 */
package com.zenlelix.rocket.brirorex.service

import androidx.annotation.Keep

import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError

@Keep
data class BoosterStateInfoBean(
    val gameId: Long,
    val packageName: String,
    val state: BoosterState,
    val step: BoosterStep? = null,
    val report: BoosterReport? = null,
    val coreError: BoosterCoreError? = null
)
