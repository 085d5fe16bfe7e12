/*
 * Keeps the client side of the binding to BoosterService and passes commands and queries across it
 * through the IBoosterService proxy, turning each remote failure into a fixed default instead of
 * an exception. connect starts a bind. onServiceConnected stores the binder and proxy, links a
 * death watch, registers the callback and restores any boost the remote already reports.
 * binderDied and onServiceDisconnected clear the binder and proxy and set up a rebind, with isDied
 * carried across so the next onServiceConnected asks the remote to restart. Each start command
 * also arms a one-shot timer that reports a timeout if no connected state is reached in time.
 */
package com.zenlelix.rocket.brirorex.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketClientLog
import com.zenlelix.rocket.brirorex.process.BoosterProcessHelper
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BoosterConnection : ServiceConnection, IBinder.DeathRecipient {
    // 是否处于连接状态
    private var connectionActive: Boolean = false

    // 用于服务调用
    private var binder: IBinder? = null

    // 服务
    private var service: IBoosterService? = null

    // 供服务调用的Callback
    private val serviceCallback = BoosterConnectionServiceCallback(this)

    // 是否进程被杀
    internal var isDied = false

    // 是否Booster初始化
    private var isBoosterProcessInited = false

    /**
     * 返回是否正在加速
     */
    var isBoosting = false
        /**
         * The internal setter lets the module update it. In this class only onServiceConnected
         * writes it, setting true when the remote is already connected or reconnecting at bind
         * time.
         */
        internal set

    // 加速 Id
    var boostingGameId = 0L
        /**
         * Copied from the remote gameId in onServiceConnected, and reused by boosterTimeOut as the
         * id reported with a timeout error.
         */
        internal set

    // 加速 pkg
    var boostingPackageName = ""
        /**
         * Filled from the remote package name alongside boostingGameId, and sent with timeout
         * errors by boosterTimeOut.
         */
        internal set

    // 是否二段加速
    var isTapBoxBooster = false
        /**
         * startTapBoxGameById sets this to true. The plain start calls and a failed tap-box start
         * reset it, and onServiceConnected refreshes it from the remote. The private setter keeps
         * these as its only writers.
         */
        private set

    // 返回加速状态
    val boosterState: BoosterState
        get() {
            // Maps the remote ordinal back to the enum. A missing proxy gives Idle's ordinal, and
            // a value at or past the number of constants gives Idle. A negative value makes the
            // array index throw, which the catch also turns into Idle. A remote value of 1 yields
            // BoosterState.values()[1].
            return try {
                val state = service?.boosterState ?: BoosterState.Idle.ordinal
                if (state >= BoosterState.values().size) {
                    BoosterState.Idle
                } else {
                    BoosterState.values()[state]
                }
            } catch (e: Exception) {
                BoosterState.Idle
            }
        }

    // 返回加速模式（单/双）
    val boosterMode: BoosterMode
        get() =
            try {
                // BoosterMode.form converts the remote ordinal. A missing proxy feeds in
                // SingleChannel's ordinal, and a remote or conversion failure also falls back to
                // SingleChannel.
                BoosterMode.form(service?.boosterMode ?: BoosterMode.SingleChannel.ordinal)
            } catch (e: Exception) {
                e.printStackTrace()
                BoosterMode.SingleChannel
            }

    // 返回是否支持双通道（提速包）
    val isSupportDoubleChannel: Boolean
        get() {
            return try {
                // False both when there is no proxy and when the remote call throws.
                service?.isSupportDoubleChannel ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

    // 返回 Wi-Fi 网络可用性
    val isWifiAvailability: Boolean
        get() {
            // When isBoosterAlive reports false, the remote is skipped and the local Wi-Fi check
            // answers directly. The same local check also covers a null proxy and a failed call.
            return if (!BoosterProcessHelper.isBoosterAlive()) {
                NetworkUtils.isWifiConnected()
            } else {
                try {
                    service?.isWifiAvailability ?: NetworkUtils.isWifiConnected()
                } catch (e: Exception) {
                    e.printStackTrace()
                    NetworkUtils.isWifiConnected()
                }
            }
        }

    // 返回 Cellular 网络可用性
    val isCellularAvailability: Boolean
        get() {
            // Same three-way fallback as isWifiAvailability, but using the local mobile-data
            // setting, which tells whether mobile data is switched on rather than whether it is
            // connected.
            return if (!BoosterProcessHelper.isBoosterAlive()) {
                NetworkUtils.getMobileDataEnabled()
            }else {
                try {
                    service?.isCellularAvailability ?: NetworkUtils.getMobileDataEnabled()
                } catch (e: Exception) {
                    e.printStackTrace()
                    NetworkUtils.getMobileDataEnabled()
                }
            }
        }

    // Booster节点
    val boosterNode: BoosterNodeBean?
        get() = nodeList?.firstOrNull {
            // Picks the first node flagged isBooster from nodeList, so it follows the order given
            // by that list's comparator. It is null when the list is null or no node is flagged.
            it.isBooster
        }

    // 节点列表
    val nodeList: List<BoosterNodeBean>?
        get() {
            if (!BoosterProcessHelper.isBoosterAlive()) return null
            return try {
                // The remote returns the node list as a JSON string. A TypeToken is needed here
                // because a generic List type cannot be passed as a plain class. After parsing,
                // the list is sorted with BoosterNodeDelayComparator, and any parse or remote
                // failure gives null.
                GsonUtils.fromJson<List<BoosterNodeBean>>(
                    service?.nodeList, object : TypeToken<List<BoosterNodeBean>>() {}.type)
                    ?.sortedWith(BoosterNodeDelayComparator())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    // 当前节点 Id
    val nodeId: String
        get() {
            // An empty string is the fallback for a dead process, a null proxy and a failed call
            // alike, so callers cannot tell these apart from an empty node id.
            if (!BoosterProcessHelper.isBoosterAlive()) return ""
            return try {
                service?.nodeId ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    // 当前游戏 Id
    val gameId: Long
        get() {
            // 0L is returned when the process is not alive, when the proxy is missing and when the
            // call throws.
            if (!BoosterProcessHelper.isBoosterAlive()) return 0L
            return try {
                service?.gameId ?: 0L
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        }

    // 当前游戏加速 PackageName
    val gamePackageName: String
        get() {
            if (!BoosterProcessHelper.isBoosterAlive()) return ""
            return try {
                service?.packageName ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    // 当前加速用户 ID
    val boosterUserId: Long
        get() {
            // Same fallback rule as gameId: 0L for a dead process, a null proxy or a failed call.
            if (!BoosterProcessHelper.isBoosterAlive()) return 0L
            return try {
                service?.boosterUserId ?: 0L
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        }

    // 当前加速日志等级
    val boosterLogLevel: BoosterLogLevel
        get() {
            // BoosterLogLevel.from(null) supplies the level used whenever the remote value cannot
            // be read. Otherwise the remote value goes through the same from call.
            if (!BoosterProcessHelper.isBoosterAlive()) return BoosterLogLevel.from(null)
            return try {
                BoosterLogLevel.from(service?.logLevel)
            } catch (e: Exception) {
                e.printStackTrace()
                BoosterLogLevel.from(null)
            }
        }

    // 是否链接状态
    val isConnectedState: Boolean
        get() = boosterState == BoosterState.Connected || boosterState == BoosterState.Reconnecting

    // 是否活跃状态
    val isConnectionActive: Boolean
        get() {
            // Trusts the local flag only after a remote read succeeds. The gameId value is
            // discarded: the read exists so that a remote that has gone away throws, which makes
            // the result false. With the flag set and no proxy yet, the elvis gives 0L and the
            // result is still true.
            return if (connectionActive) {
                try {
                    (service?.gameId ?: 0L)
                    true
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }

    // isAi Booster
    fun isAiBooster(gameId: Long): Boolean {
        // Defaults to true, not false, when the process is not alive, the proxy is missing or the
        // call fails.
        if (!BoosterProcessHelper.isBoosterAlive()) return true
        return try {
            service?.isAiBooster(gameId) ?: true
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    // 从 context 绑定 Service
    fun connect(context: Context, force: Boolean = false) {
        // Without force, a repeat call is ignored while a bind is requested or held.
        // checkBoosterProcess and the reconnect in onServiceDisconnected pass force to bind again
        // regardless.
        if (connectionActive && !force) return
        try {
            // The flag is raised before binding, so it means a bind was requested rather than that
            // onServiceConnected has run. It is lowered again only if bindService throws.
            connectionActive = true
            context.bindService(
                Intent(context, BoosterService::class.java),
                this,
                Context.BIND_AUTO_CREATE
            )
        } catch (e: Exception) {
            connectionActive = false
        }
    }

    // 从 context 解绑定 Service
    fun disconnect(context: Context) {
        try {
            if (connectionActive) {
                // unbindService throws IllegalArgumentException for a connection the system does
                // not hold. That exception is swallowed so the local reset below still runs.
                context.unbindService(this)
            }
        } catch (ignored: IllegalArgumentException) {
        }
        connectionActive = false
        // Removes the death watch added in onServiceConnected, so binderDied does not fire for a
        // link this side closed itself. Binder and proxy are then dropped, so later calls fall
        // back to their defaults.
        binder?.unlinkToDeath(this, 0)
        binder = null
        service = null
    }

    // 连接不活跃时重新绑定 Service
    fun checkBoosterProcess() {
        // Rebinds with force through the shared BriroRex.connection whenever the remote probe in
        // isConnectionActive fails. Nothing happens if no application is configured.
        if (!isConnectionActive) {
            BriroRex.config?.application?.let {
                BriroRex.connection.connect(it, true)
            }
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        try {
            this.binder = binder
            BoosterProcessHelper.onUIStart()
            // asInterface wraps the raw binder in the IBoosterService proxy that every other
            // member calls through.
            service = IBoosterService.Stub.asInterface(binder)
            // Links the death watch so binderDied runs if the remote process dies; disconnect
            // undoes it with unlinkToDeath.
            binder?.linkToDeath(this, 0)
            if (BoosterProcessHelper.isBoosterAlive()) {
                // Registration is skipped when isBoosterAlive is false, and then no callback is
                // registered by this bind.
                service?.registerCallback(serviceCallback)
            }
            // From here on, the start methods call the remote instead of reporting a
            // not-initialised error. The flag is private and nothing in this class sets it back to
            // false. If an earlier step in this block throws, the flag is not set on this bind.
            isBoosterProcessInited = true
            // If the remote is already connected or reconnecting, the boosting fields are refilled
            // from it and each listener gets onBoostStart. That game id is then passed to
            // onConnected, or null when the state is anything else.
            val connectedGameId = if (isConnectedState) {
                val gameId = this.gameId
                val packageName = gamePackageName
                boostingGameId = gameId
                boostingPackageName = packageName
                isTapBoxBooster = service?.isTapBoxBooster ?: false
                isBoosting = true
                BriroRex.boosterListener?.forEach {
                    it.get()?.onBoostStart(gameId, packageName)
                }
                gameId
            } else {
                null
            }
            BriroRex.config?.processListener?.onConnected(connectedGameId)
            // isDied comes from binderDied. It is cleared here, and the remote is told to restart
            // after a one-second delay on the main thread, with the outcome written to the client
            // log.
            if (isDied) {
                isDied = false
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    try {
                        service?.restart()
                        RocketClientLog.addLog("${TimeUtils.getNowString()} perform booster restart")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        RocketClientLog.addLog("${TimeUtils.getNowString()} booster restart failed ${e.message}")
                    }
                }
            } else {
                // The success line is logged only on a bind that does not follow a process death.
                Log.i("BriroRex", "Init success; version: ${BriroRex.sdkVersion()}; buildTime: 202106021509")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        try {
            // Local state is cleared and processListener is told before the callback is
            // unregistered. Unregistering is tried only while isBoosterAlive is true.
            binder = null
            RocketClientLog.addLog("onServiceDisconnected")
            BriroRex.config?.processListener?.onDisConnected()
            connectionActive = false
            if (BoosterProcessHelper.isBoosterAlive()) {
                service?.unregisterCallback(serviceCallback)
            }
            service = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The rebind sits outside the try, so it runs even when the cleanup above throws. It
        // happens only after a death flagged by binderDied.
        if (isDied) BriroRex.config?.application?.let {
            connect(it, true)
        }
    }

    override fun binderDied() {
        try {
            // Marks the death so onServiceDisconnected rebinds and the next onServiceConnected
            // asks for a restart. reconnectAfterBinderDied is then started on the IO dispatcher
            // before the old proxy is tidied up.
            isDied = true
            binder = null
            RocketClientLog.addLog("${TimeUtils.getNowString()} process died")
            connectionActive = false
            GlobalScope.launch(Dispatchers.IO) {
                reconnectAfterBinderDied(this)
            }
            service?.unregisterCallback(serviceCallback)
            service = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置日志等级
    fun setBoosterLogLevel(level: BoosterLogLevel) {
        // Like most setters here, this does nothing when isBoosterAlive reports false and swallows
        // remote failures, so the caller gets no sign that the level was not applied.
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.logLevel = level.level
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 根据 gameId 来进行加速
    fun startGameById(gameId: Long) {
        // isBoosterProcessInited stays false until the first onServiceConnected. Before that, the
        // request never reaches the remote, and the not-initialised handler runs on the main
        // thread instead.
        if (isBoosterProcessInited) {
            try {
                // Clearing the tap-box flag first marks this as a plain boost. If the remote call
                // throws, startTimer is skipped and the id goes to boosterProcessDiedById on the
                // main thread.
                isTapBoxBooster = false
                service?.startGameById(gameId)
                startTimer()
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    boosterProcessDiedById(gameId)
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                boosterProcessNotInitById(gameId)
            }
        }
    }

    // 开始二段加速
    fun startTapBoxGameById(gameId: Long) {
        if (isBoosterProcessInited) {
            try {
                // The flag is raised before the call and lowered again on failure, so it stays
                // true only when the remote call returned without throwing.
                isTapBoxBooster = true
                service?.startTapBoxGameById(gameId)
                startTimer()
            } catch (e: Exception) {
                e.printStackTrace()
                isTapBoxBooster = false
                GlobalScope.launch(Dispatchers.Main) {
                    tapBoxBoosterProcessDied(gameId)
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                tapBoxBoosterProcessNotInit(gameId)
            }
        }
    }

    // 根据 packageName 来进行加速
    fun startGameByPkg(packageName: String) {
        // Same flow as startGameById, but keyed by package name and using the by-package error
        // handlers.
        if (isBoosterProcessInited) {
            try {
                isTapBoxBooster = false
                service?.startGameByPkg(packageName)
                startTimer()
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    boosterProcessDiedByPkg(packageName)
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                boosterProcessNotInitByPkg(packageName)
            }
        }
    }

    // 停止 Booster
    fun stopBooster() {
        try {
            // Unlike most commands, stopping has no isBoosterAlive check: it goes to whatever
            // proxy is held and only prints failures.
            service?.stopBooster()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 ProxyMode
    fun setProxyMode(mode: ProxyMode) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            // The enum ordinal is what crosses the binder, so reordering ProxyMode constants would
            // change the value the remote receives.
            service?.setProxyMode(mode.ordinal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 ACLMode
    fun setACLMode(mode: AclMode) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            // As with setProxyMode, the remote receives the AclMode ordinal, so constant order
            // matters.
            service?.setACLMode(mode.ordinal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 加速模式（单/双）
    fun setBoosterMode(mode: BoosterMode) {
        try {
            // There is no isBoosterAlive check here. The mode is sent as its ordinal, which
            // boosterMode reads back through BoosterMode.form.
            service?.boosterMode = mode.ordinal
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置语言
    fun setLocal(language: String, country: String, variant: String) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.setLocal(language, country, variant)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 ApiLanguage
    fun setApiLanguage(language: String) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.setApiLanguage(language)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置自定义NodeId
    fun setNodeId(nodeId: String) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.setNodeId(nodeId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置支持双通道加速
    fun setSupportDoubleChannel(set: Boolean) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.isSupportDoubleChannel = set
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 AI 加速
    fun setAiBooster(aiBooster: Boolean) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.setAiBooster(aiBooster)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置 PingAlive
    fun setPingAlive(pingAlive: Boolean) {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.setPingAlive(pingAlive)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 清除日志以及缓存
    fun clearCache() {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.clearCache()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 更新游戏列表
    fun updateGameList() {
        if (!BoosterProcessHelper.isBoosterAlive()) return
        try {
            service?.updateGameList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置熄屏后自动结束时间
    fun setAutoStopAfterScreenOff(time: Long) {
        try {
            // Sent without an isBoosterAlive check. With no proxy this does nothing, and a failure
            // is only printed.
            service?.setAutoStopAfterScreenOff(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dealWithBoosterError(gameId: Long, packageName: String?, error: BoosterCoreError?) {
        // The log text prefers error.data, then the code as text, then error.log. For an error
        // with null data and code 5, it is "5". A null error reports a non-interrupt
        // BoosterException with a null log.
        val log = error?.data ?: error?.code?.toString() ?: error?.log
        // Listener entries whose get() returns null are skipped.
        BriroRex.boosterListener?.forEach {
            it.get()?.onBoostError(
                gameId,
                packageName ?: "",
                error?.isInterrupt ?: false,
                error?.toBoosterError() ?: BoosterError.BoosterException,
                log
            )
        }
    }

    /**
     * Holds the single pending timeout timer; startTimer cancels the old one before arming a new
     * one.
     */
    internal var maxTimer: Timer? = null

    fun startTimer() {
        maxTimer?.cancel()
        // A missing config or a wait of zero or less arms nothing. With maxBoosterWaitTime of
        // 30000, the task runs once, 30000 ms later, on the Timer's own thread.
        val maxWaitTime = BriroRex.config?.maxBoosterWaitTime ?: 0L
        if (maxWaitTime > 0) {
            val timer = Timer()
            maxTimer = timer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The state is checked once. If it is connected or reconnecting by then,
                    // nothing is reported.
                    if (!isConnectedState) boosterTimeOut()
                }
            }, maxWaitTime)
        }
    }

    private fun boosterTimeOut() {
        // With the process not alive, the timeout goes to listeners directly on the main thread,
        // using the ids stored in boostingGameId and boostingPackageName.
        if (!BoosterProcessHelper.isBoosterAlive()) {
            GlobalScope.launch(Dispatchers.Main) {
                BriroRex.boosterListener?.forEach {
                    it.get()?.onBoostError(
                        boostingGameId,
                        boostingPackageName,
                        false,
                        BoosterError.BoosterTimeOut
                    )
                }
            }
            return
        }
        try {
            // Otherwise the remote handles the timeout, and the same local BoosterTimeOut report
            // is sent only if that call throws.
            service?.boosterTimeOut()
        } catch (e: Exception) {
            GlobalScope.launch(Dispatchers.Main) {
                BriroRex.boosterListener?.forEach {
                    it.get()?.onBoostError(
                        boostingGameId,
                        boostingPackageName,
                        false,
                        BoosterError.BoosterTimeOut
                    )
                }
            }
        }
    }
}
