/*
 * Maps each booster state report to listener callbacks and keeps the connection's boosting fields
 * in step. Connecting starts the timer; Connected, Stopped and Error cancel maxTimer and update
 * isBoosting plus the current game id and package name. Listener references whose get() returns
 * null are skipped, and nothing is sent when no listener list exists.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex

internal fun BoosterConnection.handleBoosterState(bean: BoosterStateInfoBean) {
    when (bean.state) {
        BoosterState.Preparing -> BriroRex.boosterListener?.forEach {
            it.get()?.onBoostPrepared(bean.gameId, bean.packageName)
        }
        BoosterState.Connecting -> {
            BriroRex.boosterListener?.forEach {
                // A missing step is reported as 0 out of BoosterStep.getTotalStep().
                it.get()?.onBoostConnecting(bean.gameId, bean.packageName, bean.step?.step ?: 0, BoosterStep.getTotalStep())
            }
            // The timer is cancelled again by a later Connected, Stopped or Error report.
            startTimer()
        }
        BoosterState.Connected -> {
            maxTimer?.cancel()
            boostingGameId = bean.gameId
            boostingPackageName = bean.packageName
            // A Connected report while already boosting counts as a reload, not a new start.
            if (isBoosting) {
                BriroRex.boosterListener?.forEach {
                    it.get()?.onBoostReloadStart(boostingGameId, boostingPackageName)
                }
            } else {
                isBoosting = true
                BriroRex.boosterListener?.forEach {
                    it.get()?.onBoostStart(boostingGameId, boostingPackageName)
                }
            }
        }
        BoosterState.Stopping -> BriroRex.boosterListener?.forEach {
            it.get()?.onStopping(bean.gameId, bean.packageName)
        }
        BoosterState.Stopped -> {
            maxTimer?.cancel()
            isBoosting = false
            BriroRex.boosterListener?.forEach {
                it.get()?.onBoostStop(bean.gameId, bean.packageName, bean.report)
            }
            // Reset only after listeners run, so tips sent later report game 0 and an empty
            // package name.
            boostingGameId = 0
            boostingPackageName = ""
        }
        BoosterState.Error -> {
            maxTimer?.cancel()
            isBoosting = false
            // Error reporting is handed to dealWithBoosterError before the fields are reset.
            dealWithBoosterError(bean.gameId, bean.packageName, bean.coreError)
            boostingGameId = 0
            boostingPackageName = ""
        }
        else -> {}
    }
}
