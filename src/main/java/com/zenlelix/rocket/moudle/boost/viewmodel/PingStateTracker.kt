/*
 * Tracks a boosting flag and a packet-loss flag and pushes their combined state to the sync
 * manager's view, while keeping 15-sample sliding windows of recent delays. collectPingSamples
 * seeds the windows from BoostPingMonitor's history, and onPingUpdate then feeds each new sample
 * and recomputes both flags. Samples with a default delay go to one window; the rest go to
 * separate cellular and Wi-Fi windows.
 */
package com.zenlelix.rocket.moudle.boost.viewmodel

import com.zenlelix.rocket.brirorex.bean.PingInfo

internal class PingStateTracker(
    private val syncManager: AccelerateStateSyncManager?,
) {
    private val windowSize = 15
    private val delayThreshold = 200

    private val cellularDelays = mutableListOf<Int>()
    private val wifiDelays = mutableListOf<Int>()
    private val defaultDelays = mutableListOf<Int>()

    private var isBoosting: Boolean = false
    private var isLossTriggered: Boolean = false

    fun setBoosting(value: Boolean) {
        // Only a real change is acted on, and only a switch to false pushes to the view from here.
        if (isBoosting != value) {
            isBoosting = value
            if (!value) updateToggle()
        }
    }

    private fun updateLossState(value: Boolean) {
        if (isLossTriggered != value) {
            isLossTriggered = value
            updateToggle()
        }
    }

    private fun updateToggle() {
        // The toggle is on only while boosting with no loss trigger, while pause and focus follow
        // boosting alone; boosting with loss 15 gives toggle off but pause and focus on.
        syncManager?.getView()?.onToggle(isBoosting && !isLossTriggered)
        syncManager?.getView()?.onPauseChanged(isBoosting)
        syncManager?.getView()?.onFocusChanged(isBoosting)
    }

    fun collectPingSamples() {
        for (ping in BoostPingMonitor.getPingHistory()) {
            if (ping.delayDefault != null) {
                addDefaultDelay(ping.delayDefault)
            } else {
                addCellularWifiDelays(ping.delayCellular, ping.delayWifi)
            }
        }
    }

    fun onPingUpdate(pingInfo: PingInfo, isNetworkTypeMismatch: Boolean) {
        setBoosting(!isNetworkTypeMismatch)
        // A mismatch both stops boosting and raises the loss flag; otherwise only loss above 10
        // raises it, so loss 10 leaves it down.
        updateLossState(pingInfo.loss > 10 || isNetworkTypeMismatch)
        if (pingInfo.delayDefault != null) {
            addDefaultDelay(pingInfo.delayDefault)
            countHighDelays()
        } else {
            addCellularWifiDelays(pingInfo.delayCellular, pingInfo.delayWifi)
            countHighDelays()
        }
    }

    // Counts samples above the threshold in each full window; the counts are not used.
    private fun countHighDelays() {
        if (cellularDelays.size == windowSize) {
            cellularDelays.count { it > delayThreshold }
        }
        if (wifiDelays.size == windowSize) {
            wifiDelays.count { it > delayThreshold }
        }
        if (defaultDelays.size == windowSize) {
            defaultDelays.count { it > delayThreshold }
        }
    }

    private fun addDefaultDelay(delay: Int?) {
        // A null sample empties the window instead of being skipped, so a gap restarts the count
        // toward a full window.
        if (delay == null) {
            defaultDelays.clear()
        } else {
            defaultDelays.add(delay)
            if (defaultDelays.size > windowSize) defaultDelays.removeAt(0)
        }
    }

    /**
     * The two windows change independently: cellular 80 with Wi-Fi null appends 80 to the cellular
     * window and clears the Wi-Fi one.
     */
    private fun addCellularWifiDelays(cellular: Int?, wifi: Int?) {
        if (cellular == null) {
            cellularDelays.clear()
        } else {
            cellularDelays.add(cellular)
            if (cellularDelays.size > windowSize) cellularDelays.removeAt(0)
        }
        if (wifi == null) {
            wifiDelays.clear()
        } else {
            wifiDelays.add(wifi)
            if (wifiDelays.size > windowSize) wifiDelays.removeAt(0)
        }
    }
}
