package com.taptap.compat.third_part.wechat.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.ui.R

class LoginItem @JvmOverloads constructor(
    context: Context,
    smallMode: Boolean = false,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
  private var icon = ImageView(context)
  private var tv = TextView(context)

  init {
    orientation = LinearLayout.VERTICAL
    // small mode uses a smaller icon and hides the name
    val HEIGHT: Int
    val visibility: Int
    if (smallMode) {
      HEIGHT = DimensionUtils.getDimension(context, R.dimen.dp24)
      visibility = View.GONE
    } else {
      HEIGHT = DimensionUtils.getDimension(context, R.dimen.dp40)
      visibility = View.VISIBLE
    }
    icon.scaleType = ImageView.ScaleType.FIT_XY
    // The icon is a square of HEIGHT on each side, and FIT_XY stretches the drawable to fill it.
    var lp = LayoutParams(HEIGHT, HEIGHT)
    lp.gravity = Gravity.CENTER_HORIZONTAL
    addView(icon, lp)
    tv.gravity = Gravity.CENTER
    tv.maxLines = 1
    tv.ellipsize = TextUtils.TruncateAt.END
    tv.setTextColor(DimensionUtils.getColor(context, R.color.v2_common_content_color_weak))
    // The dimension comes back in pixels, so it is set as PX so that sp scaling is not applied a
    // second time.
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimension(context, R.dimen.sp12).toFloat())
    // When GONE the label takes up no space, so in small mode the item is only as tall as the
    // icon.
    tv.visibility = visibility
    lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    lp.topMargin = DimensionUtils.getDimension(context, R.dimen.dp4)
    lp.gravity = Gravity.CENTER_HORIZONTAL
    addView(tv, lp)
  }

  fun setIcon(@DrawableRes resId: Int) {
    icon.setImageResource(resId)
  }

  /**
   * A null name clears the label.
   */
  fun setName(name: String?) {
    tv.text = name
  }
}
