package com.zenlelix.rocket.social.handler.wx

import android.content.Intent
import com.zenlelix.rocket.social.content.WXBaseReq
import com.zenlelix.rocket.social.content.WXBaseResp

/**
 * The WeChat callback activities invoke this contract: handleIntent receives each raw intent, and
 * onRequest or onResponse receive wrapped results.
 */
interface WxResultListener {

    fun onRequest(req: WXBaseReq)

    fun onResponse(resp: WXBaseResp)

    fun handleIntent(intent: Intent)

}
