// Stand-in for the QQ open SDK (com.tencent.tauth): the app's link to the QQ app. QQ counts as
// installed when the package com.tencent.mobileqq is; a share goes to it as an Intent started for a
// result, and onActivityResultData reads the result it sends back: RESULT_CANCELED is a cancel,
// RESULT_OK with an "error_code" other than 0 an error, any other RESULT_OK the share done.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError)
    fun onCancel()
}

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?)

class Tencent private constructor(private val appId: String?) {

    fun isQQInstalled(context: Context): Boolean = runCatching {
        context.packageManager.getPackageInfo(QQ_PACKAGE, 0)
    }.isSuccess

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener?) {
        activity.startActivityForResult(Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
            .putExtras(params).putExtra("app_id", appId), REQUEST_QQ_SHARE)
    }

    companion object {
        const val QQ_PACKAGE = "com.tencent.mobileqq"
        const val REQUEST_QQ_SHARE = 10103

        fun createInstance(appId: String?, context: Context): Tencent = Tencent(appId)

        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            if (requestCode != REQUEST_QQ_SHARE || listener == null) return false
            val errorCode = data?.getIntExtra("error_code", 0) ?: 0
            when {
                resultCode == Activity.RESULT_CANCELED -> listener.onCancel()
                errorCode != 0 -> listener.onError(UiError(errorCode, data?.getStringExtra("error_msg"), null))
                else -> listener.onComplete(data?.extras)
            }
            return true
        }
    }
}
