/*
 * Music share payload made of four nullable track addresses, a title, a thumbnail and a
 * description, each readable from outside but assignable only inside the class. equals compares
 * all seven fields, and hashCode folds the same seven in the same order, so equal objects always
 * hash equally. The thumbnail Bitmap is compared with ==, which for android.graphics.Bitmap means
 * reference identity, not a pixel comparison.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareMusicContent protected constructor(): BaseShareContent() {
    /**
     * 网络歌曲地址
     */
    var musicUrl: String? = null
        private set

    /**
     * 网络低码率歌曲地址
     */
    var musicLowBandUrl: String? = null
        private set

    /**
     * 网络歌曲数据地址
     */
    var musicDataUrl: String? = null
        private set

    /**
     * 网络低码率歌曲数据地址
     */
    var musicLowBandDataUrl: String? = null
        private set

    /**
     * 标题
     */
    var title: String? = null
        private set

    /**
     * 图片
     */
    var thumbBmp: Bitmap? = null
        private set

    /**
     * 描述
     */
    var description: String? = null
        private set

    /**
     * Any object that is not a ShareMusicContent reaches the inherited identity check, which
     * cannot match an instance of a different class, so the result is false.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is ShareMusicContent){
            return super.equals(other)
        }
        return musicUrl == other.musicUrl && musicLowBandUrl == other.musicLowBandUrl &&
                musicDataUrl == other.musicDataUrl && musicLowBandDataUrl == other.musicLowBandDataUrl &&
                title == other.title && thumbBmp == other.thumbBmp &&
                description == other.description
    }

    /**
     * Standard fold with a multiplier of 31, where null counts as 0. With only description "a"
     * set, the result is 97; with only musicUrl "a" set, it is 97 times 31^6, which wraps silently
     * on Int overflow.
     */
    override fun hashCode(): Int {
        var result = musicUrl?.hashCode() ?: 0
        result = 31 * result + (musicLowBandUrl?.hashCode() ?: 0)
        result = 31 * result + (musicDataUrl?.hashCode() ?: 0)
        result = 31 * result + (musicLowBandDataUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (thumbBmp?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareMusicContent(musicUrl=$musicUrl, musicLowBandUrl=$musicLowBandUrl, musicDataUrl=$musicDataUrl, " +
                "musicLowBandDataUrl=$musicLowBandDataUrl, title=$title, thumbBmp=$thumbBmp, description=$description)"
    }
}
