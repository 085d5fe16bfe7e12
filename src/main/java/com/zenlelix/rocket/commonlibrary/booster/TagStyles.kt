package com.zenlelix.rocket.commonlibrary.booster

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.g_2
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView

object TagStyles {

    private val tagPaddingHorizontal = a0.a(10f).toFloat()
    private val tagTextColor = g_2.a(R.color.GB_Gray_06)
    private val tagTextSize = a0.a(18f).toFloat()
    private val tagBorderColor = g_2.a(R.color.GB_Gray_03)
    private val tagBorderWidth = a0.a(1f)
    private val tagBackgroundColor = g_2.a(R.color.GB_Extension_Divider_Gray)
    private val tagIconMargin = a0.a(4f)
    private val tagCornerRadius = a0.a(6f).toFloat()

    private val tagMarginStart = a0.a(4f).toFloat()
    private val tagMarginEnd = a0.a(4f).toFloat()

    /**
     * Returns a new builder on every call, so callers may change it without affecting other tags.
     * The background is transparent; border and margins come from the fields above.
     */
    fun createTagBuilder() = TapCompatTagTitleView.TagBuilder().also {
        it.setTextColor(tagTextColor)
        it.setHorizontalPadding(tagPaddingHorizontal)
        it.setBold(true)
        it.setTextSize(tagTextSize)
        it.setBgColor(0)
        it.setBorderColor(tagBorderColor)
        it.setBorderWidth(tagBorderWidth)
        it.setIconMargin(tagIconMargin)
        it.setCornerRadius(tagCornerRadius)
        it.setLeftMargin(tagMarginStart)
        it.setRightMargin(tagMarginEnd)


    }

    /**
     * Runs after the base setup so these values win: filled background, and zero width plus zero
     * color remove the border.
     */
    fun getDefaultTagBuilder(): TapCompatTagTitleView.TagBuilder {
        return createTagBuilder().also {
            it.setBgColor(tagBackgroundColor)
            it.setBorderWidth(0)
            it.setBorderColor(0)
        }

    }
}
