/*
 * Guest-login request body carrying the device ID, serialized with kotlinx.serialization.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.Serializable

@Serializable
data class LoginGuestReq constructor(private val deviceID: String)
