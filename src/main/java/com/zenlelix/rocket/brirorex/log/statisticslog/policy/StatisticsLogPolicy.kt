package com.zenlelix.rocket.brirorex.log.statisticslog.policy

/**
 * 加速器内部事件上报中心入库与上报逻辑策略
 */
enum class StatisticsLogPolicy(
    /** 缓存策略 **/
    val cachePolicy: CachePolicy,
    /** 上报策略 **/
    val uploadPolicy: UploadPolicy
) {

    /**
     * 默认方式，正常缓存，正常上报
     */
    Default(CachePolicy.Normal, UploadPolicy.Normal),

    /**
     * 不缓存，全部上报
     */
    OnlyUpload(CachePolicy.None, UploadPolicy.All),

    /**
     * 全部缓存，不上报
     */
    OnlyCache(CachePolicy.All, UploadPolicy.None),

    /**
     * 不缓存，不上报
     */
    None(CachePolicy.None, UploadPolicy.None)
}
