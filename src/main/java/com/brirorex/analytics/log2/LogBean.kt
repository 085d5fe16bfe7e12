package com.brirorex.analytics.log2

import com.brirorex.analytics.log.config.LogConfig
import org.json.JSONObject

class LogBean(
    val project: String?,
    val logStore: String?,
    val topic: String?,
    var content: JSONObject?
) {
    // Log time in seconds; uses the provided "time" property and falls back to the device clock
    val timestamp: Long = try {
        (LogConfig.propertyProvider?.getProperty("time") ?: throw NullPointerException())
            .toLong() / 1000
    } catch (e: Exception) {
        System.currentTimeMillis() / 1000
    }

    /**
     * Both keys join the three ids, with nulls written as "null". For example, a, b and c give
     * "a$b$c" and "a:b:c".
     */
    val fileName: String get() = "$project$$logStore$$topic"
    val cacheKey: String get() = "$project:$logStore:$topic"
}
