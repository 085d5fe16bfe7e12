/*
 * Lets the host supply the notification channel and notification for the booster service, and
 * rebuild that notification as boost time advances.
 */
package com.zenlelix.rocket.brirorex.listener

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import androidx.annotation.Keep

@Keep
interface BoosterNotificationListener {

    /**
     * 初始化通知渠道
     */
    @TargetApi(26)
    fun initNotificationChannel(): NotificationChannel

    /**
     *  创建加速服务的通知
     */
    fun buildNotification(id: Long): Notification

    /**
     * The previous notification may be null, yet a non-null Notification must be returned.
     */
    fun onTimeUpdate(notification: Notification?, id: Long, time: Long): Notification

}
