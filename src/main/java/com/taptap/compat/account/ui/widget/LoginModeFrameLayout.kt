/*
 * Frame layout that can block touches to its children and can slide itself up from below once, on
 * the next layout. setHasAnimated(false) arms the slide, and the following onLayout shifts the
 * view down by its own height and animates it back to 0 over 400 ms. The listener from
 * setAnimatorListener is attached only if it was set before that layout. setNeedIntercept(true)
 * makes it intercept every touch, so children stop receiving events.
 */
package com.taptap.compat.account.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class LoginModeFrameLayout : FrameLayout {
    private var needIntercept = false
    private var animatorListener: Animator.AnimatorListener? = null
    private var hasAnimated = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return needIntercept || super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!hasAnimated) {
            // Cleared before the animation starts, so further layout passes during the slide do
            // not restart it.
            hasAnimated = true
            translationY = height.toFloat()
            animate()
                .translationY(0f)
                .setDuration(400)
                .setListener(animatorListener)
                .start()
        }
    }

    fun setAnimatorListener(listener: Animator.AnimatorListener?) {
        animatorListener = listener
    }

    fun setHasAnimated(animated: Boolean) {
        hasAnimated = animated
    }

    fun setNeedIntercept(intercept: Boolean) {
        needIntercept = intercept
    }
}
