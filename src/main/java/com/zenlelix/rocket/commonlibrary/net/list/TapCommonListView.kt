/*
 * A FrameLayout that wraps a CommonListView and adds pull-to-refresh, the empty, loading and error
 * overlays, and exposure tracking around a CommonAdapter. setAdapter attaches the adapter and
 * observes the state LiveData of its PageModel. Each CommonDataEvent is sent by its action to the
 * adapter first, then to the ExtraViewController, which switches the empty or error views based on
 * the adapter's item count. A RecyclerController drives refreshes and supplies the refresh layout
 * and recycler view used here.
 */
package com.zenlelix.rocket.commonlibrary.net.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.net.list.CommonDataEvent.Companion.FLAG_ERROR
import com.zenlelix.rocket.commonlibrary.net.list.CommonDataEvent.Companion.FLAG_LOAD_MORE
import com.zenlelix.rocket.commonlibrary.net.list.CommonDataEvent.Companion.FLAG_REFRESH
import com.zenlelix.rocket.commonlibrary.net.list.CommonDataEvent.Companion.FLAG_REMOVE
import com.zenlelix.rocket.commonlibrary.net.list.extra.ExtraViewController
import com.zenlelix.rocket.commonlibrary.net.list.extra.ICommonExtraView
import com.zenlelix.rocket.commonlibrary.net.recycler.CommonListView
import com.zenlelix.rocket.commonlibrary.net.recycler.contract.RefreshListener
import com.zenlelix.rocket.commonlibrary.net.recycler.utils.RecyclerController

class TapCommonListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var adapter: CommonAdapter<*>? = null
    val extraHelper: ExtraViewController
    private val listView: CommonListView
    private var refreshListener: RefreshListener? = null
    private val exposeTracker = ViewExposeTracker()
    var controller = RecyclerController()
        private set

    init {
        listView = CommonListView(context)
        // Built with the initial controller; setController later swaps it on both this view and
        // the helper.
        extraHelper = ExtraViewController(listView, controller)
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setController(controller)
        listView.setOnRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                // A pull resets the model, requests a fresh page, clears the adapter's hasMore and
                // error, and rebinds the footer. Loading is set to true only when an adapter
                // exists and has no rows.
                adapter?.let { adapter ->
                    adapter.getViewModel().reset()
                    adapter.getViewModel().request()
                    adapter.finishLoading(true)
                }
                extraHelper.setLoading(adapter?.itemCount == 0)
                refreshListener?.onRefresh()
            }
        })
        // Tints the refresh indicator only when the controller provides a refresh layout.
        controller.getRefreshLayout()?.setColorSchemeColors(ContextCompat.getColor(context, R.color.GB_Primary_TapBlue))
        // Exposure tracking binds to the recycler view of the controller built here; a controller
        // passed to setController later does not rebind it.
        exposeTracker.setRecyclerView(controller.recyclerView)
    }

    fun setLayoutManager(manager: RecyclerView.LayoutManager): TapCommonListView {
        listView.setLayoutManager(manager)
        return this
    }

    fun setCommonExtraView(extraView: ICommonExtraView) {
        extraHelper.extraView = extraView
    }

    fun setAdapter(adapter: CommonAdapter<*>?, autoRequest: Boolean = true): TapCommonListView {
        this.adapter = adapter
        listView.setAdapter(this.adapter)
        adapter?.let {
            bindAdapter(adapter)
        }
        // autoRequest starts a refresh through the controller straight away.
        if (autoRequest) {
            controller.refresh()
        }
        return this
    }

    private fun bindAdapter(adapter: CommonAdapter<*>) {
        val liveData = adapter.getViewModel().state
        // The context must be a ComponentActivity, which serves as the observer's lifecycle owner;
        // any other context makes this cast throw.
        val lifecycleOwner = context as ComponentActivity
        liveData.observe(lifecycleOwner, object : Observer<CommonDataEvent> {
            override fun onChanged(event: CommonDataEvent) {
                when (event.action) {
                    FLAG_REFRESH -> {
                        adapter.setData(event.model, event.hasMore)
                        // An empty page that still has more leaves the empty view unchanged,
                        // because setData has already asked the model to retry.
                        if (event.hasMore && event.model.isNullOrEmpty()) return
                        extraHelper.updateEmpty(adapter.itemCount == 0)
                    }
                    FLAG_LOAD_MORE -> {
                        adapter.appendItems(event.model, event.hasMore)
                        extraHelper.updateEmpty(adapter.itemCount == 0)
                    }
                    FLAG_REMOVE -> {
                        adapter.removeItems(event.model)
                        extraHelper.updateEmpty(adapter.itemCount == 0)
                    }
                    FLAG_ERROR -> {
                        // The failure goes to both the footer row and the overlay, and the overlay
                        // is also told whether the list is empty.
                        adapter.setError(event.error)
                        extraHelper.setError(adapter.itemCount == 0, event.error)
                    }
                }
            }
        })
    }

    fun setRefreshListener(listener: RefreshListener): TapCommonListView {
        this.refreshListener = listener
        return this
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        listView.addItemDecoration(decoration)
    }

    fun setController(controller: RecyclerController): TapCommonListView {
        // Only this field, the helper and the list's refresh listener move to the new controller.
        this.controller = controller
        extraHelper.controller = controller
        listView.setRefreshListener(controller)
        return this
    }

    fun addChildView(child: View) {
        listView.showStickyView(child)
    }

}
