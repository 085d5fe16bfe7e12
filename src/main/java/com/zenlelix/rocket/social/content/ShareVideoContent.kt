/*
 * Video share payload made of two nullable video addresses, a title, a thumbnail and a
 * description, all assignable only inside the class. equals compares all five fields and hashCode
 * folds the same five, so equal objects share a hash. The Bitmap thumbnail compares by reference,
 * and objects of other types never match through the inherited identity check.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareVideoContent protected constructor(): BaseShareContent() {

    /**
     * 网络视频地址
     */
     var videoUrl: String?=null
        private set

    /**
     * 网络低码率视频地址
     */
     var videoLowBandUrl: String?=null
        private set

    /**
     * 标题
     */
     var title: String?=null
        private set

    /**
     * 图片
     */
     var thumbBmp: Bitmap?=null
        private set

    /**
     * 描述
     */
     var description: String?=null
        private set

    override fun equals(other: Any?): Boolean {
        if(other !is ShareVideoContent){
            return super.equals(other)
        }
        return videoUrl == other.videoUrl && videoLowBandUrl == other.videoLowBandUrl &&
                title == other.title && thumbBmp == other.thumbBmp &&
                description == other.description
    }

    /**
     * Fold with a multiplier of 31, where null counts as 0. With only description "a" set, the
     * result is 97; with only videoUrl "a" set, it is 97 times 31^4, which gives 89581537.
     */
    override fun hashCode(): Int {
        var result = videoUrl?.hashCode() ?: 0
        result = 31 * result + (videoLowBandUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (thumbBmp?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareVideoContent(videoUrl=$videoUrl, videoLowBandUrl=$videoLowBandUrl, title=$title, " +
                "thumbBmp=$thumbBmp, description=$description)"
    }
}
