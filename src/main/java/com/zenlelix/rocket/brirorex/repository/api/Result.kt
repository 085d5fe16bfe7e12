package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

/**
 * 结果内容
 *
 * @property errno 结果码
 */
@Keep
data class Result(
    val errno: String = "",
    val errmsg: String = ""
)
