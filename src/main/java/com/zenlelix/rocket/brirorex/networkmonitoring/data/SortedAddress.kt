/*
 * Pairs a socket address with a mutable delay; toString prints the address, a colon, then the
 * delay.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.data

import androidx.annotation.Keep
import java.net.InetSocketAddress

@Keep
data class SortedAddress(
    val address: InetSocketAddress,
    var delay: Int
) {
    override fun toString(): String {
        return "$address:$delay"
    }
}
