/*
 * Moves statistics log events from callers to an upload backend through a background Android
 * service. Callers use the companion's static methods, which turn each command into an intent and
 * broadcast it to the running instance. That instance's receiver uploads real-time logs at once
 * and saves the rest to storage. Stored logs go out in batches of maxCountOnce when the cache
 * reaches that size, after a delayed start, or on request. Upload callbacks delete sent logs and
 * save failed real-time or important logs again while they are under the retry limit. An
 * isUploading flag keeps batch uploads from overlapping, and each configured loop task gets its
 * own coroutine scope, kept by id so it can be cancelled.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Process
import com.zenlelix.rocket.brirorex.constants.sendBroadcastSelf
import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.log.statisticslog.looptask.IStatisticsLogLoopTask
import com.zenlelix.rocket.brirorex.log.statisticslog.storage.IStatisticsLogStorage
import com.zenlelix.rocket.brirorex.log.statisticslog.upload.IStatisticsLogUpload
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Random

/**
 * 统计打点日志service
 *
 * [addLog]: 实时性打点直接上传, 其它先保存 [saveNewLog], 缓存数量达到配置个数则 [uploadMaxNumberLog]
 *
 * [uploadMaxNumberLog]: 从缓存取出日志, 不为空则上传 [uploadLogs]
 */
class BoosterStatisticsLogService : Service() {

    //<editor-fold desc="companion">
    companion object {
        private const val TAG = "BoosterStatistics"

        // 相关key
        private const val KEY_STATISTICS_LOG_BEAN = "key_statistics_log_bean"
        /**
         * Extra keys shared by the sender side in the companion and the receiver in the service
         * instance.
         */
        private const val KEY_STATISTICS_LOG_TASK_ID = "key_statistics_log_task_id"

        // 相关action
        private const val ACTION_STATISTICS_LOG_STOP = "action_statistics_log_stop"
        private const val ACTION_STATISTICS_LOG_NEWLOG = "action_statistics_log_newlog"
        private const val ACTION_STATISTICS_LOG_CLEARCACHE = "action_statistics_log_clearcache"
        private const val ACTION_STATISTICS_LOG_UPLOADCACHE = "action_statistics_log_uploadcache"
        private const val ACTION_STATISTICS_LOG_STOPALLLOOPTASK =
            "action_statistics_log_stopalllooptask"
        private const val ACTION_STATISTICS_LOG_STOPLOOPTASK =
            "action_statistics_log_stoplooptask"
        private const val ACTION_STATISTICS_LOG_STARTLOOPTASK =
            "action_statistics_log_startlooptask"

        // service
        private var service: BoosterStatisticsLogService? = null

        /**
         * 发送广播
         */
        private fun sendLocalBroadcast(intent: Intent) {
            // Every companion command passes through here. With a live instance, the intent goes
            // out through sendBroadcastSelf to that instance's receiver. Without one, only new-log
            // intents are handled: the JSON is parsed and the bean is added straight to the
            // configured storage. Every other action is dropped. A log stored this way waits until
            // an instance flushes the cache.
            BoosterLogger.e("BoosterStatistics sendLocalBroadcast process=${Process.myPid()}}")
            if (service != null) {
                service?.let {
                    it.sendBroadcastSelf(intent)
                }
            } else {
                // service 没启动, 则直接保存
                if (intent.action != null) {
                    if (intent.action == ACTION_STATISTICS_LOG_NEWLOG) {
                        // 新的
                        val beanJson: String? = intent.getStringExtra(KEY_STATISTICS_LOG_BEAN)

                        beanJson?.let {
                            // A parse failure is swallowed, so a malformed extra simply loses that
                            // log.
                            try {
                                val bean = GsonUtils.fromJson(it, StatisticsLogBean::class.java)
                                BriroRexStatisticsLog.config?.storage?.add(bean)
                            } catch (t: Exception) {

                            }
                        }
                    }
                }
            }
        }

        /**
         * 启动服务
         */
        fun start(context: Context) {
            BoosterLogger.e("BoosterStatistics start")
            try {
                // Exceptions from startService, such as a background start the platform refuses,
                // are caught and ignored, so this call may do nothing.
                context.startService(Intent(context, BoosterStatisticsLogService::class.java))
            } catch (t: Exception) {

            }
        }

        /**
         * 停止服务
         */
        fun stop() {
            BoosterLogger.e("BoosterStatistics stop")
            // Stop only takes effect through a running instance; without one, sendLocalBroadcast
            // drops the intent.
            sendLocalBroadcast(Intent(ACTION_STATISTICS_LOG_STOP))
        }

        /**
         * 添加新的打点
         */
        fun addLog(bean: StatisticsLogBean?) {
            BoosterLogger.e("BoosterStatistics addLog bean=${GsonUtils.toJson(bean)}")
            // Null beans are ignored. The bean travels as a JSON string and is rebuilt with Gson
            // by the receiver or by the fallback path.
            if (null != bean) {
                val intent = Intent(ACTION_STATISTICS_LOG_NEWLOG)
                intent.putExtra(KEY_STATISTICS_LOG_BEAN, GsonUtils.toJson(bean))
                sendLocalBroadcast(intent)
            }
        }

        /**
         * 清除缓存
         */
        fun clearCache() {
            BoosterLogger.e("BoosterStatistics clearCache")
            sendLocalBroadcast(Intent(ACTION_STATISTICS_LOG_CLEARCACHE))
        }

        /**
         * 上传缓存
         */
        fun uploadCache() {
            BoosterLogger.e("BoosterStatistics uploadCache")
            sendLocalBroadcast(Intent(ACTION_STATISTICS_LOG_UPLOADCACHE))
        }

        /**
         * 停止所有的循环任务
         */
        fun stopAllLoopTask() {
            BoosterLogger.e("BoosterStatistics stopAllLoopTask")
            sendLocalBroadcast(Intent(ACTION_STATISTICS_LOG_STOPALLLOOPTASK))
        }

        /**
         * 停止指定id的任务
         */
        fun stopLoopTaskById(taskId: String?) {
            BoosterLogger.e("BoosterStatistics stopLoopTaskById")
            val intent = Intent(ACTION_STATISTICS_LOG_STOPLOOPTASK)
            // A null id is still sent, but the receiver ignores it.
            intent.putExtra(KEY_STATISTICS_LOG_TASK_ID, taskId)
            sendLocalBroadcast(intent)
        }

        /**
         * 开始任务
         */
        fun startLoopTask() {
            BoosterLogger.e("BoosterStatistics startLoopTask")
            sendLocalBroadcast(Intent(ACTION_STATISTICS_LOG_STARTLOOPTASK))
        }
    }
    //</editor-fold>

    //<editor-fold desc="var">
    private var mStatisticsLogStorage: IStatisticsLogStorage? = null
    private var mStatisticsLogUpload: IStatisticsLogUpload? = null
    /**
     * Retry limit, compared with failedCount + 1 when a failed log may be saved again; it is 0
     * when config is missing.
     */
    private var maxFailedCount = 0
    /**
     * Batch size for one upload and also the cache count that triggers a flush.
     */
    private var maxCountOnce: Int = 0
    /**
     * Fixed delay in milliseconds; when it is 0, the min time and range fields below produce a
     * random delay instead.
     */
    private var intervalTime: Long = 0
    private var minIntervalTime: Long = 0
    private var intervalTimeRange: Long = 0
    private var mainTaskScope: CoroutineScope? = null
    private var loopTaskScopeMap: MutableMap<String, CoroutineScope>? = null
    private val mRandom: Random = Random()
    /**
     * Set only when a batch is sent and cleared only by the batch callbacks; single real-time
     * uploads never touch it.
     */
    private var isUploading = false
    /**
     * Computed once in startMainTask and then reused by every loop task.
     */
    private var delay: Long = 0

    //</editor-fold>

    //<editor-fold desc="call back">
    private val mLogsUploadCallBack = object : IStatisticsLogUpload.LogsUploadCallBack {
        override fun onSuccess(beanList: List<StatisticsLogBean>) {
            // Removing the sent batch from storage before clearing the flag keeps the next flush
            // from picking up the same logs again.
            deleteLogs(beanList)
            isUploading = false

        }

        // A failed batch is deleted from storage, and its real-time or important logs under the
        // retry limit are saved again.
        override fun onFailed(e: Throwable, beanList: List<StatisticsLogBean>) {
            deleteLogs(beanList)
            uploadFailedSaveLogs(beanList)
            // Clearing the flag lets the next uploadMaxNumberLog call take a new batch.
            isUploading = false

        }
    }

    private val mLogUploadCallBack = object : IStatisticsLogUpload.LogUploadCallBack {
        override fun onSuccess(bean: StatisticsLogBean) {
            deleteLog(bean)

        }

        override fun onFailed(e: Throwable, bean: StatisticsLogBean) {
            // Unlike the batch path, nothing is deleted here; a log that qualifies is written back
            // through updateIfAdd.
            uploadFailedSaveLog(bean)

        }
    }
    //</editor-fold>

    //<editor-fold desc="life">
    override fun onBind(intent: Intent?): IBinder {
        // Returns a plain Binder with no methods; all commands arrive as broadcasts.
        return Binder()
    }

    override fun onCreate() {
        super.onCreate()
        mStatisticsLogUpload = BriroRexStatisticsLog.config?.upload
        mStatisticsLogStorage = BriroRexStatisticsLog.config?.storage
        // Defaults apply when config is null: 0 retries, batches of 10 and a fixed delay of 2000
        // ms.
        maxFailedCount = BriroRexStatisticsLog.config?.maxUploadTimes ?: 0
        maxCountOnce = BriroRexStatisticsLog.config?.maxNumOnce ?: 10
        intervalTime = BriroRexStatisticsLog.config?.intervalTime ?: 1000 * 2

        // 间隔时间, 不固定则会随机
        if (intervalTime == 0L) {
            // Operator precedence makes the default 1200. Example: minTime 1200 and maxTime 2000
            // give a range of 800.
            minIntervalTime = BriroRexStatisticsLog.config?.minTime ?: 1000 * 1 + 200
            intervalTimeRange = (BriroRexStatisticsLog.config?.maxTime ?: 1000 * 2)
                .minus(BriroRexStatisticsLog.config?.minTime ?: 1000 * 1 + 200)
        }
        // The steps below run in this order for a reason. initBroadcast publishes the instance so
        // companion calls reach it. The first flush sends logs stored while no instance ran.
        // startMainTask sets delay, which the loop tasks reuse. initLoopTasks creates the map
        // before any scope is put into it.
        BoosterLogger.e("BoosterStatistics 开启打点统计的Service")
        // 初始化
        initBroadcast()
        // 上传
        uploadMaxNumberLog()
        // 开始定时器
        startMainTask()
        // 开始循环任务
        initLoopTasks()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static reference is cleared only if it still points here, so a newer instance keeps
        // receiving commands.
        if (service === this) {
            service = null
        }
        stopAllLoopTaskImpl()
        mainTaskScope?.cancel()
        // Pairs with the registration in initBroadcast.
        unregisterReceiver(mBroadcastReceiver)
        BoosterLogger.e("BoosterStatistics onDestroy")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the app's task cancels pending uploads and timers, then stops the service.
        stopAllTask()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }
    //</editor-fold>

    //<editor-fold desc="common function">
    /**
     * 初始化广播
     */
    private fun initBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_STATISTICS_LOG_STOP)
        intentFilter.addAction(ACTION_STATISTICS_LOG_NEWLOG)
        intentFilter.addAction(ACTION_STATISTICS_LOG_CLEARCACHE)
        intentFilter.addAction(ACTION_STATISTICS_LOG_UPLOADCACHE)
        intentFilter.addAction(ACTION_STATISTICS_LOG_STOPALLLOOPTASK)
        intentFilter.addAction(ACTION_STATISTICS_LOG_STOPLOOPTASK)
        intentFilter.addAction(ACTION_STATISTICS_LOG_STARTLOOPTASK)

        // From API 33, the receiver is registered as not exported using the flag overload; older
        // versions lack that parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter)
        }
        BoosterLogger.e("BoosterStatistics initBroadcast process=${Process.myPid()}")
        // The instance becomes visible to the companion only after its receiver is registered.
        service = this
    }

    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null) {
                return
            }
            BoosterLogger.e("BoosterStatistics BroadcastReceiver action=${intent.action}")
            when (intent.action) {
                ACTION_STATISTICS_LOG_STOP -> {
                    // Pending uploads and all timers are cancelled before stopSelf; onDestroy then
                    // unregisters the receiver.
                    stopAllTask()
                    stopSelf()
                }

                ACTION_STATISTICS_LOG_NEWLOG -> {
                    // 新的
                    val beanJson: String? = intent.getStringExtra(KEY_STATISTICS_LOG_BEAN)
                    if (beanJson != null) {
                        try {
                            val bean = GsonUtils.fromJson(beanJson, StatisticsLogBean::class.java)
                            // A JSON parse error is swallowed, and the log is lost.
                            processNewLog(bean)
                        } catch (t: Exception) {

                        }
                    }
                }

                ACTION_STATISTICS_LOG_CLEARCACHE -> {
                    // 清除缓存
                    clearCacheImpl()
                }

                ACTION_STATISTICS_LOG_UPLOADCACHE -> {
                    // 上传缓存中的日志
                    uploadMaxNumberLog()
                }

                ACTION_STATISTICS_LOG_STOPALLLOOPTASK -> {
                    // 暂停所有打点
                    stopAllLoopTaskImpl()
                }

                ACTION_STATISTICS_LOG_STOPLOOPTASK -> {
                    // 暂停指定任务
                    val taskId: String? = intent.getStringExtra(KEY_STATISTICS_LOG_TASK_ID)
                    taskId?.let {
                        stopLoopTaskByIdImpl(it)
                    }
                }

                ACTION_STATISTICS_LOG_STARTLOOPTASK -> {
                    // 开始打点
                    startLoopTaskImpl()
                }
            }
        }
    }

    /**
     * 初始化循环任务
     */
    private fun initLoopTasks() {
        // The map must exist before startLoopTaskImpl runs, because scopes are put into it through
        // a null-safe call.
        loopTaskScopeMap = mutableMapOf()

        startLoopTaskImpl()
    }

    /**
     * 处理新的日志
     */
    private fun processNewLog(bean: StatisticsLogBean?) {
        BoosterLogger.e("BoosterStatistics processNewLog isRealTimeLog=${bean?.isRealTimeLog()}")
        if (null != bean) {
            // Real-time logs skip storage and go up alone; all other logs are cached for batching.
            if (bean.isRealTimeLog()) {
                // 实时性日志, 就是直接上传
                uploadLog(bean)
            } else {
                saveNewLog(bean)
            }
        }
    }

    /**
     * 保存日志, 看看现在有没有超过最大保存个数, 超过, 则直接上传
     */
    private fun saveNewLog(bean: StatisticsLogBean?) {
        BoosterLogger.e("BoosterStatistics saveNewLog bean=${bean} , mStatisticsLogStorage=${mStatisticsLogStorage}")
        bean?.let {
            mStatisticsLogStorage?.add(it)
        }

        // Example: with maxCountOnce 10, the tenth cached log starts a flush. With no storage, the
        // count defaults to 10, and the flush then finds an empty list.
        if ((mStatisticsLogStorage?.getCacheCount() ?: 10) >= maxCountOnce) {
            uploadMaxNumberLog()
        }
    }

    /**
     * 上传日志
     */
    private fun uploadLog(bean: StatisticsLogBean?) {
        BoosterLogger.e("BoosterStatistics uploadLog bean=${bean} , mStatisticsLogUpload=${mStatisticsLogUpload}")
        bean?.let {
            // Uses the single-log callback, which does not touch isUploading.
            mStatisticsLogUpload?.uploadLog(it, mLogUploadCallBack)
        }
    }

    /**
     * 上传日志
     */
    private fun uploadLogs(list: List<StatisticsLogBean>) {
        mStatisticsLogUpload?.uploadLogs(list, mLogsUploadCallBack)
    }

    /**
     * 上传失败, 保存信息
     */
    private fun uploadFailedSaveLog(bean: StatisticsLogBean) {
        // 重要性, 就保存
        if (bean.isRealTimeLog() || bean.isImportantLog()) {
            // 是否要保存
            if (bean.failedCount + 1 <= maxFailedCount) {
                // The stored failedCount is not changed here. Example with maxFailedCount 3:
                // failedCount 2 gives 3 <= 3, so the log is saved again with a fresh updateTime;
                // failedCount 3 gives 4, so it is dropped. With the default of 0, a log whose
                // failedCount is 0 is never saved again.
                bean.updateTime = System.currentTimeMillis()
                mStatisticsLogStorage?.updateIfAdd(bean)
            }
        }
    }

    /**
     * 上传失败, 保存信息
     */
    private fun uploadFailedSaveLogs(list: List<StatisticsLogBean>) {
        // Qualifying logs are collected so that storage gets one updateListIfAdd call; if none
        // qualify, the call is skipped.
        val needSaveList: MutableList<StatisticsLogBean> = mutableListOf()
        list.forEach { logBean ->
            // 重要性, 就保存
            if (logBean.isRealTimeLog() || logBean.isImportantLog()) {
                // 是否要保存
                if (logBean.failedCount + 1 <= maxFailedCount) {
                    logBean.updateTime = System.currentTimeMillis()
                    needSaveList.add(logBean)
                }
            }
        }

        if (needSaveList.isNotEmpty()) {
            mStatisticsLogStorage?.updateListIfAdd(needSaveList)
        }
    }

    /**
     * 上传最大数量的日志
     */
    internal fun uploadMaxNumberLog() {
        // 正在上传不进行操作
        if (isUploading) {
            // A flush requested while a batch is in flight is ignored, not queued.
            return
        }

        // Storage chooses which logs, up to maxCountOnce. A null storage or an empty cache sends
        // nothing and leaves the flag clear.
        val list = mStatisticsLogStorage?.getNumberLogs(maxCountOnce) ?: listOf()
        if (list.isNotEmpty()) {
            isUploading = true
            // 需要上传的
            uploadLogs(list)
        }
    }

    /**
     * 删除日志
     */
    private fun deleteLog(bean: StatisticsLogBean) {
        mStatisticsLogStorage?.delete(bean)
    }

    /**
     * 删除日志
     */
    private fun deleteLogs(list: List<StatisticsLogBean>) {
        mStatisticsLogStorage?.deleteList(list)
    }

    /**
     * 清楚数据
     */
    private fun clearCacheImpl() {
        // Wipes stored logs only; an upload already in flight is not affected.
        mStatisticsLogStorage?.deleteAll()
    }

    /**
     * 开启主任务
     */
    private fun startMainTask() {
        BoosterLogger.e("BoosterStatistics startMainTask")
        delay = intervalTime
        if (delay == 0L) {
            // nextInt(bound) returns a value from 0 up to bound minus 1. Example: 1200 +
            // nextInt(800) gives a delay between 1200 and 1999 ms.
            delay = minIntervalTime + mRandom.nextInt(intervalTimeRange.toInt())
        }
        mainTaskScope = MainScope()
        // A single flush runs after the delay. Cancelling mainTaskScope before then skips it.
        mainTaskScope?.launch {
            // delay() takes milliseconds, as the config's interval times are.
            delay(delay)
            launch(Dispatchers.Main) {
                uploadMaxNumberLog()
            }
        }
    }

    /**
     * 开启循环任务
     */
    private fun startLoopTaskImpl() {
        /**
         * 停止之前的
         */
        stopAllLoopTaskImpl()
        // Stopping first means a repeated startLoopTask restarts the tasks instead of running them
        // twice.
        val list = BriroRexStatisticsLog.config?.loopTaskList ?: listOf()
        if (list.isNotEmpty()) {
            list.forEach {
                startLoopTsk(it)
            }
        }
    }

    /**
     * 延时后执行一次任务
     */
    private fun startLoopTsk(loopTask: IStatisticsLogLoopTask) {
        // Each task gets its own scope so it can be cancelled alone. onLoop is called once on the
        // main thread after the shared delay.
        val scope = MainScope()
        scope.launch {
            delay(delay)
            launch(Dispatchers.Main) {
                loopTask.onLoop()
            }
        }

        loopTaskScopeMap?.put(loopTask.id(), scope)
    }

    /**
     * 停止之前的任务
     */
    private fun stopAllLoopTaskImpl() {
        // Cancels every tracked scope and empties the map. If the map was never created, nothing
        // happens.
        loopTaskScopeMap?.let { scopeMap ->
            for (entry in scopeMap.entries) {
                val key = entry.key
                val pendingScope = entry.value
                pendingScope.cancel()// 循环的就停止
            }
            scopeMap.clear()
        }
    }

    /**
     * 停止指定id的任务
     */
    private fun stopLoopTaskByIdImpl(taskId: String) {
        loopTaskScopeMap?.let { scopeMap ->
            for (entry in scopeMap.entries) {
                val key = entry.key
                val pendingScope = entry.value
                // An unknown id cancels nothing, and the remove call has no effect.
                if (key == taskId) {
                    if (pendingScope.isActive) {
                        pendingScope.cancel()// 任务正在进行就停止
                    }
                }
            }
            scopeMap.remove(taskId)
        }
    }

    /**
     * 停止所有的任务
     */
    private fun stopAllTask() {
        // Cancels uploads in the uploader first, then both kinds of timer.
        mStatisticsLogUpload?.cancelAll()
        // 取消定时循环
        stopAllLoopTaskImpl()
        // 取消当前的定时
        mainTaskScope?.cancel()
    }
    //</editor-fold>
}
