/*
 * Hooks that a feature module implements to join app setup. Every method has a default, so a
 * module overrides only what it needs.
 */
package com.zenlelix.rocket.base.integration

import android.app.Application
import android.content.Context
import android.net.Uri
import com.zenlelix.rocket.base.app.AppLifecycleCallback
import com.zenlelix.rocket.base.di.ConfigModule
import org.kodein.di.Kodein

/** 初始化回调 */
typealias ModuleInitCallback = (AppModule) -> Unit

interface AppModule {

  companion object {}

  fun onAttach(context: Context) {}

  fun onDetach(context: Context) {}

  /**
   * 通过返回[Kodein.Module]添加或替换实例，默认返回null
   */
  fun createModule(context: Context): Kodein.Module? {
    return null
  }

  fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
    // NO-OP
  }

  /**
   * 可以在本方法中注册自己的[AppLifecycleCallback]
   *
   * @param context [Context]
   * @param lifecycles 用于注册实现类
   */

  fun registerLifecycles(context: Context, lifecycles: ArrayList<AppLifecycleCallback>) {
    // NO-OP
  }

  /**
   * 可以在本方法中注册自己的[Application.ActivityLifecycleCallbacks]
   *
   * @param context [Context]
   * @param lifecycleCallbacks Application.ActivityLifecycleCallbacks
   */
  fun registerActivityCallbacks(context: Context, lifecycleCallbacks: ArrayList<Application.ActivityLifecycleCallbacks>) {
    // NO-OP
  }

  fun configureBuilder(context: Context, builder: ConfigModule.Builder) {}

  /**
   * 初始化方法
   *
   * @param context [Context]
   * @param result 回调Callback
   */

  fun onPreInit(context: Context, result: ModuleInitCallback) {
    result(this)
  }

  fun onPostInit(context: Context, result: ModuleInitCallback) {
    result(this)
  }

  fun handleUri(context: Context, scheme: String?, uri: Uri): Boolean {
    return false
  }

  /**
   * 获取优先级
   * @param context 上下文
   * @return 优先级
   */
  fun getPriority(context: Context): Int {
    return Int.MAX_VALUE / 1000
  }

}
