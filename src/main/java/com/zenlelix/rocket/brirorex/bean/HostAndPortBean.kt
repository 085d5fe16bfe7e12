/*
 * Holds host, port, optional path and TLS flag, and joins them into an http or https URL.
 */
package com.zenlelix.rocket.brirorex.bean

import androidx.annotation.Keep

@Keep
data class HostAndPortBean(
    var host: String,
    var port: Int,
    var authPath: String? = null,
    var tls: Boolean? = false
) {
    val url: String get() = "${if (tls == true) "https://" else "http://"}$host:$port${authPath ?: ""}"
}
