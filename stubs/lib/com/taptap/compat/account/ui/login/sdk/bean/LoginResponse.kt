// Stand-in for the TapTap account SDK's answer to another app's sign-in request (a sign-in service,
// not rebuilt here), as the Bundle that goes back in the "com.taptap.sdk.response" extra.
package com.taptap.compat.account.ui.login.sdk.bean

import android.os.Bundle
import com.taptap.compat.account.base.bean.LoginInfo

class LoginResponse(
    val token: LoginInfo?,
    val state: String?,
    val error: String?,
    val permissions: Array<String>?,
    val cancel: Boolean
) {
    fun toBundle() = Bundle().apply {
        token?.let {
            putString("com.taptap.sdk.response.token.kid", it.kid)
            putString("com.taptap.sdk.response.token.access_token", it.token)
            putString("com.taptap.sdk.response.token.mac_key", it.macKey)
            putString("com.taptap.sdk.response.token.mac_algorithm", it.macAlgorithm)
        }
        putString("com.taptap.sdk.response.state", state)
        putString("com.taptap.sdk.response.error", error)
        putStringArray("com.taptap.sdk.response.permissions", permissions)
        putBoolean("com.taptap.sdk.response.cancel", cancel)
    }
}
