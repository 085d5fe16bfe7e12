package com.zenlelix.rocket.brirorex.config

import androidx.annotation.Keep

/**
 * Which apps the VPN takes in. Crosses the binder as its ordinal.
 */
@Keep
enum class ProxyMode {
    SuperWhitelist,
    Whitelist,
    BlackList,
    All
}
