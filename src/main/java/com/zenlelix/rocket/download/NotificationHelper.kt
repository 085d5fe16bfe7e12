/*
 * Central place for the download notification channel. createChannel registers the channel once,
 * and createBuilder returns a builder bound to the same channel id, with icons chosen by API
 * level.
 */
package com.zenlelix.rocket.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.gp.R

object NotificationHelper {

    /**
     * On API 22 and up, the resource becomes the large icon and must be a bitmap drawable, or the
     * cast or the !! throws; the launcher icon is then the small icon. On older versions the given
     * resource is used as the small icon, and no large icon is set.
     */
    fun createBuilder(context: Context, largeIcon: Int): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        val channelId = "BrivaTiaChannel"
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(context, channelId)
            val drawable = ContextCompat.getDrawable(context, largeIcon) as BitmapDrawable?
            val icon = drawable!!.bitmap
            builder.setLargeIcon(icon)
            builder.setSmallIcon(R.mipmap.ic_launcher)
        } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder = NotificationCompat.Builder(context, channelId)
            val drawable = ContextCompat.getDrawable(context, largeIcon) as BitmapDrawable?
            val icon = drawable!!.bitmap
            builder.setLargeIcon(icon)
            builder.setSmallIcon(R.mipmap.ic_launcher)
        } else {
            builder = NotificationCompat.Builder(context, channelId)
            builder.setSmallIcon(largeIcon)
        }
        builder.setChannelId(channelId)
        return builder
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel(context: Context) {
        val channelId = "BrivaTiaChannel"
        val manager = NotificationManagerCompat.from(context)
        // The channel is created only if absent, so repeat calls keep the existing one along with
        // any settings the user changed. Low importance means its notifications make no sound.
        if (manager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(
                channelId,
                context.getString(R.string.notification_tap_download_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            manager.createNotificationChannel(notificationChannel)
        }
    }

}
