/*
 * Periodically turns a ping sample into a rocket quality statistics event while the task is
 * active. It starts paused. resume stores the game, node, mode, version and ping supplier, and
 * each later onLoop reads the supplier and queues one event with BoosterStatisticsCenter. pause
 * only stops reporting and keeps the stored values.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.looptask

import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.log.statisticslog.BoosterStatisticsCenter
import com.zenlelix.rocket.brirorex.log.statisticslog.event.StatisticsEvent

class RocketQualityTask: IStatisticsLogLoopTask {

    companion object {
        const val id = 23L
        const val intervalTime = 10000L
    }

    /**
     * Starts true, so onLoop reports nothing until resume has been called.
     */
    private var isPaused = true

    private var isDualChannel: Boolean = false
    private var nodeId = 0L
    private var gameId = 0L
    private var tclVersion = ""
    private var getPingCallback: (() -> PingInfo?)? = null

    override fun id(): String {
        return id.toString()
    }

    override fun onLoop() {
        if (isPaused) {
            return
        }
        uploadRocketQualityEvent()
    }

    override fun intervalTime(): Long {
        return intervalTime
    }

    fun pause() {
        isPaused = true
    }

    fun resume(
        isDualChannel: Boolean,
        nodeId: Long,
        gameId: Long,
        tclVersion: String,
        pingCallback: (() -> (PingInfo?))
    ) {
        // Each call replaces the whole context, so the next tick reports with the latest node,
        // game and callback.
        isPaused = false
        this.gameId = gameId
        this.nodeId = nodeId
        this.isDualChannel = isDualChannel
        this.tclVersion = tclVersion
        this.getPingCallback = pingCallback
    }

    private fun uploadRocketQualityEvent() {
        // Skips the tick when no callback is set or it returns null; mode is "2" for dual channel,
        // otherwise "1".
        getPingCallback?.invoke()?.let {
            val type = if (isDualChannel) {
                "2"
            } else {
                "1"
            }
            val showDelay = it.getShowDelay()
            val loss = it.loss
            val event = StatisticsEvent.RocketQualityEvent(
                gameId = gameId.toString(),
                tclVersion = tclVersion,
                nodeId = nodeId.toString(),
                mode = type,
                nodeDelay = showDelay.toString(),
                nodeLost = loss.toString()
            )
            BoosterStatisticsCenter.putEvent(event)
        }
    }


}
