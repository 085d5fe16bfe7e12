/*
 * Shows a retry control for an error that getErrorMessage cannot describe, and clicking it runs
 * the retry callback passed in. It is the mirror of CommonExtraEmptyView: when a message exists it
 * hides itself, and it stays hidden for every state other than ERROR.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage

class CommonExtraErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ICommonExtraView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.layout_common_extra_error_view, this)
    }

    override fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit) {
        when (state) {
            ExtraState.ERROR -> {
                val errorMsg = getErrorMessage(e)
                if (errorMsg == null) {
                    visible()
                    findViewById<View>(R.id.common_extra_retry).visibility = View.VISIBLE
                    // The listener is set again on each error, so a click always calls the latest
                    // retry lambda.
                    findViewById<View>(R.id.common_extra_retry).setOnClickListener { retry() }
                } else {
                    gone()
                }
            }
            else -> gone()
        }
    }


}
