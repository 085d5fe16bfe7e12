/*
 * Routes a link string: empty input or a string that fails to parse stops here, booster-host links
 * go to the application's handler, and every other link goes to openUrl as given.
 */
package com.zenlelix.rocket.link

import android.content.Context
import android.net.Uri
import com.zenlelix.rocket.base.app.BaseApplication

object DeepLinkRouter {

    fun openDeepLink(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }

        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
        if (handleBoosterUri(context, uri)) {
            return
        }

        openUrl(context, url)
    }

    private fun handleBoosterUri(context: Context, uri: Uri): Boolean {
        // Returning true tells openDeepLink the link was consumed, so openUrl is skipped.
        return when (uri.host) {
            "booster" -> {
                BaseApplication.instance.handleUri(context, uri)
                true
            }
            else -> false
        }
    }
}
