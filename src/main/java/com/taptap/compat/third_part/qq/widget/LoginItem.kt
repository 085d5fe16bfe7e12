/*
 * Builds a vertical login button with a square icon above a one-line name. The small flag chosen
 * at construction picks the icon size and whether the name shows, and setIcon and setName fill the
 * two views afterwards.
 */
package com.taptap.compat.third_part.qq.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.ui.R

class LoginItem @JvmOverloads constructor(
    context: Context,
    small: Boolean = false,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val nameView = TextView(context)

    init {
        orientation = VERTICAL

        val imageSize: Int
        val visibility: Int
        // In small mode the icon is dp24 and the name is GONE, so only the icon takes space; in
        // normal mode the icon is dp40 and the name is visible.
        if (small) {
            imageSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp24)
            visibility = GONE
        } else {
            imageSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp40)
            visibility = VISIBLE
        }

        // The safe call on a non-null enum constant always runs, stretching the image to fill the
        // square bounds.
        ImageView.ScaleType.FIT_XY?.let { scaleType ->
            iconView.scaleType = scaleType
        }
        addView(iconView, LayoutParams(imageSize, imageSize).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })

        nameView.gravity = Gravity.CENTER
        nameView.maxLines = 1
        nameView.ellipsize = TextUtils.TruncateAt.END
        nameView.setTextColor(DimensionUtils.getColor(context, R.color.v2_common_content_color_weak))
        // The dimension is already in pixels, so it is applied as PX to avoid scaling it a second
        // time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimensionPixelSize(context, R.dimen.sp12).toFloat())
        nameView.visibility = visibility
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp4)
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }

    fun setIcon(iconRes: Int) {
        iconView.setImageResource(iconRes)
    }

    fun setName(name: String?) {
        nameView.text = name
    }
}
