/*
 * Base activity that forwards each lifecycle callback to the session's lifecycle listener and
 * routes activity results to every registered login provider. onCreate applies the session theme
 * before the superclass is created. The onCleanup hook for subclasses runs once, either in onPause
 * when finishing or in onDestroy.
 */
package com.taptap.compat.account.base.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.display.ThemeUtils
import com.taptap.compat.account.base.extension.ActivityExtensions
import com.taptap.compat.account.base.theme.ThemeMode

/**
 * 基础 Activity 类
 * 提供统一的生命周期管理和基础功能
 */
abstract class BaseActivity : AppCompatActivity() {
    private var cleanupDone = false // 清理标记，确保清理逻辑只执行一次

    open fun onCleanup() {
    }
    /**
     * Called from both onPause (when finishing) and onDestroy; the flag makes the later call a
     * no-op.
     */
    private fun cleanupOnce() {
        if (cleanupDone) return
        cleanupDone = true
        onCleanup()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity Result 监听器
        AccountSession.getInstance().getLoginProviders().value.let {
            // A null provider map is skipped; otherwise every provider receives every result,
            // whatever the request code.
            if (it != null) {
                for ((_, value) in it) {
                    val listener = value
                    listener.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onConfigurationChanged(this, newConfig)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the AppCompat delegate creates this activity in the chosen
        // night mode; with no account info the theme is light.
        ThemeUtils.applyThemeMode(AccountSession.getInstance().getAccountInfo()?.getThemeMode() ?: ThemeMode.None)

        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onCreate(this)
        ActivityExtensions.runOnEnter(this) {
            super.onCreate(savedInstanceState)
        }
        ActivityExtensions.initialize(this)
        // 初始化 Fresco/DraweeView
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(applicationContext)
    }
    override fun onDestroy() {
        super.onDestroy()
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onDestroy(this)
        // Runs after the lifecycle listener has seen onDestroy, and only if onPause did not
        // already clean up.
        cleanupOnce()
    }
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        ActivityExtensions.setEnterComplete(this, true)
    }
    override fun onPause() {
        super.onPause()
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onPause(this)
        if (isFinishing) {
            cleanupOnce()
        }
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // 清空保存的状态后再交给父类恢复
        savedInstanceState.clear()
        // The bundle was cleared just above, so the superclass gets nothing to restore and the
        // saved view hierarchy state is not applied.
        super.onRestoreInstanceState(savedInstanceState)
    }
    override fun onResume() {
        super.onResume()
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onResume(this)
    }
    override fun onStart() {
        super.onStart()
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onStart(this)
    }
    override fun onStop() {
        super.onStop()
        AccountSession.getInstance().getAccountInfo()?.getLifecycle()?.onStop(this)
    }

}
