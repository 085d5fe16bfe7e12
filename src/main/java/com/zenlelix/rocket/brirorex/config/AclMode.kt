package com.zenlelix.rocket.brirorex.config

import androidx.annotation.Keep

/**
 * Which ACL the tunnel uses: the game's own, or one debug rule for all traffic. Crosses the binder
 * as its ordinal.
 */
@Keep
enum class AclMode {
    Game,
    Direct,
    HighSpeed,
    BlackHouse,
    Download
}
