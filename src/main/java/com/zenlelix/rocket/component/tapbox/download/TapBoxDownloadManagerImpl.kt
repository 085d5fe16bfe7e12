/*
 * Implements the TapBox downloader on top of OkDownload. checkUpdate fills tapBoxLiveData from the
 * repository on an IO coroutine, and prepareTask turns the current bean into a single-connection
 * DownloadTask that is reused until the URL or MD5 changes. startDownload enqueues that task with
 * a speed-aware listener whose callbacks update the shared offset, length and speed fields and
 * forward each event to the registered listeners. A finished file is checked against the expected
 * MD5 before listeners receive onCompleted; a mismatch deletes the file and reports onError.
 * getDownloadState reads the same fields and the task status to build a snapshot.
 */
package com.zenlelix.rocket.component.tapbox.download

import androidx.lifecycle.MutableLiveData
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxBean
import com.zenlelix.rocket.component.tapbox.repository.TapBoxRepo
import com.zenlelix.rocket.va.sdk.TapBoxManager
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TapBoxDownloadManagerImpl: TapBoxDownloadManager {

    override val tapBoxLiveData: MutableLiveData<TapBoxBean> = MutableLiveData()
    /**
     * Created on first use, so constructing the manager does not construct the repository.
     */
    private val repository: TapBoxRepo by lazy { TapBoxRepo() }

    /**
     * Progress fields written by the task callbacks and read by getDownloadState to build a
     * Downloading state.
     */
    private var speed: String? = null
    private var currentOffset: Long = 0
    private var totalLength: Long = 0
    private var downloadTask: DownloadTask? = null
    /**
     * MD5 the current task was built for; notifyCompleted checks finished files against it.
     */
    private var expectedMd5: String? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    private val listeners = arrayListOf<TapBoxDownloadListener>()

    /**
     * Does nothing until a bean with a non-empty download URL has been posted, leaving
     * downloadTask as it was, possibly null.
     */
    private fun prepareTask() {
        val bean = tapBoxLiveData.value ?: return
        val url = bean.downUrl
        if (url.isNullOrEmpty()) {
            return
        }
        // Rebuilds only when there is no task or the URL or MD5 differs; otherwise the existing
        // task keeps its status and progress.
        if (downloadTask == null || downloadTask?.url != url || expectedMd5 != bean.md5) {
            // Stops the previous task before it is replaced.
            downloadTask?.cancel()
            expectedMd5 = bean.md5
            // The filename is keyed by MD5, so a new version gets a new file, such as
            // tapbox-<md5>.apk; without an MD5 the URL's hash code takes its place.
            downloadTask = DownloadTask.Builder(url, File(TapBoxDownloadManager.tapBox))
                .setFilename("tapbox-${bean.md5 ?: url.hashCode().toString()}.apk")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(1)
                .build()
        }
    }

    /**
     * A null file, or a null or empty expected MD5, counts as a match, so verification is skipped
     * rather than failed.
     */
    private fun matchesMd5(file: File?, md5: String?): Boolean {
        if (file == null || md5.isNullOrEmpty()) return true
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // Each digest byte becomes two lowercase hex digits (byte 0x0A gives "0a"), producing
            // a 32-character string that is compared with the bean's value, ignoring case.
            val hex = digest.digest().joinToString("") { "%02x".format(it) }
            hex.equals(md5, ignoreCase = true)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Called both from the enqueue callback and from startDownload when the task is already
     * complete, so both paths verify the file before reporting.
     */
    private fun notifyCompleted(file: File?) {
        if (matchesMd5(file, expectedMd5)) {
            listeners.forEach {
                it.onCompleted(file)
            }
        } else {
            // Removes the file whose digest did not match before the error is reported.
            file?.delete()
            listeners.forEach {
                it.onError()
            }
        }
    }

    /**
     * Does nothing if no task has been prepared yet.
     */
    override fun cancelDownload() {
        downloadTask?.cancel()
    }

    /**
     * With shouldCheck false, the request is skipped when a bean with a URL is already held;
     * otherwise each emitted value is posted and replaces the previous bean.
     */
    override fun checkUpdate(shouldCheck: Boolean) {
        val tapBoxBean = tapBoxLiveData.value
        if (shouldCheck || tapBoxBean == null || tapBoxBean.downUrl.isNullOrEmpty()) {
            scope.launch {
                // postValue is needed because collection runs on an IO thread, and the value
                // updates asynchronously, so prepareTask may still see the old bean right after
                // this call.
                repository.checkTapBoxUpdate().collect { data ->
                    tapBoxLiveData.postValue(data)
                }
            }
        }
    }

    override fun removeListener(listener: TapBoxDownloadListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: TapBoxDownloadListener) {
        listeners.add(listener)
    }

    /**
     * Without usable metadata, only the installed package decides between Installed and None.
     */
    override fun getDownloadState(): TapBoxDownloadManager.DownloadState {
        val tapBoxBean = tapBoxLiveData.value
        val pkgInfo = TapBoxManager.getTapBoxPackageInfo(BaseApplication.INSTANCE)
        if (tapBoxBean == null || tapBoxBean.downUrl.isNullOrEmpty()) {
            return if (pkgInfo != null) {
                TapBoxDownloadManager.DownloadState.Installed()
            } else {
                TapBoxDownloadManager.DownloadState.None()
            }
        }
        // Local copy so the smart cast holds even if the field is reassigned.
        val downloadTask = downloadTask
        if (downloadTask != null) {
            when (StatusUtil.getStatus(downloadTask)) {
                StatusUtil.Status.RUNNING,
                StatusUtil.Status.PENDING -> return TapBoxDownloadManager.DownloadState.Downloading(
                    tapBoxBean,
                    currentOffset,
                    totalLength,
                    speed
                )
                // For a completed task, an installed package takes precedence over the file. With
                // bean ver 5, an installed versionCode of 4 gives Update and 5 gives Installed;
                // with nothing installed, the file gives Downloaded.
                StatusUtil.Status.COMPLETED -> {
                    return if (pkgInfo != null) {
                        if (pkgInfo.versionCode < tapBoxBean.ver) {
                            TapBoxDownloadManager.DownloadState.Update(tapBoxBean)
                        } else {
                            TapBoxDownloadManager.DownloadState.Installed(tapBoxBean)
                        }
                    } else {
                        val file = downloadTask.file
                        if (file != null) {
                            TapBoxDownloadManager.DownloadState.Downloaded(tapBoxBean, file)
                        } else {
                            TapBoxDownloadManager.DownloadState.None(tapBoxBean)
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Any other status, or no task, falls back to the same package comparison, but this path
        // returns None where the completed case would return Downloaded.
        return if (pkgInfo != null) {
            if (pkgInfo.versionCode < tapBoxBean.ver) {
                TapBoxDownloadManager.DownloadState.Update(tapBoxBean)
            } else {
                TapBoxDownloadManager.DownloadState.Installed(tapBoxBean)
            }
        } else {
            TapBoxDownloadManager.DownloadState.None(tapBoxBean)
        }
    }

    /**
     * Prepares the task first, so a changed URL or MD5 yields a fresh task; returns true only when
     * that task is IDLE.
     */
    override fun isDownloadable(): Boolean {
        prepareTask()
        val task = downloadTask
        return task != null && StatusUtil.getStatus(task) == StatusUtil.Status.IDLE
    }

    /**
     * Acts as a toggle: a completed task is verified and reported without downloading again, a
     * running or pending task is cancelled, and any other status enqueues the task.
     */
    override fun startDownload() {
        prepareTask()
        val task = downloadTask
        if (task != null) {
            when (StatusUtil.getStatus(task)) {
                StatusUtil.Status.COMPLETED -> {
                    notifyCompleted(task.file)
                }
                StatusUtil.Status.RUNNING,
                StatusUtil.Status.PENDING -> task.cancel()
                else -> {
                    // A new listener object is created for each enqueue, and its callbacks write
                    // the manager's shared progress fields.
                    task.enqueue(object: DownloadListener4WithSpeed() {
                        override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
                            // Seeds progress from the breakpoint info, so a resumed download
                            // reports its saved offset rather than zero.
                            currentOffset = info.totalOffset
                            totalLength = info.totalLength
                            speed = null
                        }

                        // totalLength comes from infoReady, and speed is the calculator's readable
                        // text.
                        override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                            this@TapBoxDownloadManagerImpl.currentOffset = currentOffset
                            speed = taskSpeed.speed()
                            listeners.forEach {
                                it.onProgress(currentOffset, totalLength, speed)
                            }
                        }

                        // The per-block and connection callbacks are left empty.
                        override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
                        }

                        override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
                        }

                        override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                        }

                        override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
                        }

                        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
                            // Clearing speed keeps a later Downloading snapshot from showing a
                            // stale rate.
                            speed = null
                            when (cause) {
                                EndCause.COMPLETED -> {
                                    notifyCompleted(task.file)
                                }
                                EndCause.CANCELED -> {
                                    listeners.forEach {
                                        it.onCancel()
                                    }
                                }
                                EndCause.ERROR,
                                EndCause.PRE_ALLOCATE_FAILED -> {
                                    listeners.forEach {
                                        it.onError()
                                    }
                                }
                                else -> {
                                    // Any other end cause is reported as a completion with no
                                    // file.
                                    listeners.forEach {
                                        it.onCompleted(null)
                                    }
                                }
                            }
                        }

                        override fun taskStart(task: DownloadTask) {
                            listeners.forEach {
                                it.onStart()
                            }
                        }

                    })
                }
            }
        }
    }

}
