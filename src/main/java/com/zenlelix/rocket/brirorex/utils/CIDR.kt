package com.zenlelix.rocket.brirorex.utils

/**
 * An address and its prefix length, as the VPN builder takes them.
 */
data class CIDR(val ip: String, val prefix: Int)

/**
 * "172.19.0.1/24" gives 172.19.0.1 and 24; an address without a prefix is a single host (32).
 */
fun parseCIDR(cidr: String): CIDR {
    val parts = cidr.trim().split("/")
    return CIDR(parts[0], parts.getOrNull(1)?.toInt() ?: 32)
}
