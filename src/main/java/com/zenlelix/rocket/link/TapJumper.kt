/*
 * Opens TapTap, Play and market pages, picking addresses by build channel. Each method first tries
 * an app scheme through jumpUrl with throwOnFailure set, then catches the NoSuchElementException
 * and tries a web address, which jumpUrl opens without throwing. openGameChannel sends Google Play
 * builds straight to the Play listing, and openGameStore takes its scheme, fallback address and
 * target store package from the channel.
 */
package com.zenlelix.rocket.link

import android.content.Context
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.MarketConfig
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import java.util.NoSuchElementException

class TapJumper {

    companion object {

        fun openTapTap(context: Context) {
            try {
                // isIoChannel chooses between the two TapTap hosts here and in every fallback
                // below.
                val url = if (SystemUtils.isIoChannel()) "tapglobal://taptap.tw" else "taptap://taptap.com"
                jumpUrl(context, url, true)
            } catch (e: Exception) {
                jumpUrl(context, if (SystemUtils.isIoChannel()) "https://www.tap.io/" else "https://www.taptap.com/")
            }
        }

        fun openGameChannel(context: Context, gameInfo: GameBean?, appInfo: AppInfo? = null) {
            if (SystemUtils.isGooglePlay()) {
                // The first package in the game's channel list wins; appInfo's identifier is used
                // only when that is missing.
                val packageName = gameInfo?.packageChannel?.firstOrNull()?.packageName ?: appInfo?.identifier
                val url = "https://play.google.com/store/apps/details?id=$packageName"
                try {
                    jumpUrl(context, url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Google Play builds stop here even when the Play link fails, so TapTap is never
                // tried for them.
                return
            }
            // The game's taptapID takes precedence over appInfo's appId; with neither, the TapTap
            // home page opens instead of an app page.
            val appId = gameInfo?.taptapID?.toString() ?: appInfo?.appId
            if (appId.isNullOrEmpty()) {
                openTapTap(context)
            } else {
                var tapUrl = "taptap://taptap.com/app?app_id=$appId&source=outer|brirorex"
                tapUrl = if (SystemUtils.isIoChannel()) "tapglobal://taptap.tw/app?app_id=$appId&source=outer|brirorex" else tapUrl
                try {
                    jumpUrl(context, tapUrl, true)
                } catch (e: Exception) {
                    val url =
                        if (SystemUtils.isIoChannel()) "https://www.tap.io/app/$appId?source=outer|brirorex"
                        else "https://www.taptap.com/app/$appId?source=outer|brirorex"
                    jumpUrl(context, url)
                }
            }
        }

        /**
         * packageName goes to openUrl unchanged; among these methods only openGameStore sets it.
         */
        fun jumpUrl(context: Context, url: String, throwOnFailure: Boolean = false, packageName: String? = null) {
            openUrl(context, url, packageName) {
                // Throwing on failure lets the caller fall back to another address
                if (throwOnFailure) throw NoSuchElementException()
            }
        }

        fun openTapGroup(context: Context, appId: String?) {
            try {
                jumpUrl(context, "taptap://taptap.com/group?app_id=$appId&source=outer|brirorex", true)
            } catch (e: Exception) {
                jumpUrl(context, "https://www.taptap.com/app/$appId/topic")
            }
            // Tracked after either address is tried, with the current activity's screen path, or
            // null when no activity is found.
            EventBuilder().apply {
                setPath(context.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("Group")
                setIdentify(appId)
            }.trackClick()
        }

        fun openGameStore(context: Context? = null) {
            // With no context, the application instance serves both for the channel lookup and for
            // opening the link.
            val appContext = context ?: BaseApplication.instance
            val channel = ChannelUtils.getChannel(appContext)
            val supportMarketPackages = MarketConfig.marketPackages[channel]
            // The default target is the first store package configured for the channel, or null
            // when the channel has none.
            var packageName = supportMarketPackages?.firstOrNull()
            var uri = "market://details?id=" + BaseApplication.instance.packageName
            var url = UrlConfig.appUrl
            // The channel changes at most one of these: the market uri, the fallback url, the
            // target package, or the whole uri for taptap; other channels keep the defaults.
            when (channel) {
                "vivo" -> uri += "&th_name=need_comment"
                "GooglePlay" -> url = UrlConfig.playStoreUrl
                "oppo" -> try {
                    val supportPackages = MarketConfig.marketPackages["oppo"]
                    val packages = BaseApplication.instance.packageManager.getInstalledPackages(0)
                    // The first installed package that is also in the oppo list replaces the
                    // default; if listing packages fails, the default stays.
                    packageName = packages.map { it.packageName }.firstOrNull { supportPackages?.contains(it) == true } ?: packageName
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                "taptap" -> uri = if (SystemUtils.isIoChannel()) "tapglobal://taptap.tw/app?app_id=199535&source=outer|brirorex"
                else "taptap://taptap.com/app?app_id=180786&source=outer|brirorex"
            }
            // If the market or TapTap scheme cannot be opened, the fallback web address opens with
            // no target package.
            try {
                jumpUrl(appContext, uri, true, packageName)
            } catch (e: Exception) {
                jumpUrl(appContext, url)
            }
        }
    }
}
