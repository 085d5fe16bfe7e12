/*
 * Collects app-wide helpers: listing and probing installed packages, device, locale and channel
 * checks, unit and color conversion, app icon loading, settings screens and gating actions behind
 * login. Most methods read the application from BaseApplication and keep no state of their own;
 * the one shared structure is drawableCache, which only getAppIcon reads and fills. Several
 * methods catch failures and return a fixed fallback such as an empty list, false, true or null
 * instead of throwing.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.config.MarketConfig
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 系统工具类
 */
object SystemUtils {

    /**
     * Keyed by package name; weak references let the collector reclaim an icon nobody holds, and
     * the stale entry is overwritten on the next load.
     */
    private val drawableCache: HashMap<String, WeakReference<out Drawable>> = hashMapOf()

    @Suppress("DEPRECATION")
    fun getInstalledPackageNames(): List<String> {

        // Any failure of the package query is logged and yields an empty result instead of an
        // exception.
        val pkgList = try {
            BaseApplication.instance.packageManager.getInstalledPackages(0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val result = mutableListOf<String>()
        if (pkgList != null) {
            for (i in pkgList) {
                val flag = i.applicationInfo.flags
                // Infix and binds tighter than <=, so each test means the bit is clear: a
                // preinstalled app with FLAG_SYSTEM gives 1 <= 0, false, and is skipped.
                if (flag and ApplicationInfo.FLAG_SYSTEM <= 0
                    && flag and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP <= 0
                    && i.packageName != null
                    && !MarketConfig.whitelistPackages.contains(i.packageName)
                ) {
                    result.add(i.packageName)
                }
            }
        }
        return result
    }

    // --- 系统信息 ---

    /**
     * 判断是否安装了某个APP
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            return false
        }
        // getPackageInfo throws for a package that is not installed, and every exception maps to
        // false.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 当前进程是否为主进程
     */
    fun isMainProcess(context: Context): Boolean {
        // Only the process named exactly as the package counts, so one named like package:remote
        // does not; a null process list gives false.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (manager.runningAppProcesses == null) {
            return false
        }
        val runningAppProcesses = manager.runningAppProcesses
        val packageName = context.packageName
        val myPid = android.os.Process.myPid()
        for (info in runningAppProcesses) {
            if (info.pid == myPid && packageName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * 网络类型
     */
    fun getNetworkType(): String? {
        // Reports only while BriroRexState.enabled is true, else null; anything but Wi-Fi, even no
        // connection, reads as cellular.
        return if (BriroRexState.enabled.value == true) {
            if (NetworkUtils.isWifiConnected()) "wifi" else "cellular"
        } else {
            null
        }
    }

    /**
     * 是否有SIM卡
     */
    fun hasSimCard(context: Context): Boolean {
        return try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState = telephony.simState
            // Only absent or unknown count as no SIM; any other state counts as present, and an
            // exception defaults to true.
            simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * 是否国内厂商渠道
     */
    fun isDomesticBrandDevice(): Boolean {
        val channel = ChannelUtils.getChannel(BaseApplication.instance)
        // Exact, case-sensitive match; any other channel value is false.
        return when (channel) {
            "oppo", "vivo", "huawei" -> true
            else -> false
        }
    }

    /**
     * 当前语言是否是中文
     */
    fun isChineseLanguage(context: Context): Boolean {
        // From Android N the configuration holds a locale list, and only its first, preferred
        // entry is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isChineseLocale(context.resources.configuration.locales[0])
        } else {
            isChineseLocale(context.resources.configuration.locale)
        }
    }

    /**
     * 当前语言是否是中文
     */
    fun isChineseLocale(locale: Locale): Boolean {
        // Locale equality covers language, country, script and variant, so only zh, zh_CN and
        // zh_TW match; zh_HK, for example, returns false.
        return locale == Locale.CHINA
                || locale == Locale.CHINESE
                || locale == Locale.SIMPLIFIED_CHINESE
                || locale == Locale.TRADITIONAL_CHINESE
    }

    /**
     * 是否测试设备
     */
    fun isTestDevice(): Boolean {
        // 测试设备
        val key = getInstalledPackageNames().find { it == MarketConfig.logPackage }
        // key is the log package name only when it is installed as a non-system app, else null;
        // that package's first signature MD5 is compared with a fixed fingerprint.
        val certMd5 = AppUtils.getAppSignaturesMD5(key).firstOrNull()
        return certMd5 == "D2:F4:32:94:78:EF:42:40:5D:B3:81:E9:1C:6B:2B:28"
    }

    /**
     * 是否 IO 区域
     */
    fun isIoChannel(): Boolean {
        // Uppercasing with Locale.ROOT keeps the match independent of the device language; a null
        // storage or area gives false.
        return AppPreferences.storage?.area?.toUpperCase(Locale.ROOT) == "IO"
    }

    /**
     * 是否为 taptap 渠道
     */
    fun isTapTapChannel(): Boolean {
        return ChannelUtils.getChannel(BaseApplication.instance) == "taptap"
    }

    /**
     * 是否为 Google Play 渠道
     */
    fun isGooglePlay(): Boolean {
        return ChannelUtils.getChannel(BaseApplication.instance) == "GooglePlay"
    }

    // --- UI 与 格式化 ---

    /**
     * sp 转 px
     */
    fun spToPx(sp: Float): Float {
        // scaledDensity includes the user's font scale and nothing is rounded: 14sp at 3.0 gives
        // 42.0.
        val scale: Float = Resources.getSystem().displayMetrics.scaledDensity
        return sp * scale
    }

    /**
     * dp 转 px，按符号远离 0 取整偏移
     */
    fun dpToPx(dp: Int): Float {
        // Reads the system Resources rather than a Context's display metrics.
        val scale = Resources.getSystem().displayMetrics.density
        val sign = Integer.signum(dp)
        // Adding 0.5 to the magnitude before restoring the sign makes truncation round half away
        // from zero: -3dp at density 2.625 gives -8.375, which truncates to -8; 0dp gives 0 since
        // the sign is 0.
        return (Math.abs(dp * scale) + 0.5f) * sign
    }

    /**
     * Same rounding as the Int overload, with Math.signum supplying -1, 0 or 1.
     */
    fun dpToPx(dp: Float): Float {
        val scale = Resources.getSystem().displayMetrics.density
        val sign = Math.signum(dp)
        return (Math.abs(dp * scale) + 0.5f) * sign
    }

    fun makeColor(alpha: Int, rgb: Int): Int {
        val a = alpha.coerceIn(0, 255)
        // Alpha is clamped to 0..255 and rgb cut to 24 bits, so + acts as bitwise or: alpha 300
        // with 0x123456 gives 0xFF123456.
        return (a shl 24) + (rgb and 0xFFFFFF)
    }

    // --- 图标与Drawable ---

    /**
     * 获取App图标
     */
    fun getAppIcon(packageName: String?): Drawable? {
        return try {
            if (packageName.isNullOrEmpty()) {
                return null
            }
            // A hit needs both the entry and a live referent; a cleared one falls through to a
            // fresh load.
            val cache = drawableCache[packageName]?.get()
            if (cache != null) {
                return cache
            }
            if (packageName.isNotEmpty()) {
                val packageManager = BaseApplication.instance.packageManager
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val drawable = packageInfo.applicationInfo.loadIcon(packageManager)
                // Adaptive icons become a LayerDrawable of background then foreground, drawn
                // without the launcher mask; with both layers null the adaptive drawable itself is
                // cached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable is AdaptiveIconDrawable) {
                    val drawableList = mutableListOf<Drawable>()
                    val backdrop = drawable.background
                    if (backdrop != null) {
                        drawableList.add(backdrop)
                    }
                    val foreground = drawable.foreground
                    if (foreground != null) {
                        drawableList.add(foreground)
                    }
                    if (drawableList.isEmpty()) {
                        drawableCache[packageName] = WeakReference(drawable)
                        drawable
                    } else {
                        val layerDrawable = LayerDrawable(drawableList.toTypedArray())
                        drawableCache[packageName] = WeakReference(layerDrawable)
                        layerDrawable
                    }
                } else {
                    val info = BaseApplication.instance.packageManager.getPackageInfo(packageName, 0)
                    val create = BaseApplication.instance.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY)
                    val list = listOf(
                        DisplayMetrics.DENSITY_XXXHIGH,
                        DisplayMetrics.DENSITY_XXHIGH,
                        DisplayMetrics.DENSITY_XHIGH,
                        DisplayMetrics.DENSITY_HIGH,
                    )
                    // Densities run from highest to lowest, reading the other package's resources
                    // through its own context; the first found is cached and returned, else the
                    // loadIcon result is.
                    for (i in list) {
                        val drawableForDensity = try {
                            create.resources.getDrawableForDensity(
                                info.applicationInfo.icon,
                                i
                            )
                        } catch (e: Resources.NotFoundException) {
                            null
                        }
                        if (drawableForDensity != null) {
                            drawableCache[packageName] = WeakReference(drawableForDensity)
                            return drawableForDensity
                        }
                    }
                    drawableCache[packageName] = WeakReference(drawable)
                    drawable
                }
            } else {
                null
            }
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * 系统应用通知通道的设置页
     */
    fun openNotificationSettings(context: Context) {
        // If starting the notification settings screen throws, the app's details screen opens
        // instead.
        val intent = Intent()
        try {
            // 同时传入两组包名与 uid 参数
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            PermissionUtils.launchAppDetailsSettings()
        }
    }

    /**
     * Drawable 转 Bitmap
     */
    fun drawableToBitmap(context: Context, @DrawableRes drawableRes: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        // A BitmapDrawable yields its own backing bitmap, a vector is drawn at its intrinsic size
        // onto a new ARGB_8888 bitmap, and anything else, null included, throws.
        return when (drawable) {
            is BitmapDrawable -> drawable.bitmap

            is VectorDrawable, is VectorDrawableCompat -> {
                val bitmap = Bitmap.createBitmap(
                    drawable!!.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }

            else -> {
                throw IllegalArgumentException("unsupported drawable type")
            }
        }
    }

    /**
     * 保存图标到缓存目录
     */
    fun saveIconToCache(fileName: String, bitmap: Bitmap): String? {
        var fos: FileOutputStream? = null
        return try {
            val file = File(BaseApplication.instance.cacheDir, fileName)
            // An existing file returns null, not its path, so null means either already saved or
            // failed.
            if (file.exists()) return null
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }
            // Icons are stored at 120x120 without filtering; PNG is lossless, so the quality of 80
            // is ignored.
            val newBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, false)
            fos = FileOutputStream(file)
            newBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)
            fos.close()
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // --- 调试与通知 ---

    /**
     * 是否开启调试模式
     */
    fun isDebugOpen(): Boolean {
        // Release builds never report debug mode; otherwise the MMKV flag decides, defaulting to
        // false.
        return !ChannelUtils.isReleaseBuild() && MmkvStore.defaultMmkv.getBoolean("key_mmkv_debug_open", false)
    }

    /**
     * Android 主动判断通知是否打开
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            LogUtils.e("checkPermissionNotification error, ${e.message}")
            // A failed check is logged and treated as enabled.
            return true
        }
    }

    // --- 账户与逻辑 ---

    /**
     * 已登录则直接回调，否则在顶层 Activity 上发起登录检查
     */
    fun checkAndTrigger(
        triggerEvent: String = "byUserHeader",
        isForced: Boolean = false,
        mode: Int = 1,
        timestamp: Long = 0L,
        extra: Long? = null,
        callback: () -> Unit,
    ) {
        // A logged-in user gets the callback at once on the calling thread; otherwise it runs only
        // after a successful login or when binding is required, not on error or cancel.
        val userCenterInterface = UserRouter.getUserDataInterface()
        if (userCenterInterface?.isLoggedIn() == true) {
            callback()
        } else {
            // If ActivityUtils.getTopActivity() returns null, no login check starts and the callback never runs.
            ActivityUtils.getTopActivity()?.let {
                UserRouter.checkLoginState(
                    context = it,
                    triggerEvent = triggerEvent,
                    listener = object : LoginListener {
                        override fun onLoginSuccess() { callback() }
                        override fun onLoginError() {}
                        override fun onLoginCancel() {}
                        override fun onLoginBindRequired() { callback() }
                    }
                )
            }
        }
    }

    /**
     * 是否非 CN 区域
     */
    fun isNotCnRegion(gameBean: GameBean): Boolean {
        // Only an exact match with the CN label counts as CN.
        return gameBean.areaName != Region2.CN.label
    }
}
