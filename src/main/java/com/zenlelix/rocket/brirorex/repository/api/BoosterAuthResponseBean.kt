/*
 * Response with a node list that may be null rather than empty.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterAuthResponseBean(
    val nodes: List<BoosterAuthNodeBean>?
)
