/*
 * Contract for periodic statistics jobs: an id, a per-tick action, and its interval.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.looptask

interface IStatisticsLogLoopTask {

    fun id(): String

    fun onLoop()

    fun intervalTime(): Long

}
