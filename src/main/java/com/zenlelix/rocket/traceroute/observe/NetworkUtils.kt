package com.zenlelix.rocket.traceroute.observe

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Stateless helpers that read device network state: the mobile data setting, the Wi-Fi signal
 * level and the write-settings state. It also provides a short timestamp string.
 */
object NetworkUtils {

    /**
     * 是否允许修改系统设置
     */
    @RequiresApi(Build.VERSION_CODES.M)
    internal fun isWriteSettingsAllowed(activity: Activity): Boolean {
        // Above API 23 this returns true and below it returns false. On API 23 it returns true
        // when the release string contains 6.0.1 or settings are writable; otherwise it returns
        // whether a rationale should be shown.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            true
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (!Build.VERSION.RELEASE.contains("6.0.1")
                && !Settings.System.canWrite(activity)
            ) {
                activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS)
            } else true
        } else {
            false
        }
    }

    /**
     * 获取Wifi信号强度等级
     */
    fun getWifiSignalLevel(context: Context): Int {
        val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiMgr.connectionInfo
        val levels = 5 //强度为0到4, 共5级
        // The current RSSI is mapped into buckets 0 to 4, where a higher bucket means a stronger
        // signal.
        return WifiManager.calculateSignalLevel(wifiInfo.rssi, levels)
    }

    /**
     * 是否能访问蜂窝移动网络
     */
    fun isMobileDataEnabled(context: Context): Boolean {
        // Starts false, so a failed lookup or reflective call logs the error and the method
        // returns false.
        var r : Boolean = false
        try {
            val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager ?: return false
            // API 26 and up reads isDataEnabled directly; older versions call getDataEnabled by
            // reflection.
            r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.isDataEnabled
            } else {
                val mtd = telephonyManager.javaClass.getDeclaredMethod("getDataEnabled")
                mtd?.invoke(telephonyManager) as Boolean
            }
        } catch (e: Exception) {
            Log.e("NetworkUtils", "getMobileDataEnabled: ", e)
        }
        return r
    }

    /**
     * Get formatted time with month-day hours:minutes:seconds
     */
    fun getFormattedTime(): String {
        // Formats the time as month-day with 24-hour time and no year, using the default locale
        // and time zone.
        return SimpleDateFormat("MM-dd HH:mm:ss").format(Date())
    }
}
