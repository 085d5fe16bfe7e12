/*
 * Draws an ImageView's drawable inside a rounded rectangle with an optional stroked border, and
 * can derive the height from the width through an aspect ratio. onSizeChanged builds two
 * rectangles from borderWidth: rectF for the border stroke and innerRectF for the image. On each
 * draw, createShader turns the drawable into a bitmap and builds a BitmapShader whose matrix fits
 * that bitmap into the inner area. onDraw then fills innerRectF with the shader and strokes rectF.
 * The property setters keep innerRadius and the rectangles in step and trigger a redraw or
 * relayout.
 */
package com.dalletia.roundcornerimageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class RoundCornerImageView : ImageView {

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val strokePaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    //? 边框颜色
    var borderColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var borderWidth: Float = 0f
        set(value) {
            field = value
            // The fill corner is shrunk by half the border so it follows the stroke's inner edge;
            // for example, radius 10 and border 4 give 8.
            innerRadius = radius - borderWidth / 2
            // Rebuilds the rectangles, which depend on borderWidth, but only once onSizeChanged
            // has created them; before the first layout there is no size to use.
            if (::rectF.isInitialized) onSizeChanged(width, height, width, height)
            invalidate()
        }

    var radius: Float = 0f
        set(value) {
            field = value
            innerRadius = radius - borderWidth / 2
            invalidate()
        }

    private var innerRadius: Float = 0f //内圆半径

    var ratio: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }


    /**
     * Both rectangles are created in onSizeChanged, so onDraw relies on layout having happened
     * before drawing.
     */
    private lateinit var rectF: RectF
    private lateinit var innerRectF: RectF


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) :
            super(context, attrs) {
        val typedArray =
            context?.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView)

        typedArray?.let {
            // borderWidth is read before radius, so the radius setter computes innerRadius from
            // the final border width.
            borderWidth = it.getDimension(R.styleable.RoundCornerImageView_borderWidth, 0f)
            borderColor = it.getColor(R.styleable.RoundCornerImageView_borderColor, 0)
            radius = it.getDimension(R.styleable.RoundCornerImageView_radius, 0f)
            innerRadius = radius - borderWidth / 2
            ratio = it.getFloat(R.styleable.RoundCornerImageView_ratio, 0f)
        }

        typedArray?.recycle()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)


    /**
     * Reused by every createShader call. It is set to null when the bitmap has no positive size
     * and is recreated on the next call.
     */
    private var shaderMatrix: Matrix? = Matrix()

    private fun roundToInt(value: Float): Int = Math.round(value)

    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Non-opaque drawables need an alpha channel, so they get ARGB_8888; opaque ones use the
        // smaller RGB_565.
        var bitmapConfig: Bitmap.Config? = if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        // A ColorDrawable is one flat colour, so a 2x2 bitmap is enough for the shader to scale.
        // Other drawables use their intrinsic size or, if they have none, the view size, never
        // below 1 pixel.
        var bitmap: Bitmap? = if (drawable is ColorDrawable) Bitmap.createBitmap(
            2,
            2,
            bitmapConfig
        ) else Bitmap.createBitmap(
            if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else maxOf(width, 1),
            if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else maxOf(height, 1),
            bitmapConfig
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap!!
    }


    override fun onDraw(canvas: Canvas) {
        if (drawable == null) {
            return
        }

        // With neither border nor rounding, the normal ImageView drawing is used, including its
        // scale type.
        if (borderWidth == 0f && radius == 0f) {
            super.onDraw(canvas)
            return
        }

        strokePaint.color = borderColor
        strokePaint.strokeWidth = borderWidth

        // The shader is rebuilt on every draw, so changes to the drawable or the view size are
        // picked up each time.
        fillPaint.shader = createShader(drawable)

        canvas.drawRoundRect(innerRectF, innerRadius, innerRadius, fillPaint)

        if (borderWidth > 0) {
            // The stroke is centred on rectF, which is inset by half the border, so it spans from
            // the view edge to the edge of innerRectF.
            canvas.drawRoundRect(rectF, radius, radius, strokePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio != 0f) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            // ratio is width over height: a width of 300 with ratio 1.5 measures as 300x200, and
            // the height spec is ignored.
            setMeasuredDimension(w, roundToInt(w / ratio))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 100x60 view with border 4, rectF is (2,2,98,58) and innerRectF is (4,4,96,56).
        rectF = RectF(
            borderWidth / 2,
            borderWidth / 2,
            width - borderWidth / 2,
            height - borderWidth / 2
        )
        innerRectF =
            RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth)
    }

    private fun createShader(drawable: Drawable): BitmapShader {
        val bitmap = toBitmap(drawable)

        val shader = BitmapShader(
            bitmap,
            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )

        var initialWidth = bitmap.width
        var initialHeight = bitmap.height

        val drawableWidth = roundToInt(width - borderWidth * 2)
        val drawableHeight = roundToInt(height - borderWidth * 2)
        var lheight = false
        var lwidth = false

        var scale = 0f

        // The bitmap already fills the inner area exactly, so only the border offset is needed
        if ((initialWidth < 0 || drawableWidth == initialWidth) && (initialHeight < 0 || drawableHeight == initialHeight)) {
            lwidth = true
            lheight = true
        }

        if (initialWidth > 0 && initialHeight > 0) {
            drawable.setBounds(0, 0, initialWidth, initialHeight)
            if (shaderMatrix == null) {
                shaderMatrix = Matrix()
            }
            if (lwidth && lheight) {
                shaderMatrix?.setTranslate(borderWidth, borderWidth)
            } else {
                // FIT_XY stretches each axis separately to the inner size; every other scale type
                // is drawn as a centred crop in the branch below.
                if (scaleType == ScaleType.FIT_XY) {
                    shaderMatrix?.setScale(
                        drawableWidth.toFloat() / initialWidth,
                        drawableHeight.toFloat() / initialHeight
                    )
                    shaderMatrix?.postTranslate(borderWidth, borderWidth)
                } else {
                    var dx = 0f
                    var dy = 0f


                    // Compares aspect ratios by cross-multiplying. A bitmap wider than the area is
                    // scaled to the area's height and shifted left to centre it. For example, a
                    // 200x100 bitmap in a 100x100 area gives scale 1 and dx -50, cropping 50
                    // pixels from each side.
                    if (initialWidth * drawableHeight > drawableWidth * initialHeight) {
                        scale = drawableHeight.toFloat() / initialHeight.toFloat()
                        dx = (drawableWidth - initialWidth * scale) * 0.5f
                    } else {
                        scale = drawableWidth.toFloat() / initialWidth.toFloat()
                        dy = (drawableHeight - initialHeight * scale) * 0.5f
                    }
                    shaderMatrix?.setScale(scale, scale)
                    // Adding the border offset places the image inside innerRectF rather than at
                    // the view's corner.
                    shaderMatrix?.postTranslate(dx + borderWidth, dy + borderWidth)
                }
            }
        } else {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight)
            // A null matrix makes setLocalMatrix below clear any previous local matrix on the
            // shader.
            shaderMatrix = null
        }

        shader.setLocalMatrix(shaderMatrix)
        return shader
    }
}
