/*
 * Module-internal serializable pair of packageName and name strings, both required when decoding.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
internal data class AppPackageItem(
    val packageName: String,
    val name: String
)
