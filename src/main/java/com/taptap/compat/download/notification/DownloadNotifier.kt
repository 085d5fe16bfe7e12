/*
 * Turns download events into system notifications for downloads passed to track. track gives each
 * new identifier a notification id and start time, stores a DownloadRecord and NotificationState,
 * and registers this object as the DownloadManager callback for that id. onProgress then builds or
 * reuses a cached builder and reposts the notification while the task is downloading.
 * onStatusChanged cancels it on pause, none or success, or posts a dismissable failure notice.
 * Building goes through the factory taken from the DownloadManager config, so track must run
 * before any notification can appear.
 */
package com.taptap.compat.download.notification

import android.app.Notification
import android.app.Service
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
import com.taptap.compat.download.DownloadManager
import com.taptap.compat.download.callback.DownloadCallback
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

class DownloadNotifier(
  private val service: Service
) : DownloadCallback {
  companion object DownloadNotifierCompanion {
    /**
     * Shared by every notifier instance in the process, so ids keep advancing across new
     * instances.
     */
    private var nextId = 10
  }

  /**
   * Keyed by download identifier; only ids present here are acted on by the callbacks.
   */
  private val infos = ConcurrentHashMap<String, DownloadRecord>()

  private val notificationIds = Vector<Int>()
  /**
   * One builder per notification id, reused across progress updates so the notification keeps its
   * original when-time.
   */
  private val builders = ConcurrentHashMap<Int, NotificationCompat.Builder?>()
  private val states = ConcurrentHashMap<String, NotificationState?>()
  private var factory: NotificationFactory? = null

  // 通知 id 在 10 到 999 之间循环
  private val nextNotificationId: Int
    get() {
      // Example: nextId 998 gives 999; the next call gives 1000, which wraps to 10. The first id
      // ever returned is 11.
      var id = nextId + 1
      if (id >= 1000) {
        id = 10
      }
      nextId = id
      return id
    }

  fun track(info: DownloadInfo?) {
    if (info != null) {
      val key = info.identifier
      // Duplicates are ignored, so tracking a running download again keeps its original
      // notification id and timestamp.
      if (key != null && !infos.containsKey(key)) {
        val notificationId = nextNotificationId
        infos[key] = DownloadRecord(notificationId, System.currentTimeMillis(), info)
        // 这里需要进行callback的管理
        states[key] = NotificationState(key)
        DownloadManager.getInstance().addCallback(key, this)
      }
    }
    // The factory is refreshed on every call, even for null info; before the first call it is null
    // and no builder is made.
    val app = DownloadManager.getInstance()
    factory = app.config.notificationFactory
  }

  override fun onStatusChanged(
    id: String,
    status: DownloadStatus,
    errorMessage: DownloadErrorMessage?,
  ) {
    val record: DownloadRecord? = infos[id]
    // The empty fallback only happens when record is null, where the when block is skipped.
    val key: String = record?.info?.identifier ?: ""
    if (record != null) {
      when (status) {
        DownloadStatus.STATUS_PAUSED, DownloadStatus.STATUS_NONE -> {
          cancelNotification(record.notificationId)
          infos.remove(key)
          DownloadManager.getInstance().removeCallback(key, this)
        }

        DownloadStatus.STATUS_SUCCESS -> {
          // 成功
          cancelNotification(record.notificationId)
          infos.remove(key)
          states.remove(key)
          DownloadManager.getInstance().removeCallback(key, this)
        }

        DownloadStatus.STATUS_FAILED -> {
          // 失败了
          try {
            val builder = factory?.createBuilder(service)
            builder?.let {
              factory?.updateBuilder(
                service,
                id,
                builder,
                DownloadStatus.STATUS_FAILED,
                null,
              )
              it.setWhen(record.timestamp)
              val notification = it.build()
              // Auto-cancel lets the user dismiss the failure notice by tapping it; the record
              // stays in infos.
              notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
              showNotification(record.notificationId, notification)
            }
          } catch (e: Exception) {
            infos.remove(id)
            states.remove(key)
            cancelNotification(record.notificationId)
          }
        }

        else -> {}
      }
    }
  }

  override fun onProgress(
    id: String,
    downloaded: Long,
    total: Long,
    speed: Long,
  ) {
    // A zero or negative total produces no update.
    if (total > 0) {
      val record = infos[id]
      val state = states[id]
      if (record != null) {
        val task = DownloadManager.getInstance().getTask(record.info.identifier)
        if (task != null) {
          try {
            // Progress events that arrive after the task leaves the downloading state are ignored,
            // so a cancelled notification is not posted again.
            if (task.getAggregateStatus() === DownloadStatus.STATUS_DOWNLOADING) {
              if (builders[record.notificationId] == null) {
                val builder = factory?.createBuilder(service)
                if (builder != null) {
                  builder.setWhen(record.timestamp)
                  builders[record.notificationId] = builder
                }
              }
              val builder = builders[record.notificationId]
              if (builder != null) {
                factory?.updateBuilder(
                  service,
                  id,
                  builder,
                  DownloadStatus.STATUS_DOWNLOADING,
                  state,
                )
                val notification = builder.build()
                showNotification(record.notificationId, notification)
              }
            }
          } catch (e: Exception) {
            // Any failure while building or posting drops the record, so later events for this id
            // do nothing.
            infos.remove(id)
            cancelNotification(record.notificationId)
          }
        }
      }
    }
  }

  fun trackObject(info: Any?) {
    if (info is DownloadInfo) {
      track(info)
    }
  }

  fun stopAll() {
    // Only unregisters and cancels; the maps keep their entries.
    if (infos.size > 0) {
      for ((key, record) in infos) {
        DownloadManager.getInstance().removeCallback(key, this)
        try {
          cancelNotification(record.notificationId)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  private fun showNotification(
    notificationId: Int,
    notification: Notification,
  ) {
    // Errors from notify are swallowed, and the id is recorded only if notify returned.
    runCatching {
      val manager = NotificationManagerCompat.from(service)
      manager.notify(notificationId, notification)
      // 用于管理当前的通知
      notificationIds.add(notificationId)
    }
  }

  private fun cancelNotification(notificationId: Int) {
    runCatching {
      val manager = NotificationManagerCompat.from(service)
      manager.cancel(notificationId)
      // 删除管理
      notificationIds.remove(notificationId)
    }
  }

  inner class DownloadRecord(
    val notificationId: Int,
    val timestamp: Long,
    val info: DownloadInfo
  )
}
