/*
 * Holds a node's host, port, optional path and TLS flag, and joins them into a URL.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class HostAndPortBean(
    var host: String,
    var port: Int,
    var authPath: String? = null,
    var tls: Boolean? = false
) {
    fun getUrl():String{
        return if (tls == true) {
            "https://${host}:${port}${authPath ?: ""}"
        } else {
            "http://${host}:${port}${authPath ?: ""}"
        }
    }
}
