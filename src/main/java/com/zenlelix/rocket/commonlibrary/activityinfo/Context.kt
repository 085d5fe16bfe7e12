/*
 * Context helpers for reading the app label and the locale, and for finding the Activity behind a
 * context.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import java.util.Locale

/**
 * A labelRes of 0 gives "" rather than a failed string lookup.
 */
fun Context.getAppLabel() : String = applicationInfo.labelRes.let { if (it == 0) ""  else getString(it) }

fun Context.getLocalFromContext(): Locale? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, this reads the system-wide locale list rather than this context's
            // configuration.
            val locales = Resources.getSystem().configuration.locales
            if (locales.isEmpty) null else locales.get(0)
        } else {
            resources.configuration.locale
        }

fun Context.scanForActivity(): Activity? {
    // Activity is tested before ContextWrapper because an Activity is itself a wrapper. The chain
    // is unwrapped until an Activity is found or a non-wrapper base returns null.
    return when(this){
        is Activity -> this
        is ContextWrapper -> baseContext.scanForActivity()
        else-> null
    }
}
