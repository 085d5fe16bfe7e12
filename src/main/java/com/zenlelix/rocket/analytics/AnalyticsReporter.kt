/*
 * Builds a basic analytics request from the device ID, build info, a location and a snapshot of
 * the cellular and Wi‑Fi signal, then hands it to AnalyticsCenter.basic. report is the entry
 * point. It reads the Android ID and network data on every call, while model and OS version are
 * read once when the object first loads. networkData does not throw: any exception is logged and
 * an empty network DTO comes back, so a report still goes out.
 */
package com.zenlelix.rocket.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsBasicReq
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsLocationDto
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsNetworkDto
import com.zenlelix.rocket.tgb.TGB

object AnalyticsReporter {
    private val model: String = Build.MODEL

    private val systemVersion = Build.VERSION.RELEASE

    private fun androidId(): String {
        return Settings.Secure.getString(
            BaseApplication.instance.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    private fun networkData(): AnalyticsNetworkDto {
        return try {
            val networkDelay = AnalyticsNetworkDto()
            val manager = BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // SignalStrength is only readable from API 28. Below that, or when the manager returns
            // null, the level is -1.
            val signalLevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                manager.signalStrength?.level ?: -1
            } else {
                -1
            }
            // The level goes into only one of g2/g3/g4, chosen by radio type. For example, LTE at
            // level 3 sets g4 = 3. Types not listed leave all three at their defaults.
            when (manager.networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> networkDelay.g2 = signalLevel
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_EHRPD -> networkDelay.g3 = signalLevel
                TelephonyManager.NETWORK_TYPE_LTE -> networkDelay.g4 = signalLevel
            }
            val connectivityManager =
                BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 23 the active network's transports are checked. A null network or null
            // capabilities yields false.
            val isWifi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            } else {
                NetworkUtils.isWifiConnected()
            }
            // On Wi‑Fi, wifi gets the same telephony level, so level 2 gives wifi = 2. Otherwise
            // it is 0.
            networkDelay.wifi = if (isWifi) signalLevel else 0
            return networkDelay
        } catch (ex: Exception) {
            LogUtils.e("TestDebug", "采集网络数据出错，${ex.message}")
            AnalyticsNetworkDto()
        }
    }

    /**
     * With a null dto the coordinates become 0.0/0.0. Only latitude and longitude are taken from
     * the caller's DTO, copied into a new one.
     */
    fun report(dto: AnalyticsLocationDto? = null) {
        val locationDto = AnalyticsLocationDto(dto?.latitude ?: 0.0, dto?.longitude ?: 0.0)
        // Arguments are positional and must match AnalyticsBasicReq's constructor order. A missing
        // build config yields empty strings for version type and code.
        val analyticsReq = AnalyticsBasicReq(
            androidId(),
            model,
            systemVersion,
            "3.4.3",
            locationDto,
            networkData(),
            TGB().sign(BaseApplication.instance),
            AppActions.getBuildConfig()?.versionType ?: "",
            AppActions.getBuildConfig()?.versionCode?.toString() ?: ""
        )
        AnalyticsCenter.basic(analyticsReq)
    }
}
