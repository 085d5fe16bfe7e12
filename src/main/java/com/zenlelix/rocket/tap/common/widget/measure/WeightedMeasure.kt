/*
 * Works out one side of a child's measure spec from the other by a fixed width-to-height ratio,
 * standing in for layout_weight in custom ViewGroups. The caller puts the incoming width and
 * height specs into a MeasureHolder, calls applyWeight, then reads the specs back; at most one
 * side is rewritten, always as an EXACTLY spec.
 */
package com.zenlelix.rocket.tap.common.widget.measure

import android.view.View
import android.view.ViewGroup

/**
 * 辅助实现 ViewGroup 中自定义的 layout_weight：按比例由一边的尺寸计算另一边的尺寸
 */
object WeightedMeasure {

    /**
     * weight is width divided by height, and used sizes are left out of the ratio and added back.
     * For example, width size 300, usedWidth 20, weight 2 and usedHeight 10 give height (280 / 2)
     * + 10 = 140, then resolveSize limits it by the old height spec.
     */
    fun applyWeight(spec: MeasureHolder, weight: Float, params: ViewGroup.LayoutParams?, usedWidth: Int, usedHeight: Int) {
        if (weight <= 0 || params == null) {
            return
        }
        // Height is checked first, so when both sides are 0 or WRAP_CONTENT, only height is
        // derived.
        if (isSpecialSize(params.height)) {   // 默认是按照宽度比例设置的
            spec.height = View.MeasureSpec.makeMeasureSpec(
                View.resolveSize(
                    (((View.MeasureSpec.getSize(spec.width) - usedWidth) / weight) + usedHeight).toInt(),
                    spec.height
                ), View.MeasureSpec.EXACTLY
            )
        } else if (isSpecialSize(params.width)) {   // 按照高度比例
            spec.width = View.MeasureSpec.makeMeasureSpec(
                View.resolveSize(
                    (((View.MeasureSpec.getSize(spec.height) - usedHeight) * weight) + usedWidth).toInt(),
                    spec.width
                ), View.MeasureSpec.EXACTLY
            )
        }
    }

    private fun isSpecialSize(size: Int): Boolean {
        return size == 0 || size == ViewGroup.LayoutParams.WRAP_CONTENT
    }


    @Suppress("MemberVisibilityCanBePrivate", "RedundantNullableReturnType")
    class MeasureHolder {
        var width: Int = 0
        var height: Int = 0
    }

}
