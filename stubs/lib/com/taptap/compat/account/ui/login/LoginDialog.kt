// Stand-in for the TapTap account SDK's sign-in window (a sign-in service, not rebuilt here): it
// opens the sign-in page on the given tab and tells callback whether the page closed signed in.
package com.taptap.compat.account.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object LoginDialog {
    fun show(activity: Activity, method: LoginMethod, extras: Bundle?, callback: (Boolean) -> Unit) {
        LoginPageActivity.pendingCallback = callback
        activity.startActivity(Intent(activity, LoginPageActivity::class.java).apply {
            extras?.let { putExtras(it) }
            putExtra(LoginPageActivity.KEY_METHOD, method.name)
        })
    }
}
