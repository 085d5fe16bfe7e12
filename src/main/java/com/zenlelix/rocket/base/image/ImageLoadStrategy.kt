/*
 * Contract for an image backend: clear disk and memory caches, report the disk cache size, and
 * load one request.
 */
package com.zenlelix.rocket.base.image

import android.content.Context

interface ImageLoadStrategy {
    /**
     * 清除硬盘与内存缓存
     */
    fun clearCache(context: Context)

    /**
     * 获取硬盘缓存大小
     */
    fun getCacheSize(context: Context): Long

    /**
     * 加载图片
     *
     * @param config 加载图片配置参数
     */
    fun load(config: ImageRequestOptions)
}
