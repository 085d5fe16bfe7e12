/*
 * Named log levels, each carrying an integer code used for matching.
 */
package com.zenlelix.rocket.brirorex.log

import androidx.annotation.Keep

@Keep
enum class BoosterLogLevel(val level: Int) {
    // 所有日志
    All(0),
    Verbose(1),
    Debug(2),
    Info(3),
    Warn(4),
    // 上线
    OnLine(5),
    // 关闭日志
    None(99);

    companion object {

        fun from(integer: Int?): BoosterLogLevel {
            // Null or unmatched codes, such as 7, yield None.
            return values().find { integer != null && it.level == integer } ?: None
        }
    }
}
