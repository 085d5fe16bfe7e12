/*
 * A fixed, ordered region list whose order sets the discovery screen's tab order and page order.
 */
package com.zenlelix.rocket.model.discovery

import com.zenlelix.rocket.commonlibrary.config.Region2

object DiscoveryAreas {
    val areas = listOf(
        Region2.CN,
        Region2.HT,
        Region2.JP,
        Region2.KR,
        Region2.US,
        Region2.SEA,
    )
}
