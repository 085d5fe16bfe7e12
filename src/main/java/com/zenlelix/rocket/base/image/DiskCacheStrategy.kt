package com.zenlelix.rocket.base.image

/**
 * 磁盘缓存策略
 */
enum class DiskCacheStrategy {
    /**
     * 缓存可用的资源和原始数据。
     */
    ALL,

    /**
     * 禁用任何内容的缓存。
     */
    NONE,

    /**
     * 较原始数据缓存较少转换后的资源。
     */
    RESOURCE,

    /**
     * 较经过转换的资源缓存较原始数据。
     */
    DATA,

    /**
     * 尝试对远程和本地资源使用最佳的缓存策略
     */
    AUTOMATIC
}
