/*
 * Holds the immutable statistics logging settings, copied once from a mutable Builder whose
 * chained setters each return that same Builder. Callers set values on the Builder and then call
 * build(), which passes the Builder to the constructor. The constructor reads each Builder
 * property a single time, so later setter calls do not change an already built config. The loop
 * task list is the exception: the config keeps the same list object the Builder holds, so tasks
 * added after build() also appear in it. Storage and upload must be set before build(), or
 * construction throws.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.config

import com.zenlelix.rocket.brirorex.log.statisticslog.looptask.IStatisticsLogLoopTask
import com.zenlelix.rocket.brirorex.log.statisticslog.policy.StatisticsLogPolicy
import com.zenlelix.rocket.brirorex.log.statisticslog.storage.IStatisticsLogStorage
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.IStatisticsLogUpload

class StatisticsConfig(builder: Builder) {

    val intervalTime: Long = builder.intervalTime
    val minTime: Long = builder.minTime
    val maxTime: Long = builder.maxTime
    val isDebug: Boolean = builder.isDebug
    val policy: StatisticsLogPolicy = builder.mPolicy
    /**
     * Throws while the config is being constructed if no storage was given. Passing null to
     * storage() has the same effect, because that setter accepts null.
     */
    val storage: IStatisticsLogStorage =
        builder.mStorage ?: throw RuntimeException("日志上传和缓存实现类不能为null")
    /**
     * Property initializers run in order, so when both storage and upload are missing, the storage
     * check throws first.
     */
    val upload: IStatisticsLogUpload =
        builder.mUpload ?: throw RuntimeException("日志上传和缓存实现类不能为null")
    val maxNumOnce: Int = builder.maxNumOnce
    val maxUploadTimes: Int = builder.maxUploadTimes
    /**
     * Null when addLoopTask was never called, rather than an empty list.
     */
    val loopTaskList: List<IStatisticsLogLoopTask>? = builder.mLoopTaskList

    class Builder {

        var mLoopTaskList: MutableList<IStatisticsLogLoopTask>? = null
            private set

        fun addLoopTask(loopTask: IStatisticsLogLoopTask): Builder {
            // The list is created on the first addLoopTask call, and each later call appends to
            // it. Adding the same task twice keeps both entries.
            mLoopTaskList = mLoopTaskList ?: mutableListOf()
            mLoopTaskList!!.add(loopTask)
            return this@Builder
        }

        var mStorage: IStatisticsLogStorage? = null
            private set

        fun storage(mStorage: IStatisticsLogStorage?): Builder {
            this.mStorage = mStorage
            return this@Builder
        }

        var mUpload: IStatisticsLogUpload? = null
            private set

        fun upload(mUpload: IStatisticsLogUpload?): Builder {
            this.mUpload = mUpload
            return this@Builder
        }

        var isDebug: Boolean = false
            private set

        fun isDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this@Builder
        }

        var mPolicy: StatisticsLogPolicy = StatisticsLogPolicy.Default
            private set

        fun policy(policy: StatisticsLogPolicy): Builder {
            this.mPolicy = policy
            return this@Builder
        }

        /**
         * Defaults to 20 when maxNumOnce() is never called. The setter does no range check, so
         * zero or negative values reach the config unchanged.
         */
        var maxNumOnce: Int = 20
            private set

        fun maxNumOnce(maxNumOnce: Int): Builder {
            this.maxNumOnce = maxNumOnce
            return this@Builder
        }

        var maxUploadTimes = 1
            private set

        fun maxUploadTimes(maxUploadTimes: Int): Builder {
            this.maxUploadTimes = maxUploadTimes
            return this@Builder
        }

        /**
         * Defaults to 2000. randomIntervalTime() sets it to 0, and a later intervalTime() call
         * replaces that 0, so whichever of the two calls comes last decides the value.
         */
        var intervalTime: Long = 2000
            private set

        fun intervalTime(intervalTime: Long): Builder {
            this.intervalTime = intervalTime
            return this@Builder
        }

        /**
         * minTime and maxTime can only be set through randomIntervalTime(). The pair is stored
         * exactly as given, without comparing the two values.
         */
        var minTime: Long = 1200
            private set
        var maxTime: Long = 2000
            private set

        // A zero interval means the delay is picked between minTime and maxTime
        fun randomIntervalTime(minTime: Long, maxTime: Long): Builder {
            this.intervalTime = 0
            this.minTime = minTime
            this.maxTime = maxTime
            return this@Builder
        }

        /**
         * Can be called more than once. Each call builds a new config from the Builder's current
         * values.
         */
        fun build(): StatisticsConfig {
            return StatisticsConfig(this)
        }

    }

}
