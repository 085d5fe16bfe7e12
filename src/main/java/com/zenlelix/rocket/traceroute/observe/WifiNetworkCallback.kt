/*
 * Requests any Wi-Fi network with internet capability and relays availability changes to the
 * listener set on the base class.
 */
package com.zenlelix.rocket.traceroute.observe

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * A network callback to observe the wifi network
 */
internal class WifiNetworkCallback(
    context: Context
) : NetworkCallbackBase(context) {

    fun requestWifi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        // Exceptions from building or issuing the request are logged and otherwise ignored.
        try {
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

            val request = builder.build()
            requestNetwork(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listener is cleared before unregistering, so teardown does not notify the old listener.
     */
    fun stop() {
        setListener(null)
        unregister()
    }
}
