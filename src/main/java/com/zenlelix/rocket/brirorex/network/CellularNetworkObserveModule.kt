package com.zenlelix.rocket.brirorex.network

import android.content.Context
import com.zenlelix.rocket.traceroute.observe.CellularNetworkCallback

class CellularNetworkObserveModule(context: Context) : NetWorkObserveModule(context) {

    override val callback = CellularNetworkCallback(context)

    override fun recheck() = callback.requestCellular()

    override fun stop() = callback.stop()
}
