/*
 * Routes taps on a game action button to download, open, boost, view or install-cancel work,
 * chosen by the button's GameActionStatus, and reports each handled tap as an analytics event.
 * onClick picks the branch. Download and boost work passes through confirmThen, which may hold it
 * behind a login check. Steps that stop or replace a running booster pass through
 * confirmGameAction. The companion's refreshAppState writes app records to the shared
 * AppRepository, and onClick calls it after most branches.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.router.LoginListener
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.download.app.newDownload
import com.zenlelix.rocket.download.app.toggleDownload
import com.zenlelix.rocket.link.openGameWithPackage
import com.zenlelix.rocket.link.showGetGameDialog
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.va.sdk.TapBoxManager
import org.kodein.di.generic.instance

class GameActionHandler {
    companion object {
        /**
         * The repository is resolved lazily from the application's Kodein container on first use,
         * so BaseApplication.instance must already be set by then.
         */
        private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()

        /**
         * With a null app or a null identifier nothing happens. A removal saves the record with
         * false and -1L and returns. Otherwise the package is taken off the hidden list, the
         * record is saved with the TapBox flag, and a toast is shown for the package.
         */
        fun refreshAppState(app: AppInfo?, isTapBox: Boolean = false, isRemove: Boolean = false) {
            app?.identifier?.let { pkg ->
                if (isRemove) {
                    appRepo.saveAppInfo(pkg, app, false, -1L)
                    return
                } else {
                    AppPreferences.removeHideGamePackage(pkg)
                    appRepo.saveAppInfo(pkg, app, isTapBox)
                    BriroRexState.showToast(pkg)
                }
            }
        }
        /**
         * Calls the callback at once, on the caller's thread, with info unchanged. Callers put
         * their booster-stopping or install step inside it.
         */
        fun confirmGameAction(nowGame: GameBean, info: AppInfo? = null, confirmCallback: (AppInfo?) -> Unit) {
            confirmCallback(info)
        }
    }

    /**
     * In a TapBox process whose service is not bound, the tap only starts binding and returns. No
     * action runs and no event is reported.
     */
    fun onClick(
        view: View,
        info: AppInfo?,
        game: GameBean?,
        status: GameActionStatus,
        gameExtra: GameExtra? = null,
        isTapBox: Boolean = false
    ) {
        //处于TapBox进程中，但是TapBox未绑定，启动TapBox
        if (isTapBox && !TapBoxManager.isServiceBound) {
            TapBoxManager.bindAndNotify(view.context, true, true)
            return
        }
        when (status) {
            is GameActionStatus.Pending,
            is GameActionStatus.Download,
            is GameActionStatus.Pause,
            is GameActionStatus.Existed,
            is GameActionStatus.Update, is GameActionStatus.Loading -> {
                // Pause, or Download of an app that is not a new download, re-saves the app record
                // with the TapBox flag set to true before the download is toggled.
                if (status is GameActionStatus.Pause || (status is GameActionStatus.Download && info?.let { !it.newDownload() } == true)) {
                    //重新保存应用信息
                    refreshAppState(info, true, false)
                }
                //提交下载
                confirmThen(info, game, false, gameExtra) { ai ->
                    ai?.let {
                        ai.toggleDownload(view.context)
                    }
                }
                // Existed reports an install click with method "copy" or "apk". Other statuses
                // report ClickDownload, with is_continue_download true for every status except
                // Download.
                if (status is GameActionStatus.Existed) {
                    reportInstallClick(view.context, info, game, gameExtra, isTapBox)
                } else {
                    reportClick(
                        view.context,
                        "ClickDownload",
                        info,
                        game,
                        gameExtra,
                        status !is GameActionStatus.Download
                    )
                }
            }
            is GameActionStatus.Run -> {
                if (status.extra.hasGameBean()) {
                    // tapbox内打开启加速器的，仅限打开加速器那个按钮
                    val openGame = !((!isTapBox || !BriroRex.isTapBoxBooster()) && (isTapBox || BriroRex.isTapBoxBooster()))
                    if (status.extra.containsBoosterGame() && openGame) {
                        // Here the login gate carries the package name rather than the AppInfo.
                        // The game opens with the package switched when the tap comes from TapBox.
                        confirmThen(info?.identifier, game, false, gameExtra) {
                            openGameWithPackage(it, isChangePkg = isTapBox)
                        }
                        reportClick(view.context, "ClickBoost", info, game, gameExtra)
                    } else {
                        confirmThen(info, game, false, gameExtra) { it ->
                            boostOrInstall(view.context, it, game)
                        }
                        reportClick(view.context, "ClickBoost", info, game, gameExtra)
                    }
                } else {
                    // Without a game bean, a running booster is stopped before the game opens. If
                    // getGameById returns null for the booster id, the game is not opened but
                    // ClickPlay is still reported.
                    if (BriroRex.isBooster()) {
                        MyGameActions.getGameById(BriroRex.boosterGameId())?.let {
                            confirmGameAction(it, info) { ai ->
                                BoosterManager.stopBooster()
                                openGameWithPackage(ai?.identifier, false, isTapBox)
                            }
                        }
                    } else {
                        openGameWithPackage(info?.identifier, false, isTapBox)
                    }
                    reportClick(view.context, "ClickPlay", info, game, gameExtra)
                }
                // Runs after every Run branch, including the ones still waiting on login.
                refreshAppState(info, isTapBox, false)
            }
            is GameActionStatus.View -> {
                // game 是个快照，不要直接通过引用修改game的内容
                showGetGame(info, game)
                reportClick(view.context, "ClickView", info, game, gameExtra)
                refreshAppState(info, isTapBox, false)
            }
            is GameActionStatus.Hide -> {

            }
            is GameActionStatus.InstallIng -> {
                TapBoxManager.cancelInstall(info?.identifier)
            }
        }
    }

    private fun showGetGame(info: AppInfo?, game: GameBean?) {
        // The dialog gets a copy of the game and a fresh AppInfo carrying only the appId, so it
        // cannot change the caller's objects.
        showGetGameDialog(game?.copy(), AppInfo().apply { appId = info?.appId })
    }

    private fun boostOrInstall(context: Context, info: AppInfo?, game: GameBean?) {
        if (BriroRex.isBooster()) {
            val boosterId = BriroRex.boosterGameId()
            // A running booster for another game, or a null game, goes through confirmGameAction
            // first. For example, booster id 5 with game id 7 installs inside the callback and
            // returns early. If the ids match, or the booster game cannot be found, install runs
            // directly.
            if (game == null || boosterId != game.gameId) {
                MyGameActions.getGameById(boosterId)?.let { gb ->
                    confirmGameAction(gb, null) {
                        installApp(context, info)
                    }
                    return
                }
            }
        }
        installApp(context, info)
    }

    private fun installApp(context: Context, info: AppInfo?) {
        info?.let {
            // Null info opens nothing.
            BoostActions.openBoostWindow(context, it, false, false)
        }
    }

    /**
     * When logged in, the callback runs at once. Otherwise it runs only on bind-required or
     * cancel, never on success or error. With no top activity it is dropped.
     */
    private fun <T> confirmThen(target: T, game: GameBean?, isDownload: Boolean, gameExtra: GameExtra?, callback: (T) -> Unit) {
        if (UserRouter.getUserDataInterface()?.isLoggedIn() == true) {
            callback(target)
        } else {
            val context = ActivityUtils.getTopActivity()
            if (context != null) {
                // The entry source is "byDownload" or "byBoostClick". The from-page ordinal
                // defaults to 1 and the game id defaults to 0 when absent. Every caller in this
                // class passes isDownload as false.
                UserRouter.checkLoginState(
                    context,
                    if (isDownload) "byDownload" else "byBoostClick",
                    false,
                    gameExtra?.fromPage?.ordinal ?: 1,
                    game?.gameId ?: 0,
                    game?.taptapID,
                    false,
                    object : LoginListener {
                        override fun onLoginSuccess() {
                        }

                        override fun onLoginError() {

                        }

                        override fun onLoginBindRequired() {
                            callback(target)
                        }

                        override fun onLoginCancel() {
                            callback(target)
                        }

                    }
                )
            }
        }
    }

    private fun reportClick(context: Context, type: String, info: AppInfo?, game: GameBean?, gameExtra: GameExtra?, isContinueDownload: Boolean? = null) {
        trackEvent(context, "ButtonClick", type, info, game, gameExtra, isContinueDownload)
    }

    private fun reportInstallClick(context: Context, info: AppInfo?, game: GameBean?, gameExtra: GameExtra?, isTapBox: Boolean) {
        trackEvent(context, "OtherClick", "InstallClick", info, game, gameExtra, null, if (isTapBox) "copy" else "apk")
    }

    private fun trackEvent(context: Context, action: String, type: String, info: AppInfo?, game: GameBean?, gameExtra: GameExtra?, isContinueDownload: Boolean? = null, installMethod:String? = null) {
        // The path comes from the activity found by walking the context. A context with no
        // activity gives a null path.
        val curPath = context.scanForActivity()?.getScreenUrl2()
        EventBuilder().apply {
            setPath(curPath)
            setAction(action)
            setType(type)
            // The identifier prefers the app id and falls back to the taptap id as text.
            setIdentify(info?.appId ?: game?.taptapID?.toString())
            putParam("boosterID", game?.gameId?.toString())
            // Order is one-based: position 0 reports 1, and a position of -1 or lower leaves the
            // value null.
            putParam("order", gameExtra?.takeIf { it.position > -1 }?.position?.let { it + 1 })
            putParam("is_continue_download", isContinueDownload)
            putParam("package_name", info?.identifier)
            putParam("install_method", installMethod)
            trackClick()
        }
    }
}
