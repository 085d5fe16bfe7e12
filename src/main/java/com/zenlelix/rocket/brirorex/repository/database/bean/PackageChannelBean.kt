package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.annotation.Keep

/**
 * Nullable package name, channel and optional flag for one game channel.
 */
@Keep
data class PackageChannelBean(
    val packageName: String? = null,
    val channel: String? = null,
    val optional: Boolean? = null
)
