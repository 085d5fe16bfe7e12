/*
 * Exposes the booster service to other processes through Binder. Incoming AIDL calls are mostly
 * forwarded to BoosterService or BoosterRepository, and state changes flow back out to the
 * registered IBoosterCallback listeners. Node and mode changes run in coroutines on the parent
 * scope, so those calls return before their work finishes. Outgoing notifications all go through
 * invokeCallBacks, which uses a Mutex so that only one broadcast runs at a time. Starting a boost
 * enables ping, posts a Preparing state, refreshes the log id and then calls service.booster.
 */
package com.zenlelix.rocket.brirorex.service

import android.app.Application
import android.os.Build
import android.os.DeadObjectException
import android.os.Parcel
import android.os.RemoteCallbackList
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.process.BoosterProcessHelper
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.blankj.utilcode.util.GsonUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BoosterBinder(
    private val service: BoosterService,
    parent: CoroutineScope
) : IBoosterService.Stub(),
    CoroutineScope by parent {

    /**
     * Holds the remote listeners. Each beginBroadcast must be paired with finishBroadcast, and
     * broadcasts may not overlap.
     */
    private val callbacks = RemoteCallbackList<IBoosterCallback>()

    /**
     * A coroutine lock that serializes broadcasts launched from different calls. Without it, two
     * launches could call beginBroadcast at the same time.
     */
    private val mutex = Mutex()

    /**
     * Read from the service on every access, so each time update carries the current ping result,
     * which may be null.
     */
    private val pingInfo: PingInfo?
        get() = service.getPingInfo()

    /**
     * Other transaction codes fall through to the generated Stub dispatch. Returning true reports
     * the revoke request as handled.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // IBinder.LAST_CALL_TRANSACTION is used to deliver a revoke request
        if (code == 0xffffff) {
            service.onRevoke()
            return true
        }

        return super.onTransact(code, data, reply, flags)
    }

    /**
     * Does nothing when the UI process is not alive. Otherwise the work runs later in a coroutine,
     * so callers never wait on remote listeners.
     */
    private fun invokeCallBacks(work: (IBoosterCallback) -> Unit) {
        if (!BoosterProcessHelper.isUIAlive()) return
        launch {
            // Suspends rather than blocking the thread until the previous broadcast has released
            // the lock.
            mutex.lock()
            try {
                try {
                    val broadcastItemCount = callbacks.beginBroadcast()
                    repeat(broadcastItemCount) {
                        // Exceptions are caught per listener, so one dead or failing client does
                        // not stop delivery to the rest.
                        try {
                            work.invoke(callbacks.getBroadcastItem(it))
                        } catch (e: DeadObjectException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    callbacks.finishBroadcast()
                } catch (e: Exception) {
                    e.printStackTrace()
                    RocketLog.addLog("invokeCallBacks error ${e.message}")
                }
            } finally {
                mutex.unlock()
            }
        }
    }

    override fun getGameId() = service.getBoosterGameId()

    /**
     * Returns an empty string when no node is selected.
     */
    override fun getNodeId() = service.getBoosterNode()?.name ?: ""

    /**
     * A null list is serialized as an empty JSON array rather than null.
     */
    override fun getNodeList() = GsonUtils.toJson(service.getNodeList() ?: emptyList<BoosterNodeBean>())

    override fun getPackageName() = service.getBoosterGamePkg()

    /**
     * Does nothing when there is no current node, when the game id is 0, or when the requested
     * node is already in use. For example, with current node "A", request "B" and game 42, it
     * stores 42→"B" and restarts boosting game 42 on the matching path.
     */
    override fun setNodeId(nodeId: String) {
        launch {
            val node = service.getBoosterNode()
            node ?: return@launch
            val gameId = service.getBoosterGameId()
            if (gameId == 0L || node.name == nodeId) return@launch
            RocketLog.addLog("User set node $nodeId.")
            BoosterRepository.setGameNode(gameId = gameId, nodeName = nodeId)
            if (isTapBoxBooster()) {
                startTapBoxGameById(gameId)
            } else {
                startGameById(gameId)
            }
        }
    }

    override fun getBoosterUserId() = service.getBoosterUserId()

    /**
     * Sends the enum ordinal, so reordering BoosterState changes the number that clients receive.
     */
    override fun getBoosterState() = service.getBoosterState().ordinal

    override fun getLogLevel() = service.getLogLevel()

    /**
     * Applies the level to the service and to the global config. BoosterLogLevel.from converts the
     * raw int.
     */
    override fun setLogLevel(level: Int) {
        service.setLogLevel(level)
        BriroRex.config?.logLevel = BoosterLogLevel.from(level)
    }

    override fun getBoosterMode(): Int = BoosterRepository.getBoosterMode()

    /**
     * Writes the mode and notifies the service only when the mode actually changes, so repeating
     * the same value has no effect.
     */
    override fun setBoosterMode(mode: Int) {
        launch {
            val typeMode = BoosterRepository.getBoosterMode()
            if (typeMode != mode) {
                BoosterRepository.setBoosterMode(mode)
                RocketLog.addLog("BoosterBinder BoosterMode change ${BoosterMode.form(mode)}.")
                service.onBoosterModeChange(mode)
            }
        }
    }

    override fun isTapBoxBooster() = service.isTapBoxBooster()

    override fun isCellularAvailability() = service.isCellularAvailability

    override fun isWifiAvailability() = service.isWifiAvailability

    override fun restart() {
        RocketLog.addLog("Crash Auto restart rocket!")
        service.restart()
    }

    override fun stopBooster() {
        RocketLog.addLog("User stop rocket!")
        service.stopBooster()
    }

    override fun boosterTimeOut() {
        RocketLog.addLog("Booster timeout!")
        service.boosterTimeOut()
    }

    override fun setACLMode(mode: Int) {
        service.setAclMode(mode)
    }

    override fun setProxyMode(mode: Int) {
        service.setProxyMode(mode)
    }

    override fun setPingAlive(enable: Boolean) {
        service.setOpenPing(enable)
    }

    /**
     * True clears the stored node for the current game, which makes isAiBooster report true, and
     * restarts the boost. False pins the node currently in use, and nothing is stored when there
     * is none.
     */
    override fun setAiBooster(aiBooster: Boolean) {
        val gameId = service.getBoosterGameId()
        if (aiBooster) {
            BoosterRepository.deleteGameNode(gameId = gameId)
            if (isTapBoxBooster()) {
                startTapBoxGameById(gameId)
            } else {
                startGameById(gameId)
            }
        } else {
            service.getBoosterNode()?.apply {
                BoosterRepository.setGameNode(gameId = gameId, nodeName = name)
            }
        }
    }

    /**
     * A game counts as AI-boosted exactly when no node is stored for it.
     */
    override fun isAiBooster(gameId: Long): Boolean {
        return BoosterRepository.getGameNode(gameId) == null
    }

    /**
     * Announces Preparing to listeners before the service starts, so clients see the state change
     * right away.
     */
    override fun startGameById(gameId: Long) {
        setPingAlive(true)
        onBoosterStateChange(BoosterStateInfoBean(gameId, "", BoosterState.Preparing))
        RocketLog.refreshRocketId(gameId = gameId)
        service.booster(gameId = gameId)
    }

    override fun startTapBoxGameById(gameId: Long) {
        setPingAlive(true)
        onBoosterStateChange(BoosterStateInfoBean(gameId, "", BoosterState.Preparing))
        RocketLog.refreshRocketId(gameId = gameId)
        service.booster(gameId = gameId, isTapBox = true)
    }

    /**
     * Boosts by package with game id 0. A null package is ignored.
     */
    override fun startGameByPkg(packageName: String?) {
        if (packageName != null) {
            setPingAlive(true)
            onBoosterStateChange(BoosterStateInfoBean(0, packageName, BoosterState.Preparing))
            RocketLog.refreshRocketId(0L, packageName)
            service.booster(packageName = packageName)
        }
    }

    override fun updateGameList() {
        BoosterRepository.updateGameList(ignorePk = true)
    }

    override fun registerCallback(callback: IBoosterCallback) {
        callbacks.register(callback)
    }

    override fun unregisterCallback(callback: IBoosterCallback) {
        callbacks.unregister(callback)
    }

    override fun setAutoStopAfterScreenOff(time: Long) {
        BriroRex.config?.setAutoStopAfterScreenOff(time)
    }

    override fun setApiLanguage(language: String?) {
        language ?: return
        BriroRex.config?.setApiLanguage(language)
    }

    override fun clearCache() {
        BoosterRepository.clearCacheData()
    }

    override fun isSupportDoubleChannel(): Boolean {
        return BoosterRepository.isSupportDoubleChannel()
    }

    override fun setSupportDoubleChannel(isSupport: Boolean) {
        BoosterRepository.setSupportDoubleChannel(isSupport)
    }

    /**
     * All three parts are required, and any null returns without changing the locale.
     */
    override fun setLocal(language: String?, country: String?, variant: String?) {
        language ?: return
        country ?: return
        variant ?: return

        BriroRex.config?.apply {
            val locale = Locale(language, country, variant)
            val res = application?.resources
            val conf = res?.configuration
            conf?.setLocale(locale)
            // Returns before updateConfiguration when there is no application. The locale set on
            // conf just above is then not pushed back into the resources.
            val context: Application = application ?: return@apply
            @Suppress("DEPRECATION")
            res?.updateConfiguration(conf, context.resources.displayMetrics)
        }
    }

    /**
     * Listeners receive the state as a JSON string, not as a parcelable.
     */
    fun onBoosterStateChange(boosterStateInfoBean: BoosterStateInfoBean) {
        invokeCallBacks {
            it.onBoosterStateChanged(GsonUtils.toJson(boosterStateInfoBean))
        }
    }

    fun onBoosterTips(tips: BoosterTips) {
        invokeCallBacks {
            it.onBoosterTips(tips.type)
        }
    }

    /**
     * The JSON payload also includes the current ping info, which may be null.
     */
    fun onBoosterTimeUpdate(gameId: Long, packageName: String, time: Long) {
        invokeCallBacks {
            it.onBoosterTimeUpdate(
                GsonUtils.toJson(
                    BoosterTimeUpdateBean(
                        gameId,
                        packageName,
                        time,
                        pingInfo
                    )
                )
            )
        }
    }

    fun onNetworkChange(isWifiAvailable: Boolean, isCellarAvailable: Boolean) {
        invokeCallBacks {
            it.onNetworkChanged(isWifiAvailable, isCellarAvailable)
        }
    }

    fun onBoosterRetryMoreTimes() {
        invokeCallBacks {
            it.onBoosterRetryMoreTimes()
        }
    }

    /**
     * Every registered listener receives the same UserTokenCallback.
     */
    fun onTokenProvider(isForceUpdate: Boolean, callback: UserTokenCallback) {
        invokeCallBacks {
            it.userTokenProvider(isForceUpdate, callback)
        }
    }

    companion object {
        const val TAG = "BoosterBinder"
    }

}
