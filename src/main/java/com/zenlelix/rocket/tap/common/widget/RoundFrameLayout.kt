/*
 * A FrameLayout that clips its children, and optionally its own background, to a rectangle with
 * separate corner radii, and that can keep a fixed aspect ratio while measuring. The init block
 * reads the radii from RoundAttrs into an eight-value array. onSizeChanged sets the bounds rect,
 * and each draw pass rebuilds the rounded path from the rect and the radii. On API 28 and later
 * the path is used as a canvas clip. On older versions the content is drawn into a layer and
 * masked by painting the path with DST_IN.
 */
package com.zenlelix.rocket.tap.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zenlelix.rocket.tap.common.R
import com.zenlelix.rocket.tap.common.widget.measure.WeightedMeasure

class RoundFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    i: Int = 0
) : FrameLayout(context, attributeSet, i) {
    private var aspectRatio: Float = 0.0f
    /**
     * Eight values in the order Path.addRoundRect uses: x/y pairs for top-left, top-right,
     * bottom-right and bottom-left. They stay zero until the attributes or a setter fill them.
     */
    private var radii: FloatArray = FloatArray(8)
    private val measurer = WeightedMeasure.MeasureHolder()
    private var clipBackground: Boolean = false
    /**
     * At init this is the default for each corner attribute; setRadius stores into it but nothing
     * here reads it afterwards.
     */
    private var cornerRadius: Int = 0
    private val path: Path
    private val paint: Paint
    private val rect: RectF

    init {
        if (attributeSet != null) {
            val obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.RoundAttrs)
            this.clipBackground = obtainStyledAttributes.getBoolean(R.styleable.RoundAttrs_clip_background, false)
            this.cornerRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundAttrs_round_corner, 0)
            // Each corner falls back to round_corner. For example, round_corner 8px with top_left
            // 16px gives radii 16,16,8,8,8,8,8,8.
            val dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundAttrs_round_corner_top_left, this.cornerRadius)
            val dimensionPixelSize2 = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundAttrs_round_corner_top_right, this.cornerRadius)
            val dimensionPixelSize3 = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundAttrs_round_corner_bottom_left, this.cornerRadius)
            val dimensionPixelSize4 = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundAttrs_round_corner_bottom_right, this.cornerRadius)
            obtainStyledAttributes.recycle()
            val fArr = this.radii
            fArr[0] = dimensionPixelSize.toFloat()
            fArr[1] = fArr[0]
            fArr[2] = dimensionPixelSize2.toFloat()
            fArr[3] = fArr[2]
            fArr[5] = dimensionPixelSize4.toFloat()
            fArr[4] = fArr[5]
            fArr[7] = dimensionPixelSize3.toFloat()
            fArr[6] = fArr[7]
        }
        val path = Path()
        this.path = path
        val paint = Paint(1)
        this.paint = paint
        this.rect = RectF()
        // DST_IN keeps only the layer pixels covered by the painted path, which cuts off the
        // corners in the layer branch.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    /**
     * The path is rebuilt on every draw, so the current rect and radii are always the ones
     * applied.
     */
    private fun buildClipPath(): Path {
        this.path.reset()
        this.path.addRoundRect(this.rect, this.radii, Path.Direction.CW)
        return this.path
    }

    // Children are drawn into a layer which is then masked by the rounded path
    private fun dispatchDrawWithLayer(canvas: Canvas) {
        canvas.saveLayer(this.rect, null, 31)
        super.dispatchDraw(canvas)
        canvas.drawPath(buildClipPath(), this.paint)
        canvas.restore()
    }

    private fun dispatchDrawWithClip(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(buildClipPath())
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    private fun drawWithLayer(canvas: Canvas) {
        // Only with clipBackground is the whole View.draw, background included, clipped. Otherwise
        // the children are still clipped by dispatchDraw.
        if (this.clipBackground) {
            canvas.saveLayer(this.rect, null, 31)
            super.draw(canvas)
            canvas.drawPath(buildClipPath(), this.paint)
            canvas.restore()
            return
        }
        super.draw(canvas)
    }

    private fun drawWithClip(canvas: Canvas) {
        if (this.clipBackground) {
            canvas.save()
            canvas.clipPath(buildClipPath())
            super.draw(canvas)
            canvas.restore()
            return
        }
        super.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT >= 28) {
            dispatchDrawWithClip(canvas)
        } else {
            dispatchDrawWithLayer(canvas)
        }
    }

    /**
     * super.draw is called inside drawWithClip or drawWithLayer on every branch.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT >= 28) {
            drawWithClip(canvas)
        } else {
            drawWithLayer(canvas)
        }
    }

    /**
     * Returns the bottom-right x radius at index 4; getTopRadius returns the top-left x radius at
     * index 0.
     */
    fun getBottomRadius(): Float {
        return this.radii[4]
    }

    fun getTopRadius(): Float {
        return this.radii[0]
    }

    override fun onMeasure(i: Int, i2: Int) {
        if (this.aspectRatio == 0.0f) {
            super.onMeasure(i, i2)
            return
        }
        // The incoming specs and the total padding go to WeightedMeasure.applyWeight, which may
        // rewrite the holder's width and height before they reach super. A ratio of 0 skips this
        // and measures like a plain FrameLayout.
        this.measurer.width = i
        this.measurer.height = i2
        WeightedMeasure.applyWeight(this.measurer, this.aspectRatio, layoutParams, paddingLeft + paddingRight, paddingTop + paddingBottom)
        super.onMeasure(this.measurer.width, this.measurer.height)
    }

    override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
        super.onSizeChanged(i, i2, i3, i4)
        // The rect starts empty, so the clip path has no area until the first size change sets
        // real bounds.
        this.rect.set(0.0f, 0.0f, i.toFloat(), i2.toFloat())
    }

    fun setAspectRatio(f: Float) {
        // An unchanged ratio skips requestLayout.
        if (f == this.aspectRatio) {
            return
        }
        this.aspectRatio = f
        requestLayout()
    }

    fun setRadii(radii: FloatArray) {
        // Keeps the caller's array itself, so later writes by setRadius or by the caller affect
        // both. addRoundRect needs at least eight values.
        this.radii = radii
    }

    fun setRadius(i: Int) {
        this.cornerRadius = i
        val length = this.radii.size
        // Writes every x and y entry, so all four corners become equal.
        for (i2 in 0 until length) {
            this.radii[i2] = i.toFloat()
        }
    }
}
