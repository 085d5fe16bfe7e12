/*
 * Base RecyclerView adapter for paged lists: it keeps a flat item list, an optional leading
 * placeholder row and an optional trailing footer row that shows load-more or error state. A
 * PageModel supplies the data. setData replaces the list, appendItems adds a page, removeItems
 * drops entries and setError marks a failure, and each sends its own notify calls. Positions shift
 * by one when the header is enabled. getItemCount reports zero while the list is empty, so the
 * header and footer appear only when there is at least one item. Subclasses create and bind the
 * item rows, and footer taps ask the model to request again.
 */
package com.zenlelix.rocket.commonlibrary.net.list

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.net.list.foot.CommonAdapterFootView
import com.zenlelix.rocket.commonlibrary.net.list.utils.ListUtils
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.commonlibrary.net.recycler.contract.StickyHeaderAdapter

abstract class CommonAdapter<VH : CommonViewHolder>(
        private val viewModel: PageModel<*, *>,
        private val diffEnabled: Boolean = false,
        private val hasFooter: Boolean = true,
        private val hasHeader: Boolean = false
) : RecyclerView.Adapter<VH>(),
        StickyHeaderAdapter<VH> {

    companion object {
        /**
         * View types returned by getItemViewType; TYPE_STICKY_HEADER rows are created and bound
         * the same way as normal items.
         */
        const val TYPE_FOOTER = 2
        const val TYPE_NORMAL = 3
        const val TYPE_STICKY_HEADER = 4
        const val TYPE_PLACEHOLDER = 5
    }

    /**
     * Whether the model reported another page; bindFooter reads it, and setData uses it to decide
     * whether to retry.
     */
    protected var hasMore = false
        private set
    /**
     * The live backing list; changes made through it skip every notify call.
     */
    val items = ArrayList<Any>()
    /**
     * Last load failure shown by the footer; setData, appendItems, clearItems and finishLoading
     * reset it to null.
     */
    private var error: Throwable? = null

    fun refreshFooter() {
        // The footer is the last adapter position, so this rebinds it with the current hasMore and
        // error.
        if (hasFooter) notifyItemChanged(itemCount - 1)
    }

    open fun getItemType(bean: Any, position: Int): Int {
        return when (isStickyHeader(position)) {
            true -> TYPE_STICKY_HEADER
            false -> TYPE_NORMAL
        }
    }

    abstract fun bindItem(vh: VH, bean: Any, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, position: Int): VH

    /**
     * Despite its name, the second parameter carries the view type from getItemViewType; anything
     * other than footer or placeholder is created by the subclass.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, position: Int): VH {
        return when (position) {
            TYPE_FOOTER -> createFooterViewHolder(parent)
            TYPE_PLACEHOLDER -> createPlaceholderViewHolder(parent)
            else -> createItemViewHolder(parent, position)
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun createPlaceholderViewHolder(parent: ViewGroup): VH {
        // A plain full-width FrameLayout row; bindHeader is the hook that fills it.
        val container = FrameLayout(parent.context)
        container.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return CommonViewHolder(container) as VH
    }

    @Suppress("UNCHECKED_CAST")
    open fun createFooterViewHolder(parent: ViewGroup): VH {
        // Footer row whose CommonAdapterFootView is updated later in bindFooter.
        val footView = CommonAdapterFootView(parent.context)
        footView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return CommonViewHolder(footView) as VH
    }

    private fun getRealPosition(position: Int): Int {
        // Maps an adapter position to an index in items: with the header enabled, adapter position
        // 1 is items[0].
        return if (hasHeader) position - 1 else position
    }

    open fun bindHeader(vh: VH) {
    }

    open fun bindFooter(vh: VH, hasMore: Boolean, error: Throwable?) {
        val footView = vh.itemView
        if (footView is CommonAdapterFootView) {
            // Both footer callbacks do the same thing: they ask the view model to request again.
            footView.updateState(hasMore, error, { getViewModel().request() }, { getViewModel().request() })
        }
    }

    /**
     * The sticky-header hooks reuse the normal create and bind paths.
     */
    final override fun onCreateViewHolder2(parent: ViewGroup, viewType: Int): VH {
        return onCreateViewHolder(parent, viewType)
    }

    final override fun onBindViewHolder2(holder: VH, position: Int) {
        onBindViewHolder(holder, position)
    }

    final override fun onBindViewHolder(vh: VH, position: Int) {
        // Branches on the holder's view type rather than the position; item rows pass the adapter
        // position, not the index in items, to bindItem.
        when (vh.itemViewType) {
            TYPE_FOOTER -> bindFooter(vh, hasMore, error)
            TYPE_PLACEHOLDER -> bindHeader(vh)
            TYPE_STICKY_HEADER -> {
                val realPosition = getRealPosition(position)
                val bean = items[realPosition]
                bindItem(vh, bean, position)
            }
            else -> {
                val realPosition = getRealPosition(position)
                val bean = items[realPosition]
                bindItem(vh, bean, position)
            }
        }
    }

    /**
     * Answers with the view type at the given position rather than a position.
     */
    final override fun getHeaderPosition(position: Int): Int {
        return getItemViewType(position)
    }

    fun setData(list: List<Any>?, hasMore: Boolean?) {
        // Replaces the whole list; a null list leaves it empty, and a null hasMore keeps the
        // previous flag.
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        if (hasMore != null) {
            this.hasMore = hasMore
        }
        error = null
        notifyDataSetChanged()
        // An empty page that still claims more data makes the model retry; any other result resets
        // the model's retry count.
        if ((list == null || list.isEmpty()) && this.hasMore) {
            getViewModel().retryRequest()
        } else {
            getViewModel().resetRetryCount()
        }
    }

    fun appendItems(items: List<Any>?, hasMore: Boolean) {
        this.hasMore = hasMore
        error = null
        // ListUtils.excludeMatched receives the current items, a mutable copy of the page, the
        // model and diffEnabled, and only its result is added.
        var newItems = items?.let {
            ListUtils.excludeMatched(this.items, it.toMutableList(), getViewModel(), diffEnabled)
        }
        if (newItems == null || newItems.isEmpty()) {
            // With nothing new, only the last row is rebound (the footer, when there is one), so
            // it reflects the new hasMore.
            if (itemCount > 0) {
                notifyItemRangeChanged(itemCount - 1, 1)
            }
            return
        }

        // Counted before adding. For example, 10 items plus footer gives oldItemCount 11; after
        // adding 5 items itemCount is 16, so the inserted range is (10, 5), before the footer.
        val oldItemCount = itemCount
        // Inserts before the footer. An empty list shows no footer, so oldItemCount is 0 and
        // insertion starts at 0; adding 5 items then inserts 6 rows, footer included.
        val insertStart = if (hasFooter && oldItemCount > 0) oldItemCount - 1 else oldItemCount
        this.items.addAll(newItems.filterNotNull())
        notifyItemRangeInserted(insertStart, itemCount - oldItemCount)
        // Rebinds from the insertion point to the end, so the footer also picks up the new
        // hasMore.
        notifyItemRangeChanged(insertStart, itemCount - insertStart)
    }

    fun updateItem(position: Int, bean: Any?) {
        // Null beans and an empty list are ignored; a position past the end overwrites the last
        // item, while the notify uses the given position.
        if (bean != null && items.isNotEmpty()) {
            // Clamp the index into the list bounds
            val newPosition = if (items.isEmpty()) 0 else if (position >= items.size) items.size - 1 else position
            items[newPosition] = bean
            notifyItemChanged(position)
        }
    }

    fun removeItems(list: List<Any>?) {
        if (list != null) {
            var firstIndex = 0
            for (item in list) {
                // Each entry is matched with equals and removes only its first occurrence; entries
                // that are not found are skipped.
                val index = items.indexOf(item)
                val valid = index >= 0
                if (valid) {
                    items.removeAt(index)
                    // Once the last item is gone, getItemCount drops to 0 and takes the header and
                    // footer with it, so a full reset is sent instead.
                    if (items.isEmpty()) {
                        notifyDataSetChanged()
                        return
                    }
                    firstIndex = firstIndex.coerceAtMost(index)
                    notifyItemRemoved(index)
                }
            }

            // Rebinds the rows from firstIndex through the end, footer included.
            notifyItemRangeChanged(firstIndex, itemCount - firstIndex)
        }
    }

    fun clearItems() {
        items.clear()
        // Also clears hasMore and error, so a later footer shows no load-more or failure state.
        hasMore = false
        error = null
        notifyDataSetChanged()
    }

    /**
     * Open so subclasses can supply another model; retries, resets and footer callbacks all go
     * through this method.
     */
    open fun getViewModel(): PageModel<*, *> {
        return viewModel
    }

    fun setError(error: Throwable?) {
        this.error = error
        // Only the footer row is rebound to show the failure; item rows keep their content.
        if (hasFooter) {
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun isStickyHeader(position: Int): Boolean {
        return false
    }

    final override fun getItemViewType(position: Int): Int {
        // The order matters: position 0 is the placeholder, any index past the items is the
        // footer, and every other position is resolved by getItemType.
        if (hasHeader && position == 0) {
            return TYPE_PLACEHOLDER
        }
        if (hasFooter && getRealPosition(position) >= items.size) {
            return TYPE_FOOTER
        }
        val realPosition = getRealPosition(position)
        val bean = items[realPosition]
        return getItemType(bean, position)
    }

    final override fun getItemCount(): Int {
        // An empty list shows no header or footer. For example, 3 items with both header and
        // footer give 5.
        if (items.isEmpty()) return 0
        return items.size + (if (hasFooter) 1 else 0) + (if (hasHeader) 1 else 0)
    }

    fun finishLoading(hasMore: Boolean) {
        // hasMore is cleared whatever the argument is; the argument only decides whether the
        // footer gets rebound.
        this.hasMore = false
        this.error = null
        if (hasMore) {
            refreshFooter()
        }
    }

    open fun onHolderAttached(vh: CommonViewHolder) {
        vh.onAttached()
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Forwards attach and detach events to holders through open hooks that subclasses can
        // override.
        onHolderAttached(holder)
    }

    open fun onHolderDetached(vh: CommonViewHolder) {
        vh.onDetached()
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        onHolderDetached(holder)
    }
}
