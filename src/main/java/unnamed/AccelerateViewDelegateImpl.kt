/*
 * Runs the boost screen of an Activity by looking up its views, wiring taps to a BoosterController
 * and turning BoosterListener2 callbacks into animations of the connecting and connected states,
 * the progress counter and the delay, loss and improve data cells. The controller arrives through
 * onControllerAttached and is kept in boostManager, and most tap handlers forward to it only while
 * it does not report isConnecting. Main-dispatcher coroutine jobs and ValueAnimators are kept in
 * fields so that releaseAnimations and resetDataViews can cancel them before a new state is drawn.
 * In the constructor, findViews must run before bindClickListeners, because the handlers and
 * bottomSheetBehavior read the views it assigns.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.fadeIn
import com.zenlelix.rocket.commonlibrary.activityinfo.fadeOut
import com.zenlelix.rocket.commonlibrary.activityinfo.formatCount
import com.zenlelix.rocket.commonlibrary.activityinfo.hide
import com.zenlelix.rocket.commonlibrary.activityinfo.loadBlur
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCircle
import com.zenlelix.rocket.commonlibrary.activityinfo.setAlphaOne
import com.zenlelix.rocket.commonlibrary.activityinfo.setAlphaZero
import com.zenlelix.rocket.commonlibrary.activityinfo.show
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.booster.ProcessKiller
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.config.ConnectionState
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.commonlibrary.view.WaveView
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.listener.BoosterController
import com.zenlelix.rocket.moudle.boost.listener.BoosterListener2
import com.zenlelix.rocket.moudle.boost.view.BoostHelperDialogFragment
import com.zenlelix.rocket.moudle.boost.view.RingProgressView
import com.zenlelix.rocket.moudle.boost.view.connectview.ConnectView
import com.zenlelix.rocket.moudle.boost.viewmodel.BoostPingMonitor
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Views are looked up in the given Activity's content, so its layout must already be set. Fields
 * declared non-null need their ids to exist, while nullable ones are reached through safe calls
 * and may be absent.
 */
class AccelerateViewDelegateImpl(rootView: Activity) : BoosterListener2 {

    /**
     * Null until onControllerAttached, and set back to null by onBoostStart. While it is null, the
     * handlers' isConnecting check yields null, which is not true, so they go ahead, but every
     * forwarded ?. call does nothing.
     */
    private var boostManager: BoosterController? = null

    /**
     * Drives the main climb of the progress counter in onProgress, and smallAnimator then
     * continues the slow creep after each target is reached.
     */
    private var animator: ValueAnimator? = null
    private var smallAnimator: ValueAnimator? = null
    /**
     * Only ever cancelled and cleared, in releaseAnimations.
     */
    private var animator3: ValueAnimator? = null

    /**
     * Jobs are kept so that a later state change can cancel pending delayed steps before they
     * touch views that have since been reset.
     */
    private var connectedJob: Job? = null
    private var dataJob: Job? = null
    private var delayJob: Job? = null
    private var lossJob: Job? = null
    private var progressJob: Job? = null
    private var detailJob: Job? = null
    /**
     * Parent of delayJob, lossJob and progressJob in the non-quick onReset path, so cancelling it
     * also cancels those three children.
     */
    private var detailJob2: Job? = null

    private var blueCircleView: WaveView? = null
    private lateinit var circleRingLight: ImageView
    private var starIconView: ImageView? = null
    private var starNumView: TextView? = null


    private var startContainerView: View? = null
    private lateinit var regionName: TextView
    private lateinit var channelStateView: TextView

    private var connectView: ConnectView? = null
    private lateinit var countArea: View
    private lateinit var connectedContainer: View
    private lateinit var noDelayDataView: View
    private lateinit var delayDataView: TextView
    private lateinit var noLossDataView: View
    private lateinit var lossDataView: TextView
    private lateinit var noProgressDataView: View
    private lateinit var progressDataView: TextView
    private lateinit var backBtn: ImageView
    private lateinit var gameTitle: TextView
    private var ringProgressView: RingProgressView? = null
    private lateinit var progressTv: TextView
    private lateinit var stopBtn: TextView
    private lateinit var centerCover: ImageView
    private var gameCoverView: ImageView? = null
    private lateinit var openRegionBtn: ImageView
    private lateinit var go2NetworkCheckView: View
    private lateinit var rightMoreView: View
    private lateinit var openBoostDetailTips: View
    private var regionOpenView: TextView? = null

    // bottom sheet
    private lateinit var bgView: View
    private lateinit var openNodeSwitch: View
    private lateinit var boostHelperView: View
    private var boostHelperDialog: BottomSheetDialogFragment? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * All view lookups, dialogs, transitions and controller calls use this Activity.
     */
    private val activity: Activity = rootView

    init {
        findViews()
        bindClickListeners()
        initBackButton()
    }

    /**
     * Every handler first drops the tap when ClickThrottle.isFastClick reports a fast click. Most
     * then act only when the controller is not connecting, so taps during a connection attempt are
     * ignored.
     */
    private fun bindClickListeners() {
        backBtn.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            onBackPressed()
        }
        stopBtn.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            // finishPage runs only as the confirmation callback, so the page stays open if the
            // stop is not confirmed.
            if (boostManager?.isConnecting() != true) {
                BoosterManager.confirmStopBooster(activity, boostManager?.getGame()?.taptapID) { finishPage(true) }
            }
        }
        centerCover.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.start(activity)
            }
        }
        startContainerView?.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.reset()
            }
        }
        openRegionBtn.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.restart(activity)
            }
        }
        regionName.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.restart(activity)
            }
        }
        go2NetworkCheckView.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.unbind(activity)
            }
        }
        // speedUp is sent to the controller, through exitBoostManager, before stop.
        openNodeSwitch.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                exitBoostManager()
                boostManager?.stop()
            }
        }
        rightMoreView.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.connect(activity)
            }
        }

        // bottom sheet
        bottomSheetBehavior?.apply {
            // The sheet opens expanded. Dragging it down to the collapsed state is treated as a
            // back tap.
            state = BottomSheetBehavior.STATE_EXPANDED
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            // performClick goes through the back button's own handler, so the
                            // fast-click throttle and onBackPressed's connecting check still
                            // apply.
                            backBtn.performClick()
                        }
                        else -> Unit
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // slideOffset is scaled to an alpha byte and truncated, so 1 gives 255 (fully
                    // expanded) and 0.5 gives 127. The backdrop therefore darkens as the sheet
                    // rises.
                    val alpha = (slideOffset * 255).toInt()
                    val color = SystemUtils.makeColor(alpha, ContextCompat.getColor(activity, R.color.Black_40))
                    bgView.setBackgroundColor(color)
                }
            })
        }

        // The controller's bind is called first, and then the helper dialog created for the
        // current game is shown.
        boostHelperView.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if (boostManager?.isConnecting() != true) {
                boostManager?.bind(activity)
                showBoostHelperDialog()
            }
        }
    }

    /**
     * Each result is kept in a field that the handlers and callbacks read later. Apart from the
     * helper dialog, nothing here is looked up again afterwards.
     */
    private fun findViews() {
        blueCircleView = activity.findViewById(R.id.frag_acc_blue_circle)
        circleRingLight = activity.findViewById(R.id.frag_acc_circle_ring_light)
        starIconView = activity.findViewById(R.id.iv_star_icon)
        startContainerView = activity.findViewById(R.id.start_container_view)
        connectView = activity.findViewById(R.id.frag_acc_connectingView)
        countArea = activity.findViewById(R.id.frag_acc_count_area)
        connectedContainer = activity.findViewById(R.id.frag_acc_connected_container)
        noDelayDataView = activity.findViewById(R.id.boost_delay_no_data)
        delayDataView = activity.findViewById(R.id.boost_tv_delay_data)
        noLossDataView = activity.findViewById(R.id.boost_loss_no_data)
        lossDataView = activity.findViewById(R.id.boost_tv_loss_data)
        noProgressDataView = activity.findViewById(R.id.boost_improve_no_data)
        progressDataView = activity.findViewById(R.id.boost_tv_improve_data)
        backBtn = activity.findViewById(R.id.iv_back)
        gameTitle = activity.findViewById(R.id.boost_detail_game_title)
        stopBtn = activity.findViewById(R.id.boost_stop_btn)
        openRegionBtn = activity.findViewById(R.id.boost_open_region_list)
        ringProgressView = activity.findViewById(R.id.frag_acc_connectingViewOldDevice)
        regionName = activity.findViewById(R.id.boost_tv_region_name)
        starNumView = activity.findViewById(R.id.tv_star_num)
        centerCover = activity.findViewById(R.id.frag_acc_center_image_iv)
        channelStateView = activity.findViewById(R.id.boost_network_channel_tv)
        progressTv = activity.findViewById(R.id.frag_acc_boost_progress_tv)
        activity.findViewById<View>(R.id.boost_center_container)
        go2NetworkCheckView = activity.findViewById(R.id.act_boost_view_network_check)
        rightMoreView = activity.findViewById(R.id.iv_right_icon)
        // BottomSheetBehavior.from throws IllegalArgumentException unless this view's layout
        // params are CoordinatorLayout params carrying a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.act_boost_content))
        bgView = activity.findViewById(R.id.act_root_content)
        openBoostDetailTips = activity.findViewById(R.id.open_game_tips)
        boostHelperView = activity.findViewById(R.id.act_boost_detail_helper)
        openNodeSwitch = activity.findViewById(R.id.act_boost_open_node_switch)
        regionOpenView = activity.findViewById(R.id.act_boost_region_open)
        gameCoverView = activity.findViewById(R.id.act_boost_game_cover)
    }

    /**
     * Nothing happens when transAnim is false. When it is true, overridePendingTransition is
     * called after finishAfterTransition to choose the exit animation.
     */
    private fun finishPage(transAnim: Boolean) {
        if (transAnim) {
            activity.finishAfterTransition()
            activity.overridePendingTransition(R.anim.page_no_anim, R.anim.page_bottom_out)
        }
    }

    /**
     * Writes the area label supplied by BoosterManager. It is called both when a game is selected
     * and when the state becomes Connected.
     */
    private fun refreshRegionName() {
        regionOpenView?.text = BoosterManager.getBoosterArea()
    }

    /**
     * Returns all three data cells to the placeholder-showing state. Cancelling detailJob2 stops
     * any pending delayed fades from onReset, and cancelling the view animators stops fades
     * already running from overwriting the alpha values set here.
     */
    private fun resetDataViews() {
        noDelayDataView.setAlphaOne()
        noLossDataView.setAlphaOne()
        noProgressDataView.setAlphaOne()

        delayDataView.setAlphaZero()
        lossDataView.setAlphaZero()
        progressDataView.setAlphaZero()

        detailJob2?.cancel()
        detailJob2 = null

        noDelayDataView.animate().cancel()
        delayDataView.animate().cancel()
        noLossDataView.animate().cancel()
        lossDataView.animate().cancel()
        noProgressDataView.animate().cancel()
        progressDataView.animate().cancel()
    }

    /**
     * Does nothing unless the Activity is a FragmentActivity and onGameSelected has already
     * created the dialog. The isAdded check stops the same fragment from being shown twice.
     */
    private fun showBoostHelperDialog() {
        (activity as? FragmentActivity)?.let {
            val manager = it.supportFragmentManager

            boostHelperDialog?.let {
                if (it.isAdded) {
                    // This return leaves showBoostHelperDialog itself, because let is inline.
                    return
                }
                it.show(manager, "boostHelperDialogFragment")
            }
        }
    }

    /**
     * The tips view is shown for 5000 ms only while the first-open preference is set. The flag is
     * cleared right away rather than when the job ends, so a later Connected state hides the tips
     * at once.
     */
    private fun showOpenBoostDetail() {
        if (AppPreferences.isKeyFirstOpenBoostDetail) {
            detailJob = CoroutineScope(Dispatchers.Main).launch {
                openBoostDetailTips.visible()
                delay(5000)
                openBoostDetailTips.gone()
            }
            AppPreferences.isKeyFirstOpenBoostDetail = false
        } else {
            openBoostDetailTips.gone()
        }
    }

    /**
     * Loops forever by chaining a new 360-degree, 2000 ms linear turn from each end action. A
     * view-animator end action runs only when the animation ends normally, so
     * circleRingLight.animate().cancel() breaks the loop.
     */
    private fun startCircleRotation() {
        circleRingLight.animate().run {
            rotationBy(360f)
            duration = 2000
            interpolator = LinearInterpolator()
            withEndAction {
                startCircleRotation()
            }
        }
    }

    /**
     * Besides clearing every animation, this drops the controller, so forwarded taps do nothing
     * until onControllerAttached supplies a new one.
     */
    override fun onBoostStart() {
        releaseAnimations()
        boostManager = null
    }

    /**
     * The connect view is stopped only when it is visible. A hidden view is left as it is.
     */
    override fun onStop() {
        connectView?.let {
            if (it.visibility == View.VISIBLE) {
                it.stop()
            }
        }
    }

    /**
     * While connecting, the page closes only when force is true. In every other case it closes
     * with the transition.
     */
    override fun onBackPressed(force: Boolean) {
        val manager = boostManager
        if (manager != null && manager.isConnecting()) {
            if (!force) {
                return
            }
        }
        finishPage(true)
    }

    /**
     * Switches the improve cell between its value (isChecked) and its placeholder. The pending
     * progressJob is cancelled first so that a delayed fade from onReset cannot undo this choice.
     * The alpha checks skip the writes when the cell already shows the requested side.
     */
    override fun onFocusChanged(isChecked: Boolean) {
        progressJob?.cancel()
        progressJob = null

        noProgressDataView.animate().cancel()
        progressDataView.animate().cancel()

        if (isChecked) {
            if (progressDataView.alpha != 1f || noProgressDataView.alpha != 0f) {
                noProgressDataView.setAlphaZero()
                progressDataView.setAlphaOne()
                progressDataView.visible()
            }
        } else {
            if (progressDataView.alpha != 0f || noProgressDataView.alpha != 1f) {
                noProgressDataView.setAlphaOne()
                progressDataView.setAlphaZero()
                noProgressDataView.visible()
            }
        }
    }

    /**
     * Both paths start from resetDataViews, so the placeholders are showing. With quick set, the
     * three values are shown at once. Otherwise each cell waits 3100 ms, fades its placeholder
     * out, waits another 400 ms and fades its value in, so the values begin appearing about 3500
     * ms after the call.
     */
    override fun onReset(quick: Boolean) {
        resetDataViews()
        if (quick) {
            noDelayDataView.setAlphaZero()
            noLossDataView.setAlphaZero()
            noProgressDataView.setAlphaZero()

            delayDataView.setAlphaOne()
            lossDataView.setAlphaOne()
            progressDataView.setAlphaOne()
            progressDataView.visible()
            delayDataView.visible()
            lossDataView.visible()
        } else {
            // The three cells run in parallel as children of detailJob2, and each keeps its own
            // handle so the matching toggle callback can cancel just that cell.
            detailJob2 = CoroutineScope(Dispatchers.Main).launch {
                delayJob = launch {
                    delay(3100)
                    noDelayDataView.fadeOut()
                    delay(400)
                    delayDataView.fadeIn()
                }
                lossJob = launch {
                    delay(3100)
                    noLossDataView.fadeOut()
                    delay(400)
                    lossDataView.fadeIn()
                }
                progressJob = launch {
                    delay(3100)
                    noProgressDataView.fadeOut()
                    delay(400)
                    progressDataView.fadeIn()
                }
            }
        }
    }

    /**
     * Cancels every coroutine, animator and view animation the class starts, stops the wave and
     * connect views, and finally returns the data cells to their placeholders. It is called on
     * onBoostStart and on the IDLE state.
     */
    private fun releaseAnimations() {
        detailJob?.cancel()
        openBoostDetailTips.gone()

        connectedJob?.cancel()
        connectedJob = null
        dataJob?.cancel()
        dataJob = null
        delayJob?.cancel()
        delayJob = null
        lossJob?.cancel()
        lossJob = null
        progressJob?.cancel()
        progressJob = null

        animator3?.cancel()
        animator3 = null
        animator?.cancel()
        smallAnimator?.cancel()
        animator = null
        smallAnimator = null

        blueCircleView?.setWaveStart(false)
        circleRingLight.animate().cancel()
        connectView?.release(true)
        countArea.animate().cancel()
        connectView?.animate()?.cancel()
        connectedContainer.animate().cancel()
        blueCircleView?.animate()?.cancel()

        resetDataViews()
    }

    /**
     * Only forwards speedUp to the controller. It is used by the node switch handler before stop.
     */
    private fun exitBoostManager() {
        boostManager?.speedUp(activity)
    }

    /**
     * With animated true, all three timings are 0, so each step runs immediately in order. With it
     * false, the Connected sequence for the shown views goes as follows: the count area fades out
     * over 300 ms, the connected container is prepared at 100 ms, it grows in from 300 ms to 600
     * ms, and the ring starts rotating at 600 ms.
     */
    private fun showConnectState(connectionState: ConnectionState, animated: Boolean) {
        val duration = if (animated == true) 0L else 300L
        val hideDelay = if (animated == true) 0L else 100L
        val showDelay = if (animated == true) 0L else 200L

        // The connected container and the ring light are hidden on every call, so for any state
        // other than Connected they stay hidden.
        connectedContainer.animate().cancel()
        connectedContainer.invisible()
        blueCircleView?.animate()?.cancel()
        circleRingLight.animate().cancel()
        circleRingLight.invisible()
        connectView?.animate()?.cancel()

        // 圆环动画
        var blueWaveView = blueCircleView
        var connectV = connectView
        val countV = countArea
        var progressBar = ringProgressView
        // on old devices only the ring progress view is animated
        if (ProcessKiller.isPreMarshmallow()) {
            blueWaveView?.hide()
            blueWaveView = null
            connectV?.hide()
            connectV = null
        } else {
            progressBar = null
        }

        if (connectionState == ConnectionState.Connected) {
            // Any earlier Connected sequence is cancelled so that two runs cannot interleave their
            // delayed steps.
            connectedJob?.cancel()
            connectedJob = null

            connectedJob = CoroutineScope(Dispatchers.Main).launch {
                countV.animate().alpha(0f).scaleX(0.3f).scaleY(0.3f).setDuration(duration)
                // The connect view stops drawing only once its fade-out ends.
                connectV?.animate()?.alpha(0f)?.scaleX(0.3f)?.scaleY(0.3f)?.setDuration(duration)?.withEndAction {
                    connectV?.stop()
                }
                progressBar?.animate()?.alpha(0f)?.scaleX(0.3f)?.scaleY(0.3f)?.setDuration(duration)

                delay(hideDelay)
                connectedContainer.scaleX = 0.8f
                connectedContainer.scaleY = 0.8f
                connectedContainer.alpha = 0f
                blueWaveView?.visibility = View.VISIBLE
                blueWaveView?.alpha = 0f

                delay(showDelay)
                connectedContainer.visible()
                connectedContainer.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration)

                blueWaveView?.scaleX = 0.8f
                blueWaveView?.scaleY = 0.8f
                // The wave starts only after its scale-in ends normally. If the animation is
                // cancelled, the wave stays stopped.
                blueWaveView?.animate()?.scaleX(1f)?.scaleY(1f)?.alpha(1f)?.withEndAction {
                    blueWaveView?.setWaveStart(true)
                }?.setDuration(duration)

                delay(duration)
                circleRingLight.show()
                startCircleRotation()
            }
        } else {
            // For any non-Connected state, the progress bar and count area are restored to full
            // size and opacity, undoing the shrink from a Connected run.
            progressBar?.scaleX = 1f
            progressBar?.scaleY = 1f
            progressBar?.show()
            countV.setAlphaOne()
            countV.scaleX = 1f
            countV.scaleY = 1f

            if (connectionState == ConnectionState.Connecting) {
                connectV?.scaleX = 1f
                connectV?.scaleY = 1f
                connectV?.show()

                // This comparison is false when connectV is null, so the calls below run only on a
                // non-null, idle view and do not restart a view that is already drawing.
                if (connectV?.isDrawing() == false) {
                    connectV.setResources(listOf("fire"))
                    connectV.setFrameInterval(33)
                    connectV.visibility = View.VISIBLE
                    connectV.play()
                }
            }
        }

    }

    override fun onControllerAttached(controller: BoosterController) {
        boostManager = controller
    }

    /**
     * The state argument is not read. The connect view is restarted with replay only when it is
     * visible but has stopped drawing.
     */
    override fun onNetworkEvent(connectionState: ConnectionState) {
        connectView?.let {
            if (it.visibility == View.VISIBLE && !it.isDrawing()) {
                it.setResources(listOf("fire"))
                it.setFrameInterval(33)
                it.visibility = View.VISIBLE
                it.replay()
            }
        }
    }

    /**
     * After the visuals are updated, the bottom sheet can be dragged only in the Connected state.
     * IDLE also resets the counter to 0, which becomes the baseline the next onProgress parses.
     */
    override fun onNetworkEventWithFlag(connectionState: ConnectionState, animated: Boolean) {
        showConnectState(connectionState, animated)

        when (connectionState) {
            ConnectionState.Connecting -> {
                bottomSheetBehavior?.setDraggable(false)
                setLoadingState(false)
            }
            ConnectionState.Connected -> {
                bottomSheetBehavior?.setDraggable(true)
                setLoadingState(AppPreferences.isPullBtnShouldAnimate)
                showOpenBoostDetail()
                refreshRegionName()
            }
            ConnectionState.IDLE -> {
                bottomSheetBehavior?.setDraggable(false)
                releaseAnimations()
                setProgressText(0)
                setLoadingState(false)
            }
            else -> Unit
        }

    }

    private fun initBackButton() {
        ClickUtils.expandClickArea(backBtn, 60)
    }

    /**
     * Runs the action synchronously on the calling thread.
     */
    override fun onAction(action: () -> Unit) {
        action()
    }

    /**
     * A new helper dialog is built on every selection, with an argument that is true when the
     * game's areaName differs from the CN label.
     */
    override fun onGameSelected(gameInfo: GameBean, tips: String?) {
        boostHelperDialog = BoostHelperDialogFragment.newInstance(gameInfo.areaName != Region2.CN.label)
        gameTitle.text = gameInfo.name

        val groupId = gameInfo.parentID?.toLong()
        // Looks up the games by parentID when one is present, and falls back to the game's own id
        // when there is no parentID or the first lookup returns null.
        val games = if (groupId != null) {
            MyGameActions.getGamesByParentId(groupId) ?: MyGameActions.getGamesByParentId(gameInfo.gameId)
        } else {
            MyGameActions.getGamesByParentId(gameInfo.gameId)
        }

        // The region picker is offered only when more than one game shares the group. With one
        // game or none, the arrow is hidden and taps on the region name are disabled.
        if ((games ?: emptyList()).size > 1) {
            openRegionBtn.visible()
            regionName.isClickable = true
        } else {
            openRegionBtn.gone()
            regionName.isClickable = false
        }

        val region = gameInfo.region
        // A non-null region wins over tips even when it is empty. The label is hidden only when
        // both are null or empty.
        regionName.text = region ?: tips

        if (region.isNullOrEmpty() && tips.isNullOrEmpty()) {
            regionName.gone()
        } else {
            regionName.visible()
        }

        // 点赞数
        val cachedGame = BoostPingMonitor.resolveCachedGame(gameInfo)
        starIconView?.setImageResource(if (cachedGame?.isLike == true) R.drawable.ic_gb_like_num_selected else R.drawable.ic_gb_like_num_defult)
        starNumView?.text = if (cachedGame != null) formatCount(cachedGame.likeCount, activity) else null
        starNumView?.setTextColor(ColorUtils.getColor(if (cachedGame?.isLike == true) R.color.GB_Primary_TapBlue else R.color.GB_Gray_08))

        // 背景图 + 头像
        centerCover.loadCircle(gameInfo.smallIconUrlWebp)
        refreshRegionName()

        // The tag holds the last blurred URL, so selecting a game with the same large icon skips
        // reloading the blur.
        if (gameCoverView?.tag != gameInfo.largeIconUrl) {
            gameCoverView?.loadBlur(gameInfo.largeIconUrl, 25)
            gameCoverView?.tag = gameInfo.largeIconUrl
        }
    }

    /**
     * Does for the delay cell what onFocusChanged does for the improve cell: it cancels the
     * pending delayJob fade and then shows either the value or the placeholder.
     */
    override fun onPauseChanged(isChecked: Boolean) {
        delayJob?.cancel()
        delayJob = null

        noDelayDataView.animate().cancel()
        delayDataView.animate().cancel()

        if (isChecked) {
            if (delayDataView.alpha != 1f || noDelayDataView.alpha != 0f) {
                noDelayDataView.setAlphaZero()
                delayDataView.setAlphaOne()
                delayDataView.visible()
            }
        } else {
            if (delayDataView.alpha != 0f || noDelayDataView.alpha != 1f) {
                noDelayDataView.setAlphaOne()
                delayDataView.setAlphaZero()
                noDelayDataView.visible()
            }
        }
    }

    /**
     * There are three outcomes. Without doubleNetwork, the single-mode text is shown. With
     * doubleNetwork and both ipv6Enable and setup, the double-mode text is shown. With
     * doubleNetwork otherwise, for example when ipv6Enable is false, the open-dual-channel text is
     * shown.
     */
    override fun onNetworkChanged(setup: Boolean, ipv6Enable: Boolean, doubleNetwork: Boolean) {
        val netStatus = if (doubleNetwork) {
            if (ipv6Enable && setup) {
                StringResHelper.getFormattedString(R.string.boostingPageModeTextDouble)
            } else {
                StringResHelper.getFormattedString(R.string.toastBoostingPageNetworkChartOpenDualChannel)
            }
        } else {
            StringResHelper.getFormattedString(R.string.boostingPageModeTextSingle)
        }
        channelStateView.text = netStatus
    }

    override fun onProgress(progress: Int) {
        // The displayed text must parse as an integer, which holds because only setProgressText
        // writes it, and a non-numeric text would make toInt throw.
        val start = progressTv.text.toString().toInt()

        // The counter only rises. For example, if 80 is displayed from an earlier creep and
        // progress 75 arrives, the call is ignored.
        if (progress <= start) {
            return
        }

        animator?.cancel()
        smallAnimator?.cancel()
        // Reaching 100 takes 600 ms and any other target takes 1000 ms. For example, with 40
        // displayed and progress 70, the counter runs from 40 to 70 over 1000 ms.
        animator = ValueAnimator.ofInt(start, progress).setDuration(if (progress == 100) 600L else 1000L)
        animator?.interpolator = LinearInterpolator()

        animator?.addUpdateListener {
            val value: Int = it.animatedValue as Int

            setProgressText(value)
            if (value == progress && progress != 100) {
                // Once a target below 100 is reached, the counter creeps 15 more over 5000 ms,
                // capped at 99. So 70 creeps to 85, and 90 creeps only to 99.
                smallAnimator = ValueAnimator.ofInt(progress, if (progress + 15 < 100) progress + 15 else 99).setDuration(5000)
                    smallAnimator?.interpolator = LinearInterpolator()
                smallAnimator?.addUpdateListener {
                    val value = it.animatedValue as Int
                     setProgressText(value)
                }

                smallAnimator?.start()
            }
            // On reaching 100, both animators are stopped and the controller's disconnect is
            // called.
            if (value == 100) {
                animator?.cancel()
                smallAnimator?.cancel()
                boostManager?.disconnect()
            }
        }
        animator?.start()
    }

    /**
     * The ring progress view is updated only on the isPreMarshmallow path, where it is the visible
     * indicator. progressTv is written in every case.
     */
    private fun setProgressText(value: Int) {
        if (ProcessKiller.isPreMarshmallow()) {
            ringProgressView?.progress = value.toFloat()
        }
        progressTv.text = "$value"
    }

    /**
     * Only the text is written here. Whether each value or its placeholder is visible is decided
     * by onReset and the toggle callbacks.
     */
    override fun onPingUpdated(pingDataInfo: PingInfo, pingChartInfo: PingInfo) {
        delayDataView.text = pingDataInfo.getShowDelay().toString()
        lossDataView.text = pingDataInfo.loss.toString()
        progressDataView.text = pingDataInfo.getImprove().toString()
    }

    /**
     * Does the same for the loss cell: it cancels the pending lossJob fade and then shows either
     * the value or the placeholder.
     */
    override fun onToggle(isChecked: Boolean) {
        lossJob?.cancel()
        lossJob = null

        noLossDataView.animate().cancel()
        lossDataView.animate().cancel()

        if (isChecked) {
            if (lossDataView.alpha != 1f || noLossDataView.alpha != 0f) {
                noLossDataView.setAlphaZero()
                lossDataView.setAlphaOne()
                lossDataView.visible()
            }
        } else {
            if (lossDataView.alpha != 0f || noLossDataView.alpha != 1f) {
                noLossDataView.setAlphaOne()
                lossDataView.setAlphaZero()
                noLossDataView.visible()
            }
        }
    }

    /**
     * The page is closed with the transition for any error, without inspecting boosterError.
     */
    override fun onError(boosterError: BoosterError) {
        finishPage(true)
    }

    fun setLoadingState(loading: Boolean) {

    }
}
