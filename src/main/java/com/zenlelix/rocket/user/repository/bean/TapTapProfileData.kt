/*
 * Serializable result code whose message and error fields default to empty when missing.
 */
package com.zenlelix.rocket.user.repository.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapTapProfileData(
    val code: Int,
    val msg: String = "",
    val error: String = "",
    val error_description: String = ""
)
