/*
 * Requests a cellular, non-VPN internet network and reports connection flips through the
 * base-class listener.
 */
package com.zenlelix.rocket.traceroute.observe

import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * A network callback to observe the cellular network
 */
internal class CellularNetworkCallback(private val context: Context): NetworkCallbackBase(context) {

    /**
     * Set after a request is issued and cleared on each connection change, so repeated
     * requestCellular calls do nothing until the network appears or is lost.
     */
    private var requested = false

    override fun onConnectionChanged(connected: Boolean, network: Network?) {
        super.onConnectionChanged(connected, network)
        requested = false
    }


    fun requestCellular() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        if (requested) {
            return
        }
        // Nothing is done when the state already matches the data setting: either connected with
        // mobile data on, or disconnected with it off.
        if (isConnected == NetworkUtils.isMobileDataEnabled(context)) {
            return
        }
        // When connected while mobile data is off, a disconnection is reported instead of a new
        // request being made.
        if (isConnected) {
            onConnectionChanged(false, null)
            return
        }
        // Any earlier registration is dropped before requestNetwork so this callback is not
        // registered twice.
        unregister()
        try {
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)

            val request = builder.build()
            requestNetwork(request)
            requested = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stop() {
        setListener(null)
        unregister()
    }
}
