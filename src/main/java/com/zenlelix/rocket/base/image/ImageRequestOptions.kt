/*
 * Holds the settings for one image request, filled through a fluent builder. Callers get an
 * ImageRequestBuilder from builder() and chain its setters. build() then passes the builder to the
 * init block, which copies every builder field into a new options object. Fields with private
 * setters change only through that copy; context, url, target, resourceCallback and
 * loadingCallback stay publicly writable afterward. Options built with no builder keep every
 * default shown below, such as DiskCacheStrategy.ALL and CenterCrop.
 */
package com.zenlelix.rocket.base.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.engine.GlideException

/**
 * 图片请求配置<br></br>
 * 请使用ImageRequestOptions构建图片请求配置
 */
class ImageRequestOptions(builder: ImageRequestBuilder? = null) {

    /**
     * context
     */
    var context: Context? = null

    /**
     * 加载中占位图
     */
    var placeholderRes = 0
        /**
         * Plain resource id, 0 when unset; the builder's setPlaceholder writes here, not to
         * placeholderResId.
         */
        private set

    /**
     * pic url
     */
    var url: String? = null

    /**
     * 目标view
     */
    var target: ImageView? = null

    /**
     * Width/Height
     */
    var overrideSize: IntArray? = null
        /**
         * Two entries, index 0 for width and index 1 for height, or null for no override.
         */
        private set

    /**
     * 缓存策略
     */
    var diskCacheStrategy = DiskCacheStrategy.ALL
        private set

    /**
     * Drawable资源
     */
    var placeholderResId: Int? = null
        /**
         * Nullable twin of placeholderRes; no builder method sets it, so options from the builder
         * keep null.
         */
        private set
    var uri: Uri? = null
        private set
    var overrideHeight = 0
        private set
    var animated = true
        private set
    var hasBorder = false
        private set
    var borderWidth = 0
        private set
    var borderColor = 0
        private set
    var hasCorners = false
        private set
    var cornerRadius = 0
        private set
    var cornerType = CornerType.ALL
        private set
    var cornerMargin = 0
        private set

    /**
     * 图片缩放裁剪方式
     */
    var scaleType = ImageScaleType.CenterCrop
        private set

    /**
     * 原图的比例，不指定或1为原图
     * thumbnailMultiplier(0.0~1.0) is multiplied by the dimensions of the original target.
     * eg: the original width is 500. the multiplier is .2. the new width is 100.
     */
    var thumbnailMultiplier = 1.0f
        private set
    /**
     * Unlike the listeners below, these two lambdas have public setters and can be assigned after
     * building.
     */
    var resourceCallback: ((Bitmap) -> Unit)? = null
    var loadingCallback: (() -> Unit)? = null

    /**
     * url, isComplete, percentage, bytesRead, totalBytes
     */
    var progressListener: ((String, Boolean, Int, Long, Long) -> Unit)? = null
        private set
    var errorListener: ((GlideException) -> Unit)? = null
        private set
    var bitmapCallback: ((Bitmap?) -> Unit)? = null
        private set

    /**
     * A null builder leaves all defaults; otherwise each field takes the builder's value at build
     * time, so lambdas and the size array are shared by reference, not cloned.
     */
    init {
        builder?.apply {
            this@ImageRequestOptions.context = this.context
            this@ImageRequestOptions.url = this.url
            this@ImageRequestOptions.uri = this.uri
            this@ImageRequestOptions.placeholderResId = this.placeholderResId
            this@ImageRequestOptions.target = this.target
            this@ImageRequestOptions.placeholderRes = this.placeholderRes
            this@ImageRequestOptions.diskCacheStrategy = this.diskCacheStrategy
            this@ImageRequestOptions.overrideSize = this.overrideSize
            this@ImageRequestOptions.animated = this.animated
            this@ImageRequestOptions.hasBorder = this.hasBorder
            this@ImageRequestOptions.overrideHeight = this.overrideHeight
            this@ImageRequestOptions.borderWidth = this.borderWidth
            this@ImageRequestOptions.borderColor = this.borderColor
            this@ImageRequestOptions.hasCorners = this.hasCorners
            this@ImageRequestOptions.cornerRadius = this.cornerRadius
            this@ImageRequestOptions.cornerType = this.cornerType
            this@ImageRequestOptions.cornerMargin = this.cornerMargin
            this@ImageRequestOptions.scaleType = this.scaleType
            this@ImageRequestOptions.thumbnailMultiplier = this.thumbnailMultiplier
            this@ImageRequestOptions.resourceCallback = this.resourceCallback
            this@ImageRequestOptions.loadingCallback = this.loadingCallback
            this@ImageRequestOptions.progressListener = this.progressListener
            this@ImageRequestOptions.errorListener = this.errorListener
            this@ImageRequestOptions.bitmapCallback = this.bitmapCallback
        }
    }

    companion object {
        /**
         * Entry point for callers; returns a fresh builder whose defaults match those of the
         * options class.
         */
        fun builder() = ImageRequestBuilder()
    }

    /**
     * Every property has a private setter, so state changes only through the fluent methods, each
     * of which returns the builder itself for chaining.
     */
    class ImageRequestBuilder {

        var url: String? = null
            private set

        var target: ImageView? = null
            private set

        var overrideSize: IntArray? = null
            private set

        var diskCacheStrategy = DiskCacheStrategy.ALL
            private set

        var animated = true
            private set

        var placeholderResId: Int? = null
            private set

        var placeholderRes = 0
            private set

        var errorListener: ((GlideException) -> Unit)? = null
            private set

        var resourceCallback: ((Bitmap) -> Unit)? = null
            private set

        var progressListener: ((String, Boolean, Int, Long, Long) -> Unit)? = null
            private set

        var loadingCallback: (() -> Unit)? = null
            private set

        var context: Context? = null
            private set

        var uri: Uri? = null
            private set

        var overrideHeight = 0
            private set

        var hasBorder = false
            private set

        var borderWidth = 0
            private set

        var borderColor = 0
            private set

        var hasCorners = false
            private set

        var cornerRadius = 0
            private set

        var cornerType = CornerType.ALL
            private set

        var cornerMargin = 0
            private set

        /**
         * 图片裁剪方式
         */
        var scaleType = ImageScaleType.CenterCrop
            private set

        var thumbnailMultiplier = 1.0f
            private set

        var bitmapCallback: ((Bitmap?) -> Unit)? = null
            private set

        fun url(url: String) = apply {
            this.url = url
        }

        /**
         * Allocates a new array on every call, so options built earlier keep their own size if
         * this is called again; setOverrideSize(200, 100) stores [200, 100].
         */
        fun setOverrideSize(width: Int, height: Int) = apply {
            overrideSize = intArrayOf(width, height)
        }

        fun setPlaceholder(resId: Int) = apply {
            placeholderRes = resId
        }

        /**
         * The only builder method that changes scaleType from CenterCrop, and nothing on the
         * builder switches it to another mode.
         */
        fun circleCrop() = apply {
            scaleType = ImageScaleType.CircleCrop
        }

        fun animated(animated: Boolean) = apply {
            this.animated = animated
        }

        /**
         * hasBorder is raised only for a nonzero width, so border(0, color) stores the color but
         * leaves the flag as it was.
         */
        fun border(borderWidth: Int, borderColor: Int) = apply {
            if (borderWidth != 0) {
                this.hasBorder = true
            }
            this.borderWidth = borderWidth
            this.borderColor = borderColor
        }

        /**
         * Follows the same pattern as border: a radius of 0 stores the type and margin without
         * setting hasCorners.
         */
        fun corners(radius: Int, cornerType: CornerType, margin: Int) = apply {
            if (radius != 0) {
                this.hasCorners = true
            }
            this.cornerRadius = radius
            this.cornerType = cornerType
            this.cornerMargin = margin
        }

        /**
         * Snapshots the current builder state; the builder stays usable, and later calls do not
         * alter options already built.
         */
        fun build() = ImageRequestOptions(this)

        fun bitmapCallback(callBack: (Bitmap?) -> Unit) = apply {
            bitmapCallback = callBack
        }
    }
}
