/*
 * Sends tips to live listeners tagged with the connection's current game fields, which after a
 * stop or error are 0 and "".
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterTips

internal fun BoosterConnection.notifyBoosterTips(tips: BoosterTips) {
    BriroRex.boosterListener?.forEach {
        it.get()?.onBoosterTips(boostingGameId, boostingPackageName, tips)
    }
}
