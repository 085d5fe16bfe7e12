/*
 * Holds a user's id, name and avatar for kotlinx serialization; the three @Transient fields are
 * left out of encoding and take their defaults when decoded.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@Keep
data class UserInfoDto(
    var tapId: Long = 0L,
    var name: String? = null,
    var avatar: String? = null,
    @Transient
    var isDeactivated: Boolean = false,
    @Transient
    var deactivatedTime: String? = null,
    @Transient
    var migrate: Boolean = false
)
