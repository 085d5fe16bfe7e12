/*
 * Groups the route, network state and location into one Gson object; @SerializedName sets its JSON
 * keys, so they differ from the Kotlin property names.
 */
package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class BriroRexClientParams(
    @SerializedName("route")
    @Expose
    val routerInfo: RouteInfo?,
    @SerializedName("X-Network-State")
    @Expose
    val networkState: String?,
    @SerializedName("X-Loc")
    @Expose
    val loc: LocBean?,
)
