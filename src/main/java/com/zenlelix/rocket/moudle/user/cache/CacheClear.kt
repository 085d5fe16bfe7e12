/*
 * Reports and clears the app's cache, which is the image loader's cache plus download tasks that
 * are neither downloading nor finished. getCacheSize adds the image cache size to the downloaded
 * bytes of those tasks. clear wipes both in a background coroutine, so the caller gets no signal
 * when it ends.
 */
package com.zenlelix.rocket.moudle.user.cache

import android.content.Context
import app.download2.DownloadStatus
import com.taptap.compat.download.DownloadManager
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.image.ImageLoadStrategy
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object CacheClear {
    /**
     * Resolved lazily from the application's Kodein container on first use.
     */
    private val imageLoader: ImageLoadStrategy by BaseApplication.instance.kodein.instance()

    fun clear(context: Context) {
        GlobalScope.launch {
            imageLoader.clearCache(context)
            clearDownloads()
        }
    }

    fun getCacheSize(context: Context): Long {
        return imageLoader.getCacheSize(context) + getDownloadSize()
    }

    private fun clearDownloads() {
        // Any exception is swallowed, so removal can stop partway with no error reported.
        try {
            val downloadManager = DownloadManager.getInstance()
            val downloads = downloadManager.getAllTasks()
            // Picks the same tasks that getDownloadSize counts, so a clear empties what was
            // measured.
            downloads?.filter { it.getAggregateStatus() !in arrayOf(DownloadStatus.STATUS_DOWNLOADING, DownloadStatus.STATUS_SUCCESS) }
                ?.forEach {
                    DownloadManager.getInstance().removeTask(it, false)
                }
        } catch (e: Throwable) {
            // failures while clearing downloads are ignored
        }
    }

    private fun getDownloadSize(): Long {
        var size = 0L
        try {
            val downloads = DownloadManager.getInstance().getAllTasks()
            // Example: failed tasks with 3 MB and 2 MB downloaded give 5 MB, and a running task is
            // skipped.
            downloads?.filter { it.getAggregateStatus() !in arrayOf(DownloadStatus.STATUS_DOWNLOADING, DownloadStatus.STATUS_SUCCESS) }
                ?.forEach { size += it.getDownloadedSize()}
        } catch (e: Throwable) {
            // failures while reading downloads are ignored
        }
        return size
    }
}
