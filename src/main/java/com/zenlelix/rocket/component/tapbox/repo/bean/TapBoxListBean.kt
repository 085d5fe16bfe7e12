/*
 * Package-name list decoded from JSON; a missing GamePkgNames key decodes to null, not an empty
 * list.
 */
package com.zenlelix.rocket.component.tapbox.repo.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapBoxListBean(
    val GamePkgNames: List<String>? = null
)
