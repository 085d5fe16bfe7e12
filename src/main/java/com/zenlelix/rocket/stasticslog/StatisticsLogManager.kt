package com.zenlelix.rocket.stasticslog

import android.content.Context
import com.zenlelix.rocket.stasticslog.b.LogConfig
import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.stasticslog.f.StatisticsUploader
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * The log engine. A real-time log is uploaded at once and kept in the cache only when that fails;
 * any other log goes into the cache, which is uploaded in batches of maxLogCount: as soon as that
 * many are waiting, and on a timer. The timer runs every normalInterval, or, when setIntervals set
 * that to 0, at a random time between realTimeInterval and importantInterval. Loop tasks run every
 * intervalTime(). Nothing runs until startService, and nothing at all while the config is disabled.
 */
object StatisticsLogManager {

    private var config: LogConfig? = null
    private var executor: ScheduledExecutorService? = null

    /**
     * True while a batch is on its way, so one batch at most is in flight.
     */
    @Volatile
    private var uploading = false

    fun setConfig(config: LogConfig) {
        this.config = config
    }

    fun startService(context: Context) {
        val config = config ?: throw RuntimeException("setConfig must be called first")
        if (!config.enabled || executor != null) return
        val executor = Executors.newScheduledThreadPool(config.threadCount)
        this.executor = executor
        val interval = if (config.normalInterval > 0) config.normalInterval
            else Random.nextLong(config.realTimeInterval, config.importantInterval + 1)
        executor.scheduleWithFixedDelay({ uploadBatch() }, 0, interval, TimeUnit.MILLISECONDS)
        config.loopTasks?.forEach { task ->
            executor.scheduleWithFixedDelay({ runCatching { task.onLoop() } },
                task.intervalTime(), task.intervalTime(), TimeUnit.MILLISECONDS)
        }
    }

    fun stopService() {
        executor?.shutdownNow()
        executor = null
        uploading = false
        config?.uploader?.cancelAll()
    }

    fun addLog(bean: StatisticsLogBean) {
        val config = config ?: return
        val executor = executor ?: return
        executor.execute {
            if (bean.isRealTimeLog) {
                config.uploader.send(bean, BeanResult)
            } else {
                config.cache.insertAndGetId(bean)
                if (config.cache.getCacheCount() >= config.maxLogCount) {
                    uploadBatch()
                }
            }
        }
    }

    private fun uploadBatch() {
        val config = config ?: return
        synchronized(this) {
            if (uploading) return
            val list = config.cache.getNumberLogs(config.maxLogCount)
            if (list.isNotEmpty()) {
                uploading = true
                config.uploader.sendList(list, ListResult)
            }
        }
    }

    /**
     * Results come back on the main thread; the cache is written on the engine's threads.
     */
    private fun onEngine(block: (LogConfig) -> Unit) {
        val config = config ?: return
        executor?.execute { block(config) }
    }

    private object BeanResult : StatisticsUploader.BeanCallback {
        override fun onSuccess(bean: StatisticsLogBean) = Unit

        override fun onFailed(e: Throwable, bean: StatisticsLogBean) = onEngine {
            bean.failedCount++
            it.cache.insertAndGetId(bean)
        }
    }

    private object ListResult : StatisticsUploader.ListCallback {
        override fun onSuccess(list: List<StatisticsLogBean>) = onEngine {
            it.cache.deleteList(list)
            uploading = false
        }

        override fun onFailed(e: Throwable, list: List<StatisticsLogBean>) = onEngine {
            list.forEach { bean ->
                bean.failedCount++
                it.cache.update(bean)
            }
            uploading = false
        }
    }
}
