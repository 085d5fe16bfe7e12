package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.repository.BoosterStatusReportManager
import com.zenlelix.rocket.brirorex.utils.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class BoosterConnectionServiceCallback(private val connection: BoosterConnection): IBoosterCallback.Stub() {

    /**
     * A payload that fails to parse is dropped with no event posted. Each event is handed to the
     * main dispatcher before listeners run.
     */
    override fun onBoosterStateChanged(infoJson: String) {
        try {
            val bean: BoosterStateInfoBean = GsonUtils.fromJson(infoJson, BoosterStateInfoBean::class.java)
            GlobalScope.launch(Dispatchers.Main) {
                stateChangedTask(bean)
            }
        } catch (e: Exception) {
        }
    }

    override fun onNetworkChanged(connected: Boolean, metered: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            networkChangedTask(connected, metered)
        }
    }

    override fun onBoosterTips(code: Int) {
        // Unknown codes give null and are ignored.
        val tips = BoosterTips.from(code)
        if (tips != null) {
            GlobalScope.launch(Dispatchers.Main) {
                tipsLambda(tips)
            }
        }
    }

    override fun onBoosterTimeUpdate(infoJson: String) {
        try {
            val timeUpdateBean: BoosterTimeUpdateBean = GsonUtils.fromJson(infoJson, BoosterTimeUpdateBean::class.java)
            GlobalScope.launch(Dispatchers.Main) {
                timeUpdateTask(timeUpdateBean)
            }
        } catch (e: Exception) {
        }
    }

    override fun userTokenProvider(isForceUpdate: Boolean, callback: UserTokenCallback?) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // With no config or provider the callback is never called. Errors are printed, not
                // passed back to the caller.
                BriroRex.config?.userTokenProvider?.let { provider ->
                    provider.tokenAndIdProvider { token, tapUserId ->
                        if (token != null) {
                            // A missing user id is sent as 0.
                            callback?.onTockenCallback(token, tapUserId ?: 0L)
                        } else {
                            // No token came with the id, so ask the same provider for a token alone
                            provider.tokenProvider(isForceUpdate) {
                                callback?.onTockenCallback(it, 0L)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onBoosterRetryMoreTimes() {
        GlobalScope.launch(Dispatchers.Main) {
            retryMoreTimesTask()
        }
    }

}

private fun CoroutineScope.networkChangedTask(connected: Boolean, metered: Boolean) {
    val lambda = BriroRex.boosterListener ?: return
    // The game id comes from the first listener still held. If none is held, nothing is reported
    // or sent.
    val gameId = lambda.firstOrNull { it.get() != null }?.get()?.identifier?.gameId ?: return
    if (!connected) {
        // Only disconnects are reported. Every held listener hears both directions.
        BoosterStatusReportManager.networkChanged(gameId)
    }
    lambda.forEach {
        it.get()?.onNetworkChanged(gameId, "", connected, metered)
    }
}
