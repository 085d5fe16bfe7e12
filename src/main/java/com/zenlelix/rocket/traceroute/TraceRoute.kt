/*
 * Runs traceroute probes through a native library, queuing one run per requested channel and
 * optionally repeating runs on a timer. traceRoute(hostname, ...) fills checkTask with NetworkType
 * entries, and checkRunTask pops the head onto a background thread. There, the args-based
 * traceRoute calls the native execute and posts result handling back to the main-looper handler,
 * which starts the next queued entry or schedules an automatic rerun. The Wi-Fi and cellular
 * Network objects come from the observer listeners set up in init, and the protectSocket methods
 * bind a given descriptor to one of them. Output text accumulates in a lock-guarded StringBuilder
 * and is pushed to the listener on the main thread.
 */
package com.zenlelix.rocket.traceroute

import android.app.Activity
import android.content.Context
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.zenlelix.rocket.traceroute.callback.TraceRouteListener
import com.zenlelix.rocket.traceroute.callback.TraceRouteListenerAdapter
import com.zenlelix.rocket.traceroute.model.NetworkType
import com.zenlelix.rocket.traceroute.model.ProbeSettings
import com.zenlelix.rocket.traceroute.model.TraceConfig
import com.zenlelix.rocket.traceroute.model.makeArgs
import com.zenlelix.rocket.traceroute.observe.CellularNetworkCallback
import com.zenlelix.rocket.traceroute.observe.NetworkUtils
import com.zenlelix.rocket.traceroute.observe.WifiNetworkCallback
import java.io.FileDescriptor

object TraceRoute {

    const val TAG = "TraceRoute-JAVA"
    init {
        System.loadLibrary("traceroute")
    }

    /**
     * Set when a probe thread is launched and cleared only in the posted completion handlers;
     * while true, traceRoute(hostname) defers new requests.
     */
    var jniIsAlive = false

    private var wifiNetWork: Network? = null
    private var cellularNetwork: Network? = null
    /**
     * Replaced through traceRouteConfig; its isDebug flag gates all logging and the channel header
     * in results, and makeArgs supplies the native argument list.
     */
    private var traceConfig: TraceConfig = TraceConfig()
    private var callback: TraceRouteListener? = null
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var checkHostName: String = ""
    private var pingInitThread: Thread? = null
    private var wifiObserve: WifiNetworkCallback? = null
    private var cellularObserve: CellularNetworkCallback? = null
    private var checkThread: Thread? = null
    /**
     * Queue of channels still to probe; the head is removed each time checkRunTask launches a
     * thread, so an empty queue means the batch is done or its last run is in flight.
     */
    private var checkTask = mutableListOf<NetworkType>()
    private var isSupportDoubleChannelTrace: Boolean = true
    private var startTraceRouteTime = System.currentTimeMillis()
    private var isOpenCheckTask = true
    private var delayJob: Runnable? = null
    /**
     * One shared object reused across runs and handed to every callback; host carries the
     * accumulated output text (or an error message) and ttlLimit the native return code.
     */
    private var traceRouteResult: ProbeSettings = ProbeSettings()
    private var result: StringBuilder? = null
    /**
     * Elapsed-realtime stamp of the last probe launch, used by checkAutoCheck to keep at least
     * TASK_INTERVAL between runs.
     */
    private var lastTaskTime: Long = 0

    /**
     * Creates the observers whose listeners keep wifiNetWork and cellularNetwork current, then
     * starts the one-second cellular request loop.
     */
    fun init(context: Context) {
        logI("------------------------------------- init ${sdkVersion()}------------------------------------- ")
        val appContext = context.applicationContext
        wifiObserve = WifiNetworkCallback(appContext)
        cellularObserve = CellularNetworkCallback(appContext)
        wifiObserve?.setListener { _, network -> wifiNetWork = network }
        cellularObserve?.setListener { _, network -> cellularNetwork = network }

        wifiObserve?.requestWifi()
        cellularObserve?.requestCellular()
        //每秒请求一次流量
        startCellularCheck()
    }

    /**
     * Reflection wraps the raw descriptor number in a FileDescriptor so Network.bindSocket can
     * take it; any failure propagates to the protectSocket callers, which log it.
     */
    private fun bindNetworkToSocket(network: Network, fd: Int) {
        //1. setInt$ 为非SDK接口（hidden API）
        val constructor = FileDescriptor::class.java.getDeclaredMethod("setInt\$", Int::class.java)
        //2. 构造一个FileDescriptor，并写入fd
        val fileDescriptor = FileDescriptor()
        constructor.invoke(fileDescriptor, fd)

        //绑定network与socket, 数据包从该网络流出
        network.bindSocket(fileDescriptor)
    }

    fun traceRouteConfig(config: TraceConfig) {
        traceConfig = config
    }

    private fun logI(str: String) {
        if (traceConfig.isDebug) Log.i(TAG, "logI: $str")
    }

    private fun logE(str: String) {
        if (traceConfig.isDebug) {
            Log.e(TAG, "logI: $str")
        }
    }

    /**
     * 定时请求流量通道
     */
    internal fun startCellularCheck() {
        // Reposts itself every time, so the loop runs until the handler's callbacks are removed,
        // as stopTask and startNetworkObserve do.
        handler.postDelayed({
            cellularObserve?.requestCellular()
            startCellularCheck()
        }, 1000)
    }

    /**
     * Callable from the probe thread. The buffer is changed under the object lock, and the
     * listener gets the new fragment plus a snapshot of all text so far on the main thread; type
     * is not used here.
     */
    @Synchronized
    fun appendResult(text: String, type: Int) {
        if (result == null) {
            result = StringBuilder()
        }
        result?.append(text)
        if (callback != null) {
            handler.post {
                // Reads the whole buffer again under the lock, because more text may have been
                // appended before this runnable executes.
                traceRouteResult.host = synchronized(this@TraceRoute) { result.toString() }
                callback?.onText(text, traceRouteResult)
            }
        }
    }

    @Synchronized
    fun clearResult() {
        result = null
    }

    /**
     * For Default the label follows whether a Wi-Fi network is currently known, matching
     * protectSocketAtDefault's preference for Wi-Fi; every type other than Default and Wifi gets
     * the cellular label.
     */
    fun getChannelNameByCheckType(checkType: NetworkType): String {
        return if (checkType == NetworkType.Default) {
            if (wifiNetWork != null) {
                "WiFi通道"
            } else {
                "流量通道"
            }
        } else if (checkType == NetworkType.Wifi) {
            "WiFi通道"
        } else {
            "流量通道"
        }
    }

    fun getHostName(): String {
        // A single colon marks a port and everything after it is dropped, so "example.com:443"
        // becomes "example.com". Names with several colons, such as IPv6 literals, are kept whole.
        if (checkHostName.count { it == ':' } == 1) {
            val list = checkHostName.split(":")
            return list.first()
        }
        return checkHostName
    }

    /**
     * Blocks for the whole run; the code below treats 0 as success and any other value as an error
     * code. type is the NetworkType ordinal.
     */
    external fun execute(args: Array<String>, type: Int): Int

    fun removeCallBack() {
        callback = null
    }

    /**
     * Launches the queue head and removes it; an already empty queue means the batch is over, so
     * onComplete fires. For example, [Default, Cellular] launches Default and leaves [Cellular];
     * the next call launches Cellular and leaves []; the call after that fires onComplete.
     */
    internal fun checkRunTask() {
        val start = checkTask.firstOrNull()
        start?.let {
            checkThread = Thread({
                val args = getCheckArgs()
                traceRoute(args, it)
            }, "trace_route_thread")
            checkThread?.start()
            // Marked before the thread necessarily reaches execute, so a request arriving during
            // startup is deferred.
            jniIsAlive = true
            lastTaskTime = SystemClock.elapsedRealtime()
        }
        if (checkTask.size > 0) {
            checkTask.removeAt(0)
        } else if (checkTask.size == 0) {
            callback?.onComplete()
        }
    }

    /**
     * Acts only when the queue is empty, no probe thread is alive and periodic checking is on,
     * scheduling a single-channel rerun of the same host. The delay pads the time to TASK_INTERVAL
     * since the last launch: a launch 500 ms ago gives 1500 ms, and one 3000 ms ago gives 0.
     */
    internal fun checkAutoCheck() {
        if (checkTask.size <= 0) {
            val threadIsAlive = checkThread != null && checkThread!!.isAlive
            if (!threadIsAlive) {
                if (isOpenCheckTask) {
                    var delay = (SystemClock.elapsedRealtime() - lastTaskTime)
                    delay = if (delay <= TASK_INTERVAL) TASK_INTERVAL - delay else 0
                    logI("checkAutoCheck: $delay")
                    handler.postDelayed({
                        // Drops the rerun if another batch was queued during the wait.
                        if (checkTask.size > 0) return@postDelayed
                        traceRoute(checkHostName, true)
                    }, delay)
                }
            }
        }
    }

    /**
     * The host goes last, after the configured options, with a single port suffix stripped by
     * getHostName.
     */
    internal fun getCheckArgs(): Array<String> = traceConfig.makeArgs() + getHostName()

    /**
     * Runs on the probe thread and blocks in execute; all follow-up, including launching the next
     * queued run, is posted to the main handler.
     */
    internal fun traceRoute(args: Array<String>, start: NetworkType = NetworkType.Default): ProbeSettings {
        traceRouteResult.networkType = start
        val time = System.currentTimeMillis()
        logI("traceRoute: startCheck $start")

        val channelName = getChannelNameByCheckType(start)
        if (traceConfig.isDebug) {
            appendResult("\n" + NetworkUtils.getFormattedTime() + " --> $channelName" + "\n\n", start.ordinal)
        }
        startTraceRouteTime = System.currentTimeMillis()
        traceRouteResult.ttlLimit = execute(args, start.ordinal)
        logE("traceRoute: endCheck $start costTime${(System.currentTimeMillis() - time) * 1.0f / 1000}s")
        // On success the full text is copied into host. On failure host gets a fixed message, and
        // stopTask drops the remaining queue and the periodic check.
        if (traceRouteResult.ttlLimit == 0) {
            traceRouteResult.host = synchronized(this@TraceRoute) { result.toString() }
            handler.post {
                jniIsAlive = false
                callback?.onResult(traceRouteResult)
                checkRunTask()
                checkAutoCheck()
            }
        } else {
            traceRouteResult.host = "execute traceroute failed."
            handler.post {
                jniIsAlive = false
                callback?.onError(traceRouteResult.ttlLimit, traceRouteResult.host)
                stopTask()
            }
        }
        return traceRouteResult
    }

    /**
     * traceroute
     * @param hostname   目标域名或IP地址
     * @param isOpenCheckTask   是否开启定时检测
     * @param isOpenDoubleChannelCheck  是否开启流量通道检测
     * @param checkTimes 检测次数
     */
    @Synchronized
    fun traceRoute(hostname: String, isOpenCheckTask: Boolean = false, isOpenDoubleChannelCheck: Boolean = false, checkTimes: Int = 1) {
        // Starts a batch only when nothing is queued, no probe thread is alive and jniIsAlive is
        // false. Otherwise it retries in 500 ms and replaces any earlier pending retry. With
        // double-channel on and supported, checkTimes 2 queues Default, Cellular, Default,
        // Cellular; checkTimes 0 queues nothing, so onComplete fires at once.
        if (checkTask.size <= 0) {
            if (checkThread == null || !checkThread!!.isAlive) {
                if (!jniIsAlive) {
                    this@TraceRoute.isOpenCheckTask = isOpenCheckTask
                    checkHostName = hostname
                    clearResult()
                    logE("开启tranceRoute: hostname$hostname isOpenCheckTaskL:$isOpenCheckTask isOpenDoubleChannelCheck:$isOpenDoubleChannelCheck checkTimes:$checkTimes")
                    if (isOpenDoubleChannelCheck && isSupportDoubleChannelTrace) {
                        for (i in 0 until checkTimes) {
                            checkTask.add(NetworkType.Default)
                            checkTask.add(NetworkType.Cellular)
                        }
                        //开始任务
                        checkRunTask()
                    } else {
                        for (i in 0 until checkTimes) {
                            checkTask.add(NetworkType.Default)
                        }
                        //开始任务
                        checkRunTask()
                    }
                    return
                }
            }
        }
        logE("traceRoute: 当前有正在执行的任务，500ms 后，再次尝试执行本次检测任务")
        delayJob?.let {
            handler.removeCallbacks(it)
        }
        delayJob = Runnable {
            traceRoute(hostname, isOpenCheckTask, isOpenDoubleChannelCheck, checkTimes)
        }
        handler.postDelayed(delayJob!!, 500)
    }


    /**
     * Besides clearing the queue and disabling auto-rerun, removing every handler callback also
     * ends the one-second cellular loop and any deferred retry.
     */
    fun stopTask() {
        try {
            checkTask.clear()
            isOpenCheckTask = false
            checkThread?.interrupt()
            checkThread = null
            pingInitThread?.interrupt()
            pingInitThread = null
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            logE("stopTask: ${e.message}")
        }
    }


    /**
     * The default comes from the write-settings check. When support is off, both observers stop
     * and all handler callbacks are removed, including the cellular request loop.
     */
    fun startNetworkObserve(context: Activity, isSupportDoubleChannelTrace: Boolean = NetworkUtils.isWriteSettingsAllowed(context)) {
        this@TraceRoute.isSupportDoubleChannelTrace = isSupportDoubleChannelTrace
        if (!isSupportDoubleChannelTrace) {
            wifiObserve?.stop()
            cellularObserve?.stop()
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Prefers Wi-Fi, then cellular. Returns 1 when double-channel is unsupported or a bind was
     * attempted, even one that threw, and 0 when no network is known.
     */
    fun protectSocketAtDefault(fd: Int): Int {
        if (!isSupportDoubleChannelTrace) return 1
        logI("protectSocketAtDefault: $fd")
        wifiNetWork?.let {
            try {
                bindNetworkToSocket(it, fd)
            } catch (e: Exception) {
                logE("bindSocket: to wifiNetWork error ${e.message}")
            }
            return 1
        }
        cellularNetwork?.let {
            try {
                bindNetworkToSocket(it, fd)
            } catch (e: Exception) {
                logE("bindSocket: to cellularNetwork error ${e.message}")
            }
            return 1
        }
        return 0
    }

    /**
     * Same contract as protectSocketAtDefault, but only the cellular network is tried.
     */
    fun protectSocketAtCellular(fd: Int): Int {
        if (!isSupportDoubleChannelTrace) return 1
        logI("protectSocketAtCellular: $fd")
        cellularNetwork?.let {
            try {
                bindNetworkToSocket(it, fd)
            } catch (e: Exception) {
                e.printStackTrace()
                logE("bindSocket: to cellularNetwork error")
            }
            return 1
        }
        return 0
    }

    fun setCallback(callback: TraceRouteListener) {
        this@TraceRoute.callback = callback
    }

    /**
     * Builds an adapter, lets the block configure it, then installs it through the listener
     * overload.
     */
    fun setCallback(traceRouteCallback: TraceRouteListenerAdapter.() -> Unit) {
        val listener = TraceRouteListenerAdapter()
        traceRouteCallback.invoke(listener)
        setCallback(listener as TraceRouteListener)
    }

    fun sdkVersion(): String {
        return "NetworkTools:1.0.0-release"
    }

    /**
     * Minimum spacing in milliseconds between the last probe launch and an automatic rerun.
     */
    private const val TASK_INTERVAL = 2000L
}
