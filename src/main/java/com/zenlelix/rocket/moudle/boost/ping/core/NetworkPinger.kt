/*
 * A PingCoreBase subclass that opens no sockets at construction and instead waits for Android to
 * supply a network of a requested transport. requestNetwork tags the pinger "wifi" or "cellular"
 * and registers PingNetworkCallback for an internet-capable, non-VPN network. On onAvailable, the
 * callback opens the receive socket with a value read from AppPreferences, opens the send socket,
 * stores its local port back under the same key, binds it to that network and clears delays.
 * onLost or a failure stops the pinger. nextId stops it, detaches the callback and unregisters it,
 * which leaves the instance unable to register again.
 */
package com.zenlelix.rocket.moudle.boost.ping.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.moudle.boost.ping.PingModule
import java.lang.ref.WeakReference

class NetworkPinger(private val context: Context) :
    PingCoreBase(receiveOnStart = false, sendOnStart = false) {

        /**
         * Set to 1 when a network becomes available; nothing in this class resets it.
         */
        private var state = 0

    private var networkCallback: PingNetworkCallback? = null

    init {
        SystemClock.elapsedRealtime()
        networkCallback = PingNetworkCallback(WeakReference(this))
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun requestNetwork(transportType: Int) {
        // The tag is set before registering because the callback chooses preference keys by tag.
        // The callback stays registered until nextId, so it may fire several times, and
        // registration errors are only logged.
        tag = if (transportType == NetworkCapabilities.TRANSPORT_WIFI) "wifi" else "cellular"
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val requestBuilder = NetworkRequest.Builder()
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        requestBuilder.addTransportType(transportType)
        try {
            networkCallback?.let {
                connectivityManager.requestNetwork(requestBuilder.build(), it)
            }
            PingModule.log("$tag-init NetworkCallback ${hashCode()}  ${networkCallback?.hashCode()}")
        } catch (e: Exception) {
            PingModule.log("$tag-init NetworkCallback Exception")
        }
    }

    override fun stop() {
        // Also clears the recorded delays, so a lost network leaves no old records behind.
        super.stop()
        clearDelays()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun nextId() {
        try {
            val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Stopping comes first; then the weak reference is cleared so that a callback already
            // in flight finds no pinger and does nothing. Afterwards networkCallback is null, so a
            // later requestNetwork registers nothing.
            stop()
            networkCallback?.pingerRef?.clear()
            networkCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
            }
            networkCallback = null
            PingModule.log("$tag-unbindServiceStopTask ${hashCode()}")
        } catch (e: Exception) {
        }
    }

    /**
     * Holds the pinger weakly so that the registered callback does not keep a discarded pinger
     * alive.
     */
    class PingNetworkCallback(var pingerRef: WeakReference<NetworkPinger>) : ConnectivityManager.NetworkCallback() {

        private val pinger: NetworkPinger?
            get() = pingerRef.get()

        /**
         * Wi-Fi uses sessionCounter and anything else uses sessionStatus, the same split as
         * applyLocalPort, so the receive socket gets the value last stored for this tag.
         */
        private fun getWifiOrCellularSetting(): Int {
            return if (pinger?.tag == "wifi") {
                AppPreferences.sessionCounter
            } else {
                AppPreferences.sessionStatus
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            pinger?.state = 1
            PingModule.log("${pinger?.tag}-onAvailable ${hashCode()} || ${pinger?.hashCode()}")
            try {
                // The send socket's local port is stored before binding, and delays are cleared
                // only after binding succeeds; any exception stops the pinger.
                pinger?.openReceiveSocket(getWifiOrCellularSetting())
                pinger?.openSendSocket()
                applyLocalPort(pinger?.socket?.localPort ?: 0)
                network.bindSocket(pinger?.socket)
                pinger?.clearDelays()
                PingModule.log("${pinger?.tag}-($network - bindSocket success ${hashCode()} || ${pinger?.hashCode()})")
            } catch (e: Exception) {
                pinger?.stop()
                PingModule.log("${pinger?.tag}-($network - bindSocket failed)")
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            PingModule.log("${pinger?.tag}-onLost:$network")
            // Only stops the pinger; the callback stays registered, so a returning network
            // triggers onAvailable again.
            pinger?.stop()
        }

        private fun applyLocalPort(localPort: Int) {
            if (pinger?.tag == "wifi") {
                AppPreferences.sessionCounter = localPort
            } else {
                AppPreferences.sessionStatus = localPort
            }
        }
    }

    companion object
}
