/*
 * Configures the download manager once and connects app-wide events to it. init builds a
 * configuration with two threads, notifications, the MD5 and patch bridges and a status listener,
 * then registers observers. Remote config updates set the manager's pending package list, and
 * install events remove finished tasks and open an install-complete screen. Turning the enabled
 * flag on while on mobile data pauses active downloads, and logout pauses them too. Background
 * work runs on GlobalScope and switches to the main dispatcher only for UI calls, while
 * mobileDataAllowed is state that only NetworkObserver reads and writes.
 */
package com.zenlelix.rocket.download

import android.content.Context
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.reflect.TypeToken
import com.taptap.compat.download.DownloadManager
import com.taptap.compat.download.config.DownloadConfigBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.download.bridge.AppDownloadStatusListener
import com.zenlelix.rocket.download.bridge.Md5Bridge
import com.zenlelix.rocket.download.bridge.PatchBridge
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.gp.R
import app.download2.DownloadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object BrivaTiaInitHelper {

    /**
     * Resolved through the application's Kodein container by the delegate, and first read inside
     * the coroutine of checkInstallCompleteDialog.
     */
    private val gameRepo: GameRepositoryV2 by BaseApplication.instance.kodein.instance()

    fun init(context: Context) {
        val builder = DownloadConfigBuilder()
        builder.setResumeEnabled(false)
        builder.setDbName("taptapdownload.db")
        builder.setThreadCount(2)
        builder.setNotificationEnabled(true)
        builder.setTag("d1")
        builder.addBridge(Md5Bridge())
        builder.addBridge(PatchBridge())
        builder.setNotificationProvider(DownloadNotificationProvider())
        builder.addStatusListener(AppDownloadStatusListener())
        // The manager is initialised before the observers are registered, because observeForever
        // can deliver the current value at once and the observers call DownloadManager.getInstance().
        DownloadManager.getInstance().init(context, builder)
        //监听远程配置
        BriroRexState.boostEvent.observeForever(PendingTasksObserver)
        //监听安装事件
        GameInstallNotifier.addObserver(InstallEventObserver)

        // Each call to init adds another set of observers and another login listener, so init is
        // meant to run once.
        UserRouter.getUserDataInterface().addLoginListener(LoginStateListener())
        BriroRexState.enabled.observeForever(NetworkObserver)
    }

    object PendingTasksObserver : Observer<RemoteConfig?> {
        override fun onChanged(t: RemoteConfig?) {
            // A null config or null downloadLines leaves the pending list unchanged, and malformed
            // JSON is swallowed by runCatching with the same effect.
            t?.downloadLines?.let {
                kotlin.runCatching {
                    GsonProvider.getGson().fromJson<LinkedHashMap<String, String>>(it, object :
                        TypeToken<LinkedHashMap<String, String>>() {}.type)?.let {
                        // Only the keys are kept, in JSON order because LinkedHashMap keeps
                        // insertion order, so {"a.b":"x","c.d":"y"} yields ["a.b","c.d"] and the
                        // values are ignored.
                        val packages = mutableListOf<String>()
                        it.entries.forEach { entry ->
                            entry.key?.let { pkg ->
                                packages.add(pkg)
                            }
                        }
                        DownloadManager.getInstance().config.setPendingPackages(packages);
                    }
                }
            }
        }
    }


    object InstallEventObserver : Observer<GameInstallNotifier.AppInstallData> {
        override fun onChanged(t: GameInstallNotifier.AppInstallData) {
            // Any state other than Installed is ignored.
            if(t.installState == GameInstallNotifier.InstallState.Installed){
                removeInstalledTasks(t.pkgName)
                checkInstallCompleteDialog(t.pkgName, t.tapBox)
            }
        }
    }

    object NetworkObserver: Observer<Boolean>{
        object ShowPauseAllToast : () -> Unit{
            override fun invoke() {
                ToastHelper.showLongToast(R.string.download_mobile_pause_all)
            }
        }
        override fun onChanged(t: Boolean) {
            // A pause happens only on the change into mobile use. For example, true on mobile
            // pauses and toasts, a second true on mobile does nothing, and false or a non-mobile
            // network resets the flag so the next mobile true pauses again.
            if(t && NetworkUtils.isMobileData()){
                if(!mobileDataAllowed){
                    pauseAll(ShowPauseAllToast)
                }
                mobileDataAllowed = true
            }else{
               mobileDataAllowed = false
            }
        }

    }

    private fun checkInstallCompleteDialog(pkg : String, onBox : Boolean){
        // An empty package name skips the lookup, so no screen opens.
        if(pkg.isEmpty()){
            return
        }
        GlobalScope.launch {
            // Runs off the main thread, and a null result means no install-complete screen is
            // shown.
            val gameDetail = gameRepo.getGameByPackage(pkg)
            gameDetail?.let {
                launch(Dispatchers.Main) {
                    AppActions.openInstallComplete(it.gameId, onBox)
                }
            }
        }
    }


    /**
     * If the package is not installed, getPackageInfo throws and runCatching swallows it, so no
     * tasks are removed.
     */
    private fun removeInstalledTasks(pkg : String){
        runCatching {
            val versionCode =
                BaseApplication.instance.packageManager.getPackageInfo(pkg, 0).versionCode
            DownloadManager.getInstance().getTasksByPackage(pkg)?.forEach {
                // Only tasks whose priority equals the installed versionCode are removed, so tasks
                // for other versions of the same package stay.
                if (it != null && (versionCode == it.priority)) {
                    DownloadManager.getInstance().removeTask(it, false)
                }
            }
        }
    }

    private var mobileDataAllowed = false

    private fun pauseAll (callback: (() -> Unit)? = null) {
        GlobalScope.launch {
            runCatching {
                // Both downloading and pending tasks are paused. A null or empty list returns
                // early, so the callback and its toast are skipped, as they are when an exception
                // is caught.
                val downloadingTasks = DownloadManager.getInstance().allTasks?.filter {
                    it.aggregateStatus == DownloadStatus.STATUS_DOWNLOADING ||
                    it.aggregateStatus == DownloadStatus.STATUS_PENNDING
                }?.ifEmpty { null } ?: return@launch
                downloadingTasks.forEach {
                    DownloadManager.getInstance().pauseTask(it)
                }
                // The callback is posted to the main dispatcher because it shows a toast.
                launch(Dispatchers.Main) {
                    callback?.invoke()
                }
            }
        }
    }

    class LoginStateListener : LoginListener {
        override fun onLoginUpdate(userInfo: LoginInfoDto?) {

        }

        override fun onLogoutComplete() {
            super.onLogoutComplete()
            // Logout pauses active and pending downloads without a toast, since no callback is
            // passed.
            pauseAll()
        }
    }

}
