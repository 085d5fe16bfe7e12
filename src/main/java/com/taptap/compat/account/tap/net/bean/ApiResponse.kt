/*
 * Gson-mapped server reply holding a success flag, raw JSON data and a server timestamp; the
 * setters are private, so deserialization fills them.
 */
package com.taptap.compat.account.tap.net.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ApiResponse {
    @SerializedName("success")
    @Expose
    var success: Boolean = false
        private set

    @SerializedName("data")
    @Expose
    var data: JsonElement? = null
        private set

    @SerializedName("now")
    @Expose
    var now: Long = 0
        private set
}
