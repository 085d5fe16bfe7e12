/*
 * Base for network callbacks. It forwards ConnectivityManager availability and loss to a single
 * listener, and notifies only when the connected state actually flips. Subclasses build a
 * NetworkRequest and pass it to requestNetwork, and call unregister before re-requesting or
 * stopping. The version checks make registering and unregistering do nothing below API 21.
 */
package com.zenlelix.rocket.traceroute.observe

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

internal abstract class NetworkCallbackBase(context: Context): ConnectivityManager.NetworkCallback() {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Starts as a no-op lambda; passing null to setListener silences all notifications.
     */
    private var listener: ((Boolean, Network?) ->Unit)? = { _,_ -> }

    protected var isConnected = false
        private set

    fun setListener(listener: ((Boolean, Network?) ->Unit)?) {
        this.listener = listener
    }

    protected fun unregister() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        // Exceptions from unregistering are swallowed, such as when this callback was never
        // registered.
        try {
            connectivityManager.unregisterNetworkCallback(this)
        } catch (e: Exception) { }
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        onConnectionChanged(true, network)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        onConnectionChanged(false, null)
    }


    protected open fun onConnectionChanged(connected: Boolean, network: Network?) {
        // Repeated reports are dropped, so two onAvailable calls in a row notify the listener
        // once. A loss always passes a null network.
        if (connected != this.isConnected) {
            this.isConnected = connected
            if (connected) {
                listener?.invoke(connected, network)
            } else {
                // not connected
                listener?.invoke(connected, null)
            }
        }
    }

    protected fun requestNetwork(request: NetworkRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        connectivityManager.requestNetwork(request, this)
    }
}
