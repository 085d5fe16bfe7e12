/*
 * Node address and port, with nullable arch, key, nonce and token, and a non-null list of modes.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterAuthNodeBean(
    val addr: String,
    val port: Int,
    val arch: String?,
    val key: String?,
    val nonce: String?,
    val token: String?,
    val modes: List<String>
)
