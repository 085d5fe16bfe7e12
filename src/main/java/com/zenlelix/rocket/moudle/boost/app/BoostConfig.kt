/*
 * Sets up the boost module when the app attaches, and picks the share text strings. onAttach
 * starts the social SDK only when SystemUtils.isIoChannel() is false, and starts TraceRoute only
 * when the app is in the foreground. initSocial registers three platform configs and then a WeChat
 * listener. That listener sends incoming intents to the "weixin" entry of the account session's
 * login providers. The companion helpers choose a string resource by platform and by whether the
 * game name is empty.
 */
package com.zenlelix.rocket.moudle.boost.app

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.taptap.compat.account.base.session.AccountSession
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.social.SocialSdk
import com.zenlelix.rocket.social.content.WXBaseReq
import com.zenlelix.rocket.social.content.WXBaseResp
import com.zenlelix.rocket.social.handler.wx.WxResultListener
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.social.platform.SinaPlatConfig
import com.zenlelix.rocket.traceroute.TraceRoute
import com.zenlelix.rocket.traceroute.model.TraceConfig

class BoostConfig : AppModule {

    /**
     * The super call runs first, so the base module attaches before this module's own setup.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!SystemUtils.isIoChannel()) {
            initSocial()
        }

        // 初始化 Traceroute 工具
        if (AppUtils.isAppForeground()) {
            // init is called before traceRouteConfig so the TraceConfig with maxTTl 8 is applied
            // to a set-up instance; in the background neither call is made.
            TraceRoute.init(context)
            TraceRoute.traceRouteConfig(TraceConfig(maxTTl = 8))
        }
    }

    private fun initSocial() {
        // This uses the application context from BaseApplication.INSTANCE, not the context passed
        // to onAttach.
        val context = BaseApplication.INSTANCE.applicationContext
        SocialSdk.init(
            context,
            PlatConfig(PlatformType.WECHAT, "WECHAT_APP_ID"),
            PlatConfig(PlatformType.QQ, "QQ_APP_ID"),
            SinaPlatConfig(
                PlatformType.SINA_WEIBO,
                "WEIBO_APP_KEY",
                "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,"
                    + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
            )
        )
        // The callback is registered only after SocialSdk.init has received the platform configs.
        SocialSdk.registerWxCallback(WeChatHandler())
    }

    private class WeChatHandler : WxResultListener {

        // 将微信回调交给账号模块中的微信登录处理
        override fun handleIntent(intent: Intent) {
            // This reads the current value of the providers holder, which is null until it has
            // been set.
            val loginData = AccountSession.getInstance().getLoginProviders().value

            // Request and result codes are passed as 0; if the map is null or has no "weixin" key,
            // the intent is dropped.
            loginData?.get("weixin")?.onActivityResult(0, 0, intent)
        }

        override fun onRequest(req: WXBaseReq) {
        }

        override fun onResponse(resp: WXBaseResp) {

        }

    }

    companion object {
        /**
         * 分享标题, 按游戏名是否为空以及平台(微博、朋友圈、其他平台)选择文案
         *
         * @param gameName 游戏名称
         * @param platform 平台名称
         */
        fun getShareTitle(gameName: String, platform: PlatformType): String {
            // For example, ("", WECHAT) takes the outer empty branch and then the else branch,
            // giving boostingPageShareTitleOtherPlatformNoGame; ("X", SINA_WEIBO) gives
            // boostingPageShareTitleWeibo formatted with "X".
            return if (gameName.isEmpty()) {
                if (platform == PlatformType.SINA_WEIBO) {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleWeiboNoGame, gameName)
                } else if (platform == PlatformType.WECHAT_CIRCLE) {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleMomentNoGame, gameName)
                } else {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleOtherPlatformNoGame, gameName)
                }
            } else {
                if (platform == PlatformType.SINA_WEIBO) {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleWeibo, gameName)
                } else if (platform == PlatformType.WECHAT_CIRCLE) {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleMoment, gameName)
                } else {
                    StringResHelper.getFormattedString(R.string.boostingPageShareTitleOtherPlatform, gameName)
                }
            }
        }

        /**
         * Only WECHAT_CIRCLE gets the moment content string; every other platform, WECHAT
         * included, gets boostingPageShareContent.
         */
        fun getShareContent(platform: PlatformType): String {
            return if (platform == PlatformType.WECHAT_CIRCLE) {
                StringResHelper.getFormattedString(R.string.boostingPageShareMomentContent)
            } else {
                StringResHelper.getFormattedString(R.string.boostingPageShareContent)
            }
        }
    }
}
