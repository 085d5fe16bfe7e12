/*
 * Draws a square circular progress indicator with two modes. In indeterminate mode it draws a 320°
 * arc in the stroke color. Each draw posts a 5° rotation and another invalidate, so the arc keeps
 * spinning. In determined mode it draws a full background ring, a rounded square in the center,
 * and a progress arc from the top sweeping 360° × progress. onMeasure forces a square and sizes
 * the center square; configure sets the stroke width and colors, and setProgress and setDetermined
 * redraw.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.zenlelix.rocket.base.util.dp2px

class GamePhoneProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var strokeColor = Color.BLUE
    private var strokeWidth = context.dp2px(3)
    /**
     * 0 is a transparent color, so the progress arc is invisible until configure sets it.
     */
    private var arcColor: Int = 0

    /**
     * 270° is the top of the circle, as Android measures angles clockwise from 3 o'clock. In
     * indeterminate mode it grows by 5 on each frame.
     */
    private var startAngle: Int = 270
    private val sweepAngle: Int = 320

    private val arcPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Fraction of a full turn: 0.25 sweeps 90°.
     */
    private var progress: Float = 0f

    /**
     * Side of the center square, recomputed on each measure.
     */
    private var dotSize = 0

    private var determined: Boolean = true
    private var centerColor: Int = Color.GREEN

    // 中间填充色块，带圆角
    private val bounds: RectF = RectF()
    private val centerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var cornerRadius = context.dp2px(2)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the arc by half the stroke so the stroke stays inside the view; with an 8 px
        // stroke on a 100 px view, the bounds are 4..96.
        val strokeSpace = strokeWidth / 2
        if (!determined) {
            arcPaint.strokeWidth = strokeWidth.toFloat()
            arcPaint.color = strokeColor
            bounds.set(strokeSpace.toFloat(), strokeSpace.toFloat(), (width - strokeSpace).toFloat(), (height - strokeSpace).toFloat())

            canvas.drawArc(bounds, startAngle.toFloat(), sweepAngle.toFloat(), false, arcPaint)
            // Schedules the next frame. The loop stops once determined is true, because that
            // branch no longer posts.
            post {
                startAngle += 5
                invalidate()
            }
        } else {
            // 背景圆环
            arcPaint.strokeWidth = strokeWidth.toFloat()
            arcPaint.color = strokeColor
            bounds.set(strokeSpace.toFloat(), strokeSpace.toFloat(), (width - strokeSpace).toFloat(), (height - strokeSpace).toFloat())
            // Sweeping the full 360° draws a closed ring.
            canvas.drawArc(bounds, 3F, 360F, false, arcPaint)

            // 中间填充色块
            centerPaint.color = centerColor
            // Centers the square; with a 64 px view, dotSize is 20 and left is 32 − 10 = 22.
            val dstLeft = width / 2 - dotSize / 2
            val dstTop = height / 2 - dotSize / 2
            bounds.set(dstLeft.toFloat(), dstTop.toFloat(), (dstLeft + dotSize).toFloat(), (dstTop + dotSize).toFloat())
            canvas.drawRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), centerPaint)

            // 顶部圆
            arcPaint.strokeWidth = strokeWidth.toFloat()
            arcPaint.color = arcColor

            bounds.set(strokeSpace.toFloat(), strokeSpace.toFloat(), (width - strokeSpace).toFloat(), (height - strokeSpace).toFloat())
            // Sweeps clockwise from the top in proportion to progress.
            canvas.drawArc(bounds, 270F, 360F * progress, false, arcPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the smaller side for both dimensions. dotSize is 10/32 of that side with integer
        // division, so a 100 px side gives 31.
        val size = Math.min(measuredHeight, measuredWidth)
        setMeasuredDimension(size, size)
        dotSize = size * 10 / 32
    }

    fun setDetermined(value: Boolean) {
        determined = value
        invalidate()
    }

    fun setProgress(value: Float) {
        progress = value
        invalidate()
    }

    /**
     * width here is the stroke width, not the view width. The center square reuses arcColor.
     */
    fun configure(width: Int, strokeColor: Int, arcColor: Int, cornerRadius: Int) {
        this.strokeWidth = width
        this.strokeColor = strokeColor
        this.arcColor = arcColor
        this.centerColor = arcColor
        this.cornerRadius = cornerRadius
        invalidate()
    }
}
