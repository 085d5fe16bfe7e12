// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a request to the WeChat app and its
// answer, each written to and read from the Bundle of the Intent that carries it between the apps.
package com.tencent.mm.opensdk.modelbase

import android.os.Bundle

abstract class BaseReq {
    @JvmField var transaction: String? = null
    @JvmField var openId: String? = null

    open fun toBundle(bundle: Bundle) {
        bundle.putString("wx_transaction", transaction)
        bundle.putString("wx_openid", openId)
    }
}

abstract class BaseResp {
    @JvmField var errCode: Int = 0
    @JvmField var errStr: String? = null
    @JvmField var transaction: String? = null
    @JvmField var openId: String? = null

    /** What WeChat writes into the Intent that answers the app. */
    open fun toBundle(bundle: Bundle) {
        bundle.putInt("wx_err_code", errCode)
        bundle.putString("wx_err_str", errStr)
        bundle.putString("wx_transaction", transaction)
        bundle.putString("wx_openid", openId)
    }

    open fun fromBundle(bundle: Bundle) {
        errCode = bundle.getInt("wx_err_code")
        errStr = bundle.getString("wx_err_str")
        transaction = bundle.getString("wx_transaction")
        openId = bundle.getString("wx_openid")
    }

    object ErrCode {
        const val ERR_OK = 0
        const val ERR_COMM = -1
        const val ERR_USER_CANCEL = -2
        const val ERR_SENT_FAILED = -3
    }
}
