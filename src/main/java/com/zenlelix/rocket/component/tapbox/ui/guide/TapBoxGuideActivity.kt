/*
 * Shows a web guide page with a bottom panel that lets the user download and install a package
 * through TapBoxHelper's download manager. The panel is redrawn by refreshState from the login
 * state and the manager's current download state. It is called from the lifecycle, from live-data
 * changes, from download and login callbacks and after a page-load retry. onCreate registers the
 * download, install and login listeners and onDestroy removes them. The downloadStarted and
 * animating flags coordinate a one-time crossfade from the button to the progress bar after the
 * user starts a download.
 */
package com.zenlelix.rocket.component.tapbox.ui.guide

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.FileSizeFormatter
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.ShadowLayout
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.TapBoxHelper
import com.zenlelix.rocket.component.tapbox.download.TapBoxDownloadListener
import com.zenlelix.rocket.component.tapbox.download.TapBoxDownloadManager
import com.zenlelix.rocket.install2.PackageHelper

import java.io.File

class TapBoxGuideActivity : WebPageActivity(), TapBoxDownloadListener, LoginListener {

    /**
     * Acts only when the install notice says Installed and the download state also reports
     * Installed. It then opens the app, closes this page and records a success event.
     */
    private val installObserver = Observer<GameInstallNotifier.AppInstallData> {
        if (it.installState == GameInstallNotifier.InstallState.Installed) {
            val dState = TapBoxHelper.getDownloadManager().getDownloadState()
            if (dState is TapBoxDownloadManager.DownloadState.Installed) {
                TapBoxHelper.openEntry(this)
                finish()
                EventBuilder().apply {
                    setPath(getScreenUrl())
                    setAction("InstallResult")
                    setType("Sandbox")
                    // The identifier is the version from the latest live-data value, or null when
                    // nothing has been posted yet.
                    setIdentify(TapBoxHelper.getDownloadManager().tapBoxLiveData.value?.ver?.toString())
                    putParam("result_type", "Success")
                }.trackResult()
            }
        }
    }

    /**
     * Set to true only in handleBoxState when a download is started from the button. The next
     * Downloading refresh plays the crossfade, and the flag is cleared when that animation ends or
     * is cancelled.
     */
    private var downloadStarted = false
    /**
     * Stops the crossfade from being restarted by each progress callback while the 300 ms
     * animation is still running.
     */
    private var animating = false

    /**
     * Every call sets the panel's visibility, alpha, click listener and texts from scratch, so it
     * can be called any number of times in any order.
     */
    private fun refreshState() {
        // 如果没有登录
        if (UserRouter.getUserDataInterface().isLoggedIn() == false) {
            applyLoading(isLoading = true)
            findViewById<LinearLayout>(R.id.tapbox_btn_container).visible()
            findViewById<LinearLayout>(R.id.tapbox_progress_container).gone()
            findViewById<TextView>(R.id.tapbox_btn).setOnClickListener {
                if (ClickThrottle.isFastClick()) return@setOnClickListener
                // The state is read when the button is clicked, not captured at refresh time as in
                // the logged-in branch, and the call is wrapped in SystemUtils.checkAndTrigger.
                SystemUtils.checkAndTrigger { handleBoxState(TapBoxHelper.getDownloadManager().getDownloadState()) }
            }
            // The size text is left empty when the live data has no value yet. FileSize is
            // multiplied by 1024 before formatting, so a value of 2048 is passed as 2,097,152.
            findViewById<TextView>(R.id.tapbox_install_tip).text =
                TapBoxHelper.getDownloadManager().tapBoxLiveData.value?.let {
                    getString(
                        R.string.tap_box_install_size_tip,
                        FileSizeFormatter.formatFileSize(it.FileSize * 1024)
                    )
                } ?: ""
            // Returning here keeps the download state from being shown while the user is logged
            // out.
            return
        }

        when (val dState = TapBoxHelper.getDownloadManager().getDownloadState()) {
            is TapBoxDownloadManager.DownloadState.Installed -> {
                // With the package installed, the bottom panel is hidden and the web view's bottom
                // margin is cleared.
                applyLoading(isLoading = false)
            }
            is TapBoxDownloadManager.DownloadState.Downloading -> {
                applyLoading(isLoading = true)
                // Only the first Downloading refresh after a button click animates. Later progress
                // refreshes take the else branch, which just keeps the progress bar shown.
                if (downloadStarted) {
                    if (animating) return
                    animating = true
                    findViewById<LinearLayout>(R.id.tapbox_btn_container).visible()
                    // The start values are set explicitly so the fade always runs from a fully
                    // visible button to a hidden progress bar.
                    findViewById<LinearLayout>(R.id.tapbox_btn_container).alpha = 1.0F
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).visible()
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).alpha = 0.0F

                    findViewById<LinearLayout>(R.id.tapbox_btn_container).animate()
                        .setDuration(300).alpha(0.0F).start()
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).animate()
                        .setDuration(300).alpha(1.0F).setListener(object :
                            Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                // Both flags are cleared so later refreshes take the non-animated
                                // path, and the button container's height is reset to
                                // WRAP_CONTENT.
                                downloadStarted = false
                                animating = false

                                // 还原按钮容器高度为 WRAP_CONTENT
                                val layoutParams = findViewById<LinearLayout>(R.id.tapbox_btn_container).layoutParams
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                findViewById<LinearLayout>(R.id.tapbox_btn_container).layoutParams = layoutParams

                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                // Does the same cleanup as onAnimationEnd, so a cancelled fade
                                // cannot leave animating true and make every later Downloading
                                // refresh return early.
                                downloadStarted = false
                                animating = false
                                val layoutParams = findViewById<LinearLayout>(R.id.tapbox_btn_container).layoutParams
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                findViewById<LinearLayout>(R.id.tapbox_btn_container).layoutParams = layoutParams
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }

                        }).start()
                } else {
                    // Without a pending crossfade, the button is hidden and the progress bar is
                    // shown at full alpha. Any running view animation is cancelled so it cannot
                    // override these values.
                    findViewById<LinearLayout>(R.id.tapbox_btn_container).gone()
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).visible()
                    findViewById<LinearLayout>(R.id.tapbox_btn_container).alpha = 1.0F
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).alpha = 1.0F

                    findViewById<LinearLayout>(R.id.tapbox_btn_container).animate().cancel()
                    findViewById<LinearLayout>(R.id.tapbox_progress_container).animate().cancel()
                }
                // Max and progress both come from the state, so the bar fills as currentOffset
                // over totalLength; for example, 50 of 200 fills a quarter.
                findViewById<ProgressBar>(R.id.tapbox_progress).max = dState.totalLength.toInt()
                findViewById<ProgressBar>(R.id.tapbox_progress).progress = dState.currentOffset.toInt()
                val text = getString(
                    R.string.tap_box_install_progress_tip,
                    dState.speed ?: ""
                )
                findViewById<TextView>(R.id.tapbox_progress_tip).text = text
            }
            else -> {
                // Any other state, such as Downloaded or not yet started, shows the button at full
                // alpha and hides the progress bar, after cancelling any crossfade still running.
                applyLoading(isLoading = true)
                findViewById<LinearLayout>(R.id.tapbox_btn_container).alpha = 1.0F
                findViewById<LinearLayout>(R.id.tapbox_progress_container).alpha = 1.0F

                findViewById<LinearLayout>(R.id.tapbox_btn_container).animate().cancel()
                findViewById<LinearLayout>(R.id.tapbox_progress_container).animate().cancel()
                findViewById<LinearLayout>(R.id.tapbox_btn_container).visible()
                findViewById<TextView>(R.id.tapbox_btn).setOnClickListener {
                    if (ClickThrottle.isFastClick()) return@setOnClickListener
                    // The listener captures the dState of this refresh; each refresh replaces it
                    // with a new one.
                    handleBoxState(dState)
                }
                findViewById<LinearLayout>(R.id.tapbox_progress_container).gone()
                findViewById<TextView>(R.id.tapbox_install_tip).text =
                    dState.tapBox?.let {
                        getString(
                            R.string.tap_box_install_size_tip,
                            FileSizeFormatter.formatFileSize(it.FileSize * 1024)
                        )
                    } ?: ""
            }
        }
    }


    override fun getScreenUrl(): String = PagePaths.boxGuidePath

    override fun getTitleText(): String = getString(R.string.tap_box_guide_title)

    override fun getProgressBar(): ProgressBar? = null

    override fun findWebView(): WebView {
        return findViewById(R.id.tapbox_guide_webview)
    }

    override fun getLayoutId(): Int {
        return R.layout.tapbox_activity_guide
    }

    /**
     * Draws the panel once, asks the manager to check for an update, then redraws on every
     * live-data change for as long as this activity's lifecycle allows.
     */
    override fun initViews() {
        super.initViews()
        refreshState()
        TapBoxHelper.getDownloadManager().checkUpdate(false)
        TapBoxHelper.getDownloadManager().tapBoxLiveData.observe(this, Observer {
            refreshState()
        })
    }

    /**
     * Redraws when the page becomes visible again, for example after returning from the installer
     * or the login screen.
     */
    override fun onStart() {
        super.onStart()
        refreshState()
    }

    override fun onPageError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // invisible keeps the web view's space in the layout while the error container is shown.
        // applyLoading(false) hides the bottom panel for as long as the error is displayed.
        view?.invisible()
        findViewById<View>(R.id.tapbox_error_container)?.visible()
        applyLoading(isLoading = false)
        findViewById<View>(R.id.myGame_btn_error_retry)?.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            findViewById<View>(R.id.tapbox_error_container)?.gone()
            view?.visible()
            view?.reload()

            // The panel was hidden when the error was shown, so refreshState is needed to bring it
            // back after the reload.
            refreshState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each registration here is paired with a removal in onDestroy.
        TapBoxHelper.getDownloadManager().addListener(this)
        GameInstallNotifier.addObserver(installObserver)
        UserRouter.getUserDataInterface().addLoginListener(this)
    }

    override fun onCompleted(file: File?) {
        // Installation starts only when a file is given, but the success event below is recorded
        // either way.
        file?.let {
            PackageHelper.instance.installApk(this, "", it.path, false)
        }
        refreshState()
        EventBuilder().apply {
            setPath(getScreenUrl())
            setAction("DownloadResult")
            setType("Game")
            setIdentify("Sandbox")
            putParam("result_type", "Success")
        }.trackResult()
    }

    override fun onError() {
        // Redraws before recording the failure so the panel leaves the progress view.
        refreshState()
        EventBuilder().apply {
            setPath(getScreenUrl())
            setAction("DownloadResult")
            setType("Game")
            setIdentify("Sandbox")
            putParam("result_type", "Failure")
        }.trackResult()
    }

    override fun onProgress(current: Long, total: Long, speed: String?) {
        // The arguments are ignored, because refreshState reads the current values from the
        // manager's state.
        refreshState()
    }

    override fun onCancel() {
        refreshState()
        EventBuilder().apply {
            setPath(getScreenUrl())
            setAction("DownloadResult")
            setType("Game")
            setIdentify("Sandbox")
            putParam("result_type", "Cancel")
        }.trackResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listeners added in onCreate so callbacks stop reaching a destroyed activity.
        TapBoxHelper.getDownloadManager().removeListener(this)
        GameInstallNotifier.removeObserver(installObserver)
        UserRouter.getUserDataInterface().removeLoginListener(this)
    }

    /**
     * A finished download is installed from its file. With no package info, the manager is asked
     * to check for an update. Otherwise a download is started.
     */
    private fun handleBoxState(dState: TapBoxDownloadManager.DownloadState) {
        if (dState is TapBoxDownloadManager.DownloadState.Downloaded) {
            PackageHelper.instance.installApk(this, "", dState.file.path, false)
        } else {
            if (dState.tapBox == null) {
                TapBoxHelper.getDownloadManager().checkUpdate()
            } else {
                // The flag is set before startDownload so that any refresh the download triggers
                // already sees it and plays the crossfade.
                downloadStarted = true
                EventBuilder().apply {
                    setPath(getScreenUrl())
                    setAction("ButtonClick")
                    setType("ClickDownload")
                    setIdentify("Sandbox")
                    putParam("is_continue_download", TapBoxHelper.getDownloadManager().isDownloadable())
                }.trackClick()

                TapBoxHelper.getDownloadManager().startDownload()
            }
        }
    }

    override fun onLogoutComplete() {
        // The call is qualified so that WebPageActivity's version runs before the panel is
        // redrawn.
        super<WebPageActivity>.onLogoutComplete()
        refreshState()
    }

    override fun onLoginUpdate(dto: LoginInfoDto?) {
        super<WebPageActivity>.onLoginUpdate(dto)
        refreshState()
    }

    /**
     * With true, the bottom panel is shown and the web view gets a 140 dp bottom margin so the
     * page does not end under the panel. With false, the panel is hidden and the margin is
     * cleared. The margin changes only when the web view's params are FrameLayout.LayoutParams.
     */
    private fun applyLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ShadowLayout>(R.id.tapbox_bottom_container).visible()
            findWebView()?.run {
                val params = layoutParams
                if (params is FrameLayout.LayoutParams) {
                    params.setMargins(0, 0, 0, SystemUtils.dpToPx(140).toInt())
                    // Assigning the params back makes the view take the new margin in its next
                    // layout.
                    layoutParams = params
                }
            }
        } else {
            findViewById<ShadowLayout>(R.id.tapbox_bottom_container).gone()
            findWebView()?.run {
                val params = layoutParams
                if (params is FrameLayout.LayoutParams) {
                    params.setMargins(0, 0, 0, 0)
                    layoutParams = params
                }
            }
        }
    }

    companion object {
        /**
         * Packs the url, an empty title and the two exit animations into a bundle under "data",
         * then starts the page with FLAG_ACTIVITY_NEW_TASK. Nothing is started when
         * scanForActivity finds no activity for the context.
         */
        fun start(context: Context, url: String, exitAnimationResIn: Int = R.anim.delay_out,
                   exitAnimationResOut: Int = R.anim.right_out) {
            val intent = Intent(context, TapBoxGuideActivity::class.java)
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", "")
            bundle.putInt("exitAnimationResIn", exitAnimationResIn)
            bundle.putInt("exitAnimationResOut", exitAnimationResOut)
            intent.putExtra(
                "data",
                bundle
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val activity = context.scanForActivity()
            if (activity != null) {
                activity.startActivityWithPath(intent)
            }
        }
    }
}
