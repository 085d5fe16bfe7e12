// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): a message shared to Weibo and its parts;
// each writes its fields into the Bundle of the Intent that hands it to the Weibo app.
package com.sina.weibo.sdk.api

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import java.io.ByteArrayOutputStream

/**
 * Holds the parts of a Weibo share in plain fields. WeiboMultiMessage.toBundle writes the text and
 * image under fixed keys, and each media or video part that is set adds its own keys under a
 * prefix.
 */
open class BaseMediaObject {
    @JvmField var actionUrl: String? = null
    @JvmField var title: String? = null
    @JvmField var description: String? = null
    @JvmField var thumbData: ByteArray? = null

    open fun toBundle(bundle: Bundle, prefix: String) {
        bundle.putString("${prefix}_url", actionUrl)
        bundle.putString("${prefix}_title", title)
        bundle.putString("${prefix}_description", description)
        bundle.putByteArray("${prefix}_thumb", thumbData)
    }
}

class TextObject : BaseMediaObject() {
    @JvmField var text: String? = null

    fun checkArgs(): Boolean = !text.isNullOrEmpty()
}

class ImageObject : BaseMediaObject() {
    @JvmField var imageData: ByteArray? = null

    fun setImageObject(bitmap: Bitmap) {
        imageData = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}

class WebpageObject : BaseMediaObject() {
    @JvmField var defaultText: String? = null
}

class VideoSourceObject : BaseMediaObject() {
    @JvmField var videoPath: Uri? = null

    override fun toBundle(bundle: Bundle, prefix: String) {
        super.toBundle(bundle, prefix)
        bundle.putString("${prefix}_path", videoPath?.toString())
    }
}

class WeiboMultiMessage {
    @JvmField var textObject: TextObject? = null
    @JvmField var imageObject: ImageObject? = null
    @JvmField var mediaObject: BaseMediaObject? = null
    @JvmField var videoSourceObject: VideoSourceObject? = null

    fun toBundle(bundle: Bundle) {
        bundle.putString("text", textObject?.text)
        bundle.putByteArray("image", imageObject?.imageData)
        mediaObject?.toBundle(bundle, "media")
        videoSourceObject?.toBundle(bundle, "video")
    }
}
