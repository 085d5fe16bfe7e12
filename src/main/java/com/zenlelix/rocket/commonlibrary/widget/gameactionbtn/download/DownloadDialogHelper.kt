/*
 * Shows a confirm-before-download dialog for one app and keeps local report marks for apps. The
 * dialog fills a layout with source, icon, title, version and formatted size, and embeds a
 * clickable report link in its description. It also tracks view and click events. The caller's
 * download lambda runs only from the ok button, or at once when the context is not an Activity.
 * Reports are stored as a JSON list of identifiers under one user MMKV key; isReported reads that
 * list and saveReportedPkg extends it.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.base.util.inflate
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.tap.common.R

object DownloadDialogHelper {

    fun showDownloadDialog(
        context: Context?,
        app: AppInfo,
        download: () -> Unit
    ) {
        val ctx = context as? Activity
        if (ctx == null) {
            download.invoke()
            return
        }
        val container = ctx.inflate(R.layout.common_game_dialog_game_download)
        // Falls back to a fixed source label when the boost event or its tip is null.
        val downloadSource = BriroRexState.boostEvent.value?.downloadSourceTip ?: "apk.tools"

        //下载源
        container.findViewById<TextView>(R.id.dialogGameDownLoadSource).apply {
            text = BaseApplication.instance.getString(R.string.alertGameDownloadTextSource, downloadSource)
        }
        //游戏图标
        val iconUri = app.icon?.run { url ?: originalUrl }
        container.findViewById<ImageView>(R.id.dialogGameDownLoadIcon).apply {
            loadCorner(iconUri, 12)
        }
        //游戏名称
        container.findViewById<TextView>(R.id.dialogGameDownLoadName).apply {
            text = app.title
        }
        //游戏版本
        container.findViewById<TextView>(R.id.dialogGameDownLoadVersion).apply {
            text = BaseApplication.instance.getString(R.string.alertGameDownloadTextPackageVersion, app.getVersionName() ?: "")
        }
        //游戏大小
        container.findViewById<TextView>(R.id.dialogGameDownLoadSize).apply {
            text = formatSize(app.getTotalSize())
        }

        val dialog = DialogHelper.showCustomDialog(ctx, container)
        // The dialog closes only through the cancel or ok buttons, both of which dismiss it.
        dialog?.setCancelable(false)

        //下载提示文本
        val r = StringResHelper.getFormattedString(R.string.report)
        val alertGameDownloadDescription = StringResHelper.getFormattedString(R.string.alertGameDownloadDescription, r)
        val spannable = SpannableString(alertGameDownloadDescription).apply {
            // The link is set only when the report word is found after the first character. A
            // match at index 0, or no match (-1), leaves the text plain; otherwise the span covers
            // r.length characters from the match.
            val start = alertGameDownloadDescription.indexOf(r, ignoreCase = true)
            if (start > 0) {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Reporting is recorded locally only, and a repeat report shows the same
                        // success toast as a first one.
                        reportAndNotify(app) {
                            when (it) {
                                ReportResult.Ok -> ToastHelper.showShortToast(R.string.toastReportGameSuccess)
                                ReportResult.Failed -> ToastHelper.showShortToast(R.string.toastReportGameFailed)
                                ReportResult.RepeatReport -> ToastHelper.showShortToast(R.string.toastReportGameSuccess)
                            }
                        }
                        EventBuilder().run {
                            setPath(ctx.getScreenUrl2())
                            setAction("OtherClick")
                            setType("Report")
                            setIdentify(app.appId)
                            trackClick()
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(BaseApplication.instance, R.color.GB_Gray_08)
                        ds.isUnderlineText = true
                    }
                }, start, start + r.length, 33)
            }
        }
        container.findViewById<TextView>(R.id.dialogGameDownLoadContent).apply {
            text = spannable
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight hides the press background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT;
        }

        //取消
        container.findViewById<TextView>(R.id.dialogGameDownLoadCancel).setOnClickListener {
            // Rapid repeat taps are ignored, so dismiss and tracking run once per deliberate tap.
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            dialog?.dismiss()
            EventBuilder().run {
                setPath(ctx.getScreenUrl2())
                setAction("OtherClick")
                setType("DownloadDlgCancel")
                setIdentify(app.appId.toString())
                trackClick()
            }
        }
        //下载
        container.findViewById<TextView>(R.id.dialogGameDownLoadOk).setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            // This is the only place in the dialog that starts the download; the tap is throttled
            // like cancel.
            download.invoke()
            GameActionHandler.refreshAppState(app, true, app.isSelected)
            dialog?.dismiss()
            EventBuilder().run {
                setPath(ctx.getScreenUrl2())
                setAction("OtherClick")
                setType("DownloadDlgClick")
                setIdentify(app.appId)
                trackClick()
            }
        }

        EventBuilder().run {
            setPath(ctx.getScreenUrl2())
            setAction("OtherView")
            setType("DownloadDialog")
            setIdentify(app.appId)
            // The impression is tracked once per call, after the dialog and its listeners are set
            // up.
            trackImpl()
        }
    }

    enum class ReportResult {Ok, Failed, RepeatReport}

    private fun isReported(info: AppInfo): Boolean {
        // Null when nothing has been saved yet, which counts as not reported.
        val pkgs = MmkvStore.instance.getUserMmkv().decodeString("key_mmkv_reporte_pkgs")
        if (pkgs != null) {
            val pkgList = GsonUtils.fromJson<List<String>>(pkgs, object : TypeToken<List<String?>?>() {}.type)
            return pkgList.contains(info.identifier)
        }
        return false
    }

    private fun reportAndNotify(info: AppInfo, callback: (ReportResult) -> Unit) {
        if (isReported(info)) {
            callback.invoke(ReportResult.RepeatReport)
            return
        }
        // Saving before the callback means a second tap in the same dialog already gets
        // RepeatReport.
        saveReportedPkg(info.identifier)
        callback.invoke(ReportResult.Ok)
    }

    private fun saveReportedPkg(pkg: String?) {
        // A null identifier is not stored, yet reportAndNotify still reports Ok, and the same
        // happens on every later tap.
        pkg ?: return
        val pkgs = MmkvStore.instance.getUserMmkv().decodeString("key_mmkv_reporte_pkgs")
        // The new identifier goes first, then the stored ones, and the whole list is rewritten as
        // JSON.
        val list = mutableListOf(pkg).apply {
            if (pkgs != null) {
                val pkgList = GsonUtils.fromJson<List<String>>(pkgs, object : TypeToken<List<String?>?>() {}.type)
                addAll(pkgList)
            }
        }
        MmkvStore.instance.getUserMmkv().putString("key_mmkv_reporte_pkgs", GsonUtils.toJson(list))
    }

    private fun formatSize(size: Long): String {
        var s = size
        var radix = 0
        var remainder = 0
        // Divides by 1024 while the value is strictly above 1024, counting steps and keeping the
        // last remainder. For example, 1536 gives s = 1, remainder = 512 and radix = 1, shown as
        // 1.50 KB, while exactly 1024 stays 1024.00 B.
        while (s > 1024) {
            remainder = (s % 1024).toInt()
            s = Math.floor(s * 1.0 / 1024).toLong()
            radix++
        }

        // Any radix of 4 or more is labelled TB.
        val radixMarker = when (radix) {
            0 -> "B"
            1 -> "KB"
            2 -> "MB"
            3 -> "GB"
            else -> "TB"
        }
        // Only the last division's remainder adds to the fraction. For example, 3670016 becomes
        // 3584 with remainder 0, then 3 with remainder 512, shown as 3.50 MB.
        val s2 = s.toDouble() + 1.0f * remainder / 1024
        return String.format("%.2f %s", s2, radixMarker)
    }
}
