/*
 * Mutable probe options: network type, TTL limit and host.
 */
package com.zenlelix.rocket.traceroute.model

/**
 * TraceRoute probe settings
 */
class ProbeSettings {
    var networkType = NetworkType.Cellular

    var ttlLimit = -1

    var host: String = ""
}
