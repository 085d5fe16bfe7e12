/*
 * Opens a QQ group chat, or copies the QQ number to the clipboard. The default arguments come from
 * the current boost event's third-party config in BriroRexState and fall back to empty strings. If
 * the QQ app is installed and a group key is present, that key is launched as a URI and the method
 * returns. In every other case, including a launch that throws, the qq value goes to the clipboard
 * and an optional toast is shown.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState

class QqHelper {
    companion object {
        fun openQqChat(
            context: Context,
            qq: String = BriroRexState.instance.boostEvent.value?.getThirdPlatformConfig()?.qqGroup ?: "",
            qqGroupKey: String? = BriroRexState.instance.boostEvent.value?.getThirdPlatformConfig()?.qqGroupKey ?: "",
            toastContent: String = "",
        ) {
            if (isAppInstalled(context, "com.tencent.mobileqq")) {
                if (!qqGroupKey.isNullOrEmpty()) {
                    try {
                        val intent = Intent()
                        // The intent has only data and no action, so the key itself must be a URI
                        // that the system can resolve.
                        intent.setData(Uri.parse(qqGroupKey))
                        context.startActivity(intent)
                        // On a successful launch the clipboard fallback is skipped.
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // If the clipboard service is missing, nothing is copied and no toast is shown.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.let {
                it.setPrimaryClip(ClipData.newPlainText("qq", qq))
                // Leaving toastContent empty copies silently.
                if (!toastContent.isNullOrBlank()) {
                    Toast.makeText(context, toastContent, Toast.LENGTH_SHORT).show()
                }
            }
        }

        fun isAppInstalled(context: Context, packageName: String?): Boolean {
            // A null or empty package name counts as not installed, without asking PackageManager.
            if (packageName.isNullOrEmpty()) {
                return false
            }
            val packageManager = context.packageManager
            return try {
                // 使用 getPackageInfo 来检查应用是否已安装
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                false
            }
        }
    }
}
