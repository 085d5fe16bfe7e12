/*
 * Connects a boost view model's LiveData streams to a BoosterListener2 view, and answers that
 * view's BoosterController calls. On construction it registers itself with the view and subscribes
 * seven forever-observers to the view model. These observers ignore the lifecycle until ON_DESTROY
 * removes them, destroys the view model and clears the view, the view model and the ping tracker.
 * Connection, progress, ping, game, refresh and error updates pass from the view model through the
 * observers into view callbacks, and ping data also goes to a PingStateTracker. Controller methods
 * read the current game from the view model, then open another screen, send click analytics or
 * forward an action to the view model.
 */
package com.zenlelix.rocket.moudle.boost.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.booster.ProcessKiller
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.config.ConnectionState
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.link.launchBoosterGame
import com.zenlelix.rocket.moudle.boost.listener.BoosterController
import com.zenlelix.rocket.moudle.boost.listener.BoosterListener2
import com.zenlelix.rocket.moudle.boost.features.netcheck.NetworkCheckActivity
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both references are nullable and are cleared on destroy, so every controller call after
 * ON_DESTROY becomes a no-op.
 */
internal class AccelerateStateSyncManager(
    private var view: BoosterListener2?,
    private var viewModel: AccelerateViewModelV2?
) : BoosterController, LifecycleObserver {

    /**
     * Set to null on release, so any ping update that arrives later reaches no tracker.
     */
    private var pingHandler: PingStateTracker? = PingStateTracker(this)
        get() {
            return field
        }
        set(value) {
            field = value
        }

    private val connectionObserver = Observer<ConnectionState> { state ->
        val wasConnected = viewModel?.isConnected() == true
        view?.onNetworkEventWithFlag(state, wasConnected)
        if (state == ConnectionState.Connected) {
            view?.onReset(wasConnected)
            pingHandler?.collectPingSamples()
            // Show the latest recorded ping right away, or an empty one if none exists yet
            updatePing(BoostPingMonitor.getPingHistory().lastOrNull() ?: PingInfo())
        }
        // Runs for every state, not only Connected, so leaving Connected turns off both the
        // tracker's boosting flag and the view model's flag.
        pingHandler?.setBoosting(state == ConnectionState.Connected)
        viewModel?.setConnected(state == ConnectionState.Connected)
    }
    /**
     * Inner class, so it can reach this instance's viewModel and view from its coroutine.
     */
    private val gameObserver = GameChangeObserver()
    private val boosterIdObserver = Observer<Int> { view?.onProgress(it) }
    private val pingObserver = Observer<PingInfo> { updatePing(it) }
    /**
     * The emitted Boolean is ignored; each emission re-reads the network and cellular flags, and a
     * null double-channel value counts as false.
     */
    private val stateObserver = Observer<Boolean> {
        view?.onNetworkChanged(
            viewModel?.isNetworkConnected() == true,
            viewModel?.isCellularConnected() == true,
            BriroRexState.doubleChannelEnabled.value ?:false
        )
    }
    private val errorObserver = Observer<BoosterError> { view?.onError(it) }
    /**
     * Only true values act; a false emission leaves the boost state untouched.
     */
    private val boostingObserver = Observer<Boolean> {
        if (it) updateBoostState(true)
    }

    init {
        // Attaches the view before any observer is registered, because observeForever delivers an
        // existing LiveData value at once and that can already call into the view.
        view?.onControllerAttached(this)
        observeBoosterData()
    }

    private fun observeBoosterData() {
        viewModel?.boostState?.observeForever(connectionObserver)
        viewModel?.currentGame?.observeForever(gameObserver)
        viewModel?.progress?.observeForever(boosterIdObserver)
        viewModel?.pingInfo?.observeForever(pingObserver)
        viewModel?.refreshTrigger?.observeForever(stateObserver)
        viewModel?.boostError?.observeForever(errorObserver)
        viewModel?.stopDelayed?.observeForever(boostingObserver)
    }

    /**
     * Observers are removed before the view model is destroyed, so teardown cannot emit into this
     * object; the view gets onBoostStart before its reference is dropped.
     */
    private fun releaseObservers() {
        viewModel?.boostState?.removeObserver(connectionObserver)
        viewModel?.currentGame?.removeObserver(gameObserver)
        viewModel?.progress?.removeObserver(boosterIdObserver)
        viewModel?.pingInfo?.removeObserver(pingObserver)
        viewModel?.refreshTrigger?.removeObserver(stateObserver)
        viewModel?.boostError?.removeObserver(errorObserver)
        viewModel?.stopDelayed?.removeObserver(boostingObserver)
        viewModel?.destroy()
        view?.onBoostStart()
        pingHandler = null
        viewModel = null
        view = null
    }

    override fun unbind(context: Context) {
        // With no current game the check screen is not opened at all.
        val game = viewModel?.currentGame?.value ?: return
        val network = viewModel?.isNetworkConnected() == true
        val cellular = viewModel?.isCellularConnected() == true
        val gameId = game.gameId
        val nodeName = viewModel?.getNodeName()
        val taptapId = game.taptapID.toString()
        NetworkCheckActivity.start(context, network, cellular, gameId, nodeName, taptapId)
    }

    /**
     * Only acts while connected. A cached game whose isLike is false needs confirmation from the
     * view; a missing cache entry toggles at once, because null == false is false.
     */
    override fun reset() {
        val connectState = viewModel?.boostState?.value
        if (connectState != ConnectionState.Connected) {
            return
        }
        if (ProcessKiller.isPreMarshmallow()) {
            viewModel?.toggleLike()
            return
        }
        val targetGame = viewModel?.currentGame?.value
        val matchedGame = BoostPingMonitor.resolveCachedGame(targetGame)
        if (matchedGame?.isLike == false) {
            // Let the view confirm before toggling
            val view = view
            if (view != null) {
                view.onAction { viewModel?.toggleLike() }
            }
            return
        }
        viewModel?.toggleLike()
    }

    override fun disconnect() {
        viewModel?.setStateConnected()
    }

    fun getView(): BoosterListener2? {
        return this.view
    }

    fun getViewModel(): AccelerateViewModelV2? {
        return this.viewModel
    }

    /**
     * True for every state other than Connected, including IDLE and a LiveData with no value yet.
     */
    override fun isConnecting(): Boolean {
        return viewModel?.boostState?.value != ConnectionState.Connected
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        releaseObservers()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Falls back to IDLE when the view model has not emitted a state yet.
        view?.onNetworkEvent(viewModel?.boostState?.value ?: ConnectionState.IDLE)
    }

    /**
     * Bound to ON_PAUSE, not ON_STOP, so the view is notified each time the screen pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onStop() {
        view?.onStop()
    }

    /**
     * Only records an analytics click; both ids are null when no game is selected.
     */
    override fun bind(context: Context) {
        val builder = EventBuilder().apply {
            setPath(context.scanForActivity()?.getScreenUrl2())
            setAction("OtherClick")
            setType("Assistant")
            setIdentify(viewModel?.currentGame?.value?.taptapID?.toString())
            putParam("boosterID", viewModel?.currentGame?.value?.gameId?.toString())
        }
        builder.trackClick()
    }

    /**
     * Does nothing without a game; passes whether the view model is accelerating, false when it is
     * null.
     */
    override fun speedUp(context: Context) {
        val game = viewModel?.currentGame?.value
        if (game != null) {
            BoostActions.goToBoostNodeListPage(
                context,
                game.gameId,
                game.taptapID.toString(),
                viewModel?.isAccelerating() == true
            )
        }
    }

    override fun restart(context: Context) {
        val game = viewModel?.currentGame?.value
        if (game != null) {
            // Without a game, no region list is opened.
            BoostActions.openRegionList(context, game, game.gameId, 1)
        }
    }

    override fun getGame(): GameBean? {
        return viewModel?.currentGame?.value
    }

    /**
     * Opens the share screen even with no game, in which case every ShareExtra field is null.
     */
    override fun connect(context: Context) {
        val game = viewModel?.currentGame?.value
        val taptapId = game?.taptapID?.toString()
        val gameId = game?.gameId?.toString()
        val gameName = game?.name
        BoostActions.openShareActivity(
            context,
            extra = ShareExtra(taptapId, gameId, gameName)
        )
    }

    override fun stop() {
        viewModel?.reportDelay()
    }

    override fun start(context: Context) {
        val builder = EventBuilder()
        val activity = context.scanForActivity()
        builder.apply {
            setPath(activity?.getScreenUrl2())
            setAction("ButtonClick")
            setType("ClickBoost")
            setIdentify(viewModel?.currentGame?.value?.taptapID?.toString())
            putParam("boosterID", viewModel?.currentGame?.value?.gameId?.toString())
            // Takes the first package channel's name, or null when the list is empty.
            putParam("package_name", viewModel?.currentGame?.value?.packageChannel?.firstOrNull()?.packageName)
        }
        builder.trackClick()
        // The game is launched only when one is selected, after the click has been tracked.
        viewModel?.currentGame?.value?.let { launchBoosterGame(it, BriroRex.isTapBoxBooster()) }
    }

    fun onBoosterChanged(gameId: Long?, fromNotification: Boolean) {
        // A null or zero id is treated as no game and ignored.
        if (gameId == null || gameId == 0L) {
            return
        }
        // If the booster already runs this game, the view model is reattached instead of
        // restarted. Otherwise a boost starts only for a game other than the one shown: with game
        // 5 shown and the booster on 7, a call for 5 does nothing.
        if (BriroRex.isBooster() && BriroRex.boosterGameId() == gameId) {
            viewModel?.let { viewMetrics ->
                viewMetrics.ensureGame(gameId)
                viewMetrics.registerListener()
            }
        } else {
            val currentGame = viewModel?.currentGame?.value?.gameId
            if (gameId != currentGame) {
                viewModel?.let { viewMetrics ->
                    viewMetrics.setAccelerating(fromNotification)
                    viewMetrics.startBoost(gameId)
                }
            }
        }
    }

    /**
     * Cancels any pending stop job before the view is told; the default false is used where no
     * boosting is implied.
     */
    fun updateBoostState(isBoosting: Boolean = false) {
        viewModel?.cancelStopJob()
        view?.onBackPressed(isBoosting)
    }

    private fun updatePing(pingInfo: PingInfo) {
        // Only keep the delays of the links that are currently available
        val displayPing = PingInfo().apply {
            delayDefault = pingInfo.delayDefault
            if (viewModel?.isCellularConnected() == true) {
                delayCellular = pingInfo.delayCellular
            }
            if (viewModel?.isNetworkConnected() == true) {
                delayWifi = pingInfo.delayWifi
            }
        }
        // The view gets the raw sample and the filtered copy, while the tracker gets only the raw
        // sample plus the readiness flag.
        view?.onPingUpdated(pingInfo, displayPing)
        pingHandler?.onPingUpdate(pingInfo, viewModel?.isBoostReady() == true)
    }

    private inner class GameChangeObserver : Observer<GameBean> {
        override fun onChanged(game: GameBean?) {
            if (game != null) {
                // A new scope is created for each change and is not tied to the lifecycle; the
                // node name is set on IO first, so the view reads it on Main after it is set.
                CoroutineScope(Dispatchers.IO).launch {
                    viewModel?.setNodeName(viewModel?.getPrimaryTag())
                    launch(Dispatchers.Main) {
                        view?.onGameSelected(game, viewModel?.getNodeName())
                    }
                }
            }
        }
    }
}
