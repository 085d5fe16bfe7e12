package com.zenlelix.rocket.global

import android.content.Context
import android.content.Intent
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.zenlelix.rocket.activity.InstallCompleteManager
import com.zenlelix.rocket.analytics.NetworkInitializer
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.base.LocaleManager
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.AppBuildConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.GlobalLiveData
import com.zenlelix.rocket.component.debug.DebugActivity
import com.zenlelix.rocket.updateutil.VersionManager
import com.zenlelix.rocket.utils.ServerHost
import com.zenlelix.rocket.widget.api.HeaderManger
import java.util.Locale

/**
 * The app's own component on the CC bus ("name.app"): what AppActions asks for.
 */
class AppActionHandler : IComponent {

    override fun getName() = "name.app"

    override fun onCall(cc: CC): Boolean {
        val context = cc.context ?: BaseApplication.instance
        val result = when (cc.actionName) {
            "action.app.getBuildConfig" -> CCResult.success("action.app.getBuildConfig", buildConfig(context))
            "action.get.loc" -> CCResult.success("action.get.loc", HeaderManger.getInstance().getLocBean())
            "action.app.checkUpdate" -> {
                val url = buildConfig(context).UPDATE_HOST + "app/android/latest"
                VersionManager.checkUpdate(url, url, !cc.getParamItem("key.app.passIgnore", true)) {
                    LogUtils.e("update check failed: ${it.message}")
                }
                CCResult.success()
            }
            "action.app.openDebugPage" -> {
                context.startActivity(Intent(context, DebugActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                CCResult.success()
            }
            "action.app.changeLanguage" -> {
                val locale = cc.getParamItem<Locale>("action.app.changeLanguage")
                AppPreferences.instance.userLocale = locale
                LocaleManager().updateLanguage(BaseApplication.instance, locale)
                CCResult.success()
            }
            "action.app.openInstallComplete" -> {
                InstallCompleteManager.showInstallComplete(cc.getParamItem("key.app.gameId", 0L), cc.getParamItem("key.app.tapBox", false))
                CCResult.success()
            }
            "action.app.net.init" -> {
                NetworkInitializer.initialize(context)
                CCResult.success()
            }
            "action.app.main.tab" -> {
                GlobalLiveData.progress.postValue(cc.getParamItem("key.action.app.main.tab.index", 0))
                CCResult.success()
            }
            "action.exit.tap_booster" -> {
                BoosterManager.stopBooster()
                AppUtils.exitApp()
                CCResult.success()
            }
            else -> CCResult.errorUnsupportedActionName()
        }
        CC.sendCCResult(cc.callId, result)
        return false
    }

    /**
     * The build's settings: the app's version from its package, its channel, and the hosts, which
     * the local server setting points at this machine.
     */
    private fun buildConfig(context: Context): AppBuildConfig {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val channel = ChannelUtils.getChannel(context) ?: ""
        return AppBuildConfig(
            DEBUG = SystemUtils.isDebugOpen(),
            APPLICATION_ID = context.packageName,
            BUILD_TYPE = "release",
            FLAVOR = channel,
            VERSION_CODE = info.versionCode,
            VERSION_NAME = info.versionName ?: "",
            API_HOST = ServerHost.of("https://gate.service.example/api/"),
            AREA = if (SystemUtils.isIoChannel()) "IO" else "CN",
            SERVER_TYPE = "Release",
            UPDATE_HOST = ServerHost.of("https://update.service.example/"),
            VERSIONTYPE_CODE = "",
            VERSION_TYPE = "Release",
            TAPTAPID = "",
            CLIENT_ID = "",
            CLIENT_SECRET = "",
            PN = "",
            LOGGERS_ID = "",
            ALI_LOG_END_POINT = "",
            ALI_LOG_KEY_ID = "",
            ALI_LOG_KEY_SECRET = "",
            ALI_LOG_PROJECT = "",
            CHANNEL = channel
        )
    }
}
