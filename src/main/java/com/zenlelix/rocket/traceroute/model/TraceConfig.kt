package com.zenlelix.rocket.traceroute.model

/**
 * simQueries defaults from the values passed, e.g. 20 * 3 = 60, and is sent as -N.
 */
data class TraceConfig (
    var useICMP: Boolean = false, // whether use ICMP or UDP, default UDP
    var ignoreDomain: Boolean = true, // ignore to perform hostname lookups
    val maxTTl: Int = 20,
    val queries: Int = 3,
    val simQueries: Int = maxTTl * queries,
    val timeOut: Int = 1, // How long to wait for a response to a probe
    val isDebug: Boolean = false,
)
