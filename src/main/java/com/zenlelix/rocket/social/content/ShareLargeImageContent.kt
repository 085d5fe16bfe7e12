/*
 * Large-image share payload holding a required bitmap. Equality and hash follow that bitmap alone,
 * and objects of other types are unequal through the inherited identity check.
 */
package com.zenlelix.rocket.social.content

import android.graphics.Bitmap

class ShareLargeImageContent(val image: Bitmap): BaseShareContent() {
    override fun equals(other: Any?): Boolean {
        if(other !is ShareLargeImageContent){
            return super.equals(other)
        }
        return image == other.image
    }

    override fun hashCode(): Int {
        return image.hashCode()
    }

    override fun toString(): String {
        return "ShareLargeImageContent(img=$image)"
    }
}
