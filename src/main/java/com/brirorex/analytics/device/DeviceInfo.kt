package com.brirorex.analytics.device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs

/**
 * What the logs tell of the device: its network and its hardware. Without a context each answers null.
 */
object DeviceInfo {
    private fun activeNetwork(context: Context?) =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.takeIf { it.isConnected }

    /** "WIFI", "MOBILE" or another transport's name; "NONE" when no network is connected. */
    fun getNetworkStatus(context: Context?): String? {
        context ?: return null
        return activeNetwork(context)?.typeName?.uppercase() ?: "NONE"
    }

    /** The mobile network's type (such as "LTE"), empty on other networks. */
    fun getNetworkType(context: Context?): String? {
        context ?: return null
        return activeNetwork(context)?.takeIf { it.type == ConnectivityManager.TYPE_MOBILE }?.subtypeName ?: ""
    }

    fun getHardware(): String? = Build.HARDWARE

    /** The device's RAM in bytes. */
    fun getTotalMemory(context: Context?): String? {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }.totalMem.toString()
    }

    /** The data partition's size in bytes. */
    fun getTotalStorage(context: Context?): String? {
        context ?: return null
        return runCatching { StatFs(Environment.getDataDirectory().path).totalBytes.toString() }.getOrNull()
    }
}
