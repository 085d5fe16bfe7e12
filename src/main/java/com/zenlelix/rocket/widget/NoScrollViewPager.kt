/*
 * A ViewPager whose swipe paging can be switched off: while the flag is false, both touch hooks
 * return false without reaching ViewPager, so drags neither start nor continue a page change.
 */
package com.zenlelix.rocket.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var isCanScroll = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (isCanScroll) super.onInterceptTouchEvent(event) else false
    }
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (isCanScroll) super.onTouchEvent(event) else false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.setMeasuredDimension(
            widthMeasureSpec, heightMeasureSpec
        )
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Takes effect from the next touch event; pages can still be changed from code, since only the
     * touch hooks check the flag.
     */
    fun setScrollable(canScroll: Boolean) {
        isCanScroll = canScroll
    }
}
