/*
 * Supplies notifications for DownloadNotifier: createChannel runs on Android O and later,
 * createBuilder makes a fresh builder, and updateBuilder fills it for a status and an optional
 * NotificationState.
 */
package com.taptap.compat.download.notification

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.download2.DownloadStatus

interface NotificationFactory {
  @RequiresApi(Build.VERSION_CODES.O)
  fun createChannel(context: Context)

  fun createBuilder(context: Context): NotificationCompat.Builder
  fun updateBuilder(
    context: Context,
    id: String?,
    builder: NotificationCompat.Builder,
    status: DownloadStatus?,
    state: NotificationState?,
  )
}
