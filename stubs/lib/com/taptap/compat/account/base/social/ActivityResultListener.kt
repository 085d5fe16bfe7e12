// Stand-in for the TapTap account SDK's third-party sign-in provider type (a sign-in service, not
// rebuilt here): each provider shows its button and takes the activity results of its sign-in.
package com.taptap.compat.account.base.social

import android.content.Context
import android.content.Intent
import android.view.View
import com.taptap.compat.account.base.bean.SocialConfig

interface ActivityResultListener {
    fun setSocial(social: SocialConfig)
    fun getLoginView(context: Context): View?
    fun isLoggingIn(): Boolean
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun release()
}
