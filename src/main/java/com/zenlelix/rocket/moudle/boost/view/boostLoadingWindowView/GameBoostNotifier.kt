/*
 * Runs the steps that follow a request to boost a game: resolve the app info, refresh its action
 * state, start the booster from the top activity, report an analytics event and cache the game's
 * icon for notifications. showGameBoostStatus is the single entry point and runs these steps in
 * that order. The image loader and app repository come from the application's Kodein container.
 */
package com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.image.ImageLoader
import com.zenlelix.rocket.base.image.ImageRequestOptions
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.ImageCachePaths
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.tap.app.AppRepository
import org.kodein.di.generic.instance

/**
 * 游戏加速统一状态发送
 */
object GameBoostNotifier {

    /**
     * Resolved from Kodein through the property delegate on first access.
     */
    private val imageLoader: ImageLoader by BaseApplication.instance.kodein.instance()
    private val appRepo: AppRepository by BaseApplication.instance.kodein.instance()

    fun showGameBoostStatus(
            info: AppInfo?,
            gameBean: GameBean,
            callback: (() -> Unit)?
    ) {
        var tempInfo = info
        if (tempInfo == null) {
            // Falls back to a repository lookup by the first package channel's package name; with
            // no channel or no match, tempInfo stays null.
            tempInfo = appRepo.getAppInfo(gameBean.packageChannel?.firstOrNull()?.packageName)
        }
        // Boosts only when the resolved app is marked selected; a missing app means false.
        val needBoost = tempInfo?.isSelected ?: false
        GameActionHandler.refreshAppState(tempInfo, true, needBoost)
        openGameAction(gameBean, needBoost, callback)
        reportBoostStatistics(gameBean)
        loadNotificationImage(tempInfo, gameBean)
    }

    private fun loadNotificationImage(info: AppInfo?, gameBean: GameBean) {
        var isDownload = false
        val iconUrl = if (info != null && info!!.icon != null) info!!.icon!!.url else null
        // Returns early when FileUtils.isFileExists reports true for this game's cache path.
        if (FileUtils.isFileExists(ImageCachePaths.notificationImageDir + gameBean.gameId)) {
            return
        }
        if (iconUrl.isNullOrEmpty()) {
            return
        }
        // Both callbacks share the isDownload flag and either one sets it; the icon is saved only
        // if resourceCallback delivers a non-null resource while the flag is still false.
        imageLoader.load(ImageRequestOptions().apply {
            url = iconUrl
            context = BaseApplication.instance
            resourceCallback = {
                if (it != null && isDownload.not()) {
                    isDownload = true
                    SystemUtils.saveIconToCache(
                            "images/notification/" + gameBean.gameId,
                            it
                    )
                }
            }
            loadingCallback = {
                if (isDownload.not()) {
                    isDownload = true
                }
            }
        })
    }

    private fun openGameAction(gameBean: GameBean, needBoost: Boolean, callback: (() -> Unit)?) {
        val sourceActivity = ActivityUtils.getTopActivity()
        // With no activity from ActivityUtils.getTopActivity(), the booster is not started, but the callback still runs.
        if (sourceActivity == null) {
            callback?.invoke()
            return
        }
        // A null callback is replaced by an empty lambda before being passed to startBooster.
        BoosterManager.startBooster(sourceActivity, gameBean.gameId, needBoost, callback ?: {})
    }

    private fun reportBoostStatistics(gameBean: GameBean) {
        // Analytics failures are logged and swallowed, so the icon caching that follows still
        // runs.
        try {
            AnalyticsCenter.gameAccelerate(gameBean.gameId)
        } catch (e: Exception) {
            LogUtils.e("游戏加速上报失败，${e.message}")
        }
    }
}
