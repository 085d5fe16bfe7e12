/*
 * Wraps an OkHttp response body so each read also reports the running byte total for its URL to a
 * DownloadProgressListener, posted to the main thread. source() wraps the delegate once and caches
 * it, so every reader shares one stream and one counter. Content type and length come straight
 * from the delegate.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class ProgressResponseBody(
        private val url: String,
        private val listener: DownloadProgressListener?,
        private val responseBody: ResponseBody
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead: Long = 0
            var lastNotified: Long = 0

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // End of stream (-1) adds nothing, so the final read posts no extra update.
                totalBytesRead += if (bytesRead == -1L) 0 else bytesRead

                if (lastNotified != totalBytesRead) {
                    lastNotified = totalBytesRead
                    // The total is copied because the posted lambda runs later while reading
                    // continues.
                    val snapshot = totalBytesRead
                    mainHandler.post { listener?.onProgress(url, snapshot, contentLength()) }
                }
                return bytesRead
            }

        }
    }

    interface DownloadProgressListener {
        fun onProgress(url: String, bytesRead: Long, contentLength: Long)
    }

}
