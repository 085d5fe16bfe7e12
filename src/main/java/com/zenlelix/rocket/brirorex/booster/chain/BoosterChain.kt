/*
 * Runs one booster request through its interceptors, one per proceed call, on a private
 * single-thread coroutine scope, and then starts BoosterTcl and maps its start, stop and error
 * callbacks onto the request. start must come first; it resets the index and calls proceed.
 * Network, mode and log-level changes are written to the request and forwarded to BoosterTcl once
 * it exists. stop and cancelWithError end the chain, and isStop makes later proceed and stop calls
 * return at once.
 */
package com.zenlelix.rocket.brirorex.booster.chain

import android.net.Network
import com.zenlelix.rocket.TCL
import com.zenlelix.rocket.brirorex.booster.interceptor.BoosterInterceptor
import com.zenlelix.rocket.brirorex.booster.module.BoosterTcl
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal class BoosterChain(
    val request: BoosterRequest,
    private val interceptors: List<BoosterInterceptor>
) : CoroutineScope {

    /**
     * Each chain gets its own thread, which is closed when the job completes, so cancelling the
     * chain releases it.
     */
    private val dispatcher = newSingleThreadContext("BoosterChain")

    private val job = Job().apply { invokeOnCompletion { dispatcher.close() } }

    override val coroutineContext: CoroutineContext = dispatcher + job

    /**
     * Starts at -1 so the first increment selects interceptor 0.
     */
    private var currentInterceptorIndex = -1

    private var tcl: BoosterTcl? = null
    /**
     * Chooses whether stop reports the outcome itself or leaves it to the onTclStop callback.
     */
    private var isTclStart = false

    var isStop = false
        private set

    /**
     * Set by cancelWithError; once set, it is reported in place of a cancel or stop.
     */
    private var outError: BoosterCoreError? = null

    /**
     * Example: with two interceptors, the first two calls run indexes 0 and 1, and the third
     * starts TCL.
     */
    suspend fun proceed() {
        if (isStop) return
        // A request that is already in error is only halted here, so it is not also reported as
        // cancelled.
        if (request.isCanceled || isActive.not() || request.isError) {
            coroutineContext.cancel()
            isStop = true
            if (request.isError.not()) {
                request.onCancel()
            }
            return
        }
        currentInterceptorIndex++
        if (currentInterceptorIndex < interceptors.size) {
            interceptors[currentInterceptorIndex].also {
                request.onConnecting(it.boosterStep)
                it.intercept(this)
            }
        } else {
            startTcl()
        }
    }

    fun onError(coreError: BoosterCoreError) {
        // Reports only while the request is not already marked as errored.
        if (request.isError.not()) {
            coroutineContext.cancel()
            request.onError(coreError)
        }
    }

    fun onCellularNetworkChange(
        connect: Boolean,
        dns: List<String>,
        network: Network?
    ) {
        request.isCellularAvailability = connect
        request.cellularDns = dns
        request.cellularNetwork = network
        // Before TCL starts, only the request is updated; createTclModule later builds BoosterTcl
        // from that same request.
        tcl?.let {
            if (connect) {
                tcl?.setCellularAvailable()
            } else {
                tcl?.setCellularUnavailable()
            }
        }
    }

    fun onWifiNetworkChange(
        connect: Boolean,
        dns: List<String>,
        network: Network?
    ) {
        request.isWifiAvailability = connect
        request.wifiDns = dns
        request.wifiNetwork = network
        tcl?.let {
            if (connect) {
                tcl?.setWifiAvailable()
            } else {
                tcl?.setWifiUnavailable()
            }
        }
    }

    fun cancelWithError(error: BoosterCoreError) {
        // stop then reports this error directly, or through onTclStop if TCL is running.
        outError = error
        stop()
    }

    fun start() {
        launch {
            // A re-boost waits 800 ms before starting again.
            if (request.isReBooster) {
                delay(800L)
            }
            currentInterceptorIndex = -1
            request.onConnectingStart()
            proceed()
        }
    }

    fun stop() {
        if (isStop) return
        request.onStopping()
        // Once TCL has started, the outcome is reported by the onTclStop callback. Before that it
        // is reported here, as the cancelled coroutine no longer reaches proceed().
        if (isTclStart) {
            tcl?.stop()
        } else {
            coroutineContext.cancel()
            // Without a stored error this is a user cancel; with one, the error is reported
            // instead.
            when (val boosterCoreError = outError) {
                null -> {
                    request.cancel()
                    isStop = true
                    request.onCancel()
                }
                else -> request.onError(boosterCoreError)
            }
        }
    }

    fun onBoosterModeChange(mode: BoosterMode) {
        request.boosterMode = mode
        tcl?.onBoosterModeChange()
    }

    fun setLogLevel(level: Int) {
        request.logLevel = level
        tcl?.setLogLevel(level)
    }

    private fun startTcl() {
        // Set before creation, so a stop from this point on goes through tcl.stop.
        isTclStart = true
        createTclModule()
        tcl?.start()
    }

    private fun createTclModule() {
        tcl = BoosterTcl(
            request
        ).apply {
            val bModule = this
            // A null code means TCL started successfully.
            this.onTclStart { code ->
                if (code == null) {
                    bModule.request.onConnected()
                } else {
                    isStop = true
                    this@BoosterChain.cancel()
                    bModule.request.onError(
                        BoosterCoreError(
                            BoosterErrorType.TCLError,
                            "Tcl start error code=${code};message=${TCL.TerminateReason.fromCode(code).getMessage()}",
                            code = code
                        )
                    )
                }
            }
            // A stored outError wins; otherwise TERMINATE_EXIT counts as a normal stop and any
            // other code cancels the request.
            this.onTclStop { code ->
                isStop = true
                this@BoosterChain.cancel()
                val boosterCoreError = outError
                if (boosterCoreError != null) {
                    bModule.request.onError(boosterCoreError)
                } else {
                    when (TCL.TerminateReason.fromCode(code)) {
                        TCL.TerminateReason.TERMINATE_EXIT -> bModule.request.onStop()
                        else -> bModule.request.cancel()
                    }
                }
            }
            // TERMINATE_KICK_OFFLINE becomes a KickOut error, and every other code becomes a
            // TCLError whose message includes the code.
            this.onTclError { errorCode ->
                isStop = true
                this@BoosterChain.cancel()
                when (TCL.TerminateReason.fromCode(errorCode)) {
                    TCL.TerminateReason.TERMINATE_KICK_OFFLINE -> {
                        bModule.request.onError(
                            BoosterCoreError(
                                BoosterErrorType.KickOut,
                                "Tcl KickOut!"
                            )
                        )
                    }
                    else -> {
                        bModule.request.onError(
                            BoosterCoreError(
                                BoosterErrorType.TCLError,
                                "Tcl interrupt code=${errorCode};message=${
                                    TCL.TerminateReason.fromCode(
                                        errorCode
                                    ).getMessage()
                                }"
                            )
                        )
                    }
                }
            }
        }
    }
}
