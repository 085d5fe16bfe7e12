// Stand-in for the TapTap account SDK's sign-in page for other apps (a sign-in service, not rebuilt
// here): it signs in on the sign-in page and answers the caller's request with a LoginResponse in
// the "com.taptap.sdk.response" extra; closing it answers a cancel.
package com.taptap.compat.account.ui.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taptap.compat.account.base.bean.LoginInfo
import com.taptap.compat.account.ui.login.LoginPageActivity
import com.taptap.compat.account.ui.login.sdk.bean.LoginResponse

abstract class BaseTapAccountSdkActivity : LoginPageActivity() {
    /** Sets up what the page needs before it shows. */
    abstract fun onInit()

    override fun onCreate(savedInstanceState: Bundle?) {
        onInit()
        super.onCreate(savedInstanceState)
        answer(LoginResponse(null, requestState(), null, null, true), Activity.RESULT_CANCELED)
    }

    private fun requestState() = intent.extras?.getString("com.taptap.sdk.request.state")

    private fun answer(response: LoginResponse, code: Int) {
        setResult(code, Intent().putExtra("com.taptap.sdk.response", response.toBundle()))
    }

    override fun onSignedIn(token: LoginInfo) {
        answer(LoginResponse(token, requestState(), null, null, false), Activity.RESULT_OK)
        finish()
    }
}
