// Stand-in for the TapTap account SDK's sign-in hand-over (a sign-in service, not rebuilt here): a
// token that a sign-in page got from the account service becomes the session's sign-in.
package com.taptap.compat.account.ui.login

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import com.taptap.compat.account.base.session.AccountSession

object LoginRedirector {
    /** A third-party sign-in may start while no one is signed in. */
    fun canLogin(context: Context): Boolean = !AccountSession.getInstance().isLogin()

    fun redirect(result: AccountInfo<*>, context: Context, method: String) {
        val response = (result as? AccountInfo.ResultSuccess<*>)?.data as? RegisterResponse ?: return
        response.loginInfo?.let { AccountSession.getInstance().login(it, response.idToken) }
    }
}
