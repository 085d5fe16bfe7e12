/*
 * Gson-mapped holder of the session tokens and the two user ids. @Keep and the explicit
 * @SerializedName keys keep the JSON names stable under code shrinking, and any key missing from
 * the JSON leaves its field null.
 */
package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AppAuthInfo(
    @Expose
    @SerializedName(value = "userToken")
    val userToken: String?,
    @Expose
    @SerializedName(value = "ticketToken")
    val ticketToken: String?,
    @Expose
    @SerializedName(value = "userId")
    val userId: String?,
    @Expose
    @SerializedName(value = "tapUserId")
    val tapUserId: String?,
)
