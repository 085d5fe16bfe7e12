/*
 * Adds a lazily created FragmentHolder to BaseActivity, passing it activity results, configuration
 * changes and back presses, and releasing it in the one-time cleanup.
 */
package com.taptap.compat.account.base.ui

import android.content.Intent
import android.content.res.Configuration

/**
 * 基础 FragmentActivity 类
 * 统一处理 Fragment Activity 的通用逻辑
 */
abstract class BaseFragmentActivity : BaseActivity() {
    val fragmentHolder: FragmentHolder by lazy {
        createFragmentHolder()
    }

    var backPressBlocked: Boolean = false
    abstract fun createFragmentHolder(): FragmentHolder

    /**
     * Reading the lazy property here creates the holder if nothing used it before, then releases
     * it.
     */
    override fun onCleanup() {
        fragmentHolder.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after BaseActivity has passed the result to the login providers.
        fragmentHolder.currentFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back is swallowed while backPressBlocked is set, when the holder consumes it, or once the
     * fragment manager has saved state; only otherwise does default handling run.
     */
    override fun onBackPressed() {
        if (backPressBlocked) {
            return
        }
        if (fragmentHolder.handleBackPress()) {
            return
        }
        if (supportFragmentManager.isStateSaved) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fragmentHolder.onConfigChanged()
    }
}
