/*
 * Holds a nullable list of items plus nullable version and update fields.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BaseListResponse<T>(
    val list: List<T>? = null,
    val version: String? = null,
    val update: Boolean? = null
)
