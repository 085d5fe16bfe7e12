/*
 * Draws a child image inside a ring, over a soft shadow. The constructor reads the ShadeHeadView
 * attributes and adds a TapSimpleDraweeView child sized iconWidth by iconHeight. On each size
 * change, createShadowBitmap sets up bgRect and bgPaint, a shadowed rounded rect is painted into a
 * view-sized bitmap, and that bitmap becomes the background. dispatchDraw then draws two rings
 * over the child on every frame, and the image setters only forward to the child.
 */
package com.zenlelix.rocket.commonlibrary.view.shadow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.view.TapSimpleDraweeView
import com.zenlelix.rocket.commonlibrary.view.color.replaceAlpha

/**
 * Circular image with a stroke, drawn over a shadowed background.
 */
class TapCompatShadowImageView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    private var imageView: TapSimpleDraweeView? = null

    /**
     * These stay 0 when no attributes are given, so the child is then added at size 0.
     */
    private var iconWidth = 0
    private var iconHeight = 0

    //    边框颜色
    private var strokeColor = Color.WHITE

    /**
     * Its alpha is forced to 0xcc on the first size change in createShadowBitmap.
     */
    private var shadowColor = 0
    private var bgPaint: Paint? = null
    private var bgRect: RectF? = null

    private var strokeWidth = 0
    private var shadowRadius = 0
    private var strokePaint = Paint()
    private var shadowOffsetX = 0
    private var shadowOffsetY = 0

    fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadeHeadView)
            iconWidth = typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_icon_width, 0)
            iconHeight = typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_icon_height, 0)
            strokeColor = typedArray.getColor(
                R.styleable.ShadeHeadView_shv_stroke_color,
                ContextCompat.getColor(context, R.color.v3_extension_shadow_bg_white)
            )
            shadowColor = typedArray.getColor(
                R.styleable.ShadeHeadView_shv_shadow_color,
                ContextCompat.getColor(context, R.color.v3_extension_card_shadow_color)
            )
            shadowRadius =
                typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_shadow_radius, context.dp2px(9))
            shadowOffsetX =
                typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_shadow_offsetX, context.dp2px(1))
            shadowOffsetY =
                typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_shadow_offsetY, context.dp2px(1))
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ShadeHeadView_shv_stroke_width, context.dp2px(1))
            typedArray.recycle()
        }

        // No gravity is set, so FrameLayout places the child at the top-left padding corner, and
        // the shadow box is offset only by paddingLeft and paddingTop.
        val params = LayoutParams(iconWidth, iconHeight)
        imageView = TapSimpleDraweeView(context).apply {
            addView(this, params)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so both rings are painted over the image. The rings are centered on
        // the child's current position.
        super.dispatchDraw(canvas)
        val centerX = imageView!!.x + imageView!!.width / 2f
        val centerY = imageView!!.y + imageView!!.height / 2f
        // stroke
        strokePaint.color = strokeColor //边框颜色
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.alpha = 0xff
        // The stroke straddles the circle of radius width/2, so half of strokeWidth lies over the
        // image edge.
        canvas.drawCircle(centerX, centerY, imageView!!.width / 2f, strokePaint)
        // inner stroke
        strokePaint.color = 0
        strokePaint.alpha = 13
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        val strokeWidth = context.dp2px(1) / 2f
        strokePaint.strokeWidth = strokeWidth
        canvas.drawCircle(centerX, centerY, imageView!!.width / 2f - strokeWidth, strokePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // draw shadow background
        val shadowWidth = (iconWidth + strokeWidth * 2) * 2 / 3f
        val shadowHeight = (iconHeight + strokeWidth * 2) * 2 / 3f
        val bitmap: Bitmap = createShadowBitmap(w, h, shadowWidth, shadowHeight)
        val shadowCanvas = Canvas(bitmap)
        // createShadowBitmap must run first because it sets bgRect and bgPaint. Corner radii of
        // half the box turn the rect into an ellipse.
        shadowCanvas.drawRoundRect(bgRect!!, shadowWidth / 2f, shadowHeight / 2f, bgPaint!!)
        val drawable: Drawable = BitmapDrawable(bitmap)
        // Up to JELLY_BEAN the deprecated setter is used. A new drawable replaces the old one on
        // every resize.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null)
            setBackgroundDrawable(drawable)
        } else {
            background = null
            background = drawable
        }
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        imageView?.setImageBitmap(bitmap)
    }

    fun setImageResource(resId: Int) {
        imageView?.setImageResource(resId)
    }

    fun setRoundingParams(rad: Float) {
        imageView?.radius = rad.toInt()
    }

    private fun createShadowBitmap(w: Int, h: Int, boxWidth: Float, boxHeight: Float): Bitmap {
        // This centers the box in the stroked icon area; with the numbers above, left =
        // paddingLeft + (64 - 42.67) / 2 = paddingLeft + 10.67.
        val boxLeft = paddingLeft + (iconWidth + strokeWidth * 2 - boxWidth) / 2
        val boxTop = paddingTop + (iconHeight + strokeWidth * 2 - boxHeight) / 2
        // Only opaque colors are changed, so after the first call shadowColor keeps alpha 0xcc and
        // later resizes leave it unchanged.
        shadowColor = shadowColor.replaceAlpha("cc")
        bgRect = RectF(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight)
        bgPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.resources.getColor(R.color.v3_extension_shadow_bg_white)  // 图标背景色
        }
        // The shadow layer is skipped in the layout editor preview.
        if (!isInEditMode) {
            bgPaint!!.setShadowLayer(shadowRadius.toFloat(), shadowOffsetX.toFloat(), shadowOffsetY.toFloat(), shadowColor)
        }
        // The bitmap spans the whole view, leaving room for the blur and offset around the smaller
        // box.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444)
    }
}
