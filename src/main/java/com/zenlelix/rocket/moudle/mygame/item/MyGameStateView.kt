/*
 * An overlay for a list's loading, error and empty states. showState forwards the same state,
 * error and retry to three child views from the inflated layout, and each child decides its own
 * display. The overlay then hides itself for LOADED and shows itself for every other state.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenlelix.rocket.commonlibrary.net.list.extra.CommonExtraErrorView
import com.zenlelix.rocket.commonlibrary.net.list.extra.CommonExtraLoadingView
import com.zenlelix.rocket.commonlibrary.net.list.extra.ExtraState
import com.zenlelix.rocket.commonlibrary.net.list.extra.ICommonExtraView
import com.zenlelix.rocket.mygame.R

class MyGameStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ICommonExtraView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.mygame_layout_common_extra_view, this)
    }

    /**
     * Children receive every state, LOADED included, before the container's own visibility is set.
     */
    override fun showState(state: ExtraState, error: Throwable?, retry: () -> Unit) {
        findViewById<CommonExtraLoadingView>(R.id.common_extra_progress).showState(state, error, retry)
        findViewById<CommonExtraErrorView>(R.id.common_extra_retry).showState(state, error, retry)
        findViewById<MyGameEmptyView>(R.id.common_extra_empty_layout).showState(state, error, retry)
        if (state == ExtraState.LOADED) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }
}
