/*
 * Installs, uninstalls, launches and queries apps, each call choosing by useTapBox between
 * TapBoxManager and the system package manager, installer or intents. installFromDownload turns an
 * ApkDetailTask into one APK path or a map of split APK paths, widens file permissions along each
 * path, and hands the result to installApk or installSplitApks. Queries give null or false for an
 * empty package name, and isUpdateAvailable compares version codes from both sources. One shared
 * instance is created lazily under synchronization.
 */
package com.zenlelix.rocket.install2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import app.download.ApkDetailTask
import com.taptap.installer.InstallLauncher
import com.taptap.installer.SplitApkSeries
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.va.sdk.TapBoxManager
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

class PackageHelper {

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PackageHelper() }
        val instance: PackageHelper by lazyInstance
    }

    fun uninstallPackage(context: Context, pkg: String?, useTapBox: Boolean) {
        if (useTapBox) {
            if (pkg != null) {
                TapBoxManager.uninstallPackage(context, pkg)
            }
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the system uninstall screen start from a non-activity
            // context.
            val packageURI = Uri.parse("package:$pkg")
            val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(uninstallIntent)
        }
    }

    fun installFromDownload(context: Context, pkg: String, downInfo: ApkDetailTask, useTapBox: Boolean) {
        // A customIdentifier means a single APK: a non-resumable main task installs from its save
        // path, otherwise the patch's dstSavePath is used only if that file exists, and a null
        // mainTask does nothing.
        if (downInfo.customIdentifier != null) {
            val apkFile = downInfo.mainTask
            if (apkFile != null) {
                if (!apkFile.isResumable()) {
                    installApk(context, pkg,  apkFile.getSavePath(), useTapBox)
                } else {
                    val path = apkFile.patch?.dstSavePath
                    if (path != null && File(path).exists()) {
                        installApk(context, pkg, path, useTapBox)
                    }
                }
            }
        } else if (downInfo.identifier != null) {
            // An identifier means a split install, keyed "base" for the main task, and mainTask
            // must be non-null here or !! throws.
            val splitApks = HashMap<String, String>()
            splitApks["base"] = downInfo.mainTask!!.getSavePath()
            val splitFiles = downInfo.childTasks
            // Group 1 is the text between the dot after a dash-and-digits run and the trailing
            // apk, e.g. /d/game-12.config.arm64.apk gives the key config.arm64.
            val pattern: Pattern = Pattern.compile(".+-[0-9]+[\\.](.+).apk")
            splitFiles?.forEach { task ->
                var matcher: Matcher?
                val apkPath: String? = task?.getSavePath()
                grantPathPermissions(apkPath)
                if (apkPath != null) {
                    matcher = pattern.matcher(apkPath)
                    if (matcher.find()) {
                        // A later split with the same key replaces the earlier path, and paths
                        // that do not match are left out of the map.
                        matcher.group(1)?.let { splitApks.put(it, apkPath) }
                    }
                }
            }
            installSplitApks(context, splitApks, downInfo, pkg, useTapBox)
        }
    }

    fun getPackageInfo(pkg: String?, flags: Int, useTapBox: Boolean): PackageInfo? {
        // The system PackageManager throws NameNotFoundException for an unknown package, which
        // isPackageInstalled and isUpdateAvailable catch.
        if (pkg == null || pkg.isEmpty()) return null
        return if (useTapBox) {
            TapBoxManager.getPackageInfo(pkg, flags)
        } else {
            BaseApplication.instance.packageManager.getPackageInfo(pkg, flags)
        }
    }

    // Opens up the file and every parent directory so the installer can read it.
    private fun grantPathPermissions(path: String?) {
        // The walk goes up to the root, e.g. /a/b/c.apk touches c.apk, /a/b, /a and /, and
        // failures on one step are swallowed in setAllPermissions, so the walk continues.
        runCatching {
            if (!path.isNullOrEmpty()) {
                var file: File? = File(path)
                while (file != null) {
                    setAllPermissions(file)
                    file = file.parentFile
                }
            }
        }
    }

    fun installApk(context: Context, pkg: String, path: String, useTapBox: Boolean) {
        grantPathPermissions(path)
        if (useTapBox) {
            TapBoxManager.installByPath(context, pkg, path)
        } else {
            InstallLauncher.launchWithPath(path, context)
        }
    }

    private fun setAllPermissions(file: File?) {
        runCatching {
            if (file != null && file.exists()) {
                // Read and execute go to everyone (ownerOnly false) but write only to the owner,
                // the Boolean results are ignored, and missing files are skipped.
                file.setReadable(true, false)
                file.setWritable(true, true)
                file.setExecutable(true, false)
            }
        }
    }

    private fun installSplitApks(context: Context, splitApks: HashMap<String, String>, downInfo: ApkDetailTask, pkg: String, useTapBox: Boolean) {
        if (useTapBox) {
            TapBoxManager.installByPaths(context, pkg, splitApks)
        } else {
            // The system branch fills SplitApkSeries from downInfo's extra, fileName and filePath
            // as name, icon and package name, plus the split map.
            val builder = SplitApkSeries.Builder()
            builder.setAppName(downInfo.extra)
            builder.setIcon(downInfo.fileName)
            builder.setPkgName(downInfo.filePath)
            builder.setSplitApks(splitApks)
            InstallLauncher.launchWithSeries(builder.build(), context)
        }
    }

    fun launchApp(context: Context, pkg: String?, useTapBox: Boolean): Boolean {
        if (pkg.isNullOrEmpty()) return false
        if (useTapBox) return TapBoxManager.launchApp(context, pkg)
        // A null result, or any exception (printed), sends the lookup on to the fallback below.
        var resolvedIntent: Intent? = try {
            context.packageManager.getLaunchIntentForPackage(pkg)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // No launch intent: look for an activity of this package through the HOME category.
        if (resolvedIntent == null) {
            val intentToResolve = Intent(Intent.ACTION_MAIN)
            intentToResolve.addCategory(Intent.CATEGORY_HOME)
            intentToResolve.setPackage(pkg)
            val ris = context.packageManager.queryIntentActivities(intentToResolve, 0)
            // The first activity whose package equals pkg becomes an explicit LAUNCHER intent; if
            // none matches, false is returned.
            for (ri in ris) {
                val name = ri.activityInfo.packageName
                val cls = ri.activityInfo.name
                if (pkg == name) {
                    resolvedIntent = Intent(Intent.ACTION_MAIN)
                    resolvedIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    resolvedIntent.setComponent(ComponentName(pkg, cls))
                    break
                }
            }
        }
        if (resolvedIntent != null) {
            try {
                resolvedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(resolvedIntent)
            } catch (e: Error) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Setting flags replaces any existing ones with NEW_TASK alone, and true is returned
            // once an intent was found, even if startActivity threw.
            return true
        }
        return false
    }

    fun getApplicationInfo(pkg: String?, flags: Int, useTapBox: Boolean = false): ApplicationInfo? {
        if (pkg == null || pkg.isEmpty()) return null
        return if (useTapBox) {
            TapBoxManager.getApplicationInfo(pkg, flags)
        } else {
            BaseApplication.instance.packageManager.getApplicationInfo(pkg, flags)
        }
    }

    fun isPackageInstalled(pkg: String?, useTapBox: Boolean): Boolean {
        if (pkg == null || pkg.isEmpty()) return false
        // Any throw, such as an unknown package on the system side, counts as not installed.
        return runCatching {
            getPackageInfo(pkg, 0, useTapBox) != null
        }.getOrDefault(false)
    }

    fun isUpdateAvailable(pkg: String?): Boolean {
        if (pkg == null || pkg.isEmpty()) return false
        val localVersion = runCatching {
            getPackageInfo(pkg, 0, false)?.versionCode ?: -1
        }.getOrDefault(-1)
        val tabVersion = runCatching {
            getPackageInfo(pkg, 0, true)?.versionCode ?: -1
        }.getOrDefault(-1)
        // The local version must be positive and TapBox must have none or an older one: local 5
        // with TapBox 3 gives true, 5 with 5 gives false, and local -1 always gives false.
        return localVersion > 0 && (tabVersion <= 0 || localVersion > tabVersion)
    }
}
