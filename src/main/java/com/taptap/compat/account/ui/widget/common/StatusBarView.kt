/*
 * A blank placeholder view whose measured height is always the status bar height from
 * DimensionUtils, while its width comes from the normal measure pass.
 */
package com.taptap.compat.account.ui.widget.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.taptap.compat.account.base.extension.DimensionUtils

/**
 * 状态栏占位布局,高度为状态栏高度
 */
public class StatusBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Super must run first so that measuredWidth is set; the height from the parent's spec is
        // then replaced.
        setMeasuredDimension(measuredWidth, DimensionUtils.getStatusBarHeight(context))
    }
}
