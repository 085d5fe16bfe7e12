/*
 * Tracks whether the device counts as online and mirrors every change into
 * BriroRexState.instance.enabled. The state is computed once at construction, then updated by the
 * network callback only between registerListener and unregisterListener.
 */
package com.zenlelix.rocket.commonlibrary.livedata

import com.blankj.utilcode.util.NetworkUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils

class NetworkStatusMonitor {

    /**
     * 是否已连接
     */
    var isConnected = false

    /**
     * Kept in a field so that the same object passed to register is also the one passed to
     * unregister.
     */
    private val networkCallback = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            isConnected = true
            // postValue can be called from any thread, so the callback's thread does not matter.
            BriroRexState.instance.enabled.postValue(isConnected)
        }

        override fun onDisconnected() {
            isConnected = false
            BriroRexState.instance.enabled.postValue(isConnected)
        }
    }

    init {
        refreshConnection()
    }

    /**
     * 刷新连接状态
     */
    fun refreshConnection() {
        // Counts as connected when Wi-Fi is connected, or when mobile data is enabled and a SIM
        // card is present, even if no data link is actually up.
        isConnected = NetworkUtils.isWifiConnected() ||
                (NetworkUtils.getMobileDataEnabled() && SystemUtils.hasSimCard(BaseApplication.instance))
        BriroRexState.instance.enabled.postValue(isConnected)
    }

    /**
     * 注册网络变化
     */
    fun registerListener() {
        NetworkUtils.registerNetworkStatusChangedListener(networkCallback)
    }

    /**
     * 取消网络变化
     */
    fun unregisterListener() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkCallback)
    }

    companion object
}
