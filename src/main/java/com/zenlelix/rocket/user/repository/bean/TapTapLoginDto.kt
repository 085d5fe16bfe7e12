/*
 * Serializable holder for a nullable TapTap ID token sent at login.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapTapLoginDto(
    val idToken: String?
)
