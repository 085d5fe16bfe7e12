/*
 * Runs periodic latency probes to a booster node over Wi-Fi, cellular or a default route, and
 * turns their records into a PingInfo of loss and delay. start picks a mode from the request's
 * double-channel support, booster mode, Wi-Fi availability and the API level, then launches the
 * matching NodePing instances. The network and mode callbacks later switch the mode and start or
 * stop channels, and onTick restarts any channel the current mode wants but that is not running.
 * The pingModel field is the shared state: it decides which probes run and which record lists
 * getPingInfo reads. isOpenPing gates all three start methods, so no probe is created while it is
 * false.
 */
package com.zenlelix.rocket.brirorex.booster.module

import android.os.Build
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.ping.NodePing
import com.zenlelix.rocket.brirorex.ping.PingConfig
import com.zenlelix.rocket.brirorex.ping.PingRecordBean

/**
 * request supplies the node, the networks and the availability and mode flags, and they are read
 * on each call rather than cached; isOpenPing can change later through setOpenPing or
 * setPingAlive.
 */
class BoosterPing(private val request: BoosterRequest, private var isOpenPing: Boolean) {

    /**
     * Passed as the interval argument to every NodePing this class creates.
     */
    private val pingInterval = 1000

    /**
     * At most one probe per channel is held: each start method stops the held probe before
     * replacing it, and each stop method clears the field after stopping it.
     */
    private var defaultPing: NodePing? = null

    private var wifiPing: NodePing? = null

    private var cellularPing: NodePing? = null

    /**
     * Selects which probes should run and which record lists getPingInfo reads; start sets it
     * first, and the change callbacks update it.
     */
    private var pingModel: BoosterPingModel = BoosterPingModel.Default


    private fun getDelay(list: List<PingRecordBean>): Int? {
        // Uses the newest record (the list holds the newest first) that either got a reply or
        // timed out. Pending records are skipped, and an empty result gives null.
        return list.filter { it.receivedTime != null || it.isTimeOut }
            .firstOrNull()?.let {
                val delay = it.delay
                // The chosen delay is clamped, so 0, a negative value or 900 becomes 460 while 120
                // stays 120, and any non-null result lies in 1..460.
                if (delay <= 0 || delay > 460) {
                    460
                } else {
                    delay
                }
            }

    }

    /**
     * Returns the percentage of joint loss across both channels over at most the first 10 records
     * of each, comparing only as many slots as the shorter list holds. If either list is empty,
     * pingSize is 0 and 0/0 gives NaN, which toInt turns into 0.
     */
    private fun getDoubleChannelLoss(
        first: List<PingRecordBean>,
        second: List<PingRecordBean>
    ): Int {
        val firstLen = if (first.size > 10) {
            first.take(10)
        } else {
            first
        }
        val secondLen = if (second.size > 10) {
            second.take(10)
        } else {
            second
        }
        var lossTotal = 0
        val pingSize = kotlin.math.min(firstLen.size, secondLen.size)
        for (index in 0 until pingSize) {
            // A slot counts as lost only when both channels read 460 (no reply) or more at the same
            // index, so one channel answering is enough to keep the slot. With 10 slots and 3 such
            // slots, the result is 30.
            if (firstLen.getOrNull(index)?.delay ?: 460 >= 460
                && secondLen.getOrNull(index)?.delay ?: 460 >= 460) {
                lossTotal++
            }
        }
        return (lossTotal.toFloat() / pingSize.toFloat() * 100f).toInt()
    }

    /**
     * Gives the percentage of lost records among at most the first 10 records of a single channel.
     */
    private fun getLoss(list: List<PingRecordBean>): Int {
        val target = if (list.size > 10) {
            list.take(10)
        } else {
            list
        }
        if (target.isEmpty()) {
            return 0
        }
        // A record without a reply reads 460, and counts as lost like any delay of 460 or more.
        // With 4 of 10 such records, the result is 40.
        return (target.count { it.delay >= 460 }.toFloat() / target.size.toFloat() * 100f).toInt()
    }

    /**
     * Does nothing when pinging is closed, cellular is unavailable or the request has no node.
     * Otherwise it replaces the cellular probe with a fresh one bound to request.cellularNetwork
     * and starts it, so calling it while a probe runs restarts that probe.
     */
    private fun startCellularPing() {
        if (!isOpenPing) {
            return
        }
        if (request.isCellularAvailability) {
            request.boosterNode?.let {
                cellularPing?.stop()
                cellularPing = NodePing(
                    it,
                    PingConfig.PingType.cellular,
                    pingInterval,
                    network = request.cellularNetwork
                )
                cellularPing?.start()
            }
        }
    }

    /**
     * Unlike the channel probes, the default probe has no availability check and is built without
     * a network argument.
     */
    private fun startDefaultPing() {
        if (!isOpenPing) {
            return
        }
        request.boosterNode?.let {
            defaultPing?.stop()
            defaultPing = NodePing(it, PingConfig.PingType.default, pingInterval)
            defaultPing?.start()
        }
    }

    /**
     * Same steps as startCellularPing, but checks Wi-Fi availability and binds to
     * request.wifiNetwork.
     */
    private fun startWifiPing() {
        if (!isOpenPing) {
            return
        }
        if (request.isWifiAvailability) {
            request.boosterNode?.let {
                wifiPing?.stop()
                wifiPing = NodePing(
                    it,
                    PingConfig.PingType.wifi,
                    pingInterval,
                    network = request.wifiNetwork
                )
                wifiPing?.start()
            }
        }
    }

    /**
     * The field is set to null only after stop returns; if stop throws, the exception is printed
     * and the old probe stays held.
     */
    private fun stopCellPing() {
        try {
            cellularPing?.stop()
            cellularPing = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopDefaultPing() {
        try {
            defaultPing?.stop()
            defaultPing = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopWifiPing() {
        try {
            wifiPing?.stop()
            wifiPing = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * WifiAndCellular turns missing probes into empty lists, so both lists are non-null. Wifi and
     * Cellular give null for the other channel, and may give null for their own when no probe
     * exists. info starts as PingInfo(100) and keeps that value when both lists are empty, when no
     * branch applies, or when the default probe is missing.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getPingInfo(): PingInfo {
        var info = PingInfo(100)
        when (pingModel) {
            BoosterPingModel.WifiAndCellular -> wifiPing?.recordList.orEmpty() to cellularPing?.recordList.orEmpty()
            BoosterPingModel.Wifi -> wifiPing?.recordList to null
            BoosterPingModel.Cellular -> null to cellularPing?.recordList
            else -> null to null
        }.let { (wifiList, cellList) ->
            when {
                (cellList != null && cellList.isEmpty())
                        && ((wifiList != null) && wifiList.isEmpty()) -> Unit
                        // Both lists are present only in WifiAndCellular mode; loss is measured
                        // jointly, and each channel gets its own delay.
                        wifiList != null && cellList != null -> {
                            val loss = getDoubleChannelLoss(cellList, wifiList)
                            val wifiDelay = getDelay(wifiList)
                            val cellDelay = getDelay(cellList)
                            info = PingInfo(loss, delayWifi = wifiDelay, delayCellular = cellDelay)
                        }
                // In single-channel modes, loss and delay both come from the one list.
                wifiList != null -> {
                    val delay = getDelay(wifiList)
                    val loss = getLoss(wifiList)
                    info = PingInfo(loss, delayWifi = delay)
                }
                cellList != null -> {
                    val delay = getDelay(cellList)
                    val loss = getLoss(cellList)
                    info = PingInfo(loss, delayCellular = delay)
                }
                                // Reached only in Default mode, where both lists are null.
                                pingModel == BoosterPingModel.Default -> {
                                    defaultPing?.recordList?.let {
                                        val delay = getDelay(it)
                                        val loss = getLoss(it)
                                        info = PingInfo(loss, delayDefault = delay)
                                    }
                                }
                else -> Unit
            }
        }
        return info
    }


    fun isOpenPing() = isOpenPing

    /**
     * Only updates the mode, except for stopping the cellular probe when the mode drops from
     * WifiAndCellular to Wifi. It starts nothing, leaving onTick to launch the probes the new mode
     * needs, and it does not stop the Wi-Fi probe when switching to Cellular.
     */
    fun onBoosterModeChange() {
        if (!request.isSupportDoubleChannel) {
            return
        }
        pingModel = if (request.boosterMode != BoosterMode.SingleChannel) {
            BoosterPingModel.WifiAndCellular
        } else {
            if (request.isWifiAvailability) {
                if (pingModel == BoosterPingModel.WifiAndCellular) {
                    stopCellPing()
                    BoosterPingModel.Wifi
                } else {
                    // In single-channel mode with Wi-Fi available, any mode other than
                    // WifiAndCellular is kept as it is.
                    pingModel
                }
            } else {
                BoosterPingModel.Cellular
            }
        }
    }

    /**
     * Does nothing below API 22 or without double-channel support.
     */
    fun onCellularNetworkChange(isAvailability: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (isAvailability) {
                if (request.isSupportDoubleChannel) {
                    if (request.boosterMode != BoosterMode.SingleChannel) {
                        pingModel = BoosterPingModel.WifiAndCellular
                        // startCellularPing restarts the probe if one is already running.
                        startCellularPing()
                    } else {
                        if (request.isWifiAvailability) {
                            pingModel = BoosterPingModel.Wifi
                        } else {
                            stopWifiPing()
                            pingModel = BoosterPingModel.Cellular
                            startCellularPing()
                        }
                    }
                }
            } else if (request.isSupportDoubleChannel) {
                // On cellular loss the mode becomes Wifi. The Wi-Fi probe is started only when the
                // previous mode was not WifiAndCellular, and the cellular probe is stopped in both
                // cases.
                if (pingModel == BoosterPingModel.WifiAndCellular) {
                    pingModel = BoosterPingModel.Wifi
                } else {
                    pingModel = BoosterPingModel.Wifi
                    startWifiPing()
                }
                stopCellPing()
            }
        }
    }

    /**
     * Meant to be called repeatedly: it restarts any wanted probe whose isStart is not true,
     * including one never created. Every mode except Cellular wants Wi-Fi, and every mode except
     * Wifi wants cellular.
     */
    fun onTick() {
        if (!isOpenPing) {
            return
        }

        if (request.isSupportDoubleChannel) {
            if (pingModel != BoosterPingModel.Cellular) {
                if (wifiPing?.isStart != true) {
                    if (request.isWifiAvailability) {
                        startWifiPing()
                    }
                }
            }
            if (pingModel != BoosterPingModel.Wifi) {
                if (cellularPing?.isStart != true) {
                    if (request.isCellularAvailability) {
                        startCellularPing()
                    }
                }
            }
        } else {
            if (defaultPing?.isStart != true) {
                startDefaultPing()
            }
        }
    }

    /**
     * Mirrors onCellularNetworkChange for Wi-Fi. On arrival the Wi-Fi probe is (re)started first,
     * and single-channel mode drops cellular. On loss the mode becomes Cellular, cellular is
     * started unless it already ran under WifiAndCellular, and the Wi-Fi probe stops.
     */
    fun onWifiNetworkChange(isAvailability: Boolean) {
        if (isAvailability) {
            if (request.isSupportDoubleChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                startWifiPing()
                if (request.boosterMode != BoosterMode.SingleChannel) {
                    pingModel = BoosterPingModel.WifiAndCellular
                } else {
                    pingModel = BoosterPingModel.Wifi
                    stopCellPing()
                }
            }
        } else {
            if (request.isSupportDoubleChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (pingModel == BoosterPingModel.WifiAndCellular) {
                    pingModel = BoosterPingModel.Cellular
                } else {
                    pingModel = BoosterPingModel.Cellular
                    startCellularPing()

                }
                stopWifiPing()
            }
        }
    }

    /**
     * Only flips the flag. Running probes keep running when it is set to false, but no start
     * method launches or restarts a probe until it is true again.
     */
    fun setOpenPing(open: Boolean) {
        isOpenPing = open
    }

    /**
     * Turning pinging off also stops all probes. Turning it on starts none, so probes come back
     * only through start or the next onTick.
     */
    fun setPingAlive(alive: Boolean) {
        if (alive != isOpenPing) {
            isOpenPing = alive
            if (!isOpenPing) {
                stop()
            }
        }
    }

    /**
     * 开始
     */
    fun start() {
        // Double channel needs API 22 or higher; otherwise the mode is Default. In single-channel
        // mode Wi-Fi is preferred, with cellular used when Wi-Fi is unavailable.
        if (request.isSupportDoubleChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            pingModel = if (request.boosterMode != BoosterMode.SingleChannel) {
                BoosterPingModel.WifiAndCellular
            } else {
                if (request.isWifiAvailability) {
                    BoosterPingModel.Wifi
                } else {
                    BoosterPingModel.Cellular
                }
            }
        } else {
            pingModel = BoosterPingModel.Default
        }
        // The else branch covers Default mode, and below API 22 only the default probe is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            when (pingModel) {
                BoosterPingModel.WifiAndCellular -> {
                    startWifiPing()
                    startCellularPing()
                }
                BoosterPingModel.Wifi -> {
                    startWifiPing()
                }
                BoosterPingModel.Cellular -> {
                    startCellularPing()
                }
                else -> startDefaultPing()
            }
        } else {
            startDefaultPing()
        }

    }

    /**
     * 停止
     */
    fun stop() {
        // Each stop method catches its own exception, so a failure in one channel does not skip
        // the others.
        stopWifiPing()
        stopCellPing()
        stopDefaultPing()
    }

    /**
     * Default stands for the single probe that has no bound network; the other three name the
     * channels to probe.
     */
    private enum class BoosterPingModel {
        WifiAndCellular,
        Wifi,
        Cellular,
        Default
    }

    companion object {
        /**
         * 清除端口缓存
         */
        fun clearPortCache() {
            // Callable without an instance, since it lives in the companion object.
            PingConfig.resetPort()
        }
    }

}
