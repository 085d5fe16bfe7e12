// Stand-in for the TapDB analytics SDK (an analytics service, not rebuilt here): it keeps what the
// app tells it (client id, channel, version, user) and sends nothing.
package com.tapdb.sdk

import android.content.Context

object TapDB {
    var clientId: String? = null
        private set
    var channel: String? = null
        private set
    var version: String? = null
        private set
    var user: String? = null
        private set

    @JvmStatic
    fun initWithClientId(context: Context, clientId: String?, channel: String?, version: String?) {
        this.clientId = clientId
        this.channel = channel
        this.version = version
    }

    @JvmStatic
    fun setUser(userId: String?) {
        user = userId
    }
}
