/*
 * Wraps a TCL engine that runs over the request's VPN descriptor. start() copies the config path
 * and network flags from the BoosterRequest, builds the TCL once with four callbacks, and starts
 * it. TCL calls back here to report start and stop, and to have each socket bound to the Wi-Fi or
 * cellular Network or protected through the request's context. The network setters and
 * onBoosterModeChange pass changes to the running engine as numbered platform events. The
 * isTclStarted and isTclStopping flags decide which user callback a stop report reaches.
 */
package com.zenlelix.rocket.brirorex.booster.module

import android.net.Network
import android.os.Build
import com.zenlelix.rocket.TCL
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import java.io.File
import java.io.FileDescriptor
import java.io.IOException

class BoosterTcl(val request: BoosterRequest) {

    /**
     * Created on the first start() and reused by later starts. It stays null until then, so every
     * call on it here is null-safe.
     */
    var tcl: TCL? = null
        private set
    /**
     * Set by the public registration methods below. onTclStart gets null on success, or the reason
     * code when the engine stops before it reports a start.
     */
    private var onTclStart: ((errReason: Int?) -> Unit)? = null
    private var onTclStop: ((errReason: Int) -> Unit)? = null
    private var onTclError: ((errReason: Int) -> Unit)? = null

    /**
     * Path passed to the last start(). stop() deletes this file and then clears the field.
     */
    private var configFile: String? = null

    /**
     * Together these flags classify a stop report in onTclStop. Not started means a failed start,
     * stopping means a requested stop, and anything else is treated as an interruption.
     */
    private var isTclStarted = false
    private var isTclStopping = false
    /**
     * Copied from the request on each start(), then kept current by the set*Available/Unavailable
     * methods, which act only when the value actually changes.
     */
    private var isWifiAvailability: Boolean = false
    private var isCellularAvailability: Boolean = false
    private var isSupportDoubleChannel: Boolean = false
    /**
     * Held in fields so these same lambdas are handed to the TCL constructor, routing engine
     * callbacks to the private handlers below.
     */
    private var onStarted: () -> Unit = {
        onTclStarted()
    }
    private var onStop: (Int) -> Unit = {
        onTclStop(it)
    }
    // protect vpn socket
    private var onProtectSocketAtDefault: (Int) -> Int = {
        protectSocketAtDefault(it)
    }
    /**
     * Both protect handlers return 0 when the socket was bound or protected and 1 otherwise.
     */
    private var onProtectSocketAtCellular: (Int) -> Int = {
        protectSocketAtCellular(it)
    }

    var recordLog = true // todo 数据处理
        private set

    /**
     * Buffer size in bytes for rttInfo. It starts at 2048 and grows when the engine reports more
     * data than fits.
     */
    private var rttlogSize = 2 * 1024

    fun onTclStart(callback: (errReason: Int?) -> Unit) {
        onTclStart = callback
    }

    fun onTclStop(callback: (errReason: Int) -> Unit) {
        onTclStop = callback
    }

    fun onTclError(callback: (errReason: Int) -> Unit) {
        onTclError = callback
    }

    /**
     * Does nothing before the first start(), because tcl is still null.
     */
    fun setLogLevel(level: Int) {
        tcl?.logLevel = level
    }

    /**
     * Returns silently, with no log or error, if the request lacks a config file or a VPN
     * descriptor. Both flags are reset so that callbacks from this run are classified afresh.
     */
    fun start() {
        val tclConfigFile = request.tclConfigFile ?: return
        val fd = request.vpnConn?.fd ?: return
        configFile = tclConfigFile
        isWifiAvailability = request.isWifiAvailability
        isCellularAvailability = request.isCellularAvailability
        isSupportDoubleChannel = request.isSupportDoubleChannel

        isTclStopping = false
        isTclStarted = false

        tcl = tcl ?: TCL(
            onStarted = onStarted,
            onStop = onStop,
            onProtectSocketAtDefault = onProtectSocketAtDefault,
            onProtectSocketAtCellular = onProtectSocketAtCellular)

        // Without double-channel support, wifi is always 1 and cellular 0. With it, each follows
        // its own flag, so Wi-Fi off and cellular on gives wifi=0, cellular=1.
        val wifiStatus = if (isWifiAvailability || !isSupportDoubleChannel) 1 else 0
        val cellularStatus = if (isCellularAvailability && isSupportDoubleChannel) 1 else 0
        request.log("tcl start libVersion=${tcl?.libVersion()}-${tcl?.gitVersion()};config=$tclConfigFile;wifi=$wifiStatus;cellular=$cellularStatus")
        try {
            tcl?.start(fd, tclConfigFile, wifiStatus, cellularStatus)
        } catch (e: Exception) {
            request.onError(BoosterCoreError(BoosterErrorType.TCLError, exception = e))
        }
    }

    /**
     * Both flags are set before terminate() so that the stop report it triggers goes to the
     * onTclStop callback.
     */
    fun stop() {
        isTclStarted = true
        isTclStopping = true
        request.log("BoosterTcl stop terminate tcl == null=${this.tcl == null}")
        tcl?.terminate()
        request.log("BoosterTcl stop terminated!")
        // The config file is removed after terminate returns, whether or not tcl existed.
        configFile?.let { file ->
            val fileF = File(file)
            if (fileF.exists()) {
                fileF.delete()
            }
        }
        configFile = null
    }

    val logLevel: Int?
        get() = tcl?.logLevel

    /**
     * True only when threadRun returns 1. False while tcl is null.
     */
    fun isTclRunnig(): Boolean {
        return tcl?.threadRun() == 1
    }

    /**
     * In single-channel mode the engine sees one combined network, so an event is sent only while
     * cellular is down. That is the only case where Wi-Fi's change flips overall availability.
     */
    fun setWifiAvailable() {
        if (!isWifiAvailability) {
            isWifiAvailability = true
            if (isSupportDoubleChannel) {
                onWifiAvailableChange()
            } else {
                if (!isCellularAvailability) {
                    onNetworkAvailableChange(isWifiAvailability || isCellularAvailability)
                }
            }
        }
    }

    /**
     * Follows the setWifiAvailable pattern. In single-channel mode it notifies only when cellular
     * is also down, and then event 2 is sent.
     */
    fun setWifiUnavailable() {
        if (isWifiAvailability) {
            isWifiAvailability = false
            if (isSupportDoubleChannel) {
                onWifiAvailableChange()
            } else {
                if (!isCellularAvailability) {
                    onNetworkAvailableChange(isWifiAvailability || isCellularAvailability)
                }
            }
        }
    }

    /**
     * Mirrors setWifiAvailable for cellular. In single-channel mode it notifies only while Wi-Fi
     * is down.
     */
    fun setCellularAvailable() {
        if (!isCellularAvailability) {
            isCellularAvailability = true
            if (isSupportDoubleChannel) {
                onCellularAvailableChange()
            } else {
                if (!isWifiAvailability) {
                    onNetworkAvailableChange(isWifiAvailability || isCellularAvailability)
                }
            }
        }
    }

    fun setCellularUnavailable() {
        if (isCellularAvailability) {
            isCellularAvailability = false
            if (isSupportDoubleChannel) {
                onCellularAvailableChange()
            } else {
                if (!isWifiAvailability) {
                    onNetworkAvailableChange(isWifiAvailability || isCellularAvailability)
                }
            }
        }
    }

    /**
     * Maps the request's current mode to an event code. It is ignored when the engine is not
     * running and for any other mode.
     */
    fun onBoosterModeChange() {
        if (!isTclRunnig()) {
            return
        }
        when (request.boosterMode) {
            BoosterMode.SmartDoubleChannel -> {
                tcl?.notifyPlatformEvent(7)
            }
            BoosterMode.SingleChannel -> {
                tcl?.notifyPlatformEvent(8)
            }
            BoosterMode.DoubleChannel -> {
                tcl?.notifyPlatformEvent(9)
            }
            else -> {
            }
        }
    }

    /**
     * When the network comes up, its DNS servers are sent as one comma-joined string, so two
     * servers become "a,b". Going down sends no data.
     */
    private fun onCellularAvailableChange() {
        if (!isTclRunnig()) {
            return
        }
        if (isCellularAvailability) {
            val dnsInfo = request.cellularDns.joinToString(",")
            tcl?.notifyPlatformEvent(3, dnsInfo)
        } else {
            tcl?.notifyPlatformEvent(4)
        }
    }

    private fun onWifiAvailableChange() {
        if (!isTclRunnig()) {
            return
        }
        if (isWifiAvailability) {
            val dnsInfo = request.wifiDns.joinToString(",")
            tcl?.notifyPlatformEvent(1, dnsInfo)
        } else {
            tcl?.notifyPlatformEvent(2)
        }
    }

    /**
     * Unlike the per-network handlers, this skips the isTclRunnig check, sends no DNS data, and
     * reuses codes 1 and 2 for the combined network.
     */
    private fun onNetworkAvailableChange(available: Boolean) {
        if (available) {
            tcl?.notifyPlatformEvent(1)
        } else {
            tcl?.notifyPlatformEvent(2)
        }
    }

    private fun onTclStarted() {
        isTclStopping = false
        isTclStarted = true
        this.onTclStart?.invoke(null)
    }

    /**
     * Each stop report reaches exactly one of the three user callbacks, if registered, chosen by
     * the flags.
     */
    private fun onTclStop(reason: Int) {
        request.log("Tcl onTclStop reason=$reason")
        when {
            !isTclStarted -> {
                request.log("Tcl start failed reason=$reason")

                this.onTclStart?.invoke(reason)
            }
            isTclStopping -> {
                request.log("Tcl stop reason=$reason")

                this.onTclStop?.invoke(reason)
            }
            else -> {
                request.log("Tcl interrupt reason=$reason")
                this.onTclError?.invoke(reason)
            }
        }
    }

    /**
     * Wraps the engine's raw int in a FileDescriptor through the reflected setInt$ method so
     * Network.bindSocket can take it. Outside single-channel mode the socket goes to Wi-Fi. In
     * single-channel mode it goes to Wi-Fi if known, else cellular. Below API 23, or with no
     * network, it falls back to protect. A bindSocket exception is logged and returns 1 without
     * trying protect.
     */
    private fun protectSocketAtDefault(fjFd: Int): Int {
        val methodSetInt = FileDescriptor::class.java.getDeclaredMethod("setInt\$", Int::class.java)
        val fd = FileDescriptor()
        methodSetInt.invoke(fd, fjFd)

        // 双通道，默认使用wifi socket交给vpn
        if (request.boosterMode != BoosterMode.SingleChannel) {
            val wifiNetwork = request.wifiNetwork
            if (wifiNetwork != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    wifiNetwork.bindSocket(fd)
                    return 0
                } catch (e: Exception) {
                    request.log("DoubleChannel bind socket at wifi exception!", e)
                }
            } else {
                request.log("DoubleChannel protectSocketAtDefault protect")
                if (request.context?.protect(fjFd) == true) {
                    return 0
                }
            }
        } else {
            val defaultNetwork: Network? = this.request.wifiNetwork ?: this.request.cellularNetwork
            if (defaultNetwork != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    defaultNetwork.bindSocket(fd)
                    return 0
                } catch (e: Exception) {
                    request.log("protect socket at default exception!", e)
                }
            } else {
                request.log("protectSocketAtDefault single double protect")
                if (request.context?.protect(fjFd) == true) {
                    return 0
                }
            }
        }
        return 1
    }

    /**
     * Binds to cellular on API 23 and above when a cellular Network is known, and otherwise uses
     * the request's protect. An IOException while wrapping or binding is logged and yields 1.
     */
    private fun protectSocketAtCellular(fjFd: Int): Int {
        var result: Int
        val cellularNetwork = request.cellularNetwork
        if (cellularNetwork != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var exception: Exception? = null
            try {
                val methodSetInt = FileDescriptor::class.java.getDeclaredMethod("setInt\$", Int::class.java)
                val fd = FileDescriptor()
                methodSetInt.invoke(fd, fjFd)
                cellularNetwork.bindSocket(fd)
                return 0
            } catch (e: IOException) {
                exception = e
            } finally {
                if (exception != null) {
                    request.log("protect socket at cellular exception!", exception)
                }
                result = if (exception != null) 1 else 0
            }
            return result
        }
        request.log("protectSocketAtCellular protect")
        if (request.context?.protect(fjFd) == true) {
            return 0
        }

        return 1
    }

    /**
     * Asks the engine to fill the buffer and returns the text, prefixed with the current buffer
     * size. A null length, or a failed retry, gives the "len is nil" line.
     */
    val rttInfo: String
        get() {
            val maxBuffer = rttlogSize
            val infoBytes = ByteArray(maxBuffer)
            val len: Int? = tcl?.rttInfo(infoBytes, maxBuffer)
            if (len != null && len <= maxBuffer) {
                return "${strRttLogSize()}${String(infoBytes, 0, len)}"
            }
            if (len != null && len > maxBuffer) {
                // 空间不够，需要重新分配，并加256（因为rtt_info是动态的，可能在此期间又产生了日志）
                rttlogSize = len + 256
                // Retried once with the larger buffer, which stays in place for later reads. With
                // a 2048 buffer and 3000 reported, the retry uses 3256 bytes and succeeds if fewer
                // than 3256 come back.
                val rttInfoTooLong = ByteArray(rttlogSize)
                val newLen: Int? = tcl?.rttInfo(rttInfoTooLong, rttlogSize)
                if (newLen != null && newLen < rttlogSize) {
                    return "${strRttLogSize()}${String(rttInfoTooLong, 0, newLen)}"
                }
            }

            return "${strRttLogSize()} len is nil"
        }

    /**
     * Shared prefix of every rttInfo result, showing the buffer size in effect after any growth.
     */
    fun strRttLogSize(): String {
        return "rttlog size: $rttlogSize\n"
    }
}
