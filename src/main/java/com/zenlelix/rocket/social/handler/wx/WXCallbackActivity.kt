/*
 * Runs as a bare fullscreen activity that receives WeChat SDK callbacks. Each incoming intent,
 * from onCreate or onNewIntent, goes first to the SocialSdk.wxCallback listener. It then goes
 * through the registered WechatHandler's wxApi, which calls back into onReq or onResp here. Those
 * methods forward to the handler's wxEventHandler, close the activity without animation, and
 * report a wrapped request or response to the same listener. The lateinit fields are set only
 * inside dispatchIntent, so onReq and onResp depend on a WechatHandler being registered first.
 */
package com.zenlelix.rocket.social.handler.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenlelix.rocket.social.PlatformRegistry
import com.zenlelix.rocket.social.SocialSdk
import com.zenlelix.rocket.social.content.WXBaseReq
import com.zenlelix.rocket.social.content.WXBaseResp

class WXCallbackActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mWechatHandler: WechatHandler
    private lateinit var mWXCircleHandler: WechatHandler


    private fun dispatchIntent() {
        // The listener sees the raw intent before the WeChat API parses it.
        SocialSdk.wxCallback?.handleIntent(intent)
        if (PlatformRegistry.handler == null) {
            finish()
        }
        val handler = PlatformRegistry.handler
        // Only a WechatHandler receives the intent, and both fields then hold that same handler.
        if (handler is WechatHandler) {
            mWechatHandler = handler
            mWXCircleHandler = handler
            // Passing this makes the WeChat API deliver its parsed result to onReq or onResp
            // below.
            mWechatHandler.wxApi?.handleIntent(intent,this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dispatchIntent()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets dispatchIntent read the new one rather than the
        // launching one.
        setIntent(intent)
        dispatchIntent()
    }

    override fun onReq(req: BaseReq?) {
        mWechatHandler.wxEventHandler.onReq(req)
        finish()
        // Zero resources suppress the exit animation, so the activity closes invisibly.
        overridePendingTransition(0, 0)
        // A null req yields a WXBaseReq whose transaction and openId are both null.
        SocialSdk.wxCallback?.onRequest(WXBaseReq(req?.transaction,req?.openId))

    }


    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            try {
                mWechatHandler.wxEventHandler.onResp(resp)
                // Both fields refer to one handler, so its wxEventHandler receives each response
                // twice.
                mWXCircleHandler.wxEventHandler.onResp(resp)
            } catch (e: Exception) {
                // Handler errors are ignored so the activity still closes.
            }
        }
        finish()
        overridePendingTransition(0, 0)
        // This still runs when resp is null, and every field is then null.
        SocialSdk.wxCallback?.onResponse(WXBaseResp(resp?.errCode, resp?.errStr,resp?.transaction,resp?.openId))
    }

}
