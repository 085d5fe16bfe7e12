/*
 * Edit text that draws its own bottom underline after the normal text drawing, colored by focus
 * and error state. While focused, the line uses a fixed accent color. When unfocused, it uses a
 * fixed error color after setHasErrorFlag(true) and the theme line color otherwise.
 * setHasErrorFlag invalidates the view so the change shows on the next draw.
 */
package com.taptap.compat.account.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.ui.R

class LEditText : AppCompatEditText {
    private val paint: Paint = Paint()
    /**
     * Stroke widths are in pixels converted from 1dp.
     */
    private val focusedLineWidth = DimensionUtils.dp(context, 1f)
    private val unfocusedLineWidth = DimensionUtils.dp(context, 1f)

    private var hasError = false

    /**
     * A null context throws here through the !! operator.
     */
    constructor(context: Context?) : super(context!!) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        initPaint()
    }


    private fun initPaint() {
        // 打开抗锯齿
        paint.isAntiAlias = true
    }

    protected val pain: Paint
        protected get() = paint

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasFocus()) {
            paint.strokeWidth = focusedLineWidth
            paint.color=Color.argb(255,25,193,208)
            // The line's y is height minus half the stroke, so the whole stroke stays inside the
            // bottom edge. At 3px stroke and height 120, the line sits at y 118.5. The end x adds
            // scrollX so the line still reaches the right edge when the text is scrolled
            // horizontally.
            canvas.drawLine(
                0f, (height - focusedLineWidth / 2), width + scrollX.toFloat(),
                (height - focusedLineWidth / 2), paint
            )
        } else {
            paint.strokeWidth = unfocusedLineWidth
            if(hasError){
                paint.color=Color.argb(255,223,24,24)
            }else{
                paint.color = ContextCompat.getColor(context, R.color.v2_login_input_line_color)
            }
            canvas.drawLine(
                0f, (height - unfocusedLineWidth / 2), width + scrollX.toFloat(),
                (height - unfocusedLineWidth / 2), paint
            )
        }

    }

    fun setHasErrorFlag(hasError:Boolean){
        this.hasError=hasError
        this.invalidate()

    }
}
