/*
 * Collects session logs in memory, saves them through a single worker thread, and can export
 * recent sessions to a text file. refreshRocketId starts a session by setting gameId, rocketId and
 * rocketTime; until it runs, rocketId is 0 and addLog only prints. addLog appends to logCache and
 * queues SaveLogRunnable, which reads logCache, isSaving and rocketTime from here. getOnlineLog
 * reads rows back through the app's content provider, keeps the newest maxLogCount, writes them to
 * a timestamped file under logDir and passes its path, or null, to the callback on the main
 * thread.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogBean
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 加速日志：先放入缓存，再由单线程写入数据库，可导出为日志文件。
 */
object RocketLog {

    /**
     * Built once when the object is first used, so it follows the config present at that moment.
     */
    private val logDir = "${BriroRex.config?.noBackupFilesDir?.absolutePath}/log"

    /**
     * One thread runs both pruning and saving, so they execute one at a time in queue order.
     */
    private val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Filled from any thread and drained by SaveLogRunnable; the copy-on-write list allows both
     * without locking.
     */
    internal val logCache = CopyOnWriteArrayList<RocketLogTempBean>()

    /**
     * Written by the worker thread and read by callers of saveLog, hence volatile.
     */
    @Volatile
    internal var isSaving = false

    /**
     * Wall-clock start of the current session; SaveLogRunnable stamps new rows with it.
     */
    internal var rocketTime: Long = 0L

    private var gameId: Long = 0L

    /**
     * Session id taken from elapsedRealtime and used as the row id; 0 means no session has
     * started.
     */
    private var rocketId: Long = 0L

    private fun managerLog() {
        if (BriroRex.config?.logLevel == BoosterLogLevel.OnLine) {
            singleThreadExecutor.execute(ManagerLogRunnable)
        }
    }

    /**
     * Skips queuing while a save run is active; the cache is checked again when that run ends.
     */
    internal fun saveLog() {
        if (logCache.isNotEmpty() && !isSaving) {
            singleThreadExecutor.execute(SaveLogRunnable)
        }
    }

    /**
     * @param log 日志内容
     * @param error 错误信息，保存其堆栈
     * @param success 非空时记为 1 / 0
     * @param disconnect 非空时记为 1 / 0
     */
    fun addLog(log: String? = null, error: Throwable? = null, success: Boolean? = null, disconnect: Boolean? = null, rocketId: Long = this.gameId, logId: Long = this.rocketId) {
        // The parameter named rocketId defaults to gameId and becomes the entry's gameId, while
        // logId defaults to the session's rocketId. Without a session, text goes only to the debug
        // logger, and error, success and disconnect are dropped.
        if (logId == 0L){
            log?.let { BoosterLogger.d(it) }
            return
        }
        if (BriroRex.config?.logLevel == BoosterLogLevel.None) {
            return
        }
        // OnLine stores without printing; every other level except None both prints and stores.
        if (BriroRex.config?.logLevel != BoosterLogLevel.OnLine) {
            BoosterLogger.d("$logId：$log")
        }
        // The Throwable is kept as is; its stack trace text is built later on the worker thread.
        logCache.add(RocketLogTempBean(logId, rocketId, log, error, success, disconnect))
        saveLog()
    }

    fun getAllLogs(): List<RocketLogDbBean> {
        return BriroRexDatabase.logDao.all()
    }

    fun getLogId(): Long {
        return rocketId
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getOnlineLog(callBack: (String?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var result: String? = null
                BriroRex.config?.application?.let { application ->
                    val cursor = application.contentResolver.query(Uri.parse("content://${application.applicationInfo.packageName}/log"), null, null, null, null)
                    val logs = mutableListOf<RocketLogDbBean>()
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            val logsJson = if (cursor.isNull(5)) null else cursor.getString(5)
                            // A null column or unparseable JSON gives an empty list, so the row is
                            // still exported.
                            val logList = logsJson?.let {
                                (try {
                                    GsonUtils.fromJson<List<RocketLogBean>>(it, object : TypeToken<List<RocketLogBean>>() {}.type)
                                } catch (e: Exception) {
                                    emptyList<RocketLogBean>()
                                }) ?: emptyList()
                            } ?: emptyList()
                            logs.add(
                                RocketLogDbBean(
                                    id = cursor.getLong(0),
                                    rocketTime = cursor.getLong(1),
                                    gameId = cursor.getString(2),
                                    success = cursor.getInt(3),
                                    disconnect = cursor.getInt(4),
                                    logs = logList
                                )
                            )
                        }
                    }
                    cursor?.close()
                    // Newest first, so take keeps the latest sessions: with max 3 and 5 rows, the
                    // 3 largest rocketTime values remain.
                    if (logs.size > 1) {
                        logs.sortByDescending { it.rocketTime }
                    }
                    val max = BriroRex.config?.maxLogCount ?: 3
                    val logs2 = logs.take(max)
                    if (!BoosterUtils.createOrExistsDir(File(logDir))) {
                        // Skips the export; result stays null, so the callback receives null.
                        return@let
                    }
                    Calendar.getInstance().apply logFile@ {
                        // Calendar.MONTH is zero-based, so a March export has 2 in the month
                        // field; two exports in the same second share a name, and the later one
                        // replaces the earlier.
                        val logsFile = File(logDir, "${this.get(Calendar.YEAR)}_${this.get(Calendar.MONTH)}_${this.get(Calendar.DAY_OF_MONTH)}_${this.get(Calendar.HOUR_OF_DAY)}_${this.get(Calendar.MINUTE)}_${this.get(Calendar.SECOND)}.log")
                        if (logsFile.exists()) {
                            logsFile.delete()
                        }
                        logsFile.createNewFile()
                        logs2.forEach { tempBean ->
                            logsFile.appendText("#####################${tempBean.gameId}-${tempBean.rocketTime}-Booster###########################")
                            logsFile.appendText("\n")
                            logsFile.appendText(JSONObject(GsonUtils.toJson(tempBean)).toString(4))
                            logsFile.appendText("\n")
                            logsFile.appendText("#####################${tempBean.gameId}-${tempBean.rocketTime}-Native############################")
                            // Only the native file's path is appended, not its contents.
                            val nativePath = NativeLogManager.getNativeLogFile(tempBean.id)
                            if (nativePath != null && File(nativePath).exists()) {
                                logsFile.appendText(nativePath)
                            }
                            logsFile.appendText("\n")
                        }
                        result = logsFile.absolutePath
                    }
                }
                // The callback runs on the main thread.
                launch(Dispatchers.Main) { callBack.invoke(result) }
            } catch (ex: java.lang.Exception) {
                launch(Dispatchers.Main) { callBack.invoke(null) }
            }
        }
    }

    fun refreshRocketId(gameId: Long, packageName: String? = null) {
        this.gameId = gameId
        // The start line below is added after these are set, so it is stored under the new id.
        rocketId = SystemClock.elapsedRealtime()
        rocketTime = System.currentTimeMillis()
        addLog("Rocket start. gameId=$gameId;packageName=$packageName")
        managerLog()
    }

    fun updateGameId(gameId: Long) {
        // Fills gameId only when it is unset, so it never replaces a nonzero id.
        if (this.gameId == 0L) {
            this.gameId = gameId
        }
    }

    /**
     * Queued entry; success and disconnect stay null when not reported, which leaves the stored
     * flags unchanged.
     */
    data class RocketLogTempBean(val logId: Long, val gameId: Long, val log: String? = null, val error: Throwable? = null, val success: Boolean? = null, val disconnect: Boolean? = null)
}
