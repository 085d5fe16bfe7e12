/*
 * Works out the distribution channel name for the app. Builds whose config versionType is not
 * "Release" always get a fixed value. Release builds read the channel embedded in the installed
 * APK with the Walle ChannelReader, and fall back to "official" when nothing is found.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.content.Context
import com.meituan.android.walle.ChannelReader
import com.zenlelix.rocket.commonlibrary.router.AppActions
import java.io.File
import java.io.IOException

object ChannelUtils {
    private fun readChannelFromFile(apkFile: File): String? {
        return try {
            // Any failure while reading the APK, including a missing channel block, gives null
            // instead of throwing.
            ChannelReader.get(apkFile)?.getChannel()
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    @Throws(IOException::class)
    private fun readChannelFromApk(context: Context): String? {
        // sourceDir is the path of the installed base APK, where the channel is stored.
        val path: String = context.getApplicationInfo().sourceDir
        return readChannelFromFile(File(path))
    }

    fun getChannel(context: Context): String? {
        val config = AppActions.getBuildConfig()
        val isRelease = config?.versionType == "Release"
        // A null build config also counts as non-release here.
        if (!isRelease) return "taptap"
        var channel: String? = null
        try {
            channel = readChannelFromApk(context)
        } catch (e: Exception) {
        }
        // Both null and empty channels become "official", so the result is never empty.
        if (channel == null || channel.isEmpty()) channel = "official"
        return channel
    }

    //判断是否正式包
    fun isReleaseBuild(): Boolean {
        val config = AppActions.getBuildConfig()
        // This uses the same "Release" comparison as getChannel.
        return config?.versionType == "Release"
    }
}
