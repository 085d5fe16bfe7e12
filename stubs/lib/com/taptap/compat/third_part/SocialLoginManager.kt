// Stand-in for the third-party sign-in SDKs (WeChat, QQ, Google, Line; sign-in services, not rebuilt
// here). None of their apps or services is on this device, so a sign-in ends at once: the user is
// told that the app is not available and no sign-in is in progress.
package com.taptap.compat.third_part

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

open class SocialLoginManager(private val appName: String, private val packageName: String) {
    var appId: String? = null
        private set

    fun init(appId: String?) {
        this.appId = appId
    }

    fun isLoggingIn(): Boolean = false

    fun isInstalled(context: Context): Boolean = runCatching {
        context.packageManager.getApplicationInfo(packageName, 0)
    }.isSuccess

    fun login(activity: Activity) {
        Toast.makeText(activity, "$appName is not available", Toast.LENGTH_SHORT).show()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun release() {}
}
