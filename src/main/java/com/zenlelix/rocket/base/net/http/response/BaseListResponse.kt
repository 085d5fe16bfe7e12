/*
 * Serializable list holder whose three fields all default to null when absent.
 */
package com.zenlelix.rocket.base.net.http.response

import kotlinx.serialization.Serializable

@Serializable
data class BaseListResponse<out T : Any>(
    val list: List<T>? = null,
    val version: String? = null,
    val update: Boolean? = null
)
