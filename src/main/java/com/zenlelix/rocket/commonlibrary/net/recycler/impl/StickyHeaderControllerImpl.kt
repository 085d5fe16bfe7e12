/*
 * Pins a copy of the section header that owns the first visible item in the wrapper's header
 * container. updateSticky runs on every scroll and, forced, 64 ms after each adapter change
 * notification. It finds the nearest header at or above the first visible position, binds it
 * through the adapter's second create/bind pair and shifts it up as the next header arrives.
 * Pinned views carry their type key and holder as tags, so the mounted view is either reused or
 * moved into a per-type cache.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.impl

import android.util.SparseArray
import androidx.core.view.postDelayed
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.net.recycler.contract.StickyHeaderAdapter
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findFirstVisibleItemPosition
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findLastVisibleItemPosition
import com.zenlelix.rocket.commonlibrary.net.recycler.ui.TapSectionsRecyclerView

class StickyHeaderControllerImpl(
    private val sectionsRecyclerView: TapSectionsRecyclerView
): RecyclerView.OnScrollListener() {

    companion object {

        private const val KEY_POSITION = -100001

        private const val KEY_HOLDER = -100002

    }

    private val recyclerView = sectionsRecyclerView.recyclerView

    private val stickyContainer = sectionsRecyclerView.stickyHeader

    /**
     * Holds one holder per type key; obtainHolder reads from it without removing, and
     * recycleStickyView overwrites the entry for a type.
     */
    private val recycledHolders = SparseArray<RecyclerView.ViewHolder>() // 缓存多种类型View

    /**
     * Adapter position of the bound header, or NO_POSITION after a reset; an equal value on scroll
     * skips rebinding.
     */
    private var stickyPosition = RecyclerView.NO_POSITION

    private var adapterObserverRegistered = false

    private var observedAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Each change notification schedules a forced update; moves are not overridden and trigger
     * none.
     */
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            scheduleUpdate()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            scheduleUpdate()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            scheduleUpdate()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            scheduleUpdate()
        }
    }

    /**
     * A new holder is created with the container as its parent and is tagged, so findStickyHolder
     * and recycleStickyView can read its type and holder back.
     */
    private fun obtainHolder(
        adapter: StickyHeaderAdapter<RecyclerView.ViewHolder>,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // 获取或创建ViewHolder
        return recycledHolders[viewType] ?: adapter.onCreateViewHolder2(stickyContainer, viewType).also {
            it.itemView.setTag(KEY_POSITION, viewType)
            it.itemView.setTag(KEY_HOLDER, it)
        }
    }

    private fun scheduleUpdate() {
        recyclerView.postDelayed(64) {
            updateSticky(true)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        updateSticky()
    }

    private fun updateSticky(force: Boolean = false) {
        val firstVisibleItemPosition = recyclerView.findFirstVisibleItemPosition()
        if(firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return
        }
        // An adapter without StickyHeaderAdapter ends the update here, before any observer is
        // registered, so its data changes never schedule updates.
        val adapter = recyclerView.adapter as? StickyHeaderAdapter<RecyclerView.ViewHolder> ?: return
        // The observer follows the adapter that is current at each update that gets past the cast,
        // moving off any previous adapter.
        if(!adapterObserverRegistered || observedAdapter !== recyclerView.adapter) {
            observedAdapter?.unregisterAdapterDataObserver(observer)
            adapterObserverRegistered = true
            observedAdapter = recyclerView.adapter
            observedAdapter?.registerAdapterDataObserver(observer)
        }
        val stickyHeaderPosition = adapter.findStickyPosition(firstVisibleItemPosition)
        // With no header at or above the first item, the pin is cleared and the mounted holder is
        // cached.
        if(stickyHeaderPosition == RecyclerView.NO_POSITION) {
            resetSticky()
            recycleStickyView()
            return
        }
        // findStickyPosition never returns more than the first visible position, so the first test
        // always holds. A rebind happens when forced or when the owning header changes, for
        // example from 0 to 12.
        if(force || (firstVisibleItemPosition >= stickyHeaderPosition && stickyPosition != stickyHeaderPosition)) {
            resetSticky()
            stickyPosition = stickyHeaderPosition
            val headerType = adapter.getHeaderPosition(stickyHeaderPosition)
            // A mounted holder of the same type is reused and its view stays a child, which skips
            // the addView below; any other mounted holder is cached and removed first.
            val holder = findStickyHolder(headerType) ?:
                obtainHolder(adapter, headerType)
            adapter.onBindViewHolder2(holder, stickyHeaderPosition)
            if(stickyContainer.childCount <= 0) {
                stickyContainer.addView(holder.itemView)
            }
        }
        // A mounted child in a zero-height container asks for layout; until that layout runs, the
        // bottom read below is stale.
        if(stickyContainer.childCount > 0 && stickyContainer.height <= 0) {
            stickyContainer.requestLayout()
        }
        // Push-up: only the first header found in the visible range is used. Example: top 50,
        // bottom 100, padding 0 gives a shift of -50. The value is clamped at 0, so it is never
        // positive.
        if(firstVisibleItemPosition > stickyHeaderPosition) {
            val lastVisibleItemPosition = recyclerView.findLastVisibleItemPosition()
            if(lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Stays 0 when no later header is in the visible range, which returns the pinned view
            // to its resting place.
            var nextHeaderOffsetTop = 0
            for (i in (firstVisibleItemPosition..lastVisibleItemPosition)) {
                if(adapter.isStickyHeader(i)) {
                    val view = recyclerView.layoutManager?.findViewByPosition(i)
                    if(view != null) {
                        val offsetTop = (view.top - stickyContainer.bottom + sectionsRecyclerView.paddingTop)
                        nextHeaderOffsetTop = offsetTop.coerceAtMost(0)
                    }
                    break
                }
            }
            stickyContainer.translationY = nextHeaderOffsetTop.toFloat()
        }
    }

    private fun resetSticky() {
        stickyPosition = RecyclerView.NO_POSITION
        stickyContainer.translationY = 0f
    }

    private fun findStickyHolder(position: Int): RecyclerView.ViewHolder? {
        if(stickyContainer.childCount > 0) {
            val mountedView = stickyContainer.getChildAt(0)
            val mountedPosition = mountedView.getTag(KEY_POSITION) as Int
            if(mountedPosition == position) {
                return mountedView.getTag(KEY_HOLDER) as RecyclerView.ViewHolder
            }
            recycleStickyView()
        }
        return null
    }

    private fun recycleStickyView() {
        if(stickyContainer.childCount > 0) {
            val childView = stickyContainer.getChildAt(0)
            val position = childView.getTag(KEY_POSITION) as Int
            val holder = childView.getTag(KEY_HOLDER) as RecyclerView.ViewHolder
            recycledHolders.put(position, holder)
            stickyContainer.removeAllViews()
        }
    }

    /**
     * Scans down from position to 0. With headers at 0 and 5, position 8 checks 8, 7, 6 and 5,
     * then returns 5. This runs on every scroll.
     */
    private fun StickyHeaderAdapter<*>.findStickyPosition(position: Int): Int {
        for (i in (0..position)) {
            if(isStickyHeader(position - i)) {
                return position - i
            }
        }
        return RecyclerView.NO_POSITION
    }

}
