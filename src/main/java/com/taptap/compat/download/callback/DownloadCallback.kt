/*
 * Listener for one download id: status changes with an optional error, and progress counts with
 * speed.
 */
package com.taptap.compat.download.callback

import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus

interface DownloadCallback {
    fun onStatusChanged(id: String, status: DownloadStatus, errorMessage: DownloadErrorMessage?)
    fun onProgress(id: String, progress: Long, total: Long, speed: Long)
}
