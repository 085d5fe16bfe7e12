/*
 * Serializable errno and errmsg strings, both defaulting to empty when absent.
 */
package com.zenlelix.rocket.base.net.http.response

import kotlinx.serialization.Serializable

@Serializable
data class Result(
    val errno: String = "",
    val errmsg: String = ""
)
