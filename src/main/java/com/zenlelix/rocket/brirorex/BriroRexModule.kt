package com.zenlelix.rocket.brirorex

import android.app.Application
import android.content.Context
import android.content.Intent
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.brirorex.config.BriroRexConfig
import com.zenlelix.rocket.brirorex.listener.UserTokenProvider
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.widget.notification.BriroRexNotification

/**
 * Starts the booster engine with the app: the config names the app, the screen the VPN's settings
 * entry opens, the booster gate of the app's area, the boost's notification and the signed-in user's token.
 */
class BriroRexModule : AppModule {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = context.applicationContext as Application
        val openApp = application.packageManager.getLaunchIntentForPackage(application.packageName) ?: Intent()
        BriroRex.init(
            BriroRexConfig(application, openApp)
                .setArea(if (SystemUtils.isIoChannel()) BriroRexConfig.Area.IO else BriroRexConfig.Area.CN)
                .setNotificationListener(BriroRexNotification())
                // The online level: the sessions' logs are kept for REPORT and the online log export, as the debug page's OnLine keeps them.
                .setLogLevel(BoosterLogLevel.OnLine)
                .setUserTokenProvider(object : UserTokenProvider {
                    // Without a signed-in user there is no token, which the booster reports itself.
                    override fun tokenProvider(refresh: Boolean, callBack: (String?) -> Unit) {
                        // While no "name.user" component answers, there is no account service.
                        val account = runCatching { UserRouter.getUserDataInterface() }.getOrNull()
                        if (account?.isLoggedIn() == true) account.loginWithCallback(refresh) { callBack(it) } else callBack(null)
                    }
                })
        )
    }
}
