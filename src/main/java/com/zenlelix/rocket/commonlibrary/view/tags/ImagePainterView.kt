package com.zenlelix.rocket.commonlibrary.view.tags

import android.graphics.Paint

/**
 * Paints the chips of the tag title views: one shared fill paint per colour, kept until the main
 * screen goes and calls release().
 */
class ImagePainterView private constructor() {

    private val fills = HashMap<Int, Paint>()

    fun fill(color: Int): Paint = fills.getOrPut(color) { Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color } }

    fun release() = fills.clear()

    companion object {
        private val painter by lazy { ImagePainterView() }

        fun getInstance() = painter
    }
}
