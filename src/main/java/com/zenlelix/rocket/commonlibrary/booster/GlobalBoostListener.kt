/*
 * Keeps one process-wide listener that turns booster events into analytics, toasts, dialogs and
 * per-run state. After register() adds it to BriroRex, a run goes through prepared (reset the ping
 * counter, record the VPN permission as granted, load the game on an IO coroutine) and started
 * (capture the node name, track a success result). Next comes timeUpdated (store the duration,
 * upload quality every tenth update). It finishes with stopped or onBoostError, and both paths
 * call ended() to zero the duration and cancel the loading job. The fields live on the singleton,
 * so they describe only the most recent run.
 */
package com.zenlelix.rocket.commonlibrary.booster

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsLifeTimeReq
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsLocationDto
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsNetworkDto
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsQualityReq
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object GlobalBoostListener : BoosterLogListener {

    /**
     * Last session duration reported by timeUpdated; ended() resets it to 0.
     */
    var boostDuration = 0L
        private set
    /**
     * Captured in started and reported by the lifetime upload; ended() does not clear it.
     */
    private var currentNodeName: String? = null
    /**
     * Filled asynchronously by boostJob in prepared, so until that job finishes it can be null or
     * still hold the previous run's game; ended() does not clear it.
     */
    private var currentGame: GameBean? = null
    private var boostJob: Job? = null

    private val gameRepo: GameRepository by BaseApplication.instance.kodein.instance()

    /**
     * Counts time updates since the last prepared and drives the every-tenth-update quality
     * upload.
     */
    private var pingCount = 0

    /**
     * No events reach this object until this is called.
     */
    fun register() {
        BriroRex.addGameBoosterListener(this)
    }

    /**
     * The node name is read here, at the start, so the lifetime upload at stop reports the node
     * this run began on.
     */
    override fun started(boosterId: Long) {
        super.started(boosterId)
        currentNodeName = BriroRex.getNodeName()
        logBoostResult(boosterId, true)
    }

    /**
     * Called by the base after both stop and error; it replaces the base's empty default.
     */
    override fun ended() {
        boostDuration = 0
        boostJob?.cancel()
        boostJob = null
    }

    override fun onBoostConnecting(boosterId: Long, packageName: String, count: Int, max: Int) {
        super.onBoostConnecting(boosterId, packageName, count, max)
    }

    override fun onBoostError(
        boosterId: Long,
        packageName: String,
        interrupted: Boolean,
        error: BoosterError,
        errorData: String?,
        throwable: Throwable?
    ) {
        // The base call runs errored and ended and writes the log before anything below, so by
        // here the duration is already 0 and the game job has been cancelled.
        super.onBoostError(boosterId, packageName, interrupted, error, errorData, throwable)
        // Tracks the failure with success false; result_type becomes Interrupt when interrupted,
        // otherwise Failure.
        logBoostResult(boosterId, false, interrupted, error, errorData)

        when (error) {
            // Records the denied VPN permission, then falls through to the network check and to
            // the VPN toast below.
            BoosterError.VpnError -> {
                AnalyticsCenter.vpnPermission(false)
            }
            BoosterError.UserLock -> {
                // A null lock info skips the dialog but still returns, so UserLock never shows a
                // toast.
                val lockInfo = BoosterError.getUserLockInfo(errorData)
                if (lockInfo != null) {
                    val topActivity = getTopActivity() ?: return
                    // lockType 0 selects the account message; any other value selects the device
                    // message.
                    val msgStrId = if (lockInfo.lockType == 0) {
                        R.string.tap_booster_account_exception
                    } else {
                        R.string.tap_booster_device_exception
                    }

                    // endTime is in seconds and is multiplied by 1000 for millis2String; the
                    // confirm action opens the ticket URL from the same activity.
                    DialogHelper.showMessageDialog(
                        topActivity,
                        null,
                        StringResHelper.getFormattedString(msgStrId,
                            TimeUtils.millis2String(lockInfo.endTime * 1000, "yyyy-MM-dd HH:mm")
                        ),
                        StringResHelper.getFormattedString(R.string.tap_booster_try_appeal),
                        StringResHelper.getFormattedString(R.string.tap_booster_close),
                        {
                            openUrl(topActivity, UrlConfig.ticketUrl)
                        }
                    )
                }
                return
            }
            else -> { }
        }

        // Only an explicit false counts as offline; a null LiveData value falls through to the
        // per-error toast.
        if (BriroRexState.instance.enabled.value == false) {
            ToastHelper.showShortToast(
                StringResHelper.getFormattedString(R.string.toastBoosterExceptionNetWorkError)
            )
            return
        }

        // Exactly one toast is shown per error; errors without their own branch get the generic
        // message.
        when (error) {
            BoosterError.VpnError,
            BoosterError.OtherVpn -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionVpnError)
                )
            }
            BoosterError.IdTokenError,
            BoosterError.UserOauthFailed -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionUserVerifyError)
                )
            }
            BoosterError.GameVerifyError -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionGameVerifyError)
                )
            }
            BoosterError.AbnormalUser -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionAbnormalUser)
                )
            }
            BoosterError.OtherDeviceLogin -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionOtherDeviceLogin)
                )
            }
            BoosterError.VPNNeedRestart -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionVPNNeedRestart)
                )
            }
            else -> {
                ToastHelper.showShortToast(
                    StringResHelper.getFormattedString(R.string.toastBoosterExceptionOthers)
                )
            }
        }

    }

    override fun onBoostPrepared(boosterId: Long, packageName: String) {
        super.onBoostPrepared(boosterId, packageName)
    }

    override fun onBoostReloadStart(boosterId: Long, packageName: String) {
        super.onBoostReloadStart(boosterId, packageName)
    }

    override fun onBoostStart(boosterId: Long, packageName: String) {
        super.onBoostStart(boosterId, packageName)
    }

    override fun onBoostStop(boosterId: Long, packageName: String, report: BoosterReport?) {
        super.onBoostStop(boosterId, packageName, report)
    }

    override fun onBoostTimeUpdate(
        boosterId: Long,
        packageName: String,
        duration: Long,
        pingInfo: PingInfo
    ) {
        super.onBoostTimeUpdate(boosterId, packageName, duration, pingInfo)
    }

    override fun onBoosterTips(boosterId: Long, packageName: String, tips: BoosterTips) {
        super.onBoosterTips(boosterId, packageName, tips)
    }

    override fun onNetworkChange(connected: Boolean, restricted: Boolean) {
        super.onNetworkChange(connected, restricted)
    }

    override fun onStopping(boosterId: Long, packageName: String) {
        super.onStopping(boosterId, packageName)
    }

    /**
     * 准备完成
     */
    override fun prepared(boosterId: Long) {
        // Reset at each run so the tenth-update cadence restarts for every run.
        pingCount = 0
        AnalyticsCenter.vpnPermission(true)
        // Kept in boostJob so that ended() can cancel it.
        boostJob = GlobalScope.launch(Dispatchers.IO) {
            currentGame = gameRepo.getGameById(boosterId)
        }

    }

    /**
     * 正在连接节点
     */
    override fun connecting(boosterId: Long, count: Int, max: Int) {
        super.connecting(boosterId, count, max)
    }

    /**
     * 发生错误
     */
    override fun errored(boosterId: Long, error: BoosterError, throwable: Throwable?) {
        super.errored(boosterId, error, throwable)


    }

    /**
     * 会话刷新完成
     */
    override fun reloadStarted(boosterId: Long) {
        super.reloadStarted(boosterId)
    }

    /**
     * 会话时长更新
     */
    override fun timeUpdated(boosterId: Long, duration: Long, pingInfo: PingInfo) {
        // Stored before the upload check, so boostDuration follows every update even when no
        // upload happens.
        boostDuration = duration
        uploadQuality(boosterId, pingInfo)
    }

    /**
     * 会话停止
     */
    override fun stopped(boosterId: Long, report: BoosterReport?) {
        // A null report uploads a lifetime of 0.
        uploadLifeTime(boosterId, report?.totalTime ?: 0)
    }

    /**
     * 加速提示通知
     */
    override fun tipsReceived(boosterId: Long, tips: BoosterTips) {
        // Only UserNodeCantUse produces feedback; other tips are ignored here.
        if (tips == BoosterTips.UserNodeCantUse) {
            ToastHelper.showLongToast(R.string.tap_booster_boostWindowAuthFailed)
        }
    }

    private fun uploadQuality(boosterId: Long, info: PingInfo) {
        // Incremented on every update, even one whose delays are all null, so updates 10, 20, 30
        // upload and update 11 does not.
        pingCount++
        if (pingCount % 10 == 0) {
            try {
                // Prefers the default delay, then Wi-Fi, then cellular; if all three are null, the
                // return leaves the function with nothing uploaded.
                val ping = info.delayDefault ?: info.delayWifi ?: info.delayCellular ?: return

                try {
                    AnalyticsCenter.quality(
                        AnalyticsQualityReq(
                            gameID = boosterId,
                            boosterNodeID = BriroRex.getNodeName(),
                            location = AnalyticsLocationDto(),
                            network = AnalyticsNetworkDto(),
                            nodeDelay = ping,
                            nodeLoss = info.loss
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                LogUtils.e("Quality upload failed")
            }
        }
    }

    private fun uploadLifeTime(boosterId: Long, time: Long) {
        // boosterNodeID is the name captured in started, or an empty string if none was captured.
        AnalyticsCenter.lifetime(
            AnalyticsLifeTimeReq(
                gameID = boosterId,
                time = time,
                boosterNodeID = currentNodeName ?: ""
            )
        )
    }

    private fun logBoostResult(
        boosterId: Long?,
        success: Boolean,
        interrupted: Boolean = false,
        error: BoosterError? = null,
        errorData: String? = null
    ) {
        // A node title is looked up only for a success: the first listed node whose isBooster is
        // true, or null if none matches.
        val node = if (success) {
            BriroRex.getNodeList()?.find { it.isBooster }?.title
        } else {
            null
        }
        // When ActivityUtils.getTopActivity() returns null, no event is tracked.
        val activity = ActivityUtils.getTopActivity() ?: return

        with(EventBuilder()) {
            setPath(activity.getScreenUrl2())
            setAction("BoostStartResult")
            setType("Game")
            // Calling toString on a null id yields the text "null" while the game is not loaded.
            setIdentify(currentGame?.taptapID.toString())
            putParam("boosterID", boosterId?.toString())
            putParam("result_type", if (success) "Success" else if (interrupted) "Interrupt" else "Failure")
            putParam("errorType", error?.name)
            putParam("hasInternet", BriroRexState.instance.enabled.value)
            putParam("nodeName", node)
            putParam("package_name", currentGame?.packageChannel?.firstOrNull()?.packageName)
            putParam("error_data", errorData)
            trackResult()
        }
    }

}
