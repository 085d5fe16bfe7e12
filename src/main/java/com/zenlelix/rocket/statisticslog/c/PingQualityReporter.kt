/*
 * A loop task with a 10,000 ms interval that, while not paused, reads the current ping info and
 * reports game id, region, node id, acceleration flag, shown delay and loss as a quality event
 * through StatisticsManager.trackEvent.
 */
package com.zenlelix.rocket.statisticslog.c

import com.zenlelix.rocket.stasticslog.c.LoopTask
import com.zenlelix.rocket.statisticslog.StatisticsManager
import com.zenlelix.rocket.statisticslog.event.StatisticsEvent
import com.zenlelix.rocket.brirorex.bean.PingInfo

class PingQualityReporter: LoopTask {
    companion object

    /**
     * Starts paused, so onLoop reports nothing until paused is cleared.
     */
    private var paused = true
    private var gameId = 0L
    private var region = ""
    private var nodeId = 0L
    private var accelerating = false

    private var pingInfoProvider: (() -> PingInfo?)? = null

    override fun id(): String = 23L.toString()
    override fun onLoop() {
        if (paused) return
        reportQuality()
    }

    override fun intervalTime(): Long = 10 * 1000L

    private fun reportQuality() {
        // If no provider is set, or it returns null, no event is sent for this loop.
        val pingInfo = pingInfoProvider?.invoke() ?: return
        // Acceleration is sent as "2" when accelerating and "1" otherwise.
        val acc = if (accelerating) "2" else "1"
        val delay = pingInfo.getShowDelay()
        val loss = pingInfo.loss
        val event = StatisticsEvent.RocketQualityEvent(
            gameId.toString(), region, nodeId.toString(),
            acc, delay.toString(), loss.toString()
        )
        StatisticsManager.trackEvent(event)
    }
}
