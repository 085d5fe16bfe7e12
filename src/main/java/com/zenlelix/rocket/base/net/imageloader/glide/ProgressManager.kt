/*
 * Connects OkHttp downloads to per-URL progress listeners. buildClient installs an interceptor
 * that wraps each response body in ProgressResponseBody, whose reads post byte counts to the
 * shared dispatcher on the main thread. The dispatcher looks up the listener registered under the
 * request's URL string, converts bytes to a percent, and unregisters the listener once the percent
 * reaches 100. Listeners must be added before a download begins to see its progress.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

import android.text.TextUtils
import com.zenlelix.rocket.base.net.imageloader.glide.ProgressResponseBody.DownloadProgressListener
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal object ProgressManager {
    /**
     * Synchronized because listeners are added from callers' threads and read by the dispatcher on
     * the main thread.
     */
    private val listeners = Collections.synchronizedMap(hashMapOf<String, ImageProgressListener>())
    private val progressDispatcher = ProgressDispatcher()

    private class ProgressDispatcher internal constructor() : DownloadProgressListener {
        override fun onProgress(url: String, bytesRead: Long, contentLength: Long) {
            val listener = getListener(url)
            if (listener != null) {
                // For example, 512 of 2048 bytes gives 25. An unknown (negative) length always
                // gives 0.
                val percent = if (contentLength < 0) 0 else (bytesRead * 1.0f / contentLength * 100.0f).toInt()
                val done = percent >= 100
                listener.onProgress(url, done, percent, bytesRead, contentLength)
                if (done) {
                    removeListener(url)
                }
            }
        }

    }

    private class ProgressInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response = chain.proceed(request)
            response = response.newBuilder()
                    .body(
                            ProgressResponseBody(request.url.toString(), progressDispatcher, response.body!!)
                    )
                    .build()
            return response
        }

    }

    /**
     * Keeps up to 5 idle connections for 5 seconds, with 30-second connect, read and write
     * timeouts.
     */
    fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(ProgressInterceptor())
                .sslSocketFactory(SslHelper.getSSLSocketFactory(), SslHelper.getTrustManager())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .connectionPool(ConnectionPool(5, 5, TimeUnit.SECONDS))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    fun addListener(url: String, listener: ImageProgressListener?) {
        if (!TextUtils.isEmpty(url) && listener != null) {
            listeners[url] = listener
            // Immediately reports 1 percent with zero bytes, so the caller sees the download as
            // started.
            listener.onProgress(url, false, 1, 0, 0)
        }
    }

    fun removeListener(url: String) {
        if (!TextUtils.isEmpty(url)) {
            listeners.remove(url)
        }
    }

    fun getListener(url: String): ImageProgressListener? {
        return if (TextUtils.isEmpty(url) || listeners.isEmpty()) {
            null
        } else listeners[url]
    }

}
