/*
 * Callbacks for a network check: start, stop and query it, and report completion, cancellation,
 * failure and a result with loss, delay, corruption and error details.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck.listener

interface NetCheckListener {

    fun isChecking(): Boolean
    fun startCheck()
    fun onChecked()
    fun onCanceled()
    fun onFailed()
    fun stopCheck()
    fun onResult(
        existLossPackage: Boolean,
        existDelay: Boolean,
        corruption: Boolean,
        delayTime: Long?,
        errorMsg: String?
    )
}
