package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.annotation.Keep

/**
 * Log record holding a time, message and optional throwable text.
 */
@Keep
data class RocketLogBean(
    val time: Long,
    val log: String,
    val throwable: String? = null,
)
