/*
 * Serializable request holding one game id; gameId has no default, so decoding needs it present.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLikeReq(
    val gameId: Long
)
