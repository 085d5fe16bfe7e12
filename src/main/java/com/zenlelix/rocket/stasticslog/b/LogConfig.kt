/*
 * Collects the statistics-logging settings through a chained builder and fixes them into read-only
 * properties. Each Builder setter stores one value and returns the same builder. build() passes
 * the builder to LogConfig, whose init copies every field once. An uploader and a cache must be
 * set before build(), or construction throws a RuntimeException. Every other field keeps its
 * builder default.
 */
package com.zenlelix.rocket.stasticslog.b

import com.zenlelix.rocket.stasticslog.c.LoopTask
import com.zenlelix.rocket.stasticslog.d.LogPolicy
import com.zenlelix.rocket.stasticslog.e.StatisticsLogDao
import com.zenlelix.rocket.stasticslog.f.StatisticsUploader

class LogConfig(builder: Builder) {
    val enabled: Boolean
    val uploader: StatisticsUploader
    val cache: StatisticsLogDao
    /**
     * Null unless addLoopTask was called at least once on the builder.
     */
    val loopTasks: List<LoopTask>?
    val policy: LogPolicy
    val maxLogCount: Int
    val threadCount: Int
    val normalInterval: Long
    val realTimeInterval: Long
    val importantInterval: Long

    init {
        // This check runs before any field is assigned, so the !! assertions below cannot fail
        // once it passes.
        if (null == builder.uploader || null == builder.cache) {
            throw RuntimeException("日志上传和缓存实现类不能为null")
        }
        enabled = builder.enabled
        policy = builder.policy
        uploader = builder.uploader!!
        cache = builder.cache!!
        loopTasks = builder.loopTasks
        maxLogCount = builder.maxLogCount
        threadCount = builder.threadCount
        normalInterval = builder.normalInterval
        realTimeInterval = builder.realTimeInterval
        importantInterval = builder.importantInterval
    }

    class Builder {
        /**
         * Off by default, so a config is disabled unless setEnabled(true) is called.
         */
        var enabled: Boolean = false
            private set
        var policy: LogPolicy = LogPolicy.Default
            private set
        var uploader: StatisticsUploader? = null
            private set
        var cache: StatisticsLogDao? = null
            private set
        var loopTasks: MutableList<LoopTask>? = null
            private set
        /**
         * These defaults stay in effect when the matching setter is never called: 20 for
         * maxLogCount and 1 for threadCount.
         */
        var maxLogCount = 20
            private set
        var threadCount = 1
            private set
        var normalInterval = 2000L
            private set
        var realTimeInterval = 1200L
            private set
        var importantInterval = 2000L
            private set

        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun setPolicy(policy: LogPolicy): Builder {
            this.policy = policy
            return this
        }

        fun setThreadCount(threadCount: Int): Builder {
            this.threadCount = threadCount
            return this
        }

        fun setUploader(uploader: StatisticsUploader): Builder {
            this.uploader = uploader
            return this
        }

        fun setCache(cache: StatisticsLogDao): Builder {
            this.cache = cache
            return this
        }

        @Suppress("unused")
        fun addLoopTask(loopTask: LoopTask): Builder {
            // The list is created lazily on the first add, so a config built without loop tasks
            // carries null rather than an empty list.
            if (null == loopTasks) {
                loopTasks = mutableListOf()
            }
            loopTasks?.add(loopTask)
            return this
        }

        fun setMaxLogCount(maxLogCount: Int): Builder {
            this.maxLogCount = maxLogCount
            return this
        }

        /**
         * Replaces the real-time and important intervals, whose defaults are 1200 and 2000.
         */
        fun setIntervals(realTimeInterval: Long, importantInterval: Long): Builder {
            this.normalInterval = 0L
            this.realTimeInterval = realTimeInterval
            this.importantInterval = importantInterval
            return this
        }

        fun build(): LogConfig {
            return LogConfig(this)
        }
    }
}
