/*
 * Turns game and link data into started activities and user prompts: it opens web links with
 * page-view tracking, picks a package for a game and either starts it or offers a download dialog,
 * and formats byte rates for display. launchBoosterGame resolves a package name and hands it to
 * openGameWithPackage, which calls ProcessKiller, launches through PackageHelper and confirms with
 * a delayed toast. Dialogs attach to ActivityUtils.getTopActivity() and are skipped when it yields
 * null. The functions keep no state of their own.
 */
package com.zenlelix.rocket.link

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.brirorex.analytics.tracking.Analytics
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.ProcessKiller
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.install2.PackageHelper
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * open website
 */
fun openUrl(
    context: Context,
    url: String,
    pkg: String? = null,
    failAction: (() -> Unit)? = null
) {
    try {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            // NEW_TASK lets the start succeed from the application context used below when no
            // activity wraps the given context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.parse(url)
            if (pkg != null) {
                setPackage(pkg)
            }
        }
        val activity = context.scanForActivity()
        val activityUrl = if (activity != null) activity.getScreenUrl2() else null
        // The tracked path is the outer-web prefix with the raw URL appended; tracking runs before
        // the start, so a link that then fails to open is still counted.
        val path = PagePaths.webOuterPath + url
        Analytics.trackPageView(path, activityUrl)
        if (activity != null) {
            activity.startActivity(intent)
        } else {
            context.applicationContext.startActivity(intent)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        failAction?.invoke()
    }
}

/**
 * launch game
 */
fun launchBoosterGame(gameBean: GameBean, isChangePkg: Boolean) {
    // Local games, or a package change, take the first named channel without checking that it is
    // installed; the elvis return leaves the whole function, so no dialog is shown when no channel
    // has a name.
    val packageName: String? = if (gameBean.isLocal || isChangePkg) {
        gameBean.packageChannel.mapNotNull { it.packageName }.firstOrNull() ?: return
    } else {
        // Otherwise only channels whose package has a launch intent count, and the first such
        // channel in list order wins.
        val packageNameList = gameBean.packageChannel.filter {
            it.packageName?.let { pkg ->
                BaseApplication.instance.packageManager?.getLaunchIntentForPackage(pkg)
            } != null
        }
        if (packageNameList.isNotEmpty()) {
            packageNameList[0].packageName
        } else {
            null
        }
    }
    if (packageName == null) {
        // On these builds or devices a missing game is dropped silently rather than prompting a
        // download.
        if (SystemUtils.isGooglePlay() || SystemUtils.isDomesticBrandDevice()) {
            return
        }
        // 提示去下载页
        val message = StringResHelper.getFormattedString(R.string.alertBoostingPageGameNotInstalledContent)
        val btnOk = StringResHelper.getFormattedString(R.string.alertBoostingPageGameNotInstalledButtonOK)
        val btnCancel = StringResHelper.getFormattedString(R.string.alertBoostingPageGameNotInstalledButtonCancel)
        // Shows no dialog when ActivityUtils.getTopActivity() yields null.
        val activity = ActivityUtils.getTopActivity() ?: return
        // Confirming opens the game's channel through TapJumper; cancelling does nothing.
        DialogHelper.showMessageDialog(activity, null, message = message, confirmText = btnOk, cancelText = btnCancel, confirmUnit = {
            TapJumper.openGameChannel(activity, gameBean)
        }, cancelUnit = {

        })
    } else {
        openGameWithPackage(packageName, isChangePkg = isChangePkg)
    }
}

/**
 * Selected area of the game, else the parent game's region, else the app's title labels.
 */
fun getGamePackageNames(info: AppInfo?): List<String>? {
    // Each level returns a one-element list; only when both cached values are null does the result
    // fall through to titleLabels, which may itself be null.
    val selectRegion: String? = GameStateCache.getGameState(info?.identifier)?.gameSelectedAreaText
    if (selectRegion != null) {
        return listOf(selectRegion)
    }
    val region = GameStateCache.getGameState(info?.identifier)?.parentGame?.region
    if (region != null) {
        return listOf(region)
    }
    return info?.titleLabels
}

/**
 * Asks the user to get the game from its channel.
 */
fun showGetGameDialog(game: GameBean?, info: AppInfo?) {
    val activity = ActivityUtils.getTopActivity() ?: return
    var message = BaseApplication.instance.getString(R.string.alertDiscoveryGetGameContent)
    var btnOk = BaseApplication.instance.getString(R.string.alertDiscoveryGetGameButtonTextOK)
    val btnCancel = BaseApplication.instance.getString(R.string.alertDiscoveryGetGameButtonTextCancel)

    // On Google Play builds the message and confirm text are swapped for Play-specific strings
    // while the cancel text stays.
    if (SystemUtils.isGooglePlay()) {
        message = StringResHelper.getFormattedString(R.string.coming_to_google_play)
        btnOk = StringResHelper.getFormattedString(R.string.go_to_google_play)
    }
    DialogHelper.showMessageDialog(activity, null, message = message, confirmText = btnOk,
        cancelText = btnCancel, confirmUnit = {
            TapJumper.openGameChannel(activity, game, info)
        }, cancelUnit = {

        })
}

/**
 * Whether Google Play services are installed.
 */
fun isGmsInstalled(context: Context?): Boolean {
    var info: PackageInfo? = null
    try {
        // A null context or a missing package both leave info null, so the result is false.
        info = context?.packageManager?.getPackageInfo("com.google.android.gms", 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return info != null
}

/**
 * Splits a byte rate into a value with one decimal and its unit.
 */
fun formatSpeed(speed: Long): Array<String> {
    val arrays = Array(2) { i ->
        ""
    }
    when {
        // Thresholds are strict: 1536 gives "1.5" and "KB/s", while exactly 1048576 stays in the
        // KB branch as "1024.0". Locale.US keeps the decimal separator a dot in every locale.
        speed > 1024 * 1024 -> {
            arrays[0] = String.format(Locale.US, "%.1f", speed / 1024f / 1024f)
            arrays[1] = "MB/s"
        }
        speed > 1024 -> {
            arrays[0] = String.format(Locale.US, "%.1f", speed / 1024f)
            arrays[1] = "KB/s"
        }
        else -> {
            // Bytes also get one decimal, so 500 gives "500.0" and "B/s".
            arrays[0] = String.format(Locale.US, "%.1f", speed.toFloat())
            arrays[1] = "B/s"
        }
    }
    return arrays
}

/**
 * Starts the game with the given package; a null name does nothing. isHandleFail only controls the
 * delayed success toast, and isChangePkg is passed on to PackageHelper.launchApp.
 */
fun openGameWithPackage(pkgName: String?, isHandleFail: Boolean = true, isChangePkg: Boolean = false) {
    if (pkgName == null) {
        return
    }
    try {
        LogUtils.e("[channel] start game, package name ===> $pkgName")
        // ProcessKiller receives this app's own package and the game's package before the launch
        // is attempted.
        ProcessKiller.killBackgroundApps(BaseApplication.instance, listOf(
            "com.zenlelix.rocket",
            pkgName
        ))
        PackageHelper.instance.launchApp(BaseApplication.instance, pkgName, isChangePkg)
        if (isHandleFail) {
            // The toast appears 2000 ms later on the main thread under GlobalScope, so it is tied
            // to no screen and shows whenever launchApp returned without throwing.
            GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                ToastHelper.showLongToast(R.string.toastOpenGameSuccess)
            }
        }
    } catch (e: Exception) {
        // Any exception from the kill or launch step ends here with a long failure toast and an
        // error log; none escapes to the caller.
        Toast.makeText(
            BaseApplication.instance,
            StringResHelper.getFormattedString(R.string.toastBoostingPageStartGameFailed),
            Toast.LENGTH_LONG
        ).show()
        LogUtils.e("AccelerateFragment.onOpenGame startActivity failed ${e.message}")
    }
}
