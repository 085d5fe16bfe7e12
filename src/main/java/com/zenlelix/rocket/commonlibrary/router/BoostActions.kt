package com.zenlelix.rocket.commonlibrary.router

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.n_2
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import j.b.b.a.a.a
import j.b.b.a.a.c

interface BoostActions {
    companion object {

        /**
         * 进入加速页
         * @param context [Context]
         * @param gameId 游戏 gameId
         * @param tapBox 是否来自 Tap Box
         */
        fun goToBoostPage(context: Context, gameId: Long, tapBox: Boolean): c {
            return a.c("name.boost")
                .a(context)
                .b("action.boost.go2BoostPage")
                .a("key.boost.gameId", gameId)
                .a("key.boost.tapBox", tapBox)
                .a()
                .b()
        }

        /**
         * 进入节点列表页
         * @param context [Context]
         * @param gameId 游戏 gameId
         * @param taptapId TapTap Id
         * @param tapBox 是否来自 Tap Box
         */
        fun goToBoostNodeListPage(
            context: Context,
            gameId: Long,
            taptapId: String?,
            tapBox: Boolean
        ): c {
            return a.c("name.boost")
                .a(context)
                .b("action.boost.go2BoostNodeListPage")
                .a("key.boost.gameId", gameId)
                .a("key.boost.taptapId", taptapId)
                .a("key.boost.tapBox", tapBox)
                .a()
                .b()
        }

        /**
         * 打开区服列表页
         * @param context [Context]
         * @param gameBean 游戏详情
         * @param currentRegion 当前区服信息
         * @param regionShowType 展示区服时的样式
         */
        fun openRegionList(
            context: Context,
            gameBean: GameBean,
            currentRegion: Long,
            regionShowType: Int
        ) {
            // A child game resolves to its parent, so the saved region and the region list are
            // both keyed by the parent id.
            val gameId: Long = gameBean.parentID ?: gameBean.gameId
            // Every game under that parent is listed, and each entry's gameId serves as a region
            // id.
            val gameList: List<GameBean>? = if (gameBean.parentID != null) {
                MyGameActions.getGamesByParentId(gameBean.parentID!!)
            } else {
                MyGameActions.getGamesByParentId(gameBean.gameId)
            }
            // The region comes from the caller's value, then the saved id for gameId, then the
            // first listed game's id, else 0. Example: currentRegion 0, saved 0, list [101, 102]
            // gives 101.
            var region = currentRegion
            //处理区服id
            if (region == 0L) {
                //如果当前区服为0，则通过查询区服id 保存的区服id
                region = AppPreferences.instance.getSavedRegionId(gameId)
            }
            if (region == 0L) {
                region = gameList?.firstOrNull()?.gameId ?: 0L
            }
            // An empty or missing list opens nothing, even when a region was resolved above.
            if (gameList.isNullOrEmpty()) {
                return
            }
            a.c("name.boost")
                .b("action.boost.openRegionList")
                .a("key.boost.regionList", n_2.a(gameList))
                .a("key.boost.regionShowType", regionShowType)
                .a("key.boost.currentRegion", region)
                .a(context)
                .a()
                .b()
        }

        /**
         * 打开加速提示窗口
         * @param context [Context]
         * @param appInfo 应用信息
         * @param forceSelectRegion 是否强制选择节点
         * @param shouldAlertChangeGameDialog 是否检测游戏名不一致且弹窗提示
         */
        fun openBoostWindow(
            context: Context,
            appInfo: AppInfo,
            forceSelectRegion: Boolean = false,
            shouldAlertChangeGameDialog: Boolean = true,
        ) {
            a.c("name.boost")
                .b("action.boost.openBoostWindow")
                .a("key.boost.appInfo", appInfo)
                .a("key.boost.forceSelectRegion", forceSelectRegion)
                .a("key.boost.shouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                .a(context)
                .a()
                .b()
        }

        /**
         * 打开加速提示窗口
         * @param context [Context]
         * @param pkg 应用包名
         * @param forceSelectRegion 是否强制选择节点
         * @param shouldAlertChangeGameDialog 是否检测游戏名不一致且弹窗提示
         * @param tapBox 是否来自 Tap Box
         */
        fun openBoostWindowByPkg(
            context: Context,
            pkg: String,
            forceSelectRegion: Boolean = false,
            shouldAlertChangeGameDialog: Boolean = true,
            tapBox: Boolean
        ) {
            // tapBox has no default and follows defaulted parameters, so a caller that skips the
            // defaults must pass tapBox by name.
            a.c("name.boost")
                .b("action.boost.openBoostWindowByPkg")
                .a("key.boost.package", pkg)
                .a("key.boost.forceSelectRegion", forceSelectRegion)
                .a("key.boost.shouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                .a("key.boost.tapBox", tapBox)
                .a(context)
                .a()
                .b()
        }

        /**
         * 获取加速 Activity 类
         */
        @Suppress("UNCHECKED_CAST")
        fun getBoostClass(): Class<Activity>? {
            // Unchecked cast: only the Class itself is checked, not its type parameter; null means
            // nothing was stored under the action key.
            return a.c("name.boost")
                .b("action.boost.getBoostClass")
                .a()
                .b()
                .a("action.boost.getBoostClass") as Class<Activity>?
        }

        /**
         * 自动检测网络
         */
        fun autoCheckNet(context: Context): c {
            return a.c("name.boost")
                .b("action.boost.autoCheckNet")
                .a()
                .b()
        }

        /**
         * All share fields are optional and are passed on as given, nulls included.
         */
        fun openShareActivity(
            context: Context,
            title: String? = null,
            description: String? = null,
            url: String? = null,
            imageUrl: String? = null,
            byWeb: String? = null,
            extra: ShareExtra? = null,
            listener: ShareListener? = null
        ) {

            // The listener is passed to the final call; its result codes are mapped to callbacks
            // in ShareListener.
            a.c("name.boost")
                .a(context)
                .b("key.boost.share.activity")
                .a("key.boost.share.activity.title", title)
                .a("key.boost.share.activity.description", description)
                .a("key.boost.share.activity.url", url)
                .a("key.boost.share.activity.imageUrl", imageUrl)
                .a("key.share.byWeb", byWeb)
                .a("key.share.extra", extra)
                .a()
                .b(listener)

        }
    }
}
