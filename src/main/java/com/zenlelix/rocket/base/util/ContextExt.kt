/*
 * Context helpers for package version, colours, screen size, layout inflation, process identity
 * and dp conversion. Each helper reads a system service or resources on every call and caches
 * nothing.
 */
package com.zenlelix.rocket.base.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat

fun Context.getVersionName(): String {
    // Reads this app's own PackageInfo with no flags.
    return packageManager.getPackageInfo(packageName, 0).versionName
}

fun Context.getResColor(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.screenHeight(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    // Fills the metrics from the default display; widthPixels and heightPixels in the next
    // function come from the same call.
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

fun Context.screenWidth(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

/**
 * The defaults inflate without a parent and without attaching.
 */
fun Context.inflate(resource: Int, root: ViewGroup? = null, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this).inflate(resource, root, attachToRoot)
}

/**
 * Returns false if the ActivityManager or its process list is null.
 */
fun Context.isMainProcess(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val packageName = packageName
    val myPid = Process.myPid()
    // A process counts as main only when both its pid matches this one and its name equals the
    // package name, so secondary processes named with a ":" suffix give false.
    return activityManager?.runningAppProcesses?.find { running ->
        running.pid == myPid && packageName == running.processName
    } != null
}

/**
 * dp 2 px
 */
fun Context.dp2px(dpValue: Int): Int {
    // Example: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28 px. Adding 0.5 before toInt
    // rounds positive values to the nearest pixel.
    val scale = resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}
