package com.taptap.compat.download.notification

/**
 * What DownloadNotifier keeps for one tracked download while its notification is shown.
 */
class NotificationState(val identifier: String)
