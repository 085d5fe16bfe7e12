/*
 * Puts an explanatory dialog in front of runtime permission requests and sends users to settings
 * pages when a permission cannot be requested. requestPermission is the entry point. When the
 * permission is already held it returns straight away through result. Otherwise it shows a
 * pre-tips dialog, runs the system request, and on a permanent denial offers the app details page.
 * openAutoStartSettings is separate: it walks autoStartActivities, then falls back to the app
 * details page of pkgName and finally to the main settings screen. Both dialogs are shown on the
 * current top activity.
 */
package com.zenlelix.rocket.commonlibrary.permission

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getAppLabel
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.view.DialogHelper

object PermissionHelper {

    /**
     * Shows the rationale before the system prompt. With no top activity it skips the dialog and
     * calls onConfirm directly, so the permission request still goes ahead.
     */
    private fun showPermissionPreTipsDialog(permission: String, onCancel: () -> Unit, onConfirm: () -> Unit) {
        val topActivity = getTopActivity() ?: return onConfirm()
        var permissionName = ""
        // Only the storage group key and READ_PHONE_STATE get a message naming the app; any other
        // key keeps the initial value of permissionName.
        when (permission) {
            "STORAGE" -> {
                permissionName = topActivity.getString(R.string.tap_booster_installer_install_permission_pre_tips, topActivity.getAppLabel())
            }
            "android.permission.READ_PHONE_STATE" -> {
                permissionName = topActivity.getString(R.string.tap_booster_installer_read_phone_permission_pre_tips, topActivity.getAppLabel())
            }
        }
        val title = topActivity.getString(R.string.tap_booster_installer_request_permissions)
        val confirm = topActivity.getString(R.string.tap_booster_installer_to_authorize)
        val cancel = topActivity.getString(R.string.boost_exit_network_check_cancel)
        DialogHelper.showMessageDialog(topActivity, title, permissionName, confirm, cancel, onConfirm, onCancel)
    }

    /**
     * Expands the key through PermissionConstants.getPermissions and checks all resulting
     * permissions together, so a group counts as granted only as a whole.
     */
    fun isPermissionGranted(permission: String): Boolean {
        return PermissionUtils.isGranted(*PermissionConstants.getPermissions(permission))
    }

    /**
     * result runs only when everything is granted. onCancel runs when the user cancels the
     * pre-tips dialog and also on any denial, including after the settings dialog has been
     * offered.
     */
    fun requestPermission(permission: String, onCancel: (() -> Unit)? = null, result: () -> Unit) {
        val permissionGranted = isPermissionGranted(permission)
        if (permissionGranted) {
            result()
            return
        }
        showPermissionPreTipsDialog(permission, {
            onCancel?.invoke()
        }) {
            // The same key is handed to PermissionUtils. The callback must be registered before
            // request() so that the outcome reaches it.
            val permissionUtils = PermissionUtils.permission(permission)
            permissionUtils.callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, grantedList: MutableList<String>, deniedForeverList: MutableList<String>, deniedList: MutableList<String>) {
                    if (isAllGranted) {
                        result()
                    } else {
                        // A non-empty deniedForeverList means the system prompt will not appear
                        // again, so the user is pointed at the app details page; onCancel below
                        // still runs in this case.
                        if (deniedForeverList.size > 0) {
                            showAutoStartSettingsDialog()
                        }
                        onCancel?.invoke()
                    }
                }
            })
            permissionUtils.request()
        }
    }

    /**
     * Offers the app details page of this package; only the confirm action is given a handler
     * here.
     */
    private fun showAutoStartSettingsDialog() {
        val topActivity = getTopActivity() ?: return
        val title = topActivity.getString(R.string.gms_dialog_title)
        val message = topActivity.getString(R.string.tap_booster_open_permission_error)
        val confirm = topActivity.getString(R.string.button_ok)
        val cancel = topActivity.getString(R.string.boost_exit_network_check_cancel)
        DialogHelper.showMessageDialog(topActivity, title, message, confirm, cancel, {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", topActivity.packageName, null)
            topActivity.startActivity(intent)
        })
    }

    /**
     * pkgName is used only by the app details fallback; the vendor pages are opened without it.
     */
    fun openAutoStartSettings(context: Context, pkgName: String) {
        // Try the known vendor auto-start pages first, then the app details page, then the system settings
        val isOpenSuccess = try {
            var success = false
            // One intent is reused and its component is overwritten for each entry.
            // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            for ((key, value) in autoStartActivities) {
                intent.component = ComponentName(key, value)
                // resolveActivity skips entries whose package or activity is absent on this
                // device. A start that still throws is logged, and the next entry is tried.
                if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        context.startActivity(intent)
                        success = true
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The throw routes to the outer catch, so finding no usable entry and any unexpected
            // error both yield false.
            if (!success) {
                throw IllegalStateException("")
            }
            true
        } catch (e: Throwable) {
            false
        }
        if (!isOpenSuccess) {
            val isOpenDetailSuccess = try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", pkgName, null)
                context.startActivity(intent)
                true
            } catch (e: Throwable) {
                false
            }
            if (!isOpenDetailSuccess) {
                try {
                    // Last resort; a failure here is ignored and the call returns with nothing
                    // opened.
                    context.startActivity(Intent(Settings.ACTION_SETTINGS))
                } catch (e: Throwable) {
                    // no-op
                }
            }
        }
    }

    // Package and activity of the vendor pages that manage auto-start permissions
    private val autoStartActivities = listOf(
        "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
        "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity",
        "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
        "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity",
        "com.huawei.systemmanager" to "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
        "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
        "com.coloros.safecenter" to "com.coloros.safecenter.startupapp.StartupAppListActivity",
        "com.oppo.safe" to "com.oppo.safe.permission.startup.StartupAppListActivity",
        "com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
        "com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
        "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
        "com.samsung.android.lool" to "com.samsung.android.sm.battery.ui.BatteryActivity",
        "com.samsung.android.lool" to "com.samsung.android.sm.ui.battery.BatteryActivity",
        "com.htc.pitroad" to "com.htc.pitroad.landingpage.activity.LandingPageActivity",
        "com.asus.mobilemanager" to "com.asus.mobilemanager.MainActivity",
        "com.transsion.phonemanager" to "com.itel.autobootmanager.activity.AutoBootMgrActivity",
        "com.android.settings" to "com.android.settings.Settings\$AppAndNotificationDashboardActivity"
    )
}
