package com.zenlelix.rocket.traceroute.model

/**
 * Trace route result for specific ip
 */
data class IpResult(
    private val ip: String,
    val delays: List<Double>
)
