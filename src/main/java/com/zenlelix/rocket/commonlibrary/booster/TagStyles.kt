/*
 * Builds pre-styled TapCompatTagTitleView.TagBuilder instances for tag chips. createTagBuilder
 * sets the shared look: an outlined chip with a transparent background, bold text and fixed
 * margins. The other two methods start from it and override a few fields. Sizes are converted from
 * dp and colours are read once, when the object is first used.
 */
package com.zenlelix.rocket.commonlibrary.booster

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ColorUtils
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView

object TagStyles {

    private val tagPaddingHorizontal = SizeUtils.dp2px(10f).toFloat()
    private val tagTextColor = ColorUtils.getColor(R.color.GB_Gray_06)
    private val tagTextSize = SizeUtils.dp2px(18f).toFloat()
    private val tagBorderColor = ColorUtils.getColor(R.color.GB_Gray_03)
    private val tagBorderWidth = SizeUtils.dp2px(1f)
    private val tagBackgroundColor = ColorUtils.getColor(R.color.GB_Extension_Divider_Gray)
    private val tagIconMargin = SizeUtils.dp2px(4f)
    private val tagCornerRadius = SizeUtils.dp2px(6f).toFloat()

    private val tagMarginStart = SizeUtils.dp2px(4f).toFloat()
    private val tagMarginEnd = SizeUtils.dp2px(4f).toFloat()

    /**
     * Returns a fresh builder on each call, so a caller can change it without affecting other
     * tags.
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
     * Filled variant: gray background, with the border removed by setting its width and colour to
     * zero.
     */
    fun getDefaultTagBuilder(): TapCompatTagTitleView.TagBuilder {
        return createTagBuilder().also {
            it.setBgColor(tagBackgroundColor)
            it.setBorderWidth(0)
            it.setBorderColor(0)
        }

    }

    /**
     * The channel tag beside the package tags: the same chip in the primary colour, so that the
     * channel stands apart.
     */
    fun createChannelTagBuilder() = createTagBuilder().also {
        it.setTextColor(ColorUtils.getColor(R.color.GB_Primary_TapBlue))
        it.setBorderColor(ColorUtils.getColor(R.color.GB_Primary_TapBlue))
    }
}
