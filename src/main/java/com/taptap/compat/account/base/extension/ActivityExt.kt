/*
 * Collects Activity helpers for system bars, back-press blocking and Android 8.0 translucency
 * workarounds. The soft-input cleanup uses reflection to null the InputMethodManager view fields
 * that point into this activity's window. Both translucency helpers act only on API 26 when the
 * target SDK is above 26.
 */
package com.taptap.compat.account.base.extension

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.taptap.compat.account.base.R
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.util.StatusBarHelper
import com.taptap.compat.account.base.util.WindowHelper
import com.taptap.compat.account.base.theme.ThemeMode
import com.taptap.compat.account.base.ui.BaseFragmentActivity
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 修复：软键盘内存泄漏
 */
fun Activity.fixSoftInputLeaks() {
    // Each named field is read by reflection. A field absent on the running platform throws, the
    // empty catch skips it, and the loop moves on to the next name.
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.run {
        val refs = arrayOf(
            "mLastSrvView",
            "mCurRootView",
            "mServedView",
            "mNextServedView"
        )
        for (r in refs) {
            try {
                val f: Field = InputMethodManager::class.java.getDeclaredField(r)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }
                val v = f.get(imm)
                if (v is View) {
                    // Only views whose root is this activity's decor root are cleared, so views
                    // belonging to other windows stay in place.
                    if (v.rootView == window.decorView.rootView) {
                        f.set(imm, null)
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }
}

/**
 * 手动捕获透明主题报错
 */
fun Activity.fixAndroidOTranslucentThrowException(`catch`: () -> Unit) {
    // The real value is kept so it can be put back after the callback, whatever the callback does.
    val originalTargetSdk = applicationInfo.targetSdkVersion
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && applicationInfo.targetSdkVersion > Build.VERSION_CODES.O) {
        // android 8.0，解决透明主题bug
        applicationInfo.targetSdkVersion = Build.VERSION_CODES.O
    }
    // runCatching swallows any exception from the callback, so the restore below always runs.
    runCatching {
        `catch`()
    }
    applicationInfo.targetSdkVersion = originalTargetSdk
}

/**
 * 防止透明的Activity发生异常,解决android O targetSdkVersion 26引起的异常
 */
fun Activity.convertActivityFromTranslucent(isTranslucentOrFloating: Boolean) {
    // Depends on the caller reporting the activity as translucent or floating; any reflective
    // failure is ignored.
    if (isTranslucentOrFloating && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        if (applicationInfo.targetSdkVersion > Build.VERSION_CODES.O) {
            try {
                val method: Method =
                    Activity::class.java.getDeclaredMethod("convertFromTranslucent")
                method.isAccessible = true
                method.invoke(this)
            } catch (t: Throwable) {
            }
        }
    }
}

/**
 * 设置是否进行 back 按键分发
 */
fun setBaseActivityFlag(activity: Activity?, blocked: Boolean) {
    // Only BaseFragmentActivity instances are changed; null or any other activity type is ignored.
    when (activity) {
        is BaseFragmentActivity -> {
            activity.backPressBlocked = blocked
        }
    }
}

fun Activity.initFullSystemBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
    WindowHelper.setStatusBarColor(this, getColor(R.color.v2_home_bottom_bar))
    WindowHelper.setNavigationBarColor(this, getColor(R.color.nav_divide_color))
    WindowHelper.setFullScreenLayout(this)
}

fun Activity.setStatusBarLightModeAuto() {
    // The second argument is true only when the session's account info reports ThemeMode.Night; a
    // null account info gives false.
    StatusBarHelper.setLightMode(
        window,
        AccountSession.getInstance().getAccountInfo()?.themeMode == ThemeMode.Night
    )
}
