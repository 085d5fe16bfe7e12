/*
 * Request carrying a game ID and sign, both nullable and null by default.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterStartReqBean(
    val gameID: Long? = null,
    val sign: String? = null
)
