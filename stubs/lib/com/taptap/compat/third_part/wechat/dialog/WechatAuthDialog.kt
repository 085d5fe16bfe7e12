// Stand-in for the WeChat sign-in SDK's web sign-in dialog (a sign-in service, not rebuilt here):
// with no WeChat app or service here it tells the user that WeChat sign-in is not available.
package com.taptap.compat.third_part.wechat.dialog

import android.app.AlertDialog
import android.content.Context

class WechatAuthDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage("WeChat is not available")
    }
}
