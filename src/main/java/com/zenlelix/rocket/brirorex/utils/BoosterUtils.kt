/*
 * Static helpers for file creation, device identifiers, dual-channel support by API level,
 * main-process detection and MD5 hashing. isMainProcess depends on getProcessName, which reads
 * /proc first and falls back to ActivityManager. Caught failures are printed and end up reported
 * as false, null or an empty string.
 */
package com.zenlelix.rocket.brirorex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.annotation.Keep

import com.zenlelix.rocket.brirorex.BriroRex

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

@Keep
object BoosterUtils {

    /**
     * Returns the current process's name, or null when neither /proc nor ActivityManager yields
     * it.
     */
    private fun getProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        var line: FileInputStream? = null
        try {
            val cmdlineDir = ByteArray(512);
            line = FileInputStream("/proc/$pid/cmdline")
            // A single read of at most 512 bytes, so longer command lines are cut off.
            val len = line.read(cmdlineDir)
            if(len > 0){
                // length of the name up to the first NUL byte
                var last = 0
                // cmdline separates arguments with NUL bytes, so only the first one, the process
                // name, is kept; for "com.a:svc\0x" last ends at 9.
                for (i in 0 until len) {
                    if(cmdlineDir[i].toInt() == 0){
                        break;
                    }
                    last = i + 1;
                }
                return String(cmdlineDir, 0, last)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                line?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Reached when /proc could not be read or was empty.
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps: List<ActivityManager.RunningAppProcessInfo>? = manager.runningAppProcesses
            if (runningApps == null) {
                return null
            }
            for (processInfo in runningApps) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Replaces any existing file with a new empty one; false if deleting, making the parent
     * directory or creating fails.
     */
    fun createFileByDeleteOldFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists() && !file.delete()) return false
        return if (!createOrExistsDir(file.parentFile)) false else try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }



    /**
     * True if the path already is a directory or mkdirs succeeds; an existing plain file gives
     * false.
     */
    fun createOrExistsDir(file: File?): Boolean {
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return file.isFile
        return if (!createOrExistsDir(file.parentFile)) false else try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }


    /**
     * A null ID or one fixed known value is returned as an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(): String {
        val id = android.provider.Settings.Secure.getString(BriroRex.config?.application?.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        if ("9774d56d682e549c" == id || id == null) {
            return ""
        }
        return id;
    }


    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }


    fun getModel(): String {
        var model: String? = Build.MODEL
        // Trims and strips every whitespace run, so "Pixel 7 Pro" becomes "Pixel7Pro"; a null
        // model gives an empty string.
        model = model?.trim { it <= ' ' }?.replace(Regex("\\s*"), "") ?: ""
        return model
    }


    fun getSDKVersionName(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Above Marshmallow always true, below it false; on Marshmallow, releases containing 6.0.1 are
     * refused, and others need WRITE_SETTINGS granted or a rationale to show.
     */
    fun isDeviceCanDoubleChannel(activity: Activity): Boolean {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            return true
        }
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            return if(Build.VERSION.RELEASE.contains("6.0.1")){
                false
            } else{
                if(Settings.System.canWrite(activity)){
                    true
                } else activity.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_SETTINGS)
            }
        }
        return false
    }

    fun isMainProcess(application: Application): Boolean {
        val context = application as Context
        val processName = getProcessName(context)
        val packageName = context.packageName
        // A null name never equals the package name, so an unknown process counts as not main.
        return processName == packageName
    }

    /**
     * Uppercase hex of the MD5 of the string's UTF-8 bytes, 32 characters; empty input or a
     * missing algorithm gives an empty string.
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        var md5: MessageDigest? = null
        try {
            md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(string.toByteArray())
            var result = ""
            for (b in bytes) {
                // Masking makes bytes unsigned and padding keeps two digits, so byte -1 gives "ff"
                // and 10 gives "0a".
                var temp = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result += temp
            }
            return result.uppercase(Locale.ROOT)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }




}
