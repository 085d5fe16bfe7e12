/*
 * Holds a user id that may be null and defaults to null when not supplied.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class UserInfoBean(
    val userId: String? = null,
)
