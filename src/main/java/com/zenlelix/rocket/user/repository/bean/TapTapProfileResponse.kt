/*
 * Serializable wrapper pairing a success flag with required TapTap profile data.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapTapProfileResponse(
    val success: Boolean,
    val data: TapTapProfileData
)
