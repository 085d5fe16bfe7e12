/*
 * Builds the list of menu actions for one app entry and supplies it to the base bottom-sheet
 * dialog. newInstance stores the AppInfo and game id in the fragment arguments, the two properties
 * read them back, and getActions passes them with the current context into buildActions.
 * buildActions picks which actions to offer from install, download and update state. Three of the
 * four click handlers end by posting the package name to BriroRexState.packageName.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.menu

import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.base.BaseMoreActionDialogFragment
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.ui.list.status.UpdateChecker
import com.zenlelix.rocket.download.app.delete
import com.zenlelix.rocket.download.app.getAppStatus
import com.zenlelix.rocket.download.app.hasDownloaded
import com.zenlelix.rocket.download.app.hasDownloading
import com.zenlelix.rocket.install2.PackageHelper
import com.zenlelix.rocket.tap.app.AppRepository
import org.kodein.di.generic.instance

/**
 * TapBox首页中"更多弹窗"实现类
 */
class TapBoxMoreActionDialogFragment : BaseMoreActionDialogFragment() {

    companion object {
        /**
         * Resolved lazily from the application's Kodein container on first access and shared by
         * every instance through the companion object.
         */
        private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()

        /**
         * The keys "app_info" and "game_id" must match the ones the appInfo and gameId getters
         * read; a null gameId is stored and read back as null.
         */
        internal fun newInstance(appInfo: AppInfo, gameId: String?): BottomSheetDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("app_info", appInfo)
            bundle.putString("game_id", gameId);
            val dialogFragment = TapBoxMoreActionDialogFragment()
            dialogFragment.arguments = bundle
            return dialogFragment
        }

        /**
         * True only when a cached game state exists for the package and its gameIsMutiArea flag is
         * set; a null appInfo looks up a null package name.
         */
        private fun isVersionIgnored(appInfo: AppInfo?): Boolean {
            val pkgName = appInfo?.identifier
            val buttonData = GameStateCache.getGameState(pkgName)
            return buttonData != null && buttonData.gameIsMutiArea
        }

        /**
         * The order in which actions are added fixes the menu order: region switch, uninstall,
         * ignore update, delete package. Each check is independent, so any subset can appear,
         * including an empty list.
         */
        internal fun buildActions(context: Context?, appInfo: AppInfo?, gameId: String?): List<Action> {
            val actions = ArrayList<Action>()
            val actArea = Action(
                R.drawable.ic_gb_server, StringResHelper.getFormattedString(R.string.tap_booster_switch_region)
            ) {
                SystemUtils.checkAndTrigger {
                    // The top activity is looked up at click time rather than when the list is
                    // built, and nothing opens if there is none or appInfo is null.
                    ActivityUtils.getTopActivity()?.let { activity ->
                        appInfo?.let {
                            BoostActions.openBoostWindow(activity, it, true)
                        }
                    }
                }
            }
            // 非下载中且已安装时才提供切换区服
            if (!(appInfo != null && appInfo.hasDownloading())
                && isVersionIgnored(appInfo)
                && PackageHelper.instance.isPackageInstalled(
                    appInfo?.identifier
                    , true)) {
                // Also requires isVersionIgnored to be true; a null appInfo counts as not
                // downloading, but then the installed check decides.
                actions.add(actArea)
            }

            if (PackageHelper.instance.isPackageInstalled(appInfo?.identifier, true)) {
                val actDelete = Action(
                    R.drawable.ic_gb_hide, StringResHelper.getFormattedString(R.string.tap_box_list_delete_game)
                ) {
                    SystemUtils.checkAndTrigger {
                        context?.let {
                            PackageHelper.instance.uninstallPackage(
                                it, appInfo?.identifier, true
                            )
                        }
                        // Posted even when context is null and no uninstall was started.
                        BriroRexState.packageName.postValue(appInfo?.identifier)
                    }
                    // The tracking event sits outside the checkAndTrigger block, so it is built
                    // and sent on every click of this action.
                    EventBuilder().run {
                        setPath(context?.scanForActivity()?.getScreenUrl2())
                        setAction("Delete")
                        setIdentify(appInfo?.appId)
                        putParam("boosterID", gameId)
                        putParam("package_name", appInfo?.identifier)
                        trackPerform()
                    }
                }
                actions.add(actDelete)
            }

            // The status is computed only when a context exists; with a null context the
            // ignore-update action is never offered.
            if (context != null && UpdateChecker.needsUpdate(
                    appInfo, appInfo?.let { it.getAppStatus(context, true) })) {
                val actUpdate = Action(
                    R.drawable.ic_gb_ignore,
                    StringResHelper.getFormattedString(R.string.tap_booster_ignore_new_version)
                ) {
                    // Saves the package together with its current version code into the
                    // ignore-update preferences.
                    AppPreferences.instance.addIgnoreUpdatePkg(
                        appInfo?.identifier, appInfo?.getVersionCode()
                    )
                    BriroRexState.packageName.postValue(appInfo?.identifier)
                }
                actions.add(actUpdate)
            }

            // 删除安装包
            val actDeletePkg = Action(
                R.drawable.ic_gb_trash, StringResHelper.getFormattedString(R.string.game_download_delete_pop)
            ) {
                appInfo?.run {
                    // The repository is marked before the downloaded files are deleted; a null
                    // identifier skips only this step.
                    this.identifier?.let { appRepo.markPkgLocal(it) }
                }
                appInfo?.run {
                    this.delete()
                }
                ToastHelper.showShortToast(R.string.tap_booster_delete_pkg_success)
                BriroRexState.packageName.postValue(appInfo?.identifier)
            }

            // The delete-package action is always built but added only when the app has a finished
            // download.
            if (appInfo != null && appInfo.hasDownloaded()) {
                actions.add(actDeletePkg)
            }
            return actions
        }
    }

    private val appInfo: AppInfo?
            get() = arguments?.getParcelable("app_info")

    private val gameId: String?
        get() = arguments?.getString("game_id")

    /**
     * Called by the base dialog; the list is rebuilt from the current install and download state
     * on every call.
     */
    override fun getActions(): List<Action> {
        return buildActions(context, appInfo, gameId)
    }
}
