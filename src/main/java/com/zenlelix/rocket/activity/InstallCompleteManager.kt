/*
 * Shows a single "install complete" dialog over the top activity for a game that has just been
 * installed, and offers to boost or open it. Shared state across calls (the shown game id, the
 * current dialog and the running background animator) lets each new call tear down the previous
 * dialog and lets outside code dismiss it by game id. Once shown, a background coroutine fills in
 * the region label, a looping animation pulses the boost button background, and the buttons route
 * through a login check and an optional boost-switch confirmation before launching the game. Page
 * view and install result events are tracked when the dialog is shown.
 */
package com.zenlelix.rocket.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.brirorex.analytics.tracking.Analytics
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.R
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util2.ClickThrottle.isFastClick
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.inflate
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.router.LoginListener
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.brirorex.BriroRex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object InstallCompleteManager {

    /**
     * Id passed to the latest showInstallComplete call; it is not cleared when the dialog is
     * dismissed.
     */
    private var installedGameId: Long? = null

    private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()

    private var currentDialog: Dialog? = null

    /**
     * Holds only the latest animation cycle, because each loop iteration in animateBackground
     * replaces it.
     */
    private var animator: ViewPropertyAnimator? = null

    /**
     * Dismisses only when the id matches the game that was last shown; otherwise, or when no
     * dialog is current, it does nothing.
     */
    fun dismissIfInstalled(downloadType: Long, isTapSkip: Boolean) {
        if (downloadType == installedGameId) {
            currentDialog?.dismiss()
        }
    }

    fun showInstallComplete(gameId: Long, isTapSkip: Boolean) {
        // The old dialog is dismissed first and its animator is cancelled here. Its listener
        // cancels its region job. installedGameId is updated even when no activity is
        // available below.
        animator?.cancel()
        animator = null
        currentDialog?.dismiss()
        installedGameId = gameId
        // With no top activity, nothing is shown and the analytics calls below are skipped.
        val activity: Activity = ActivityUtils.getTopActivity() ?: return
        val view = activity.inflate(com.zenlelix.rocket.gp.R.layout.activity_install_complete)
        val gameData = MyGameActions.getGameById(gameId)
        val installRegionJob: Job? = if (gameData != null) {
            gameData.smallIconUrlWebp?.let {
                view.findViewById<ImageView>(R.id.act_install_complete_game_cover)?.loadCorner(
                    it,
                    18
                )
            }
            view.findViewById<TextView>(R.id.act_install_complete_game_name)?.text = gameData.name
            // The region may need an app lookup, so it is resolved off the main thread. For
            // example, a game with no region whose first package channel has app labels shows the
            // first label.
            CoroutineScope(Dispatchers.Default).launch {
                val region = gameData.region
                    ?: getFirstAppLabel(gameData.packageChannel.firstOrNull()?.packageName)
                // The check skips the UI update when the job was cancelled during the lookup. The
                // inner launch is a child of this job, so cancelling installRegionJob also drops
                // an update that has not run yet.
                if (isActive) {
                    launch(Dispatchers.Main) {
                        // An empty or missing region hides the label instead of leaving an empty
                        // row.
                        if (region.isNullOrEmpty()) {
                            view.findViewById<TextView>(R.id.act_install_complete_game_label)?.gone()
                        } else {
                            view.findViewById<TextView>(R.id.act_install_complete_game_label)
                                ?.visible()
                        }
                        view.findViewById<TextView>(R.id.act_install_complete_game_label)
                            ?.text = region

                    }
                }
            }
        } else {
            //传入的gameId未在库中找到游戏记录
            null
        }
        val dialog = DialogHelper.showCustomDialog(activity, view)
        animateBackground(view)
        setupButtons(activity, gameData, view, dialog, isTapSkip)
        // Back and outside taps cannot close the dialog, so it closes only through the buttons,
        // openGame or dismissIfInstalled.
        dialog?.setCancelable(false)
        dialog?.setOnDismissListener {
            // A replaced dialog's listener can run after a newer dialog already owns currentDialog
            // and animator. The identity check keeps it from cancelling the newer animation or
            // clearing the newer dialog.
            if (currentDialog === dialog) {
                animator?.cancel()
                animator = null
                currentDialog = null
            }
            installRegionJob?.cancel()
        }
        currentDialog = dialog
        trackPageView(activity)
        trackInstallResult(gameData?.taptapID)
    }

    private fun setupButtons(
        context: Context,
        gameData: GameBean?,
        view: View,
        dialog: Dialog?,
        isTapSkip: Boolean
    ) {
        // Login success and bind-required both continue to boost or open the game, while login
        // error and cancel leave the dialog open with no action.
        view.findViewById<LinearLayout>(R.id.act_install_complete_boost_start_btn)?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            // gameId is 0 when the game wasn't found.
            UserRouter.checkLoginState(
                context,
                "byBoostClick",
                fromPage = 4,
                gameId = gameData?.gameId ?: 0L,
                tapTapId = gameData?.taptapID,
                autoLogin = true,
                listener = object : LoginListener {
                    override fun onLoginSuccess() {
                        this@InstallCompleteManager.startBoostOrOpen(
                            context,
                            gameData,
                            dialog,
                            isTapSkip
                        )
                    }

                    override fun onLoginError() {
                    }

                    override fun onLoginBindRequired() {
                        this@InstallCompleteManager.startBoostOrOpen(
                            context,
                            gameData,
                            dialog,
                            isTapSkip
                        )
                    }

                    override fun onLoginCancel() {
                    }
                }
            )
            // Tracked right after the login check is started, whatever the login outcome.
            trackBoostClick(gameData)
        }
        view.findViewById<TextView>(R.id.act_install_complete_later)?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            dialog?.dismiss()
        }
    }

    // 动画结束后复位并重新开始，循环播放
    private fun animateBackground(view: View) {
        // Each cycle waits 1200 ms and then fades and scales the view for 600 ms, so it repeats
        // about every 1.8 s.
        val animator = view.findViewById<View>(R.id.act_install_complete_boost_start_bg_view)
            ?.animate()
            ?.alpha(0f)
            ?.scaleX(1.0925926f)
            ?.scaleY(1.4f)
            ?.setDuration(600)
            ?.setStartDelay(1200)
            ?.withEndAction {
                view.findViewById<View>(R.id.act_install_complete_boost_start_bg_view)?.scaleX = 1f
                view.findViewById<View>(R.id.act_install_complete_boost_start_bg_view)?.scaleY = 1f
                view.findViewById<View>(R.id.act_install_complete_boost_start_bg_view)?.alpha = 1f
                animateBackground(view)
            }
        // Stored before start so that showInstallComplete and the dismiss listener can cancel the
        // cycle that is currently running.
        this.animator = animator
        animator?.start()
    }

    private fun openGame(context: Context, gameData: GameBean?, dialog: Dialog?, isTapSkip: Boolean) {
        // Without a package name in the first channel, nothing opens and the dialog stays shown.
        gameData?.packageChannel?.firstOrNull()?.packageName?.let {
            BoostActions.openBoostWindowByPkg(context, it, tapBox = isTapSkip)
            dialog?.dismiss()
        }
    }

    private fun getFirstAppLabel(packageName: String?): String? {
        return appRepo.getAppInfo(packageName)?.titleLabels?.firstOrNull()
    }

    /**
     * When a different game is being boosted, the user confirms before this game opens. For
     * example, if game 7 is boosted and this dialog is for game 9, game 9 opens only from the
     * confirmation callback.
     */
    private fun startBoostOrOpen(
        context: Context,
        gameData: GameBean?,
        dialog: Dialog?,
        isTapSkip: Boolean
    ) {
        if (BriroRex.isBooster()) {
            val boostGameId = BriroRex.boosterGameId()
            // A missing gameData always counts as a different game, so the switch is confirmed
            // whenever the boosted game can be found.
            if (gameData == null || boostGameId != gameData.gameId) {
                // If the boosted game id is not found, the code falls through and opens the game
                // directly.
                MyGameActions.getGameById(boostGameId)?.let {
                    showGameActionButton(it) {
                        openGame(context, gameData, dialog, isTapSkip)
                    }
                    return
                }
            }
        }
        openGame(context, gameData, dialog, isTapSkip)
    }

    private fun showGameActionButton(gameBean: GameBean, invoke: () -> Unit) {
        GameActionHandler.confirmGameAction(gameBean) {
            invoke()
        }
    }

    /**
     * The result is always reported as "Success", and the identity is the taptap id, which may be
     * null.
     */
    private fun trackInstallResult(gameID: Long?) {
        EventBuilder().apply {
            setPath(PagePaths.installCompletePath)
            setAction("InstallResult")
            setType("Game")
            setIdentify(gameID?.toString())
            putParam("result_type", "Success")
        }.trackResult()
    }

    private fun trackPageView(activity: Context) {
        Analytics.trackPageView(
            pageName = PagePaths.installCompletePath,
            referrer = activity.scanForActivity()?.getPreScreenUrl()
        )
    }

    private fun trackBoostClick(gameBean: GameBean?) {
        EventBuilder().apply {
            setPath(PagePaths.installCompletePath)
            setAction("ButtonClick")
            setType("ClickBoost")
            setIdentify(gameBean?.taptapID?.toString())
            putParam(key = "boosterID", value = gameBean?.gameId?.toString())
            putParam(
                key = "package_name",
                value = gameBean?.packageChannel?.firstOrNull()?.packageName
            )
        }.trackClick()
    }
}
