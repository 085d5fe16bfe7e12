package com.zenlelix.rocket.link

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the address in the app that handles it (ACTION_VIEW), in the given package when one is
 * named; failAction runs when no app can open it. Stands for GameLaunchUtilsKt's openUrl (the same
 * call, with its page view) until that file compiles; then this file goes.
 */
fun openUrl(context: Context, url: String, pkg: String? = null, failAction: (() -> Unit)? = null) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    pkg?.let { intent.setPackage(it) }
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        failAction?.invoke()
    }
}
