/*
 * Describes a serializable booster node: location labels, an optional ping endpoint and cluster
 * groups, with a method that turns the ping endpoint into a socket address.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import androidx.annotation.Keep
import java.net.InetSocketAddress
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BoosterNodeV2Bean(
    var name: String,
    var area: String? = null,
    var country: String? = null,
    var city: String? = null,
    var title: String? = null,
    var optional: Boolean? = false,
    var ping: HostAndPortBean? = null,
    var groupList: List<ClusterBean>? = null
) {
    fun convertToSocketAddress(): InetSocketAddress? {
        // The property is copied into a local so the mutable value can be smart-cast to non-null;
        // an unset ping yields null.
        val ping = ping ?: return null
        return InetSocketAddress(ping.host, ping.port)
    }
}
