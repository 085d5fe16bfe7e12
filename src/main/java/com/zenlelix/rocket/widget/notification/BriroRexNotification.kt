/*
 * Builds and refreshes the ongoing notification shown while a game is boosted. buildNotification
 * makes a fresh notification with the game's name, the cached icon file as its large icon and a
 * tap action that opens the boost screen. onTimeUpdate receives the previous notification and the
 * elapsed milliseconds. It writes the formatted time into that notification's sub-text, or
 * rebuilds the notification when a large icon has become available. initNotificationChannel
 * supplies the low-importance channel that the builder's channel id refers to.
 */
package com.zenlelix.rocket.widget.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.format.DateUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.application.App
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.config.ImageCachePaths
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.brirorex.listener.BoosterNotificationListener
import com.zenlelix.rocket.utils.AppStrings
import java.io.File
import java.io.FileInputStream

class BriroRexNotification: BoosterNotificationListener {

    private val channelId = "BriroRex"

    private val gameManager by lazy { GameRepository() }

    override fun buildNotification(gameId: Long): Notification {
        val gameBean = gameManager.getGameById(gameId)
        val gameName = gameBean?.name ?: ""

        val clazz = BoostActions.getBoostClass()
        // With no boost class the intent has no target. CLEAR_TOP plus SINGLE_TOP bring an
        // existing instance of that activity to the front instead of stacking a new one.
        val intent = clazz?.let { Intent(BaseApplication.instance, it) } ?: Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("key_intent_notification_vpn", true)

        // Request code 0 with FLAG_UPDATE_CURRENT means every build reuses the same PendingIntent
        // and replaces its extras.
        val mainPending: PendingIntent = PendingIntent.getActivity(
            BaseApplication.instance,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(BaseApplication.instance, channelId)
            .setWhen(0L)
            .setColor(ContextCompat.getColor(BaseApplication.instance, R.color.notificationIcon))
            .setLargeIcon(loadLargeIcon(gameId))
            .setContentTitle(AppStrings.getFormattedString(R.string.notificationContent, gameName))
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(mainPending)
        // A small icon is set on both paths; the platform rejects notifications without one.
        if (App.isIoVariant()) {
            notification.setSmallIcon(R.drawable.ic_notification_io)
        } else {
            notification.setSmallIcon(R.drawable.ic_notification)
        }
        return notification.build()
    }

    override fun onTimeUpdate(prevNotification: Notification?, gameId: Long, boostTime: Long): Notification {
        try {
            // 为什么大于等于8.0的时候，大图标取法不一样
            val hasIcon = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                prevNotification?.extras?.get(Notification.EXTRA_LARGE_ICON) != null
            } else {
                prevNotification?.getLargeIcon() != null
            }
            // The previous notification is reused when it already has a large icon, or when no
            // icon file exists, since a rebuild would gain nothing. Otherwise, for example once
            // the icon file has been cached after the first build, a fresh notification is built
            // so the icon appears.
            if (prevNotification != null && (hasIcon || loadLargeIcon(gameId) == null)) {
                prevNotification.extras.putString(
                    Notification.EXTRA_SUB_TEXT,
                    DateUtils.formatElapsedTime(boostTime / 1000)
                )
                return prevNotification
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val notification = buildNotification(gameId)
        notification.extras.putString(
            Notification.EXTRA_SUB_TEXT,
            DateUtils.formatElapsedTime(boostTime / 1000)
        )

        return notification
    }

    /**
     * LOW importance governs the channel on Android 8.0 and later; the builder's PRIORITY_HIGH
     * only applies below that.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initNotificationChannel(): NotificationChannel {
        return NotificationChannel(
            channelId,
            AppStrings.getFormattedString(R.string.app_name),
            NotificationManager.IMPORTANCE_LOW
        )
    }

    private fun buildIconPath(gameId: Long): String {
        // Plain concatenation, so the directory string must end with a separator for the game id
        // to become a file name inside it.
        return ImageCachePaths.notificationImageDir + gameId.toString()
    }

    private fun loadLargeIcon(gameId: Long): Bitmap? {
        return decodeLargeIcon(buildIconPath(gameId))
    }

    private fun decodeLargeIcon(iconPath: String): Bitmap? {
        val largeIconFile = File(iconPath)
        // Two-pass decode. The first pass, with inJustDecodeBounds, reads only the image size into
        // options, which sets the sample size for the second, real decode. This way a large cached
        // image is not fully loaded into memory. Each pass opens its own stream because the first
        // one consumes it.
        if (largeIconFile.exists()) {
            val res = BaseApplication.instance.resources
            val width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width)
            val height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            FileInputStream(largeIconFile).use { BitmapFactory.decodeStream(it, null, options) }
            options.inSampleSize = calculateInSampleSize(options, width, height)
            options.inJustDecodeBounds = false
            return FileInputStream(largeIconFile).use { BitmapFactory.decodeStream(it, null, options) }
        } else {
            return null
        }
    }

    @Suppress("LocalVariableName")
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Despite the names, these start as the full height and width and are halved only when the
        // image exceeds the target.
        val (_halfHeight, _halfWidth) = options.run { Pair(outHeight, outWidth) }
        var halfHeight = _halfHeight
        var halfWidth = _halfWidth
        var inSampleSize = 1
        // Example: a 512×512 image with a 128×128 target halves to 256. Since 256/1 and 256/2 are
        // both ≥ 128, the size doubles to 4. Then 256/4 = 64 < 128 stops the loop, so the result
        // is 4 and the image decodes at 128×128. An image within the target returns 1.
        if (halfHeight > reqHeight || halfWidth > reqWidth) {
            halfHeight /= 2
            halfWidth /= 2
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
