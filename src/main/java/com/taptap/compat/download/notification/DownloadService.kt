/*
 * A background service that passes DownloadInfo extras to a DownloadNotifier. start packs a
 * GroupDownloadTask into the "app_info" extra and starts the service. Each onStartCommand hands
 * that extra to the notifier, which tracks it once per identifier, and onDestroy stops every
 * tracked notification.
 */
package com.taptap.compat.download.notification

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import app.download.task.GroupDownloadTask
import com.taptap.compat.download.DownloadManager

/**
 * 下载通知服务
 */
class DownloadService : Service() {
  private var notifier: DownloadNotifier? = null

  override fun onCreate() {
    super.onCreate()
    notifier = DownloadNotifier(this)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel is created once per service creation, on Android O and later, before any
      // notification can be posted.
      DownloadManager.getInstance().config.notificationFactory?.createChannel(applicationContext)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    notifier?.stopAll()
  }

  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int
  ): Int {
    // A null intent tracks nothing.
    intent ?: return START_STICKY
    val downloadInfo = intent.getParcelableExtra<Parcelable>("app_info") as DownloadInfo
    notifier?.trackObject(downloadInfo)
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onBind(intent: Intent?): IBinder? = null

  companion object Result {
    fun start(
      context: Context,
      task: GroupDownloadTask?
    ) {
      task ?: return
      try {
        val service = Intent(context, DownloadService::class.java)
        // The fields go in by position, so filePath lands in packageName and extra lands in
        // appName.
        service.putExtra(
          "app_info",
          DownloadInfo(
            task.identifier,
            task.filePath,
            task.extra
          )
        )
        context.startService(service)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
