/*
 * Implements ImageLoadStrategy on top of Glide. load turns an ImageRequestOptions into a bitmap
 * request, choosing the source, cache policy, scaling, placeholder, size, transformations and
 * animation from the options. It then starts the request into either a BitmapTarget or the
 * ImageView in config.target. Failures and first results reach the caller through
 * ImageRequestListener, download percentages come through ProgressManager keyed by URL, and
 * delivered bitmaps come through BitmapTarget. Cache size is found by walking the image cache
 * directory, and clearing the disk cache runs on a new thread.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.zenlelix.rocket.base.image.DiskCacheStrategy
import com.zenlelix.rocket.base.image.ImageLoadStrategy
import com.zenlelix.rocket.base.image.ImageRequestOptions
import com.zenlelix.rocket.base.image.ImageScaleType
import com.zenlelix.rocket.base.net.imageloader.glide.corner.BorderTransformation
import com.zenlelix.rocket.base.net.imageloader.glide.corner.CropTransformation
import java.io.File
import java.util.Locale
import com.bumptech.glide.load.engine.DiskCacheStrategy as GlideDiskCacheStrategy

class GlideImageLoader : ImageLoadStrategy {

    /**
     * Any failure, including a missing directory, reports 0 instead of propagating.
     */
    override fun getCacheSize(context: Context): Long {
        return try {
            val cachePath = "${context.cacheDir.path}${File.separator}.image"
            calculateDirectorySize(File(context.cacheDir, cachePath))
        } catch (throwable: Throwable) {
            0
        }
    }

    override fun clearCache(context: Context) {
        // Glide's clearDiskCache must run off the main thread, so each call starts a new thread.
        Thread(CacheClearTask(context)).start()
    }

    override fun load(config: ImageRequestOptions) {
        val context = config.context ?: return
        val url = config.url
        val uri = config.uri
        val fallbackResId = config.placeholderResId
        // With no URL, no URI and no fallback resource there is nothing to load, so no request is
        // built.
        if (url.isNullOrBlank() && uri == null && fallbackResId == null) {
            return
        }
        // Source priority is URL, then URI, then fallbackResId. A blank URL counts as absent, so a
        // URL of only spaces with a URI set loads the URI.
        val request = Glide.with(context).asBitmap()
        // load图片地址
        if (!url.isNullOrBlank()) {
            request.load(url)
        }
        // load uri图片
        if (url.isNullOrBlank() && uri != null) {
            request.load(uri)
        }
        if (url.isNullOrBlank() && uri == null && fallbackResId != null) {
            request.load(fallbackResId)
        }
        // 磁盘缓存策略
        when (config.diskCacheStrategy) {
            DiskCacheStrategy.ALL -> request.diskCacheStrategy(GlideDiskCacheStrategy.ALL)
            DiskCacheStrategy.NONE -> request.diskCacheStrategy(GlideDiskCacheStrategy.NONE)
            DiskCacheStrategy.RESOURCE -> request.diskCacheStrategy(GlideDiskCacheStrategy.RESOURCE)
            DiskCacheStrategy.DATA -> request.diskCacheStrategy(GlideDiskCacheStrategy.DATA)
            DiskCacheStrategy.AUTOMATIC -> request.diskCacheStrategy(GlideDiskCacheStrategy.AUTOMATIC)
            else -> {}
        }
        // 图片模式
        when (config.scaleType) {
            ImageScaleType.FitCenter -> request.fitCenter()
            ImageScaleType.CenterInside -> request.centerInside()
            ImageScaleType.CenterCrop -> request.centerCrop()
            ImageScaleType.CircleCrop -> request.circleCrop()
            else ->{}
        }

        // loading占位图
        if (config.placeholderRes != 0) {
            request.placeholder(config.placeholderRes)
        }

        // 设置加载图片的高度
        if (config.overrideHeight != 0) {
            // override with one value uses it for both width and height. A valid overrideSize
            // below is applied later and replaces it.
            request.override(config.overrideHeight)
        }

        // 请求监听
        if (config.errorListener != null || config.bitmapCallback != null) {
            request.listener(ImageRequestListener(config))
        }

        // 线型变换
        if (config.hasBorder) {
            request.transform(CropTransformation(config.borderWidth, config.borderColor))
        }

        //圆角变换
        if (config.hasCorners) {
            request.transform(BorderTransformation(config.cornerRadius, config.cornerMargin, config.cornerType))
        }

        // 两个参数，一个宽，一个高
        config.overrideSize?.let {
            // Both dimensions must be positive. For example, [300, 200] is applied, while [300, 0]
            // or [300] is ignored.
            if (it.size > 1 && it[0] > 0 && it[1] > 0) {
                request.override(it[0], it[1])
            }
        }

        // 是否开启动画渐现
        if (config.animated) {
            request.transition(BitmapTransitionOptions.withCrossFade())
        } else {
            request.dontAnimate()
        }

        // 缩略图缩放比
        request.thumbnail(config.thumbnailMultiplier)

        // 下载进度监听
        if (!url.isNullOrBlank()) {
            url.lowercase(Locale.getDefault()).let {
                // Progress is tracked only for URLs starting with http in any case that also have
                // a listener. Registration happens before the request starts, so the first bytes
                // find it.
                if (it.startsWith("http") && config.progressListener != null) {
                    ProgressManager.addListener(url, ProgressCallbackAdapter(config))
                }
            }
        }

        // 结果分发
        if (config.resourceCallback != null || config.loadingCallback != null) {
            // BitmapTarget receives the bitmap itself and sets it on config.target, so the
            // ImageView overload below is skipped.
            request.into(BitmapTarget(config))
            return
        }
        // 直接加载到目标ImageView
        config.target?.let {
            // With neither callbacks nor a target, the request is built but never started.
            request.into(it)
        }
    }


    /**
     * Recursively sums file lengths. A directory whose listing is null counts as 0, and an
     * exception stops the walk and returns the total reached so far.
     */
    private fun calculateDirectorySize(directory: File): Long {
        var result: Long = 0
        try {
            val fileList = directory.listFiles() ?: return 0
            for (file in fileList) {
                result += if (file.isDirectory) {
                    calculateDirectorySize(file)
                } else {
                    file.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    private class ImageRequestListener(private val config: ImageRequestOptions) : RequestListener<Bitmap> {

        /**
         * Returning true marks the failure as handled, so Glide does not call the target's
         * onLoadFailed. A null exception falls through to the target.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            if (e != null) {
                config.errorListener?.invoke(e)
                return true
            }
            return false
        }

        /**
         * Fires bitmapCallback only for the first resource delivered. Returning false lets the
         * target still receive the bitmap.
         */
        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (isFirstResource) {
                config.bitmapCallback?.invoke(resource)
            }
            return false
        }

    }


    private class BitmapTarget(private val config: ImageRequestOptions) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            config.target?.setImageBitmap(resource)
            config.resourceCallback?.invoke(resource)
        }

        /**
         * Errors reach loadingCallback here only when ImageRequestListener did not consume them.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            config.loadingCallback?.invoke()
        }

        /**
         * Left empty, so clearing the request leaves config.target showing its last bitmap.
         */
        override fun onLoadCleared(placeholder: Drawable?) { }

    }

    private class ProgressCallbackAdapter(private val config: ImageRequestOptions) : ImageProgressListener{
        override fun onProgress(url: String, isDone: Boolean, progress: Int, bytesRead: Long, contentLength: Long) {
            config.progressListener?.invoke(url, isDone, progress, bytesRead, contentLength)
        }
    }

    private class CacheClearTask(private val context : Context) : Runnable {
        override fun run() {
            // Glide.get returns the process-wide instance configured by GlideConfiguration.
            Glide.get(context.applicationContext).clearDiskCache()
        }

    }

}
