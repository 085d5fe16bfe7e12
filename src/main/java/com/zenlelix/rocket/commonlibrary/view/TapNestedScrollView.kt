/*
 * A scroll container whose height can be capped by a maxHeight attribute. When maxHeight is above
 * 0, the content may grow only up to that height; a value of 0 keeps the parent's constraints.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.zenlelix.rocket.commonlibrary.R

class TapNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var maxHeight = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TapNestedScrollView).apply {
            maxHeight = getDimensionPixelOffset(R.styleable.TapNestedScrollView_maxHeight, 0)

            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var hSpec = heightMeasureSpec
        if (maxHeight > 0) {
            // The parent's height spec is replaced outright, so maxHeight 400 px yields AT_MOST
            // 400 even if the parent offered 300 or EXACTLY 600.
            hSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, hSpec)
    }
}
