package com.zenlelix.rocket.brirorex.log.statisticslog.policy

/**
 * 缓存策略
 */
enum class CachePolicy {

    /** 全部缓存 **/
    All,

    /** 正常缓存 **/
    Normal,

    /** 不缓存 **/
    None
}
