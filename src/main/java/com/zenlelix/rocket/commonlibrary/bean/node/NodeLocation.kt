/*
 * Serializable latitude/longitude pair; both coordinates default to 0.0 when absent.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import kotlinx.serialization.Serializable

@Serializable
data class NodeLocation(
    val latitude: Double = 0.0, //纬度
    val longitude: Double = 0.0     //经度
)
