/*
 * Implements the download library's NotificationFactory. createChannel sets up the low-importance
 * channel through NotificationHelper. createBuilder makes a builder on that channel whose tap
 * opens LaunchActivity. updateBuilder rewrites that builder with progress, speed and time left
 * while a task downloads, or with a failure title when it fails. Task data is looked up by
 * identifier in the DownloadManager singleton, and all text comes from the application instance's
 * string resources.
 */
package com.zenlelix.rocket.download

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.taptap.compat.download.DownloadManager
import com.taptap.compat.download.notification.NotificationState
import com.taptap.compat.download.notification.NotificationFactory
import com.zenlelix.rocket.activity.LaunchActivity
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.gp.R
import app.download2.DownloadStatus

class DownloadNotificationProvider : NotificationFactory {

    override fun createBuilder(context: Context): NotificationCompat.Builder {
        // This id must match the channel NotificationHelper creates, or on API 26 and up the
        // notification has no channel to post to.
        val channelId = "BrivaTiaChannel"
        val smallIcon = R.mipmap.ic_launcher
        val builder = NotificationHelper.createBuilder(context, smallIcon)
            .setChannelId(channelId)
        val notificationIntent = Intent()
        notificationIntent.setClass(context, LaunchActivity::class.java)
        notificationIntent.setPackage(context.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every download notification share one
        // PendingIntent, which always opens LaunchActivity.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        return builder
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun createChannel(context: Context) {
        NotificationHelper.createChannel(BaseApplication.instance)
    }

    override fun updateBuilder(
        context: Context,
        identifier: String?,
        builder: NotificationCompat.Builder,
        status: DownloadStatus?,
        detail: NotificationState?,
    ) {
        // Statuses other than downloading and failed leave the builder unchanged.
        when (status) {
            DownloadStatus.STATUS_DOWNLOADING -> {
                // An unknown identifier yields no task, so nothing is updated.
                DownloadManager.getInstance().getTask(identifier)?.let {
                    val total = it.totalSize
                    val size = it.downloadedSize
                    val speed = DownloadManager.getInstance().getSpeed(it.getIdentifier())
                    // The percentage is truncated: 4,000,000 of 10,000,000 bytes gives 40.
                    val pro = (size.toDouble() / total * 100).toInt()
                    // Even when the reported status is downloading, the builder changes only if
                    // the task's aggregate status agrees.
                    if (it.aggregateStatus == DownloadStatus.STATUS_DOWNLOADING) {
                        builder.setProgress(100, pro, false)
                        builder.setContentText(formatSpeed(speed, total, size))
                        builder.setContentTitle(
                            "${BaseApplication.instance.getString(R.string.notification_downloading, it.extra ?: "")} $pro%"
                        )
                    }
                }
            }
            DownloadStatus.STATUS_FAILED -> {
                // The task may be missing; its extra then falls back to an empty string in the
                // title.
                val task = DownloadManager.getInstance().getTask(identifier)
                builder.setContentTitle(
                    "${BaseApplication.instance.getString(R.string.notification_downloadfailed, task?.extra ?: "")}"
                )
            }
            else -> {}
        }
    }

    /**
     * Joins the formatted speed parts with spaces, then appends one of three endings: the finished
     * text when all bytes are in, a time-left text when speed is positive, or nothing when speed
     * is zero or less.
     */
    private fun formatSpeed(s: Long, total: Long, size: Long): String {
        var speed = s
        val text =
            com.zenlelix.rocket.link.formatSpeed(speed).joinToString(" ")
        val context = BaseApplication.instance
        val timeStr = if (size == total) {
            "$text${context.getString(R.string.down_speed_finish)}"
        } else if (speed > 0) {
            // Integer division, compared against second-based thresholds. Example: 6,000,000 bytes
            // left at 1,200 per unit gives 5000, which is over 3600, so the hour text gets 1 and
            // (5000 / 60) % 60 = 23. Anything over 86,400 shows only the day text.
            val remaining = (total - size) / speed
            "$text${
                if (remaining > 24 * 3600) {
                    context.getString(R.string.down_speed_day)
                } else if (remaining > 3600) {
                    context.getString(
                        R.string.down_speed_hour,
                        (remaining / 3600).toInt(),
                        ((remaining / 60) % 60).toInt()
                    )
                } else if (remaining > 60) {
                    context.getString(
                        R.string.down_speed_min,
                        (remaining / 60).toInt(),
                        (remaining % 60).toInt()
                    )
                } else {
                    context.getString(R.string.down_speed_second, remaining.toInt())
                }
            }"
        } else {
            text
        }
        return timeStr
    }

}
