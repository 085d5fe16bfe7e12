package com.zenlelix.rocket.social.util.image

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {

    /**
     * The bitmap as PNG bytes, or null for no bitmap; needRecycle recycles it afterwards.
     */
    fun bmpToByteArray(bmp: Bitmap?, needRecycle: Boolean): ByteArray? {
        if (bmp == null) return null
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}
