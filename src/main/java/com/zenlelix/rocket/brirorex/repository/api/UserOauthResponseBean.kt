package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

/**
 * The answer to the sign-in exchange: the booster's own token and the user it belongs to.
 */
@Keep
data class UserOauthResponseBean(
    val token: String? = null,
    val userInfo: UserInfoBean? = null
)
