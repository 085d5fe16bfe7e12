/*
 * Immutable pair of a game id and an optional region name.
 */
package com.zenlelix.rocket.brirorex.bean

import androidx.annotation.Keep

@Keep
data class BoosterRegion(
        val gameId: Long,
        val regionName: String?
)
