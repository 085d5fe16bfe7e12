/*
 * Immutable game entry pairing a package name with its regions.
 */
package com.zenlelix.rocket.brirorex.bean

import androidx.annotation.Keep

@Keep
data class BoosterGame(
    val packageName: String,
    val name: String?,
    val regions: List<BoosterRegion>
)
