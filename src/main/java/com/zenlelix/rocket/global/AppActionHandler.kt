package com.zenlelix.rocket.global

import android.content.Context
import android.content.Intent
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.blankj.utilcode.util.AppUtils
import com.zenlelix.rocket.activity.InstallCompleteManager
import com.zenlelix.rocket.analytics.NetworkInitializer
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.base.LocaleManager
import com.zenlelix.rocket.commonlibrary.livedata.AppBuildConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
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
            "action.app.changeLanguage" -> {
                val locale = cc.getParamItem<Locale>("action.app.changeLanguage")
                AppPreferences.instance.userLocale = locale
                LocaleManager().updateLanguage(BaseApplication.instance, locale)
                // The app starts again from its launcher, in the new language.
                AppUtils.relaunchApp()
                CCResult.success()
            }
            "action.app.net.init" -> {
                NetworkInitializer.initialize(context)
                CCResult.success()
            }
            "action.app.main.tab" -> {
                BriroRexState.progress.postValue(cc.getParamItem("key.action.app.main.tab.index", 0))
                CCResult.success()
            }
            "action.app.checkUpdate" -> {
                // The update host's latest version; the prompt parses the same answer. A check that
                // passes the ignored version (passIgnore false) prompts for it anyway.
                val url = buildConfig(context).updateHost + "app/android/latest"
                VersionManager.checkUpdate(url, url, !cc.getParamItem("key.app.passIgnore", true)) { it.printStackTrace() }
                CCResult.success()
            }
            "action.app.openInstallComplete" -> {
                InstallCompleteManager.showInstallComplete(cc.getParamItem("key.app.gameId", 0L), cc.getParamItem("key.app.tapBox", false))
                CCResult.success()
            }
            "action.app.openDebugPage" -> {
                context.startActivity(Intent(context, DebugActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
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
        // Not ChannelUtils.getChannel: it reads this config. The APK's own channel falls back to "official".
        val channel = "official"
        return AppBuildConfig(
            debug = false,
            applicationId = context.packageName,
            buildType = "release",
            flavor = "gp",
            versionCode = info.versionCode,
            versionName = info.versionName ?: "",
            apiHost = ServerHost.of("https://gate.service.example/api/"),
            area = "IO",
            serverType = "Release",
            updateHost = ServerHost.of("https://update.service.example/"),
            versionTypeCode = "",
            versionType = "Release",
            taptapId = "",
            clientId = "",
            clientSecret = "",
            pn = "",
            loggersId = "",
            aliLogEndPoint = ServerHost.of("https://log.service.example"),
            aliLogKeyId = "",
            aliLogKeySecret = "",
            aliLogProject = "rocket",
            channel = channel
        )
    }
}
