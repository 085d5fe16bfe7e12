/*
 * Network a probe targets; ProbeSettings defaults to Cellular.
 */
package com.zenlelix.rocket.traceroute.model

enum class NetworkType {
    Default,
    Cellular,
    Wifi
}
