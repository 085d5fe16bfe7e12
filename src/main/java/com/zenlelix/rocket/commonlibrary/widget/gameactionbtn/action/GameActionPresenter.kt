/*
 * Turns one app's download, install, OAuth and booster state into the GameActionStatus that the
 * button shows, and passes button clicks on to GameActionHandler. update(appInfo, buttonState)
 * swaps the tracked app, loads cached game data and re-registers listeners if attached.
 * onAttachedToWindow and onDetachedFromWindow add and remove the download callback, OAuth
 * listener, LiveData observers and booster listener. Every change ends in update(), which runs
 * updateInner on the main thread.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.taptap.compat.download.DownloadManager
import com.taptap.compat.download.callback.DownloadCallback
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterButtonData
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.oauth.OAuthStatusCallback
import com.zenlelix.rocket.commonlibrary.widget.button.ActionCallback
import com.zenlelix.rocket.commonlibrary.widget.button.ActionPresenter
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.DownloadSchedule
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.RunExtra
import com.zenlelix.rocket.download.app.getAppStatus
import com.zenlelix.rocket.download.app.getCurrentProgress
import com.zenlelix.rocket.download.app.AppStatus
import com.zenlelix.rocket.install2.PackageHelper
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.va.sdk.TapBoxManager
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as the download, OAuth and booster listener itself, so registration passes this presenter
 * and unregistration removes that same instance.
 */
class GameActionPresenter(
    private val context: Context,
    private val statusListener: ActionCallback<GameActionStatus>,
) : ActionPresenter<GameActionStatus>, DownloadCallback,
    OAuthStatusCallback, BoosterLogListener {

    private val handler = GameActionHandler()
    private var appInfo: AppInfo? = null
    private var attached: Boolean = false
    private var updateJob: Job? = null
    private var registerJob: Job? = null
    private var gameInfo: GameBean? = null
    private var gameList: List<GameBean> = emptyList()
    private var buttonState: GameExtra? = null
    private var oAuthStatus: GameOAuthStatus? = null

    /**
     * The emitted value is ignored, because checkOAuthAndRun reads boostEvent.value directly when
     * it recomputes.
     */
    private val accountObserver = Observer<RemoteConfig?> { _ -> update() }

    /**
     * Install events for other package names are dropped, so only the tracked app's changes
     * trigger a recompute.
     */
    private val downloadObserver = Observer<GameInstallNotifier.AppInstallData> { data ->
        if (appInfo?.identifier == data.pkgName) update()
    }


    /**
     * Updates are applied only while a tracked app has an identifier. They replace the gameInfo
     * and gameList that Run statuses and started() read.
     */
    private val boosterObserver = Observer<BoosterButtonData> {
        if (appInfo?.identifier != null) {
            gameInfo = it.parentGame
            gameList = it.gameList
            update()
        }
    }

    /**
     * The fallback used whenever OAuth blocks the action: the button is hidden on Google Play or
     * domestic brand devices, and shown as View otherwise.
     */
    private fun sendLoginStatus() {
        if (SystemUtils.isGooglePlay() || SystemUtils.isDomesticBrandDevice()) {
            statusListener.onEvent(GameActionStatus.Hide())
        } else {
            statusListener.onEvent(GameActionStatus.View())
        }
    }


    override fun onAttachedToWindow() {
        attached = true
        checkRegister()
    }

    override fun onDetachedFromWindow() {
        attached = false
        unregister()
    }

    /**
     * Pending jobs are cancelled first, so a queued register or update cannot run after detach.
     * Each removal mirrors an addition in register(), but only while appInfo is non-null.
     */
    private fun unregister() {
        updateJob?.cancel()
        registerJob?.cancel()
        appInfo?.apply {
            getDownloadLink()?.let { link ->
                DownloadManager.getInstance().removeCallback(link, this@GameActionPresenter)
            }
            identifier?.let {
                GameButtonOauthHelper.instance.removeChange(this@GameActionPresenter)
                GameStateCache.getLiveData(it).removeObserver(boosterObserver)
            }
            GameInstallNotifier.removeObserver(downloadObserver)
            BriroRexState.boostEvent.removeObserver(accountObserver)
            BriroRex.removeGameBoosterListener(this@GameActionPresenter)
        }
    }


    /**
     * Cancelling the previous job means only the latest off-thread request runs. runCatching
     * swallows exceptions, so a failing recompute leaves the last emitted status in place.
     */
    private fun update() {
        updateJob?.cancel()
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runCatching { updateInner() }
        } else {
            updateJob = GlobalScope.launch(Dispatchers.Main) {
                runCatching { updateInner() }
            }
        }
    }

    /**
     * Emits exactly one status per call, except where checkOAuthAndRun emits its own login status
     * instead of running the action.
     */
    private fun updateInner() {
        val app = appInfo
        if (app == null) {
            statusListener.onEvent(GameActionStatus.Hide())
            return
        }
        val selected = app.isSelected

        when (app.getAppStatus(context, selected)) {
            AppStatus.Downloading -> {
                // The progress triple is passed through in order: speed, then the two progress
                // numbers.
                val (speed, num, denom) = app.getCurrentProgress()
                statusListener.onEvent(
                    GameActionStatus.Loading(progress = DownloadSchedule(speed,
                        num,
                        denom))
                )
            }
            AppStatus.Pending -> statusListener.onEvent(GameActionStatus.Pending())
            AppStatus.Pause -> statusListener.onEvent(GameActionStatus.Pause())
            AppStatus.Update, AppStatus.PauseUpdate -> {
                // An app opened from the MyGame page, or a selected app, shows Run instead of
                // Update. Only other apps go through the OAuth gate.
                if (buttonState?.fromPage == FromPage.MyGame || selected) {
                    statusListener.onEvent(GameActionStatus.Run(RunExtra(gameInfo, gameList)))
                } else {
                    checkOAuthAndRun(oAuthStatus, app) {
                        statusListener.onEvent(GameActionStatus.Update())
                    }

                }
            }
            AppStatus.Existed, AppStatus.ExistedUpdate -> {
                // A selected app whose TapBoxManager job is still pending shows InstallIng. All
                // other apps show Existed.
                if (selected && !TapBoxManager.isJobFinished(
                        app.identifier
                    )
                ) {
                    statusListener.onEvent(GameActionStatus.InstallIng())
                } else {
                    statusListener.onEvent(GameActionStatus.Existed())
                }

            }
            AppStatus.Running -> statusListener.onEvent(GameActionStatus.Run(RunExtra(gameInfo,
                gameList)))
            else -> {
                checkOAuthAndRun(oAuthStatus, app) {
                    if (selected && PackageHelper.instance
                            .isUpdateAvailable(app.identifier)
                    ) {
                        if (selected && !TapBoxManager.isJobFinished(app.identifier)) {
                            statusListener.onEvent(GameActionStatus.InstallIng())
                        } else {
                            statusListener.onEvent(GameActionStatus.Existed())
                        }
                    } else {
                        statusListener.onEvent(GameActionStatus.Download())
                    }
                }
            }
        }
    }


    /**
     * Does nothing without an appInfo. oAuthStatus is looked up again, and the status recomputed,
     * only when the helper reports a change from the cached value.
     */
    private fun register() {
        appInfo?.apply {
            GameButtonOauthHelper.instance.applyDownload(this)
            getDownloadLink()?.let { link ->
                DownloadManager.getInstance().addCallback(link, this@GameActionPresenter)
            }
            identifier?.let {
                GameButtonOauthHelper.instance.addChange(it, this@GameActionPresenter)
                GameStateCache.getLiveData(it).observeForever(boosterObserver)
            }
            GameInstallNotifier.addObserver(downloadObserver)
            BriroRexState.boostEvent.observeForever(accountObserver)
            BriroRex.addGameBoosterListener(this@GameActionPresenter)
            if (GameButtonOauthHelper.instance.isStatusChanged(this, oAuthStatus)) {
                oAuthStatus =
                    GameButtonOauthHelper.instance.findStatus(identifier)
                update()
            }
        }
    }

    /**
     * Cancels any queued registration, then registers on the main thread, launching there if the
     * caller is on another thread.
     */
    private fun checkRegister() {
        registerJob?.cancel()
        if (Looper.getMainLooper() == Looper.myLooper()) {
            register()
        } else {
            registerJob = GlobalScope.launch(Dispatchers.Main) {
                register()
            }
        }
    }

    private fun checkOAuthAndRun(
        status: GameOAuthStatus?,
        app: AppInfo,
        action: () -> Unit,
    ) {
        // Downloading requires boostEvent.enableDownload to equal the string "true" on the TapTap
        // channel. Otherwise the login status is sent and the action is skipped.
        if (BriroRexState.boostEvent.value?.enableDownload != "true" || !SystemUtils.isTapTapChannel()) {
            sendLoginStatus()
            return
        }
        // The cached status is preferred, and the helper lookup is used only when the cache is
        // null.
        val pair = status ?: GameButtonOauthHelper.instance
            .findStatus(app.identifier)
        val type = pair?.buttonFlag
        // Only button flags 1 and 5 without a pending alert let the action run
        if (pair == null || type != 1 && type != 5) {
            sendLoginStatus()
        } else {
            // For example, buttonFlag 5 with no alert okButton runs the action. Flag 5 with an
            // okButton, or flag 2, sends the login status instead.
            if (pair.buttonAlert?.okButton != null) {
                sendLoginStatus()
            } else {
                action()
            }
        }
    }

    override fun onProgress(id: String, current: Long, total: Long, speed: Long) {
        // Download callbacks are keyed by the download link, so events for other downloads are
        // ignored.
        if (appInfo?.getDownloadLink() == id) update()
    }

    override fun onStatusChanged(id: String, status: DownloadStatus, errorMessage: DownloadErrorMessage?) {
        if (appInfo?.getDownloadLink() == id) update()
    }

    /**
     * Re-registers rather than calling update(), so register() sees that the status changed,
     * refreshes oAuthStatus and then recomputes.
     */
    override fun onStatusChanged(key: String, identifier: String, status: GameOAuthStatus) {
        if (identifier != null && appInfo?.identifier == identifier) {
            checkRegister()
        }
    }

    /**
     * Reacts only when the started game is in the current gameList. For example, gameId 42
     * triggers an update only if one of the cached GameBeans has gameId 42.
     */
    override fun started(gameId: Long) {
        super.started(gameId)
        if (appInfo == null) return
        val gList = gameList
        if (gList.any { it.gameId == gameId }) {
            update()
        }
    }

    override fun update(appInfo: AppInfo?, buttonState: GameExtra?) {
        // buttonState is stored before the equality check, so a repeated call for the same app
        // still records the new page origin. It returns without recomputing.
        this.buttonState = buttonState
        if (this.appInfo == appInfo) return
        // Listeners tied to the old app are removed before appInfo changes, because unregister()
        // reads appInfo to know what to remove.
        if (attached) {
            unregister()
        }
        this.appInfo = appInfo
        oAuthStatus = GameButtonOauthHelper.instance.findStatus(appInfo?.identifier)
        // Game data from the previous app is cleared, then filled from the current LiveData value,
        // so the first status can show Run data before any observer fires.
        gameInfo = null
        gameList = emptyList()
        appInfo?.identifier?.let {
            GameStateCache.getLiveData(it).value?.apply {
                gameInfo = parentGame
                this@GameActionPresenter.gameList = this.gameList
            }
        }
        update()
        if (attached) {
            checkRegister()
        }
    }

    /**
     * Forwards a click together with the current app, game, button state and the app's selected
     * flag, which defaults to false when there is no app.
     */
    override fun onStatusChanged(view: View, status: GameActionStatus) {
        handler.onClick(view, appInfo, gameInfo, status, buttonState,
            appInfo?.isSelected ?: false)
    }


}
