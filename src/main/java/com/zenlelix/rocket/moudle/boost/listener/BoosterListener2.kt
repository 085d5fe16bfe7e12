/*
 * Callbacks through which a booster reports to its UI: lifecycle, progress, connection state, game
 * selection, ping changes, errors, toggles, network switches, pause, focus, back-press and reset
 * events. onControllerAttached hands over the BoosterController used to drive the session.
 * onBackPressed defaults success to false.
 */
package com.zenlelix.rocket.moudle.boost.listener

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.config.ConnectionState
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError

interface BoosterListener2 {
    fun onBoostStart()
    fun onProgress(progress: Int)
    fun onNetworkEvent(state: ConnectionState)
    fun onNetworkEventWithFlag(state: ConnectionState, flag: Boolean)
    fun onGameSelected(game: GameBean, title: String?)
    fun onControllerAttached(controller: BoosterController)
    fun onPingUpdated(oldValue: PingInfo, newValue: PingInfo)
    fun onError(error: BoosterError)
    fun onAction(function: () -> Unit)
    fun onToggle(isOpen: Boolean)
    fun onNetworkChanged(isWifi: Boolean, isCellular: Boolean, isRedirectGamePage: Boolean)
    fun onStop()

    fun onPauseChanged(paused: Boolean)
    fun onBackPressed(success: Boolean = false)
    fun onFocusChanged(focus: Boolean)

    fun onReset(time: Boolean)
}
