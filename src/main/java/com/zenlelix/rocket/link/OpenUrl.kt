package com.zenlelix.rocket.link

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the address in the app that handles it (ACTION_VIEW), in the given package when one is
 * named; onFailure runs when no app can open it.
 */
fun openUrl(context: Context, url: String, packageName: String? = null, onFailure: (() -> Unit)? = null) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    packageName?.let { intent.setPackage(it) }
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        onFailure?.invoke()
    }
}
