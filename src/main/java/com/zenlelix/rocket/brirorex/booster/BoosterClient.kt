/*
 * Runs a VPN booster session for one BoosterRequest at a time by building a BoosterChain of ten
 * interceptors and reacting to internalListener, which initRequest sets as each request's
 * listener. startBooster either starts a chain at once or, while one is running, parks the request
 * in nextRequest and stops the current chain; onBoosterStop then clears chain and boosterNext
 * launches the parked request. processError chooses between handing over to the queued request,
 * retrying the same request, or reporting the error. Network, DNS, mode and log settings are
 * cached in fields, copied into every request, and forwarded to the live chain and ping module.
 * Changing proxyMode or aclMode restarts through restartBooster with isUpdateConfig set, so the
 * timer, notification and stored game survive the swap.
 */
package com.zenlelix.rocket.brirorex.booster

import android.net.Network
import android.net.VpnService
import android.os.Build

import androidx.annotation.RequiresApi

import com.zenlelix.rocket.brirorex.R
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.interceptor.ACLInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.BoosterAuthInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.BoosterConfigInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.GameListInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.GameVerifyInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.NodeListInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.NodePingInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.TCLConfigInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.UserOauthInterceptor
import com.zenlelix.rocket.brirorex.booster.interceptor.VPNInterceptor
import com.zenlelix.rocket.brirorex.booster.module.BoosterNotification
import com.zenlelix.rocket.brirorex.booster.module.BoosterPackageManager
import com.zenlelix.rocket.brirorex.booster.module.BoosterPing
import com.zenlelix.rocket.brirorex.booster.module.BoosterTime
import com.zenlelix.rocket.brirorex.booster.provider.CoreUserTokenProvider
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterState
import com.zenlelix.rocket.brirorex.service.BoosterStep

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 加速器客户端
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class BoosterClient(private val service: VpnService) {

    /**
     * Outside listener; internalListener forwards most events here but hides the stop events of
     * config-update restarts.
     */
    var coreListener: BoosterCoreListener? = null
    var coreUserTokenProvider: CoreUserTokenProvider? = null

    /**
     * Live chain, set to null in onBoosterStop; startBooster treats a null or stopped chain as
     * idle.
     */
    private var chain: BoosterChain? = null
    /**
     * Request that startChain builds from, so a retry from processError reuses the same object
     * with its reConnectTimes.
     */
    private var currentRequest: BoosterRequest? = null
    /**
     * At most one pending request: a later startBooster call replaces it, and stopBooster clears
     * it.
     */
    private var nextRequest: BoosterRequest? = null

    /**
     * Network state is cached here so that chains started later receive it through initRequest.
     */
    private var isWifiAvailability = false
    private var wifiNetwork: Network? = null
    private var isCellularAvailability = false
    private var cellularNetwork: Network? = null

    /**
     * boosterTime, boosterNotification and boosterPackageManager are created once in init;
     * boosterPing is replaced by startPing for each node.
     */
    private var boosterTime: BoosterTime? = null
    private var boosterPing: BoosterPing? = null
    private var boosterNotification: BoosterNotification? = null
    private var boosterPackageManager: BoosterPackageManager? = null

    /**
     * Read from the repository once, then fixed for the lifetime of this client.
     */
    private val isSupportDoubleChannel: Boolean by lazy {
        BoosterRepository.isSupportDoubleChannel()
    }

    /**
     * Bypass routes from resources, loaded once and shared by every request.
     */
    private val vpnRoute: List<String> by lazy {
        service.resources.getStringArray(R.array.bypass_route).toList()
    }

    /**
     * Retry ceiling compared with request.reConnectTimes; once a request reaches 50, errors are no
     * longer retried.
     */
    private var maxReConnectTimes = 50
    private var defaultLogLevel = BoosterLogLevel.None.level
    /**
     * Any assignment, even of the same value, restarts a running chain; with no chain the value
     * only waits for the next initRequest.
     */
    var proxyMode: ProxyMode = ProxyMode.SuperWhitelist
        set(value) {
            field = value
            chain?.request?.log("ProxyMode change")
            restartBooster()
        }
    var aclMode: AclMode = AclMode.Game
        set(value) {
            field = value
            chain?.request?.log("AclMode change")
            restartBooster()
        }

    /**
     * Forwarded to the live ping module and also given to each new BoosterPing when startPing
     * creates it.
     */
    var isOpenPing: Boolean = true
        set(value) {
            field = value
            boosterPing?.setPingAlive(value)
        }

    init {
        // Falls back to None when there is no global config or it has no log level.
        defaultLogLevel = BriroRex.config?.logLevel?.level ?: BoosterLogLevel.None.level
        boosterNotification = BoosterNotification(service)
        boosterPackageManager = BoosterPackageManager(service)
        boosterPackageManager?.apply {
            // A new install restarts only in BlackList mode, so the rebuilt request picks up the
            // changed package set.
            installCallBack = {
                chain?.request?.let {
                    it.log("Installed app.")
                    if (it.proxyMode == ProxyMode.BlackList) {
                        restartBooster()
                    }
                }
            }
            // AppUninstallError is in the list of errors that isNeedReBoosterError refuses, so
            // this cancel is never retried.
            interruptCallBack = {
                chain?.cancelWithError(
                    BoosterCoreError(
                        type = BoosterErrorType.AppUninstallError,
                        log = "booster app uninstall!"
                    )
                )
            }
        }
        boosterTime = BoosterTime().apply {
            // chain?.isStop == false is false when chain is null, so ticks between sessions do
            // nothing.
            onTimerCallback = {
                if (chain?.isStop == false) {
                    boosterNotification?.onTick(it)
                    boosterPing?.onTick()
                    chain?.request?.let { r -> internalListener.onBoosterTimeUpdate(r, it) }
                }
            }
        }
        // Lets the timer pull current ping data, with the total time copied in by getPingInfo.
        boosterTime?.pingInfoCallback = { getPingInfo() }
    }

    /**
     * nextRequest is cleared before the start so the same request cannot be launched twice; chain
     * is already null here, so startBooster takes its direct-start branch.
     */
    private fun boosterNext() {
        nextRequest?.let {
            nextRequest = null
            startBooster(it)
        }
    }

    /**
     * Runs on every chain start, retries included, so a retried request gets the latest network,
     * mode and proxy values, a fresh VpnService.Builder and a new log id.
     */
    private fun initRequest(request: BoosterRequest) {
        request.apply {
            isWifiAvailability = this@BoosterClient.isWifiAvailability
            this.wifiDns = this@BoosterClient.wifiDns
            wifiNetwork = this@BoosterClient.wifiNetwork
            isCellularAvailability = this@BoosterClient.isCellularAvailability
            this.cellularDns = this@BoosterClient.cellularDns
            cellularNetwork = this@BoosterClient.cellularNetwork
            listener = internalListener
            userTokenProvider = coreUserTokenProvider
            boosterMode = BoosterMode.form(BoosterRepository.getBoosterMode())
            isSupportDoubleChannel = this@BoosterClient.isSupportDoubleChannel
            aclMode = this@BoosterClient.aclMode
            proxyMode = this@BoosterClient.proxyMode
            logLevel = defaultLogLevel
            context = service
            builder = service.Builder()
            vpnRoute = this@BoosterClient.vpnRoute
            logId = RocketLog.getLogId()
            // Remember the game being boosted
            GlobalScope.launch(Dispatchers.IO) {
                gameId?.let { BoosterRepository.setBoosterGameId(it.toLong()) }
                packageName?.let { BoosterRepository.setBoosterGamePkg(it) }
                BoosterRepository.setIsTapBoxBooster(isTapBox)
            }
        }
    }

    /**
     * Retries only a request that was boosting or already retrying, is under maxReConnectTimes and
     * has a retryable error; a null error counts as retryable. Example: KickOut at reConnectTimes
     * 3 gives false, and a timeout at 50 also gives false.
     */
    private fun isNeedReBooster(request: BoosterRequest): Boolean {
        if ((request.isBoosting || request.isReBooster)
            && request.reConnectTimes < maxReConnectTimes
        ) {
            val errorType = request.boosterCoreError?.type
            if (!isNeedReBoosterError(errorType)) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * The listed types are treated as final; any other type, or null, allows a retry.
     */
    private fun isNeedReBoosterError(type: BoosterErrorType?): Boolean {
        type?.let {
            when (it) {
                BoosterErrorType.VPNNeedRestart,
                BoosterErrorType.KickOut,
                BoosterErrorType.SqueezeOut,
                BoosterErrorType.GameIdError,
                BoosterErrorType.AppUninstallError,
                BoosterErrorType.VersionDisable,
                BoosterErrorType.UserLock,
                BoosterErrorType.VpnOnRevoke -> {
                    return false
                }
                else -> {}
            }
        }
        return true
    }

    /**
     * For a config-update stop, the stored game, timer, ping and notification are kept for the
     * restarted chain. Otherwise the stored game resets to id 0, an empty package and false before
     * the pending request, if any, is started.
     */
    private fun onBoosterStop(request: BoosterRequest) {
        if (!request.isUpdateConfig) {
            GlobalScope.launch(Dispatchers.IO) {
                BoosterRepository.setBoosterGameId(0L)
                BoosterRepository.setBoosterGamePkg("")
                BoosterRepository.setIsTapBoxBooster(false)
            }
            request.log("Booster total time:${boosterTime?.totalTimeBack}")
            boosterTime?.stop()
            boosterPing?.stop()
            boosterNotification?.onStop()
        }
        chain = null
        boosterNext()
    }

    /**
     * Timer and notification start only for a fresh session, while the node name is refreshed on
     * every connect, restarts included.
     */
    private fun onBoostered(request: BoosterRequest) {
        if (!request.isUpdateConfig) {
            request.gameBean?.let {
                val gameId = it.gameId
                boosterNotification?.updateGameId(gameId)
                boosterTime?.start(gameId)
            }
        }
        boosterTime?.nodeId = request.boosterNode?.name
    }

    /**
     * A pending request beats a retry: the failed one is reported as stopped, not as an error, and
     * fully torn down because isUpdateConfig is forced false. Example: VPNNeedRestart with no
     * pending request goes to onError and a full teardown.
     */
    private fun processError(request: BoosterRequest) {
        BoosterPing.clearPortCache()
        if (nextRequest != null) {
            request.isUpdateConfig = false
            coreListener?.onStop(request)
            onBoosterStop(request)
        } else if (isNeedReBooster(request)) {
            // startChain rebuilds from currentRequest, and the isReBooster flag stops it from
            // resetting the timer.
            request.isReBooster = true
            startChain()
        } else {
            request.isUpdateConfig = false
            coreListener?.onError(request)
            onBoosterStop(request)
        }
    }

    /**
     * Marks the current request isUpdateConfig so its stop stays hidden from coreListener, then
     * queues a copy with the same game id, package and TapBox flag. The copy's flags keep the
     * timer running. The stop then reaches onBoosterStop, which calls boosterNext. Without a chain
     * this does nothing.
     */
    private fun restartBooster() {
        chain?.let {
            it.request.isUpdateConfig = true
            nextRequest = BoosterRequest(
                it.request.gameId,
                it.request.packageName,
                it.request.isTapBox,
            )
            nextRequest?.isReBooster = true
            nextRequest?.isUpdateConfig = true
            it.request.log("restartBooster need stop current!")
            it.stop()
        }
    }

    /**
     * Fresh interceptor instances are listed in the order handed to BoosterChain. Start time
     * resets only for a non-retry request, so retries and restarts keep the accumulated time.
     */
    private fun startChain() {
        currentRequest?.let {
            if (!it.isReBooster) {
                boosterTime?.resetStartTime()
            }
            val interceptor = mutableListOf(
                GameListInterceptor(),
                GameVerifyInterceptor(),
                UserOauthInterceptor(),
                BoosterConfigInterceptor(),
                ACLInterceptor(),
                NodeListInterceptor(),
                NodePingInterceptor(),
                BoosterAuthInterceptor(),
                TCLConfigInterceptor(),
                VPNInterceptor()
            )
            initRequest(it)
            chain = BoosterChain(it, interceptor).also { c ->
                c.start()
            }
        }
    }

    /**
     * The previous ping module is stopped before it is replaced, because node steps can repeat on
     * reconnects.
     */
    private fun startPing(request: BoosterRequest) {
        boosterPing?.stop()
        boosterPing = BoosterPing(request, isOpenPing).also {
            it.start()
        }
    }

    /**
     * Null when no chain exists.
     */
    fun getBoosterState(): BoosterState? {
        return chain?.request?.boosterState
    }

    fun getLogLevel(): Int {
        // Uses the live request's level when a chain exists, otherwise the client default.
        return chain?.request?.logLevel ?: defaultLogLevel
    }

    /**
     * Null without a ping module; otherwise the timer's total time is written into the returned
     * info.
     */
    fun getPingInfo(): PingInfo? {
        return boosterPing?.getPingInfo()?.also {
            boosterTime?.totalTimeBack?.let { total -> it.totalTime = total }
        }
    }

    /**
     * Empty until the first network change callback.
     */
    private var wifiDns: List<String> = emptyList()
    private var cellularDns: List<String> = emptyList()

    fun onBoosterModeChange(boosterMode: BoosterMode) {
        chain?.onBoosterModeChange(boosterMode)
        boosterPing?.onBoosterModeChange()
    }

    /**
     * Cached first so later requests get it, then pushed to the running chain and ping module.
     */
    fun onCellularNetworkChange(isCellularAvailable: Boolean, dns: List<String>, cellularNetwork: Network?) {
        this.isCellularAvailability = isCellularAvailable
        cellularDns = dns
        this.cellularNetwork = cellularNetwork
        chain?.onCellularNetworkChange(isCellularAvailable, dns, cellularNetwork)
        boosterPing?.onCellularNetworkChange(isCellularAvailable)
    }

    /**
     * Only detaches the package callbacks and clears the notification; a running chain is not
     * stopped here.
     */
    fun onDestroy() {
        boosterNotification?.onStop()
        boosterPackageManager?.apply {
            unRegisterReceiver()
            interruptCallBack = null
            installCallBack = null
        }
    }

    fun onWifiNetworkChange(isWifiAvailable: Boolean, dns: List<String>, wifiNetwork: Network?) {
        this.isWifiAvailability = isWifiAvailable
        wifiDns = dns
        this.wifiNetwork = wifiNetwork
        chain?.onWifiNetworkChange(isWifiAvailable, dns, wifiNetwork)
        boosterPing?.onWifiNetworkChange(isWifiAvailable)
    }

    fun setLogLevel(logLevel: Int) {
        defaultLogLevel = logLevel
        // OnLine is stored as Warn; for example, setLogLevel(OnLine.level) leaves defaultLogLevel
        // at Warn.level, and that level is passed to the live chain.
        if (logLevel == BoosterLogLevel.OnLine.level) {
            defaultLogLevel = BoosterLogLevel.Warn.level
        }
        chain?.setLogLevel(defaultLogLevel)
    }

    /**
     * While a chain is running, the request is only queued and starts once the current chain
     * reports its stop.
     */
    fun startBooster(request: BoosterRequest) {
        if (chain?.isStop == false) {
            nextRequest = request
            chain?.request?.log("Start next need stop current!")
            chain?.stop()
        } else {
            currentRequest = request
            startChain()
        }
    }

    fun stopBooster() {
        chain?.request?.log("Booster client stop booster!")
        // Dropping the queued request first means boosterNext starts nothing after this stop.
        nextRequest = null
        chain?.stop()
        boosterNotification?.onStop()
    }

    fun stopWithError(error: BoosterCoreError) {
        chain?.request?.log("Booster client stopWithError ${error.type.name}!")
        // The cancel reaches processError through onError, so the chosen error type decides
        // whether a retry follows.
        chain?.cancelWithError(error)
    }

    private val internalListener: BoosterCoreListener =
        object : BoosterCoreListener {

            override fun onBoosterTimeUpdate(request: BoosterRequest, boosterTime: Long) {
                coreListener?.onBoosterTimeUpdate(request, boosterTime)
            }

            override fun onCancel(request: BoosterRequest) {
                // Only a request that was being retried or restarted reports onStop outward before
                // teardown.
                if (request.isReBooster) {
                    coreListener?.onStop(request)
                }
                onBoosterStop(request)
            }

            override fun onConnected(request: BoosterRequest, isDNSChannel: Boolean) {
                coreListener?.onConnected(request, isDNSChannel)
                // A DNS-channel connection is reported outward but does not start the timer or
                // notification.
                if (isDNSChannel) return
                onBoostered(request)
            }

            override fun onConnecting(request: BoosterRequest, step: BoosterStep) {
                coreListener?.onConnecting(request, step)
                // Reaching the node step starts a new ping module for that request.
                if (step == BoosterStep.BoosterNode) {
                    startPing(request)
                }
            }

            override fun onError(request: BoosterRequest) {
                processError(request)
            }

            override fun onReconnecting(request: BoosterRequest, step: BoosterStep) {
                coreListener?.onReconnecting(request, step)
                if (step == BoosterStep.BoosterNode) {
                    startPing(request)
                }
            }

            override fun onStop(request: BoosterRequest) {
                if (!request.isUpdateConfig) {
                    // The timer report is attached before onBoosterStop stops the timer;
                    // config-update stops skip both.
                    request.boosterReport = boosterTime?.getReport()
                    coreListener?.onStop(request)
                }
                onBoosterStop(request)
            }

            override fun onStopping(request: BoosterRequest) {
                // Config-update restarts stay silent so the outside listener sees one continuous
                // session.
                if (!request.isUpdateConfig) {
                    coreListener?.onStopping(request)
                }
            }

            override fun onTips(tips: BoosterTips) {
                coreListener?.onTips(tips)
            }

        }
}
