/*
 * Implements TraceRouteListener by forwarding each callback to an optional function-typed field,
 * so a caller supplies only the handlers it needs and the rest do nothing.
 */
package com.zenlelix.rocket.traceroute.callback

import com.zenlelix.rocket.traceroute.model.ProbeSettings

class TraceRouteListenerAdapter: TraceRouteListener {

    /**
     * Each handler is nullable and starts null; the safe-call invoke turns an unset handler's
     * callback into a no-op rather than a crash.
     */
    private var onResultListener:((ProbeSettings) -> Unit)? = null
    private var onTextListener:((String, ProbeSettings) -> Unit)? = null
    private var onErrorListener:((code: Int, reason: String) -> Unit)? = null
    private var onCompleteListener:(() -> Unit)? = null

    override fun onResult(traceRouteResult: ProbeSettings) {
        onResultListener?.invoke(traceRouteResult)
    }

    override fun onComplete() {
        onCompleteListener?.invoke()
    }

    override fun onText(text: String, traceRouteResult: ProbeSettings) {
        onTextListener?.invoke(text, traceRouteResult)
    }

    override fun onError(code: Int, reason: String) {
        onErrorListener?.invoke(code,reason)
    }

}
