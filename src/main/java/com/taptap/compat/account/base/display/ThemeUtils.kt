/*
 * Maps the account session's ThemeMode onto AppCompat's process-wide default night mode, and
 * reports whether the session asks for night.
 */
package com.taptap.compat.account.base.display

import androidx.appcompat.app.AppCompatDelegate
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.theme.ThemeMode

/**
 * 主题相关工具类
 */
internal object ThemeUtils {

    /**
     * 使用 AccountSession 中的主题配置
     */
    @JvmStatic
    fun isNightMode(): Boolean {
        // 从 AccountSession 读取主题配置
        val result = AccountSession.getInstance().getAccountInfo()?.getThemeMode() == ThemeMode.Night
        // False when there is no account info, because a null theme mode never equals Night.
        return result
    }

    /**
     * 根据 ThemePref 应用主题模式
     */
    @JvmStatic
    fun applyThemeMode(themePref: ThemeMode) {
        // Only Night selects dark mode; None and every other ThemeMode value end up light.
        when (themePref) {
            ThemeMode.None ->
                // 浅色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            ThemeMode.Night ->
                // 深色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            else ->
                // 默认浅色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
