/*
 * Extends ScrollView to tell an optional listener when scrolling reaches the end of the last child
 * or comes back to the top. It checks on every scroll change, before handing the change on to
 * ScrollView.
 */
package com.zenlelix.rocket.component.debug.log

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {

    var mOnScrolledListener: OnScrolledListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // notify when the last child is fully scrolled into view, or when back at the top
        val bottomView = getChildAt(childCount - 1) as View
        when {
            // The gap is zero when the child's bottom meets the viewport's bottom: bottom 2000,
            // height 800 and scrollY 1200 give 0. This case is checked first, so content that
            // exactly fills the view reports bottom only.
            bottomView.bottom - (height + scrollY) == 0 -> {
                mOnScrolledListener?.onScrolledToBottom()
            }
            scrollY == 0 -> {
                mOnScrolledListener?.onScrolledToTop()
            }
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }

    interface OnScrolledListener {
        fun onScrolledToBottom()
        fun onScrolledToTop()
    }
}
