package com.zenlelix.rocket.brirorex.booster.provider

/**
 * The callback receives a nullable token, so callers must handle null.
 */
interface CoreUserTokenProvider {
    // Supplies the user token and its expiry time to the callback
    fun tokenProvider(isTapBox: Boolean, callback: (userToken: String?, expired: Long?) -> Unit)
}
