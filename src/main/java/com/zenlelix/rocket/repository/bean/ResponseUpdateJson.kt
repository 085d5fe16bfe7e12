/*
 * Update-check JSON body; UpdateStatus defaults to 0 when absent.
 */
package com.zenlelix.rocket.repository.bean

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ResponseUpdateJson(
    val UpdateStatus: Int = 0
)
