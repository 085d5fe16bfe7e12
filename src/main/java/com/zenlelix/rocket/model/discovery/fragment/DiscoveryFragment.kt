/*
 * Builds the discovery screen with one tab and one list page for each region in the region list,
 * and keeps tabs and pages in step in both directions through page and tab listeners.
 * onViewCreated binds the view model first, then builds the tabs, the pager and the listeners. The
 * view model's loading flag switches between network-error content and normal content. Its top
 * word fills the search entry and is passed on to the search screen. Each time the fragment is
 * shown again, it records a page view and reloads the top words.
 */
package com.zenlelix.rocket.model.discovery.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.model.discovery.DiscoveryAreas
import com.zenlelix.rocket.model.discovery.R
import com.zenlelix.rocket.model.discovery.adapter.DiscoveryListViewPagerAdapter
import com.zenlelix.rocket.model.discovery.subpage.search.activity.DiscoverySearchActivity
import com.zenlelix.rocket.model.discovery.viewmodel.DiscoveryViewModel
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

class DiscoveryFragment : CommonBaseFragment(), ViewPager.OnPageChangeListener,
    TabLayout.OnTabSelectedListener {
    // Factory resolved from the application's dependency container
    private val viewModeFactory: ViewModelProvider.Factory by BaseApplication.instance.kodein.Instance(
        TT(object : TypeReference<ViewModelProvider.Factory>() {}),
        null
    )

    /**
     * Lazy, so the view model is created on first use and scoped to this fragment through the
     * injected factory.
     */
    private val viewModel: DiscoveryViewModel by lazy {
        ViewModelProvider(this, viewModeFactory).get(DiscoveryViewModel::class.java)
    }

    private fun bindViewModel() {
        observeViewModel()
    }

    private fun bindClickListeners() {
        // The current top word, which may be null, goes to the search screen as its starting
        // query.
        requireView().findViewById<TextView>(R.id.discoveryIndexSearchIcon).setOnClickListener {
            context?.let { context ->
                DiscoverySearchActivity.start(context, viewModel.topWord.value)
            }
        }
        // Retry asks the view model to refresh, which drives needLoading and so the error and
        // normal layers below.
        requireView().findViewById<TextView>(R.id.discovery_btn_error_retry).setOnClickListener {
            viewModel.refresh()
        }
    }

    private fun observeViewModel() {
        viewModel.observeLoading(viewLifecycleOwner)
        with(viewModel) {
            // True shows the network-error layer and hides the normal content, and false does the
            // reverse, so exactly one is visible after each emission.
            needLoading.observe(viewLifecycleOwner) { networkError ->
                if (networkError) {
                    requireView().findViewById<View>(R.id.discoveryAreaContentNetworkError)
                        .visible()
                    requireView().findViewById<Layer>(R.id.discoveryAreaContentNormal).gone()
                } else {
                    requireView().findViewById<View>(R.id.discoveryAreaContentNetworkError).gone()
                    requireView().findViewById<Layer>(R.id.discoveryAreaContentNormal).visible()
                }
            }
            topWord.observe(viewLifecycleOwner) {
                requireView().findViewById<TextView>(R.id.discoveryIndexSearchIcon).text = it?.content
            }
        }
        // Requested after the observers are registered, so the loaded top word reaches the search
        // entry.
        viewModel.getTopWordList()
    }

    private fun setupTabs() {
        // Tabs are added in region-list order, so tab index N matches pager page N.
        DiscoveryAreas.areas.forEach {
            requireView().findViewById<TabLayout>(R.id.discoveryIndexTab).addTab(createTab(it))
        }
        (requireView().findViewById<TabLayout>(R.id.discoveryIndexTab).getChildAt(0) as LinearLayout).run {
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable =
                ContextCompat.getDrawable(BaseApplication.instance, R.drawable.discovery_tab_divider)
            dividerPadding = SizeUtils.dp2px(9.0f)
        }
        // TabLayout selects the first tab it is given, but the tab listener is not attached yet,
        // so that tab's bold style is applied here by hand.
        updateTabStyle(requireView().findViewById<TabLayout>(R.id.discoveryIndexTab).getTabAt(0), true)
    }

    private fun initViews() {
        bindClickListeners()
        setupTabs()
        setupViewPager()
        // Listeners are attached last, so building the tabs and setting the adapter fire none of
        // this fragment's callbacks.
        addPageListeners()
    }

    private fun setupViewPager() {
        val areas = DiscoveryAreas.areas
        // Each page gets its region's label as its area argument.
        val fragments = areas.map { createListFragment(it.label) }
        DiscoveryListViewPagerAdapter(childFragmentManager, fragments).let {
            requireView().findViewById<ViewPager>(R.id.discoveryIndexViewPager).run {
                adapter = it
                // With six regions, the limit is 5, which keeps all six list fragments alive
                // instead of recreating them while swiping.
                offscreenPageLimit = fragments.size - 1
            }
        }
    }

    private fun addPageListeners() {
        requireView().findViewById<ViewPager>(R.id.discoveryIndexViewPager)
            .addOnPageChangeListener(this)
        requireView().findViewById<TabLayout>(R.id.discoveryIndexTab).addOnTabSelectedListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If inflation throws, null is returned, and the fragment then has no view for
        // onViewCreated to set up.
        var view: View? = null
        try {
            view = inflater.inflate(R.layout.discovery_fragment, container, false)
        } catch (e: Exception) {
            // An inflation failure leaves the fragment without a view
        }
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when hiding or showing happens through fragment transactions, not on the first
        // display.
        if (!hidden) {
            sendPageView()
            viewModel.getTopWordList()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // The tab and page callbacks call each other. The exchange ends because by the second call
        // the target page or tab is already current, which triggers no further selection.
        requireView().findViewById<TabLayout>(R.id.discoveryIndexTab)
            .selectTab(requireView().findViewById<TabLayout>(R.id.discoveryIndexTab).getTabAt(position))
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        updateTabStyle(tab, true)
        // A null tab falls back to page 0.
        requireView().findViewById<ViewPager>(R.id.discoveryIndexViewPager)
            .setCurrentItem(tab?.position ?: 0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabStyle(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view-model observers are registered before the tabs and pager are built.
        bindViewModel()
        initViews()
    }

    private fun createTab(area: Region2): TabLayout.Tab {
        return requireView().findViewById<TabLayout>(R.id.discoveryIndexTab)!!.newTab()
            .setText(StringResHelper.getFormattedString(area.stringRes))
    }

    private fun createListFragment(area: String): DiscoveryListFragment {
        val fragment = DiscoveryListFragment()
        val bundle = Bundle()
        // The region label is passed to the list page under the key "AREA".
        bundle.putString("AREA", area)
        fragment.arguments = bundle
        return fragment
    }

    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        // The label is expected at child 1 of the tab view. If that child is not a TextView, the
        // style is left unchanged.
        val textView = tab?.view?.getChildAt(1)
        val typefaceStyle = if (isSelected) Typeface.BOLD else Typeface.NORMAL
        (textView as? TextView)?.typeface = Typeface.defaultFromStyle(typefaceStyle)
    }

    companion object {
        fun newInstance(fromPage: String? = null, extra: String? = null): DiscoveryFragment {
            return DiscoveryFragment()
        }
    }
}
