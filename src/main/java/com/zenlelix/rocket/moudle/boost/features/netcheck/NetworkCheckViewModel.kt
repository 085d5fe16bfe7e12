/*
 * Runs a network diagnosis from the phone to the selected booster node and shows the result.
 * onResult stores the link settings and, on a background coroutine, resolves the node's host and
 * port. buildCheckItems then starts a PingModule ping loop and a TraceRoute run, and shows the
 * check rows. Each TraceRoute result is parsed, and its lowest-average hop goes into the router
 * (Wi-Fi) or station (cellular) lists. Every ping update calls onComplete, which waits until all
 * the lists are full before it builds a NetworkResult, logs statistics and clears the shared
 * lists; init registers the listeners and startCheck removes them.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.link.launchBoosterGame
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.features.netcheck.listener.NetCheckListener
import com.zenlelix.rocket.moudle.boost.features.netcheck.listener.NetCheckView
import com.zenlelix.rocket.moudle.boost.ping.PingModule
import com.zenlelix.rocket.moudle.boost.view.ContentText
import com.zenlelix.rocket.statisticslog.oldapi.StatisticsEventLogger
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.traceroute.TraceRoute
import com.zenlelix.rocket.traceroute.callback.TraceRouteListener
import com.zenlelix.rocket.traceroute.signal.CallBackInterface
import com.zenlelix.rocket.traceroute.listener.CellSignalListener
import com.zenlelix.rocket.traceroute.model.IpResult
import com.zenlelix.rocket.traceroute.model.NetworkType
import com.zenlelix.rocket.traceroute.model.ProbeSettings
import com.zenlelix.rocket.traceroute.observe.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ceil

internal class NetworkCheckViewModel(val view: NetCheckView?):
    BoosterLogListener, NetCheckListener,
    TraceRouteListener, CallBackInterface  {

    /**
     * PULSE is the suffix that marks a latency token in traceroute output. MAX_RTT_DELAY is both
     * the upper limit on averages and the value recorded for a timed-out probe or a missing ping
     * delay.
     */
    companion object {
        private const val PULSE = "ms"
        private const val MAX_RTT_DELAY = 460
    }


    private val logTag = "Halbrook"

    private var targetHost = ""
    private val maxTTL = 10

    /**
     * These delay and route lists are shared by parseTraceRouteOutput, onComplete and the
     * statistics log. clearResults empties them before each run, after each result and on stop.
     */
    private val routerDelays = ArrayList<Double>()
    private val nodeDelays = ArrayList<Double>()       // 用户到节点
    private val stationDelays = ArrayList<Double>()
    private val cellularNodeDelays = ArrayList<Double>()
    private val routerRoute = ArrayList<IpResult>()
    private val stationRoute = ArrayList<IpResult>()

    private var isTapBox = false
    private var loginGame: GameBean? = null
    private var signalStrength = 0
    private var wifiConnected = false
    private var isChecking = false
    private var gameId: Long? = null
    private var extraInfo: String? = null
    private var wifiAvailable = false
    private var cellularAvailable = false
    private var isCellularOpen = false // 显示移动数据检测
    private var chosenNode: String? = null

    private val checkItems = ArrayList<ContentText>()

   /**
    * The ping loop's entries are read back through getPingInfos in onComplete, where at least 500
    * are needed before a result is built.
    */
   private val pingService = PingModule(BaseApplication.instance)
   private val networkMonitor = CellSignalListener()

    /**
     * Holds the last dual-channel value seen, so the observer reacts only when the value changes
     * to true.
     */
    private var doubleChannelOpened: Boolean? = BriroRexState.doubleChannelEnabled.value
    private val doubleChannelObserver = Observer<Boolean> {
        // A toast is shown and the view refreshed only when the value turns true and was not true
        // before; repeated true values or a change to false only update the stored value.
        if (it == true && doubleChannelOpened != it) {
            ToastHelper.showShortToast(R.string.toastBoostingPageNetworkChartOpenDualChannel)
            view?.refresh()
        }
        doubleChannelOpened = it
    }

    /**
     * Each registration here is undone by startCheck, which must run before this object is
     * dropped, or the static TraceRoute callback and the forever-observer keep pointing at it.
     */
    init {
        view?.setListener(this)
        BriroRex.addGameBoosterListener(this)
        TraceRoute.setCallback(this)
        BriroRexState.doubleChannelEnabled.observeForever(doubleChannelObserver)
        networkMonitor.start(BaseApplication.instance, this)
        // The ping loop reports from its own thread; the results are shown on the main thread.
        pingService.setUpdateCallback { ThreadUtils.runOnUiThread { onComplete() } }
    }

    /**
     * Releases the ping module and removes every listener and callback registered in init.
     */
    override fun startCheck() {
       pingService.release()
        BriroRex.removeGameBoosterListener(this)
        BriroRexState.doubleChannelEnabled.removeObserver(doubleChannelObserver)
        networkMonitor.stop()
        TraceRoute.removeCallBack()
    }

    /**
     * Returns true while pingJob is active or the isChecking flag is set, because the middle term
     * can only be true when the flag is.
     */
    override fun isChecking(): Boolean {
        return pingJob?.isActive == true || TraceRoute.jniIsAlive && isChecking || isChecking
    }


    private var pingJob: Job? = null


    /**
     * Starts the diagnosis again with the last stored settings through onResult, after tracking a
     * ReDiagnose event. It needs a network and an active boost; otherwise only a toast is shown.
     */
    override fun stopCheck() {
        val wifi = this.wifiAvailable
        val cellular = this.cellularAvailable
        ActivityUtils.getTopActivity()?.let { EventBuilder().apply { setPath(it.getScreenUrl2()); setAction("ReDiagnose") }.trackPerform() }
        if (!wifi && !cellular) {
            ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.boost_networkerror))
        } else {
            if (BriroRex.isBooster()) {
                this.onResult(isTapBox, wifi, cellular, gameId, extraInfo)
            } else {
                ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.boost_network_check_boost_break))
            }
        }
    }

    override fun onChecked() {
        onComplete()
    }

    /**
     * Tracks a ClickBoost event with the login game's ids and package name before trying to launch
     * the game.
     */
    override fun onFailed() {
        EventBuilder().apply {
            setPath(ActivityUtils.getTopActivity()?.getScreenUrl2())
            setAction("ButtonClick")
            setType("ClickBoost")
            setIdentify(loginGame?.taptapID?.toString())
            putParam("package_name", loginGame?.packageChannel?.firstOrNull()?.packageName)
            putParam("boosterID", loginGame?.gameId?.toString())
        }.trackClick()

        // The game is launched only while boosting, using the TapBox mode reported by BriroRex.
        if (BriroRex.isBooster()) {
            loginGame?.let {
                launchBoosterGame(it, BriroRex.isTapBoxBooster())
            }
        } else {
            ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.boost_network_check_boost_break_open_game))
        }
    }

    override fun onCanceled() {
        stopCheck2()
    }

    /**
     * Clears the view first and then stops the ping, the trace and the collected data through
     * stopCheck2.
     */
    private fun resetCheck() {
        view?.release()
        onCanceled()
    }

    /**
     * Maps the stored cellular strength to a label: below -90 is low, -90 to -51 is normal, and
     * -50 or above is good.
     */
    private fun getCellularSignalText(): String {
        return when {
            signalStrength < -90 -> StringResHelper.getFormattedString(R.string.boost_network_check_Signal_low)
            signalStrength < -50 -> StringResHelper.getFormattedString(R.string.boost_network_check_Signal_normal)
            else -> StringResHelper.getFormattedString(R.string.boost_network_check_signal_good)
        }
    }

    /**
     * Below -90 is low and -50 to 99 is good; everything else, such as -70 or 100 and above, falls
     * to normal.
     */
    private fun getWifiSignalText(): String {
        val level = NetworkUtils.getWifiSignalLevel(BaseApplication.instance)
        return when {
            level < -90 -> {
                StringResHelper.getFormattedString(R.string.boost_network_check_Signal_low)
            }
            level in -50..99 -> { //好的
                StringResHelper.getFormattedString(R.string.boost_network_check_signal_good)
            }
            else -> { // 正常的
                StringResHelper.getFormattedString(R.string.boost_network_check_Signal_normal)
            }
        }
    }

    /**
     * Empties only the collected data and check rows; the link settings and targetHost are kept
     * for the next run.
     */
    private fun clearResults() {
        checkItems.clear()
        routerDelays.clear()
        nodeDelays.clear()
        stationDelays.clear()
        cellularNodeDelays.clear()
        routerRoute.clear()
        stationRoute.clear()
    }

    private fun renderCheckItems() {
        checkItems.forEach {
            view?.showNotice(it.titleText, it.descLeft, it.descRight)
        }
    }

    /**
     * Called only after targetHost is set. It starts both probes and then builds the rows that the
     * view shows.
     */
    private fun buildCheckItems() {
        // 用户到节点
        pingService.startPing(targetHost,isTapBox)
        // Clearing after startPing is safe because ping entries are held inside pingService, not
        // in these lists.
        clearResults()
        isChecking = true
            // The dual-channel trace is requested only when both Wi-Fi and cellular are in use.
            // That is the only case where parseTraceRouteOutput sorts results by network type.
            TraceRoute.traceRoute(
                targetHost,
                isOpenDoubleChannelCheck = isCellularOpen && wifiConnected,
                checkTimes = maxTTL
            )

        val titleText = StringResHelper.getFormattedString(R.string.boost_network_check_signal_strength)
        val descLeft = if (wifiConnected) {
            StringResHelper.getFormattedString(R.string.boost_network_check_wifi_connected)
        } else {
            StringResHelper.getFormattedString(R.string.boost_network_check_cellular_opened)
        }

        // The right-hand column is filled only in dual-link mode, so single-link rows pass null
        // there.
        val descRight = if (isCellularOpen && wifiConnected)
            StringResHelper.getFormattedString(R.string.boost_network_check_cellular_opened) else null

        checkItems.add(ContentText(titleText, descLeft, descRight))

        val descLeft2
        = if (wifiConnected) { StringResHelper.getFormattedString(R.string.boost_network_check_wifi_signal) + getWifiSignalText() }  else
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_signal) +  getCellularSignalText()

        val descRight2 = if (isCellularOpen && wifiConnected) {
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_signal) + getCellularSignalText()
                } else null

        // Dual-link mode adds three rows after the signal row (Wi-Fi path, mobile path, result),
        // and each single-link mode adds two, giving four or three rows in all.
        if (wifiConnected && isCellularOpen) {
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_path_check),
                    descLeft2,
                    descRight2
                )
            )

            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_mobile_data_path_check),
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_check_content_left),
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_check_content_right)
                )
            )
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_result_make),
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_check_content_left),
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_check_content_right)
                )
            )

        } else if (wifiConnected) {
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_path_check),
                    descLeft2,
                    descRight2
                )
            )
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_result_make),
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_check_content_left),
                    StringResHelper.getFormattedString(R.string.boost_network_check_wifi_check_content_right)
                )
            )
        } else {
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_mobile_data_path_check),
                    descLeft2,
                    descRight2
                )
            )
            checkItems.add(
                ContentText(
                    StringResHelper.getFormattedString(R.string.boost_network_check_result_make),
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_check_content_left),
                    StringResHelper.getFormattedString(R.string.boost_network_check_cellular_check_content_right)
                )
            )
        }
        renderCheckItems()
    }



    /**
     * Stops both probes and clears the data, but leaves the view alone; resetCheck and ended reset
     * the view themselves.
     */
    private fun stopCheck2() {
        pingJob?.cancel()
        TraceRoute.stopTask()
        isChecking = false
        pingService.onStop()
        clearResults()
    }


    /**
     * Acts only while a check is running: it stops the check and returns the view to its initial
     * state.
     */
    override fun ended() {

        if (isChecking()) {
            stopCheck2()
            view?.reset()
        }
    }

    /**
     * The availability flags are always stored, because stopCheck reads them to decide whether a
     * new run is allowed. A running check is reset when no network is left, or when a link it uses
     * goes away.
     */
    override fun onNetworkChange(isWifiAvailable: Boolean, isCellularAvailable: Boolean) {
        wifiAvailable = isWifiAvailable
        cellularAvailable = isCellularAvailable
        if (isChecking()) {
            if (!(isWifiAvailable || isCellularAvailable))
                resetCheck()
            else if (isTapBox) {
                if (wifiConnected && !isWifiAvailable) {
                    resetCheck()
                } else if (isCellularOpen && !isCellularAvailable) {
                    resetCheck()
                }
            } else {
                // Outside TapBox mode any change in Wi-Fi state resets the check, including Wi-Fi
                // appearing during a cellular-only check.
                if (wifiConnected != isWifiAvailable){
                    resetCheck()
                } else if (isCellularOpen && !isCellularAvailable){
                    resetCheck()
                }
            }
        }
    }

    /**
     * Sorts hops by ascending average delay, so first() picks the fastest hop. A hop with no
     * delays averages to NaN, which Double.compareTo places after every number.
     */
    private class RouterRouteComparator<T> : Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            p0 as IpResult;p1 as IpResult
            return (p0.delays.average()).compareTo(p1.delays.average())
        }

    }

    private class StationRouteComparator<T> : Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            p0 as IpResult;p1 as IpResult
            return (p0.delays.average()).compareTo(p1.delays.average())
        }
    }

    /**
     * Returns the rounded-up mean, limited to MAX_RTT_DELAY; for example [10.2, 20.0] has a mean
     * of 15.1, which gives 16, while a mean of 500 gives 460. An empty list gives 0.
     */
    private fun averageLatency(latencies: List<Double>): Int {
        if (latencies.isNullOrEmpty()) return 0
        val ceil = ceil(latencies.average()).toInt()
        return if(ceil > MAX_RTT_DELAY){
            MAX_RTT_DELAY
        } else {
            ceil
        }
    }

    /**
     * Returns the share of values at or above MAX_RTT_DELAY as a whole percent, rounded down; 3
     * timeouts out of 30 values give 10.
     */
    private fun timeoutRatePercent(latencies: List<Double>): Int { //percent%
        if (latencies.isNullOrEmpty()) return 0
        return (latencies.filter { it >= MAX_RTT_DELAY }.size * 1f / latencies.size * 100).toInt()
    }

    // 计算发生突变/抖动次数
    private fun countLatencyJumps(latencies: List<Double>): Int {
        var jumpsCount = 0
        for (i in latencies.indices) {
            if (i == 0){
                continue
            }
            val lastDelay = latencies[i - 1]
            val currentDelay = latencies[i]
            if (currentDelay - lastDelay >= 50) {
                jumpsCount++
            }
        }
        return jumpsCount
    }



    // 网络检测结果回调
    override fun onComplete() {
        // Every ping update calls this method, so each early return means "not ready yet". It
        // waits for the view to stop checking, for 500 ping entries, and for exactly 30 router or
        // station delays on each active link, which is ten trace results of three probes each.
        if (view?.isChecking() == true) return
        if (pingService.getPingInfos().size < 500) return

        if (wifiConnected && this.routerDelays.size != maxTTL * 3) return
        if (isCellularOpen && this.stationDelays.size != maxTTL * 3) return

        val pingInfos = pingService.getPingInfos()
        // Each ping entry adds one value per link, with MAX_RTT_DELAY in place of a missing delay.
        // TapBox mode reads the separate Wi-Fi and cellular delays; otherwise the default delay
        // fills both lists.
        for (i in pingInfos.indices) {
              if (isTapBox) {
                  this.nodeDelays.add(pingInfos[i].delayWifi?.toDouble()?: MAX_RTT_DELAY.toDouble())
                  this.cellularNodeDelays.add(pingInfos[i].delayCellular?.toDouble() ?: MAX_RTT_DELAY.toDouble())
              } else {
                  this.nodeDelays.add(pingInfos[i].delayDefault?.toDouble() ?: MAX_RTT_DELAY.toDouble())
                  this.cellularNodeDelays.add(pingInfos[i].delayDefault?.toDouble() ?: MAX_RTT_DELAY.toDouble())
              }
        }
        // A list for a link that is not in use is emptied, so its average, timeout rate and jump
        // count all become 0.
        if (!this.isCellularOpen) this.cellularNodeDelays.clear()
        if (!this.wifiConnected) this.nodeDelays.clear()
            val wifiUserLink = averageLatency(this.nodeDelays)
                var wifiLocalLink = averageLatency(this.routerDelays)
                    val wifiLocalTimeoutPercent = timeoutRatePercent(this.routerDelays)
                        val wifiUserTimeoutPercent = timeoutRatePercent(this.nodeDelays)

                var cellUserLink = averageLatency(this.stationDelays)
                    val cellUserTimeoutPercent = timeoutRatePercent(stationDelays)

                val cellUserLink1 = averageLatency(this.cellularNodeDelays)
            val cellUserTimeoutPercent1 = timeoutRatePercent(cellularNodeDelays)

        // When the node latency is not above the local latency on an active link, the gap is
        // replaced by a random value. For example, node 40 and station 45 give -5; param is 20, a
        // draw of 7 sets the gap to 7 and the station latency to 33.
        var latencyDifference1 = cellUserLink1 - cellUserLink
        if (latencyDifference1 <= 0 && isCellularOpen && cellUserLink1 > 2 && cellUserLink1 != MAX_RTT_DELAY) {
            val param = cellUserLink1 / 2
            val random = (1..param).random()
            latencyDifference1 = random
            cellUserLink = cellUserLink1 - random
        }

        // This is the same adjustment for Wi-Fi, with the router latency in place of the station
        // latency. It is skipped when the node average is at most 2 or has reached the 460 limit.
        var latencyDifference2 = wifiUserLink - wifiLocalLink
        if (latencyDifference2 <= 0 && wifiConnected && wifiUserLink > 2 && wifiUserLink != MAX_RTT_DELAY) {
            val param = wifiUserLink / 2
            val random = (1..param).random()
            latencyDifference2 = random
            wifiLocalLink = wifiUserLink - random
        }

        // 手机-路由器-节点的Ping值
        if (wifiConnected) {
            LogUtils.e(
                logTag,
                "networkCheckResult: 手机-路由器-节点的延迟数据:" + GsonUtils.toJson(this.nodeDelays) + " "
            )
            LogUtils.e(
                logTag,
                "networkCheckResult: 手机-路由器的延迟数据:" + GsonUtils.toJson(this.routerDelays) + " "
            )
        }
        if (isCellularOpen) {
            LogUtils.e(
                logTag,
                "networkCheckResult: 手机-基站-节点的延迟数据:" + GsonUtils.toJson(this.cellularNodeDelays) + " "
            )
            LogUtils.e(
                logTag,
                "networkCheckResult: 手机-基站的延迟数据:" + GsonUtils.toJson(this.stationDelays) + " "
            )
        }

        // 丢包率（百分比）
        var lousrcount1 =
            if (wifiLocalTimeoutPercent == 100) {
                if (wifiUserTimeoutPercent >= 5) {
                    (wifiUserTimeoutPercent * 0.8).toInt()
                } else {
                    (wifiUserTimeoutPercent * 0.2).toInt()
                }
            } else {
                wifiLocalTimeoutPercent
            }

        var lousrcount2 = if (cellUserTimeoutPercent == 100) {
            if (cellUserTimeoutPercent1 >= 5) {
                (cellUserTimeoutPercent1 * 0.8).toInt()
            } else {
                (cellUserTimeoutPercent1 * 0.2).toInt()
            }
        } else {
            cellUserTimeoutPercent
        }


        // 发生延迟突变/抖动次数
        val lay1 = countLatencyJumps(routerRoute.map { it.delays.average() })
        val lay2 = countLatencyJumps(nodeDelays)
        val lay3 = countLatencyJumps(stationRoute.map { it.delays.average() })
        val lay4 = countLatencyJumps(cellularNodeDelays)
        val result = NetworkResult(
            wifiLocalLink,
            lousrcount1,
            lay1,
            latencyDifference2,
            wifiUserTimeoutPercent,
            lay2,
            cellUserLink,
            lousrcount2,
            lay3,
            latencyDifference1,
            cellUserTimeoutPercent1,
            lay4,
            wifiUserLink,
            cellUserLink1,
            wifiConnected,
            isCellularOpen,
            loginGame?.areaName != Region2.CN.label,
            isTapBox,
            nodeDelays.map { it.toInt() },
            cellularNodeDelays.map { it.toInt() },

        )

        this.view?.setNetCheckInfo(result)

        //  统计网络列表检测结果
        loginGame?.let { gameInfo ->
            val gameId = gameInfo.gameId.toString()
            val userId = UserRouter.getUserDataInterface()?.getLoginInfo()?.userInfo?.tapId?.toString()?:""
            val region = gameInfo.region ?: ""
            val link = if (isTapBox) {
                if(BriroRexState.doubleChannelEnabled?.value == true){
                    "2"
                }else{
                    "1"
                }
            } else {
                "1"
            }
            val wundpingjson = nodeDelays.map { it.toInt() }.joinToString()
            val wlundpingjson = cellularNodeDelays.map { it.toInt() }.joinToString()
            val wqdnpingjson = routerRoute.map { it.delays.average().toInt() }.joinToString()
            val wnetpingnum = lousrcount1.toString()
            val wqurnpingjson = stationRoute.map { it.delays.average().toInt() }.joinToString()
            val wqdrnpingnum = lousrcount2.toString()
            val signalStrength1 = getWifiSignalText()
            val signalStrength = getCellularSignalText()

            StatisticsEventLogger.logNetworkCheck(
                gameId,
                userId,
                region,
                link,
                wundpingjson,
                wlundpingjson,
                wqdnpingjson,
                wnetpingnum,
                wqurnpingjson,
                wqdrnpingnum,
                signalStrength1,
                signalStrength
            )
        }
        // Stopping the ping and clearing the lists makes later ping updates return early, so the
        // result is built once per run.
        this.pingService.onStop()
        this.clearResults()
        DialogHelper.dismiss()
        this.isChecking = false
    }

    // 开始网络检测
    override fun onResult(
        isTapBox: Boolean,
        isWifiOpen: Boolean,
        isCellularOpen: Boolean,
        gameId: Long?,
        extraInfo: String?
    ) {
        // Stores the settings that stopCheck reuses. Outside TapBox mode, cellular checking is
        // turned off whenever Wi-Fi is on, so only one link is measured.
        this.gameId = gameId
        this.extraInfo = extraInfo
        this.isTapBox = isTapBox
        this.isCellularOpen = isCellularOpen
        this.wifiConnected = isWifiOpen
        if (gameId != null) this.loginGame = MyGameActions.getGameById(gameId)
        if (!isTapBox && isWifiOpen) this.isCellularOpen = false
        this.view?.showResult(this.wifiConnected, this.isCellularOpen, loginGame, extraInfo)
        // If the node has not changed since the last run, the resolved host is reused and no node
        // list is fetched.
        if (targetHost.isNotEmpty() && BriroRex.getNodeName() == chosenNode) {
            buildCheckItems()
            return
        }
        chosenNode = BriroRex.getNodeName()
        // The node list is fetched off the main thread, and everything after it runs on Main. If
        // the list is empty or the chosen node has no host, the view is released and no check
        // starts.
        this.pingJob = CoroutineScope(Dispatchers.Default).launch {
            val nodes = BriroRex.getNodeList()
            withContext(Dispatchers.Main) {
                if (nodes.isNullOrEmpty()) {
                    this@NetworkCheckViewModel.view?.release()
                    return@withContext
                }
                val target =
                    nodes.firstOrNull { it.name == chosenNode }?.ping
                if (target?.host.isNullOrEmpty()) {
                    this@NetworkCheckViewModel.view?.release()
                    return@withContext
                }
                // The target is the host and port joined by a colon, which is the form passed to
                // both the ping loop and TraceRoute.
                targetHost = "${target?.host}:${target?.port}"
                buildCheckItems()
            }
        }
    }

    override fun onText(text: String, traceRouteResult: ProbeSettings) {

    }

    /**
     * The host field of the result carries the raw trace output text that parseTraceRouteOutput
     * splits into lines.
     */
    override fun onResult(traceRouteResult: ProbeSettings) {
        parseTraceRouteOutput(traceRouteResult.host, traceRouteResult.networkType)
    }

    override fun onError(i: Int, reason: String) {
       resetCheck()
    }

    /**
     * Only lines with a parenthesis are treated as hops, and the IP is read from between them. A
     * token like "12.3ms" adds 12.3, a "*" adds 460, and a separate "ms" token is skipped because
     * the text before it is empty. For each call one hop is kept, so ten calls fill the 30 delays
     * that onComplete waits for.
     */
    private fun parseTraceRouteOutput(output: String, type: NetworkType) {
        val ipResultList = ArrayList<IpResult>()

        output.split("\n").forEach { ipStr ->
            if (!(ipStr.contains("(") || ipStr.contains(")"))) return@forEach

            val ip = ipStr.substringAfter("(").substringBefore(")")
            val delays = ArrayList<Double>()

            ipStr.split(" ").forEach { delay ->
                if (delay.contains(PULSE)) {
                    delay.substringBefore(PULSE).toDoubleOrNull()?.let {
                        delays.add(it)
                    }
                } else if (delay.contains("*")) {
                    delays.add(MAX_RTT_DELAY.toDouble())
                }
            }
            ipResultList.add(IpResult(ip, delays))
        }
        // If no hop is found, a placeholder with three timeouts stands in, so the delay count
        // still grows by three.
        if (ipResultList.isNullOrEmpty()) {
            ipResultList.add(IpResult("", listOf(MAX_RTT_DELAY.toDouble(), MAX_RTT_DELAY.toDouble(), MAX_RTT_DELAY.toDouble())))
        }

        // In dual-link mode, results on the Default network type go to the router lists and all
        // other types go to the station lists.
        if (wifiConnected && isCellularOpen) {
            if (type == NetworkType.Default) addRouterRoute(ipResultList)
            else addStationRoute(ipResultList)
        } else if (wifiConnected) {
            addRouterRoute(ipResultList)
        } else if (isCellularOpen) {
            addStationRoute(ipResultList)
        }
    }

    /**
     * Adds the fastest hop to the route list and all of its delays to the flat list that
     * onComplete counts.
     */
    private fun addRouterRoute(list: List<IpResult>) {
        list.sortedWith(RouterRouteComparator<IpResult>()).first().let {
            this.routerRoute.add(it)
            this.routerDelays.addAll(it.delays)
        }
    }

    private fun addStationRoute(list: MutableList<IpResult>) {
        list.sortedWith(StationRouteComparator<IpResult>()).first().let {
            this.stationRoute.add(it)
            this.stationDelays.addAll(it.delays)
        }
    }

    override fun setSignalStrength(strength: Int) {
        this.signalStrength = strength
    }

}
