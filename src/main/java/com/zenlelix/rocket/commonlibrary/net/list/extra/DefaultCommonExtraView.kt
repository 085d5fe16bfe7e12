/*
 * Holds the loading, empty and error views from one layout and forwards each state to all three,
 * so every child decides for itself whether to show.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenlelix.rocket.commonlibrary.R

class DefaultCommonExtraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ICommonExtraView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.layout_common_extra_view, this)
    }

    override fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit) {
        findViewById<CommonExtraLoadingView>(R.id.common_extra_progress).showState(state, e, retry)
        findViewById<CommonExtraEmptyView>(R.id.common_extra_empty_layout).showState(state, e, retry)
        findViewById<CommonExtraErrorView>(R.id.common_extra_retry).showState(state, e, retry)
        // For LOADED all three children already hide themselves; hiding the container too stops it
        // from taking any layout space.
        if (state == ExtraState.LOADED) {
            visibility = View.GONE
        }
    }

}
