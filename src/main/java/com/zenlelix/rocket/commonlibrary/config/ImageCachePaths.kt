/*
 * Builds two image cache folder paths under the app's cache directory. Each is computed once, when
 * the companion first loads, and each ends with a slash.
 */
package com.zenlelix.rocket.commonlibrary.config

import com.zenlelix.rocket.base.app.BaseApplication
import java.io.File

interface ImageCachePaths {
    companion object {
        val notificationImageDir: String =
            BaseApplication.INSTANCE.cacheDir.absolutePath + File.separator + "images/notification/"

        val shareImageDir: String =
            BaseApplication.INSTANCE.cacheDir.absolutePath + File.separator + "images/share/"
    }
}
