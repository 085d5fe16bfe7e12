/*
 * Configures the app-wide Glide instance. applyOptions sets a 200 MB disk cache under the app's
 * cache directory and scales Glide's computed memory cache and bitmap pool by 1.2.
 * registerComponents replaces the GlideUrl network loader with an OkHttp loader built by
 * ProgressManager, so every URL load goes through its progress interceptor and SSL settings.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.File
import java.io.InputStream

@GlideModule
class GlideConfiguration : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val cachePath = "${context.cacheDir.path}${File.separator}.image"
        builder.setDiskCache(
                InternalCacheDiskCacheFactory(context, cachePath, IMAGE_DISK_CACHE_MAX_SIZE)
        )

        // For example, if the calculator proposes 10,000,000 bytes, 1.2 times that gives
        // 12,000,000. The Double product is truncated to Int before it is widened to Long.
        val calculator = MemorySizeCalculator.Builder(context).build()
        val defaultMemoryCacheSize = calculator.memoryCacheSize
        val defaultBitmapPoolSize = calculator.bitmapPoolSize

        builder.setMemoryCache(LruResourceCache((defaultMemoryCacheSize * DEFAULT_MEMORY_CACHE_SCREENS).toInt().toLong()))
        builder.setBitmapPool(LruBitmapPool((defaultBitmapPoolSize * DEFAULT_BITMAP_POOL_SCREENS).toInt().toLong()))
    }

    /**
     * Returning false stops Glide from scanning the manifest for older-style modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.replace(
                GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(ProgressManager.buildClient())
        )
    }

    companion object {
        private const val IMAGE_DISK_CACHE_MAX_SIZE = 200 * 1024 * 1024L
        private const val DEFAULT_MEMORY_CACHE_SCREENS = 1.2
        private const val DEFAULT_BITMAP_POOL_SCREENS = 1.2
    }

}
