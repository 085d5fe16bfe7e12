/*
 * Adapts the booster SDK's listener callbacks into simpler per-event hooks and writes a debug log
 * line for most events. Each onBoost… override first calls its hook with the booster id, dropping
 * the package name, and then logs. Every hook has an empty default, so an implementer overrides
 * only what it needs. Both terminal paths, error and stop, call ended() after their specific hook,
 * so ended() runs once whichever way a run finishes. Logging goes through logBoost, which writes
 * only while SystemUtils.isDebugOpen() is true.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.util.Log
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.listener.BoosterListener

/**
 * Implementers can override either the hooks or the raw callbacks; overriding an onBoost… method
 * without calling super skips both its hook and its log line.
 */
interface BoosterLogListener: BoosterListener {
    /**
     * 断开重连-准备完成
     */
    fun reloadStarted(boosterId: Long) {}

    /**
     * 启动授权
     * 准备完成
     */
    fun prepared(boosterId: Long) { }

    /**
     * 启动连接
     * 开始节点搜索
     */
    fun started(boosterId: Long) { }

    /**
     * 连接新节点
     *
     * @param boosterId 游戏的id
     * @param count 切换第几个可用节点，即已尝试连接多少个节点
     * @param max 最多尝试切换多少个节点
     */
    fun connecting(boosterId: Long, count: Int, max: Int) { }

    /**
     * 会话时长更新
     *
     * @param boosterId 正在加速的游戏的id
     * @param duration 当前会话已加速的时长
     * @param pingInfo ping信息
     */
    fun timeUpdated(boosterId: Long, duration: Long, pingInfo: PingInfo) { }

    /**
     * 正常加速结束
     *
     * @param boosterId 原正在加速的游戏的id
     * @param report 统计结果
     */
    fun stopped(boosterId: Long, report: BoosterReport?) { }

    /**
     * 接收提示消息
     *
     * @param boosterId 原正在加速的游戏的id
     * @param tips 当前的消息
     */
    fun tipsReceived(boosterId: Long, tips: BoosterTips) { }

    /**
     * 发生异常
     *
     * @param boosterId 发生异常时正在加速的游戏的id
     * @param error 错误
     */
    fun errored(boosterId: Long, error: BoosterError, throwable: Throwable?) { }

    /**
     * 一次启动结束
     * 原因为正常停止，或者异常结束
     */
    fun ended() { }

    override fun onBoostReloadStart(boosterId: Long, packageName: String) {
        reloadStarted(boosterId)
        // 打印日志
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoostReloadStart: $boosterId",
        )
    }

    override fun onBoostStart(boosterId: Long, packageName: String) {
        started(boosterId)
        // 打印日志
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoostStart: $boosterId"
        )
    }

    /**
     * Only delegates to the BoosterListener default, with no hook and no log.
     */
    override fun onStopping(boosterId: Long, packageName: String) = super.onStopping(boosterId, packageName)

    override fun onBoostConnecting(boosterId: Long, packageName: String, count: Int, max: Int) {
        connecting(boosterId, count, max)
        // 打印日志
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoostConnecting: $boosterId $count $max"
        )
    }

    override fun onBoostError(
        boosterId: Long,
        packageName: String,
        interrupted: Boolean,
        error: BoosterError,
        errorData: String?,
        throwable: Throwable?
    ) {
        // errored runs before ended, so an implementer can still read per-run state in errored
        // that ended may clear; the interrupted flag and errorData reach only the log, not the
        // hooks.
        errored(boosterId, error, throwable)
        ended()
        // 打印日志
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg =  "onBoostError: $boosterId $interrupted ${error.message}",
            tr = throwable
        )
    }

    override fun onBoostPrepared(boosterId: Long, packageName: String) {
        prepared(boosterId)
        // 打印日志

        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoostPrepared: $boosterId"
        )
    }

    override fun onBoostStop(boosterId: Long, packageName: String, report: BoosterReport?) {
        // stopped precedes ended for the same reason as on the error path.
        stopped(boosterId, report)
        ended()

        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoostStop: $boosterId"
        )
    }

    override fun onBoostTimeUpdate(
        boosterId: Long,
        packageName: String,
        duration: Long,
        pingInfo: PingInfo
    ) {
        // Forwards to timeUpdated without writing any log line, unlike the other events.
        timeUpdated(boosterId, duration, pingInfo)
    }

    /**
     * Network changes have no hook; they are only logged.
     */
    override fun onNetworkChange(connected: Boolean, restricted: Boolean) {
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onNetworkChange:$connected $restricted"
        )
    }

    override fun onBoosterTips(boosterId: Long, packageName: String, tips: BoosterTips) {
        tipsReceived(boosterId, tips)
        logBoost(
            tag = "tapBoost${hashCode()}",
            msg = "onBoosterTips: gameId  ${tips.message}"
        )
    }

    /**
     * The tag includes hashCode(), so lines from different listener instances can be told apart;
     * Log.e is used for every event, with the throwable attached when there is one.
     */
    private fun logBoost(
        tag: String,
        msg: String,
        tr: Throwable? = null,
    ) {
        // Checked on each call, so nothing is logged while the debug switch is off.
        if (SystemUtils.isDebugOpen()) {
            Log.e(tag, msg, tr)
        }
    }
}
