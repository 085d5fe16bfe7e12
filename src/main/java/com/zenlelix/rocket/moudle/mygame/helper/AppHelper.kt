/*
 * Groups small app-status checks used by the game list. The repository is resolved lazily from the
 * application's Kodein container on first use. The checks combine login state, two lite-mode
 * preferences, the TapTap channel flag and the per-version ignore list.
 */
package com.zenlelix.rocket.moudle.mygame.helper

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.download.app.AppStatus
import com.zenlelix.rocket.tap.app.AppRepository
import org.kodein.di.generic.instance

object AppHelper {

    private val appRepo : AppRepository by BaseApplication.instance.kodein.instance()

    fun markLocal(pkg: String?) {
        pkg?.let { appRepo.markPkgLocal(it) }
    }

    /**
     * True only for a logged-in user with both lite-mode flags off. A missing user data interface
     * counts as not logged in.
     */
    fun isLoggedInAndNotLite(): Boolean {
        return UserRouter.getUserDataInterface()?.isLoggedIn() == true && !AppPreferences.isLiteModeCached && !AppPreferences.isMyGameLiteMode
    }

    /**
     * A null status, or any status other than the three update states, gives false. Otherwise an
     * update shows only on the TapTap channel and only when this identifier and version code have
     * not been marked as ignored.
     */
    fun canUpdate(info: AppInfo?, status: AppStatus?): Boolean {
        return SystemUtils.isTapTapChannel() &&
                (status == AppStatus.Update || status == AppStatus.ExistedUpdate || status == AppStatus.PauseUpdate) &&
                AppPreferences.isIgnoredUpdate(info?.identifier, info?.getVersionCode()).not()
    }
}
