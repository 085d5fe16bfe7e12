/*
 * Contract for driving a booster: binding to a Context, connecting, starting, stopping, restarting
 * and resetting, plus queries for connection state and the current game.
 */
package com.zenlelix.rocket.moudle.boost.listener

import android.content.Context
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean

interface BoosterController {
    fun isConnecting(): Boolean
    fun getGame(): GameBean?
    fun bind(context: Context)
    fun unbind(context: Context)
    fun connect(context: Context)
    fun disconnect()
    fun start(context: Context)
    fun reset()
    fun stop()
    fun restart(context: Context)
    fun speedUp(context: Context)
}
