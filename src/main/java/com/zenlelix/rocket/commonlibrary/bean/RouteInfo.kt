/*
 * Describes a route; every field has a default, so RouteInfo() builds an empty, non-optional
 * route.
 */
package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep

@Keep
data class RouteInfo(
    val name: String = "",
    val title: String = "",
    val area: String = "",
    val country: String = "",
    val city: String = "",
    val optional: Boolean = false,
)
