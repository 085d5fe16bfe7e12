/*
 * Entry point for statistics events. init builds a StatisticsConfig from the constants below and
 * hands it to BriroRexStatisticsLog. putEvent filters each event through eventValidRules,
 * serializes it to JSON with Gson and queues it as a real-time or normal log. init has to run
 * before startStatisticsLog. The same rocketQualityTask instance is registered in the config and
 * is later resumed or paused by the upload-quality methods.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog

import android.content.Context

import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.log.statisticslog.config.StatisticsConfig
import com.zenlelix.rocket.brirorex.log.statisticslog.event.StatisticsEvent
import com.zenlelix.rocket.brirorex.log.statisticslog.looptask.RocketQualityTask
import com.zenlelix.rocket.brirorex.log.statisticslog.policy.StatisticsLogPolicy
import com.zenlelix.rocket.brirorex.log.statisticslog.rule.EventRule
import com.zenlelix.rocket.brirorex.log.statisticslog.storage.StatisticsLogStorage
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.StatisticsLogUpload
import com.blankj.utilcode.util.GsonUtils

object BoosterStatisticsCenter {

    /**
     * 日志循环上传时，一次上传的最大数量
     */
    private const val maxOnceNum = 20

    /**
     * 日志循环上传的最小间隔时间
     */
    private const val minIntervalTime = 60*1_000L

    /**
     * 日志循环上传的最大间隔时间
     */
    private const val maxIntervalTime = 120*1_000L

    /**
     *  日志最多重复上传次数
     */
    private const val reUploadTimes = 3

    /**
     * An event is kept by putEvent only if every rule here accepts it; while the list is empty,
     * every event passes.
     */
    private val eventValidRules by lazy {
        ArrayList<EventRule>()
    }

    /**
     * 事件立刻上传的规则
     */
    private var realTimeEventRule =
        EventRule.RealTimeRule(listOf(
            StatisticsLogConstant.RocketEventId.EVENT_ID_START,
            StatisticsLogConstant.RocketEventId.EVENT_ID_INTERRUPT))

    /**
     * 加速质量上报任务
     */
    private var rocketQualityTask: RocketQualityTask? = RocketQualityTask()

    /**
     * 用户id
     */
    var userId: String = "0"

    /**
     * Must run before startStatisticsLog, because BriroRexStatisticsLog.start throws while no
     * config is set.
     */
    fun init(context: Context) {
        // 创建数据统计的config
        val config = StatisticsConfig.Builder()
            .isDebug(false)
            .randomIntervalTime(minIntervalTime, maxIntervalTime)   /* 间隔时间在60s到120s之间随机 */
            .maxNumOnce(maxOnceNum) /* 一次最多上传20个 */
            .maxUploadTimes(reUploadTimes)  /* 最多上传次数 */
            .policy(StatisticsLogPolicy.Default)    /* 是否符合上传策略 */
            .storage(StatisticsLogStorage())    /* 存储策略 */
            .upload(StatisticsLogUpload())  /* 上传策略 */
            .addLoopTask(rocketQualityTask!!)   /* 添加循环任务 */
            .build()
        // Stores the built config, and a repeated init replaces the earlier one. The loop task
        // registered here is the instance that startUploadRocketQuality and
        // stopUploadRocketQuality later drive.
        BriroRexStatisticsLog
            .init(config)
    }

    /**
     * 记录事件
     */
    fun putEvent(event: StatisticsEvent) {
        // 判断是否合法
        var isValid = true

        // forEach has no early exit, so every rule's isComply still runs after one has failed.
        eventValidRules.forEach { rule ->
            if (!rule.isComply(event)) {
                isValid = false
            }
        }

        // Only events that match realTimeEventRule, the start and interrupt IDs, become real-time
        // logs; every other valid event becomes a normal log. Invalid events are dropped without
        // notice.
        if (isValid) {
            // 判断是否立刻上报
            val log = if (realTimeEventRule.isComply(event)) {
                // 立刻上报的创建
                val data = GsonUtils.toJson(event)
                StatisticsLogBean.realTimeLog(data)
            } else {
                // 普通日志创建
                val data = GsonUtils.toJson(event)
                StatisticsLogBean.normalLog(data)
            }
            // 放入log service
            BriroRexStatisticsLog
                .addLog(log)
        }
    }

    /**
     * 开启事件统计
     */
    fun startStatisticsLog(context: Context) {
        // Throws RuntimeException when init has not stored a config yet.
        BriroRexStatisticsLog
            .start(context)
    }

    /**
     * 开始循环上传加速质量数据
     */
    fun startUploadRocketQuality(isWifiTurbo: Boolean,
                                 firstRunDelayMs: Long,
                                 intervalTimeMs: Long,
                                 tclVersion: String,
                                 pingCallback: () -> PingInfo?) {
        // Resumes the task that init registered in the config; all arguments, including
        // pingCallback, are passed on unchanged.
        rocketQualityTask?.resume(
            isWifiTurbo,
            firstRunDelayMs,
            intervalTimeMs,
            tclVersion,
            pingCallback)
    }

    fun stopUploadRocketQuality() {
        // Only pauses the task; it stays registered in the config and can be resumed by
        // startUploadRocketQuality.
        rocketQualityTask?.pause()
    }
}
