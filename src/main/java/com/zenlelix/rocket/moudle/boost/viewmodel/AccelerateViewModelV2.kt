/*
 * Connects the booster engine's callbacks to LiveData that a boost screen observes. `startBoost`
 * loads the game, registers this object as a booster listener and shows the boost notifier. The
 * engine's callbacks then drive `boostState`, `progress`, `pingInfo`, `boostError` and
 * `stopDelayed`. An app foreground/background listener and a double-channel observer, both
 * registered in `init`, feed `isBoostReady`, `retryCount` and `refreshTrigger`, so `destroy` must
 * be called to release them. Liking and unliking update a cached game copy, call the server and
 * save the copy from coroutines on the main dispatcher.
 */
package com.zenlelix.rocket.moudle.boost.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.image.ImageLoader
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.ReviewDialogHelper
import com.zenlelix.rocket.commonlibrary.config.ConnectionState
import com.zenlelix.rocket.commonlibrary.livedata.AppStatusListener
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.game.repository.GameBusinessRepository
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView.GameBoostNotifier
import com.zenlelix.rocket.statisticslog.oldapi.StatisticsEventLogger
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

@Suppress("LongMethod")
class AccelerateViewModelV2(context: Activity) : BoosterLogListener {

    /**
     * Each repository is looked up in the application's Kodein container on first access, not when
     * the object is built.
     */
    private val imageLoader: ImageLoader by BaseApplication.instance.kodein.instance()
    private val gameRepository: GameRepositoryV2 by BaseApplication.instance.kodein.instance()
    private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()
    private val gameBusinessRepository: GameBusinessRepository by BaseApplication.instance.kodein.instance()

    /**
     * Kept lazy so that `init` registers and `destroy` unregisters the same listener instance.
     * Going to the background clears readiness and sets `retryCount` to 0, which turns on the
     * empty-ping skipping in `timeUpdated`.
     */
    private val callbacksLazy = kotlin.lazy {
        AppStatusListener(
            onForegroundAction = { setBoostReady(true) },
            onBackgroundAction = {
                setBoostReady(false)
                setRetryCount(0)
            }
        )
    }
    private val callbacks: AppStatusListener by callbacksLazy

    private var isBoostReady = false
    private var isAccelerating = false
    private var networkConnected = false
    private var cellularConnected = false

    private var nodeName: String? = null

    /**
     * Pending job that raises `stopDelayed` after a stop. `prepared`, `connecting`, `started`,
     * `errored` and `destroy` cancel it, so a new boost within 200 ms suppresses the stop signal.
     */
    private var boostStopJob: Job? = null
    private var isConnected = false

    @Suppress("MemberVisibilityCanBePrivate", "CanBeParameter", "PrivatePropertyName")
    private val maxPingRetries = 3
    /**
     * Starts at the maximum, so no empty pings are skipped until a background event resets the
     * count.
     */
    private var retryCount = maxPingRetries

    val currentGame: MutableLiveData<GameBean> = MutableLiveData()
    val progress = MutableLiveData<Int>(0)
    val pingInfo = MutableLiveData<PingInfo>()
    val boostState = MutableLiveData<ConnectionState>(ConnectionState.IDLE)
    /**
     * Set to true by the network setters and the double-channel observer, and never set back to
     * false in this class.
     */
    val refreshTrigger = MutableLiveData(false)
    val boostError = MutableLiveData<BoosterError>()
    val stopDelayed = MutableLiveData(false)

    /**
     * Held in a field so that `destroy` can remove this exact observer instance.
     */
    private val refreshObserver = Observer<Boolean> { refreshTrigger.value = true }

    /**
     * Both registrations are app-wide and hold a reference to this object until `destroy` undoes
     * them.
     */
    init {
        AppUtils.registerAppStatusChangedListener(callbacks)
        BriroRexState.doubleChannelEnabled.observeForever(refreshObserver)
    }

    /**
     * `onGo` maps to the general network flag and `onDual` maps to the cellular flag. Each setter
     * raises `refreshTrigger` only when its value actually changes.
     */
    override fun onNetworkChange(onGo: Boolean, onDual: Boolean) {
        setNetworkConnected(onGo)
        setCellularConnected(onDual)
    }

    /**
     * The logging callbacks here and below use the interface's default bodies unchanged.
     */
    override fun onBoostStart(boosterVersion: Long, packageName: String) =
        super<BoosterLogListener>.onBoostStart(boosterVersion, packageName)

    override fun onBoostPrepared(boosterVersion: Long, packageName: String) =
        super<BoosterLogListener>.onBoostPrepared(boosterVersion, packageName)

    override fun onBoostConnecting(
        boosterVersion: Long,
        packageName: String,
        step: Int,
        totalSteps: Int
    ) = super<BoosterLogListener>.onBoostConnecting(boosterVersion, packageName, step, totalSteps)

    override fun onBoostTimeUpdate(
        boosterVersion: Long,
        packageName: String,
        boostTime: Long,
        ipInfo: PingInfo
    ) = super<BoosterLogListener>.onBoostTimeUpdate(boosterVersion, packageName, boostTime, ipInfo)

    override fun onBoosterTips(boosterVersion: Long, packageName: String, tips: BoosterTips) =
        super<BoosterLogListener>.onBoosterTips(boosterVersion, packageName, tips)

    override fun onBoostStop(boosterVersion: Long, packageName: String, report: BoosterReport?) =
        super<BoosterLogListener>.onBoostStop(boosterVersion, packageName, report)

    override fun onStopping(boosterVersion: Long, packageName: String) =
        super<BoosterLogListener>.onStopping(boosterVersion, packageName)

    override fun onBoostReloadStart(boosterVersion: Long, packageName: String) =
        super<BoosterLogListener>.onBoostReloadStart(boosterVersion, packageName)

    override fun onBoostError(
        boosterVersion: Long,
        packageName: String,
        isConnectionProblem: Boolean,
        error: BoosterError,
        message: String?,
        reportException: Throwable?
    ) = super<BoosterLogListener>.onBoostError(
        boosterVersion, packageName, isConnectionProblem, error, message, reportException
    )

    override fun prepared(boosterVersion: Long) {
        cancelStopJob()
        boostState.value = ConnectionState.IDLE
    }

    /**
     * Turns the step into a percentage using float division. For example, step 2 of 5 gives 40.
     * With `maxStep` 0, step 0 gives NaN, which converts to 0, and a positive step gives Infinity,
     * which converts to `Int.MAX_VALUE`.
     */
    override fun connecting(boosterVersion: Long, step: Int, maxStep: Int) {
        cancelStopJob()
        boostState.value = ConnectionState.Connecting
        val current = step.toFloat()
        val total = maxStep.toFloat()
        progress.value = ((current / total) * 100).toInt()
    }

    override fun reloadStarted(boosterVersion: Long) {
        markConnectedIfNeeded(boosterVersion)
    }

    /**
     * A ping with any delay value resets the counter and is shown. An empty ping while the app is
     * not ready is dropped until the counter reaches the maximum. After a background reset to 0,
     * three empty pings are skipped (0→1, 1→2, 2→3) and the fourth is shown. Once in the
     * foreground, empty pings are shown at once.
     */
    override fun timeUpdated(boosterVersion: Long, time: Long, pingInfo: PingInfo) {
        markConnectedIfNeeded(boosterVersion)

        if (pingInfo.delayCellular != null || pingInfo.delayWifi != null || pingInfo.delayDefault != null) {
            retryCount = maxPingRetries
        } else if (!isBoostReady && retryCount < maxPingRetries) {
            // Skip empty ping results a few times before showing them
            retryCount++
            return
        }
        updatePingInfo(pingInfo)
    }

    private fun updatePingInfo(pingInfo: PingInfo) {
        this.pingInfo.value = pingInfo
    }

    /**
     * Switches to Connected only when progress is exactly 0, the state is not already Connected
     * and the version is nonzero. For example, after `connecting(v, 1, 4)` progress is 25, so
     * later calls leave the state unchanged.
     */
    private fun markConnectedIfNeeded(boosterVersion: Long) {
        val progressVal = progress.value
        val connecting = boostState.value != ConnectionState.Connected
        val gameMatch = boosterVersion != 0L
        if (progressVal == 0 && connecting && gameMatch) {
            isConnected = true
            ensureGame(boosterVersion)
            boostState.value = ConnectionState.Connected
        }
    }

    /**
     * Only fills an empty value; a game that is already set is never replaced, even for a
     * different version.
     */
    fun ensureGame(boosterVersion: Long) {
        if (currentGame.value == null) {
            currentGame.value = MyGameActions.getGameById(boosterVersion)
        }
    }

    override fun started(boosterVersion: Long) {
        cancelStopJob()
        markConnectedIfNeeded(boosterVersion)
        System.currentTimeMillis()
    }

    /**
     * The state drops to IDLE at once, while `stopDelayed` is posted 200 ms later on the main
     * dispatcher. The new scope is tied to no lifecycle, so only `cancelStopJob` stops it.
     */
    override fun stopped(boosterVersion: Long, boostReport: BoosterReport?) {
        boostState.value = ConnectionState.IDLE
        boostStopJob = CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            stopDelayed.postValue(true)
        }
    }

    override fun errored(boosterVersion: Long, error: BoosterError, exception: Throwable?) {
        cancelStopJob()
        boostError.value = error
    }

    override fun tipsReceived(boosterVersion: Long, tips: BoosterTips) =
        super<BoosterLogListener>.tipsReceived(boosterVersion, tips)

    fun getNodeName(): String? = nodeName

    fun setNodeName(nodeName: String?) {
        this.nodeName = nodeName
    }

    fun isNetworkConnected() = networkConnected
    fun isCellularConnected() = cellularConnected
    fun isBoostReady() = isBoostReady
    fun isConnected() = isConnected

    /**
     * Takes the first package channel of the current game and returns the first title label of its
     * app info. The result is null if any link in that chain is missing.
     */
    fun getPrimaryTag(): String? {
        val pkg = currentGame.value?.packageChannel?.firstOrNull()?.packageName
        return appRepo.getAppInfo(pkg)?.titleLabels?.firstOrNull()
    }
    fun isAccelerating() = isAccelerating

    /**
     * Cancelling a finished or absent job has no effect, so this is harmless to call repeatedly.
     */
    fun cancelStopJob() {
        boostStopJob?.cancel()
    }

    /**
     * Updates the cached copy first. Errors from the like request are swallowed by `catch`, so the
     * copy is saved whatever the server answers. Posting the same `currentGame` value again makes
     * observers re-read it. The review dialog opens even when no cached copy was found.
     */
    private fun likeGame() {
        val game = currentGame.value ?: return
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val cachedGame = BoostPingMonitor.resolveCachedGame(game)
                cachedGame?.apply {
                    isLike = true
                    likeCount++
                    gameBusinessRepository.userLike(gameId)
                        .catch { }
                        .collect()
                    gameRepository.saveGame(this)
                }
                currentGame.postValue(currentGame.value)
                ReviewDialogHelper.showReviewDialog(cachedGame?.taptapID)
            } catch (e: Exception) {
                LogUtils.e("likeGame failed, ${e.message}")
            }
        }
    }

    /**
     * Mirrors `likeGame`, decrementing the count without a lower bound and showing no review
     * dialog.
     */
    private fun unlikeGame() {
        val game = currentGame.value ?: return
        CoroutineScope(Dispatchers.Main).launch {
            try {
                BoostPingMonitor.resolveCachedGame(game)?.apply {
                    isLike = false
                    likeCount--
                    gameBusinessRepository.userUnLike(gameId)
                        .catch { }
                        .collect()
                    gameRepository.saveGame(this)
                }
                currentGame.postValue(currentGame.value)
            } catch (e: Exception) {
                LogUtils.e("unlikeGame failed, ${e.message}")
            }
        }
    }

    /**
     * The current like state comes from the cached copy, and a missing copy counts as not liked.
     * The tracking event is sent only when a top activity exists. The toggle then runs in either
     * case.
     */
    fun toggleLike() {
        val isLike = BoostPingMonitor.resolveCachedGame(currentGame.value)?.isLike ?: false
        ActivityUtils.getTopActivity()?.also { act ->
            EventBuilder().apply {
                setPath(act.getScreenUrl2())
                setAction("Like")
                setType("Game")
                setIdentify(currentGame.value?.taptapID?.toString())
                putParam("boosterID", currentGame.value?.gameId?.toString())
                putParam("is_cancel", isLike.not())
            }.trackPerform()
        }
        if (!isLike) likeGame() else unlikeGame()
    }

    fun setBoostReady(isReady: Boolean) {
        isBoostReady = isReady
    }

    fun setAccelerating(isAccelerating: Boolean) {
        this.isAccelerating = isAccelerating
    }

    /**
     * Raises `refreshTrigger` only on a real change, so repeated callbacks with the same value do
     * not trigger a refresh.
     */
    fun setNetworkConnected(connected: Boolean) {
        if (connected == networkConnected) return
        networkConnected = connected
        refreshTrigger.value = true
    }

    fun setCellularConnected(connected: Boolean) {
        if (connected == cellularConnected) return
        cellularConnected = connected
        refreshTrigger.value = true
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun setConnected(connected: Boolean) {
        isConnected = connected
    }

    fun setStateConnected() {
        boostState.value = ConnectionState.Connected
    }

    fun registerListener() {
        BriroRex.addGameBoosterListener(this)
    }

    /**
     * Always overwrites `currentGame`. If no game matches the version, it reports
     * `BoosterException` and returns before any listener is registered. The app info shown by the
     * notifier has `isSelected` copied from `isAccelerating`. The notifier's callback reports the
     * same `BoosterException`.
     */
    fun startBoost(boosterVersion: Long) {
        currentGame.value = MyGameActions.getGameById(boosterVersion)
        val game = currentGame.value ?: run {
            boostError.value = BoosterError.BoosterException
            return
        }
        registerListener()
        val pkg = game.packageChannel?.firstOrNull()?.packageName
        GameBoostNotifier.showGameBoostStatus(
            info = appRepo.getAppInfo(pkg)?.also { it.isSelected = isAccelerating },
            gameBean = game,
            callback = { boostError.value = BoosterError.BoosterException },
        )
    }

    /**
     * Undoes every registration made in `init` and `registerListener`, and cancels a pending stop
     * signal.
     */
    fun destroy() {
        cancelStopJob()
        BriroRex.removeGameBoosterListener(this)
        BriroRexState.doubleChannelEnabled.removeObserver(refreshObserver)
        AppUtils.unregisterAppStatusChangedListener(callbacks)
    }

    /**
     * Uses 0 for a missing game id or delay. Any exception from the logger is printed and not
     * rethrown.
     */
    fun reportDelay() {
        try {
            StatisticsEventLogger.logClickNodeListBtn(
                currentGame.value?.gameId ?: 0L,
                BriroRex.getNodeName(),
                pingInfo.value?.getShowDelay() ?: 0,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
