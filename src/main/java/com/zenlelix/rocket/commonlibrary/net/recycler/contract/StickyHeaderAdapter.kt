/*
 * Adapter hooks for pinned headers: a separate create/bind pair, header detection per position,
 * and a header's cache type key.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.contract

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface StickyHeaderAdapter<VH : RecyclerView.ViewHolder> {

    fun onCreateViewHolder2(parent: ViewGroup, viewType: Int): VH

    fun onBindViewHolder2(holder: VH, position: Int)

    fun isStickyHeader(position: Int): Boolean

    fun getHeaderPosition(position: Int): Int
}
