/*
 * Lets the host pass a user token, or a token together with an id, through callbacks. Both default
 * bodies answer null at once.
 */
package com.zenlelix.rocket.brirorex.listener

interface UserTokenProvider {

    /**
     * 回调提供 token
     */
    fun tokenProvider(refresh: Boolean, callBack: (String?) -> Unit) { callBack(null) }

    fun tokenAndIdProvider(callBack: (String?, Long?) -> Unit) { callBack(null, null) }

}
