package com.zenlelix.rocket.moudle.boost.view

import com.blankj.utilcode.util.ColorUtils
import com.zenlelix.rocket.moudle.boost.R

/**
 * Stepview(步骤图)的配置数据
 */
data class StepViewConfig constructor(
    val editorBgColor: Int = ColorUtils.getColor(R.color.GB_Backround),
    val maxRadius: Float = 16f,
    val minRadius: Float = 12f,
    val maxAlpha: Float = 0.5f,
    val minAlpha: Float = 0.2f,
    val centerPointDefaultColor: Int = ColorUtils.getColor(R.color.GB_Primary_TapBlue),
    val bgPointDefaultColor: Int = ColorUtils.getColor(R.color.GB_Primary_TapBlue_20),
    val iconTextHorizontalMargin: Int = 19,
    val rightLeftDescriptionMargin: Int = 17,
    val titleDescTextMargin: Int = 13,
    val topPadding: Int = 5,  //text偏移line的数值
    val leftPadding: Int = 3, //text偏移line的数值
    val titleColor: Int = ColorUtils.getColor(R.color.GB_Gray_08),
    val contentColor: Int = ColorUtils.getColor(R.color.GB_Gray_06),
    val frame: Float = 24f,
    val verticalLineWidth:Int = 2,
    //竖线刻度和文字的间隔距离
    val itemMargin : Int = 26
)
