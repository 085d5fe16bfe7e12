/*
 * Builds traceroute arguments from a TraceConfig: ICMP or UDP mode, optional numeric-only output,
 * then max TTL, queries, simultaneous queries and wait time.
 */
package com.zenlelix.rocket.traceroute.model

/**
 * Build traceroute command from [TraceConfig]
 */
fun TraceConfig.makeArgs(): Array<String> {
    val parts = mutableListOf(
        "traceroute"
    )
    if (useICMP) {
        parts.add("-I")
    } else {
        parts.add("-U")
    }
    if (ignoreDomain) {
        parts.add("-n")
    }
    parts.add("-m $maxTTl")
    parts.add("-q $queries")
    parts.add("-N $simQueries")
    parts.add("-w $timeOut")


    return parts.toTypedArray()
}
