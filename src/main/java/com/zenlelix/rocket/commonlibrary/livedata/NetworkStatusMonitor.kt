package com.zenlelix.rocket.commonlibrary.livedata

import com.blankj.utilcode.util.NetworkUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils

class NetworkStatusMonitor {

    /**
     * 是否已连接
     */
    var isConnected = false

    private val networkCallback = object : NetworkUtils.b {
        override fun a(networkType: NetworkUtils.a) {
            isConnected = true
            BriroRexState.instance.enabled.postValue(isConnected)
        }

        override fun a() {
            isConnected = false
            BriroRexState.instance.enabled.postValue(isConnected)
        }
    }

    /**
     * Sets isConnected before any callback arrives, since callbacks come only after
     * registerListener.
     */
    init {
        refreshConnection()
    }

    /**
     * 刷新连接状态
     */
    fun refreshConnection() {
        // The second check also needs a SIM card. The result reaches enabled through postValue, so
        // observers get it later, not inline.
        isConnected = NetworkUtils.f() ||
                (NetworkUtils.b() && SystemUtils.hasSimCard(BaseApplication.instance))
        BriroRexState.instance.enabled.postValue(isConnected)
    }

    /**
     * 注册网络变化
     */
    fun registerListener() {
        NetworkUtils.a(networkCallback)
    }

    /**
     * 取消网络变化
     */
    fun unregisterListener() {
        NetworkUtils.b(networkCallback)
    }

    companion object
}
