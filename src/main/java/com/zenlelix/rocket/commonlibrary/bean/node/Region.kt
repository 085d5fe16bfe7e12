/*
 * Serializable node region keyed by a required nodeId; text fields default to empty.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import kotlinx.serialization.Serializable

@Serializable
data class Region(
    var nodeId: Int,                //节点id
    var area: String = "",        //洲id
    var country: String = "",     //国家
    var city: String = "",        //城市
)
