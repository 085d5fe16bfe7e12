/*
 * Estimates a RecyclerView's absolute scroll offset from the heights of items seen so far. Each
 * onScrolled first records the heights of the visible items, then computes the offset and hands it
 * to the subclass.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.impl

import android.util.SparseIntArray
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findFirstVisibleItemPosition
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findLastVisibleItemPosition

abstract class RealRecyclerScrollListener : RecyclerView.OnScrollListener() {

    private val itemHeights = SparseIntArray() // 记录已显示的Item的高度

    /**
     * Heights are overwritten on each call, so a resized item keeps its latest height.
     */
    private fun recordItemHeights(view: RecyclerView) {
        val start = view.findFirstVisibleItemPosition()
        val end = view.findLastVisibleItemPosition()
        for (i in (start..end)) {
            view.layoutManager?.findViewByPosition(i)?.let {
                itemHeights.put(i, it.height)
            }
        }
    }

    /**
     * Sums the recorded heights above the first visible item and adds how far that item sits above
     * the top: heights 100 and 120 with top -30 give 250. Unseen items count as 0.
     */
    fun getScrollOffset(recyclerView: RecyclerView): Int {
        var scrollTop = 0
        val firstVisiblePosition = recyclerView.findFirstVisibleItemPosition()
        for (i in (0 until firstVisiblePosition)) {
            scrollTop += itemHeights[i, 0]
        }
        val firstVisibleChild = recyclerView.layoutManager?.findViewByPosition(firstVisiblePosition)
        if (firstVisibleChild != null) {
            scrollTop -= firstVisibleChild.top
        }
        return scrollTop
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        recordItemHeights(recyclerView)
        val offset = getScrollOffset(recyclerView)
        onScrollOffsetChanged(recyclerView, dx, dy, offset)
    }

    abstract fun onScrollOffsetChanged(recyclerView: RecyclerView, dx: Int, dy: Int, scrollOffset: Int)

}
