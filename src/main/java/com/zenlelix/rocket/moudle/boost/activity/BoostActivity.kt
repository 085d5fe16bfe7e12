/*
 * Shows the boosting detail page for one game and keeps it in step with the booster service. The
 * game id and tap-box flag come in through the launch intent or a later onNewIntent. initViews
 * reads them, builds the presenter and view model, and wires both into an
 * AccelerateStateSyncManager. That manager observes the activity lifecycle and is told of each
 * game change. The page closes itself at once when it has no game id or the booster is stopping,
 * stopped or in error. The back key goes to the sync manager instead of closing the page.
 */
package com.zenlelix.rocket.moudle.boost.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.listener.BoosterListener2
import com.zenlelix.rocket.moudle.boost.viewmodel.AccelerateStateSyncManager
import com.zenlelix.rocket.moudle.boost.viewmodel.AccelerateViewModelV2
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.service.BoosterState


import org.kodein.di.KodeinAware
import unnamed.AccelerateViewDelegateImpl

class BoostActivity : CommonBaseActivity(), KodeinAware {

    companion object {
        /**
         * Launches only when an Activity can be found behind the context; the extras set here are
         * the ones initHeader reads. The bottom-in transition runs whenever the context is itself
         * an Activity, even if no launch happened.
         */
        fun start(context: Context, gameId: Long, tapBox: Boolean) {
            val activity = context.scanForActivity()
            activity?.run {
                val intent = Intent(context, BoostActivity::class.java)
                intent.putExtra("gameId", gameId)
                intent.putExtra("gameTapBox", tapBox)
                startActivityWithPath(intent)
            }
            (context as? Activity)?.overridePendingTransition(R.anim.page_bottom_in, R.anim.page_no_anim)
        }
    }

    private var tapBox: Boolean = false

    /**
     * Nullable because onNewIntent assigns it from a nullable read; 0 means no game and makes
     * initViews finish the page.
     */
    private var gameId: Long? = 0L

    private lateinit var presenter: BoosterListener2

    private lateinit var boostViewModel: AccelerateViewModelV2

    private var syncManager: AccelerateStateSyncManager? = null

    /**
     * Adds a full-height header view pinned to the end, with an end margin of 58dp on the Io
     * channel and 100dp otherwise. The params object is set on the view before its margin is
     * changed; since it is the same object, the changes still apply.
     */
    private fun registerObserver() {
        val root = LayoutInflater.from(this).inflate(R.layout.boost_star_layout, null)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        root.layoutParams = params
        params.run {
            marginEnd = (if (SystemUtils.isIoChannel()) {
                SystemUtils.dpToPx(58f)
            } else {
                SystemUtils.dpToPx(100)
            }).toInt()
            gravity = Gravity.END
        }
        addHeaderView(root)
    }

    override fun finish() {
        // Shows loading before the page goes away, including the early finish in initViews.
        showLoading()
        super.finish()
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun getScreenUrl(): String {
        // For example, a gameId of 42 gives boostingPagePath followed by 42.
        return PagePaths.boostingPagePath + gameId
    }

    /**
     * True when the booster is Stopping, Stopped or in Error, meaning there is no running boost to
     * show.
     */
    private fun getProgressBar(): Boolean {
        val state = BriroRex.getBoosterState()
        return (state == BoosterState.Stopping)
            .or(state == BoosterState.Stopped)
            .or(state == BoosterState.Error)
    }

    override fun getLayoutId(): Int {
        return R.layout.boost_activity_boost_v3
    }

    override fun onBackPressed() {
        // Does not call super, so the back key does not close the page here; the sync manager
        // decides what happens.
        syncManager?.updateBoostState()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val gameId = intent?.getLongExtra("gameId", 0)
        // A new intent with no game id (absent or 0) leaves the current page as it is.
        if (gameId == null || gameId == 0L) {
            return
        }
        // The tap-box flag comes from BriroRex's current state, not from the gameTapBox extra used
        // at first launch.
        val box = BriroRex.isTapBoxBooster()
        tapBox = box
        this.gameId = gameId
        syncManager?.onBoosterChanged(gameId, box)
    }

    private fun initHeader() {
        gameId = intent.getLongExtra("gameId", 0)
        tapBox = intent.getBooleanExtra("gameTapBox", false)
        // When the page is opened from the VPN notification while a boost is running, the running
        // game's id replaces the id the intent carried.
        if (intent?.getBooleanExtra("key_intent_notification_vpn", false) == true && BriroRex.isBooster()) {
            gameId = BriroRex.boosterGameId()
        }
    }

    override fun initViews() {
        setRightIcon(R.drawable.ic_gb_share)
        setBackIcon(R.drawable.ic_gb_arrow_down)
        setRightIconVisibility(if (SystemUtils.isIoChannel()) View.GONE else View.VISIBLE)

        // The info icon's end margin is 11dp on the Io channel, where the share icon is hidden,
        // and 53dp otherwise.
        val infoCenterIcon = addRightIcon(
            R.drawable.ic_gb_info_center,
            (if (SystemUtils.isIoChannel()) SystemUtils.dpToPx(11f) else SystemUtils.dpToPx(53f)).toInt()
        )
        infoCenterIcon.setOnClickListener {
            // Ignores rapid repeat taps; guest login starts only while a boost is running.
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            if (BriroRex.isBooster()) {
                UserRouter.guestLogin(this)
            }
        }

        // initHeader fills gameId and tapBox, which the finish check and the onBoosterChanged call
        // below depend on.
        registerObserver()
        initHeader()

        presenter = AccelerateViewDelegateImpl(this)
        boostViewModel = AccelerateViewModelV2(this)
        // The sync manager joins the presenter and the view model and is added as a lifecycle
        // observer, so it follows this activity's lifecycle events.
        syncManager = AccelerateStateSyncManager(presenter, boostViewModel).also {
            lifecycle.addObserver(it)
        }

        // A gameId of 0, or a booster that is not running, closes the page through finish, which
        // shows loading first. Otherwise the sync manager gets the game and the page view is sent.
        if ((gameId == 0L) || getProgressBar()) {
            finish()
        } else {
            syncManager?.onBoosterChanged(gameId, tapBox)
            sendPageView()
        }
    }

}
