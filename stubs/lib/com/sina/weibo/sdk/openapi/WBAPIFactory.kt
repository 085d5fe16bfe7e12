// Stand-in for the Weibo SDK (com.sina.weibo.sdk.openapi): the app's link to the Weibo app. Weibo
// counts as installed when the package com.sina.weibo is; a share goes to it as an Intent started
// for a result, once the app is registered with its key, and doResultIntent reads the Intent it
// sends back: "err_code" 0 is the share done, 1 (or no answer) a cancel, any other an error.
package com.sina.weibo.sdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback

interface IWBAPI {
    fun registerApp(context: Context, authInfo: AuthInfo)
    fun isWBAppInstalled(): Boolean
    fun shareMessage(activity: Activity, message: WeiboMultiMessage, clientOnly: Boolean)
    fun doResultIntent(data: Intent?, callback: WbShareCallback)
}

object WBAPIFactory {
    const val WEIBO_PACKAGE = "com.sina.weibo"
    const val REQUEST_WEIBO_SHARE = 10001

    /** The app key registerApp was called with. */
    private var appKey: String? = null

    fun createWBAPI(context: Context): IWBAPI = object : IWBAPI {
        override fun registerApp(context: Context, authInfo: AuthInfo) {
            appKey = authInfo.appKey
        }

        override fun isWBAppInstalled(): Boolean = runCatching {
            context.packageManager.getPackageInfo(WEIBO_PACKAGE, 0)
        }.isSuccess

        override fun shareMessage(activity: Activity, message: WeiboMultiMessage, clientOnly: Boolean) {
            val bundle = Bundle()
            message.toBundle(bundle)
            bundle.putString("app_key", appKey)
            activity.startActivityForResult(Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtras(bundle),
                REQUEST_WEIBO_SHARE)
        }

        override fun doResultIntent(data: Intent?, callback: WbShareCallback) {
            when (val code = data?.getIntExtra("err_code", 1) ?: 1) {
                0 -> callback.onComplete()
                1 -> callback.onCancel()
                else -> callback.onError(UiError(code, data?.getStringExtra("err_msg"), null))
            }
        }
    }
}
