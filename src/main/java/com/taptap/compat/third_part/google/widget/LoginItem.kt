/*
 * Lays out a login button as a vertical stack: a square icon centred above a one-line label. The
 * tablet flag is read only once, at construction. On tablets it gives a dp24 icon and removes the
 * label from the layout; otherwise it gives a dp40 icon with the label shown dp4 below it. setIcon
 * and setName only fill in content afterwards.
 */
package com.taptap.compat.third_part.google.widget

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
    isTablet: Boolean = false,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val iconView = ImageView(context)
    private val nameView = TextView(context)

    init {
        val iconSize: Int
        val nameVisibility: Int
        if (isTablet) {
            iconSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp24)
            // GONE rather than INVISIBLE, so the hidden label takes no space and the narrow tablet
            // slot holds only the icon.
            nameVisibility = GONE
        } else {
            iconSize = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp40)
            nameVisibility = VISIBLE
        }

        orientation = LinearLayout.VERTICAL

        // FIT_XY stretches the drawable to exactly iconSize on both axes and ignores its aspect
        // ratio.
        iconView.scaleType = ImageView.ScaleType.FIT_XY
        val iconLayoutParams = LayoutParams(iconSize, iconSize)
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(iconView, iconLayoutParams)

        nameView.gravity = Gravity.CENTER
        nameView.maxLines = 1
        // Long names are cut to a single line with a trailing ellipsis instead of wrapping.
        nameView.ellipsize = TextUtils.TruncateAt.END
        nameView.setTextColor(DimensionUtils.getColor(context, R.color.v2_common_content_color_weak))
        // The dimension is already in pixels, so the size is set in PX units to avoid scaling it a
        // second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimensionPixelSize(context, R.dimen.sp12).toFloat())
        nameView.visibility = nameVisibility
        val nameViewLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        nameViewLayoutParams.topMargin = DimensionUtils.getDimensionPixelSize(context, R.dimen.dp4)
        nameViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(nameView, nameViewLayoutParams)
    }

    fun setIcon(icon: Int) {
        iconView.setImageResource(icon)
    }

    fun setName(name: String?) {
        // A null name leaves the label empty.
        nameView.text = name
    }
}
