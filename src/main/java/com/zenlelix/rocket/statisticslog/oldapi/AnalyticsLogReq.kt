/*
 * Serializable log request that pairs device details (ID, model and two version strings) with a
 * free-text content payload.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so any missing key decodes without error.
 */
@Serializable
data class AnalyticsLogReq(
    @SerialName("deviceID")
    val deviceID: String = "",
    /**
     * 机型
     */
    @SerialName("model")
    val model: String = "",
    /**
     * 版本号
     */
    @SerialName("systemVersion")
    val systemVersion: String = "",
    /**
     * 版本号
     */
    @SerialName("version")
    val version: String = "",
    @SerialName("content")
    val content: String = "",
)
