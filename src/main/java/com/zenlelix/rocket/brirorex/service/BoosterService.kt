package com.zenlelix.rocket.brirorex.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.SystemClock

import androidx.annotation.RequiresApi

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.booster.BoosterClient
import com.zenlelix.rocket.brirorex.booster.BoosterCoreListener
import com.zenlelix.rocket.brirorex.booster.provider.CoreUserTokenProvider
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.network.CellularNetworkObserveModule
import com.zenlelix.rocket.brirorex.network.NetWorkObserveModule
import com.zenlelix.rocket.brirorex.network.WifiNetworkObserveModule
import com.zenlelix.rocket.brirorex.process.BoosterProcessHelper
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.repository.BoosterStatusReportManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BoosterService : VpnService(), CoroutineScope by MainScope() {

    /**
     * This names the outer service from inside the anonymous objects below, where this refers to
     * the object itself.
     */
    private val service: BoosterService = this

    private var boosterClient: BoosterClient? = null
    private var boosteringRequest: BoosterRequest? = null

    private var wifiObserveModule: NetWorkObserveModule? = null
    private var cellularObserveModule: NetWorkObserveModule? = null
    var isWifiAvailability = false
        private set
    var isCellularAvailability = false
        private set

    private var isBoostering: Boolean = false

    private var screenOffTime: Long? = null

    private var idToken: String? = null

    private lateinit var boosterBinder: BoosterBinder

    // 是否开启Ping检测
    var isOpenPing: Boolean = true
        private set

    private fun createBoosterClient() {
        boosterClient = BoosterClient(service).apply {
            coreUserTokenProvider = object : CoreUserTokenProvider {
                override fun tokenProvider(forceUpdate: Boolean, callback: (token: String?, userId: Long?) -> Unit) {
                    // A forced update drops the cached token, so the provider is asked again
                    // instead of replaying a token the caller has rejected.
                    if (idToken != null && forceUpdate) idToken = null
                    if (idToken != null) {
                        RocketLog.addLog("Use cache token forceUpdate=$forceUpdate!")
                        callback(idToken, null)
                        return
                    }

                    boosterBinder.onTokenProvider(forceUpdate, object : UserTokenCallback.Stub() {
                        override fun onTockenCallback(token: String?, userId: Long) {
                            RocketLog.addLog("Use aidl token provider result userId=$userId")
                            if (userId == 0L && !token.isNullOrBlank()) idToken = token
                            callback(token, userId)
                        }
                    })
                }
            }
        }
        boosterClient?.coreListener = object : BoosterCoreListener {

            override fun onBoosterTimeUpdate(request: BoosterRequest, time: Long) {
                request.gameBean?.let {
                    boosterBinder.onBoosterTimeUpdate(it.gameId, it.packageName ?: "", time)
                }
                // When the request reports a network as unavailable, each tick asks that observer
                // to recheck it.
                if (!request.isCellularAvailability) cellularObserveModule?.recheck()
                if (!request.isWifiAvailability) wifiObserveModule?.recheck()

                // 启动进程保活服务或添加定时器
                if (!BoosterProcessHelper.isBoosterAlive()) BoosterProcessHelper.onBoosterStart()

                // 自动停止加速时间处理
                screenOffTime?.let { sot ->
                    BriroRex.config?.autoStopAfterScreenOff?.let { stopTime ->
                        if (stopTime > 0 && SystemClock.elapsedRealtime() - sot > stopTime) {
                            request.log("BoosterService 休眠后达到${stopTime} ms；自动停止加速。")
                            // screenOffTime is cleared before stopBooster so later ticks cannot
                            // trigger the stop again.
                            screenOffTime = null
                            stopBooster()
                        }
                    }
                }
            }

            override fun onConnected(request: BoosterRequest, restored: Boolean) {
                boosteringRequest = request
                isBoostering = true
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                // A restored connection does not start a new status report; only a fresh connect
                // does.
                if (!restored) BoosterStatusReportManager.start(id)
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState
                ))
            }

            override fun onConnecting(request: BoosterRequest, step: BoosterStep) {
                boosteringRequest = request
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState,
                    step = step
                ))
                // isBoostering is set to false while connecting, so an error during this phase is
                // not marked as an interruption.
                isBoostering = false
            }

            override fun onReconnecting(request: BoosterRequest, step: BoosterStep) {
                boosteringRequest = request
            }

            override fun onCancel(request: BoosterRequest) {
                boosteringRequest = null
                screenOffTime = null
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState,
                    report = request.boosterReport
                ))
                isBoostering = false
            }

            override fun onStop(request: BoosterRequest) {
                boosteringRequest = null
                screenOffTime = null
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                BoosterStatusReportManager.stop(id)
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState,
                    report = request.boosterReport
                ))
                isBoostering = false
            }

            override fun onStopping(request: BoosterRequest) {
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState
                ))
            }

            override fun onError(request: BoosterRequest) {
                boosteringRequest = null
                screenOffTime = null
                val id = request.gameBean?.gameId ?: request.gameId ?: 0
                val pkg = request.gameBean?.packageName ?: request.packageName ?: ""
                request.boosterCoreError?.isInterrupt = isBoostering
                BoosterStatusReportManager.error(request, isBoostering)
                boosterBinder.onBoosterStateChange(BoosterStateInfoBean(
                    gameId = id,
                    packageName = pkg,
                    state = request.boosterState,
                    report = request.boosterReport,
                    coreError = request.boosterCoreError
                ))
                isBoostering = false
            }

            override fun onTips(tips: BoosterTips) {
                boosterBinder.onBoosterTips(tips)
            }
        }
    }

    private fun createRequest(gameId: Long?, packageName: String?, isTapBox: Boolean): BoosterRequest? {
        // A game id takes precedence over a package name. The package-only request never carries
        // isTapBox. If both are null, the result is null and nothing starts.
        return if (gameId != null) BoosterRequest(gameId, isTapBox = isTapBox) else {
            packageName?.let { BoosterRequest(packageName = it) }
        }
    }

    private val screenBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    // The screen-off time is recorded only while the current request is boosting,
                    // so the auto-stop timer is never armed while idle.
                    boosteringRequest?.let { request ->
                        if (request.isBoosting) {
                            request.log("BoosterService 锁屏")
                            screenOffTime = SystemClock.elapsedRealtime()
                        }
                    }
                }
                Intent.ACTION_USER_PRESENT -> {
                    boosteringRequest?.let { request ->
                        if (request.isBoosting) {
                            request.log("BoosterService 解锁")
                        }
                    }
                    // Only unlocking clears the timer, even when nothing is boosting.
                    // ACTION_SCREEN_ON is registered but not handled here, so turning the screen
                    // on without unlocking keeps the countdown running.
                    screenOffTime = null
                }
            }

        }
    }

    private fun registerScreenBroadcastReceiver() {
        IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }.also {
            registerReceiver(screenBroadcastReceiver, it)
        }
    }

    private fun startObserveNetwork() {
        wifiObserveModule = WifiNetworkObserveModule(this)
        cellularObserveModule = CellularNetworkObserveModule(this)
        // Each callback passes both flags, so the binder always receives the combined Wi-Fi and
        // cellular state.
        wifiObserveModule?.onNetworkChanged { availability, network, dns ->
            RocketLog.addLog("WifiNetwork Availability $availability $network")
            isWifiAvailability = availability
            boosterClient?.onWifiNetworkChange(isWifiAvailability, dns, network)
            boosterBinder.onNetworkChange(isWifiAvailability, isCellularAvailability)
        }
        cellularObserveModule?.onNetworkChanged { availability, network, dns ->
            RocketLog.addLog("CellularNetwork Availability $availability $network")
            isCellularAvailability = availability
            boosterClient?.onCellularNetworkChange(isCellularAvailability, dns, network)
            boosterBinder.onNetworkChange(isWifiAvailability, isCellularAvailability)
        }
        wifiObserveModule?.start()
        cellularObserveModule?.start()
    }

    private fun stopObserveNetwork() {
        wifiObserveModule?.stop()
        cellularObserveModule?.stop()
    }


    override fun onCreate() {
        super.onCreate()
        // 启动进程保活服务或添加定时器
        BoosterProcessHelper.onBoosterStart()
        // 更新游戏列表
        BoosterRepository.updateGameList(this)

        // 注册 Booster Binder
        boosterBinder = BoosterBinder(this, this)
        // 开启网络监听模块
        startObserveNetwork()
        // 创建加速客户端实例
        createBoosterClient()
        // 注册关屏广播监听事件
        registerScreenBroadcastReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system will not recreate the service after killing it; boosting only restarts
        // through a new bind and request.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return boosterBinder
    }

    override fun onDestroy() {
        RocketLog.addLog("BoosterService onDestroy")
        // This cancels coroutines in MainScope before the client and observers are torn down.
        cancel()
        stopObserveNetwork()
        boosterClient?.onDestroy()
        BoosterProcessHelper.onBoosterStop()
        // The receiver is always registered in onCreate, so unregistering it here matches that
        // registration.
        unregisterReceiver(screenBroadcastReceiver)
        super.onDestroy()
    }

    override fun onRevoke() {
        super.onRevoke()
        // Revoking VPN permission ends boosting with the VpnOnRevoke error type rather than a
        // normal stop.
        boosterClient?.stopWithError(BoosterCoreError(BoosterErrorType.VpnOnRevoke))
    }

    /**
     * 开启加速
     */
    fun booster(gameId: Long? = null, packageName: String? = null, isTapBox: Boolean = false) {
        // The networks are rechecked before each start, so the client sees current availability.
        wifiObserveModule?.recheck()
        cellularObserveModule?.recheck()
        // 新建一个加速请求实例
        val request = createRequest(gameId, packageName, isTapBox)
        request?.let {
            // 启动加速
            boosterClient?.startBooster(request)
        }
    }

    fun boosterTimeOut() {
        boosterClient?.stopWithError(BoosterCoreError(BoosterErrorType.Timeout, "Booster timeout!"))
    }

    fun getBoosterGameId(): Long {
        // Returns 0 when no request is active or the request has no game bean.
        return boosteringRequest?.gameBean?.gameId ?: 0
    }

    fun getBoosterGamePkg(): String {
        return boosteringRequest?.gameBean?.packageName ?: ""
    }

    fun getBoosterNode(): BoosterNodeBean? {
        return boosteringRequest?.boosterNode
    }

    fun getBoosterState(): BoosterState {
        // The state is reported as Idle until the client exists.
        return boosterClient?.getBoosterState() ?: BoosterState.Idle
    }

    fun getBoosterUserId(): Long {
        return boosteringRequest?.userId ?: 0
    }

    fun getLogLevel(): Int = boosterClient?.getLogLevel() ?: BoosterLogLevel.None.level

    fun getNodeList(): List<BoosterNodeBean>? = boosteringRequest?.nodeList

    fun getPingInfo(): PingInfo? = boosterClient?.getPingInfo()

    fun isTapBoxBooster(): Boolean {
        return boosteringRequest?.isTapBox ?: false
    }

    // 停止加速
    fun stopBooster() {
        boosterClient?.stopBooster()
    }

    fun setLogLevel(value: Int) {
        boosterClient?.setLogLevel(value)
    }

    // 重启
    fun restart() {
        val gid = BoosterRepository.getBoosterGameId()
        val pkg = BoosterRepository.getBoosterGamePkg()
        // Restart prefers the stored game id. The package path always starts with isTapBox false.
        // When the id is 0 and the package is empty, nothing happens.
        if (gid != 0L) {
            RocketLog.refreshRocketId(gid, pkg)
            booster(gid, null, BoosterRepository.getIsTapBoxBooster())
        } else if (pkg.isNotEmpty()) {
            RocketLog.refreshRocketId(gid, pkg)
            booster(null, pkg, false)
        }
    }

    // ACL 黑白名单模式
    fun setAclMode(mode: Int) {
        // Values outside the enum's ordinal range are ignored and the current mode is kept.
        mode.takeUnless { it < 0 || it >= AclMode.values().size }?.let {
            boosterClient?.aclMode = AclMode.values()[it]
        }
    }

    // 代理模式
    fun setProxyMode(mode: Int) {
        // Values outside the enum's ordinal range are ignored and the current mode is kept.
        mode.takeUnless { it < 0 || it >= ProxyMode.values().size }?.let {
            boosterClient?.proxyMode = ProxyMode.values()[it]
        }
    }

    // 是否开启ping检测
    fun setOpenPing(isOpen: Boolean) {
        // The flag is stored even when no client exists yet, so getters still reflect the caller's
        // choice.
        this.isOpenPing = isOpen
        boosterClient?.isOpenPing = isOpen
    }

    // booster 模式
    fun onBoosterModeChange(mode: Int) {
        boosterClient?.onBoosterModeChange(BoosterMode.form(mode))
    }
}
