package com.zenlelix.rocket.brirorex.network

import android.content.Context
import com.zenlelix.rocket.traceroute.observe.WifiNetworkCallback

class WifiNetworkObserveModule(context: Context) : NetWorkObserveModule(context) {

    override val callback = WifiNetworkCallback(context)

    override fun recheck() = callback.requestWifi()

    override fun stop() = callback.stop()
}
