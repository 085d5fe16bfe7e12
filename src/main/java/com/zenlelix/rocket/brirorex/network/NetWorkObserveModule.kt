package com.zenlelix.rocket.brirorex.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.zenlelix.rocket.traceroute.observe.NetworkCallbackBase

/**
 * Watches one kind of network for the booster service and reports each change of its
 * availability with the network and its DNS servers.
 */
abstract class NetWorkObserveModule internal constructor(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    internal abstract val callback: NetworkCallbackBase

    private var listener: ((availability: Boolean, network: Network?, dns: List<String>) -> Unit)? = null

    fun onNetworkChanged(listener: (availability: Boolean, network: Network?, dns: List<String>) -> Unit) {
        this.listener = listener
    }

    fun start() {
        callback.setListener { availability, network ->
            val dns = network?.let { connectivityManager.getLinkProperties(it)?.dnsServers }
            listener?.invoke(availability, network, dns?.mapNotNull { it.hostAddress } ?: emptyList())
        }
        recheck()
    }

    /**
     * Asks the system for the network again, so a change that was missed is reported.
     */
    abstract fun recheck()

    abstract fun stop()
}
