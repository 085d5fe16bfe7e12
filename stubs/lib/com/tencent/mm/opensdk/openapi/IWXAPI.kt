// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's link to the WeChat app.
// WeChat counts as installed when the package com.tencent.mm is; a request goes to it as an Intent,
// and its answer comes back as an Intent to the app's callback activity, which handleIntent reads.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq?)
    fun onResp(resp: BaseResp?)
}

interface IWXAPI {
    fun registerApp(appId: String?): Boolean
    fun isWXAppInstalled(): Boolean
    fun sendReq(req: BaseReq): Boolean
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean
}

object WXAPIFactory {
    const val WECHAT_PACKAGE = "com.tencent.mm"

    /** App ids that registerApp was called with. */
    private val registered = mutableSetOf<String>()

    fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean): IWXAPI = object : IWXAPI {
        override fun registerApp(appId: String?): Boolean {
            if (appId.isNullOrEmpty()) return false
            registered.add(appId)
            return true
        }

        override fun isWXAppInstalled(): Boolean = runCatching {
            context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
        }.isSuccess

        override fun sendReq(req: BaseReq): Boolean {
            if (appId !in registered || !isWXAppInstalled()) return false
            val bundle = Bundle()
            req.toBundle(bundle)
            bundle.putString("wx_app_id", appId)
            bundle.putString("wx_app_package", context.packageName)
            context.startActivity(Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return true
        }

        override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
            val extras = intent?.extras ?: return false
            if (!extras.containsKey("wx_err_code")) return false
            handler?.onResp(SendMessageToWX.Resp().apply { fromBundle(extras) })
            return true
        }
    }
}
