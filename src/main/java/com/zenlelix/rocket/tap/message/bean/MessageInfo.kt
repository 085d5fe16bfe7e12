/*
 * Describes one message as read from JSON by Gson or kotlinx serialization, with labels nested as
 * Label objects and created_time kept as a Long.
 */
package com.zenlelix.rocket.tap.message.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenlelix.rocket.commonlibrary.bean.Matchable
import kotlinx.serialization.Serializable

@Serializable
data class MessageInfo(
    @Expose
    @SerializedName("id")
    val id: Long,

    @Expose
    @SerializedName("title")
    val title: String,

    @Expose
    @SerializedName("summary")
    val summary: String,

    @Expose
    @SerializedName("created_time")
    val createdTime: Long,

    @Expose
    @SerializedName("labels")
    val labels: List<Label>,

    @Expose
    @SerializedName("url")
    val url: String
) : Matchable {

    /**
     * Compares by id alone, so copies with different titles or labels still match; null or other
     * types never do.
     */
    override fun matches(other: Matchable?): Boolean {
        return other != null && other is MessageInfo && id == other.id
    }

}
