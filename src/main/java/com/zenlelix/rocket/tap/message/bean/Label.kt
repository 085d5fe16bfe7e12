/*
 * Holds one message label's name, read from the JSON field "name".
 */
package com.zenlelix.rocket.tap.message.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class Label(
    @Expose
    @SerializedName("name")
    val name: String
)
