/*
 * Builds a vertical login button with a square icon over a single-line name. The small flag fixes
 * the icon size and the name's visibility once, at construction, and setIcon and setName fill in
 * the two child views later.
 */
package com.taptap.compat.third_part.wechat.widget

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
) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val nameView = TextView(context)

    init {
        orientation = VERTICAL

        val imageSize: Int
        val visibility: Int
        // Small mode gives a dp24 icon with the name GONE; otherwise the icon is dp40 and the name
        // is shown below it.
        if (small) {
            imageSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp24)
            visibility = GONE
        } else {
            imageSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp40)
            visibility = VISIBLE
        }

        val imageParams = LayoutParams(imageSize, imageSize)
        imageParams.gravity = Gravity.CENTER_HORIZONTAL
        // FIT_XY stretches the drawable to fill the square, ignoring its aspect ratio.
        iconView.scaleType = ImageView.ScaleType.FIT_XY
        addView(iconView, imageParams)

        nameView.gravity = Gravity.CENTER
        nameView.maxLines = 1
        nameView.ellipsize = TextUtils.TruncateAt.END
        nameView.setTextColor(DimensionUtils.getColor(context, R.color.v2_common_content_color_weak))
        // The sp12 dimension is already converted to pixels, so it is applied as PX to avoid a
        // second scaling.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimensionPixelSize(context, R.dimen.sp12).toFloat())
        nameView.visibility = visibility
        val nameParams
                = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Only matters when the name is visible; a GONE name takes no space, margin included.
        nameParams.topMargin = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp4)
        nameParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(nameView, nameParams)
    }

    fun setIcon(iconRes: Int) {
        iconView.setImageResource(iconRes)
    }

    fun setName(name: String?) {
        nameView.text = name
    }
}
