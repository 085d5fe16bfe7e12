/*
 * Holds share content as six nullable strings that Gson reads from JSON, leaving a field null when
 * its key is missing.
 */
package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ShareParams(
    @SerializedName("title")
    @Expose
    val title: String?,
    @SerializedName("description")
    @Expose
    val description: String?,
    @SerializedName("url")
    @Expose
    val url: String?,
    @SerializedName("imageUrl")
    @Expose
    val imageUrl: String?,
    @SerializedName("base64Image")
    @Expose
    val base64Image: String?,
    @SerializedName("identify")
    @Expose
    val identify: String?,
)
