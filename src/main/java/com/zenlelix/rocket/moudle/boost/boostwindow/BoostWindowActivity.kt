/*
 * Shows a bottom panel for one app where the user either picks a region (one of the app's games)
 * or watches boost progress, then closes itself. initViews gets the AppInfo from the intent, from
 * a synchronous lookup by package name, or from a coroutine that loads it by package name. Once it
 * has the AppInfo, initFromIntent reads the flags, wires the listeners and slides the panel in.
 * shouldSelectRegion chooses the region view (windowState 0) or the loading view (windowState 1).
 * A chosen region goes through boostGame, which saves it under the last root game's id. finish is
 * called only from windowExit, and back presses or mask taps close the window only in state 0.
 */
package com.zenlelix.rocket.moudle.boost.boostwindow

import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.activityinfo.paramsAnimate
import com.zenlelix.rocket.commonlibrary.booster.interpolator.BezierInterpolators
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.link.openGameWithPackage
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView.BoostLoadingWindowView
import com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView.GameBoostNotifier
import com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView.LoadingWindowListener
import com.zenlelix.rocket.moudle.boost.view.boostregionselectview.BoostRegionSelectView
import com.zenlelix.rocket.moudle.boost.view.boostregionselectview.RegionSelectListener
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

class BoostWindowActivity: CommonBaseActivity() {
    companion object {
        // Game lists cached per package name
        private val gameListCache = ArrayMap<String, List<GameBean>>()
        /**
         * Used only for the exit slide in slideContainerDown.
         */
        private val slideInterpolator = BezierInterpolators.easeIn

        /**
         * The same distance sets the start offset in showContainer and the end offset in
         * slideContainerDown.
         */
        private val loadingAreaHeight = SizeUtils.dp2px(240f)
        /**
         * The height the container animates to when it switches from region selection to loading.
         */
        private val containerHeight = SizeUtils.dp2px(218f)

        /**
         * appInfo.isSelected is sent as the tap-box flag, and initViews writes it back onto the
         * AppInfo. If startActivity throws, the exception is swallowed and the caller gets no
         * signal.
         */
        fun start(context: Context, appInfo: AppInfo, forceSelectRegion: Boolean, shouldAlertChangeGameDialog: Boolean) {
            try {
                val intent = Intent(context, BoostWindowActivity::class.java)
                intent.putExtra("boostWindowAppInfo", appInfo)
                intent.putExtra("boostTapBox", appInfo.isSelected)
                intent.putExtra("boostWindowForceSelectRegion", forceSelectRegion)
                intent.putExtra("boostWindowShouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                context.startActivity(intent)
            } catch (e: Exception) {
                // Launch failures are ignored
            }
        }

        /**
         * Sends only a package name, so initViews must resolve the AppInfo itself.
         */
        fun startWithPackage(context: Context, pkg: String, forceSelectRegion: Boolean, shouldAlertChangeGameDialog: Boolean, isTapBox: Boolean) {
            try {
                val intent = Intent(context, BoostWindowActivity::class.java)
                intent.putExtra("boostWindowPackage", pkg)
                intent.putExtra("boostTapBox", isTapBox)
                intent.putExtra("boostWindowForceSelectRegion", forceSelectRegion)
                intent.putExtra("boostWindowShouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                context.startActivity(intent)
            } catch (e: Exception) {
                // Launch failures are ignored
            }
        }
    }

    /**
     * Resolved lazily from the application's Kodein container on first use.
     */
    private val gameBeanRepo: GameRepositoryV2 by BaseApplication.instance.kodein.instance()
    private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()

    private var observeEnabled = false
    /**
     * Null until resolved, and most helpers below do nothing while it is null.
     */
    private var appInfo: AppInfo? = null
    /**
     * When true, the region view is shown even if a saved region exists.
     */
    private var forceSelectRegion = false

    // 0: region selection is shown, 1: boost loading is shown
    private var windowState = 0
    /**
     * When true and a different app's game is being boosted, onRegionSelected asks for
     * confirmation before boosting.
     */
    private var shouldAlertChangeGameDialog = false

    /**
     * Only the package-loading coroutine is stored here, so only it is cancelled in onDestroy.
     */
    private var job: Job? = null

    override fun isObserveEnabled(): Boolean {
        return observeEnabled
    }

    override fun getLayoutId(): Int {
        return R.layout.boost_activity_boost_window
    }

    override fun isEdgeToEdge(): Boolean = true

    override fun getTitleText(): String {
        return ""
    }

    /**
     * In milliseconds, shared by the height change, the region fade and the delay before the
     * region view is hidden.
     */
    val animDuration = 200L

    /**
     * super is never called, so in state 1 the back press does nothing at all.
     */
    override fun onBackPressed() {
        if (windowState == 0) {
            windowExit()
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    override fun initViews() {
        @Suppress("DEPRECATION")
        val selectedAppInfo = intent.extras?.getParcelable<AppInfo>("boostWindowAppInfo")
        val isTapBox = intent.extras?.getBoolean("boostTapBox", false) ?: false

        // Extras take priority, and the synchronous repository lookup is the fallback.
        appInfo =  selectedAppInfo ?: extractAppInfo()
        // The tap-box flag overrides any isSelected value the parcelled AppInfo carried.
        appInfo?.isSelected = isTapBox

        // If the package extra is also missing, the progress indicator stays up and nothing else
        // happens.
        if (appInfo == null) {
            showProgress()

            val packageName = intent.extras?.getString("boostWindowPackage")

            if (packageName != null) {
                job = CoroutineScope(Dispatchers.IO).launch {
                    // A failed load goes to onLoadingError, which closes the window.
                    appRepo.loadGameInfo(packageName).catch {
                        launch(Dispatchers.Main) {
                            loadingListener.onLoadingError(BoosterError.BoosterException)
                        }
                    }.collect { gameInfo ->
                        if (isActive) {
                            // Runs once for each emission, so a second emission replaces appInfo
                            // and runs initFromIntent again.
                            launch(Dispatchers.Main) {
                                hideProgress()

                                appInfo = gameInfo
                                appInfo?.isSelected = isTapBox
                                initFromIntent()
                            }
                        }
                    }
                }
            }
        } else {
            initFromIntent()
        }
    }

    /**
     * Lasts 350 ms, which matches the wait in windowExit before finish.
     */
    private fun slideContainerDown() {
        findViewById<FrameLayout>(R.id.boost_window_container).animate()
            .setInterpolator(slideInterpolator)
            .translationY(loadingAreaHeight.toFloat())
            .setDuration(350)
    }

    private fun animateContainerToHeight() {
        val containerView = findViewById<FrameLayout>(R.id.boost_window_container)
        containerView.paramsAnimate().apply {
            this.setMeasuredHeight(containerHeight)
            this.setDuration(animDuration)
            this.startAnimation()
        }
    }

    /**
     * Starts the container one loadingAreaHeight below its resting place and animates it up to 0
     * with the default duration.
     */
    private fun showContainer() {
        findViewById<FrameLayout>(R.id.boost_window_container).apply {
            this.translationY = loadingAreaHeight.toFloat()
        }

        findViewById<FrameLayout>(R.id.boost_window_container).animate()
            .translationY(0f)
    }

    private fun showPanel() {
        showMask()
        showContainer()
    }

    private fun extractAppInfo(): AppInfo? {
        return intent.extras?.getString("boostWindowPackage")
            ?.let { appRepo.getAppInfo(it) }
    }

    private fun gameList(): List<GameBean> = loadGames()

    /**
     * For example, the first call for a package queries the repository and caches the list, and
     * later calls reuse it. When appInfo or its identifier is null, an empty list is returned and
     * nothing is cached.
     */
    private fun loadGames(): List<GameBean> {
        return appInfo?.identifier?.let { packageName ->
            gameListCache[packageName] ?: run {
                val list = gameBeanRepo.getGamesByPackageName(packageName)
                gameListCache[packageName] = list

                list
            }
        } ?: emptyList()
    }

    /**
     * The last game in list order with no parentID. Its gameId is the key under which the chosen
     * region is saved.
     */
    private fun findLastRootGame(): GameBean? =
        gameList().reversed().find { it.parentID == null }

    private val regionListener = object : RegionSelectListener {
        override fun onCancel() {
            windowExit()
        }

        // If the boosted game belongs to this app and is the chosen game, the game is opened and
        // the window closes without boosting. If another app's game is boosting and the alert flag
        // is set, boostGame runs only from the confirm callback. In every other case the game is
        // boosted at once.
        override fun onRegionSelected(gameBean: GameBean) {
            val isBooster = BriroRex.isBooster()
            val briroRexGameId = BriroRex.boosterGameId()
            val boosterGameBean = gameBeanRepo.getGameById(briroRexGameId)
            // If both sides are null, this counts as the current app.
            val boosterIsCurrentApp = (boosterGameBean?.packageChannel?.firstOrNull()?.packageName == appInfo?.identifier)

            if (isBooster) {
                if (boosterIsCurrentApp) {
                    // The selected game is already being boosted: just open it
                    if (briroRexGameId == gameBean.gameId) {
                        openGameWithPackage(appInfo?.identifier, isChangePkg = BriroRex.isTapBoxBooster())
                        windowExit()
                        return
                    }
                } else if (boosterGameBean != null && shouldAlertChangeGameDialog) {
                    GameActionHandler.confirmGameAction(
                        gameBean,
                        confirmCallback = {
                            boostGame(gameBean)
                        },
                    )
                    return
                }
            }
            boostGame(gameBean)
        }

        override fun onExitPlay() {
            windowExit()
        }

    }

    private val loadingListener = object : LoadingWindowListener {
        override fun onLoadingComplete() {
            // Waits 200 ms so the finished loading state stays visible before the exit animation.
            windowExit(200L)
        }

        override fun onLoadingError(error: BoosterError) {
            windowExit()
        }
    }

    private fun setupListeners() {
        findViewById<BoostLoadingWindowView>(R.id.boost_window_loading_area).let { loadingArea ->
            loadingArea.loadingWindowListener = loadingListener
        }

        // This decides whether the window opens in state 0 or state 1.
        if (shouldSelectRegion()) {
            showRegionArea()
        } else {
            showLoadingArea()
        }

        val mask = findViewById<View>(R.id.boost_window_mask)
        mask.setOnClickListener {
            // Taps that ClickThrottle reports as too fast are dropped, so one gesture does not
            // start several exits.
            if (ClickThrottle.isFastClick()) return@setOnClickListener

            if (windowState == 0) {
                windowExit()
            }
        }
    }

    /**
     * The flags are read here, before setupListeners calls shouldSelectRegion, so the async path
     * sees them too.
     */
    private fun initFromIntent() {
        forceSelectRegion = intent.extras?.getBoolean("boostWindowForceSelectRegion") ?: false
        shouldAlertChangeGameDialog = intent.extras?.getBoolean("boostWindowShouldAlertChangeGameDialog") ?: false

        setupListeners()
        showPanel()
    }

    private fun hasMultipleGames(): Boolean {
        return gameList().size > 1
    }

    private fun registerLoadingEvents() {
        val loadingArea = findViewById<BoostLoadingWindowView>(R.id.boost_window_loading_area)
        loadingArea.registerEvents()
    }

    private fun showMask() {
        findViewById<View>(R.id.boost_window_mask).animate()
            .alpha(0.4f)
    }

    private fun hideMask() {
        findViewById<View>(R.id.boost_window_mask).animate()
            .alpha(0f)
    }

    private fun hideRegionArea() {
        findViewById<BoostRegionSelectView>(R.id.boost_window_region_area).animate()
            .alpha(0f)
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(animDuration)
    }

    /**
     * Returns the saved region only if that game id is still in the list. The list is searched
     * from the end, so a duplicate id resolves to its last entry.
     */
    private fun findSelectedGame(): GameBean? {
        return appInfo?.identifier?.let {
            findLastRootGame()?.let { lastRootGame ->
                val lastSelectedGameId = AppPreferences.getRegionValue(lastRootGame.gameId)

                gameList().reversed().find {
                    it.gameId == lastSelectedGameId
                }
            }
        }
    }

    /**
     * For example, three games with no valid saved region show the selection, while a single game
     * goes straight to loading unless selection is forced.
     */
    private fun shouldSelectRegion(): Boolean {
        return forceSelectRegion || (hasMultipleGames() && findSelectedGame() == null)
    }

    private fun showLoadingArea() {
        appInfo?.let { appInfo ->
            findLastRootGame()?.let { lastRootGame ->
                val selectedGame = if (gameList().size > 1) {
                    val lastSelectedGameId = AppPreferences.getRegionValue(lastRootGame.gameId)
                    gameList().find { lastSelectedGameId == it.gameId } ?: lastRootGame
                } else {
                    lastRootGame
                }

                findViewById<BoostLoadingWindowView>(R.id.boost_window_loading_area).bindGameInfo(appInfo, selectedGame)
                findViewById<BoostLoadingWindowView>(R.id.boost_window_loading_area).visible()

                GameBoostNotifier.showGameBoostStatus(appInfo, selectedGame) {
                    loadingListener.onLoadingError(BoosterError.BoosterException)
                }
                // Left unchanged if there is no root game, so the window stays in state 0 with no
                // loading view bound.
                windowState = 1
            }
        }
    }

    private fun showRegionArea() {
        appInfo?.let { appInfo ->
            findViewById<BoostRegionSelectView>(R.id.boost_window_region_area).bindAppInfo(appInfo)
            findViewById<BoostRegionSelectView>(R.id.boost_window_region_area).setListener(regionListener)
            findViewById<BoostRegionSelectView>(R.id.boost_window_region_area).visible()
            windowState = 0
        }
    }

    private fun hideAll() {
        hideMask()
        slideContainerDown()
    }

    /**
     * Saving the choice under the root game's id lets findSelectedGame skip region selection the
     * next time.
     */
    private fun boostGame(gameBean: GameBean) {
        appInfo?.let { appInfo ->
            findViewById<BoostLoadingWindowView>(R.id.boost_window_loading_area).bindGameInfo(appInfo, gameBean)
            animateChangeToLoadingLayout()

            GameBoostNotifier.showGameBoostStatus(appInfo, gameBean) {
                loadingListener.onLoadingError(BoosterError.BoosterException)
            }
            findLastRootGame()?.let { lastRootGame ->
                AppPreferences.setRegionValue(lastRootGame.gameId, gameBean.gameId)
            }
            // Set here right away, and set again by animateChangeToLoadingLayout after its
            // animation.
            windowState = 1
        }
    }

    /**
     * The region view is hidden only after animDuration, so its fade and scale can finish first.
     */
    private fun animateChangeToLoadingLayout() {
        GlobalScope.launch(Dispatchers.Main) {
            animateContainerToHeight()
            hideRegionArea()
            delay(animDuration)
            findViewById<BoostRegionSelectView>(R.id.boost_window_region_area).gone()
            registerLoadingEvents()
            windowState = 1
        }
    }

    /**
     * Each call starts its own coroutine: it waits waitTime, hides the mask and container, waits
     * for the 350 ms slide and then finishes.
     */
    private fun windowExit(waitTime: Long = 0L) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(waitTime)
            hideAll()
            delay(350)
            finish()
        }
    }
}
