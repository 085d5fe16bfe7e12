/*
 * Extension functions that copy share content into the WeChat, QQ and Weibo SDK message objects.
 * Each one fills in its receiver in place and returns that same object, so a caller can create a
 * message and fill it in one chained expression. Several setters first check a bitmap and do
 * nothing when it is null or recycled, which leaves the receiver unchanged. For Weibo, isValidMsg
 * is the step after the setters that tells whether any usable part was attached.
 */
package com.zenlelix.rocket.social.share

import android.net.Uri
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zenlelix.rocket.social.content.ShareImageContent
import com.zenlelix.rocket.social.content.ShareLargeImageContent
import com.zenlelix.rocket.social.content.ShareMusicContent
import com.zenlelix.rocket.social.content.ShareTextContent
import com.zenlelix.rocket.social.content.ShareTextImageContent
import com.zenlelix.rocket.social.content.ShareVideoContent
import com.zenlelix.rocket.social.content.ShareWebContent
import com.zenlelix.rocket.social.handler.qq.QqHandler
import com.zenlelix.rocket.social.util.image.BitmapUtils
import java.io.File

/**
 * A null or recycled image leaves the message untouched. Otherwise the full image serves both as
 * the media object and, converted to bytes, as the thumbnail.
 */
fun WXMediaMessage.setWeChatImage(content: ShareImageContent): WXMediaMessage {
    val image = content.image
    if (image != null && !image.isRecycled) {
        this.mediaObject = WXImageObject(image)
        this.thumbData = BitmapUtils.bmpToByteArray(image, false)
    }
    return this
}

/**
 * Unlike setWeChatImage, no null or recycled check is made and no thumbData is set; only the media
 * object changes.
 */
fun WXMediaMessage.setWeChatLargeImage(content: ShareLargeImageContent): WXMediaMessage {
    val image = content.image
    this.mediaObject = WXImageObject(image)
    return this
}

fun WXMediaMessage.setWeChatMusic(content: ShareMusicContent): WXMediaMessage {
    val music = WXMusicObject()
    music.musicUrl = content.musicUrl
    music.musicLowBandUrl = content.musicLowBandUrl
    music.musicDataUrl = content.musicDataUrl
    music.musicLowBandDataUrl = content.musicLowBandDataUrl

    this.mediaObject = music
    this.title = content.title
    this.description = content.description
    this.thumbData = BitmapUtils.bmpToByteArray(content.thumbBmp, false)

    return this
}

/**
 * The same text goes into both the text object and the message description.
 */
fun WXMediaMessage.setWeChatText(content: ShareTextContent): WXMediaMessage {
    val text = WXTextObject()
    text.text = content.text

    this.mediaObject = text
    this.description = content.text
    return this
}

fun WXMediaMessage.setWeChatVideo(content: ShareVideoContent): WXMediaMessage {
    val video = WXVideoObject()
    video.videoUrl = content.videoUrl
    video.videoLowBandUrl = content.videoLowBandUrl

    this.mediaObject = video
    this.title = content.title
    this.description = content.description
    this.thumbData = BitmapUtils.bmpToByteArray(content.thumbBmp, false)

    return this
}

/**
 * The page URL goes to the media object, while title, description and the thumbnail bytes go to
 * the message itself.
 */
fun WXMediaMessage.setWeChatWebpage(content: ShareWebContent): WXMediaMessage {
    val webpage = WXWebpageObject()
    webpage.webpageUrl = content.webPageUrl

    this.mediaObject = webpage
    this.title = content.title
    this.description = content.description
    this.thumbData = BitmapUtils.bmpToByteArray(content.thumbBmp, false)

    return this
}

/**
 * Web content is sent as QQ's default type, with the page URL as the link.
 */
fun QqHandler.Params.setWebParam(content: ShareWebContent): QqHandler.Params {
    this.type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT
    this.thumbBmp = content.thumbBmp
    this.title = content.title
    this.description = content.description
    this.url = content.webPageUrl
    return this
}

/**
 * Image params carry only the bitmap and the image type; title, description and url keep whatever
 * values they already had.
 */
fun QqHandler.Params.setImageParam(content: ShareImageContent): QqHandler.Params {
    this.thumbBmp = content.image
    this.type = QQShare.SHARE_TO_QQ_TYPE_IMAGE
    return this
}

fun QqHandler.Params.setLargeImageParam(content: ShareLargeImageContent): QqHandler.Params {
    this.thumbBmp = content.image
    this.type = QQShare.SHARE_TO_QQ_TYPE_IMAGE
    return this
}

fun QqHandler.Params.setMusicParam(content: ShareMusicContent): QqHandler.Params {
    this.thumbBmp = content.thumbBmp
    this.type = QQShare.SHARE_TO_QQ_TYPE_AUDIO
    this.title = content.title
    this.description = content.description
    // The normal URL wins when set and the low-band URL is used only when it is null. For example,
    // musicUrl null and musicLowBandUrl "b" gives url "b".
    this.url = content.musicUrl ?: content.musicLowBandUrl
    return this
}

/**
 * Video is sent as the default type, linking to videoUrl with no fallback to videoLowBandUrl,
 * unlike setMusicParam.
 */
fun QqHandler.Params.setVideoParam(content: ShareVideoContent): QqHandler.Params {
    this.thumbBmp = content.thumbBmp
    this.type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT
    this.title = content.title
    this.description = content.description
    this.url = content.videoUrl
    return this
}

/**
 * The text serves as both title and description, and no url is set here.
 */
fun QqHandler.Params.setTextImgParam(content: ShareTextImageContent): QqHandler.Params {
    this.thumbBmp = content.image
    this.type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT
    this.title = content.text
    this.description = content.text
    return this
}

fun WeiboMultiMessage.setWeiboText(content: ShareTextContent): WeiboMultiMessage {
    val text = TextObject()
    text.text = content.text
    this.textObject = text
    return this
}

fun WeiboMultiMessage.setWeiboImage(content: ShareImageContent): WeiboMultiMessage {
    val image = content.image
    if (image != null && !image.isRecycled) {
        val imageObject = ImageObject()
        imageObject.setImageObject(image)
        this.imageObject = imageObject
    }
    return this
}

/**
 * Only a recycled image is checked for here; a live image becomes the message's image object.
 */
fun WeiboMultiMessage.setWeiboLargeImage(content: ShareLargeImageContent): WeiboMultiMessage {
    val image = content.image
    if (!image.isRecycled) {
        val imageObject = ImageObject()
        imageObject.setImageObject(image)
        this.imageObject = imageObject
    }
    return this
}

fun WeiboMultiMessage.setWeiboTextImage(content: ShareTextImageContent): WeiboMultiMessage {
    val image = content.image
    // Text is attached only together with the image, so a missing or recycled image leaves both
    // image and text unset.
    if (image != null && !image.isRecycled) {
        val imageObject = ImageObject()
        imageObject.setImageObject(image)
        this.imageObject = imageObject

        val text = TextObject()
        // The at-user suffix is appended only when it is non-blank. For example, text "Hi " with
        // atUser "@a" gives "Hi @a", while atUser null or "  " gives just "Hi ".
        text.text = content.text + content.atUser.takeIf {
            !it.isNullOrBlank()
        }.orEmpty()
        this.textObject = text
    }
    return this
}

fun WeiboMultiMessage.setWeiboVideo(content: ShareVideoContent): WeiboMultiMessage {
    val thumb = content.thumbBmp
    // Without a live thumbnail no video object is attached, so the message stays as it was.
    if (thumb != null && !thumb.isRecycled) {
        val video = VideoSourceObject()
        video.actionUrl = content.videoUrl
        video.title = content.title
        video.thumbData = BitmapUtils.bmpToByteArray(thumb, false)
        video.description = content.description
        // The local video path comes from videoUrl, then from videoLowBandUrl when that is null,
        // then from an empty path.
        video.videoPath = Uri.fromFile(File(content.videoUrl ?: content.videoLowBandUrl ?: ""))

        this.videoSourceObject = video
    }
    return this
}

/**
 * The webpage is attached only while the thumbnail is not recycled, and the title is reused as its
 * default text.
 */
fun WeiboMultiMessage.setWeiboWebpage(content: ShareWebContent): WeiboMultiMessage {
    val thumb = content.thumbBmp
    if (!thumb.isRecycled) {
        val webpage = WebpageObject()
        webpage.defaultText = content.title
        webpage.thumbData = BitmapUtils.bmpToByteArray(thumb, false)
        webpage.title = content.title
        webpage.actionUrl = content.webPageUrl
        webpage.description = content.description
        this.mediaObject = webpage
    }
    return this
}

/**
 * True when at least one part can be sent: text that passes its own checkArgs, an image with data,
 * or a webpage or video that has both a non-blank actionUrl and thumbnail bytes. For example,
 * setWeiboTextImage given a recycled image sets nothing, so this returns false.
 */
fun WeiboMultiMessage.isValidMsg(): Boolean {
    return this.textObject?.checkArgs() == true || this.imageObject?.imageData != null ||
            (!this.mediaObject?.actionUrl.isNullOrBlank() && this.mediaObject?.thumbData != null) ||
            (!this.videoSourceObject?.actionUrl.isNullOrBlank() && this.videoSourceObject?.thumbData != null)
}
