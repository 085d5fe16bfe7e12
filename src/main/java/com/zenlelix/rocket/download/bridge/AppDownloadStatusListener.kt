/*
 * Reacts to download status changes for ApkDetailTask items and ignores every other status. On
 * success it starts an install, reports the result and sends a download-complete log. On failure
 * it shows the error as a toast, reports the result, fills the task's fail code and source, and
 * sends a download-failed log. Both branches stop early when filePath is null, and reportResult
 * adds an event only when a current activity and a game-button status exist.
 */
package com.zenlelix.rocket.download.bridge

import android.text.TextUtils
import com.taptap.compat.account.base.utils.lifecycle.ActivityLifecycleTracker
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.tap.cache.AppCacheStore
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.router.AnalyticsActions
import com.zenlelix.rocket.install2.PackageHelper
import app.download.ApkDetailTask
import app.download.TaskIdentifiable
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
import app.download2.DownloadStatusListener
import app.download.error.ServerException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class AppDownloadStatusListener : DownloadStatusListener {
    override fun onStatusChanged(info: TaskIdentifiable, status: DownloadStatus, message: DownloadErrorMessage?) {
        when (status) {
            DownloadStatus.STATUS_SUCCESS -> {
                // The event status and the task's aggregateStatus must both be success; otherwise
                // nothing happens.
                if (info is ApkDetailTask && info.aggregateStatus == DownloadStatus.STATUS_SUCCESS) {
                    val pkgName = info.filePath ?: return
                    // the identifier is a ":"-separated list of tags
                    val fromTapBox = info.getIdentifier()?.split(":")?.firstOrNull { it == "tapBox" } != null
                    PackageHelper.instance.installFromDownload(BaseApplication.instance, pkgName, info, fromTapBox)
                    reportResult(pkgName, "Success")

                    // The log is looked up by identifier, and with none no action is sent; the
                    // update action is chosen when pkgName is installed, the new action otherwise.
                    AppCacheStore.instance.getLog(info.getIdentifier())?.also { log ->
                        if (com.blankj.utilcode.util.AppUtils.isAppInstalled(pkgName)) {
                            AnalyticsActions.sendLogAction(log.downloadUpdateComplete)
                        } else {
                            AnalyticsActions.sendLogAction(log.downloadNewComplete)
                        }
                    }
                }
            }

            DownloadStatus.STATUS_FAILED -> {
                if (info is ApkDetailTask) {
                    val pkgName = info.filePath ?: return
                    message?.also {
                        // The toast runs in a coroutine on the main dispatcher, not within this
                        // call.
                        GlobalScope.launch(Dispatchers.Main) {
                            ToastHelper.showShortToast(it.toString())
                        }
                    }
                    reportResult(pkgName, "Failure")

                    AppCacheStore.instance.getLog(info.getIdentifier())?.also { log ->
                        val errCode = info.firstError
                        // Example: firstError 42 gives "0042", or "10042" when result.prefix is
                        // non-empty; zero or negative gives null, which still overwrites failCode.
                        val errMsg = if (errCode > 0) {
                            String.format(Locale.US, "%04d", errCode).let {
                                if (TextUtils.isEmpty(info.result.prefix)) it else "1$it"
                            }
                        } else null
                        info.result.failCode = errMsg
                        // Any throwable from the logging below is caught and dropped, so it never
                        // reaches the caller.
                        try {
                            // For a ServerException neither source nor a failure log is recorded.
                            if (message?.error !is ServerException) {
                                info.result.source = message?.error?.javaClass?.simpleName
                                if (com.blankj.utilcode.util.AppUtils.isAppInstalled(pkgName)) {
                                    // errorCode is added only when errMsg and the action's params
                                    // are both non-null; a null action is passed to sendLogAction
                                    // as is.
                                    AnalyticsActions.sendLogAction(log.downloadUpdateFailed?.also {
                                        errMsg?.also { err ->
                                            it.params?.put("errorCode", err)
                                        }
                                    })
                                } else {
                                    AnalyticsActions.sendLogAction(log.downloadNewFailed?.also {
                                        errMsg?.also { err ->
                                            it.params?.put("errorCode", err)
                                        }
                                    })
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    private fun reportResult(pkgName: String, result: String) {
        val activity = ActivityLifecycleTracker.currentActivity() ?: return
        val status = GameButtonOauthHelper.instance.findStatus(pkgName) ?: return
        EventBuilder().apply {
            setPath(activity.getScreenUrl2())
            setAction("DownloadResult")
            setType("Game")
            setIdentify(status.appId)
            putParam("result_type", result)
        }.trackResult()
    }
}
