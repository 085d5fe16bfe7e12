/*
 * Builds the action list for a bottom sheet about one app, whose AppInfo is read back from the
 * fragment arguments on every use. getActions picks the entries from download progress, install
 * state, update availability and cached game state. Each entry's click runs a boost, hide,
 * ignore-update or delete operation. Hiding may first show a dialog whose checkbox decides whether
 * that dialog appears on later hides.
 */
package com.zenlelix.rocket.moudle.mygame

import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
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
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.download.app.delete
import com.zenlelix.rocket.download.app.getAppStatus
import com.zenlelix.rocket.download.app.hasDownloaded
import com.zenlelix.rocket.download.app.hasDownloading
import com.zenlelix.rocket.moudle.mygame.helper.AppHelper
import com.zenlelix.rocket.mygame.R

class MoreActionDialogFragment : BaseMoreActionDialogFragment() {

    override fun getActions(): List<Action> {
        val actions = mutableListOf<Action>()
        val btn1 = Action(
            R.drawable.ic_gb_server,
            StringResHelper.getFormattedString(R.string.tap_booster_switch_region)
        ) {
            // Opens the boost window for this app on the top activity through
            // SystemUtils.checkAndTrigger; nothing happens when there is no top activity or no
            // AppInfo.
            SystemUtils.checkAndTrigger {
                ActivityUtils.getTopActivity()?.let { activity ->
                    getAppInfo()?.let { BoostActions.openBoostWindow(activity, it, true) }
                }
            }
        }
        val btn2 = Action(
            R.drawable.ic_gb_hide,
            StringResHelper.getFormattedString(R.string.mygame_hide_game)
        ) { hideGame(context) }
        val btn4 = Action(
            R.drawable.ic_gb_ignore,
            StringResHelper.getFormattedString(R.string.tap_booster_ignore_new_version)
        ) {
            // Stores the identifier with its current version code as an ignored update before
            // posting the identifier.
            AppPreferences.addIgnoreUpdatePkg(getAppInfo()?.identifier, getAppInfo()?.getVersionCode())
            BriroRexState.packageName.postValue(getAppInfo()?.identifier)
        }
        val btn5 = Action(
            R.drawable.ic_gb_trash,
            StringResHelper.getFormattedString(R.string.game_download_delete_pop)
        ) {
            AppHelper.markLocal(getAppInfo()?.identifier)
            getAppInfo()?.delete()
            ToastHelper.showShortToast(R.string.tap_booster_delete_pkg_success)
        }

        // The region entry needs no download in progress, a cached game state with gameIsMutiArea
        // true, and the package installed; a null AppInfo passes the first test because null !=
        // true, and the install check then gets an empty name.
        val isBoosterActive = (getAppInfo()?.hasDownloading() != true) &&
            isBoosterSupported()
        if (isBoosterActive && SystemUtils.isPackageInstalled(
                BaseApplication.instance, getAppInfo()?.identifier.orEmpty()
            )
        ) {
            actions += btn1
        }
        // Hide is always offered; ignore-update also needs an attached context and
        // AppHelper.canUpdate, and delete needs a finished download.
        actions += btn2
        context?.let { context ->
            val appStatus = getAppInfo()?.getAppStatus(context)
            if (AppHelper.canUpdate(getAppInfo(), appStatus)) actions += btn4
        }
        if (getAppInfo()?.hasDownloaded() == true) actions += btn5
        return actions
    }

    private fun isBoosterSupported(): Boolean {
        // A missing game state counts as unsupported.
        return GameStateCache.getGameState(getAppInfo()?.identifier)?.gameIsMutiArea == true
    }

    private fun hideGame(context: Context?) {
        // Shows the one-time tip toast, updates the shared app info, tracks a Hide/Game event with
        // the previous screen path, then calls delete on the AppInfo.
        val operation = {
            if (AppPreferences.isShowHideGameTips) {
                ToastHelper.showLongToast(R.string.mygame_hide_game_toast_content)
                AppPreferences.isShowHideGameTips = false
            }
            BriroRexState.updateAppInfo(getAppInfo())
            val event = EventBuilder()
            event.setPath(context?.scanForActivity()?.getPreScreenUrl())
            event.setAction("Hide")
            event.setType("Game")
            event.setIdentify(getAppInfo()?.appId)
            event.trackPerform()
            getAppInfo()?.delete()
        }
        // When isHidePlayedGameDialog is false the hide runs at once; when it is true a check
        // dialog is shown first.
        if (!AppPreferences.isHidePlayedGameDialog) {
            operation.invoke()
        } else {
            val message = StringResHelper.getFormattedString(R.string.mygame_hide_game_dialog_content)
            val cancelText = StringResHelper.getFormattedString(
                com.zenlelix.rocket.commonlibrary.R.string.user_setting_exit_dialog_button_cancel
            )
            val confirmText = StringResHelper.getFormattedString(
                com.zenlelix.rocket.commonlibrary.R.string.user_setting_exit_dialog_button_sure
            )
            val checkText = StringResHelper.getFormattedString(R.string.alertAvoidKillRadioButtonText)
            // With no top activity the method returns and nothing is hidden. The callback stores
            // the inverse of the checkbox state and runs the hide, so a ticked box makes later
            // hides skip this dialog.
            DialogHelper.showCheckDialog(
                ActivityUtils.getTopActivity() ?: return,
                null,
                message,
                confirmText,
                cancelText,
                false,
                checkText,
                { checked: Boolean ->
                    AppPreferences.isHidePlayedGameDialog = !checked
                    operation.invoke()
                }
            )
        }
    }

    private fun getAppInfo(): AppInfo? {
        // Null when the "app_info" key is absent, as for a fragment not built by newInstance.
        return arguments?.getParcelable("app_info")
    }

    companion object {
        /**
         * Packs the AppInfo under "app_info", the key getAppInfo reads, with the game id stored as
         * a string beside it.
         */
        fun newInstance(appInfo: AppInfo, gameId: String?): BottomSheetDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("app_info", appInfo)
            bundle.putString("game_id", gameId)
            val fragment = MoreActionDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
