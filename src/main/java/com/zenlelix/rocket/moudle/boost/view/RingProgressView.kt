/*
 * Draws a circular progress ring: a full gray track with a rounded blue arc on top whose sweep
 * follows progress. Paints are set up in the constructor, which also reads an initial progress
 * from XML. Bounds come from the first measured width, and each progress change triggers a redraw.
 */
package com.zenlelix.rocket.moudle.boost.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zenlelix.rocket.moudle.boost.R

internal class RingProgressView : View {

    /**
     * Sweep is 3.6 degrees per unit, so 25 draws a quarter ring and 100 a full one.
     */
    var progress = 0f
    set(value) {
        field = value
        invalidate()
    }

    /**
     * Stays null until the first onMeasure unless a caller sets it, and nothing is drawn while
     * null.
     */
    var rect: RectF? = null

    private val progressPaint = Paint()
    private val backgroundPaint = Paint()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?):
            this(context,attrs,0) {
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {
        progressPaint.color = ColorUtils.getColor(R.color.GB_Primary_TapBlue)
        progressPaint.isAntiAlias = true
        // Stroke width in pixels, 5 per density unit; e.g. density 2 gives 10px.
        progressPaint.strokeWidth = 5f * ScreenUtils.getScreenDensity()
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.style = Paint.Style.STROKE

        backgroundPaint.color = ColorUtils.getColor(R.color.GB_Extension_Divider_Gray)
        backgroundPaint.isAntiAlias = true
        backgroundPaint.strokeWidth = 5f * ScreenUtils.getScreenDensity()
        backgroundPaint.strokeCap = Paint.Cap.ROUND
        backgroundPaint.style = Paint.Style.STROKE

        val array = context.obtainStyledAttributes(attrs, R.styleable.boost_RingProgressView)
        progress = array.getFloat(R.styleable.boost_RingProgressView_boost_progress, 0f)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        if (visibility != VISIBLE) {
            return
        }
        super.onDraw(canvas)
        rect?.let {
            canvas?.drawArc(it, 0f, 360f, false, backgroundPaint)
            // Starting at -90 degrees puts the arc's origin at the top, sweeping clockwise.
            canvas?.drawArc(it, -90f, 3.6f * progress, false, progressPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Computed only once, so later size changes keep the first bounds; with width 200 and
        // stroke 10 the rect is (20, 10, 180, 170), its bottom derived from width.
        if (rect == null) {
            rect = RectF(2 * progressPaint.strokeWidth, progressPaint.strokeWidth,
                measuredWidth.toFloat() - 2 * progressPaint.strokeWidth,
                measuredWidth - 3 * progressPaint.strokeWidth)
        }
    }
}
