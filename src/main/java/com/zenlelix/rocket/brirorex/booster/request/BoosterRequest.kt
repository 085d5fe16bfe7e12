/*
 * Holds everything one boost attempt needs and tracks how that attempt is going: who and what is
 * being boosted, the VPN and network handles, the config values and the lifecycle state. Several
 * setters write each new value to the log as it is assigned. All log entries are tagged with the
 * current game id and logId. Lifecycle methods move boosterState forward and pass events to
 * listener. Once a BoosterCoreError has been recorded, most of them go quiet, until isReBooster is
 * set to true again.
 */
package com.zenlelix.rocket.brirorex.booster.request

import android.net.Network
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Base64

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.booster.BoosterCoreListener
import com.zenlelix.rocket.brirorex.booster.provider.CoreUserTokenProvider
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterStartBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import com.zenlelix.rocket.brirorex.service.BoosterState
import com.zenlelix.rocket.brirorex.service.BoosterStep
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.blankj.utilcode.util.GsonUtils

import org.json.JSONObject

class BoosterRequest constructor (
    val gameId: Long? = null,
    val packageName: String? = null,
    val isTapBox: Boolean = false
) {
    var userToken: String? = null
    var userTokenProvider: CoreUserTokenProvider? = null
    var listener: BoosterCoreListener? = null
    var vpnConn: ParcelFileDescriptor? = null
    var context: VpnService? = null

    var isUpdateConfig: Boolean = false

    var gameBean: BoosterGameBean? = null
        get() = field
        set(value) {
            field = value
            // log() takes its rocketId from gameBean, so entries written before this is set carry
            // rocketId 0.
            log("gameBean:\n${GsonUtils.toJson(value)}")
        }

    var userId: Long? = null
        get() = field
        set(value) {
            field = value
            log("userId:${value}")
        }

    var nodeList: List<BoosterNodeBean>? = null
        get () = field

    var boosterNode: BoosterNodeBean? = null
        get() = field
        set(value) {
            field = value
            log("boosterNode:${value?.title}")
        }

    var authResponseBean: BoosterAuthResponseBean? = null
        get() = field
        set(value) {
            field = value
            value?.nodes?.forEach{ node->
                BoosterLogger.d("Node info ${node.modes}:${node.addr}:${node.port}")
                // The debug logger gets the node address in plain text, while the collected log
                // gets it Base64-encoded.
                log("Node info ${node.modes}:" + Base64.encodeToString("${node.addr}:${node.port}".toByteArray(), Base64.DEFAULT))
            }
        }

    var configBean: BoosterStartBean? = null
        get() = field
        set(value) {
            field = value
            BoosterLogger.d("BoosterStartBean:\n${JSONObject(GsonUtils.toJson(value)).toString(4)}")
            // As with node addresses, the collected log stores the whole config Base64-encoded,
            // not as readable JSON.
            log("config:\n" + Base64.encodeToString(GsonUtils.toJson(value).toByteArray(), Base64.DEFAULT))
        }

    var wifiNetwork: Network? = null
    var cellularNetwork:Network? = null
    var isWifiAvailability: Boolean = false
    var isCellularAvailability:Boolean = false
    var builder: VpnService.Builder? = null
    var vpnRoute:List<String> = emptyList()
    var proxyMode: ProxyMode = ProxyMode.SuperWhitelist
    var boosterReport: BoosterReport? = null
    var isSupportDoubleChannel: Boolean = true
    var boosterMode: BoosterMode = BoosterMode.SingleChannel
    var tclConfigFile: String? = null
    var logId: Long = 0L
    var logLevel: Int = BoosterLogLevel.None.level
    var aclMode: AclMode = AclMode.Game
    val aclFiles = mutableListOf<String>()
    var wifiDns: List<String> = listOf()
    var cellularDns: List<String> = listOf()

    var isReBooster: Boolean = false
        get() = field
        set(value) {
            field = value
            if (value) {
                // Only setting true clears the recorded error, so a fresh reconnect can report
                // progress again. Setting false leaves any error in place.
                boosterCoreError = null
            }
        }

    /**
     * The fields below have private setters, so only this class's lifecycle methods change them.
     */
    var reConnectTimes: Int = 0
        private set
    var boosterState: BoosterState = BoosterState.Idle
        private set
    var isCanceled: Boolean = false
        private set
    var boosterCoreError: BoosterCoreError? = null
        private set
    var isBoosting: Boolean = false
        private set

    fun cancel() {
        // This only raises the flag. It changes no state and notifies no one; onCancel does that.
        isCanceled = true
    }

    fun onConnecting(step: BoosterStep) {
        // After an error has been recorded, progress events are dropped so the listener does not
        // see connecting after a failure.
        if (boosterCoreError == null) {
            if (isReBooster) {
                listener?.onReconnecting(this, step)
            } else {
                listener?.onConnecting(this, step)
            }
        }
    }

    fun onCancel() {
        log("Booster request onCancel!")
        // Unlike onStop, this does not check whether the state is already Stopped, so the listener
        // can be told again.
        if (boosterCoreError == null) {
            log("Booster request canceled!")
            boosterState = BoosterState.Stopped
            listener?.onCancel(this)
        }
    }

    fun onConnected() {
        // Reports the TclStart step through onConnecting first, as a connecting or reconnecting
        // step depending on isReBooster. Only then is the state marked Connected.
        onConnecting(BoosterStep.TclStart)
        if (isUpdateConfig) {
            this.isUpdateConfig = false
        }
        log("Booster request success!", isCollect = true)
        this.isBoosting = true
        this.boosterState = BoosterState.Connected
        listener?.onConnected(this, isReBooster)
    }

    fun onError(coreError: BoosterCoreError) {
        log(
            "BoosterRequest onError state=${boosterState};${coreError.type.name};message:${coreError.log};wifi=$isWifiAvailability;cell=$isCellularAvailability;",
            coreError.exception,
            appendCore = true
        )
        // The error is stored even if the state is already Stopped or Error, and a later error
        // replaces an earlier one. The listener is told only on the first move into Error: two
        // onError calls give one listener.onError.
        this.boosterCoreError = coreError

        if (boosterState != BoosterState.Stopped && boosterState != BoosterState.Error) {
            this.boosterState = BoosterState.Error
            listener?.onError(this)
        }
    }

    fun onConnectingStart() {
        log("Booster request start! isReBooster=${isReBooster};isTapBox=${isTapBox}")
        this.boosterState = if (isReBooster) {
            // Counts each reconnect attempt. Nothing in this class resets it.
            reConnectTimes += 1
            BoosterState.Reconnecting
        } else {
            BoosterState.Connecting
        }
    }

    fun onStopping() {
        log("Booster request stopping!")
        if (boosterCoreError == null) {
            this.boosterState = BoosterState.Stopping
            listener?.onStopping(this)
        }
    }

    fun onStop() {
        log("Booster request stop!")
        // Does nothing if an error was recorded or the request has already ended, so
        // listener.onStop fires at most once per run.
        if (boosterCoreError == null && boosterState != BoosterState.Stopped && boosterState != BoosterState.Error) {
            boosterState = BoosterState.Stopped
            listener?.onStop(this)
        }
    }

    fun onTips(tips: BoosterTips) {
        listener?.onTips(tips)
    }

    fun log(msg: String? = null, e: Throwable? = null, isCollect: Boolean? = null, appendCore: Boolean? = null) {
        // With no gameBean set, entries are tagged rocketId 0.
        RocketLog.addLog(msg, e, isCollect, appendCore, rocketId = gameBean?.gameId ?: 0L, logId = this.logId)
    }

    /**
     * This can be true while boosterState is Stopped. For example, if onError arrives after
     * onStop, the error is stored but the state stays Stopped.
     */
    val isError: Boolean
        get() = boosterCoreError != null || boosterState == BoosterState.Error
}
