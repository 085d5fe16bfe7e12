/*
 * Reads the JSON retry_after number into countDownSecond, which is 0 when the field is missing.
 */
package com.taptap.compat.account.base.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RetryAfter(
        @SerializedName(value = "retry_after")
        @Expose
        val countDownSecond: Int = 0
)
