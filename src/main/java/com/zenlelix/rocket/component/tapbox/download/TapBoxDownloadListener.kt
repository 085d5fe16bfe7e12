/*
 * Callbacks that the TapBox downloader invokes as a download starts, progresses and ends.
 */
package com.zenlelix.rocket.component.tapbox.download

import java.io.File

interface TapBoxDownloadListener {

    fun onStart()

    fun onProgress(offset: Long, total: Long, speed: String?)

    fun onCompleted(file: File?)

    fun onError()

    fun onCancel()

}
