/*
 * Web-page share payload. webPageUrl and title are copied from constructor parameters into
 * privately settable properties, while thumbBmp, imageUrl and description are read-only. Equality
 * and hash cover all five values in the same order.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareWebContent(
    webPageUrl: String?,
    title: String?,
    val thumbBmp: Bitmap,
    val imageUrl: String?,
    val description: String?,
) : BaseShareContent() {

    /**
     * 跳转的url地址
     */
    var webPageUrl: String? = webPageUrl
        private set

    /**
     * 标题
     */
    var title: String? = title
        private set

    override fun equals(other: Any?): Boolean {
        if(other !is ShareWebContent){
            return super.equals(other)
        }
        return webPageUrl == other.webPageUrl && title == other.title &&
                thumbBmp == other.thumbBmp && imageUrl == other.imageUrl &&
                description == other.description
    }

    /**
     * thumbBmp is non-null, so it is hashed directly, without the null-to-0 fallback applied to
     * the other four fields.
     */
    override fun hashCode(): Int {
        var result = webPageUrl?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + thumbBmp.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareWebContent(webPageUrl=$webPageUrl, title=$title, thumbBmp=$thumbBmp, " +
                "imageUrl=$imageUrl, description=$description)"
    }
}
