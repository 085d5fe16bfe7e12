/*
 * Text-plus-image share payload holding an image, atUser and text. equals and hashCode cover
 * exactly these three fields, so equal objects keep equal hashes.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareTextImageContent : ShareTextContent() {

    var image: Bitmap? = null
        private set

    var atUser: String? = null
        private set

    private var text2: String? = null

    /**
     * text is served from the private text2 field, so the value that ShareTextContent receives
     * through its constructor, left at its default here, is never read through this property.
     */
    override val text: String?
        get() = text2

    override fun equals(other: Any?): Boolean {
        if(other !is ShareTextImageContent){
            return super.equals(other)
        }
        return image == other.image && atUser == other.atUser && text == other.text
    }

    override fun hashCode(): Int {
        var result = image?.hashCode() ?: 0
        result = 31 * result + (atUser?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareTextImageContent(img=$image, atUser=$atUser, text=$text)"
    }
}
