/*
 * Gson model of a registration reply. The JSON "token" object maps to loginInfo and "preregister"
 * maps to preRegisterBean, while action and id_token stay strings. Any field missing from the JSON
 * stays null.
 */
package com.taptap.compat.account.base.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegisterResponse(
        @SerializedName(value = "action")
        @Expose
        val action: String? = null,
        @SerializedName(value = "token")
        @Expose
        val loginInfo: LoginInfo? = null,
        @SerializedName(value = "id_token")
        @Expose
        val idToken: String? = null,
        @Expose
        @SerializedName(value = "preregister")
        val preRegisterBean: PreRegisterBean? = null
)
