/*
 * Sets up and drives statistics logging. init builds a LogConfig with fixed intervals, batch size,
 * thread count, storage, uploader and the ping loop task, passes it to StatisticsLogManager and
 * then starts the service. trackEvent serialises events that pass every filter to JSON and adds
 * them to the manager as real-time or normal logs.
 */
package com.zenlelix.rocket.statisticslog

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.stasticslog.StatisticsLogManager
import com.zenlelix.rocket.stasticslog.b.LogConfig
import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.stasticslog.d.LogPolicy
import com.zenlelix.rocket.statisticslog.c.PingQualityReporter
import com.zenlelix.rocket.statisticslog.d.EventFilter
import com.zenlelix.rocket.statisticslog.event.StatisticsEvent
import com.zenlelix.rocket.statisticslog.storage.StatisticsLogRepository
import com.zenlelix.rocket.statisticslog.upload.StatisticsLogUpload2

object StatisticsManager {
    var channel = "0"
    // Events matched here are logged as real-time logs
    private val encryptFilter: EventFilter = EventFilter.EventIdFilter(listOf("2-1", "2-2"))
    /**
     * This list starts empty, and all() on an empty list is true, so with no filters added every
     * tracked event passes.
     */
    private val filters: MutableList<EventFilter> = ArrayList()

    private val pingReporter = PingQualityReporter()

    fun init(context: Context, enable: Boolean) {
        val config = LogConfig.Builder().apply {
            setEnabled(enable)
            // The two intervals are 60,000 ms and 120,000 ms, that is one minute and two minutes.
            setIntervals(1 * 60 * 1000L, 2 * 60 * 1000L)
            setMaxLogCount(20)
            setThreadCount(3)
            setPolicy(LogPolicy.Default)
            setCache(StatisticsLogRepository())
            setUploader(StatisticsLogUpload2())
            addLoopTask(pingReporter)
        }.build()
        StatisticsLogManager.setConfig(config)
        // init already starts the service, so start is only needed again after stop.
        start(context)
    }

    fun stop() {
        StatisticsLogManager.stopService()
    }

    fun start(context: Context) {
        StatisticsLogManager.startService(context)
    }

    fun trackEvent(event: StatisticsEvent) {
        // Every filter must accept the event; a single rejection drops it without any log.
        if (filters.all { it.accept(event) }) {
            // Events with id 2-1 or 2-2 become real-time logs and all others normal logs. Both store
            // the event serialised to JSON.
            val log = if (encryptFilter.accept(event)) {
                StatisticsLogBean.realTime(GsonUtils.toJson(event))
            } else {
                StatisticsLogBean.normal(GsonUtils.toJson(event))
            }
            StatisticsLogManager.addLog(log)
        }
    }
}
