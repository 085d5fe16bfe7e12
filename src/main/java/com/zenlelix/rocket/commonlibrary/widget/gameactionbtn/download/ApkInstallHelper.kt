/*
 * Gates an APK download behind install checks; callers pass the download as a lambda that runs
 * only when no check stops it. The checks apply only on API levels above Q and only to tasks with
 * non-empty sub-tasks. Without the unknown-sources permission, a dialog offers the settings screen
 * and the download is dropped. With the permission, an unwritable OBB parent directory relaunches
 * the app instead of downloading.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import app.download.ApkDetailTask
import com.blankj.utilcode.util.AppUtils
import com.zenlelix.rocket.commonlibrary.activityinfo.getAppLabel
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.tap.common.R
import java.io.File

object ApkInstallHelper {

    fun checkInstallPermission(context: Context?, apkInfo: ApkDetailTask, download: () -> Unit) {
        // Without an Activity no dialog can be shown, so the download proceeds unchecked.
        val ctx = context as? Activity
        if (ctx == null) {
            download.invoke()
            return
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && apkInfo.subTasks != null && apkInfo.subTasks.isNotEmpty()) {
            if (ctx.packageManager.canRequestPackageInstalls()) {
                if (checkObbWritable(ctx, apkInfo)) {
                    return
                }
            } else {
                DialogHelper.showMessageDialog(
                    activity = ctx,
                    title = ctx.getString(R.string.tap_booster_installer_request_permissions),
                    message = ctx.getString(R.string.tap_booster_installer_install_permission_tips, ctx.getAppLabel()),
                    confirmText = ctx.getString(R.string.tap_booster_installer_to_authorize),
                    cancelText = ctx.getString(R.string.boost_exit_network_check_cancel),
                    confirmUnit = {
                        kotlin.runCatching {
                            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}"))
                            // The settings result returns to the Activity's onActivityResult under
                            // this request code; runCatching keeps a failed launch from crashing.
                            ctx.startActivityForResult(intent, 7628)
                        }
                    }
                )
                // The download lambda is not called on this path, whichever dialog button is
                // pressed.
                return
            }
        }
        download.invoke()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkObbWritable(ctx: Activity, apkInfo: ApkDetailTask): Boolean {
        // Any exception inside is swallowed and the method falls through to false, letting the
        // download go ahead.
        kotlin.runCatching {
            if (!apkInfo.subTasks.isNullOrEmpty() && ctx.packageManager.canRequestPackageInstalls()) {
                var obbPath = ctx.obbDir.path
                // For example, a path ending in "/obb/<package>" or "/obb/<package>/" becomes
                // "/obb/", so write access is tested on the shared parent folder.
                obbPath = when {
                    // Removes the package name from the end of the OBB path before testing write
                    // access.
                    obbPath.endsWith(ctx.packageName, ignoreCase = false) -> {
                        obbPath.removeSuffix(ctx.packageName)
                    }
                    obbPath.endsWith(ctx.packageName + "/", ignoreCase = false) -> {
                        obbPath.removeSuffix(ctx.packageName + "/")
                    }
                    else -> obbPath
                }

                val f = File(obbPath)
                if (!f.canWrite()) {
                    AppUtils.relaunchApp(true)
                    // Returning true makes the caller skip the download while the app relaunches.
                    return true
                }
            }
        }
        return false
    }
}
