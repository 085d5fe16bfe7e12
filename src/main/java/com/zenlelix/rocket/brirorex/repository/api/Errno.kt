/*
 * Error codes paired with their string values; token expiry is "401", while the other entries
 * reuse their own names.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
enum class Errno(val value: String) {
    OK("OK"),
    TOKEN_EXPIRED("401"), // token 过期
    VERSION_DISABLE("VERSION_DISABLE"), // 版本禁用
    USER_LOCK("USER_LOCK"), // 账号禁用
    UNKNOWN("UNKNOWN"); // 未知错误
}
