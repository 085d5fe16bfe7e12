/*
 * Shows a pull-to-refresh list of games for one region, chosen by the "AREA" fragment argument.
 * onViewCreated wires the views first, then bindViewModel subscribes to DiscoveryListViewModel
 * state. Each state change posts an invalidate, and the AsyncEpoxyController then rebuilds one
 * DiscoveryListItemModel per game. The first load goes through loadIfVisible, which needs both a
 * visible view and setMenuVisibility(true), whichever of the two comes last. Scrolling reports the
 * last visible position to the view model, and a pull calls refreshList.
 */
package com.zenlelix.rocket.model.discovery.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.epoxy.AsyncEpoxyController
import com.airbnb.mvrx.MvRxView
import com.airbnb.mvrx.withState
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.getResColor
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.commonlibrary.net.recycler.layout.findLastVisibleItemPosition
import com.zenlelix.rocket.model.discovery.R
import com.zenlelix.rocket.model.discovery.item.DiscoveryListItemModel
import com.zenlelix.rocket.model.discovery.viewmodel.DiscoveryListViewModel
import kotlinx.android.synthetic.main.discovery_list_fragment.*
import org.kodein.di.generic.instance

class DiscoveryListFragment : CommonBaseFragment(), MvRxView, SwipeRefreshLayout.OnRefreshListener {

    companion object

    /**
     * Set just before initObserver and never reset here, so once set, every later call to
     * loadIfVisible returns early.
     */
    private var dataRequested: Boolean = false
    /**
     * Holds the last value passed to setMenuVisibility; loadIfVisible needs it true together with
     * isVisible.
     */
    private var menuVisible: Boolean = false

    private val epoxyController: AsyncEpoxyController by lazy { createEpoxyController() }
    private val viewModeFactory: ViewModelProvider.Factory by BaseApplication.instance.kodein.instance()
    /**
     * The provider is scoped to this fragment, so every access after the first gets the same view
     * model from the fragment's store.
     */
    private val viewModel: DiscoveryListViewModel by lazy {
        ViewModelProvider(this, viewModeFactory)
                .get(DiscoveryListViewModel::class.java)
    }

    /**
     * Built from toString, so the id is tied to this fragment instance.
     */
    override val mvrxViewId: String
        get() = toString()

    override fun getScreenUrl(): String? {
            val area = getAreaArgument()
            // Any area label that matches none of these Region2 labels yields a null screen URL.
            return when(area) {
                Region2.HT.label -> PagePaths.discoveryHkTwPath
                Region2.CN.label -> PagePaths.discoveryCnPath
                Region2.US.label -> PagePaths.discoveryNaEuPath
                Region2.SEA.label -> PagePaths.discoverySeaPath
                Region2.KR.label -> PagePaths.discoveryKrPath
                Region2.JP.label -> PagePaths.discoveryJpPath
                else -> null
            }
        }

    private fun createEpoxyController(): AsyncEpoxyController {
        return object : AsyncEpoxyController() {
            override fun buildModels() {
                withState(viewModel) {
                    // With an empty list lastIndex is -1, so no item is flagged. With 3 games,
                    // lastIndex is 2, the orders are 1, 2 and 3, and only the third item gets
                    // lastItem true.
                    val lastIndex = it.gameList.size - 1
                    it.gameList.forEachIndexed { index, item ->
                        val model = DiscoveryListItemModel()
                        model.id(item.appId)
                        model.order(index + 1)
                        model.game(item)
                        model.lastItem(index == lastIndex)
                        add(model)
                    }
                }
            }
        }
    }

    private fun getAreaArgument(): String {
        // Falls back to a fixed literal when the arguments or their "AREA" entry are missing.
        return arguments?.getString("AREA") ?: "\u5927\u9646"
    }

    private fun bindViewModel() {
        viewModel.subscribe {
            postInvalidate()
            // The pull spinner stops only when the request has completed.
            if (it.request.complete) discoveryListRefreshLayout?.isRefreshing = false
            // The progress bar is hidden only once some game has arrived. While it stays visible,
            // onRefresh ignores pulls.
            if (it.gameList.isNotEmpty()) {
                discovery_list_progressBar?.gone()
            }
        }

        // Covers the case where setMenuVisibility(true) arrived before the view existed, when
        // isVisible was still false.
        loadIfVisible()
    }

    private fun setupViews() {
        discoveryList.setController(epoxyController)
        discoveryListRefreshLayout.setOnRefreshListener(this)
        context?.let {
            val colorPrimary = it.getResColor(R.color.GB_Primary_TapBlue)
            discoveryListRefreshLayout.setColorSchemeColors(colorPrimary)
        }

        discoveryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fires on every scroll callback, however small, so setPage receives many repeated
                // positions.
                viewModel.setPage(recyclerView.findLastVisibleItemPosition())
            }
        })
    }

    // Loads the area's list once, only after the page is both visible and selected
    private fun loadIfVisible() {
        // Both callers can fire more than once, but initObserver runs at most once per fragment
        // instance.
        if (dataRequested) {
            return
        }
        if (isVisible && menuVisible) {
            dataRequested = true
            viewModel.initObserver(viewLifecycleOwner, getAreaArgument())
        }
    }

    /* -----------------------------------------------------------------------------------------------------
     * ---------------------------------------- Lifecycle Callback -----------------------------------------
     * -----------------------------------------------------------------------------------------------------
    */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.discovery_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        bindViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each call with true sends a page view. Only the first call that finds the view visible
     * triggers the load.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        this.menuVisible = menuVisible
        if (menuVisible) {
            sendPageView()
            loadIfVisible()
        }
    }

    override fun invalidate() {
        // Only schedules a build. buildModels then reads the current state through withState.
        epoxyController.requestModelBuild()
    }

    override fun onRefresh() {
        // While the initial progress bar shows, the pull is ended at once instead of starting a
        // second request.
        if (discovery_list_progressBar.visibility == View.VISIBLE) {
            discoveryListRefreshLayout?.isRefreshing = false
            return
        }
        viewModel.refreshList()
    }
}
