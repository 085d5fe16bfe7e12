/*
 * Decides whether a row shows the update prompt. It returns true only in the TapTap channel, only
 * for the Update, ExistedUpdate and PauseUpdate statuses, and only when this identifier and
 * version code are not marked as ignored.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.status

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.download.app.AppStatus

object UpdateChecker {

    fun needsUpdate(info: AppInfo?, appStatus: AppStatus?): Boolean {
        return SystemUtils.isTapTapChannel()
                && (appStatus == AppStatus.Update || appStatus == AppStatus.ExistedUpdate || appStatus == AppStatus.PauseUpdate)
                && !AppPreferences.instance.isIgnoredUpdate(info?.identifier, info?.getVersionCode())
    }

}
