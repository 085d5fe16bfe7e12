/*
 * Builds a minimal AppInfo from a GameBean: id as string, package name from the first package
 * channel, title, and an icon holding the large and small webp URLs.
 */
package com.zenlelix.rocket.download.app

import com.zenlelix.rocket.commonlibrary.bean.Image
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean

fun GameBean.convertApp(): AppInfo {
    val appInfo = AppInfo()
    appInfo.appId = taptapID.toString()
    // Empty channel list leaves the identifier null.
    val boosterGameChannel = packageChannel.firstOrNull()
    appInfo.identifier = boosterGameChannel?.packageName
    appInfo.title = name
    val image = Image()
    image.url = largeIconUrl
    image.mediumUrl = smallIconUrlWebp
    appInfo.icon = image
    return appInfo
}
