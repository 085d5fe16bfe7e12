/*
 * Hooks the tap-box module into app startup and routing. When attached, it starts the tap-box
 * manager with a listener that does three things: it forwards install, uninstall and failure
 * events to GameInstallNotifier, it publishes connection state through TapBoxHelper.liveState, and
 * it shows an auto-start prompt on the first bind failure. That prompt is held in dialogRef so a
 * later connection can close it. Attaching also registers observers: logout cancels any download,
 * each remote config triggers an update check, and uninstalling the tap-box app or the boosted
 * game stops the booster. The class also registers TapBoxApi and handles the /tapbox host.
 */
package com.zenlelix.rocket.component.tapbox

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.text.Html
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.permission.PermissionHelper
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.TapBoxRouter
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.component.tapbox.repository.api.TapBoxApi
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.va.sdk.TapBoxListener
import com.zenlelix.rocket.va.sdk.TapBoxManager
import java.lang.ref.WeakReference

class TapBoxConfig: AppModule {

    /**
     * Weak so this module does not keep the dialog from being collected; showAutoStartDialog
     * writes it and onConnected reads it.
     */
    private var dialogRef: WeakReference<Dialog>? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Every callback runs its super implementation before adding this module's behaviour.
        TapBoxManager.init(
            context = context,
            resultBack = object : TapBoxListener {

                override fun onInstallStarted(packageName: String) {
                    super.onInstallStarted(packageName)
                    GameInstallNotifier.notifyInstallBegin(packageName, true)
                }

                override fun onInstalled(packageName: String) {
                    super.onInstalled(packageName)
                    GameInstallNotifier.notifyInstalled(packageName, true)
                }

                override fun onUninstalled(packageName: String) {
                    super.onUninstalled(packageName)
                    GameInstallNotifier.notifyUninstalled(packageName, true)
                }

                override fun onInstallFailed(packageName: String, errorCode: TapBoxListener.ErrorCode) {
                    super.onInstallFailed(packageName, errorCode)
                    // Only the Failed code shows a toast; every failure, whatever its code, is
                    // still forwarded to the notifier.
                    if (errorCode == TapBoxListener.ErrorCode.Failed) {
                        ToastHelper.showLongToast(context.getString(R.string.tap_box_install_failed_hint))
                    }
                    GameInstallNotifier.notifyInstallFailed(packageName, true)
                }

                override fun onConnected() {
                    super.onConnected()
                    // postValue can be called off the main thread; observers of liveState then see
                    // true.
                    TapBoxHelper.liveState.postValue(true)
                    LogUtils.dTag("TapBoxConfig", "onConnected: VA已连接")
                    // A cleared reference or an absent dialog makes this do nothing, and
                    // runCatching swallows any exception thrown by dismiss.
                    kotlin.runCatching { dialogRef?.get()?.dismiss() }
                }

                override fun onBindFailed(isFirst: Boolean, e: Throwable) {
                    super.onBindFailed(isFirst, e)
                    // On the first failure, ask the user to allow auto start
                    if (isFirst) {
                        showAutoStartDialog()
                    }
                    LogUtils.dTag("TapBoxConfig", "onConnectedFailed: VA连接失败")
                }

                override fun onDisconnected() {
                    super.onDisconnected()
                    TapBoxHelper.liveState.postValue(false)
                    LogUtils.dTag("TapBoxConfig", "onConnected: VA断开连接")
                }

                override fun onBound() {
                    super.onBound()
                    // A bound event also counts as connected, and the user is shown the retry
                    // hint.
                    TapBoxHelper.liveState.postValue(true)
                    ToastHelper.showLongToast(context.getString(R.string.tap_box_retry_hint))
                    LogUtils.dTag("TapBoxConfig", "onRetry: VA重新连接")
                }
            }
        )

        // With a null user data interface no listener is added; of these callbacks only logout
        // does work beyond the defaults.
        UserRouter.getUserDataInterface()?.addLoginListener(object : LoginListener {

            override fun onLoginUpdate(dto: LoginInfoDto?) {}

            override fun onLoginSuccess(dto: LoginInfoDto?) {
                super.onLoginSuccess(dto)
            }

            override fun onStart2() {
                super.onStart2()
            }

            override fun onLoginError(e: Throwable?) {
                super.onLoginError(e)
            }

            override fun onLogoutComplete() {
                super.onLogoutComplete()
                TapBoxHelper.getDownloadManager().cancelDownload()
            }

        })

        // observeForever takes no lifecycle owner, so both singleton observers stay registered
        // from this point on.
        BriroRexState.instance.boostEvent.observeForever(BoxStateObserver)

        GameInstallNotifier.addObserver(UninstallObserver)
    }

    private object BoxStateObserver: Observer<RemoteConfig?> {

        override fun onChanged(t: RemoteConfig?) {
            // A null config is ignored; each non-null config emission runs another update check.
            if (t != null) {
                TapBoxHelper.getDownloadManager().checkUpdate()
            }
        }
    }

    private object UninstallObserver: Observer<GameInstallNotifier.AppInstallData> {

        override fun onChanged(data: GameInstallNotifier.AppInstallData) {
            // Uninstall events are only acted on while the current boost is a tap-box boost.
            if (BriroRex.isTapBoxBooster()) {
                val isUninstall = data.installState == GameInstallNotifier.InstallState.UnInstalled
                // True for an event about the tap-box package itself reported outside the box
                // (tapBox false), despite the name.
                val isTapBoxInstalled = !data.tapBox && data.pkgName == "com.zenlelix.rocket.tapbox"
                // True for an event reported from inside the box for the game currently being
                // boosted.
                val isGameInstalled = data.tapBox && data.pkgName == BriroRex.boosterGamePackage()
                // Example: boosting game X, an UnInstalled event for X with tapBox true stops the
                // booster; an install event for X, or an uninstall of some other game, does
                // nothing.
                if (isUninstall && (isGameInstalled || isTapBoxInstalled)) {
                    BoosterManager.stopBooster()
                }
            }
        }
    }

    private fun showAutoStartDialog() {
        // With no top activity, no dialog is shown and dialogRef keeps its old value.
        val context: Activity = getTopActivity() ?: return
        val msg = context.getString(R.string.tap_box_permission_auto_start_up_msg)
        val txtConfirm = context.getString(R.string.tap_box_permission_auto_start_up_submit)
        val txtCancel = context.getString(R.string.loginPageButtonTextCancel)
        // The guide text is wrapped in underline markup so it renders like a link.
        val guideHint = Html.fromHtml("<u>${context.getString(R.string.tap_box_permission_auto_start_guide)}</u>")

        // The first lambda opens the permission guide URL from remote config, if present; the
        // trailing lambda opens the auto-start settings for the tap-box package.
        DialogHelper.showMenuMoreDialog(context, null, msg, txtConfirm, txtCancel, guideHint, {
            val guideUrl = BriroRexState.instance.boostEvent.value?.getInnerUrlConfig()?.tapBoxPermissionGuideUrl
            if (guideUrl != null) {
                UserRouter.openWebPage(context, guideUrl)
            }
        }) {
            PermissionHelper.openAutoStartSettings(context, "com.zenlelix.rocket.tapbox")
        }?.let {
            dialogRef = WeakReference(it)
            it.show()
        }
    }

    override fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
        super.registerServices(context, repositoryManager)
        repositoryManager.registerServices(TapBoxApi::class.java)
    }

    override fun handleUri(context: Context, host: String?, uri: Uri): Boolean {
        // Only the "/tapbox" host, matched with its leading slash, is handled here and reports
        // true; any other host falls through to the default handling.
        return when (host) {
            "/tapbox" -> {
                TapBoxRouter.openTapBox(context)
                true
            }
            else -> super.handleUri(context, host, uri)
        }
    }
}
