/*
 * Extension functions that read the first or last visible, or fully visible, adapter position from
 * whichever layout manager a RecyclerView has. Linear and grid managers answer directly. Staggered
 * grids report one position per span, reduced to the smallest for first and the largest for last.
 * A missing or unsupported manager, or a null reduction, yields -1.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.layout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

fun RecyclerView.findFirstFullyVisibleItemPosition(): Int {
    return layoutManager?.let { lm ->
        when (lm) {
            is GridLayoutManager -> lm.findFirstCompletelyVisibleItemPosition()
            is LinearLayoutManager -> lm.findFirstCompletelyVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                // Passing null makes the manager allocate one slot per span. The smallest value
                // wins, and a span with nothing visible reports -1 and is skipped, so spans [3, -1] give 3.
                val positions = lm.findFirstCompletelyVisibleItemPositions(null)
                positions.filter { it >= 0 }.minOrNull()
            }
            else -> -1
        }
    } ?: -1
}

fun RecyclerView.findFirstVisibleItemPosition(): Int {
    return layoutManager?.let { lm ->
        when (lm) {
            is GridLayoutManager -> lm.findFirstVisibleItemPosition()
            is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                // Same per-span reduction as for fully visible items, so an all -1 result becomes
                // null and then -1.
                val positions = lm.findFirstVisibleItemPositions(null)
                positions.filter { it >= 0 }.minOrNull()
            }
            else -> -1
        }
    } ?: -1
}

fun RecyclerView.findLastFullyVisibleItemPosition(): Int {
    return layoutManager?.let { lm ->
        when (lm) {
            is GridLayoutManager -> lm.findLastCompletelyVisibleItemPosition()
            is LinearLayoutManager -> lm.findLastCompletelyVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                val positions = lm.findLastCompletelyVisibleItemPositions(null)
                // No -1 filter is needed for the largest: a span's -1 wins only when every span
                // reports it, so [7, -1] gives 7.
                positions.maxOrNull()
            }
            else -> -1
        }
    } ?: -1
}

fun RecyclerView.findLastVisibleItemPosition(): Int {
    return layoutManager?.let { lm ->
        when (lm) {
            is GridLayoutManager -> lm.findLastVisibleItemPosition()
            is LinearLayoutManager -> lm.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                val positions = lm.findLastVisibleItemPositions(null)
                // Same largest-span reduction as for fully visible items.
                positions.maxOrNull()
            }
            else -> -1
        }
    } ?: -1
}
