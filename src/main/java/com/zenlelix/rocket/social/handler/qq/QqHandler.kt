/*
 * Turns a share request into a QQ share bundle and sends it through a Tencent instance built from
 * the platform's app key. shareExtended maps the content to Params with the share extension
 * functions and copies them into the bundle. It writes any thumbnail to a cache file and stores an
 * IUiListener in the listener field before calling shareToQQ. checkContent later hands the
 * activity result to that stored listener, so only the most recent share can receive an answer.
 */
package com.zenlelix.rocket.social.handler.qq

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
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
import com.zenlelix.rocket.social.share.setImageParam
import com.zenlelix.rocket.social.share.setLargeImageParam
import com.zenlelix.rocket.social.share.setMusicParam
import com.zenlelix.rocket.social.share.setTextImgParam
import com.zenlelix.rocket.social.share.setVideoParam
import com.zenlelix.rocket.social.share.setWebParam
import com.zenlelix.rocket.social.util.image.BitmapUtils
import java.io.File

/**
 * Shares to QQ friends (QQ) and QZone (QQ_ZONE). QQ answers through the calling activity's
 * onActivityResult, which SocialSdk hands to checkContent.
 */
class QqHandler(private val context: Context, platConfig: PlatConfig) : ShareHandler() {

    private val tencent = Tencent.createInstance(platConfig.appKey, context)

    /**
     * Replaced by each shareExtended call and read by checkContent; null until the first share.
     */
    private var listener: IUiListener? = null

    /**
     * Filled by the set*Param functions and read once into the bundle; type starts at the default
     * share type.
     */
    class Params {
        var type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT
        var thumbBmp: Bitmap? = null
        var title: String? = null
        var description: String? = null
        var url: String? = null
    }

    fun supportedOperations(): List<OperationType> = listOf(OperationType.SHARE)

    override fun isAvailable(): Boolean = tencent.isQQInstalled(context)

    override fun shareMessage(type: PlatformType, callback: ShareErrorCallback, content: ActivityContent) {
        // Every message request fails at once with code 1002.
        callback.onError(type, 1002, "$type 不支持 ${OperationType.AUTH}")
    }

    override fun shareExtended(type: PlatformType, content: BaseShareContent, callback: ShareErrorCallback) {
        val params = when (content) {
            is ShareWebContent -> Params().setWebParam(content)
            is ShareImageContent -> Params().setImageParam(content)
            is ShareLargeImageContent -> Params().setLargeImageParam(content)
            is ShareMusicContent -> Params().setMusicParam(content)
            is ShareVideoContent -> Params().setVideoParam(content)
            is ShareTextImageContent -> Params().setTextImgParam(content)
            is ShareTextContent -> return callback.onError(type, 1002, "$type 不支持纯文本")
        }
        // Text content has already returned with code 1002; any other content needs an Activity
        // context, else code 1013 is reported and nothing is sent.
        val activity = context as? Activity ?: return callback.onError(type, 1013, "$type 需要 Activity")
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, params.type)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.title)
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.description)
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, params.url)
        // QQ reads the image from a local file.
        BitmapUtils.bmpToByteArray(params.thumbBmp, false)?.let {
            // A fixed name in the cache directory, so each share overwrites the previous image;
            // the bitmap is not recycled, since needRecycle is false.
            val file = File(context.cacheDir, "qq_share.png")
            file.writeBytes(it)
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.absolutePath)
        }
        if (type == PlatformType.QQ_ZONE) {
            // Only QQ_ZONE adds the QZone auto-open flag; a QQ share sends the bundle without it.
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        }
        listener = object : IUiListener {
            // Maps QQ's three outcomes onto the shared callbacks: completion to onDone, an error
            // to its code and message, cancel to onCancelled.
            override fun onComplete(response: Any?) = onDone(type, callback)
            override fun onError(error: UiError) = callback.onError(type, error.errorCode, error.errorMessage)
            override fun onCancel() = onCancelled(type, callback)
        }
        tencent.shareToQQ(activity, bundle, listener)
    }

    override fun checkContent(content: ShareContent) {
        if (content is ActivityResultContent) {
            // Other content kinds are ignored; when no share has started yet, a null listener is
            // passed through.
            Tencent.onActivityResultData(content.requestCode, content.resultCode, content.data, listener)
        }
    }
}
