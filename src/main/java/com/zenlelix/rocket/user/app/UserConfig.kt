/*
 * Plugs the user module into app startup: it binds UserAboutRepository into Kodein, registers the
 * login and feedback APIs, and routes two deep-link paths. For the "ad" channel without
 * READ_PHONE_STATE, onPostInit asks for the permission and reports completion through result only
 * after the grant or deny callback runs; otherwise it reports at once. onDetach starts the OAID,
 * account and third-party login SDKs, and starts TapDB itself only when no permission request is
 * pending, since the permission callbacks start it otherwise.
 */
package com.zenlelix.rocket.user.app

import android.content.Context
import android.net.Uri
import com.tapdb.sdk.TapDB
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.base.util.getVersionName
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.permission.PermissionHelper
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.user.login.UserAboutRepository
import com.zenlelix.rocket.user.repository.api.FeedbackApi
import com.zenlelix.rocket.user.repository.api.LoginApi
import com.zenlelix.rocket.user.account.AccountSdkInitializer
import com.zenlelix.rocket.user.account.OaidHelper
import com.zenlelix.rocket.user.account.ThirdPartyLoginManager
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider

class UserConfig : AppModule {

    override fun getPriority(context: Context) = 1

    override fun createModule(context: Context): Kodein.Module {
        return Kodein.Module(
            "UserAboutLib",
            init = AboutLibSetup.instance
        )
    }

    override fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
        repositoryManager.registerServices(LoginApi::class.java)
        repositoryManager.registerServices(FeedbackApi::class.java)
    }

    override fun onPostInit(context: Context, result: (AppModule) -> Unit) {

        // result is held back until the user answers the permission dialog.
        if (needsPhoneStatePermission()) {
            PermissionHelper.requestPermission(
                android.Manifest.permission.READ_PHONE_STATE,
                PhoneStateGrantedAction(this, context, result),
                PhoneStateDeniedAction(this, context, result)
            )
        } else {
            result(this)
        }
    }

    override fun onDetach(context: Context) {
        super.onDetach(context)
        OaidHelper.init(context)
        AccountSdkInitializer.init(context)
        ThirdPartyLoginManager.init(context)
        // When the permission is still needed, TapDB is left to the grant or deny callback.
        if (!needsPhoneStatePermission()) {
            initTapDb(context)
        }
    }

    override fun handleUri(context: Context, path: String?, uri: Uri) = when (path) {
        "/to" -> {
            // A missing url becomes an empty string, while a missing title stays null.
            val url = uri.getQueryParameter("url") ?: ""
            val title = uri.getQueryParameter("title")
            UserRouter.openWebPage(context, url, title)
            true
        }
        "/officialList" -> {
            UserRouter.openOfficialPage(context)
            true
        }
        else -> super.handleUri(context, path, uri)
    }

    private fun needsPhoneStatePermission(): Boolean {
        val channel = AppPreferences.instance.storage?.channel
        // Only the "ad" channel asks for the permission; a null storage or channel never matches.
        return channel == "ad"
                && !PermissionHelper.isPermissionGranted(android.Manifest.permission.READ_PHONE_STATE)
    }

    private fun initTapDb(context: Context) {
        val versionName = context.getVersionName()
        val channelName = ChannelUtils.getChannel(context)
        TapDB.initWithClientId(
            context,
            AppActions.getBuildConfig()?.taptapId,
            channelName,
            versionName
        )
        val loginService = UserRouter.getUserDataInterface()
        val loginInfo = loginService?.getLoginInfo()
        // The TapDB user is set only when login info exists and the service reports a logged-in
        // state.
        if (loginInfo != null && loginService?.isLoggedIn() == true) {
            TapDB.setUser(loginInfo.uid.toString())
        }
    }

    class AboutLibSetup : (Kodein.Builder) -> Unit {

        companion object {
            val instance = AboutLibSetup()
        }

        override fun invoke(receiver: Kodein.Builder) {
            // provider builds a new UserAboutRepository on each lookup instead of sharing one
            // instance.
            receiver.bind<UserAboutRepository>() with receiver.provider { UserAboutRepository() }
        }
    }

    private class PhoneStateGrantedAction(
        private val config: UserConfig,
        private val context: Context,
        private val result: (AppModule) -> Unit
    ) : () -> Unit {

        /**
         * Starts TapDB before reporting completion, so result runs after the SDK is initialised.
         */
        override fun invoke() {
            config.initTapDb(context)
            result(config)
        }
    }

    private class PhoneStateDeniedAction(
        private val config: UserConfig,
        private val context: Context,
        private val result: (AppModule) -> Unit
    ) : () -> Unit {

        /**
         * Denial follows the same path as a grant, so startup goes on and TapDB starts without the
         * permission.
         */
        override fun invoke() {
            config.initTapDb(context)
            result(config)
        }
    }
}
