/*
 * Keeps a service's foreground notification in step with the current game id and a ticking time
 * value. updateGameId asks the configured listener to build a notification and puts the service in
 * the foreground with it. onTick asks the listener to refresh the last notification with the given
 * millis and reposts it under the same id. onStop clears that state and leaves the foreground. The
 * coroutines run on the main thread and share the gameId and notification fields, and a gameId of
 * 0 means no game is set.
 */
package com.zenlelix.rocket.brirorex.booster.module

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.process.BoosterProcessHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BoosterNotification(private val service: Service) {

    private var mNotificationManager: NotificationManager? = null
    private val notificationId = 1
    private var gameId: Long = 0
    private var notification: Notification? = null

    init {
        mNotificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    fun onStop() {
        // With gameId back at 0, later ticks stop posting until updateGameId sets a new id.
        gameId = 0
        notification = null
        try {
            service.stopForeground(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listener's result is stored even when it is not posted, so the next tick builds on it;
     * notify errors are swallowed.
     */
    fun onTick(millis: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            val newNotification = BriroRex.config?.notificationListener?.onTimeUpdate(
                notification,
                gameId,
                millis
            ) ?: return@launch
            this@BoosterNotification.notification = newNotification
            try {
                if (!BoosterProcessHelper.isBoosterAlive() || gameId == 0.toLong()) {
                    return@launch
                }
                mNotificationManager?.notify(notificationId, newNotification)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Calls that repeat the current id return at once, so the notification is built and the
     * service started only once per id.
     */
    fun updateGameId(gameId: Long) {
        if (this.gameId == gameId) {
            return
        }
        this.gameId = gameId

        GlobalScope.launch(Dispatchers.Main) {
            notification =
                BriroRex.config?.notificationListener?.buildNotification(gameId)
            val newNotification = notification ?: return@launch
            // A newer updateGameId may have run before this coroutine did; then this result is not
            // used to start the foreground.
            if (this@BoosterNotification.gameId != gameId) {
                return@launch
            }
            service.startForeground(notificationId, newNotification)
        }
    }

}
