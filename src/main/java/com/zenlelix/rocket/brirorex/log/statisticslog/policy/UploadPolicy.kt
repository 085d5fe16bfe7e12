package com.zenlelix.rocket.brirorex.log.statisticslog.policy

/**
 * 上报策略
 */
enum class UploadPolicy {

    /** 全部上报 **/
    All,

    /** 正常上报 **/
    Normal,

    /** 不上报 **/
    None
}
