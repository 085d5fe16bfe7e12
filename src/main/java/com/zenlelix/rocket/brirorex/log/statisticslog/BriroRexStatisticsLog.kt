/*
 * Holds the single StatisticsConfig and forwards log and lifecycle calls to
 * BoosterStatisticsLogService. init must run first: start and getConfig throw RuntimeException
 * while no config is stored, whereas the other forwarding methods do not check it.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog

import android.content.Context

import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.log.statisticslog.config.StatisticsConfig

object BriroRexStatisticsLog {

    private var mConfig: StatisticsConfig? = null

    /**
     * JvmName renames the getter so it does not clash on the JVM with the getConfig() function
     * below; this property returns null instead of throwing.
     */
    @get:JvmName("configOrNull")
    internal val config: StatisticsConfig?
        get() = mConfig

    /**
     * Returns this so calls can be chained; a second call replaces the stored config.
     */
    fun init(config: StatisticsConfig): BriroRexStatisticsLog {
        mConfig = config
        return this
    }

    fun addLog(bean: StatisticsLogBean) {
        BoosterStatisticsLogService.addLog(bean)
    }

    fun getConfig(): StatisticsConfig {
        mConfig?.let {
            return it
        } ?: throw RuntimeException("先调用init方法初始化")
    }

    fun uploadCache() {
        BoosterStatisticsLogService.uploadCache()
    }

    fun clearLogCache() {
        BoosterStatisticsLogService.clearCache()
    }

    fun start(context: Context) {
        mConfig?.let {
            BoosterStatisticsLogService.start(context)
        } ?: run {
            throw RuntimeException("先调用init方法初始化")
        }
    }

    fun startLoopTask() {
        BoosterStatisticsLogService.startLoopTask()
    }

    fun stopLoopTaskById(id: String?) {
        BoosterStatisticsLogService.stopLoopTaskById(id)
    }

    fun stopLoopTask() {
        BoosterStatisticsLogService.stopAllLoopTask()
    }

    fun stop() {
        BoosterStatisticsLogService.stop()
    }
}
