/*
 * Request body for the new-UID lookup; tapid may be null.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapIdNewUidReq(
    @SerialName("tapid")
    private val tapid: String?
)
