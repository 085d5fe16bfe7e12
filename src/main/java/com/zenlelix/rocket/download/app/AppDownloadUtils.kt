/*
 * Extension functions on AppInfo that combine the state of its download task with the installed
 * package's version code to give an AppStatus, and run the action for that state. Every task
 * lookup goes through DownloadManager by getDownloadLink(), so that link is the key shared by the
 * status, progress, pause, install and delete calls. toggleDownload branches on queryDwnStatus: a
 * paused task resumes, none or failed starts a download, downloading or pending pauses, and
 * success installs. A new download goes through a confirm dialog, then the mobile-data check, then
 * the storage permission, then the install-permission check before startTask. When no task exists
 * yet, convertAppInfo2ApkInfo builds one from the app's download data.
 */
package com.zenlelix.rocket.download.app

import android.content.Context
import com.taptap.compat.download.DownloadManager
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.permission.PermissionHelper
import com.zenlelix.rocket.commonlibrary.router.AnalyticsActions
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download.ApkInstallHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download.DownloadDialogHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download.MobileDownloadHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms.GmsAssistant
import com.zenlelix.rocket.tap.cache.AppCacheStore
import com.zenlelix.rocket.install2.PackageHelper
import app.download.ApkDetailTask
import app.download.DownloadInfoBean
import app.download.ObbFileStore
import app.download.TmpDirStorage
import app.download2.DownloadStatus

/**
 * Maps task state and installed version to one status; for example, with installed versionCode 10
 * and getVersionCode() 12, a paused task gives PauseUpdate and a finished task gives
 * ExistedUpdate; checkAll is passed on to the package lookup.
 */
fun AppInfo.getAppStatus(context: Context, checkAll: Boolean = false): AppStatus {
    // Holds the package info or null, not a boolean; any exception from the lookup counts as not
    // installed.
    val isInstalled = try {
        PackageHelper.instance.getPackageInfo(identifier, 0, checkAll)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    }
    val downloadStatus = queryDwnStatus()
    return when (downloadStatus) {
        DownloadStatus.STATUS_DOWNLOADING -> {
            // 下载中
            AppStatus.Downloading
        }
        DownloadStatus.STATUS_PENNDING -> {
            // 等待下载
            AppStatus.Pending
        }
        DownloadStatus.STATUS_PAUSED -> {
            // 暂停
            if (isInstalled != null && isInstalled.versionCode < getVersionCode()) {
                AppStatus.PauseUpdate
            } else {
                AppStatus.Pause
            }
        }
        // Finished download: an older installed copy gives ExistedUpdate, an equal or newer one
        // (installed 12, required 12) gives Running, and no installed copy gives Existed.
        DownloadStatus.STATUS_SUCCESS -> {
            if (isInstalled != null && isInstalled.versionCode < getVersionCode()) {
                AppStatus.ExistedUpdate
            } else if (isInstalled != null && isInstalled.versionCode >= getVersionCode()) {
                AppStatus.Running
            } else {
                AppStatus.Existed
            }
        }
        // Failed is treated the same as no task, so the button offers a fresh download or update.
        DownloadStatus.STATUS_NONE, DownloadStatus.STATUS_FAILED -> {
            // 开始下载
            if (isInstalled != null && isInstalled.versionCode >= getVersionCode()) {
                AppStatus.Running
            } else if (isInstalled != null && isInstalled.versionCode < getVersionCode()) {
                AppStatus.Update
            } else {
                AppStatus.NotInstalled
            }
        }
        else -> {
            // Any other status falls back to NotInstalled.
            AppStatus.NotInstalled
        }
    }
}

fun AppInfo.toggleDownload(context: Context) {
    // May be null when the context has no activity behind it; the dialog helpers then receive
    // null.
    val activity = context.scanForActivity()
    val downloadStatus = queryDwnStatus()
    when (downloadStatus) {
        DownloadStatus.STATUS_PAUSED -> {
            // 开始
            dispatchDownloadAction(activity, false)
        }
        DownloadStatus.STATUS_FAILED, DownloadStatus.STATUS_NONE -> {
            // A selected app with an update available installs directly; with no finished task,
            // install() falls back to the installed app's sourceDir.
            if (isSelected && PackageHelper.instance.isUpdateAvailable(identifier)) {
                install()
            } else {
                // 开始下载
                if (activity == null) {
                    // Without an activity the GMS tip is skipped, but the confirm dialog flow
                    // still runs.
                    dispatchDownloadAction(null, true)
                } else {
                    // The Play services tip is shown before the download dialog, and only when an
                    // activity is available.
                    if (this.isPlaySupported()) {
                        GmsAssistant.checkAndShowTip(activity)
                    }
                    dispatchDownloadAction(activity, true)
                }
            }
        }
        DownloadStatus.STATUS_DOWNLOADING,
        DownloadStatus.STATUS_PENNDING -> {
            // 暂停下载
            runCatching {
                pause()
            }
        }
        DownloadStatus.STATUS_SUCCESS -> {
            // 安装更新
            runCatching {
                install()
            }
        }
        else -> {}
    }
}

/**
 * Layout: [0] downloaded size, [1] total size, [2] speed; all zeros when no task exists for
 * downloadLink.
 */
fun AppInfo.getCurrentProgress(): LongArray {
    // Starts as three zeros, which is what callers get when no task matches the link.
    val result = LongArray(3)
    val task = DownloadManager.getInstance().getTask(getDownloadLink())
    if (task != null) {
        result[0] = task.downloadedSize
        result[1] = task.totalSize
        // Speed is looked up by the task's identifier, not by the download link.
        result[2] = DownloadManager.getInstance().getSpeed(task.getIdentifier())
    }

    return result
}

/**
 * 是否已下载
 */
fun AppInfo.hasDownloaded(): Boolean {
    // True for any status but NONE, so failed, pending and downloading tasks all count.
    val downloadStatus = queryDwnStatus()
    return downloadStatus != DownloadStatus.STATUS_NONE
}

fun AppInfo.hasDownloading(): Boolean {
    val downloadStatus = queryDwnStatus()
    return downloadStatus == DownloadStatus.STATUS_DOWNLOADING
}

/**
 * 安装应用
 */
fun AppInfo.install() {
    // Runs first so the task keyed by the download link carries the obb md5 and name before any
    // install starts.
    fixObbBeforeInstall()
    val task = DownloadManager.getInstance().getTask(getDownloadLink())
    val context = DownloadManager.getInstance().getContext()
    // With no context from DownloadManager nothing is installed.
    if (context != null) {
        // Only a task whose status is success installs from its downloaded file path.
        if (task != null && task.aggregateStatus == DownloadStatus.STATUS_SUCCESS) {
            PackageHelper.instance
                .installFromDownload(context, task.filePath, task, isSelected)
        } else if (isSelected) {
            val packageInfo = PackageHelper.instance
                .getApplicationInfo(identifier, 0)
            if (packageInfo != null && packageInfo.sourceDir != null) {
                PackageHelper.instance.installApk(
                    context,
                    identifier ?: "",
                    packageInfo.sourceDir,
                    isSelected
                )
            }
        }
    }
}

fun AppInfo.newDownload(): Boolean {
    val downloadStatus = queryDwnStatus()
    // True for exactly the states where toggleDownload starts a new download rather than resuming.
    return downloadStatus == DownloadStatus.STATUS_FAILED || downloadStatus == DownloadStatus.STATUS_NONE
}

/**
 * 暂停下载任务
 */
fun AppInfo.pause() {
    val task = DownloadManager.getInstance().getTask(getDownloadLink())
    if (task != null) {
        DownloadManager.getInstance().pauseTask(task)
    }
}

/**
 * 查询状态
 */
fun AppInfo.queryDwnStatus(): DownloadStatus {
    // No task means STATUS_NONE, so a deleted or never started download reads the same as a new
    // one.
    val task = DownloadManager.getInstance().getTask(getDownloadLink())
    if (task != null) {
        return task.aggregateStatus
    }
    return DownloadStatus.STATUS_NONE
}

/**
 * Builds a download task from the app's download data; when download is null the task is returned
 * with all fields unset.
 */
fun AppInfo.convertAppInfo2ApkInfo(): ApkDetailTask {
    val taskInfo = ApkDetailTask()
    download?.let { dto ->
        taskInfo.customIdentifier = dto.getApkKey(isSelected)
        taskInfo.identifier = dto.getAabKey(isSelected)
        taskInfo.extra = title
        // fileName receives the icon's url2, or an empty string when there is no icon.
        taskInfo.fileName = if (icon == null) "" else icon!!.url2
        taskInfo.filePath = identifier
        taskInfo.priority = getVersionCode()
        taskInfo.errorCode = getVersionName()
        // apk file
        val mainTask = TmpDirStorage()
        // The main apk task is attached only when the data includes an apk entry.
        dto.apk?.let { mainApk ->
            mainTask.totalSize = mainApk.size
            mainTask.identifier = mainApk.md5
            taskInfo.mainTask = mainTask
        }
        // split file
        dto.splits?.let { splits ->
            if (taskInfo.childTasks == null) {
                // The array is sized to the split count, then filled slot by slot with size and
                // md5 for each split.
                taskInfo.childTasks = arrayOfNulls<TmpDirStorage>(splits.size)
            }
            splits.forEachIndexed { index, apk ->
                val splitData = TmpDirStorage()
                splitData.totalSize = apk.size
                splitData.identifier = apk.md5
                taskInfo.childTasks[index] = splitData
            }
        }
        // obb file
        dto.obbs?.let { obbs ->
            if (taskInfo.subTasks == null) {
                taskInfo.subTasks = arrayOfNulls<ObbFileStore>(obbs.size)
            }
            obbs.forEachIndexed { index, obb ->
                val obbData = ObbFileStore(identifier)
                obbData.totalSize = obb.size
                obbData.identifier = obb.md5
                taskInfo.subTasks[index] = obbData
            }
        }
    }
    return taskInfo
}

fun AppInfo.fixObbBeforeInstall() {
    // Only the first obb is used; a missing or empty list sends null md5 and name.
    val obbs = download?.obbs?.takeIf {
        it.isNotEmpty()
    }?.get(0)
    DownloadManager.getInstance()
        .setObbInfo(getDownloadLink(), obbs?.md5, obbs?.name)
}

/**
 * 删除
 */
fun AppInfo.delete() {
    // Does nothing when no task exists for the link.
    val task = DownloadManager.getInstance().getTask(getDownloadLink())
    if (task != null) {
        DownloadManager.getInstance().removeTask(task)
    }
}

/**
 * alert is true for new downloads, adding the confirm dialog; a resume goes straight to the
 * mobile-data check.
 */
private fun AppInfo.dispatchDownloadAction(context: Context?, alert: Boolean) {
    if (alert) {
        // 提示, 确认, 流量下载提示
        DownloadDialogHelper.showDownloadDialog(context, this) {
            MobileDownloadHelper.checkMobileDownload(context) {
                checkStorageThenInstall(context)
            }
        }
    } else {
        // 流量下载提示
        MobileDownloadHelper.checkMobileDownload(context) {
            checkStorageThenInstall(context)
        }
    }
}

private fun AppInfo.checkStorageThenInstall(context: Context?) {
    // Inside the permission callback the log is stored, the status is recomputed with isSelected
    // as checkAll, and an analytics action is sent only for Update or NotInstalled.
    PermissionHelper.requestPermission("STORAGE", result = {
        AppCacheStore.instance.setLog(getDownloadLink(), log)
        val appStatus = this.getAppStatus(BaseApplication.instance, isSelected)
        when (appStatus) {
            AppStatus.Update -> {
                AnalyticsActions.sendLogAction(log?.downloadUpdate)
            }
            AppStatus.NotInstalled -> {
                AnalyticsActions.sendLogAction(log?.downloadNew)
            }
            else -> {}
        }
        // check install permission
        val task = (DownloadManager.getInstance().getTask(getDownloadLink()) ?: convertAppInfo2ApkInfo())
        ApkInstallHelper.checkInstallPermission(context, task) {
            // Reuses the existing task or the newly built one; its result is replaced with a fresh
            // DownloadInfoBean before starting.
            task.result = DownloadInfoBean()
            DownloadManager.getInstance().startTask(task)
        }
    })
}
