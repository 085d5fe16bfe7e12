/*
 * The base filter accepts every event; EventIdFilter accepts only events whose eventId appears in
 * its list.
 */
package com.zenlelix.rocket.statisticslog.d

import com.zenlelix.rocket.statisticslog.event.StatisticsEvent

sealed class EventFilter {
    open fun accept(event: StatisticsEvent): Boolean = true

    class EventIdFilter(private val eventIds: List<String>): EventFilter() {
        override fun accept(event: StatisticsEvent): Boolean {
            return eventIds.contains(event.eventId)
        }
    }
}
