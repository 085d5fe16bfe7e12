/*
 * Receives WeChat pay callbacks the same way as the general callback activity, but keeps a single
 * handler. It casts whatever PlatformRegistry holds to WechatHandler, so the call path is:
 * dispatchIntent, then wxApi.handleIntent, then onReq or onResp. After that the activity finishes
 * without animation and notifies SocialSdk.wxCallback. When no handler is registered, the activity
 * finishes without parsing the intent.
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

class WXPayCallbackActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mWechatHandler: WechatHandler

    private fun dispatchIntent() {
        // The listener receives every raw intent, even when no handler is registered.
        SocialSdk.wxCallback?.handleIntent(intent)
        val handler = PlatformRegistry.handler
        if (handler != null) {
            // The registered handler must be a WechatHandler, otherwise this cast throws.
            mWechatHandler = handler as WechatHandler
            // WeChat parses the intent and calls onReq or onResp on this activity.
            mWechatHandler.wxApi?.handleIntent(intent,this)
        } else {
            finish()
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
        // Storing the new intent makes dispatchIntent handle it and not the original launch
        // intent.
        setIntent(intent)
        dispatchIntent()
    }

    override fun onReq(req: BaseReq?) {
        // The lateinit field must already be set by dispatchIntent, or this access throws.
        mWechatHandler.wxEventHandler.onReq(req)
        finish()
        overridePendingTransition(0, 0)
        // The listener is notified after finish has been requested. Null req fields pass through
        // as null.
        SocialSdk.wxCallback?.onRequest(WXBaseReq(req?.transaction,req?.openId))
    }


    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            try {
                mWechatHandler.wxEventHandler.onResp(resp)
            } catch (e: Exception) {
                // Handler errors are ignored so the activity still closes.
            }
        }
        finish()
        overridePendingTransition(0, 0)
        // Error code, message, transaction and openId are copied from resp. All of them are null
        // when resp is null.
        SocialSdk.wxCallback?.onResponse(WXBaseResp(resp?.errCode, resp?.errStr,resp?.transaction,resp?.openId))
    }

}
