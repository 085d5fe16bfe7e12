/*
 * Keeps the app's settings and flags for the whole process in one singleton. Most properties read
 * and write a key in the default MMKV store on every access, and return a fixed default when the
 * key is absent. Region values go to the user store instead. A few fields, such as the session
 * counters, lite-mode cache, app type and cached channel, live only in memory and reset when the
 * process restarts. List values are kept either as one string joined by "$%" or as a string set of
 * "package:version" entries. migrateLegacyPrefs depends on openTimes still being 0, so it has to
 * run before anything stores a launch count.
 */
package com.zenlelix.rocket.commonlibrary.livedata

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.booster.SharedPrefsHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.router.AppActions
import java.util.Locale

/**
 * app 内存储维护管理类
 */
object AppPreferences {
    /**
     * Returns the object itself, so callers that use an instance-style accessor get the same
     * singleton.
     */
    val instance: AppPreferences
        get() = this

    /**
     * 存储字段
     */
    val storage = AppActions.getBuildConfig()

    /**
     * Held only in memory; resetSessionState clears it together with sessionCounter.
     */
    var sessionStatus = 0

    /**
     * Held only in memory and cleared by resetSessionState.
     */
    var sessionCounter = 0

    /**
     * 我的游戏是否是精简模式
     */
    var isMyGameLiteMode: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean(
            "myGameLiteMode",
            SystemUtils.isGooglePlay()
        )
        set(value) {
            // Turning lite mode on clears the in-memory cache flag, while turning it off leaves
            // that flag as it was; the stored value defaults to SystemUtils.isGooglePlay() until
            // it is first written.
            if(value){
                isLiteModeCached = false
            }
            MmkvStore.instance.defaultMmkv.putBoolean("myGameLiteMode", value)
        }
    /**
     * 是否是精简模式的缓存
     */
    var isLiteModeCached = false

    /**
     * 是否隐藏本局游戏对话框
     */
    var isHidePlayedGameDialog: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("hidePlayedGameDialog", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("hidePlayedGameDialog", value)
        }


    /**
     * 是否隐藏结束加速器对话框
     */
    var isHideBoostStopDialog: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("hideBoostStopDialog", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("hideBoostStopDialog", value)
        }

    /**
     * 用户语言设置
     */
    var userLocale: Locale?
        get() = MmkvStore.instance.defaultMmkv.getString("userLocale", null)
            ?.let { language ->
                language.let { Locale.forLanguageTag(it) }
            }
        set(value) {
            // A locale is stored as its language tag, for example Chinese in China becomes
            // "zh-CN", which the getter parses back with Locale.forLanguageTag; null deletes the
            // key, so the getter then returns null.
            value?.run {
                MmkvStore.instance.defaultMmkv.putString("userLocale", toLanguageTag())
            } ?: MmkvStore.instance.defaultMmkv.removeValueForKey("userLocale")
        }

    /**
     * An empty string marks the channel as not yet looked up.
     */
    private var channelName = ""

    val channel: String
        get() {
            // The channel is looked up only while the cache is empty; if ChannelUtils returns
            // null, the cache stays empty and the lookup repeats on the next access.
            if (channelName.isEmpty()) {
                channelName = ChannelUtils.getChannel(BaseApplication.instance) ?: ""
            }
            return channelName
        }

    /**
     * Held only in memory and starts at -1 until something assigns it.
     */
    var appType = -1

    fun getRegionValue(gameId: Long): Long {
        // Reads from the user store under a per-game key, e.g. game 123 uses "REGION_123"; a game
        // with no saved region gives 0.
        return MmkvStore.instance.user.decodeLong("REGION_$gameId", 0L)
    }

    fun setRegionValue(key: Long, value: Long) {
        MmkvStore.instance.user.encode("REGION_$key", value)
    }

    /**
     * 是否同意隐私政策
     */
    var isAgreedPolicy: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("agreedPolicy", false)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("agreedPolicy", value)
        }

    /**
     * -2 is returned until a version has been stored.
     */
    var agreedPolicyVersion: Int
        get() = MmkvStore.instance.defaultMmkv.getInt("agreedPolicyVersion", -2)
        set(value) {
            MmkvStore.instance.defaultMmkv.putInt("agreedPolicyVersion", value)
        }

    /**
     * 用户更新版本指定忽略
     */
    fun isIgnoredUpdate(packageName: String?, versionCode: Int?): Boolean {
        // A null version is compared as 0.
        val versionCode = versionCode ?: 0
        val packageNameVersionCodeSet = MmkvStore.instance.defaultMmkv.getStringSet("ignoreUpdatePkgList", mutableSetOf<String>()) ?: mutableSetOf<String>()
        // A null package is never treated as ignored, and the stored set is left untouched.
        if (packageName == null) {
            return false
        }

        // Matching is by the "package:" prefix, so only this package's entry is taken.
        val itemStr = packageNameVersionCodeSet.find {
            it.startsWith("$packageName:")
        }

        // Entries read "package:version", so the number is the text after the last colon, e.g.
        // "com.game:42" gives 42; a non-numeric tail or no match gives 0.
        val itemVersionCode = itemStr?.split(":")?.last()?.toIntOrNull() ?: 0

        // Same version means ignored. A stored version lower than the requested one is removed and
        // the set saved, e.g. stored "com.game:42" queried with 43 drops the entry and returns
        // false. A stored version higher than the requested one is kept but still returns false.
        if (itemVersionCode == versionCode) {
            return true
        } else if (itemVersionCode < versionCode) {
            packageNameVersionCodeSet.removeAll { it.startsWith("$packageName:") }
            MmkvStore.instance.defaultMmkv.putStringSet("ignoreUpdatePkgList", packageNameVersionCodeSet)
        }
        return false
    }

    fun addIgnoreUpdatePkg(packageName: String?, versionCode: Int?) {
        val packageNameVersionCodeSet = MmkvStore.instance.defaultMmkv.getStringSet("ignoreUpdatePkgList", mutableSetOf<String>()) ?: mutableSetOf<String>()
        // Earlier entries for the package are removed first, so each package keeps a single
        // ignored version.
        packageName?.let { name ->
            packageNameVersionCodeSet.removeAll { it.startsWith("$name:") }
        }
        // A null version is written as "null", which isIgnoredUpdate later reads back as 0 through
        // toIntOrNull.
        val itemStr = "${packageName}:${versionCode}"
        packageNameVersionCodeSet.add(itemStr)
        MmkvStore.instance.defaultMmkv.putStringSet("ignoreUpdatePkgList", packageNameVersionCodeSet)
    }

    /**
     * 缓存本地是否有双通道权限
     */
    var isHasDualChannelPermission: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("hasDualChannelPermission", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("hasDualChannelPermission", value)
        }

    /**
     * app通知权限被拒绝的时间
     */
    var appNotificationPermissionDeniedTime: Long
        get() = MmkvStore.instance.defaultMmkv.getLong("appNotificationPermissionDeniedTimeV2", 0)
        set(value) {
            MmkvStore.instance.defaultMmkv.putLong("appNotificationPermissionDeniedTimeV2", value)
        }


    /**
     * 缓存上次查看消息的毫秒值
     */
    var lastReadMessageTime: Long
        get() = MmkvStore.instance.defaultMmkv.getLong("lastReadMessageTime", 0)
        set(value) {
            MmkvStore.instance.defaultMmkv.putLong("lastReadMessageTime", value)
        }
    /**
     * 当前app启动次数
     */
    var openTimes: Int
        get() = MmkvStore.instance.defaultMmkv.getInt("openTimes", 0)
        set(value) {
            MmkvStore.instance.defaultMmkv.putInt("openTimes", value)
        }

    /**
     * 上次应用好评弹窗展示日期
     */
    var lastShowPraiseDialogTime: Long
        get() = MmkvStore.instance.defaultMmkv.getLong("lastShowPraiseDialogTime", 0)
        set(value) {
            MmkvStore.instance.defaultMmkv.putLong("lastShowPraiseDialogTime", value)
        }
    /**
     * 上次展示更新界面的时间
     */
    var lastShowUpdateTime: Long
        get() = MmkvStore.instance.defaultMmkv.getLong("lastShowUpdateTime", 0)
        set(value) {
            MmkvStore.instance.defaultMmkv.putLong("lastShowUpdateTime", value)
        }

    /**
     * 下拉按钮是否播放动画
     */
    val isPullBtnShouldAnimate: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("pullBtnShouldAnimate", true)

    /**
     * Keywords are stored as a single string joined by "$%", and the getter splits it back, e.g.
     * ["a","b"] is stored as "a$%b"; with no stored value the getter returns null.
     */
    var searchHistoryKeywords: List<String>?
        get() = MmkvStore.instance.defaultMmkv.getString("searchHistoryKeywords", null)
            ?.split("$%")
        set(value) {
            value?.run {
                // An empty list deletes the key instead of storing "", which would split back into
                // a list holding one empty string.
                if (isEmpty()) {
                    MmkvStore.instance.defaultMmkv.removeValueForKey("searchHistoryKeywords")
                } else {
                    MmkvStore.instance.defaultMmkv.putString("searchHistoryKeywords", joinToString("$%"))
                }
            } ?: MmkvStore.instance.defaultMmkv.removeValueForKey("searchHistoryKeywords")
        }

    /**
     * 是否隐藏自启动对话框
     */
    var isHideAutoStartDialog: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("hideAutoStartDialog", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("hideAutoStartDialog", value)
        }


    /**
     * 是否是第一次展示智能加速弹窗
     */
    var isKeyFirstShowAutoBoostDialog: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("keyFirstShowAutoBoostDialog", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("keyFirstShowAutoBoostDialog", value)
        }

    /**
     * 是否是第一次打开加速详情
     */
    var isKeyFirstOpenBoostDetail: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("keyFirstOpenBoostDetail", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("keyFirstOpenBoostDetail", value)
        }

    /**
     * 是否是第一次显示加速详情的提示
     */
    var isKeyFirstShowOpenBoostDetailTips: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("keyFirstShowOpenBoostDetailTips", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("keyFirstShowOpenBoostDetailTips", value)
        }

    /**
     * 是否第一次显示切换节点对话框
     */
    var isKeyFirstShowSwitchNodeDialog: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("keyFirstShowSwitchNodeDialog", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("keyFirstShowSwitchNodeDialog", value)
        }

    /**
     * 隐藏游戏功能-底tips显示判断，true-显示，false-关闭
     */
    var isShowHideGameTips : Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("showHideGameTips", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("showHideGameTips", value)
        }


    /**
     * 是否已显示过通知提示对话框
     */
    var isHasShowNotificationTipsDialog : Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("hasShowNotificationTipsDialog", false)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("hasShowNotificationTipsDialog", value)
        }

    /**
     * 是否点了好评弹窗确认，true-点击了，false-没有点击，
     */
    var isKeyHasClickPraiseDialogSure : Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("keyHasClickPraiseDialogSure", false)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("keyHasClickPraiseDialogSure", value)
        }


    /**
     * 动态加隐藏游戏包列表
     */
    val hideGamePackages: MutableList<String>?
        get() = MmkvStore.instance.defaultMmkv.getString("hideGamePackages", null)
            ?.split("$%")
            ?.toMutableList()


    /**
     * The list read from storage is a fresh copy, so the change is only kept because it is joined
     * and written back here.
     */
    fun addHideGamePackage(packageName: String?) {
        // Null or empty names are ignored.
        if (packageName.isNullOrEmpty()) return

        val list = hideGamePackages ?: mutableListOf()
        // A name already present is not added again, and nothing is written.
        if (!list.contains(packageName)) {
            list.add(packageName)
            val newStr = list.joinToString("$%")
            MmkvStore.instance.defaultMmkv.putString("hideGamePackages", newStr)
        }
    }

    fun removeHideGamePackage(packageName: String?) {
        if (packageName.isNullOrEmpty()) return

        val list = hideGamePackages ?: mutableListOf()
        list.remove(packageName)
        // Once the last package is removed, the key is written as null rather than an empty
        // string, so hideGamePackages returns null instead of [""].
        if (list.isEmpty()) {
            MmkvStore.instance.defaultMmkv.putString("hideGamePackages", null)
        } else {
            MmkvStore.instance.defaultMmkv.putString("hideGamePackages", list.joinToString("$%"))
        }
    }

    /**
     * Resets only the two in-memory session fields; nothing in storage changes.
     */
    fun resetSessionState() {
        sessionCounter = 0
        sessionStatus = 0
    }

    /**
     * 自动启动游戏
     */
    var isAutoStartGame: Boolean
        get() = MmkvStore.instance.defaultMmkv.getBoolean("autoStartGame", true)
        set(value) {
            MmkvStore.instance.defaultMmkv.putBoolean("autoStartGame", value)
        }


    /**
     * 首次启动时将旧 SharedPreferences 数据迁移到 MMKV
     */
    fun migrateLegacyPrefs() {
        // Copies legacy SharedPreferences values only while the stored launch count is 0. The
        // count itself is copied from the legacy value, so if that value was also absent or 0, the
        // copy runs again on the next call. Legacy booleans are read with toBoolean, which gives
        // true only for "true" in any letter case.
        if (openTimes == 0) {
            isAgreedPolicy = SharedPrefsHelper.getPrefsString(BaseApplication.instance, "agreedPolicy")?.toBoolean() ?: false
            MmkvStore.instance.defaultMmkv.putString("loginInfo_new", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "loginInfo_new"))
            MmkvStore.instance.defaultMmkv.putInt("openTimes", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "openTimes")?.toInt() ?: 0)
            MmkvStore.instance.defaultMmkv.putBoolean("hasDualChannelPermission", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "hasDualChannelPermission")?.toBoolean() ?: true)
            MmkvStore.instance.defaultMmkv.putBoolean("pullBtnShouldAnimate", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "pullBtnShouldAnimate")?.toBoolean() ?: true)
            MmkvStore.instance.defaultMmkv.putString("userLocale", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "userLocale"))
            MmkvStore.instance.defaultMmkv.putString("searchHistoryKeywords", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "searchHistoryKeywords"))
            MmkvStore.instance.defaultMmkv.putString("userLocale", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "userLocale"))
            MmkvStore.instance.defaultMmkv.putString("qqOrEmail", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "qqOrEmail"))
            MmkvStore.instance.defaultMmkv.putString("ApiLanguage", SharedPrefsHelper.getPrefsString(BaseApplication.instance, "ApiLanguage"))
        }
    }

    /**
     * 接口接收语言
     */
    var apiLanguage: String?
        get() = MmkvStore.instance.defaultMmkv.getString("ApiLanguage", null)
        set(value) {
            // Null or empty values delete the key, so the getter returns null rather than "".
            if (value.isNullOrEmpty()) {
                MmkvStore.instance.defaultMmkv.removeValueForKey("ApiLanguage")
            } else {
                MmkvStore.instance.defaultMmkv.putString("ApiLanguage", value)
            }
        }

    val forbidAppIdList: List<String>?
        get() {
            // The remote value from boostEvent is used only as the default when "forbidAppIDList"
            // has not been stored; a stored value always takes precedence.
            val remoteConfig = BriroRexState.instance.boostEvent.value
            val boostAppIds =
                MmkvStore.instance.defaultMmkv.getString("forbidAppIDList", remoteConfig?.forbidAppIdList)
            // The comma-separated text is split into IDs, e.g. "1,2" gives ["1","2"]; with neither
            // a stored nor a remote value the result is null.
            return boostAppIds?.split(",")
        }

    fun setForbidAppIdList(forbidAppIdList: String?) {
        // Stores the raw comma-separated text that forbidAppIdList later splits; passing null goes
        // straight to MMKV's putString.
        MmkvStore.instance.defaultMmkv.putString("forbidAppIDList", forbidAppIdList)
    }
}
