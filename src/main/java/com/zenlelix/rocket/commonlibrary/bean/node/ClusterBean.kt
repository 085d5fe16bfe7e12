/*
 * Holds one serializable cluster entry (a name, an optional gateway endpoint and a free-form mode
 * string) along with three server-type string constants in its companion.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ClusterBean(
    var name: String,
    var gatewayEndpoint: HostAndPortBean? = null,
    var mode: String? = null
) {
    companion object {
        const val SERVER_TYPE_HIGHSPEED = "HighSpeed"
        const val SERVER_TYPE_DOWNLOAD = "Download"
        const val SERVER_TYPE_BLACKHOUSE = "BlackHouse"
    }
}
