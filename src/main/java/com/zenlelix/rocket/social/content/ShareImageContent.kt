/*
 * Image share payload whose equality and hash depend only on the image bitmap, and a null image
 * hashes to 0. Objects of any other type fall to the inherited identity check and so never compare
 * equal.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareImageContent protected constructor(): BaseShareContent() {
    var image: Bitmap? = null
        private set
    
    override fun equals(other: Any?): Boolean {
        if(other !is ShareImageContent){
            return super.equals(other)
        }
        return image == other.image
    }

    override fun hashCode(): Int {
        return image?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ShareImageContent(img=$image)"
    }
}
