package com.zenlelix.rocket.application

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.IComponent
import com.blankj.utilcode.util.AppUtils
import com.zenlelix.rocket.analytics.AnalyticsActionHandler
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.NetworkStatusMonitor
import com.zenlelix.rocket.component.tapbox.TapBoxActionHandler
import com.zenlelix.rocket.download.BrivaTiaInitHelper
import com.zenlelix.rocket.global.AppActionHandler
import com.zenlelix.rocket.model.discovery.DiscoveryActionHandler
import com.zenlelix.rocket.moudle.boost.BoostModule
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.mygame.MyGameActionHandler
import com.zenlelix.rocket.statisticslog.StatisticsManager
import con.zenlelix.rocket.push.PushManager
import org.kodein.di.direct
import org.kodein.di.generic.instance

/**
 * The application. Its modules start here only once the user has agreed to the privacy policy;
 * before that, LaunchActivity starts them on consent.
 */
class App : BaseApplication() {

    override fun onCreate() {
        registerComponents()
        super.onCreate()
    }

    override fun shouldInitialize(): Boolean = AppPreferences.instance.isAgreedPolicy

    /** Once the modules run: the statistics log service, the push registration, downloads and the network state. */
    override fun onModulesReady() {
        StatisticsManager.init(this, true)
        PushManager.init(this)
        BrivaTiaInitHelper.init(this)
        kodein.direct.instance<NetworkStatusMonitor>().registerListener()
    }

    /** Each component of the CC bus, under its name. */
    private fun registerComponents() {
        listOf<IComponent>(
            AppActionHandler(),
            AnalyticsActionHandler(),
            MyGameActionHandler(),
            BoostModule(),
            UserModule(),
            DiscoveryActionHandler(),
            TapBoxActionHandler(),
        ).forEach { CC.registerComponent(it) }
    }

    companion object {
        /** Closes every activity and ends the process. */
        fun exitApp() {
            AppUtils.exitApp()
        }

        fun isIoVariant(): Boolean = SystemUtils.isIoChannel()
    }
}
