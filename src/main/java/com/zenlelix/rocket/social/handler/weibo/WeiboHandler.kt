/*
 * Builds a WeiboMultiMessage from the share content and sends it through a Weibo API made from the
 * context. setup registers the app with AuthInfo taken from the SinaPlatConfig. shareExtended
 * fills the message, rejects it unless isValidMsg passes, stores a WbShareCallback and then calls
 * shareMessage. checkContent later feeds the activity result's intent to that stored callback.
 */
package com.zenlelix.rocket.social.handler.weibo

import android.app.Activity
import android.content.Context
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.zenlelix.rocket.social.callback.ShareErrorCallback
import com.zenlelix.rocket.social.content.ActivityContent
import com.zenlelix.rocket.social.content.ActivityResultContent
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.content.ShareContent
import com.zenlelix.rocket.social.content.ShareImageContent
import com.zenlelix.rocket.social.content.ShareLargeImageContent
import com.zenlelix.rocket.social.content.ShareMusicContent
import com.zenlelix.rocket.social.content.ShareTextContent
import com.zenlelix.rocket.social.content.ShareTextImageContent
import com.zenlelix.rocket.social.content.ShareVideoContent
import com.zenlelix.rocket.social.content.ShareWebContent
import com.zenlelix.rocket.social.handler.ShareHandler
import com.zenlelix.rocket.social.model.OperationType
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.social.platform.SinaPlatConfig
import com.zenlelix.rocket.social.share.isValidMsg
import com.zenlelix.rocket.social.share.setWeiboImage
import com.zenlelix.rocket.social.share.setWeiboLargeImage
import com.zenlelix.rocket.social.share.setWeiboText
import com.zenlelix.rocket.social.share.setWeiboTextImage
import com.zenlelix.rocket.social.share.setWeiboVideo
import com.zenlelix.rocket.social.share.setWeiboWebpage

/**
 * Shares to Weibo (SINA_WEIBO). Weibo answers through the calling activity's onActivityResult,
 * which SocialSdk hands to checkContent.
 */
class WeiboHandler(private val context: Context, private val platConfig: PlatConfig) : ShareHandler() {

    private val wbApi = WBAPIFactory.createWBAPI(context)

    /**
     * Set by each share just before it is sent; checkContent does nothing while it is null.
     */
    private var shareCallback: WbShareCallback? = null

    fun supportedOperations(): List<OperationType> = listOf(OperationType.SHARE)

    fun setup() {
        // The as cast throws ClassCastException unless the config is a SinaPlatConfig.
        val config = platConfig as SinaPlatConfig
        wbApi.registerApp(context, AuthInfo(context, config.appKey, config.redirectUrl, config.scope))
    }

    override fun isAvailable(): Boolean = wbApi.isWBAppInstalled()

    override fun shareMessage(type: PlatformType, callback: ShareErrorCallback, content: ActivityContent) {
        // Every message request fails at once with code 1002.
        callback.onError(type, 1002, "$type 不支持 ${OperationType.AUTH}")
    }

    override fun shareExtended(type: PlatformType, content: BaseShareContent, callback: ShareErrorCallback) {
        val message = WeiboMultiMessage()
        // Music content adds nothing, so such a message reaches isValidMsg as it was created.
        when (content) {
            is ShareTextImageContent -> message.setWeiboTextImage(content)
            is ShareTextContent -> message.setWeiboText(content)
            is ShareImageContent -> message.setWeiboImage(content)
            is ShareLargeImageContent -> message.setWeiboLargeImage(content)
            is ShareVideoContent -> message.setWeiboVideo(content)
            is ShareWebContent -> message.setWeiboWebpage(content)
            is ShareMusicContent -> Unit
        }
        // The validity check comes before the Activity check, so a message that fails it reports
        // 1002 even from a non-Activity context.
        if (!message.isValidMsg()) {
            return callback.onError(type, 1002, "$type 不支持 $content")
        }
        val activity = context as? Activity ?: return callback.onError(type, 1013, "$type 需要 Activity")
        // Stored before shareMessage so the answer coming back through checkContent finds it;
        // completion maps to onDone, errors to their code and message, cancel to onCancelled.
        shareCallback = object : WbShareCallback {
            override fun onComplete() = onDone(type, callback)
            override fun onError(error: UiError) = callback.onError(type, error.errorCode, error.errorMessage)
            override fun onCancel() = onCancelled(type, callback)
        }
        wbApi.shareMessage(activity, message, false)
    }

    override fun checkContent(content: ShareContent) {
        val callback = shareCallback ?: return
        if (content is ActivityResultContent) {
            // Only an ActivityResultContent is forwarded, and only its data intent; its request
            // and result codes are not passed on.
            wbApi.doResultIntent(content.data, callback)
        }
    }
}
