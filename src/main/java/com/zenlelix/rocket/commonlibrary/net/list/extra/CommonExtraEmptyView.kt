/*
 * Shows a text message over the list for two states: the no-data string when the list is empty,
 * and the text from getErrorMessage on an error. Every other state hides it, and so does an error
 * for which getErrorMessage gives null.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage

class CommonExtraEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ICommonExtraView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.layout_common_extra_empty_view, this)
    }

    override fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit) {
        when (state) {
            ExtraState.EMPTY -> {
                visible()
                findViewById<TextView>(R.id.common_extra_empty).text = context.getString(R.string.page_no_data)
            }
            ExtraState.ERROR -> {
                val errorMsg = getErrorMessage(e)
                // A null message leaves the error to CommonExtraErrorView, which shows its retry
                // control for exactly this case.
                if (errorMsg == null) {
                    gone()
                } else {
                    visible()
                    findViewById<TextView>(R.id.common_extra_empty).text = errorMsg
                }
            }
            else -> gone()
        }
    }

}
