/*
 * Holds a loss count together with a delay that may be null.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.data

import androidx.annotation.Keep

@Keep
data class NodeSummary(
    val loss: Int, val delay: Int?
)
