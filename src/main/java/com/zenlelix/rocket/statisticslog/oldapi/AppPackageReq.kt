/*
 * Module-internal serializable request wrapping a required list of AppPackageItem entries.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
internal data class AppPackageReq(
    val list: List<AppPackageItem>
)
