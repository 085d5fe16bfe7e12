/*
 * One statistics log record: its timestamp, JSON payload, type code, stored id and upload failure
 * count. The companion factories stamp the current time and set the type.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.bean

class StatisticsLogBean(
    /**
     * 记录日志的时间
     */
    var updateTime: Long = 0,
    /**
     * 日志类型
     * 0：普通日志,等待批量上传
     * 1：重要日志，应该立刻上传
     * 2：实时日志，应该尽快上传，但是不保证具有重复上传的可靠性
     */
    var logType: Int = LOG_TYPE_NORMAL,
    /**
     * 上传的数据
     */
    var data: String? = null
) {

    /**
     * Stays 0 until it is set from a database row; StatisticsLogBeanHelper treats 0 as having no
     * id.
     */
    var id = 0L

    /**
     * 上传出错次数
     */
    var failedCount = 0

    /**
     * 是否是重要日志
     */
    fun isImportantLog(): Boolean {
        return logType == LOG_TYPE_IMPORTANT
    }

    /**
     * 是否是实时日志
     */
    fun isRealTimeLog(): Boolean {
        return logType == LOG_TYPE_REALTIME
    }

    companion object {

        const val LOG_TYPE_NORMAL = 0

        const val LOG_TYPE_IMPORTANT = 1

        const val LOG_TYPE_REALTIME = 2

        /**
         * 创建普通日志
         */
        fun normalLog(data: String): StatisticsLogBean {
            // The factories leave id and failedCount at 0, so new logs carry no id and no
            // failures.
            return StatisticsLogBean(
                updateTime = System.currentTimeMillis(),
                logType = LOG_TYPE_NORMAL,
                data = data
            )
        }

        /**
         * 创建重要日志
         */
        fun importantLog(data: String): StatisticsLogBean {
            return StatisticsLogBean(
                updateTime = System.currentTimeMillis(),
                logType = LOG_TYPE_IMPORTANT,
                data = data
            )
        }

        /**
         * 创建实时日志（目前只打算紧急的日志）
         */
        fun realTimeLog(data: String): StatisticsLogBean {
            // BoosterStatisticsCenter.putEvent builds this kind for start and interrupt events.
            return StatisticsLogBean(
                updateTime = System.currentTimeMillis(),
                logType = LOG_TYPE_REALTIME,
                data = data
            )
        }

    }
}
