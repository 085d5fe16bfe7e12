/*
 * Buffers native log lines in memory and appends them, on one background thread, to a file named
 * by the caller's id inside a nativelog folder under the no-backup files directory. addNativeLog
 * caches a line and calls writeLog2File, which queues a drain task unless isSaving shows one is
 * already running. That task gets its path from getNativeLogFile, which also may prune old files
 * when the level is OnLine. logCache and isSaving are shared between the calling threads and the
 * worker thread.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object NativeLogManager {

    /**
     * Built once, when the object is first used, so later config changes do not move it.
     */
    private val nativeLogDir = "${BriroRex.config?.noBackupFilesDir?.absolutePath}/nativelog"

    private val logCache = CopyOnWriteArrayList<String>()
    @Volatile
    private var isSaving = false

    /**
     * One worker thread, so appends never interleave and lines keep their queue order.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()

    private fun managerLogFile() {
        if (BriroRex.config?.logLevel == BoosterLogLevel.OnLine) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val file = File(nativeLogDir)
                    if (file.exists()) {
                        val files = file.listFiles()
                        // Holds the file count. With no maxLogCount the limit is 3, so three files
                        // means the oldest by lastModified is deleted, and only one file per call.
                        val lastModifiedTimeOfFiles = files?.size ?: 0
                        val logFileMaxLimitSize = BriroRex.config?.maxLogCount ?: 3
                        if (lastModifiedTimeOfFiles >= logFileMaxLimitSize) {
                            // 修改时间排序, 时间戳大 => 最新的
                            files?.apply {
                                if (size > 1) {
                                    this.sortBy { it.lastModified() }
                                }
                                this.firstOrNull()?.delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun writeLog2File(id: Long) {
        // isSaving is set inside the task, so several tasks may be queued before it flips; they
        // run in turn, and later ones find the cache empty.
        if (logCache.isNotEmpty() && !isSaving) {
            singleThreadExecutor.execute {
                // While set, addNativeLog queues no new task; lines added meanwhile are drained by
                // this loop or by the follow-up task queued below.
                isSaving = true
                try {
                    getNativeLogFile(id)?.also {
                        val logFile = File(it)
                        if (BoosterUtils.createOrExistsFile(logFile)) {
                            while (logCache.isNotEmpty()) {
                                logCache.firstOrNull()?.also { log ->
                                    logCache.remove(log)
                                    logFile.appendText("$log\n")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                isSaving = false
                if (logCache.isNotEmpty()) {
                    writeLog2File(id)
                }
            }
        }
    }

    fun addNativeLog(id: Long, logs: String) {
        // None drops the line entirely; OnLine keeps it for the file but skips logcat.
        if (BriroRex.config?.logLevel != BoosterLogLevel.None) {
            if (BriroRex.config?.logLevel != BoosterLogLevel.OnLine) {
                BoosterLogger.d("Tcl-Native:$logs")
            }
            logCache.add(logs)
            writeLog2File(id)
        }
    }

    fun getNativeLogFile(id: Long): String? {
        return if (BoosterUtils.createOrExistsDir(File(nativeLogDir))) {
            managerLogFile()
            // The file name is the decimal id, so id 42 maps to nativelog/42.
            val logFile = File(File(nativeLogDir), "$id").path
            logFile
        } else {
            null
        }
    }

}
