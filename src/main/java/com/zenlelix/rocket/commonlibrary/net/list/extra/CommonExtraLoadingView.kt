/*
 * Shows the inflated loading layout only while the state is LOADING and hides it for every other
 * state; the throwable and the retry callback are ignored.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.R

class CommonExtraLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ICommonExtraView(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as root attaches the layout as a child of this FrameLayout.
        View.inflate(context, R.layout.layout_common_extra_loading_view, this)
    }

    override fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit) {
        when (state) {
            ExtraState.LOADING -> visible()
            else -> gone()
        }
    }

}
