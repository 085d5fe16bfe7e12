/*
 * Describes one statistics log entry as a serializable record with a timestamp, a type code and an
 * optional payload, plus factories that stamp the current time.
 */
package com.zenlelix.rocket.stasticslog.bean

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class StatisticsLogBean(
    var updateTime: Long = 0L,
    var logType: Int = LOG_TYPE_NORMAL,
    var data: String? = null
) {
    var id: Long = 0
    var failedCount: Int = 0

    /**
     * Each type flag compares logType with one companion constant, so an unknown code is neither
     * important nor real-time.
     */
    val isImportantLog: Boolean
        get() = logType == LOG_TYPE_IMPORTANT

    val isRealTimeLog: Boolean
        get() = logType == LOG_TYPE_REALTIME

    companion object {
        const val LOG_TYPE_NORMAL = 0
        const val LOG_TYPE_IMPORTANT = 1
        const val LOG_TYPE_REALTIME = 2

        fun normal(data: String): StatisticsLogBean {
            return StatisticsLogBean(updateTime = System.currentTimeMillis(), logType = LOG_TYPE_NORMAL, data = data)
        }

        fun realTime(data: String): StatisticsLogBean {
            return StatisticsLogBean(System.currentTimeMillis(), logType = LOG_TYPE_REALTIME, data = data)
        }
    }
}
