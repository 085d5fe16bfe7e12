/*
 * Acts as the SDK's single entry point, forwarding almost every call to one lazily created
 * BoosterConnection or to BoosterRepository. init must run first: it stores the config and, in the
 * main process only, registers activity callbacks, binds the connection and creates the
 * notification channel. Boost requests pass through prepareBooster, which checks the config and
 * VPN consent before the connection is asked to start. Listeners are held as weak references in a
 * copy-on-write list, and they receive BoosterInitError whenever a call needs a config that is not
 * set. The activity callbacks count visible activities so node pinging runs only while the app is
 * in the foreground.
 */
package com.zenlelix.rocket.brirorex

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.net.VpnService
import android.os.Build
import android.os.Bundle

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData

import com.zenlelix.rocket.brirorex.bean.BoosterGame
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.config.BriroRexConfig
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.listener.BoosterListener
import com.zenlelix.rocket.brirorex.listener.GameCallBack
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.permission.VpnRequestActivity
import com.zenlelix.rocket.brirorex.ping.NodeListPing
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterConnection
import com.zenlelix.rocket.brirorex.service.BoosterState
import com.zenlelix.rocket.brirorex.utils.BoosterUtils

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

@Keep
object BriroRex{
    /**
     * Set only by init, and only on API 21 and above; while it is null the boost, stop and
     * node-name calls report BoosterInitError to listeners instead of acting.
     */
    var config : BriroRexConfig? = null
        private set
    /**
     * Created on first access and shared by every method below, so the activity callbacks and the
     * public API always talk to the same connection.
     */
    internal val connection by lazy { BoosterConnection() }
    /**
     * Passed as the game identity in the init errors that stopGameBooster and setNodeName raise.
     */
    private var currentGameId = 0L
    private var currentGamePkgName = ""
    /**
     * Weak references keep this registry from holding listeners alive, and copy-on-write lets
     * forEach run safely while listeners are added or removed.
     */
    private var gameBoosterListenerList = CopyOnWriteArrayList<WeakReference<BoosterListener>>()
    /**
     * Holds activities that have been started but not yet stopped, so an empty list means nothing
     * of the app is visible.
     */
    private var activityList = mutableListOf<Activity>()
    /**
     * The pending delayed job that turns pinging off; a new activity start cancels it.
     */
    private var setPingAliveJob :Job? = null


    /**
     * These callbacks are registered by init only in the main process, so pinging follows
     * foreground state there alone.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            // Only the change from zero to one visible activity matters. For example, if A stops
            // and B starts within 5 seconds, the pending job is cancelled and pinging stays on.
            if(activityList.isEmpty()){
                setPingAliveJob?.cancel()
                connection.setPingAlive(true)
            }
            activityList.add(activity)

        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            activityList.remove(activity)
            // When the last visible activity stops, pinging is switched off after a 5 second grace
            // period rather than at once, so a quick switch between activities does not toggle it.
            if(activityList.isEmpty()){
                // 所有页面不可见 5 秒后关闭节点测速
                setPingAliveJob = GlobalScope.launch(Dispatchers.Default) {
                    delay(5000)
                    // The job turns pinging off only if it was not cancelled by onActivityStarted
                    // while it was waiting.
                    if(isActive){
                        connection.setPingAlive(false)
                    }
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {

        }

    }

    /**
     * Notification channels exist only on API 26 and above; if there is no notificationListener or
     * it supplies no channel, nothing is created.
     */
    private fun createChannel(config: BriroRexConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = config.notificationListener?.initNotificationChannel() ?: return
            val manager =
                config.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }


    private fun clearEmptyGameBoosterListener(){
        gameBoosterListenerList.removeAll { it.get() == null }
    }

    /**
     * 初始化接口
     * @config 必要配置
     * 设置结果 TRUE 设置成功 FALSE 设置失败
     */
    fun init(config : BriroRexConfig) : Boolean{
        // Below API 21, init returns false and leaves config unset. Above it, config is stored in
        // every process, but callbacks, binding and the channel are set up only in the main
        // process.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            this.config = config
            if (BoosterUtils.isMainProcess(config.application)){
                config.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
                connection.connect(config.application)
                createChannel(config)
            }
            return true
        }
        return false
    }


    private fun prepareBooster(activity: Activity,gameId: Long, packageName: String,isTapBox: Boolean = false) : Boolean{
        // The double-channel flag is pushed to the connection before the config check, so it is
        // updated even when the request then fails.
        connection.setSupportDoubleChannel(BoosterUtils.isDeviceCanDoubleChannel(activity))
        val config = this.config
        if (config == null){
            gameBoosterListenerList.forEach { it.get()?.onBoostError(gameId, packageName, false, BoosterError.BoosterInitError) }
            return false
        }
        try {
            // A non-null result from VpnService.prepare means the user has not yet granted VPN
            // consent; the request activity is opened with the game details and false stops the
            // caller from starting. An exception here is swallowed and the boost goes ahead.
            if (VpnService.prepare(activity) != null) {
                VpnRequestActivity.openVpnRequest(activity, gameId, packageName,isTapBox)
                return false
            }
        } catch (ex: Exception) {
        }
        return true
    }

    /**
     * 网络UDP加速
     * @gameId 加速游戏游戏ID
     */
    fun boosterById(activity: Activity,gameId: Long) {
        // Identified by ID only, so the package name is passed as empty; boosterByPackage instead
        // passes ID 0.
        if (!prepareBooster(activity,gameId, "")) {
          return
        }
        connection.startGameById(gameId)
    }

    /**
     * 网络UDP加速
     * @packageName 安卓游戏安装包名
     */
    fun boosterByPackage(activity: Activity,packageName: String){
        if (!prepareBooster(activity,0, packageName)) {
            return
        }
        connection.startGameByPkg(packageName)
    }

    /**
     * 网络UDP加速
     * @gameId 加速游戏游戏ID
     */
    fun tapBoxBoosterById(activity: Activity,gameId: Long) {
        // The true flag lets the VPN request activity know that a TapBox boost was asked for.
        if (!prepareBooster(activity,gameId, "",true)) {
            return
        }
        connection.startTapBoxGameById(gameId)
    }



    /**
     * 停止网络UDP加速
     */
    fun stopGameBooster() {
        val config = this.config
        if (config == null){
            gameBoosterListenerList.forEach { it.get()?.onBoostError(currentGameId, currentGamePkgName, false, BoosterError.BoosterInitError) }
            return
        }
        connection.stopBooster()
    }

    /**
     * 添加网络UDP加速监听
     */
    fun addGameBoosterListener(listener: BoosterListener?) {
        // If the same listener is already registered (matched by equals after cleared entries are
        // pruned), it returns at once. A null listener matches nothing and is then skipped. A new
        // listener immediately gets onBoostStart if a boost is connected, and it always gets the
        // current network state.
        connection.checkBoosterProcess()
        clearEmptyGameBoosterListener()
        if(gameBoosterListenerList.filter { it.get() == listener }.isNotEmpty()) return
        listener?.run {
            gameBoosterListenerList.add(WeakReference(this))
            if (BriroRex.connection.isConnectedState){
                this.onBoostStart(
                    BriroRex.connection.gameId,
                    BriroRex.connection.gamePackageName
                )
            }
            this.onNetworkChange(BriroRex.connection.isWifiAvailability, BriroRex.connection.isCellularAvailability)
        }

    }

    /**
     * 删除网络UDP加速监听
     */
    fun removeGameBoosterListener(boosterListener: BoosterListener?) {
        // Matches by equals on the referent; passing null removes entries whose listener has been
        // collected.
        gameBoosterListenerList.removeAll { it.get() == boosterListener }
    }

    /**
     * 清除TapBooster缓存
     */
    fun clearCache(){
        connection.clearCache()
    }

    /**
     * TapBooster当前的状态
     */
    fun getBoosterState() : BoosterState{
        return connection.boosterState
    }

    /**
     * 获取当前加速的游戏ID
     */
    fun boosterGameId() : Long{
        return connection.boostingGameId
    }

    /**
     * 获取当前加速的游戏PKG
     */
    fun boosterGamePackage() : String{
        return connection.boostingPackageName
    }

    /**
     * 获取当前加速的用户UserID
     */
    fun boosterUserID() : Long{
        return connection.boosterUserId
    }

    /**
     * 获取当前TapBooster支持的游戏列表
     * @param packages 游戏包名列表
     */
    fun getSupportGames(packages : List<String>) : LiveData<List<BoosterGame>> {
        return BoosterRepository.getGamesByPackageNames(packages)
    }

    /**
     * 获取当前TapBooster支持的游戏
     * @param packageName 游戏包名
     * @result BoosterGame 支持的游戏
     */
    fun getGameByPackage(packageName : String) : BoosterGame? {
        return BoosterRepository.getBoosterGameByPackageName(packageName)
    }

    /**
     * 获取当前游戏的详细信息
     * @param id 游戏ID
     * @param callBack 游戏基本信息回调
     */
    fun getGameById(id: Long, callBack: GameCallBack) {
        // Collects on the main dispatcher so the callbacks run on the main thread. Flow errors go
        // to onError, and a null game becomes a NullPointerException. There is one callback per
        // emitted value.
        GlobalScope.launch(Dispatchers.Main) {
            BoosterRepository.getGameById(id).catch {
                callBack.onError(it)
            }.collect {
                it?.let { gameBean ->
                    callBack.onSuccess(gameBean)
                } ?: callBack.onError(NullPointerException("Game is null"))
            }
        }
    }

    /**
     * 获取当前游戏的详细信息
     * @param packageName 游戏包名
     * @return 游戏基本信息
     */
    fun getGameLiveDataByPackage(packageName : String) : LiveData<BoosterGame?> {
        return BoosterRepository.getGameLiveDataByPackage(packageName)
    }

    /**
     * 获取当前加速的节点列表
     * @result List<BoosterNodeBean>? 加速节点列表
     */
    fun getNodeList() : List<BoosterNodeBean>?{
        return connection.nodeList
    }

    /**
     * 获取当前加速的节点
     */
    fun getBoosterNode() : BoosterNodeBean? = connection.boosterNode

    /**
     * 获取当前加速节点的名称
     * @result String 加速节点的名称
     */
    fun getNodeName() : String{
        return connection.nodeId
    }

    /**
     * 异步并更新当前节点列表
     * @param callBack 成功获取的回调
     */
    fun updateNodeListPing(callBack:(List<BoosterNodeBean>) -> Unit){
        // A null node list is reported as an empty list, and an empty list is returned without
        // pinging; only a non-empty list is pinged, with results delivered through callBack.
        val list = connection.nodeList
        if (list == null){
            callBack(listOf())
            return
        }
        if (list.isEmpty()){
            callBack(list)
            return
        }
        NodeListPing(list).ping {
            callBack(it)
        }
    }

    /**
     * 更新游戏列表
     */
    fun updateGameList() { connection.updateGameList() }



    /**
     * 获取当前加速的日志等级
     * @Return 日志等级
     */
    fun getBoosterLogLevel() : BoosterLogLevel {
        return connection.boosterLogLevel
    }

    /**
     * 设置当前加速的日志等级
     * @level 日志等级
     */
    fun setBoosterLogLevel(level: BoosterLogLevel){
        // The config's log level is updated only on API 21 and above, but the connection always
        // receives the new level.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            config?.logLevel = level
        }
        connection.setBoosterLogLevel(level)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getOnlineLog(callBack :(String?) -> Unit) { RocketLog.getOnlineLog(callBack) }

    fun isAiBooster(gameId: Long) : Boolean{ return connection.isAiBooster(gameId) }

    fun isBooster() : Boolean{
        return connection.isBoosting
    }

    fun isTapBoxBooster() : Boolean{
        return connection.isTapBoxBooster
    }

    fun sdkVersion() : String{
        return "5.1.5-release"
    }

    fun setApiLanguage(language: String){
        connection.setApiLanguage(language)
    }

    fun setAiBooster(isOpen: Boolean){
        connection.setAiBooster(isOpen)
    }

    fun setBoosterMode(mode: BoosterMode){
        connection.setBoosterMode(mode)
    }

    fun setACLMode(mode: AclMode) {
        connection.setACLMode(mode)
    }

    /* KILL 接口 断开 BriroRex 连接
    * */
    fun killBooster(){
        // Does nothing if init never stored a config, because the application is needed to
        // disconnect.
        config?.application?.let { connection.disconnect(it) }
    }

    /* 设置当前是否开始节点测速
   * */
    fun setPingAlive(ping : Boolean){
        connection.setPingAlive(ping)
    }

    fun setNodeName(nodeName: String){
        val config = this.config
        if (config == null){
            gameBoosterListenerList.forEach { it.get()?.onBoostError(currentGameId, currentGamePkgName, false, BoosterError.BoosterInitError) }
            return
        }
        connection.setNodeId(nodeName)
    }


    /* 设置代理模式
    * */
    fun setProxyMode(mode: ProxyMode) {
        connection.setProxyMode(mode)
    }

    fun setAutoStopAfterScreenOff(timeOutInMinutes: Long) {
        // The timeout is kept in the config when one exists and is always forwarded to the
        // connection.
        config?.setAutoStopAfterScreenOff(timeOutInMinutes)
        connection.setAutoStopAfterScreenOff(timeOutInMinutes)
    }

    fun setLocal(language: String, country: String, variant: String) {
        connection.setLocal(language,country,variant)
    }

    /**
     * Exposes the same list instance, not a copy, so other SDK classes can deliver events to the
     * registered listeners.
     */
    internal val boosterListener: CopyOnWriteArrayList<WeakReference<BoosterListener>>
        get() = gameBoosterListenerList

    fun getBoosterMode(): BoosterMode {
        return connection.boosterMode
    }

    /**
     * Runs the same device check that prepareBooster passes to the connection before each boost.
     */
    fun isSupportDoubleChannel(activity: Activity) : Boolean{
        return BoosterUtils.isDeviceCanDoubleChannel(activity)
    }

    internal const val TAG = "BriroRex"
}
