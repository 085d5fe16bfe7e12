/*
 * Entry points into the "name.boost" component. Most wrap one synchronous CC call that opens a
 * boost page, node list or boost window with the given game and flags. openRegionList first works
 * out the game list and the selected region from saved preferences and the my-game component.
 * getBoostClass reads an Activity class back from the result, and openShareActivity is the only
 * asynchronous call, reporting its outcome to a ShareListener.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult

interface BoostActions {
    companion object {

        /**
         * 进入加速页
         * @param context [Context]
         * @param gameId 游戏 gameId
         * @param tapBox 是否来自 Tap Box
         */
        fun goToBoostPage(context: Context, gameId: Long, tapBox: Boolean): CCResult {
            // gameId and the tapBox flag go to the component unchanged, and the result is returned
            // so callers can inspect it.
            return CC.obtainBuilder("name.boost")
                .setContext(context)
                .setActionName("action.boost.go2BoostPage")
                .addParam("key.boost.gameId", gameId)
                .addParam("key.boost.tapBox", tapBox)
                .build()
                .call()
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
        ): CCResult {
            // Same params as goToBoostPage, plus the optional TapTap id.
            return CC.obtainBuilder("name.boost")
                .setContext(context)
                .setActionName("action.boost.go2BoostNodeListPage")
                .addParam("key.boost.gameId", gameId)
                .addParam("key.boost.taptapId", taptapId)
                .addParam("key.boost.tapBox", tapBox)
                .build()
                .call()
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
            // Regions are grouped under a parent game: when gameBean has a parentID, that parent
            // is the key for saved preferences and for the list lookup; otherwise the game's own
            // id is.
            val gameId: Long = gameBean.parentID ?: gameBean.gameId
            // Both branches query by the same id as gameId above, so the list holds the sibling
            // games under one parent.
            val gameList: List<GameBean>? = if (gameBean.parentID != null) {
                MyGameActions.getGamesByParentId(gameBean.parentID!!)
            } else {
                MyGameActions.getGamesByParentId(gameBean.gameId)
            }
            // Region falls back in order: the passed region, then the one saved in AppPreferences
            // for gameId, then the first game in the list. For example, currentRegion 0, a saved
            // value of 0 and a list starting with gameId 42 sends 42.
            var region = currentRegion
            //处理区服id
            if (region == 0L) {
                //如果当前区服为0，则通过查询区服id 保存的区服id
                region = AppPreferences.instance.getRegionValue(gameId)
            }
            if (region == 0L) {
                region = gameList?.firstOrNull()?.gameId ?: 0L
            }
            // A null or empty list returns before any call, so the region page is never opened
            // without entries.
            if (gameList.isNullOrEmpty()) {
                return
            }
            // The list is sent as a JSON string from GsonUtils rather than as objects, so the
            // receiving side must parse it back.
            CC.obtainBuilder("name.boost")
                .setActionName("action.boost.openRegionList")
                .addParam("key.boost.regionList", GsonUtils.toJson(gameList))
                .addParam("key.boost.regionShowType", regionShowType)
                .addParam("key.boost.currentRegion", region)
                .setContext(context)
                .build()
                .call()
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
            // The AppInfo object itself is passed as a param; both flags have defaults, so most
            // callers supply only the context and the app.
            CC.obtainBuilder("name.boost")
                .setActionName("action.boost.openBoostWindow")
                .addParam("key.boost.appInfo", appInfo)
                .addParam("key.boost.forceSelectRegion", forceSelectRegion)
                .addParam("key.boost.shouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                .setContext(context)
                .build()
                .call()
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
            // Package-name variant of openBoostWindow. tapBox has no default, so it must be passed
            // by name when the defaulted flags are skipped.
            CC.obtainBuilder("name.boost")
                .setActionName("action.boost.openBoostWindowByPkg")
                .addParam("key.boost.package", pkg)
                .addParam("key.boost.forceSelectRegion", forceSelectRegion)
                .addParam("key.boost.shouldAlertChangeGameDialog", shouldAlertChangeGameDialog)
                .addParam("key.boost.tapBox", tapBox)
                .setContext(context)
                .build()
                .call()
        }

        /**
         * 获取加速 Activity 类
         */
        @Suppress("UNCHECKED_CAST")
        fun getBoostClass(): Class<Activity>? {
            // The cast is unchecked: at runtime only the fact that the item is a Class is
            // verified, not that it is an Activity subclass; a missing item gives null.
            return CC.obtainBuilder("name.boost")
                .setActionName("action.boost.getBoostClass")
                .build()
                .call()
                .getDataItem<Any>("action.boost.getBoostClass") as Class<Activity>?
        }

        /**
         * 自动检测网络
         */
        fun autoCheckNet(context: Context): CCResult {
            return CC.obtainBuilder("name.boost")
                .setContext(context)
                .setActionName("action.boost.autoCheckNet")
                .build()
                .call()
        }

        /**
         * Every share field defaults to null, so callers pass only what they have.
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

            // Unlike the other calls, this one returns at once; the component's result goes to
            // listener on the main thread, where ShareListener.onResult maps the share code to its
            // callbacks.
            CC.obtainBuilder("name.boost")
                .setContext(context)
                .setActionName("key.boost.share.activity")
                .addParam("key.boost.share.activity.title", title)
                .addParam("key.boost.share.activity.description", description)
                .addParam("key.boost.share.activity.url", url)
                .addParam("key.boost.share.activity.imageUrl", imageUrl)
                .addParam("key.share.byWeb", byWeb)
                .addParam("key.share.extra", extra)
                .build()
                .callAsyncCallbackOnMainThread(listener)

        }
    }
}
