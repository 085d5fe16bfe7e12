/*
 * Holds the string key constants for the booster mode, the user token, the game package and game
 * id, and the isTapBox and double-channel flags.
 */
package com.zenlelix.rocket.brirorex.repository

import androidx.annotation.Keep

@Keep
internal interface BoosterCacheKey {
    /**
     * Constants only; the interface declares no members to implement.
     */
    companion object {
        // 模式
        const val KEY_MODE_BOOSTER = "boosterMode"

        // token
        const val KEY_BOOSTER_USER_TOKEN = "boosterUserToken"
        // package name
        const val KEY_BOOSTER_GAME_PKG = "boosterGamePkg"
        // game id
        const val KEY_BOOSTER_GAME_ID = "boosterGameId"
        // isTapBox
        const val KEY_BOOSTER_ISTAPBOX = "isTapBox"
        // isDoubleChannel
        const val KEY_ISDOUBLECHANNEL = "isDoubleChannel"
        // isSupportDoubleChannel
        const val KEY_ISSUPPORTDOUBLECHANNEL = "isSupportDoubleChannel"
    }
}
