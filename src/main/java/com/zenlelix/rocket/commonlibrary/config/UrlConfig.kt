/*
 * Supplies web addresses and region values that change with the distribution channel. Most members
 * are getters that call SystemUtils.isIoChannel() on every read, picking the global portal host
 * when it returns true and the domestic portal otherwise. Each address literal passes through
 * ServerHost.of before it is returned. A few addresses come instead from the server-provided inner
 * URL config held in BriroRexState, or depend on the release flag in AppPreferences. playStoreUrl
 * and shareImageUrl are set once, when the companion loads, instead of on each read.
 */
package com.zenlelix.rocket.commonlibrary.config

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.utils.ServerHost

interface UrlConfig {
    companion object {
        val reviewUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/app/199535/review")
            } else {
                ServerHost.of("https://www.portal.example/app/180786/review")
            }

        /**
         * Returns the same address as appUrl for each channel.
         */
        val appStoreUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/app/199535")
            } else {
                ServerHost.of("https://www.portal.example/app/180786")
            }

        val appUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/app/199535")
            } else {
                ServerHost.of("https://www.portal.example/app/180786")
            }

        val oauthAuthorizeUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/oauth2/v1/authorize")
            } else {
                ServerHost.of("https://www.portal.example/oauth2/v1/authorize")
            }

        val oauthTokenUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/oauth2/v1/token")
            } else {
                ServerHost.of("https://www.portal.example/oauth2/v1/token")
            }

        val profileUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/profile")
            } else {
                ServerHost.of("https://www.portal.example/profile")
            }

        /**
         * Built once from the installed package name, so it points at this build's own store
         * listing; it is the one address here that skips ServerHost.of.
         */
        val playStoreUrl: String =
            "https://play.google.com/store/apps/details?id=" + BaseApplication.INSTANCE.packageName

        /**
         * regionCode and regionPhoneCode switch together: TW with +886 on the io channel, and CN
         * with +86 otherwise.
         */
        val regionCode: String
            get() = if (SystemUtils.isIoChannel()) {
                "TW"
            } else {
                "CN"
            }

        val regionPhoneCode: String
            get() = if (SystemUtils.isIoChannel()) {
                "+886"
            } else {
                "+86"
            }

        val termsUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/terms/for-client")
            } else {
                ServerHost.of("https://www.portal.example/terms/for-client")
            }

        val privacyPolicyUrl: String
            get() = if (SystemUtils.isIoChannel()) {
                ServerHost.of("https://www.global-portal.example/privacy-policy/for-client")
            } else {
                ServerHost.of("https://www.portal.example/privacy-policy/for-client")
            }

        /**
         * This property is public and mutable, so any caller can replace it; its first value is
         * evaluated once, when the companion loads.
         */
        var shareImageUrl = ServerHost.of("https://images.cdn-store.example/market/lcs/82662c7df7664b7e977381f146e94886_360.png")

        // 非正式环境使用开发地址
        val weeklyReportUrl: String
            get() {
                // Comparing with true sends a null storage or a null isRelease to the dev branch.
                // In release, a missing event value or URL config yields an empty string.
                return if (AppPreferences.instance.storage?.isRelease == true) {
                    BriroRexState.instance.boostEvent.value?.getInnerUrlConfig()?.weeklyUrl ?: ""
                } else {
                    ServerHost.of("https://dev-m.service.example/weekly-report")
                }
            }

        // 非正式环境使用开发地址
        val ticketUrl: String
            get() {
                // Uses the same release test and empty-string fallback as weeklyReportUrl, but
                // takes the appeal address from the config.
                return if (AppPreferences.instance.storage?.isRelease == true) {
                    BriroRexState.instance.boostEvent.value?.getInnerUrlConfig()?.appealUrl ?: ""
                } else {
                    ServerHost.of("https://dev-ticket.service.example/#/step_2?type=3")
                }
            }

        val faqUrl: String
            get() {
                // The tag is fetched again on each read and placed straight after android in the
                // path, with no separator added.
                val languageTag = LanguageManager.getTraditionalLanguageTag()
                return ServerHost.of("https://html.pages.example/android$languageTag/faq.html")
            }

        /**
         * Has no local fallback: it returns an empty string whenever the boost event or its URL
         * config is absent.
         */
        val avoidKillGuideUrl: String
            get() = BriroRexState.instance.boostEvent.value?.getInnerUrlConfig()?.guideUrl ?: ""

        /** The account SDK's hosts: the TapTap API, the portal pages, and the account services. */
        fun getHost() = ServerHost.of("https://api.service.example")

        /**
         * Also serves as the base of getMigrateUrl, so the migrate page follows the same channel
         * choice.
         */
        fun getWebHost() = if (SystemUtils.isIoChannel()) {
            ServerHost.of("https://www.global-portal.example")
        } else {
            ServerHost.of("https://www.portal.example")
        }

        fun getServiceHost() = ServerHost.of("https://service.example")

        fun getAccountHost() = ServerHost.of("https://accounts.service.example")

        fun getOauthHost() = ServerHost.of("https://oauth.service.example")

        fun getPassportHost() = ServerHost.of("https://passport.service.example")

        /** The page where a user moves an old account to this one. */
        fun getMigrateUrl() = getWebHost() + "/account/migrate"

        /**
         * Unlike the other portal addresses, this one always uses the domestic portal host,
         * whatever the channel.
         */
        val topicUrl: String
            get() {
                return ServerHost.of("https://www.portal.example/topic/11215465")
            }
    }
}
