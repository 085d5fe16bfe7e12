package com.zenlelix.rocket.commonlibrary.net.recycler.ui

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh around the list, with the sticky header drawn over the list's top.
 */
class TapSectionsRecyclerView(context: Context, val recyclerView: RecyclerView) : SwipeRefreshLayout(context) {

    val stickyHeader = FrameLayout(context)

    init {
        val content = FrameLayout(context)
        content.addView(recyclerView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        content.addView(stickyHeader, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        addView(content, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * The refresh gesture starts only when the list itself is at its top.
     */
    override fun canChildScrollUp(): Boolean = recyclerView.canScrollVertically(-1)
}
