/*
 * Envelope whose result status decides whether ApiCoroutinesHandler emits data.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(
    val result: Result = Result(),
    val data: T? = null,
)
