/*
 * Callback receiving one URL's download progress as a percent and byte counts.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

interface ImageProgressListener {
    fun onProgress(url: String, isDone: Boolean, progress: Int, bytesRead: Long, contentLength: Long)
}
