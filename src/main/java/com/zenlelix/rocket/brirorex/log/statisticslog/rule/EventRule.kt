/*
 * Decides whether a statistics event matches a rule. The base rule accepts every event, and
 * RealTimeRule accepts only events whose id appears in its list.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.rule

import com.zenlelix.rocket.brirorex.log.statisticslog.event.StatisticsEvent

/**
 * 事件规则，用于判断事件是否符合条件
 */
sealed class EventRule {

    open fun isComply(event: StatisticsEvent): Boolean {
        return true
    }

    class RealTimeRule(private val eventIdList: List<String>): EventRule() {
        override fun isComply(event: StatisticsEvent): Boolean {
            if (eventIdList.contains(event.eventId)) {
                return true
            }
            return false
        }
    }
}
