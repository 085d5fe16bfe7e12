/*
 * Receives booster events through this IBoosterCallback stub and moves each one onto the main
 * thread with a GlobalScope coroutine before any handling. JSON payloads are parsed with Gson on
 * the calling thread first. State, tips and retry events go to the shared BoosterConnection, while
 * network and time updates go to notify functions. Token requests are answered from the provider
 * in BriroRex.config.
 */
package com.zenlelix.rocket.brirorex.service

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class BoosterConnectionServiceCallback(private val connection: BoosterConnection): IBoosterCallback.Stub() {

    override fun onBoosterStateChanged(infoJson: String) {
        try {
            // Malformed JSON throws here and is caught below, so the event is dropped silently and
            // the connection never sees it.
            val bean: BoosterStateInfoBean = GsonUtils.fromJson(infoJson, BoosterStateInfoBean::class.java)
            GlobalScope.launch(Dispatchers.Main) {
                connection.handleBoosterState(bean)
            }
        } catch (e: Exception) {
        }
    }

    override fun onNetworkChanged(connected: Boolean, metered: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            notifyNetworkChange(connected, metered)
        }
    }

    override fun onBoosterTips(code: Int) {
        // Codes that BoosterTips.from cannot map give null, and those events are ignored.
        val tips = BoosterTips.from(code)
        if (tips != null) {
            GlobalScope.launch(Dispatchers.Main) {
                connection.notifyBoosterTips(tips)
            }
        }
    }

    override fun onBoosterTimeUpdate(infoJson: String) {
        try {
            // As with state changes, a payload that fails to parse is swallowed and no update is
            // sent.
            val timeUpdateBean: BoosterTimeUpdateBean = GsonUtils.fromJson(infoJson, BoosterTimeUpdateBean::class.java)
            GlobalScope.launch(Dispatchers.Main) {
                notifyBoosterTimeUpdate(timeUpdateBean)
            }
        } catch (e: Exception) {
        }
    }

    override fun userTokenProvider(isForceUpdate: Boolean, callback: UserTokenCallback?) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // With no config or no userTokenProvider set, nothing runs and the callback is
                // never answered.
                BriroRex.config?.userTokenProvider?.let { provider ->
                    provider.tokenAndIdProvider { token, tapUserId ->
                        if (token != null) {
                            // A missing user id is passed on as 0L.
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
                // This only catches exceptions thrown while the provider is called on this
                // coroutine, and the caller then gets no token.
                e.printStackTrace()
            }
        }
    }

    override fun onBoosterRetryMoreTimes() {
        GlobalScope.launch(Dispatchers.Main) {
            connection.handleRetryMoreTimes()
        }
    }

}
