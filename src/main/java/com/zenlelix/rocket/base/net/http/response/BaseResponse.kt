/*
 * Pairs a Result with optional data; absent fields decode to defaults.
 */
package com.zenlelix.rocket.base.net.http.response

import kotlinx.serialization.Serializable

@Serializable
data class BaseResponse<out T : Any?>(
    val result: Result = Result(),
    val data: T? = null
)
