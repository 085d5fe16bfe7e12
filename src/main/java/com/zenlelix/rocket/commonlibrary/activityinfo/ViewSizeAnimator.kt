/*
 * ViewSizeAnimator is a builder-style animator: its setters record targets for height and bottom
 * margin, plus timing and an end callback, and each returns the same instance for chaining.
 * startAnimation reads the view's current values and drives a 0-to-1 ValueAnimator. On each frame
 * every tracked value moves from its start toward its target and is written back through the
 * layout params and padding. Width, top margin and padding have no setters, so their targets
 * always equal their start values.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Animates width, height, top and bottom margins, and top and bottom padding toward targets.
 * Unset targets take the values read when the animation starts, so only the set ones change. Width and height
 * end as fixed pixel sizes even if they were MATCH_PARENT or WRAP_CONTENT.
 */
class ViewSizeAnimator(val view: View) {
    /**
     * The values read here are placeholders: startAnimation overwrites each of them, except height
     * and bottom margin when their setters were called.
     */
    private var measuredWidth = view.measuredWidth
    private var measuredHeight = view.measuredHeight
    private var topMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    private var bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    private var paddingTop = view.paddingTop
    private var paddingBottom = view.paddingBottom
    /**
     * These flags mark targets supplied by the caller, so startAnimation keeps them instead of
     * resetting them to the view's current values.
     */
    private var heightSet = false
    private var bottomMarginSet = false

    private var interpolator: TimeInterpolator? = null
    /**
     * This is the default animation length in milliseconds, used unless setDuration is called.
     */
    private var duration: Long = 300L
    private var endAction: (() -> Unit)? = null

    fun setMeasuredHeight(height: Int): ViewSizeAnimator {
        this.measuredHeight = height
        this.heightSet = true
        return this
    }

    fun setBottomMargin(bottomMargin: Int): ViewSizeAnimator {
        this.bottomMargin = bottomMargin
        this.bottomMarginSet = true
        return this
    }

    fun setInterpolator(i: TimeInterpolator): ViewSizeAnimator {
        this.interpolator = i
        return this
    }

    fun setDuration(duration: Long): ViewSizeAnimator {
        this.duration = duration
        return this
    }

    fun setEndAction(endAction: () -> Unit): ViewSizeAnimator {
        this.endAction = endAction
        return this
    }

    /**
     * Call this only after the view has been measured, because the start width and height come
     * from measuredWidth and measuredHeight, which are 0 before measurement.
     */
    fun startAnimation() {
        val startWidth = view.measuredWidth
        val startHeight = view.measuredHeight
        val startTopMargin =
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startBottomMargin =
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val startPaddingTop = view.paddingTop
        val startPaddingBottom = view.paddingBottom
        measuredWidth = startWidth
        if (!heightSet) measuredHeight = startHeight
        topMargin = startTopMargin
        if (!bottomMarginSet) bottomMargin = startBottomMargin
        paddingTop = startPaddingTop
        paddingBottom = startPaddingBottom
        val animator = ValueAnimator.ofFloat(0F, 1F).apply {
            // The caller's interpolator is applied only if one was set; otherwise the
            // ValueAnimator keeps its default.
            this@ViewSizeAnimator.interpolator?.also { this.interpolator = it }
            duration = this@ViewSizeAnimator.duration
            addUpdateListener { animation ->
                val process = animation.animatedFraction
                val width = lerpInt(process, startWidth, measuredWidth)
                val height = lerpInt(process, startHeight, measuredHeight)
                val topMargin = lerpInt(process, startTopMargin, this@ViewSizeAnimator.topMargin)
                val bottomMargin = lerpInt(process, startBottomMargin, this@ViewSizeAnimator.bottomMargin)
                val paddingTop = lerpInt(process, startPaddingTop, this@ViewSizeAnimator.paddingTop)
                val paddingBottom = lerpInt(process, startPaddingBottom, this@ViewSizeAnimator.paddingBottom)

                // ConstraintLayout params are handled first. Reassigning view.layoutParams, rather
                // than only changing the object, requests a new layout so the change shows on this
                // frame.
                val layoutParams2 = view.layoutParams as? ConstraintLayout.LayoutParams
                if (layoutParams2 != null) {
                    layoutParams2.width = width
                    layoutParams2.height = height
                    layoutParams2.topMargin = topMargin
                    layoutParams2.bottomMargin = bottomMargin
                    view.layoutParams = layoutParams2
                } else {
                    // Any other parent goes through MarginLayoutParams and sets the same four
                    // fields.
                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                    layoutParams.width = width
                    layoutParams.height = height
                    layoutParams.topMargin = topMargin
                    layoutParams.bottomMargin = bottomMargin
                    view.layoutParams = layoutParams
                    duration = this@ViewSizeAnimator.duration
                }
                // Left and right padding are passed through unchanged; only top and bottom padding
                // are animated.
                view.setPadding(
                    view.paddingLeft,
                    paddingTop,
                    view.paddingRight,
                    paddingBottom
                )
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            // Android calls onAnimationEnd after onAnimationCancel too, so the end action also
            // runs when the animation is cancelled.
            override fun onAnimationEnd(animator: Animator) {
                endAction?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        animator.start()
    }
}
