/*
 * Synchronous CC calls into the "name.app" component. The getters read one data item out of the
 * result and cast it. The other calls trigger app-level work such as update checks, opening pages,
 * switching language or tabs and setting up the network, and they return the CCResult where a
 * caller may need it.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.commonlibrary.livedata.AppBuildConfig
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import java.util.Locale

interface AppActions {
  companion object {
    /**
     * 获取 BuildConfig
     */
    fun getBuildConfig(): AppBuildConfig? {
      // The result item is stored under the action name itself; a missing item gives null, while
      // an item of any other type makes the cast throw ClassCastException.
      return CC.obtainBuilder("name.app")
        .setActionName("action.app.getBuildConfig")
        .build()
        .call()
        .getDataItem<Any>("action.app.getBuildConfig") as AppBuildConfig?
    }

    /**
     * 获取缓存地区
     */
    fun getLocation(): LocBean? {
      // Same lookup pattern as getBuildConfig, keyed by the action name.
      return CC.obtainBuilder("name.app")
        .setActionName("action.get.loc")
        .build()
        .call()
        .getDataItem<Any>("action.get.loc") as LocBean?
    }

    /**
     * 检查更新
     * @param context [Context]
     * @param passIgnore 是否根据忽略跳过不予更新
     */
    fun checkUpdate(context: Context, passIgnore: Boolean = true) {
      // The result is discarded, so callers cannot tell whether the check ran; passIgnore defaults
      // to true.
      CC.obtainBuilder("name.app")
        .setActionName("action.app.checkUpdate")
        .setContext(context)
        .addParam("key.app.passIgnore", passIgnore)
        .build()
        .call()
    }

    /**
     * 打开 Debug 界面
     * @param context [Context]
     */
    fun openDebugPage(context: Context): CCResult {
      return CC.obtainBuilder("name.app")
        .setActionName("action.app.openDebugPage")
        .setContext(context)
        .build()
        .call()
    }

    /**
     * 切换语言
     * @param locale 语言对象
     */
    fun changeLanguage(locale: Locale): CCResult {
      // The locale is sent under a param key equal to the action name.
      return CC.obtainBuilder("name.app")
        .setActionName("action.app.changeLanguage")
        .addParam("action.app.changeLanguage", locale)
        .build()
        .call()
    }

    /**
     * 打开安装完成界面
     */
    fun openInstallComplete(gameId: Long?, tapBox: Boolean): CCResult {
      return CC.obtainBuilder("name.app")
        .setActionName("action.app.openInstallComplete")
        .addParam("key.app.gameId", gameId)
        .addParam("key.app.tapBox", tapBox)
        .build()
        .call()
    }

    /**
     * 初始化网络模块
     */
    fun initNet(context: Context): CCResult {
      return CC.obtainBuilder("name.app")
        .setContext(context)
        .setActionName("action.app.net.init")
        .build()
        .call()
    }

    /**
     * 切换首页 Tab
     * @param index Home 第一层Tab Index
     * @param force 是否强制切换
     */
    fun openMainTab(index: Int, force: Boolean): CCResult {
      // Carries the first-level Home tab index and the force flag; the index is not range-checked
      // here.
      return CC.obtainBuilder("name.app")
        .setActionName("action.app.main.tab")
        .addParam("key.action.app.main.tab.index", index)
        .addParam("key.action.app.main.tab.force", force)
        .build()
        .call()
    }

    /**
     * 加速器 Tap Box 退出
     */
    fun exitBriroRex(): CCResult {
      return CC.obtainBuilder("name.app")
        .setActionName("action.exit.tap_booster")
        .build()
        .call()
    }
  }
}
