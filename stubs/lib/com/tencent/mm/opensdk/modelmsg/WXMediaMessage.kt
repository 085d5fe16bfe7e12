// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the message of a share and its media
// objects; each writes its fields into the Bundle of the Intent that hands it to the WeChat app.
package com.tencent.mm.opensdk.modelmsg

import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import java.io.ByteArrayOutputStream

interface IMediaObject {
    fun serialize(bundle: Bundle)
}

class WXMediaMessage {
    @JvmField var title: String? = null
    @JvmField var description: String? = null
    @JvmField var thumbData: ByteArray? = null
    @JvmField var mediaObject: IMediaObject? = null

    fun toBundle(bundle: Bundle) {
        bundle.putString("wx_title", title)
        bundle.putString("wx_description", description)
        bundle.putByteArray("wx_thumb", thumbData)
        mediaObject?.serialize(bundle)
    }
}

class WXTextObject : IMediaObject {
    @JvmField var text: String? = null
    override fun serialize(bundle: Bundle) = bundle.putString("wx_text", text)
}

class WXImageObject(bitmap: Bitmap) : IMediaObject {
    @JvmField var imageData: ByteArray = ByteArrayOutputStream().also {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    override fun serialize(bundle: Bundle) = bundle.putByteArray("wx_image", imageData)
}

class WXWebpageObject : IMediaObject {
    @JvmField var webpageUrl: String? = null
    override fun serialize(bundle: Bundle) = bundle.putString("wx_webpage_url", webpageUrl)
}

class WXMusicObject : IMediaObject {
    @JvmField var musicUrl: String? = null
    @JvmField var musicLowBandUrl: String? = null
    @JvmField var musicDataUrl: String? = null
    @JvmField var musicLowBandDataUrl: String? = null
    /**
     * Unlike the WeChat SDK, which writes all four URLs under keys of their own, this stub writes
     * only two: musicUrl, or musicLowBandUrl when musicUrl is null, and the data URL chosen the
     * same way.
     */
    override fun serialize(bundle: Bundle) {
        bundle.putString("wx_music_url", musicUrl ?: musicLowBandUrl)
        bundle.putString("wx_music_data_url", musicDataUrl ?: musicLowBandDataUrl)
    }
}

class WXVideoObject : IMediaObject {
    @JvmField var videoUrl: String? = null
    @JvmField var videoLowBandUrl: String? = null
    /**
     * As with music, this stub writes one URL and falls back to videoLowBandUrl when videoUrl is
     * null, where the SDK writes both URLs.
     */
    override fun serialize(bundle: Bundle) = bundle.putString("wx_video_url", videoUrl ?: videoLowBandUrl)
}

class SendMessageToWX {
    class Req : BaseReq() {
        @JvmField var message: WXMediaMessage? = null
        @JvmField var scene: Int = WXSceneSession

        override fun toBundle(bundle: Bundle) {
            super.toBundle(bundle)
            bundle.putInt("wx_scene", scene)
            message?.toBundle(bundle)
        }

        companion object {
            const val WXSceneSession = 0
            const val WXSceneTimeline = 1
        }
    }

    class Resp : BaseResp()
}
