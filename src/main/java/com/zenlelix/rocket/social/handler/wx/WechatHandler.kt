/*
 * Sends share content to WeChat as a SendMessageToWX request and turns WeChat's reply into the
 * shared callbacks. shareExtended builds the WXMediaMessage with the setWeChat* functions, records
 * the platform type and callback in pending, and then sends. wxEventHandler.onResp runs when
 * WeChat replies; it takes and clears pending before reporting. setup registers the app key with
 * the API.
 */
package com.zenlelix.rocket.social.handler.wx

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zenlelix.rocket.social.callback.ShareErrorCallback
import com.zenlelix.rocket.social.content.ActivityContent
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.content.ShareImageContent
import com.zenlelix.rocket.social.content.ShareLargeImageContent
import com.zenlelix.rocket.social.content.ShareMusicContent
import com.zenlelix.rocket.social.content.ShareTextContent
import com.zenlelix.rocket.social.content.ShareVideoContent
import com.zenlelix.rocket.social.content.ShareWebContent
import com.zenlelix.rocket.social.handler.ShareHandler
import com.zenlelix.rocket.social.model.OperationType
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.social.share.setWeChatImage
import com.zenlelix.rocket.social.share.setWeChatLargeImage
import com.zenlelix.rocket.social.share.setWeChatMusic
import com.zenlelix.rocket.social.share.setWeChatText
import com.zenlelix.rocket.social.share.setWeChatVideo
import com.zenlelix.rocket.social.share.setWeChatWebpage

/**
 * Shares to WeChat friends (WECHAT) and Moments (WECHAT_CIRCLE). WeChat's answer reaches
 * wxEventHandler through WXCallbackActivity.
 */
class WechatHandler(context: Context, private val platConfig: PlatConfig) : ShareHandler() {

    /**
     * Nullable; when null, isAvailable is false, setup does nothing and every share fails as not
     * sent.
     */
    val wxApi: IWXAPI? = WXAPIFactory.createWXAPI(context, platConfig.appKey, true)

    /**
     * The share that waits for WeChat's answer; it is answered once.
     */
    private var pending: Pair<PlatformType, ShareErrorCallback>? = null

    val wxEventHandler = object : IWXAPIEventHandler {
        override fun onReq(req: BaseReq?) = Unit

        override fun onResp(resp: BaseResp?) {
            // A reply with nothing pending is dropped; clearing pending before dispatch keeps a
            // repeated reply from reaching the callback twice.
            val (type, callback) = pending ?: return
            pending = null
            when (resp?.errCode) {
                BaseResp.ErrCode.ERR_OK -> onDone(type, callback)
                BaseResp.ErrCode.ERR_USER_CANCEL -> onCancelled(type, callback)
                else -> callback.onError(type, resp?.errCode ?: BaseResp.ErrCode.ERR_COMM, resp?.errStr)
            }
        }
    }

    fun supportedOperations(): List<OperationType> = listOf(OperationType.SHARE)

    fun setup() {
        wxApi?.registerApp(platConfig.appKey)
    }

    override fun isAvailable(): Boolean = wxApi?.isWXAppInstalled() == true

    override fun shareMessage(type: PlatformType, callback: ShareErrorCallback, content: ActivityContent) {
        callback.onError(type, 1002, "$type 不支持 ${OperationType.AUTH}")
    }

    override fun shareExtended(type: PlatformType, content: BaseShareContent, callback: ShareErrorCallback) {
        val message = when (content) {
            is ShareImageContent -> WXMediaMessage().setWeChatImage(content)
            is ShareLargeImageContent -> WXMediaMessage().setWeChatLargeImage(content)
            is ShareMusicContent -> WXMediaMessage().setWeChatMusic(content)
            is ShareTextContent -> WXMediaMessage().setWeChatText(content)
            is ShareVideoContent -> WXMediaMessage().setWeChatVideo(content)
            is ShareWebContent -> WXMediaMessage().setWeChatWebpage(content)
        }
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = message
        // WECHAT_CIRCLE goes to the timeline scene; WECHAT and any other type go to the session
        // scene.
        req.scene = if (type == PlatformType.WECHAT_CIRCLE) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        // Set before sendReq so it is in place when the reply arrives; a share started before an
        // earlier reply replaces the earlier pair, whose callback then gets no answer.
        pending = type to callback
        if (wxApi?.sendReq(req) != true) {
            // When sendReq returns false, or wxApi is null, pending is cleared and ERR_SENT_FAILED
            // is reported at once, so no later reply reaches this callback.
            pending = null
            callback.onError(type, BaseResp.ErrCode.ERR_SENT_FAILED, "$type 发送失败")
        }
    }
}
