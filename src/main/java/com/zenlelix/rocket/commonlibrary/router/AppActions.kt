package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.commonlibrary.livedata.AppBuildConfig
import j.b.b.a.a.a
import j.b.b.a.a.c
import java.util.Locale

interface AppActions {
  companion object {
    /**
     * 获取 BuildConfig
     */
    fun getBuildConfig(): AppBuildConfig? {
      // Returns null when nothing is stored under the action key; a value of another type throws
      // ClassCastException.
      return a.c("name.app")
        .b("action.app.getBuildConfig")
        .a()
        .b()
        .a("action.app.getBuildConfig") as AppBuildConfig?
    }

    /**
     * 获取缓存地区
     */
    fun getLocation(): LocBean? {
      return a.c("name.app")
        .b("action.get.loc")
        .a()
        .b()
        .a("action.get.loc") as LocBean?
    }

    /**
     * 检查更新
     * @param context [Context]
     * @param passIgnore 是否根据忽略跳过不予更新
     */
    fun checkUpdate(context: Context, passIgnore: Boolean = true) {
      // passIgnore defaults to true, so ignored versions are skipped unless the caller passes
      // false.
      a.c("name.app")
        .b("action.app.checkUpdate")
        .a(context)
        .a("key.app.passIgnore", passIgnore)
        .a()
        .b()
    }

    /**
     * 打开 Debug 界面
     * @param context [Context]
     */
    fun openDebugPage(context: Context): c {
      return a.c("name.app")
        .b("action.app.openDebugPage")
        .a(context)
        .a()
        .b()
    }

    /**
     * 切换语言
     * @param locale 语言对象
     */
    fun changeLanguage(locale: Locale): c {
      // The locale is stored under the action name itself, not under a separate key.
      return a.c("name.app")
        .b("action.app.changeLanguage")
        .a("action.app.changeLanguage", locale)
        .a()
        .b()
    }

    /**
     * 打开安装完成界面
     */
    fun openInstallComplete(gameId: Long?, tapBox: Boolean): c {
      return a.c("name.app")
        .b("action.app.openInstallComplete")
        .a("key.app.gameId", gameId)
        .a("key.app.tapBox", tapBox)
        .a()
        .b()
    }

    /**
     * 初始化网络模块
     */
    fun initNet(context: Context): c {
      // Here the context is attached before the action name, while most other helpers attach it
      // after.
      return a.c("name.app")
        .a(context)
        .b("action.app.net.init")
        .a()
        .b()
    }

    /**
     * 切换首页 Tab
     * @param index Home 第一层Tab Index
     * @param force 是否强制切换
     */
    fun openMainTab(index: Int, force: Boolean): c {
      return a.c("name.app")
        .b("action.app.main.tab")
        .a("key.action.app.main.tab.index", index)
        .a("key.action.app.main.tab.force", force)
        .a()
        .b()
    }

    /**
     * 加速器 Tap Box 退出
     */
    fun exitBriroRex(): c {
      // No context is attached, so this can be called from code that holds none.
      return a.c("name.app")
        .b("action.exit.tap_booster")
        .a()
        .b()
    }
  }
}
