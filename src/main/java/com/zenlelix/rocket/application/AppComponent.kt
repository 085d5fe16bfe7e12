package com.zenlelix.rocket.application

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppBuildConfig
import com.zenlelix.rocket.utils.ServerHost

/**
 * The app's component on the CC bus ("name.app"): the actions that AppActions calls.
 */
class AppComponent : IComponent {

    override fun getName(): String = "name.app"

    override fun onCall(cc: CC): Boolean {
        when (cc.actionName) {
            "action.app.getBuildConfig" -> CC.sendCCResult(cc.callId, CCResult.success(cc.actionName, buildConfig))
            else -> CC.sendCCResult(cc.callId, CCResult.errorUnsupportedActionName())
        }
        return false
    }

    private companion object {
        /** This build's values: the global (IO) release of the app. */
        val buildConfig: AppBuildConfig by lazy {
            val app = BaseApplication.instance
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            AppBuildConfig(
                debug = false, applicationId = app.packageName, buildType = "release", flavor = "gp",
                versionCode = info.versionCode, versionName = info.versionName ?: "",
                apiHost = ServerHost.of("https://gate.service.example/api/"), area = "IO", serverType = "Release",
                updateHost = "", versionTypeCode = "", versionType = "Release", taptapId = "199535",
                clientId = "", clientSecret = "", pn = "TapRocket", loggersId = "", aliLogEndPoint = "",
                aliLogKeyId = "", aliLogKeySecret = "", aliLogProject = "", channel = "gp"
            )
        }
    }
}
