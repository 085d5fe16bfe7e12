/*
 * Response of the new-UID lookup; newUID falls back to an empty string when the payload omits it.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapIdNewUidResponse(
    @SerialName("tapid")
    private val tapid: String?,
    @SerialName("newUID")
    val newUID: String = ""
)
