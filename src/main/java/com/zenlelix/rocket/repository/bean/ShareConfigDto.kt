/*
 * Share configuration from JSON; iconUrl stays null when absent.
 */
package com.zenlelix.rocket.repository.bean

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ShareConfigDto(
    val iconUrl: String? = null
)
