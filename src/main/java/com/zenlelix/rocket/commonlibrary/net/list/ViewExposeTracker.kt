/*
 * Works out which RecyclerView rows are on screen and tells their holders through
 * PageLoader.onDataLoaded. Once a RecyclerView is set, scroll callbacks run checkExposure, which
 * walks the layout manager's visible positions. For each attached view it compares the on-screen
 * rectangle with half the view's size along the list's orientation. A holder is reported visible
 * only when it is shown, at least half visible and enabled; otherwise it is reported hidden.
 */
package com.zenlelix.rocket.commonlibrary.net.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findFirstVisibleItemPosition
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findLastVisibleItemPosition

class ViewExposeTracker {

    /**
     * Scratch rect overwritten by each getGlobalVisibleRect call, first for the list and then for
     * each row.
     */
    private val visibleRect = Rect()
    private var recyclerView: RecyclerView? = null

    private val onScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            checkExposure()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Skips the settling state, so idle and dragging changes trigger a check.
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                checkExposure()
            }
        }

    }

    private fun getVisibleRange(view: RecyclerView?): IntArray {
        // Without a view, both ends of the range are 0.
        val startIndex = view?.findFirstVisibleItemPosition() ?: 0
        val endIndex = view?.findLastVisibleItemPosition() ?: 0
        return intArrayOf(startIndex, endIndex)
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        // The scroll listener is added only if the view is visible at this moment; a hidden view
        // is stored but never checked on scroll.
        this.recyclerView = recyclerView?.apply {
            if (visibility == View.VISIBLE) {
                addOnScrollListener(onScrollListener)
            }
        }
    }

    fun checkExposure() {
        val recyclerView = recyclerView
        // Stops early when the list has no children or is not on screen, since there is nothing to
        // measure.
        if (recyclerView == null || recyclerView.childCount == 0 || !recyclerView.isShown
                || !recyclerView.getGlobalVisibleRect(visibleRect)) {
            return
        }

        try {
            val manager = recyclerView.layoutManager
            val visibleRange = getVisibleRange(recyclerView)
            // Any other layout manager gives a null orientation, so no row passes the half-visible
            // test and shown rows are reported hidden.
            val orientation = when (manager) {
                is StaggeredGridLayoutManager -> manager.orientation
                is LinearLayoutManager -> manager.orientation
                is GridLayoutManager -> manager.orientation
                else -> null
            }

            if (visibleRange.size < 2) {
                return
            }

            for (i in visibleRange[0]..visibleRange[1]) {
                val item = manager?.findViewByPosition(i)

                updateItemExposure(item, i, orientation)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateItemExposure(view: View?, position: Int, orientation: Int?) {
        // Rows that are not attached, not shown or fully off screen are skipped here, so they get
        // no hidden report in this pass.
        if (view == null || !view.isShown || !view.getGlobalVisibleRect(visibleRect)) {
            return
        }

        val visible = view?.getGlobalVisibleRect(visibleRect) ?: false
        // For example, a vertical row 200 px tall with 100 px on screen counts as half visible,
        // but 99 px does not.
        var halfVisible = orientation == OrientationHelper.VERTICAL && visibleRect.height() >= (view.measuredHeight / 2)
        halfVisible = halfVisible || orientation == OrientationHelper.HORIZONTAL && visibleRect.width() >= (view.measuredWidth / 2)

        recyclerView?.let {
            val holder = it.findContainingViewHolder(view)
            // Only holders that implement PageLoader are told; isEnabled lets a holder stay
            // reported as not visible.
            if (holder != null && holder is PageLoader) {
                holder.onDataLoaded(visible && halfVisible && holder.isEnabled(), position)
            }
        }
    }

}
