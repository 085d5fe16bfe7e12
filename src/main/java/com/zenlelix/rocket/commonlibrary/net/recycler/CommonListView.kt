/*
 * Stacks a sections wrapper holding an inner recycler view under a hidden full-size overlay for a
 * caller-supplied sticky view. The overlay is added second, so it draws on top. List configuration
 * goes straight to the inner recycler, and the setters return this view for chaining. Scrolls of
 * the inner recycler reach the sticky-header controller and, when one is set, a
 * RecyclerController. One RefreshListener is reached both from refresh() and from the wrapper's
 * swipe callback.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenlelix.rocket.commonlibrary.net.recycler.contract.RefreshListener
import com.zenlelix.rocket.commonlibrary.net.recycler.impl.StickyHeaderControllerImpl
import com.zenlelix.rocket.commonlibrary.net.recycler.ui.TapRecyclerView
import com.zenlelix.rocket.commonlibrary.net.recycler.ui.TapSectionsRecyclerView
import com.zenlelix.rocket.commonlibrary.net.recycler.utils.RecyclerController

class CommonListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Built with the same attrs and defStyleAttr this view receives; it is not added here directly
     * but handed to the wrapper below.
     */
    private val recyclerView = TapRecyclerView(context, attrs, defStyleAttr)

    private val sectionsRecyclerView = TapSectionsRecyclerView(context, recyclerView)

    private val stickyContainer = FrameLayout(context)

    private var scrollBinder: RecyclerController? = null

    private var refreshListener: RefreshListener? = null

    var attachedFromWindow = false

    init {
        addView(sectionsRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView.addOnScrollListener(StickyHeaderControllerImpl(sectionsRecyclerView))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollBinder?.onScrolled(recyclerView)
            }  
        })
        stickyContainer.isGone = true
        addView(stickyContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedFromWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedFromWindow = false
    }

    fun refresh() {
        refreshListener?.onRefresh()
    }

    /**
     * LinearLayoutManager, and GridLayoutManager as its subclass, return their children to the
     * view pool when the recycler is detached.
     */
    fun setLayoutManager(manager: RecyclerView.LayoutManager): CommonListView {
        recyclerView.layoutManager = manager
        if(manager is LinearLayoutManager) {
            manager.recycleChildrenOnDetach = true
        }
        return this
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?): CommonListView {
        recyclerView.adapter = adapter
        return this
    }

    /**
     * Stores the listener for refresh() and wraps it so the wrapper's swipe callback reaches the
     * same object; a second call replaces both.
     */
    fun setOnRefreshListener(listener: RefreshListener): CommonListView {
        refreshListener = listener
        sectionsRecyclerView.setOnRefreshListener(RefreshDelegate(listener))
        return this
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        recyclerView.addItemDecoration(decoration)
    }

    /**
     * Takes a RecyclerController, not a RefreshListener: it becomes the scroll target and is given
     * the wrapper, then this view. Null stops forwarding and makes no call on the previous
     * controller.
     */
    fun setRefreshListener(controller: RecyclerController?): CommonListView {
        scrollBinder = controller
        controller?.attachSections(sectionsRecyclerView)
        controller?.attachView(this)
        return this
    }

    /**
     * The same view object already at index 0 is left in place; any other view replaces it and
     * must not have a parent yet.
     */
    fun showStickyView(child: View) {
        stickyContainer.isVisible = true
        if(stickyContainer.childCount>0) {
            if(stickyContainer.getChildAt(0) == child) {
                return
            }
        }
        stickyContainer.removeAllViews()
        stickyContainer.addView(child, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Only hides the overlay; its child stays, so showing the same view again skips re-adding.
     */
    fun hideStickyView() {
        stickyContainer.isGone = true
    }

    private class RefreshDelegate(
        private val listener: RefreshListener
    ) : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            listener.onRefresh()
        }
    }

}
