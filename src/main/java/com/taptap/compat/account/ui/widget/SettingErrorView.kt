/*
 * Single-line, small text view in the error color that reports failures either inline or as a
 * toast. The init block sets size, color and font padding after construction, so it overrides any
 * layout attributes for these. showError puts a server error's message into the text. Any other
 * throwable becomes a toast, and the current text is left unchanged.
 */
package com.taptap.compat.account.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.taptap.compat.account.base.bean.TapServerError
import com.taptap.compat.account.base.display.ToastHelper
import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.ui.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage

class SettingErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    init {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DimensionUtils.getDimensionPixelSize(context, R.dimen.sp11).toFloat()
        )
        setTextColor(DimensionUtils.getColor(context, R.color.tap_error))
        setSingleLine()
        includeFontPadding = false
    }

    fun showError(e: Throwable) {
        if (e is TapServerError) {
            text = e.mesage
        } else {
            ToastHelper.showToast(getErrorMessage(e))
        }
    }
}
