/*
 * Shows a slide-up sheet for choosing a region from a JSON list passed in the launch intent, laid
 * out in a two-column grid. initViews reads the extras and builds the adapter. onStart slides the
 * container in once. Item taps come back through onCountChanged, which saves the choice in
 * AppPreferences and, for show type 1, goes straight on to BoostActivity. Every exit runs through
 * hideThenRun, which blocks further taps and animates the sheet away before finishing.
 */
package com.zenlelix.rocket.moudle.boost.features.region

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.activity.BoostActivity
import com.zenlelix.rocket.moudle.boost.listener.CountCallback
import com.zenlelix.rocket.brirorex.BriroRex
import kotlinx.android.synthetic.main.boost_activity_region_list.*

class RegionListActivity : CommonBaseActivity(), BoosterLogListener, CountCallback {
    override fun getTitleText(): String = ""

    override fun isEdgeToEdge(): Boolean = true
    override fun isImmersive(): Boolean = true

    companion object {
        /**
         * Extras are read back by these same keys in registerObserver; list must be a JSON array
         * of GameBean because it is parsed there with a list type.
         */
        fun start(context: Context, callId: String, list: String, regionId: Long, showType: Int, tapBox: Boolean) {
            val intent = Intent(context, RegionListActivity::class.java)
            intent.putExtra("region_list", list)
            intent.putExtra("region_id", regionId)
            intent.putExtra("call_id", callId)
            intent.putExtra("show_type", showType)
            intent.putExtra("tap_box", tapBox)
            context.startActivity(intent)
        }
    }

    private var showType = 0
    private var animationStarted = false
    private var isLoading = false
    private var adapter: RegionListAdapterV2? = null
    private var regionList: List<GameBean> = emptyList()
    private var regionId: Long = 0L
    private val animInDuration = 100L
    private val animOutDuration = 300L
    private val listMaxHeight = SizeUtils.dp2px(100f)

    //TapBox 加速
    private var tapBox: Boolean = false

    override fun isObserveEnabled(): Boolean = false

    private fun registerObserver() {
        showType = intent.getIntExtra("show_type", 0)
        tapBox = intent.getBooleanExtra("tap_box", false)
        // The parsed list replaces the empty default, and both the adapter and onCountChanged
        // index into it by position.
        regionList = GsonUtils.fromJson(
            intent.getStringExtra("region_list"),
            GsonUtils.getListType(GameBean::class.java)
        )
        regionId = intent.getLongExtra("region_id", 0)
        boost_region_list.layoutManager = GridLayoutManager(this, 2)
        adapter = RegionListAdapterV2(regionList, regionId, this)
        boost_region_list.adapter = adapter

        // More than two items means more than one row in the two-column grid, so the list is
        // capped at 100dp and scrolls; one or two items keep the layout's own height.
        if (regionList.size > 2) {
            val layoutParams = boost_region_list.layoutParams
            layoutParams.height = listMaxHeight
            boost_region_list.layoutParams = layoutParams
        }

        // Show type 1 selects directly on item click, so no confirm button
        if (showType == 1) {
            boost_region_button_mid_divider.gone()
            boost_region_ok_btn.gone()
        }
    }

    private fun bindClickListeners() {
        boost_region_cancel_btn.setOnClickListener {
            // Made unclickable at once so a second tap cannot queue another exit before this one
            // finishes.
            it.isClickable = false
            hideThenRun(Runnable {
                finish()
            })
        }

        boost_region_ok_btn.setOnClickListener {
            hideThenRun(Runnable {
                finish()
                // Uses the regionId last picked in onCountChanged, or the one passed in if no item
                // was tapped.
                BoostActivity.start(this, regionId, tapBox)
            })
        }

        act_region_list_choice_region_cover.setOnClickListener {
            it.isClickable = false
            hideThenRun(Runnable {
                finish()
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again whenever the activity returns to the foreground; the flag limits the
        // entrance animation to the first time.
        if (!animationStarted) {
            animationStarted = true
            act_region_list_container.setBackgroundResource(R.drawable.boost_choice_area_bg)
            // Posted so the container has been measured; setting translationY to its height first
            // pushes it fully below its resting place before it slides up.
            act_region_list_container.post {
                act_region_list_container.apply {
                    translationY = height.toFloat()
                    visibility = View.VISIBLE
                    act_region_list_choice_region_cover.animate()
                        .alpha(0.4f)
                        .setDuration(animInDuration)
                    animate()
                        .translationY(0f)
                        .setDuration(animInDuration)
                        .withEndAction {
                            // Buttons and cover get their listeners only once the slide-in ends,
                            // so taps during the entrance animation do nothing.
                            bindClickListeners()
                        }
                }
            }
        }
    }

    private fun hideThenRun(runnable: Runnable) {
        act_region_list_choice_region_cover.animate()
            .alpha(0f)
            .setDuration(animOutDuration)

        // Sets isLoading, which makes onCountChanged drop further item taps; nothing here resets
        // it, since the activity finishes afterward.
        applyLoading(true)
        act_region_list_container.animate().apply {
            translationY(act_region_list_container.height.toFloat())
            setDuration(animOutDuration)
        }
        // Delayed by the same 300 ms as the exit animations, so finishing or navigating happens
        // after the sheet has slid out.
        act_region_list_container.postDelayed(runnable, animOutDuration)
    }

    private fun applyLoading(loading: Boolean) {
        isLoading = loading
        boost_region_list.isClickable = !loading
        boost_region_cancel_btn.isClickable = !loading
        boost_region_ok_btn.isClickable = !loading
    }

    override fun onCountChanged(position: Int) {
        if (isLoading) return
        // position comes from the tapped item view's tag, set in onBindViewHolder, so it indexes
        // regionList directly.
        regionId = regionList[position].gameId
        adapter?.setSelectedRegionId(regionId)
        adapter?.notifyDataSetChanged()
        // The preference key is the parent ID when there is one, else the region's own ID. For
        // example, child region 12 under parent 5 is stored as 5 → 12, and top-level region 7 as 7
        // → 7.
        val parentId = regionList[position].parentID
        if (parentId != null) {
            AppPreferences.setRegionValue(parentId, regionId)
        } else {
            AppPreferences.setRegionValue(regionId, regionId)
        }

        // Show type 0 only records the selection; the confirm button then starts BoostActivity.
        if (showType == 0) return
        hideThenRun(Runnable {
            finish()
            BoostActivity.start(this, regionId, tapBox)
        })
    }

    override fun onDestroy() {
        // Removes the listener added in initViews so no callbacks reach this activity after it is
        // destroyed.
        BriroRex.removeGameBoosterListener(this)
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.boost_activity_region_list

    override fun initViews() {
        registerObserver()
        BriroRex.addGameBoosterListener(this)
    }

    override fun onBackPressed() {
        hideThenRun(Runnable {
            finish()
        })
    }

    // The ended callback closes the sheet through the same animated path as the back button.
    override fun ended() {
        onBackPressed()
    }
}
