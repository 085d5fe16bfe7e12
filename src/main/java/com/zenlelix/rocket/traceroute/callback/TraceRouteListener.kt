/*
 * Callback contract for a trace-route run, reporting results, text updates, completion and coded
 * errors.
 */
package com.zenlelix.rocket.traceroute.callback

import com.zenlelix.rocket.traceroute.model.ProbeSettings

interface TraceRouteListener {

    fun onResult(traceRouteResult: ProbeSettings)

    fun onComplete()

    fun onText(text: String, traceRouteResult: ProbeSettings)

    fun onError(code: Int, reason: String)
}
