package com.taptap.compat.third_part.line.util

import android.content.Context

/**
 * Checks whether the application with the given package name is installed.
 */
fun isInstalled(context: Context, packageName: String): Boolean {
    // Any failure, including a missing package, counts as not installed.
    return try {
        context.packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (ignore: Throwable) {
        false
    }
}
