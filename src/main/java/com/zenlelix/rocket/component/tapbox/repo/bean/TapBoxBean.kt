/*
 * Version record decoded from JSON; missing keys become 0 or null, and keys must match the
 * property names exactly, including FileSize.
 */
package com.zenlelix.rocket.component.tapbox.repo.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapBoxBean(
        val ver: Long = 0L,
        val FileSize: Long = 0L,
        val downUrl: String? = null,
        val md5: String? = null
)
